// Stand-in for the AMap navigation SDK's NaviInfo (the map SDK is not served): the guidance state sent on each navigation step.
package com.amap.api.navi.model;

public class NaviInfo {
    int iconType;
    int curStepRetainDistance;
    int pathRetainDistance;
    int pathRetainTime;
    int currentSpeed;
    String currentRoadName = "";
    String nextRoadName = "";

    public int getIconType() { return iconType; }
    public int getCurStepRetainDistance() { return curStepRetainDistance; }
    public int getPathRetainDistance() { return pathRetainDistance; }
    public int getPathRetainTime() { return pathRetainTime; }
    public int getCurrentSpeed() { return currentSpeed; }
    public String getCurrentRoadName() { return currentRoadName; }
    public String getNextRoadName() { return nextRoadName; }

    public void setIconType(int v) { iconType = v; }
    public void setCurStepRetainDistance(int v) { curStepRetainDistance = v; }
    public void setPathRetainDistance(int v) { pathRetainDistance = v; }
    public void setPathRetainTime(int v) { pathRetainTime = v; }
    public void setCurrentSpeed(int v) { currentSpeed = v; }
    public void setCurrentRoadName(String v) { currentRoadName = v; }
    public void setNextRoadName(String v) { nextRoadName = v; }
}
