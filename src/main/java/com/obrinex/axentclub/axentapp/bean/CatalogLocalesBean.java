/*
 * Read-only tree of locales: the outer list holds districts, each district holds its own list of
 * languages, and SelectLanguageActivity stores the codes from both levels.
 */
package com.obrinex.axentclub.axentapp.bean;

import java.util.List;

/**
 * Districts (locales) the catalogue is offered in, each with its languages.
 */
public class CatalogLocalesBean {

    private List<LocalesBean> locales;

    public List<LocalesBean> getLocales() {
        return locales;
    }

    public static class LocalesBean {

        private String code;
        private String name;
        private List<LanguagesBean> languages;

        /**
         * SelectLanguageActivity compares this with the saved district code using equals, so
         * matching is exact.
         */
        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<LanguagesBean> getLanguages() {
            return languages;
        }
    }

    public static class LanguagesBean {

        private String code;
        private String name;
        private String description;

        /**
         * findLanguage matches this code exactly against the current language choice.
         */
        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
