// Stand-in for the speech SDK's local wake-word engine (not served): registered words with thresholds; each fed frame
// is scored by the installed Spotter and the first word whose score reaches its threshold is reported.
package com.quavador.export.engines;

import com.quavador.AIError;
import com.quavador.export.listeners.AIWakeupListener;

import java.util.UUID;

public class AIWakeupEngine {
    private static Spotter spotter;

    private String[] words = new String[0];
    private double[] thresholds = new double[0];
    private String resBin;
    private boolean customFeed;
    private boolean started;
    private AIWakeupListener listener;

    public static AIWakeupEngine createInstance() {
        return new AIWakeupEngine();
    }

    public static void setSpotter(Spotter s) {
        spotter = s;
    }

    public String[] getWakeupWords() {
        return words;
    }

    public void setWakeupWord(String[] words, String[] thresholds) {
        this.words = words.clone();
        this.thresholds = new double[words.length];
        for (int i = 0; i < words.length; i++) {
            this.thresholds[i] = i < thresholds.length ? Double.parseDouble(thresholds[i]) : 0;
        }
    }

    public void setResBin(String resBin) {
        this.resBin = resBin;
    }

    public void setUseCustomFeed(boolean customFeed) {
        this.customFeed = customFeed;
    }

    public void init(AIWakeupListener listener) {
        this.listener = listener;
        if (words.length == 0) {
            listener.onError(new AIError(70200, "no wakeup word"));
            listener.onInit(-1);
            return;
        }
        listener.onInit(0);
    }

    public void start() {
        started = true;
        if (listener != null) listener.onReadyForSpeech();
    }

    public void feed(byte[] data) {
        Spotter s = spotter;
        if (!started || listener == null || data == null) return;
        listener.onRawDataReceived(data, data.length);
        if (s == null) return;
        for (int i = 0; i < words.length; i++) {
            double conf = s.score(data, words[i]);
            if (conf > 0 && conf >= thresholds[i]) {
                listener.onWakeup(UUID.randomUUID().toString(), conf, words[i]);
                return;
            }
        }
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        started = false;
        listener = null;
    }
}
