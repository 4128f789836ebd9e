/*
 * Holds the signed-in User in memory, persisted as Gson JSON in private shared preferences. Until
 * context is set, the getter returns null and the setter changes memory only. The getter loads
 * lazily while the cache is null, and each assignment writes through to storage.
 */
package com.draroren.carassist.bt.common.user

import android.content.Context

import com.google.gson.Gson

object UserManager {

    private val gson = Gson()

    private const val SHARED_PREFERENCES_USER = "shared_preferences_user"

    private const val SHARED_PREFERENCES_USER_MODEL = "shared_preferences_user_model"

    var context: Context? = null
        set(value) {
            // Keeps only the application context, not the component passed in.
            field = value?.applicationContext
        }

    var user: User? = null
        get() {
            if (field == null) {
                field = context?.let { obtainUser(it) }
            }
            return field
        }
        set(value) {
            field = value
            context?.let { saveUser(it, value) }
        }

    private fun obtainUser(context: Context): User? {
        val json = context.getSharedPreferences(SHARED_PREFERENCES_USER, Context.MODE_PRIVATE)
            .getString(SHARED_PREFERENCES_USER_MODEL, null)
        // Missing or blank JSON means no stored user.
        return if (json.isNullOrBlank()) {
            null
        } else {
            gson.fromJson(json, User::class.java)
        }
    }

    private fun saveUser(context: Context, user: User?) {
        // Null clears the whole preferences file; apply writes asynchronously.
        if (user == null) {
            context.getSharedPreferences(SHARED_PREFERENCES_USER, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply()
        } else {
            context.getSharedPreferences(SHARED_PREFERENCES_USER, Context.MODE_PRIVATE)
                .edit()
                .putString(
                    SHARED_PREFERENCES_USER_MODEL,
                    gson.toJson(user)
                )
                .apply()
        }
    }
}
