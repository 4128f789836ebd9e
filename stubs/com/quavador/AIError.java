// Stand-in for the speech SDK's error object (not served): an error id and its text.
package com.quavador;

public class AIError {
    /** Licence refused (the stand-in's DUILiteSDK.init always answers this). */
    public static final String ERR_AUTH_REFUSED = "070601";
    /** No speech heard before the timeout. */
    public static final int ERR_NO_SPEECH = 70904;
    /** The cloud service could not be reached. */
    public static final int ERR_NETWORK = 70911;

    private int errId;
    private String error;

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "AIError{errId=" + errId + ", error='" + error + "'}";
    }
}
