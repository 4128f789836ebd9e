/*
 * Keeps the current company both in memory and as JSON in private SharedPreferences, and stores
 * that company's settings in a separate preferences file named after its id. Settings reads and
 * writes first look up the company through getCompany, so the company should be saved before its
 * settings.
 */
package com.draroren.carassist.bt.company

import android.content.Context
import com.google.gson.Gson

/**
* 主机厂信息缓存类
**/
object CompanyStore {
    private val gson = Gson()
    /**
     * Once this is set, getCompany returns it without reading storage again.
     */
    private var cachedCompany: Company? = null

    @Synchronized
    fun getCompany(context: Context): Company? {
        cachedCompany?.let {
            return it
        }
        val sp = context.getSharedPreferences("${context.packageName}.company", Context.MODE_PRIVATE)
        val companyString = sp.getString("current_company", "")
        return try {
            cachedCompany = gson.fromJson(companyString, Company::class.java)
            cachedCompany
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Synchronized
    fun saveCompany(context: Context, company: Company) {
        // The cache is set before the asynchronous apply, so later reads see the new company at
        // once.
        cachedCompany = company
        val sp =
            context.getSharedPreferences("${context.packageName}.company", Context.MODE_PRIVATE)
        val companyString = gson.toJson(company)
        sp.edit().putString("current_company", companyString).apply()
    }

    fun saveCompanySettings(context: Context, settings: CompanySettings) {
        val company = getCompany(context)
        // The file name embeds the company id, so each company keeps its own settings; with no
        // company, the id part becomes "null".
        val sp = context.getSharedPreferences(
            "${context.packageName}.${company?.id}.companySettings",
            Context.MODE_PRIVATE
        )
        val settingsString = gson.toJson(settings)
        sp.edit().putString("company_settings", settingsString).apply()
    }

    fun getCompanySettings(context: Context): CompanySettings? {
        val company = getCompany(context)
        val sp = context.getSharedPreferences(
            "${context.packageName}.${company?.id}.companySettings",
            Context.MODE_PRIVATE
        )
        val settingsString = sp.getString("company_settings", "")
        // Missing or blank stored settings return null without parsing.
        if (settingsString.isNullOrBlank()) {
            return null
        }
        return try {
            gson.fromJson(settingsString, CompanySettings::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
