/*
 * Caches an auth token in memory and persists it to private shared preferences. init must run
 * first; until then reads and writes touch only the in-memory field.
 */
package com.draroren.carassist.bt.net

import android.content.Context

object TokenStore {

    private const val sp_token = "preferences_name_token"
    private const val sp_key_token = "preferences_key_token"

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    var token: String? = null
        set(value) {
            val sp = appContext?.getSharedPreferences(sp_token, Context.MODE_PRIVATE)
            // Null, empty or blank values remove the stored key. The field still takes the value
            // as given, so "  " clears storage but is still returned from memory.
            if (value?.isBlank() != false) {
                sp?.edit()?.remove(sp_key_token)?.commit()
            } else {
                sp?.edit()?.putString(sp_key_token, value)?.commit()
            }
            field = value
        }
        get() {
            // The value loads lazily; while nothing is stored, every read queries preferences
            // again.
            if (field == null) {
                field = appContext?.getSharedPreferences(sp_token, Context.MODE_PRIVATE)?.getString(sp_key_token, null)
            }
            return field
        }
}
