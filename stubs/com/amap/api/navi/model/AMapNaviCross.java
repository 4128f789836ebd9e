// Stand-in for the AMap navigation SDK's AMapNaviCross (the map SDK is not served): a listener parameter the code only receives; the
// stand-in navigator has no such data and never sends one.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
