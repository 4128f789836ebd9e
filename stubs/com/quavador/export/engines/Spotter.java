// Part of the speech SDK stand-in (the SDK's wake-word models are not served): scores how well a frame of 16 kHz PCM
// matches a wake word (given in the pinyin form the app registers). An app or test installs one with
// AIWakeupEngine.setSpotter; without one nothing wakes.
package com.quavador.export.engines;

public interface Spotter {
    double score(byte[] pcm16k, String word);
}
