package cn.com.zalsara.update.download

interface DownloadListener {

    /**
     * 组件加载开始
     */
    fun onNetworkStart() {}

    /**
     * 开始下载
     */
    fun onDownloadStart() {}

    /**
     * 进度更新
     * @param progress in [0..100]
     */
    fun onDownloadProgress(progress: Float){}

    /**
     * 下载结束，成功时返回文件路径
     * @param path 下载文件的存放路径
     */
    fun onDownloadFinish(path: String)

    /**
     * 下载失败
     * @param code 错误代码：-1 网络请求失败，-2 下载过程中出错，其它负数为 http 代码取负
     */
    fun onDownloadFail(code: Int)


}
