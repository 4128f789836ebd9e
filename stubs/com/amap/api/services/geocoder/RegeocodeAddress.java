// Stand-in for the AMap search SDK's RegeocodeAddress (the map SDK is not served): the address of a point.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String building;
    private final String neighborhood;
    private final List<RegeocodeRoad> roads;

    RegeocodeAddress(String formatAddress, String province, String city, String district, String building,
                     String neighborhood, List<RegeocodeRoad> roads) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.district = district;
        this.building = building;
        this.neighborhood = neighborhood;
        this.roads = roads == null ? new ArrayList<>() : roads;
    }

    public String getFormatAddress() { return formatAddress; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getBuilding() { return building; }
    public String getNeighborhood() { return neighborhood; }
    public List<RegeocodeRoad> getRoads() { return roads; }
}
