/*
 * Abstract adapter giving empty bodies for speech, audio and recorder callbacks, so a subclass
 * overrides only the ones it needs.
 */
package com.quavador.export.function.simple;

import com.quavador.lite.a.c;

public abstract class SimpleSemanticProcessorListener implements c {

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onUpdateResult(int currentAsrState) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onReadyForSpeech() {

    }

    @Override
    public void onRmsChanged(float RmsDb) {

    }

    /**
     * Does nothing by default; a subclass that needs these chunks must override this and read
     * index and lastFlag itself.
     */
    @Override
    public void onResultDataReceived(byte[] bytes, int index, int lastFlag) {

    }

    @Override
    public void onRawDataReceived(byte[] bytes, int size) {

    }

    @Override
    public void onRecorderStopped() {

    }
}
