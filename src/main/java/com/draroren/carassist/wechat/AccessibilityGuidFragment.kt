/*
 * Shows a guide screen whose two buttons open system settings pages: the handler for
 * tv_open_bt_setting opens the accessibility settings, and the handler for tv_open_notify_setting
 * opens the notification-listener settings. onViewCreated wires both buttons to this fragment,
 * sets the host activity's title and styles part of the description text. onClick dispatches on
 * the view id. Before starting each settings intent, it checks that some activity resolves it, and
 * it shows the same toast on every failure path.
 */
package com.draroren.carassist.wechat

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.draroren.carassist.bt.profile.R

class AccessibilityGuidFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_accessibility_guid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both ids must exist in the inflated layout, or the non-null assertion throws when the
        // view is created.
        view.findViewById<View>(R.id.tv_open_bt_setting)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_open_notify_setting)!!.setOnClickListener(this)
        // The title view belongs to the host activity, not to this layout, so every step is a safe
        // call and nothing is set when either one is missing.
        activity?.findViewById<TextView>(R.id.tv_actionbar_title)?.text = "微信助手开启引导"
        view.findViewById<TextView>(R.id.tv_title_2)?.text = "启用" + getString(R.string.product_name) + "通知权限"
        val descTv = view.findViewById<TextView>(R.id.tv_desc)!!
        val descTxt = "启用后只需同时按下两个音量键3秒即可开启\n关闭同时按下两个音量键3秒即可\n1.点击音量键快捷方式"
        val ssb = SpannableStringBuilder(descTxt)
        // Offsets 5 to 16 are character indices into descTxt, so they must be moved whenever the
        // text changes or the highlight lands on the wrong words.
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#4FA735")), 5, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // AbsoluteSizeSpan with one argument sizes the text in pixels, so it does not scale with
        // screen density.
        ssb.setSpan(AbsoluteSizeSpan(50), 5, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        descTv.text = ssb
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.tv_open_bt_setting) {
            try {
                val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                // The resolve check stops startActivity from throwing when the device has no
                // activity for this intent; a null activity gives a null list, which counts as
                // unsupported.
                val rList = activity?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (rList?.isNotEmpty() == true) {
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
            }
        } else if (viewId == R.id.tv_open_notify_setting) {
            try {
                // Below API 22 this page is not opened at all, and the user gets the unsupported
                // toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                    val rList: List<ResolveInfo>? =
                            activity?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (rList?.isNotEmpty() == true) {
                        startActivity(intent)
                    } else {
                        Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
            }
        }
    }
}
