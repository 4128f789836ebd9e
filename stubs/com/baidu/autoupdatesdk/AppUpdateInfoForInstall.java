/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served; the repo holds only its callback interfaces): no update service is reachable, so a check finds no update and a download fails. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    private String installPath;
    private String appVersionName;
    private String appChangeLog;

    public AppUpdateInfoForInstall(String installPath, String appVersionName, String appChangeLog) {
        this.installPath = installPath;
        this.appVersionName = appVersionName;
        this.appChangeLog = appChangeLog;
    }

    public String getInstallPath() {
        return installPath;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
