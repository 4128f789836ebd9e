// Stand-in for the speech SDK's local grammar recogniser (not served): VAD over the fed audio, then the installed
// Recognizer (given the grammar network path) answers in the SDK's local JSON ({"conf", "post":{"sem":{...}}}).
package com.quavador.export.engines;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.listeners.AIASRListener;

public class AILocalASREngine {
    private static Recognizer recognizer;

    private String resBin, netBinPath, vadRes;
    private boolean useConf, usePinyin, useXbnfRec, vadEnable, customFeed, frameSplit;
    private int pauseTime = 300, noSpeechTimeOut = 5000, maxSpeechTimeS;
    private AIASRListener listener;
    private VadSession session;

    public static AILocalASREngine createInstance() {
        return new AILocalASREngine();
    }

    public static void setRecognizer(Recognizer r) {
        recognizer = r;
    }

    public void setResBin(String v) { resBin = v; }

    public void setNetBinPath(String v) { netBinPath = v; }

    public void setUseConf(boolean v) { useConf = v; }

    public void setUsePinyin(boolean v) { usePinyin = v; }

    public void setUseXbnfRec(boolean v) { useXbnfRec = v; }

    public void setVadEnable(boolean v) { vadEnable = v; }

    public void setVadRes(String v) { vadRes = v; }

    public void setPauseTime(int v) { pauseTime = v; }

    public void setUseCustomFeed(boolean v) { customFeed = v; }

    public void setNoSpeechTimeOut(int v) { noSpeechTimeOut = v; }

    public void setUseFrameSplit(boolean v) { frameSplit = v; }

    public void setMaxSpeechTimeS(int v) { maxSpeechTimeS = v; }

    public void init(AIASRListener listener) {
        this.listener = listener;
        listener.onInit(netBinPath == null ? -1 : 0);
    }

    public void start() {
        final AIASRListener l = listener;
        if (l == null) return;
        session = new VadSession(pauseTime, noSpeechTimeOut, new VadSession.Events() {
            @Override
            public void onRms(float db) {
                l.onRmsChanged(db);
            }

            @Override
            public void onBegin() {
                l.onBeginningOfSpeech();
            }

            @Override
            public void onEnd(byte[] speech) {
                l.onEndOfSpeech();
                Recognizer r = recognizer;
                String json = r == null ? null : r.recognize(speech, netBinPath);
                if (json == null) {
                    l.onError(new AIError(AIError.ERR_NO_SPEECH, "nothing recognised"));
                } else {
                    l.onResults(new AIResult(json, true));
                }
            }

            @Override
            public void onNoSpeech() {
                l.onError(new AIError(AIError.ERR_NO_SPEECH, "no speech"));
            }
        });
        l.onReadyForSpeech();
    }

    public void feedData(byte[] data) {
        VadSession s = session;
        if (s != null && s.isActive()) s.feed(data);
    }

    public void cancel() {
        if (session != null) session.cancel();
    }

    public void destroy() {
        cancel();
        listener = null;
    }
}
