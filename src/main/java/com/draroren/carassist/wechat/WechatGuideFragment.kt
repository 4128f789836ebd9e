/*
 * Shows a guide screen with a styled instruction text and two buttons that open the system
 * accessibility settings and notification-listener settings. onViewCreated wires both buttons to
 * this object's onClick and sets the host activity's title. onClick first checks that some
 * activity can handle each settings intent before starting it, and shows a not-supported toast
 * otherwise.
 */
package com.draroren.carassist.wechat

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.d_2
import com.draroren.carassist.bt.profile.R

class WechatGuideFragment : d_2(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wechat_guide, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both buttons share this object as listener, so onClick tells them apart by view id.
        view.findViewById<View>(R.id.btn_accessibility_settings).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_notification_settings).setOnClickListener(this)

        // Sets the title on a view of the host activity, not of this layout; the safe calls make
        // it a no-op when detached or when the view is absent.
        activity?.findViewById<TextView>(R.id.tv_title)?.text = "微信助手开启引导"
        view.findViewById<TextView>(R.id.tv_notification_permission)?.text = "启用" + getString(R.string.app_name) + "通知权限"

        val tv_guide_text = view.findViewById<TextView>(R.id.tv_guide_text)
        val htmlStr: SpannableStringBuilder = SpannableStringBuilder("启用后只需同时按下两个音量键3秒即可开启\n关闭同时按下两个音量键3秒即可\n1.点击音量键快捷方式")
        // The range 5 to 16 covers characters 5 through 15 of the text, which get the green colour
        // and a 50-pixel absolute size.
        htmlStr.setSpan(ForegroundColorSpan(Color.parseColor("#4FA735")), 5, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        htmlStr.setSpan(AbsoluteSizeSpan(50), 5, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_guide_text.text = htmlStr
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_accessibility_settings -> {
                try {
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    // Resolving first avoids starting an intent that no installed activity
                    // handles, which would throw; a null or empty result shows the toast instead.
                    val resolveInfo = activity?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (resolveInfo?.isNotEmpty() == true) {
                        startActivity(intent)
                    } else {
                        Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, "您的手机不支持此功能", Toast.LENGTH_LONG).show()
                }
            }
            R.id.btn_notification_settings -> {
                try {
                    // ACTION_NOTIFICATION_LISTENER_SETTINGS is a public constant only from API 22,
                    // so older devices get the toast.
                    if (Build.VERSION.SDK_INT >= 22) {
                        val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        val resolveInfo = activity?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        if (resolveInfo?.isNotEmpty() == true) {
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
}
