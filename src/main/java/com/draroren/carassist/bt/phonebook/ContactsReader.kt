/*
 * Reads every phone entry from the device contacts provider as name and number pairs, sorted by
 * display name, and returns an empty list when contacts permission is missing. The cursor is
 * always closed in the finally block, and an error during the query or read ends the loop early,
 * returning the entries read so far.
 */
package com.draroren.carassist.bt.phonebook

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import androidx.core.content.ContextCompat

/**
* 读取联系人信息
**/
object ContactsReader {
    private val contentUri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
    private val numberColumn = ContactsContract.CommonDataKinds.Phone.DATA
    private val nameColumn = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME

    /**
     * 通过手机sdk方式获取本地联系人信息
     * @param context context
     */
    fun readContacts(context: Context): List<ContactInfo> {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return listOf()
        }
        val list = ArrayList<ContactInfo>()
        var cursor: Cursor? = null
        try {
            // Only the number and name columns are requested; a null cursor skips the loop and
            // yields an empty list.
            cursor = context.contentResolver.query(
                contentUri,
                arrayOf(numberColumn, nameColumn), null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            )
            while (cursor != null && cursor.moveToNext()) {
                // A contact with several numbers gives one entry per number, because each row is a
                // single phone record.
                val name = cursor.getString(cursor.getColumnIndex(nameColumn))
                val number = cursor.getString(cursor.getColumnIndex(numberColumn))
                list.add(ContactInfo(name, number))
            }
        } catch (e: Exception) {
            Log.e("Utils", "", e)
        } finally {
            cursor?.close()
        }
        return list
    }


}
