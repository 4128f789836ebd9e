/*
 * Declares how a download of a URL is started, with the outcome reported to an optional listener.
 */
package cn.com.zalsara.update.download

import android.content.Context

interface Downloader {

    fun download(context: Context, url: String, downloadListener: DownloadListener?)

}
