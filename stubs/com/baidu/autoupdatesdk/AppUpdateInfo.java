/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served; the repo holds only its callback interfaces): no update service is reachable, so a check finds no update and a download fails. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    private String appUrl;
    private int appVersionCode;
    private String appVersionName;
    private String appChangeLog;
    private long appSize;
    private int forceUpdate;

    public AppUpdateInfo(String appUrl, int appVersionCode, String appVersionName, String appChangeLog,
                         long appSize, int forceUpdate) {
        this.appUrl = appUrl;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appChangeLog = appChangeLog;
        this.appSize = appSize;
        this.forceUpdate = forceUpdate;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }

    public long getAppSize() {
        return appSize;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }
}
