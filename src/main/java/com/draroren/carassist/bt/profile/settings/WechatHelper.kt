/*
 * Stores two on/off flags in one private SharedPreferences file whose name is the package name
 * plus ".wechat". Each flag has a pair of overloads, one reading it and one writing it, and all
 * four open that same file.
 */
package com.draroren.carassist.bt.profile.settings

import android.content.Context

object WechatHelper {

    fun wechatEnable(context: Context): Boolean {
        val sp = context.getSharedPreferences("${context.packageName}.wechat", Context.MODE_PRIVATE)
        // With nothing stored yet, this flag reads as true, while the group-message flag reads as
        // false.
        return sp.getBoolean("wechat_enable", true)
    }

    fun wechatEnable(context: Context, enable: Boolean) {
        val sp = context.getSharedPreferences("${context.packageName}.wechat", Context.MODE_PRIVATE)
        // apply writes to disk in the background; later reads in the same process already see the
        // new value.
        sp.edit().putBoolean("wechat_enable", enable).apply()
    }

    fun allGroupMessagesEnable(context: Context): Boolean {
        val sp = context.getSharedPreferences("${context.packageName}.wechat", Context.MODE_PRIVATE)
        return sp.getBoolean("all_group_messages_enable", false)
    }

    fun allGroupMessagesEnable(context: Context, enable: Boolean) {
        val sp = context.getSharedPreferences("${context.packageName}.wechat", Context.MODE_PRIVATE)
        sp.edit().putBoolean("all_group_messages_enable", enable).apply()
    }

}
