package com.baidu.autoupdatesdk;

/**
 * 应用下载结果
 */
public interface CPUpdateDownloadCallback {

    /**
     * 开始下载
     */
    void onStart();

    /**
     * 下载完成
     *
     * @param path 下载后文件地址
     */
    void onDownloadComplete(String path);

    /**
     * 实时下载进度
     *
     * @param percent 百分比
     */
    void onPercent(int percent, long rcvLen, long fileSize);

    /**
     * 下载失败
     */
    void onFail(Throwable throwable, String strMsg);

    /**
     * 下载被中断
     */
    void onStop();
}
