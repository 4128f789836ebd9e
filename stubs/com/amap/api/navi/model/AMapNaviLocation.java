// Stand-in for the AMap navigation SDK's AMapNaviLocation (the map SDK is not served): the car's place on the route.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private NaviLatLng coord;
    private float speed;
    private float bearing;
    private long time;

    public AMapNaviLocation(NaviLatLng coord, float speed, float bearing, long time) {
        this.coord = coord;
        this.speed = speed;
        this.bearing = bearing;
        this.time = time;
    }

    public NaviLatLng getCoord() { return coord; }
    public float getSpeed() { return speed; }
    public float getBearing() { return bearing; }
    public long getTime() { return time; }

    @Override
    public String toString() { return "coord=" + coord + " speed=" + speed + " bearing=" + bearing; }
}
