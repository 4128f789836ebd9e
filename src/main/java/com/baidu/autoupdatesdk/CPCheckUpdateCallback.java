package com.baidu.autoupdatesdk;

/**
 * 静默更新检测结果回调接口
 *
 * @see AppUpdateInfo
 * @see AppUpdateInfoForInstall
 */
public interface CPCheckUpdateCallback {
    /**
     * 检测更新返回的结果
     *
     * @param appUpdateInfo        检测的到应用的更新信息
     * @param appUpdateInfoForInstall 应用检测信息，包含静默安装的下载地址
     */
    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo,
                               AppUpdateInfoForInstall appUpdateInfoForInstall);
}
