/*
 * Read-only page of case summaries with a string cursor; there are no setters, so both values come
 * only through the fields.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * One page of cases; offset is the cursor of the next page.
 */
public class CaseListBean {

    private String offset;
    private List<CaseBean> cases;

    public String getOffset() {
        return offset;
    }

    public List<CaseBean> getCases() {
        return cases;
    }

    /**
     * Summary of one case: code, name, location and cover, without the text or products that
     * CaseDetailBean holds.
     */
    public static class CaseBean {

        private String code;
        private String name;
        private String location;
        private String cover;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public String getCover() {
            return cover;
        }
    }
}
