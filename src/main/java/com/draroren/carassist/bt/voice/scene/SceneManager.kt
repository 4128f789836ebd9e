/*
 * Maintains a process-wide stack of scenes whose top is the active one, seeded with the default
 * chat scene at initialization. enter pushes, the exit variants pop or remove, and topSceneThings
 * runs the top scene's action. Because scenes compare by name, entering a scene with the same name
 * as the top replaces it. Listeners get the previous and new top on changes, with per-method
 * exceptions; neither collection is synchronized.
 */
package com.draroren.carassist.bt.voice.scene

import android.text.TextUtils
import android.util.Log
import com.draroren.carassist.bt.voice.VoiceManager
import java.util.Stack

object SceneManager {

    private const val TAG = "SceneManager"

    private val scenes = Stack<Scene>()
    const val SCENE_NAME_CHAT = "SCENE_NAME_CHAT"
    const val SCENE_NAME_NAV = "SCENE_NAME_NAV"
    const val SCENE_NAME_PHONE = "SCENE_NAME_PHONE"

    //导航场景
    @JvmField
    val NAV_SCENE = Scene(SCENE_NAME_NAV, true, false)

    //微信消息场景
    @JvmField
    val WECHAT_MESSAGE_SCENE = Scene("WECHAT_MESSAGE", true, false, true)

    //微信消息发送场景
    val SCENE_NAME_WECHAT_MESSAGE_SEND = Scene("SCENE_NAME_WECHAT_MESSAGE_SEND", true, false, things = {
        val chat = it["key_chat"] as String?
        if (!TextUtils.isEmpty(chat)) {
            VoiceManager.tts(chat)
        }
        true
    })

    private val defaultScene = Scene(SCENE_NAME_CHAT, false, things = {
        val chat = it["key_chat"] as String?
        if (!TextUtils.isEmpty(chat)) {
            VoiceManager.tts(chat)
        }
        true
    })

    private var onSceneChangedListeners = mutableListOf<OnSceneChangedListener>()

    interface OnSceneChangedListener {
        fun onSceneChanged(lastScene: Scene?, currentScene: Scene?)
    }

    /**
     * The stack is empty here, so enter pushes without notifying listeners.
     */
    init {
        enter(defaultScene)
    }

    fun enter(scene: Scene) {
        val scenBegin = top()
        if (scenBegin == null) {
            Log.d(TAG, "enter $scene")
            scenes.push(scene)
            return
        }

        // Only the top is compared, so a same-named scene deeper in the stack gets pushed again as
        // a duplicate.
        if (scenBegin != scene) {
            scenes.push(scene)
            //回调场景变化
            Log.d(TAG, "enter $scene")
            onSceneChangedListeners.forEach {
                it.onSceneChanged(scenBegin, scene)
            }
        } else {
            // Same name as the top: swap in the new instance, with no listener call.
            scenes.pop()
            scenes.push(scene)
            Log.w(TAG, "replace $scenBegin to $scene")
        }
    }

    fun exit() {
        if (scenes.isEmpty()) {
            return
        }
        // Pops whatever is on top, even the default scene; listeners may then get null as the
        // current scene.
        val scene = scenes.pop()
        Log.d(TAG, "exit $scene")
        onSceneChangedListeners.forEach {
            it.onSceneChanged(scene, top())
        }
    }

    fun exit(scene: Scene) {
        if (scenes.isEmpty()) {
            return
        }
        var lastScene = top()
        // Pops only when the top has this name; listeners are called either way, with equal
        // arguments if nothing was popped.
        if (scene == lastScene) {
            scenes.pop()
            Log.d(TAG, "exit $scene")
        }
        onSceneChangedListeners.forEach {
            it.onSceneChanged(lastScene, top())
        }
    }

    fun exitAny(scene: Scene) {
        if (scenes.isEmpty()) {
            return
        }
        val lastScene = top()
        // Finds the single stored scene with this name; no match or duplicates give null, and
        // removing null removes nothing.
        val s: Scene? = findScenByName(scene.name)
        if (scenes.remove(s)) {
            Log.d(TAG, "exit Any $scene")
            val current = top()
            if (lastScene != current) {
                onSceneChangedListeners.forEach {
                    it.onSceneChanged(lastScene, current)
                }
            }
        }
    }


    fun findScenByName(name: String): Scene? {
        val scene = scenes.filter { it.name == name }
        return if (scene.size == 1) {
            scene.first()
        } else {
            null
        }
    }

    fun top(): Scene? {
        return if (scenes.isEmpty()) null else return scenes.peek().apply {
            Log.v(TAG, "top scene is $this")
        }
    }

    fun contains(scene: Scene): Boolean {
        if (!scenes.isEmpty()) {
            return scenes.contains(scene)
        }
        return false
    }

    fun topSceneThings(parameters: HashMap<String, Any?>) {
        val scene = top()
        Log.d(TAG, "Try to do ${scene?.name ?: ""}'s thing")
        // Does nothing if the stack is empty or the top has no action; the action's result is
        // discarded.
        scene?.things?.invoke(parameters)
    }

    fun addOnSceneChangedListener(onSceneChangedListener: OnSceneChangedListener) {
        onSceneChangedListeners.add(onSceneChangedListener)
    }

    fun removeOnSceneChangedListener(onSceneChangedListener: OnSceneChangedListener) {
        onSceneChangedListeners.remove(onSceneChangedListener)
    }

    fun clear() {
        // Emptying first lets enter push the default silently; the single notification follows
        // with null as the previous scene.
        scenes.clear()
        enter(defaultScene)
        Log.i(TAG, "clear all scenes")
        onSceneChangedListeners.forEach {
            it.onSceneChanged(null, defaultScene)
        }
    }
}
