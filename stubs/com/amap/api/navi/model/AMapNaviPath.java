// Stand-in for the AMap navigation SDK's AMapNaviPath (the map SDK is not served): a calculated route, its points, length
// (m), time (s), toll and traffic lights.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int allTime;
    private final int tollCost;
    private final String labels;
    private final List<NaviLatLng> lightList;
    private final int strategy;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime, int tollCost, String labels,
                        List<NaviLatLng> lightList, int strategy) {
        this.coordList = coordList;
        this.allLength = allLength;
        this.allTime = allTime;
        this.tollCost = tollCost;
        this.labels = labels;
        this.lightList = lightList == null ? new ArrayList<>() : lightList;
        this.strategy = strategy;
    }

    public List<NaviLatLng> getCoordList() { return coordList; }
    public NaviLatLng getStartPoint() { return coordList.get(0); }
    public NaviLatLng getEndPoint() { return coordList.get(coordList.size() - 1); }
    public int getAllLength() { return allLength; }
    public int getAllTime() { return allTime; }
    public int getTollCost() { return tollCost; }
    public String getLabels() { return labels; }
    public List<NaviLatLng> getLightList() { return lightList; }
    public int getStrategy() { return strategy; }
}
