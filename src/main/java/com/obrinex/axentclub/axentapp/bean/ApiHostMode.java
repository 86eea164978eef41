package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Extra debug API hosts, saved as JSON under the "debug_host" preference.
 */
public class ApiHostMode {

    private List<String> apiHostList;

    public List<String> getApiHostList() {
        return apiHostList;
    }
}
