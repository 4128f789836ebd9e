// Stand-in for the speech SDK's auth type (not served).
package com.quavador.lite;

public enum AuthType {
    ONLINE, OFFLINE
}
