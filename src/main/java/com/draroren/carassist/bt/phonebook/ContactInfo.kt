package com.draroren.carassist.bt.phonebook

/**
 * Contact info.
 *
 */
data class ContactInfo(val name: String, val telPhone: String)
