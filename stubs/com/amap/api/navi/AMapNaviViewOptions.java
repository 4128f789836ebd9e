// Stand-in for the AMap navigation SDK's AMapNaviViewOptions (the map SDK is not served): display options
// of the navigation view.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean autoLockCar = true;
    private boolean layoutVisible = true;
    private boolean trafficBarEnabled = true;
    private boolean cameraInfoUpdateEnabled = true;
    private boolean naviNight;
    private int zoom = 16;

    public void setAutoLockCar(boolean b) { autoLockCar = b; }
    public boolean isAutoLockCar() { return autoLockCar; }
    public void setLayoutVisible(boolean b) { layoutVisible = b; }
    public boolean isLayoutVisible() { return layoutVisible; }
    public void setTrafficBarEnabled(boolean b) { trafficBarEnabled = b; }
    public boolean isTrafficBarEnabled() { return trafficBarEnabled; }
    public void setCameraInfoUpdateEnabled(boolean b) { cameraInfoUpdateEnabled = b; }
    public boolean isCameraInfoUpdateEnabled() { return cameraInfoUpdateEnabled; }
    public void setNaviNight(boolean b) { naviNight = b; }
    public boolean isNaviNight() { return naviNight; }
    public void setZoom(int zoom) { this.zoom = Math.max(14, Math.min(18, zoom)); }
    public int getZoom() { return zoom; }
}
