/*
 * Reuses the shared music list screen unchanged, except that it paints the status bar a fixed
 * solid color after the parent's onCreate has run.
 */
package cn.eltalor.carassist.brackethome.yun

import android.graphics.Color
import android.os.Bundle

import com.draroren.carassist.bt.common.util.StatusBarUtil

class MusicListActivity : com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap.MusicListActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#FF8F7E"))
  }
}
