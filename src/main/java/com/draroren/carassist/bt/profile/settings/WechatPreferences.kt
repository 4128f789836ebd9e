/*
 * Keeps two WeChat on/off flags in a private preferences file named after the app package plus
 * ".wechat".
 */
package com.draroren.carassist.bt.profile.settings

import android.content.Context

object WechatPreferences {

    fun isWechatEnabled(context: Context): Boolean {
        // Defaults to true, so the feature counts as on until turned off.
        return context.getSharedPreferences(context.packageName + ".wechat", Context.MODE_PRIVATE)
            .getBoolean("wechat_enable", true)
    }

    /**
     * apply() changes the in-memory value at once and writes to disk in the background.
     */
    fun setWechatEnabled(context: Context, enable: Boolean) {
        context.getSharedPreferences(context.packageName + ".wechat", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("wechat_enable", enable)
            .apply()
    }

    fun isAllGroupMessagesEnabled(context: Context): Boolean {
        // Defaults to false, unlike the main switch.
        return context.getSharedPreferences(context.packageName + ".wechat", Context.MODE_PRIVATE)
            .getBoolean("all_group_messages_enable", false)
    }

    fun setAllGroupMessagesEnabled(context: Context, enable: Boolean) {
        context.getSharedPreferences(context.packageName + ".wechat", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("all_group_messages_enable", enable)
            .apply()
    }

}
