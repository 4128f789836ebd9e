// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) province list, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.
package com.ximalaya.ting.android.opensdk.model.live.provinces;

import java.util.List;

public class ProvinceList {
    private List<Province> provinceList;

    public ProvinceList(List<Province> provinceList) {
        this.provinceList = provinceList;
    }

    public List<Province> getProvinceList() {
        return provinceList;
    }
}
