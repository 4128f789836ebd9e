// Stand-in for the speech SDK's vocabulary-update listener (not served).
package com.quavador.export.listeners;

public interface AIUpdateListener {
    void success();

    void failed();
}
