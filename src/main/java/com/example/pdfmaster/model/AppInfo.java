/*
 * Holds one app's entry from the backend app list: its name, description text, APK path, version,
 * a linked id and three integer switches for recharge, registration and app-link. Each switch
 * getter turns its int into a boolean that is true only when the value is exactly 1, so 0, 2 or -1
 * all read as off.
 */
package com.example.pdfmaster.model;

public class AppInfo {

    private int id = 0;
    private String appname;
    private String appinfo;
    private String apk;
    private String version;
    /**
     * With a default of 0, a switch that is never set reads as off.
     */
    private int openrecharge = 0;
    private int openregister = 0;
    private int openapplink = 0;
    private int applinkedid = 0;

    public AppInfo() {
    }

    public int getId() {
        return id;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppinfo() {
        return appinfo;
    }

    public String getApk() {
        return apk;
    }

    public String getVersion() {
        return version;
    }

    public int getApplinkedid() {
        return applinkedid;
    }

    public boolean IsOpenrecharge() {
        return openrecharge == 1 ? true : false;
    }

    public boolean IsOpenregister() {
        return openregister == 1 ? true : false;
    }

    public boolean IsOpenapplink() {
        return openapplink == 1 ? true : false;
    }


    public AppInfo(int id,String appname,String appinfo,String apk,String version,int openrecharge,int openregister,int openapplink
            ,int applinkedid)
    {
        this.id = id;
        this.appname = appname;
        this.appinfo = appinfo;
        this.apk = apk;
        this.version = version;
        this.openrecharge = openrecharge;
        this.openregister = openregister;
        this.openapplink = openapplink;
        this.applinkedid = applinkedid;
    }

}
