// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) programme slot of a radio's day, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.live.program.Program;

public class Schedule {
    private long dataId;
    private String radioName;
    private String startTime;
    private String endTime;
    private String listenBackUrl;
    private Program relatedProgram;

    public Schedule() {
    }

    public Schedule(long dataId, String radioName, String startTime, String endTime, String listenBackUrl, Program relatedProgram) {
        this.dataId = dataId;
        this.radioName = radioName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listenBackUrl = listenBackUrl;
        this.relatedProgram = relatedProgram;
    }

    public long getDataId() {
        return dataId;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getListenBackUrl() {
        return listenBackUrl;
    }

    public Program getRelatedProgram() {
        return relatedProgram;
    }
}
