// Stand-in for the AMap navigation SDK's AMapTrafficStatus (the map SDK is not served): the traffic state of a stretch of the
// route. The stand-in has no traffic data, so each stretch is status 0 (unknown).
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int length;
    private final int status;

    public AMapTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() { return length; }
    public int getStatus() { return status; }
}
