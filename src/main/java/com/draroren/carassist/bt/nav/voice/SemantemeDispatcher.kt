/*
 * Decides whether a parsed voice result belongs to navigation and, if so, forwards it. Only action
 * 8 is considered. A result is sent on when the navigation scene is on top, or, when not flagged
 * offline, when its intent is on a fixed list. Forwarding enters the navigation scene, broadcasts
 * the result within this app, then passes its parameters to SceneManager.dispatch.
 */
package com.draroren.carassist.bt.nav.voice

import android.content.Context
import android.content.Intent
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.scene.SceneManager

class SemantemeDispatcher (private val context:Context) {
    fun dispatch(result: Semanteme): Boolean {
        // Action 8 marks results meant for the navigation module
        if (result.action == 8) {
            // Intent -1 is the parser's unset value, so the result only gets the unsupported-scene
            // reply.
            if (result.intent == -1) {
                result.parameters?.put("key_chat", "当前场景不支持")
            } else {

                if (SceneManager.getTopScene() == SceneManager.NAV_SCENE) {
                    SceneManager.enterScene(SceneManager.NAV_SCENE)
                    var intent = Intent("com.draroren.carassist.bt.voice.NAV.action")
                    intent.putExtra("semanteme.result", result)
                    intent.setPackage(context.getPackageName())
                    context.sendBroadcast(intent)
                    // Null parameters return true before SceneManager.dispatch runs, so the
                    // broadcast alone counts as handled.
                    SceneManager.dispatch(result.parameters ?: return true)
                    return true
                } else if (result.parameters?.get("key_by_off_line") as Boolean? != true) {
                    // These are every intent SemantemeParser sets, plus 22.
                    if (result.intent == 22
                        || result.intent == 104001
                        || result.intent == 104002
                        || result.intent == 105001
                        || result.intent == 105002
                        || result.intent == 20
                        || result.intent == 21
                        || result.intent == 81
                    ) {
                        SceneManager.enterScene(SceneManager.NAV_SCENE)
                        var intent = Intent("com.draroren.carassist.bt.voice.NAV.action")
                        intent.putExtra("semanteme.result", result)
                        intent.setPackage(context.getPackageName())
                        context.sendBroadcast(intent)
                        SceneManager.dispatch(result.parameters ?: return true)
                        return true
                    } else {
                        result.parameters?.put("key_chat", "当前场景不支持")
                    }
                }
            }
        }
        return false
    }
}
