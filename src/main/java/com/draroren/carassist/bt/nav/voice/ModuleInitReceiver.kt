/*
 * Registers two hooks on every broadcast it receives, without checking the intent action. The
 * SemantemeParser filter maps the "nlu" part of dialogue JSON for the "地图" and "打开页面" skills to a
 * Semanteme with action 8 and a numeric intent code; any other input yields null. The
 * ConversationAction filter then decides whether an action-8 result is consumed here, routing most
 * of them through toNav. toNav checks location permission and then the location service. Only when
 * both pass does it enter the navigation scene and broadcast the Semanteme within this app;
 * otherwise it sets a spoken reply in "key_chat" and sends a local broadcast instead.
 */
package com.draroren.carassist.bt.nav.voice

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lordaza.voice.ConversationAction
import com.lordaza.voice.SemantemeParser
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine

class ModuleInitReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Each result starts as Semanteme(-1, -1) and always carries "key_chat", the nlg text, and
        // "key_text", the input with spaces removed. Every non-null return sets action to 8.
        SemantemeParser.addParserFilter { dm ->
            val nlu = dm.optJSONObject("nlu")
            val skill = nlu?.optString("skill")//领域
            val request = nlu?.optJSONObject("semantics")?.optJSONObject("request")
            val task =
                request?.optString("task") ?: ""//意图识别
            val slot = request?.optJSONArray("slots")
            val input = nlu?.optString("input")?.replace(" ", "")

            // The slot array becomes a map, so the "对象" slot can be looked up by name below.
            val map = SpeechAsrEngine.slotToMap(slot)
            val result = Semanteme(-1, -1)
            val chat = dm.optJSONObject("dm")?.optString("nlg") ?: ""
            result.parameters = hashMapOf(
                "key_chat" to chat,
            )
            result.parameters?.put("key_text", input)

            when (skill) {

                "地图" -> {
                    when (task) {
                        "导航" -> {
                            // For "导航", "家" gives intent 105001 and "公司" gives 105002. Any other
                            // or missing target makes the filter return null instead of a partial
                            // result.
                            when (map["对象"]) {
                                "家" -> {
                                    result.action = 8
                                    result.intent = 105001
                                    return@addParserFilter result
                                }
                                "公司" -> {
                                    result.action = 8
                                    result.intent = 105002
                                    return@addParserFilter result
                                }
                                else -> {
                                    return@addParserFilter null
                                }
                            }
                        }
                        "导航去公司" -> {
                            result.action = 8
                            result.intent = 21
                            return@addParserFilter result
                        }
                        "回家" -> {
                            result.action = 8
                            result.intent = 20
                            return@addParserFilter result
                        }
                        "常用地址" -> {
                            // Same target rule as "导航", but with the 104001 and 104002 codes.
                            when (map["对象"]) {
                                "家" -> {
                                    result.action = 8
                                    result.intent = 104001
                                    return@addParserFilter result
                                }
                                "公司" -> {
                                    result.action = 8
                                    result.intent = 104002
                                    return@addParserFilter result
                                }
                                else -> {
                                    return@addParserFilter null
                                }
                            }

                        }
                        "关闭导航" -> {
                            result.action = 8
                            result.intent = 86
                            return@addParserFilter result
                        }
                        "周边搜索" -> {
                            result.action = 8
                            // The same slots array is read again by name. poiName falls back from
                            // "poi目标" to "终点类型" when the first is empty.
                            val poiNameList = request?.optJSONArray("slots")
                            var poiName =
                                SpeechAsrEngine.getValueFromJsonArray(poiNameList, "poi目标")
                            if (TextUtils.isEmpty(poiName)) {
                                poiName =
                                    SpeechAsrEngine.getValueFromJsonArray(poiNameList, "终点类型")
                            }
                            // This input shadows the outer one and keeps its spaces, unlike
                            // "key_text".
                            val input = nlu?.optString("input")
                            val poiType =
                                SpeechAsrEngine.getValueFromJsonArray(poiNameList, "poi类型")
                            val requestType =
                                SpeechAsrEngine.getValueFromJsonArray(poiNameList, "请求类型")
                            val poiDecor = SpeechAsrEngine.getValueFromJsonArray(poiNameList, "poi修饰")
                            result.intent = 81
                            result.parameters?.apply {
                                put("poiName", poiName)
                                put("poiType", poiType)
                                put("requestType", requestType)
                                put("poiDecor", poiDecor)
                                put("input", input)
                            }
                            return@addParserFilter result
                        }
                        else -> {
                        }
                    }
                }
                "打开页面" -> {
                    // The two settings tasks reuse the 104001 and 104002 codes of "常用地址", so the
                    // action filter treats them the same way.
                    if (task == "设置家庭地址") {
                        result.action = 8
                        result.intent = 104001
                        return@addParserFilter result
                    } else if (task == "设置公司地址") {
                        result.action = 8
                        result.intent = 104002
                        return@addParserFilter result
                    }
                }
            }
            null
        }

        // The filter returns true when it consumes the result. Results whose action is not 8 pass
        // through untouched as false.
        ConversationAction.addActionFilter { result ->
            var isConsume = false
            if (result.action == 8) {
                // Intent -1 only gets an "unsupported" reply and stays unconsumed.
                if (result.intent == -1) {
                    result.parameters?.put("key_chat", "当前场景不支持")
                } else if (result.intent == 86) {
                    result.parameters?.put("key_chat", "好的")
                    isConsume = true
                } else {
                    // Outside the navigation scene, only the listed intents may open navigation;
                    // any other intent gets the "unsupported" reply.
                    if (SceneManager.top() != SceneManager.NAV_SCENE) {
                        // 离线识别的结果不处理
                        if (result.parameters?.get("key_by_off_line") as Boolean? == true) {
                            return@addActionFilter isConsume
                        }
                        if (result.intent == 22 ||
                            result.intent == 104001 ||
                            result.intent == 104002 ||
                            result.intent == 105001 ||
                            result.intent == 105002 ||
                            result.intent == 20 ||
                            result.intent == 21 ||
                            result.intent == 81
                        ) {
                            isConsume = toNav(context, result)
                        } else {
                            result.parameters?.put("key_chat", "当前场景不支持")
                        }
                    } else {
                        // Once navigation is the top scene, every other action-8 intent is routed
                        // to toNav, including codes not in the list above.
                        isConsume = toNav(context, result)
                    }
                }
            }
            isConsume
        }
    }


    /**
     * 切换到导航
     */
    private fun toNav(context: Context, result: Semanteme): Boolean {
        // Stays false on both failure paths, so the caller does not consume the result when
        // permission or location service is missing.
        var isConsume = false
        // The permission prompt is triggered only when coarse and fine location are both denied;
        // either grant alone is enough.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_DENIED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("ACTION_LOCATION_PERMISSIONS"))
            result.parameters?.put("key_chat", "需要位置权限")
        } else {
            // The location service comes from UserManager.context, not from the receiver's
            // context. On API 28 and later, a null context or service counts as location off.
            val locationManager =
                UserManager.context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            val gps: Boolean
            // Before API 28, location is treated as on when the LOCATION_MODE setting is anything
            // other than off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                gps = locationManager != null && locationManager.isLocationEnabled
            } else {
                gps = Settings.Secure.getInt(
                    UserManager.context?.contentResolver,
                    Settings.Secure.LOCATION_MODE
                ) != Settings.Secure.LOCATION_MODE_OFF
            }
            if (!gps) {
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("ACTION_LOCATION_SERVICE"))
                result.parameters?.put("key_chat", "请打开位置服务")
            } else {
                // The scene is entered before the broadcast is sent, and the parameters are handed
                // to it after.
                SceneManager.enter(SceneManager.NAV_SCENE)
                val i = Intent("com.draroren.carassist.bt.voice.NAV.action")
                // The cast only succeeds if Semanteme implements Parcelable; otherwise it throws
                // ClassCastException.
                i.putExtra("semanteme.result", result as Parcelable)
                // Setting the package restricts delivery to receivers inside this app.
                i.setPackage(context.packageName)
                context.sendBroadcast(i)
                result.parameters?.let {
                    SceneManager.topSceneThings(it)
                }
                isConsume = true
            }
        }
        return isConsume
    }

}
