/*
 * Declares how a caller attaches a nullable listener for update-check results and errors.
 */
package cn.com.zalsara.update.check

interface CheckRequester {
    fun setResultListener(resultListener: CheckResultListener?)
}
