package cn.com.zalsara.update.check

interface CheckResultListener {
    /**
     * 检查结果回调
     * @param resultData 结果数据
     */
    fun onResult(resultData: CheckResultData?)

    /**
     * 检查出错回调
     * @param errCode 错误码
     */
    fun onError(errCode: Int)
}
