/*
 * Has no constructor arguments or setters, so its fields stay 0 or null unless something fills
 * them by reflection, as Gson does when parsing a reply into it.
 */
package com.zaldenia.sdk.bean;

/** The server's answer to device init. */
public class InitBean {
    private int status;
    private int force_update;
    private String download_link;
    private String notice_url;
    private String notice_content;

    public int getStatus() {
        return status;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getDownload_link() {
        return download_link;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public String getNotice_content() {
        return notice_content;
    }
}
