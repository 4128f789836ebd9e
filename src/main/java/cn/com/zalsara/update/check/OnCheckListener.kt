package cn.com.zalsara.update.check

/**
 * Receives a check's outcome: nullable result data, or an integer failure code.
 */
interface OnCheckListener {
    fun onCheckListener(result: CheckResultData?)

    fun onCheckFailed(code: Int)
}
