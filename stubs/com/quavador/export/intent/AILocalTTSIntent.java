// Stand-in for the speech SDK's per-utterance TTS settings (not served).
package com.quavador.export.intent;

public class AILocalTTSIntent {
    private int speechVolume = 100;
    private float speechRate = 1f;
    private int streamType;
    private boolean useSSML;

    public int getSpeechVolume() { return speechVolume; }

    public void setSpeechVolume(int v) { speechVolume = v; }

    public float getSpeechRate() { return speechRate; }

    public void setSpeechRate(float v) { speechRate = v; }

    public int getStreamType() { return streamType; }

    public void setStreamType(int v) { streamType = v; }

    public void setUseSSML(boolean v) { useSSML = v; }
}
