/*
 * Caches the selected company in memory, backed by a shared preferences entry, and stores company
 * settings as JSON in one preferences file per company id. Both settings methods find that file
 * through getCurrentCompany, so the saved company decides where settings are written and read.
 */
package com.draroren.carassist.bt.company

import android.content.Context

import com.google.gson.Gson

object CompanySettingsHelper {

    /**
     * Stays null while nothing valid is stored, so each lookup rereads preferences.
     */
    private var currentCompany: Company? = null

    private val mGson = Gson()

    @Synchronized
    fun getCurrentCompany(context: Context): Company? {
        return currentCompany ?: run {
            val preferences =
                context.getSharedPreferences(context.packageName + ".company", Context.MODE_PRIVATE)
            val currentCompanyStr = preferences.getString("current_company", "")

            return@run try {
                // A failed parse is caught and yields null without touching the cache.
                mGson.fromJson(currentCompanyStr, Company::class.java).apply {
                    this@CompanySettingsHelper.currentCompany = this
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * 保存当前公司
     */
    @Synchronized
    fun saveCurrentCompany(context: Context, company: Company) {
        // The cache is set before the asynchronous apply() write, so later reads in this process
        // see the new company at once.
        currentCompany = company;
        val preferences =
            context.getSharedPreferences(context.packageName + ".company", Context.MODE_PRIVATE)
        val currentCompanyStr = mGson.toJson(company);
        preferences.edit().putString("current_company", currentCompanyStr).apply()
    }

    /**
     * 保存公司配置信息
     */
    fun saveSettings(context: Context, settings: CompanySettings?) {
        val company = getCurrentCompany(context)?.id
        val preferences =
            context.getSharedPreferences(context.packageName + "." + company + ".companySettings", Context.MODE_PRIVATE)
        if (settings == null) {
            // Null clears the stored key, so obtainSettings then returns null.
            preferences.edit().putString("company_settings", null).apply()
            return
        }
        val companySettingsStr = mGson.toJson(settings);
        preferences.edit().putString("company_settings", companySettingsStr).apply()

    }

    /**
     * 获取公司配置信息
     */
    fun obtainSettings(context: Context): CompanySettings? {
        val company = getCurrentCompany(context)?.id
        val preferences =
            context.getSharedPreferences(context.packageName + "." + company + ".companySettings", Context.MODE_PRIVATE)
        val companySettingsStr = preferences.getString("company_settings", "")
        if (companySettingsStr.isNullOrBlank()) {
            return null
        }
        return try {
            mGson.fromJson(companySettingsStr, CompanySettings::class.java)
        } catch (e : Exception) {
            e.printStackTrace()
            null
        }

    }
}
