package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Search history kept as JSON in the "search_history" preference, most recent first.
 */
public class SearchHistoryMode {

    private List<String> searchHistoryList;

    public List<String> getSearchHistoryList() {
        return searchHistoryList;
    }

    public void setSearchHistoryList(List<String> searchHistoryList) {
        this.searchHistoryList = searchHistoryList;
    }
}
