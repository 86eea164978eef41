package com.obrinex.axentclub.axentapp.bean;

/**
 * Latest app version, the link to fetch it and the MD5 of that file.
 */
public class CheckUpdateBean {

    private String version;
    private String link;
    private String md5;

    public String getVersion() {
        return version;
    }

    public String getLink() {
        return link;
    }

    public String getMd5() {
        return md5;
    }
}
