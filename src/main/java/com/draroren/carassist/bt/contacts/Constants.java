/*
 * Fixed request codes for the call-log and contacts permission requests.
 */
package com.draroren.carassist.bt.contacts;

public class Constants {

    public static final int READ_CALL_LOG_REQUEST_CODE = 100;
    public static final int READ_CONTACTS_REQUEST_CODE = 101;
}
