// Stand-in for the AMap navigation engine's TrafficFacilityInfo (the map SDK is not served): a listener
// parameter the code only receives; the stand-in navigator has no such data and never sends one.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
