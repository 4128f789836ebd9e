/*
 * Fetches the WeChat contact list once and hands the names to the voice engine, then stops itself.
 * onCreate registers a listener before it sends the request, so the reply cannot arrive with no
 * listener set. Names lose every ':' and are deduplicated through a set. onDestroy clears the
 * listener.
 */
package com.draroren.carassist.wechat

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.widget.Toast
import com.draroren.ag35.remotekey.wx.WeChatManager
import com.draroren.carassist.bt.voice.VoiceManager

/**
 * 微信联系人同步
 */
class WechatContactsSyncService : Service() {

    override fun onCreate() {
        super.onCreate()

        WeChatManager.getInstance().setContactListInfoListener { list ->
            if (list.isNotEmpty()) {
                val nameSet = HashSet<String>()
                list.forEach({
                    val name = it.replace(":", "")
                    nameSet.add(name)
                })
                VoiceManager.updateContacts(true, nameSet)

                // Toasts are posted through mHandler, which uses the looper of the thread that
                // built the service, because the listener's calling thread is not known here.
                mHandler.post({
                    // The count is the raw list size before deduplication, so it can be larger
                    // than the set passed to VoiceManager.
                    Toast.makeText(this, "开始同步" + list.size + "个联系人", Toast.LENGTH_LONG).show()
                });
            } else {
                mHandler.post({
                    Toast.makeText(this, "未获取到微信联系人", Toast.LENGTH_LONG).show()
                });
            }
            this@WechatContactsSyncService.stopSelf()
        }
        WeChatManager.getInstance().onRequestContactList()
    }

    override fun onDestroy() {
        WeChatManager.getInstance().setContactListInfoListener(null)
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * This is set in the constructor, before onCreate registers the listener, so it is ready when
     * the first callback arrives.
     */
    private val mHandler = Handler()
}
