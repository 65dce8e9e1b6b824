/*
 * Holds the data for one app in the user's list: its display title, store app id and icon URL,
 * with setters so an instance can be filled in after construction.
 */
package com.rennolix.appstoreanalytics;

public class IOSApp {
    private String title;
    private String appID;
    private String appIconURL;
    public IOSApp(){

    }
    public IOSApp(String title, String appID, String appIconURL) {
        this.title = title;
        this.appID = appID;
        this.appIconURL = appIconURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppIconURL() {
        return appIconURL;
    }

    public void setAppIconURL(String url) {
        this.appIconURL = url;
    }

    @Override
    public String toString() {

        // Formats the fields as "title - id - url". Null fields print as the word null.
        return this.title + " - "+this.appID+ " - "+this.appIconURL;
    }
}
