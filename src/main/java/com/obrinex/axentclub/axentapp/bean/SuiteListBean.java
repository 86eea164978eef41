/*
 * Holds one page of a suite list: an offset kept as text, and a list of SuitesItem entries, each
 * with a code, a single cover string, a designer, an id and titles. Getters return the stored
 * references as they are, and setters replace them without checks.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

public class SuiteListBean {

    private String offset;
    private List<SuitesItem> suites;

    public String getOffset() {
        return offset;
    }

    public List<SuitesItem> getSuites() {
        return suites;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setSuites(List<SuitesItem> suites) {
        this.suites = suites;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing SuiteListBean; unlike
     * the detail bean, it carries one cover string, not a list.
     */
    public class SuitesItem {

        private String code;
        private String cover;
        private String designer;
        private int id;
        private String title;
        private String titleEN;

        public String getCode() {
            return code;
        }

        public String getCover() {
            return cover;
        }

        public String getDesigner() {
            return designer;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleEN() {
            return titleEN;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDesigner(String designer) {
            this.designer = designer;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleEN(String titleEN) {
            this.titleEN = titleEN;
        }
    }
}
