// Stand-in for the speech SDK's per-session settings of the cloud dialogue engine (not served).
package com.quavador.export.intent;

import com.quavador.lite.AIType;
import com.quavador.lite.ResourceType;

public class AICloudSemanticIntent {
    private boolean useRealBack;
    private int pauseTime = 300;
    private String wakeupWords;
    private boolean enablePunctuation = true;
    private AIType type = AIType.ASR;
    private boolean enableNumberConvert, enableRecUppercase, enableVocabsConvert;
    private ResourceType resourceType;
    private String sessionId;
    private org.json.JSONObject location;

    public void setUseRealBack(boolean v) { useRealBack = v; }

    public int getPauseTime() { return pauseTime; }

    public void setPauseTime(int v) { pauseTime = v; }

    public String getWakeupWords() { return wakeupWords; }

    public void setWakeupWords(String v) { wakeupWords = v; }

    public void setEnablePunctuation(boolean v) { enablePunctuation = v; }

    public AIType getType() { return type; }

    public void setType(AIType v) { type = v; }

    public void setEnableNumberConvert(boolean v) { enableNumberConvert = v; }

    public void setEnableRecUppercase(boolean v) { enableRecUppercase = v; }

    public void setEnableVocabsConvert(boolean v) { enableVocabsConvert = v; }

    public ResourceType getResourceType() { return resourceType; }

    public void setResourceType(ResourceType v) { resourceType = v; }

    public String getSessionId() { return sessionId; }

    public void setSessionId(String v) { sessionId = v; }

    /** The device's location, sent with each request (time, longitude, latitude, address, city). */
    public org.json.JSONObject getLocation() { return location; }

    public void setLocation(org.json.JSONObject v) { location = v; }
}
