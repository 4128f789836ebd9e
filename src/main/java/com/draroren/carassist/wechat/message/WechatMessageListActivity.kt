/*
 * Hosts the message list screen and, on every resume, shows either WechatMessageItemFragment or
 * AccessibilityGuidFragment. The choice depends on whether WeChatManager reports accessibility as
 * on and this package is an enabled notification listener. The contact-sync menu group is visible
 * only under that same condition. onPrepareOptionsMenu caches the Menu so that onResume can toggle
 * the group later, and choosing sync starts WechatContactsSyncService.
 */
package com.draroren.carassist.wechat.message

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.draroren.ag35.remotekey.wx.WeChatManager
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.wechat.AccessibilityGuidFragment
import com.draroren.carassist.wechat.WechatContactsSyncService

class WechatMessageListActivity : AppCompatActivity() {
    /**
     * Stays null until the menu is first prepared, so an earlier onResume skips the toggle and
     * onPrepareOptionsMenu sets visibility itself.
     */
    private var mMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_message_list)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)!!
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        val fragment: Fragment
        // Checking in onResume means that returning from system settings after granting access
        // swaps in the list.
        if (WeChatManager.getInstance().isAccessibilitySettingsOn && isNotificationListenersEnabled(this)) {
            mMenu?.setGroupVisible(0, true)
            fragment = WechatMessageItemFragment()
        } else {
            mMenu?.setGroupVisible(0, false)
            fragment = AccessibilityGuidFragment()
        }
        // replace runs on every resume, so a new fragment instance replaces the previous one each
        // time.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, fragment)
            .commit()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        mMenu = menu
        // onPrepareOptionsMenu can run repeatedly, so inflating only when the item is missing
        // avoids duplicate items.
        if (menu.findItem(R.id.action_sync_contacts) == null) menuInflater.inflate(R.menu.contacts_sync, menu)
        val sync = menu.findItem(R.id.action_sync_contacts)
        val spanString = SpannableString(sync.title)
        spanString.setSpan(ForegroundColorSpan(Color.parseColor("#FF4FA735")), 0, spanString.length, 0)
        sync.title = spanString
        // Recomputed on each prepare, so visibility follows the current permission state.
        menu.setGroupVisible(0, WeChatManager.getInstance().isAccessibilitySettingsOn && isNotificationListenersEnabled(this))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_sync_contacts -> {
                startService(Intent(this@WechatMessageListActivity, WechatContactsSyncService::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun isNotificationListenersEnabled(context: Context): Boolean {
        val pkgName = context.packageName
        // Colon-separated list of flattened component names
        val flat: String? = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
        if (!flat.isNullOrEmpty()) {
            // unflattenFromString returns null for a malformed entry, and such entries are
            // skipped.
            val names = flat.split(":")
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    // Only the package is compared, so any listener component of this app counts
                    // as enabled.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true
                    }
                }
            }
        }
        return false
    }

}
