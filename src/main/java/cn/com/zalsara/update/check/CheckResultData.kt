/*
 * Update-check result: download location, version, size, hash, and whether it is forced.
 */
package cn.com.zalsara.update.check

data class CheckResultData(
    val downloadUrl: String?,
    val versionCode: Int,
    val versionName: String?,
    val upgradeDesc: String?,
    val size: Long,
    val hash: String?,
    val force: Boolean,
    val appStoreUrl: String? = null
)
