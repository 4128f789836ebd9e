// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) radio's programme schedule, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import java.util.List;

public class ScheduleList {
    private List<Schedule> mScheduleList;

    public ScheduleList(List<Schedule> mScheduleList) {
        this.mScheduleList = mScheduleList;
    }

    public List<Schedule> getmScheduleList() {
        return mScheduleList;
    }
}
