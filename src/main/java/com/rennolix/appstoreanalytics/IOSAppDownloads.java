/*
 * Extends the app holder with a download count that is stored as a string.
 */
package com.rennolix.appstoreanalytics;

public class IOSAppDownloads extends IOSApp {
    private String downloads;

    public IOSAppDownloads(){
        super();
    }

    /**
     * The parameter order is appID then title, the reverse of the parent constructor's order. A
     * null count is stored as "0", but setDownloads applies no such default.
     */
    public IOSAppDownloads(String appID, String title, String downloads){
        super();
        setAppID(appID);
        setTitle(title);
        this.downloads = (downloads==null) ? "0" : downloads;
    }

    public String getDownloads(){
        return this.downloads;
    }

    public void setDownloads(String downloads){
        this.downloads = downloads;
    }

}
