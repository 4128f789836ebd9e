package cn.com.zalsara.update.download

import android.content.Context

interface Downloadable {

    /**
     * Download file
     * @param content The context to save the file to.
     *      Will save the file to it's cache directory with the same file name from it's url.
     * @param url The file url
     * @param downloadListener status listener
     */
    fun downLoad(content: Context, url: String, downloadListener: DownloadListener? = null)

    /**
     * Download file
     * @param url The file url
     * @param path The local absolute path of the file
     * @param downloadListener status listener
     */
    fun downLoad(url: String, path: String, downloadListener: DownloadListener? = null)

}
