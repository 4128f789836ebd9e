/*
 * Initializes the DUILite speech SDK with online authorization, echo cancellation and dual-VAD
 * settings, then reports whether authorization succeeded. The caller's deviceId becomes the custom
 * device name used for authorization. The outcome goes to the optional InitResult, so anything
 * that depends on the SDK should wait for initResult(true).
 */
package com.draroren.carassist.bt.voice.speech

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.quavador.DUILiteConfig
import com.quavador.DUILiteSDK
import com.quavador.export.config.AuthConfig
import com.quavador.export.config.EchoConfig
import com.quavador.lite.AuthType
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.voice.EngineInit
import com.draroren.carassist.bt.voice.InitResult

object SpeechSingleEngineInit : EngineInit {
    private const val TAG = "Speech-SingleEngineInit"
    /**
     * Returns as soon as DUILiteSDK.init is called, and success or failure arrives later through
     * the listener. With a null initResult the outcome is only logged and written to the diagnosis
     * log.
     */
    override fun init(context: Context, initResult: InitResult?, deviceId: String?) {
        // 启动aispeech的log
        DUILiteSDK.openLog(context.applicationContext)
        // 设置log日志的等级
        DUILiteSDK.setGlobalLogLevel(3)

        // AuthConfig
       val authConfig = AuthConfig.Builder()
            .setType(AuthType.ONLINE)
            .setCustomDeviceName(deviceId)

        // EchoCanceller
        val echoConfig = EchoConfig.Builder()
            .setAecResource("echo/AEC_ch4-2-ch2_2ref_chezai_v2_outgain1_20201023_dw_gain_0.1.bin")
            .setChannels(4)
            .setMicNumber(2)
            .setSavedDirPath("/sdcard/quavador/echo")
            .create()

        //设置不输出vad的音量log
        DUILiteSDK.closeVadCalcVolume()
        // The auth builder is only turned into a config here, after the echo config is built.
        // OFFLINE_ENGINES_SCOPE with the value all is passed as an extra lite config entry.
        val duiLiteConfig =
            DUILiteConfig.Builder()
                .setApiKey("YOUR_API_KEY") // 替换为自己产品上申请下来的key
                .setProductId("YOUR_PRODUCT_ID") // 替换为自己产品上申请下来的ProductID
                .setProductKey("YOUR_PRODUCT_KEY") // 替换为自己产品上申请下来的ProductKey
                .setProductSecret("YOUR_PRODUCT_SECRET") // 替换为自己产品上申请下来的ProductSecret
                .setAuthConfig(authConfig.create())
                .setEchoConfig(echoConfig) //输入降噪参数配置
                .setUseDoubleVad(true) //是否使用双前端
                .addLiteConfig(
                    "OFFLINE_ENGINES_SCOPE",
                    "all"
                )
                .create()
        // Both logging and init get the application context rather than the caller's context.
        DUILiteSDK.init(context.applicationContext,
            duiLiteConfig, object : DUILiteSDK.InitListener {

                override fun success() {
                    DiagnosisUtils.write(TAG, "语音服务授权成功")
                    Log.d(TAG, "授权成功!")
                    initResult?.initResult(true)
                }

                override fun error(errorCode: String, errorInfo: String) {
                    DiagnosisUtils.write(TAG, "语音服务授权失败，错误码：$errorCode，错误信息：$errorInfo")
                    Log.e(TAG, "授权失败\n\nErrorCode：$errorCode\n\nErrorInfo：$errorInfo")

                    // The Toast is posted to the main looper so that it is created on the main
                    // thread, whichever thread the SDK calls error on.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        Toast.makeText(
                            context.applicationContext,
                            "您暂时无法使用语音技术：$errorInfo（code $errorCode）",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    // Runs right after posting, without waiting for the toast to be shown.
                    initResult?.initResult(false)
                }
            })
    }
}
