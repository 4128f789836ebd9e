/*
 * Caches an auth token in memory and persists it in private shared preferences; init must run
 * first, or reads yield null and writes change memory only.
 */
package com.draroren.carassist.bt.common.http

import android.content.Context

object TokenUtil {

    private var context: Context? = null

    private var token: String? = null

    private const val PREFERENCES_NAME_TOKEN = "preferences_name_token"

    private const val PREFERENCES_KEY_TOKEN = "preferences_key_token"

    fun init(context: Context) {
        TokenUtil.context = context.applicationContext
    }

    fun getToken(): String? {
        // Reads storage only while the cache is null.
        if (token == null) {
            token = context?.getSharedPreferences(PREFERENCES_NAME_TOKEN, Context.MODE_PRIVATE)
                ?.getString(PREFERENCES_KEY_TOKEN, null)
        }
        return token
    }

    fun setToken(value: String?) {
        val preferences =
            context?.getSharedPreferences(PREFERENCES_NAME_TOKEN, Context.MODE_PRIVATE)
        // Null or blank removes the stored key; commit writes synchronously.
        if (value.isNullOrBlank()) {
            preferences?.edit()?.remove(PREFERENCES_KEY_TOKEN)?.commit()
        } else {
            preferences?.edit()?.putString(PREFERENCES_KEY_TOKEN, value)?.commit()
        }
        token = value
    }
}
