/*
 * Runs the speech SDK authorization and reports whether it succeeded. dispatch prepares the SDK,
 * passes a device id only when one is given, and starts authorization with an AuthCallback that
 * holds the caller's listener and context. On success the callback reports true. On failure it
 * logs the codes, posts a toast to the main thread and reports false.
 */
package com.draroren.carassist.bt.voice.asr

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.quavador.c_2
import com.draroren.carassist.bt.voice.ResultListener
import com.draroren.carassist.bt.voice.VoiceDispatcher

private const val TAG = "Speech-SingleEngineInit"

object SpeechAuthorizer : VoiceDispatcher {

    override fun dispatch(context: Context, resultListener: ResultListener?, deviceId: String?) {
        c_2.c()
        if (!deviceId.isNullOrBlank()) {//传入了DEVICE_ID时才设置
            c_2.a("DEVICE_ID", deviceId)
        }
        // SDK 授权，结果回调到 AuthCallback
        c_2.a(context.applicationContext,
                "API_KEY_PLACEHOLDER",
                "PRODUCT_ID_PLACEHOLDER",
                "PRODUCT_KEY_PLACEHOLDER",
                "PRODUCT_SECRET_PLACEHOLDER",
                AuthCallback(resultListener, context))
    }

    /**
     * Holds the listener and context for one dispatch call; a null listener still lets the failure
     * toast show.
     */
    private class AuthCallback(private val resultListener: ResultListener?, private val context: Context) :
            c_2.a_2 {

        override fun a() {
            Log.d(TAG, "授权成功!")
            resultListener?.onResultReady(true)
        }

        /**
         * The toast goes through a main-looper Handler, so it shows on the main thread whichever
         * thread the SDK calls back on. The listener is called right away and does not wait for
         * the toast.
         */
        override fun a(errorCode: String, errorInfo: String) {
            Log.e(TAG, "授权失败\n\n" + "ErrorCode：" + errorCode + "\n\n" + "ErrorInfo：" + errorInfo)
            val handler = Handler(Looper.getMainLooper())
            handler.post { showInitError(context, errorCode) }
            resultListener?.onResultReady(false)
        }

        private fun showInitError(context: Context, errorCode: String) {
            Toast.makeText(context.applicationContext,
                    "您暂时无法使用语音技术：初始化失败（code $errorCode）", Toast.LENGTH_LONG).show()
        }
    }
}
