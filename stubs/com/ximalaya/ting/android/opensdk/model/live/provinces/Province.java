// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) province (for local radios), with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.live.provinces;

public class Province {
    private long provinceCode;
    private String provinceName;

    public Province() {
    }

    public Province(long provinceCode, String provinceName) {
        this.provinceCode = provinceCode;
        this.provinceName = provinceName;
    }

    public long getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
