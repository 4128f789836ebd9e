/*
 * After speech ends, turns on service wake listening when the voice wakeup setting is on but
 * VoiceManager has it off.
 */
package com.draroren.carassist.bt.voice

import com.draroren.carassist.settings.SettingsUtil

internal class WakeupEnableListener : VoiceManager.OnTtsResultListener() {

    override fun onTtsEnd() {
        if (SettingsUtil.voiceWakeup && !VoiceManager.serviceWakeEnabled) {
            VoiceManager.onScreenOnChanged(SettingsUtil.EnableWakeMessageEvent(true))
        }
    }
}
