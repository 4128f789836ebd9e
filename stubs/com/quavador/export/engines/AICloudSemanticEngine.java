// Stand-in for the speech SDK's cloud dialogue engine (recognition + understanding + dialogue, not served). It runs
// the VAD on the fed audio and hands the utterance to the installed Recognizer (the cloud service's place); the
// answer reaches the listener as the SDK's result JSON ({"sessionId", "nlu":{...}, "dm":{...}}). Without a
// recogniser the cloud is unreachable (error 70911); no speech gives 70904.
package com.quavador.export.engines;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.Vocab;
import com.quavador.export.config.AICloudSemanticConfig;
import com.quavador.export.intent.AICloudSemanticIntent;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AIUpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AICloudSemanticEngine {
    private static final int NO_SPEECH_TIMEOUT_MS = 5000;
    private static Recognizer recognizer;

    private AICloudSemanticConfig config;
    private AIASRListener listener;
    private AICloudSemanticIntent intent;
    private VadSession session;
    private final List<Vocab> vocabs = new ArrayList<>();

    public static AICloudSemanticEngine createInstance() {
        return new AICloudSemanticEngine();
    }

    /** Installs the cloud service's stand-in (null: unreachable). */
    public static void setRecognizer(Recognizer r) {
        recognizer = r;
    }

    public List<Vocab> getVocabs() {
        return vocabs;
    }

    public void init(AICloudSemanticConfig config, AIASRListener listener) {
        this.config = config;
        this.listener = listener;
        listener.onInit(0);
    }

    public void start(final AICloudSemanticIntent intent) {
        this.intent = intent;
        session = new VadSession(intent.getPauseTime(), NO_SPEECH_TIMEOUT_MS, new VadSession.Events() {
            @Override
            public void onRms(float db) {
                listener.onRmsChanged(db);
            }

            @Override
            public void onBegin() {
                listener.onBeginningOfSpeech();
            }

            @Override
            public void onEnd(byte[] speech) {
                listener.onEndOfSpeech();
                answer(speech);
            }

            @Override
            public void onNoSpeech() {
                listener.onError(new AIError(AIError.ERR_NO_SPEECH, "no speech"));
            }
        });
        listener.onReadyForSpeech();
    }

    private void answer(byte[] speech) {
        Recognizer r = recognizer;
        if (r == null) {
            listener.onError(new AIError(AIError.ERR_NETWORK, "cloud service unreachable"));
            return;
        }
        String json = r.recognize(speech, intent);
        if (json == null) {
            listener.onError(new AIError(AIError.ERR_NO_SPEECH, "nothing recognised"));
            return;
        }
        try {
            JSONObject result = new JSONObject(json);
            if (!result.has("sessionId")) result.put("sessionId", intent.getSessionId());
            listener.onResults(new AIResult(result.toString(), true));
        } catch (JSONException e) {
            listener.onError(new AIError(AIError.ERR_NETWORK, "bad answer: " + e.getMessage()));
        }
    }

    public void feedData(byte[] data) {
        VadSession s = session;
        if (s != null && s.isActive()) {
            s.feed(data);
        }
    }

    public void updateVocabs(AIUpdateListener listener, Vocab... vocabs) {
        for (Vocab v : vocabs) {
            if ("ACTION_CLEAR_AND_INSERT".equals(v.getAction())) {
                for (int i = this.vocabs.size() - 1; i >= 0; i--) {
                    if (this.vocabs.get(i).getName().equals(v.getName())) this.vocabs.remove(i);
                }
            }
        }
        this.vocabs.addAll(Arrays.asList(vocabs));
        if (listener != null) listener.success();
    }

    public void cancel() {
        if (session != null) session.cancel();
    }

    public void destroy() {
        cancel();
        session = null;
        listener = null;
    }
}
