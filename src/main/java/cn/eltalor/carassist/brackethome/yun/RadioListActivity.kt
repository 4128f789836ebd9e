/*
 * Recolors the inherited radio list screen by painting the status bar, title bar and search bar
 * one shared color after the parent activity builds its layout.
 */
package cn.eltalor.carassist.brackethome.yun

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.draroren.carassist.bt.common.util.StatusBarUtil

class RadioListActivity: com.draroren.ag35.remotekey.multimedia.ui.radiolist.RadioListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run first, because the views looked up below only exist once the parent sets
        // its content; a missing view makes the `!!` throw.
        super.onCreate(savedInstanceState)
        val bgColor = Color.parseColor("#CF38AD")
        StatusBarUtil.setColorNoTranslucent(this, bgColor)
        findViewById<View>(R.id.titleLay)!!.setBackgroundColor(bgColor)
        findViewById<View>(R.id.searchLay)!!.setBackgroundColor(bgColor)
    }
}
