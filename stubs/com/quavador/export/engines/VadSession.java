// Part of the speech SDK stand-in: an energy voice-activity detector over 16 kHz 16-bit mono PCM, as the SDK's VAD
// reports speech begin/end, volume and no-speech timeouts. Frames above the threshold count as speech; speech ends
// after pauseMs of quiet; no speech within noSpeechTimeoutMs ends the session.
package com.quavador.export.engines;

import java.io.ByteArrayOutputStream;

class VadSession {
    interface Events {
        void onRms(float db);

        void onBegin();

        void onEnd(byte[] speech);

        void onNoSpeech();
    }

    static final double SPEECH_DB = 45.0;
    private static final int BYTES_PER_MS = 32;

    private final Events events;
    private final int pauseMs;
    private final int noSpeechTimeoutMs;
    private final ByteArrayOutputStream speech = new ByteArrayOutputStream();
    private boolean active = true;
    private boolean speaking;
    private long heardMs;
    private long quietMs;

    VadSession(int pauseMs, int noSpeechTimeoutMs, Events events) {
        this.pauseMs = pauseMs;
        this.noSpeechTimeoutMs = noSpeechTimeoutMs;
        this.events = events;
    }

    boolean isActive() {
        return active;
    }

    void cancel() {
        active = false;
    }

    static double db(byte[] data, int length) {
        long sum = 0;
        int n = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (long) s * s;
        }
        if (n == 0 || sum == 0) return 0;
        return 10 * Math.log10((double) sum / n);
    }

    void feed(byte[] data) {
        if (!active || data == null) return;
        double db = db(data, data.length);
        events.onRms((float) db);
        long ms = data.length / BYTES_PER_MS;
        heardMs += ms;
        if (db >= SPEECH_DB) {
            if (!speaking) {
                speaking = true;
                events.onBegin();
            }
            quietMs = 0;
        } else if (speaking) {
            quietMs += ms;
        }
        if (speaking) {
            speech.write(data, 0, data.length);
            if (quietMs >= pauseMs) {
                active = false;
                events.onEnd(speech.toByteArray());
            }
        } else if (noSpeechTimeoutMs > 0 && heardMs >= noSpeechTimeoutMs) {
            active = false;
            events.onNoSpeech();
        }
    }
}
