/*
 * Holds one place to send to the car. Its position is kept both as latitude and longitude doubles
 * and as a cached LatLng. Setting either coordinate drops the cache, getLatLng rebuilds it on
 * demand, and setLatLng copies its coordinates back into the doubles, so both forms describe the
 * same point.
 */
package com.draroren.ag35.remotekey.map.send2car;

import com.amap.api.maps.model.LatLng;

/**
 * 发送至车机的地点：名称、地址、所在城市区县、坐标和距当前位置的距离（米）
 */
public class Send2CarPoiItem {
    private String title;
    private String address;
    private String city;
    private String district;
    private double latitude;
    private double longitude;
    /**
     * A cache of the coordinates; null means the next getLatLng rebuilds it from latitude and
     * longitude.
     */
    private LatLng latLng;
    private float distance;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // Dropping the cache makes the next getLatLng use the new latitude instead of returning
        // the old position.
        this.latLng = null;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.latLng = null;
    }

    /**
     * 坐标；只设置了经纬度时由经纬度得出
     */
    public LatLng getLatLng() {
        if (latLng == null) {
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
        // A null LatLng clears the cache but keeps the doubles. A place last set to 30.5, 114.3,
        // for example, gets that point back from getLatLng.
        if (latLng != null) {
            this.latitude = latLng.latitude;
            this.longitude = latLng.longitude;
        }
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
