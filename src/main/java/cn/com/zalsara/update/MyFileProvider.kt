package cn.com.zalsara.update

import androidx.core.content.FileProvider

/**
 * Empty FileProvider subclass; all URI behavior comes from FileProvider itself.
 */
class MyFileProvider : FileProvider() {
}
