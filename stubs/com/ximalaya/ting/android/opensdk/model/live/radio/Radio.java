// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) radio station, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.live.radio;

public class Radio {
    private long dataId;
    private String radioName;
    private String coverUrlLarge;
    private String rate64AacUrl;

    public Radio() {
    }

    public Radio(long dataId, String radioName, String coverUrlLarge, String rate64AacUrl) {
        this.dataId = dataId;
        this.radioName = radioName;
        this.coverUrlLarge = coverUrlLarge;
        this.rate64AacUrl = rate64AacUrl;
    }

    public long getDataId() {
        return dataId;
    }

    public String getRadioName() {
        return radioName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getRate64AacUrl() {
        return rate64AacUrl;
    }
}
