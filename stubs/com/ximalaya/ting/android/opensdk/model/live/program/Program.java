// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) radio programme, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.live.program;

public class Program {
    private String programName;
    private String backPicUrl;
    private String rate64AacUrl;

    public Program() {
    }

    public Program(String programName, String backPicUrl, String rate64AacUrl) {
        this.programName = programName;
        this.backPicUrl = backPicUrl;
        this.rate64AacUrl = rate64AacUrl;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }

    public String getRate64AacUrl() {
        return rate64AacUrl;
    }
}
