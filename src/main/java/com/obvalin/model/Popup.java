package com.obvalin.model;

/**
 * The app-update prompt of the login answer; a popup without a title means no update.
 */
public class Popup {

    private String title;
    private String text;
    private String app_url;
    /**
     * "1" for a forced update.
     */
    private String is_force;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getIs_force() {
        return is_force;
    }
}
