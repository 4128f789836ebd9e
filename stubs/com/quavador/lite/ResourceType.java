// Stand-in for the speech SDK's cloud resource choice (not served).
package com.quavador.lite;

public enum ResourceType {
    AIHOME, AICAR, AIROBOT
}
