/*
 * Handles two broadcast actions: an init action, which registers a SemantemeParser filter for
 * phone-call requests, and "com.voice.Contacts", which dials the "value_caller" extra through
 * ContactListUtil. The filter reads the skill, the "dm.task" and the "dm.param" object from the
 * dialogue JSON. For a recognised call intent it returns a Semanteme(11, 24) whose only parameter
 * is "key_call", holding a name or number; for every other input it returns null.
 */
package com.draroren.carassist.bt.contacts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.lordaza.voice.SemantemeParser
import com.draroren.carassist.bt.contacts.contactList.ContactListUtil
import com.draroren.carassist.bt.voice.Semanteme

class VoiceContactsReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "VoiceContactsReceiver"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d(TAG, "[onReceive] intent=$intent")
        // A null intent gives a null action, which matches neither branch, so nothing is done.
        when (intent?.action) {
            "com.draroren.module.INIT" -> initContactsNlp(context)
            "com.voice.Contacts" -> doCall(context, intent)
        }
    }


    /**
     * 初始化电话相关语音nlp
     */
    private fun initContactsNlp(context: Context) {
        SemantemeParser.addParserFilter { dm ->
            val skill = dm.optString("skill") ?: ""//领域
            val task = dm.optJSONObject("dm")?.optString("task") ?: ""//意图识别
            val result = Semanteme(11, 24)
            result.parameters = hashMapOf()
            val param = dm.optJSONObject("dm")?.optJSONObject("param")
            // A result needs one of the two listed skill names, the task "打电话" and a present
            // "param" object. If any of these is missing, the filter falls through to null.
            if ((skill == "航盛电话" || skill == "云动电话") && task == "打电话" && param != null) {
                when (param.optString("intent")) {
                    //拨打联系人
                    "拨打联系人" -> {
                        // When "contact_name" is empty, the name comes from "contact_ext" instead.
                        var contactName = param.optString("contact_name")
                        if (TextUtils.isEmpty(contactName)) {
                            contactName = param.optString("contact_ext")
                        }
                        result.parameters?.put("key_call", contactName)
                    }

                    //拨打号码
                    "拨打号码" -> {
                        result.parameters?.put("key_call", param.optString("phone"))
                    }

                    //拨打黄页号码
                    "拨打黄页号码" -> {
                        result.parameters?.put(
                            "key_call", param.optString("黄页号码")
                        )
                    }

                    else -> {
                        // Unknown call intents yield null, even though skill and task matched.
                        return@addParserFilter null
                    }
                }
                return@addParserFilter result
            }
            null
        }
    }

    private fun doCall(context: Context, intent: Intent) {
        val caller = intent.getStringExtra("value_caller")
        Log.d(TAG, "Call $caller")
        // caller is null when the extra is absent, and it is passed on unchanged.
        ContactListUtil.getInstance(context).call(caller)
    }
}
