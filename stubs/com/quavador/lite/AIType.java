// Stand-in for the speech SDK's recognition type (not served): plain ASR or dialogue (DM, with nlu and dm parts).
package com.quavador.lite;

public enum AIType {
    ASR, DM
}
