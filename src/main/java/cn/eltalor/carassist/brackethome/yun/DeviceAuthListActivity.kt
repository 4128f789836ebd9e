/*
 * Hosts an ItemAuthFragment list in a screen with a toolbar whose back button closes it, and
 * copies the mac of any tapped list item to the clipboard. A native ad is shown only for users
 * with showAdv, and its status callback decides whether the ad label appears. The ad is resumed in
 * onResume and destroyed in onDestroy, so those two calls bracket the ad shown in onCreate.
 */
package cn.eltalor.carassist.brackethome.yun

import android.bluetooth.BluetoothDevice
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import cn.eltalor.auth.ItemAuthFragment

import com.evrirex.meishuadv.AdvertisingHelper
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.profile.frequency.BracketBean

class DeviceAuthListActivity : AppCompatActivity(), ItemAuthFragment.OnListFragmentInteractionListener {
  private var advTextView: TextView? = null
  private var cm: ClipboardManager? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_wechat_message_list)
    val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
    toolbar.title = ""
    setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener { finish() }
    findViewById<TextView>(R.id.tv_actionbar_title).text = "我的设备"
    advTextView = findViewById(R.id.tv_ad)
    // Hidden until the ad callback reports a status, so the label never shows for users who get no
    // ad.
    advTextView?.visibility = View.GONE
    supportFragmentManager.beginTransaction()
        .replace(R.id.fl_content, ItemAuthFragment.newInstance(1)).commit()
    cm = ContextCompat.getSystemService(applicationContext, ClipboardManager::class.java)
    UserManager.user?.let { user ->
      if (user.showAdv) {
        AdvertisingHelper.showNative(this, findViewById<ViewGroup>(cn.eltalor.outsource.R.id.ad_container)) {
          // The callback is posted to the UI thread because the view is changed there, whatever
          // thread the helper calls back on.
          runOnUiThread { updateAdvVisibility(it) }
        }
      }
    }
  }

  /**
   * The label becomes visible only for status "shown" with personalized ads enabled; any other
   * status, or "shown" without personalization, hides it.
   */
  private fun updateAdvVisibility(sta: String) {
    if (sta == "shown") {
      if (AdvertisingHelper.hasEnablePersonalized()) {
        advTextView?.visibility = View.VISIBLE
      } else {
        advTextView?.visibility = View.GONE
      }
    } else {
      advTextView?.visibility = View.GONE
    }
  }

  override fun onResume() {
    super.onResume()
    AdvertisingHelper.resumeNative(this)
  }

  /**
   * item may be null, in which case the clip is built from a null mac.
   */
  override fun onListFragmentInteraction(item: BracketBean?) {
    // 将Id复制到剪贴板
    val clip = ClipData.newPlainText("device-id", item?.mac)
    cm?.setPrimaryClip(clip)
    Toast.makeText(this, "已复制", Toast.LENGTH_LONG).show()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the native ad started by showNative in onCreate.
    AdvertisingHelper.destroyNative(this)
  }
}
