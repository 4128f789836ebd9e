package com.evrirex.common

import android.app.Activity
import android.content.Intent
import com.draroren.carassist.bt.MainActivity

/**
 * Shared entry points of the start screens.
 */
object CommonHelper {

    /**
     * Opens the main screen. A greeting given by the starter (e.g. the auto-start on car
     * Bluetooth) is passed on under "startup_greeting" for the voice start.
     */
    @JvmStatic
    @JvmOverloads
    fun startMain(activity: Activity, greeting: String? = null) {
        val intent = Intent(activity, MainActivity::class.java)
        if (greeting != null) {
            intent.putExtra("startup_greeting", greeting)
        }
        activity.startActivity(intent)
    }
}
