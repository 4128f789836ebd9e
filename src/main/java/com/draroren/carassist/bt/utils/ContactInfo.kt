/*
 * Holds one contact's name and phone number in mutable data-class fields.
 */
package com.draroren.carassist.bt.utils

data class ContactInfo(var name: String, var telPhone: String)
