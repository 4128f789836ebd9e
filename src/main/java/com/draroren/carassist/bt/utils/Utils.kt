/*
 * Reads every phone entry from the contacts provider as ContactInfo name and number pairs, sorted
 * by display name ascending. NUM and NAME hold the provider column names used both in the
 * projection and when reading each row.
 */
package com.draroren.carassist.bt.utils

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import androidx.core.content.PermissionChecker

object Utils {
    private const val TAG = "Utils"
    private val phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
    val NUM = ContactsContract.CommonDataKinds.Phone.NUMBER
    val NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME

    /**
     * 联系人数据获取
     */
    fun getContactInfoList(context: Context): List<ContactInfo> {
        // Without READ_CONTACTS an empty list is returned instead of querying.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
            != PermissionChecker.PERMISSION_GRANTED
        ) {
            return emptyList()
        }
        val list = mutableListOf<ContactInfo>()
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                phoneUri,
                arrayOf(
                    NUM,
                    NAME
                ),
                null,
                null,
                "$NAME ASC"
            )
            // Rows are phone entries, so a contact with two numbers yields two items with the same
            // name; a null cursor leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndex(NAME)) ?: ""
                val number = cursor.getString(cursor.getColumnIndex(NUM))
                list.add(ContactInfo(name, number))
            }
        } catch (e: Exception) {
            // Errors are logged, and whatever rows were read before the failure are still
            // returned.
            Log.e(TAG, "", e)
        } finally {
            cursor?.close()
        }
        return list
    }
}
