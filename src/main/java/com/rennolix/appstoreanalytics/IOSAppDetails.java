/*
 * Holds the figures for one app on one date: the date, download count and update count, all kept
 * as strings. The app ID lives in the IOSApp superclass and is set through its setter.
 */
package com.rennolix.appstoreanalytics;

public class IOSAppDetails extends IOSApp {
    private String date;
    private String downloads;
    private String updates;

    public IOSAppDetails(){
        super();
    }

    public IOSAppDetails(String appID, String date, String downloads, String updates){
        super();
        // The app ID goes through IOSApp's setter because that class holds the field. The other
        // IOSApp values stay as super() leaves them.
        setAppID(appID);
        this.date = date;
        this.downloads = downloads;
        this.updates = updates;
    }

    public String getDate(){
        return this.date;
    }

    public void setDate(String date){
        this.date = date;
    }

    public String getDownloads(){
        return this.downloads;
    }

    public void setDownloads(String downloads){
        this.downloads = downloads;
    }

    public String getUpdates(){
        return this.updates;
    }

    public void setUpdates(String updates){
        this.updates = updates;
    }

}
