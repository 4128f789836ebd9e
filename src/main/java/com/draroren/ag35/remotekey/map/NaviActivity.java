/*
 * Runs simulated navigation on the shared AMapNavi instance and shows NaviFrag inside
 * navi_container once the main thread first goes idle. onCreate registers this activity as a
 * navigation listener, turns on the built-in voice, sets the simulation speed and starts guidance.
 * onPause and onResume pause and resume guidance with the activity, and onDestroy stops it and
 * unregisters the listener. Every listener callback is empty, so registering exists only to
 * satisfy the AMapNaviListener contract. removeLoading drops the loading bar from the container
 * when another component calls it.
 */
package com.draroren.ag35.remotekey.map;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.draroren.ag35.remotekey.map.navi2car.NaviFrag;

public class NaviActivity extends FragmentActivity implements AMapNaviListener {

    private AMapNavi navi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity_navi);

        // Passing the application context rather than the activity keeps the navigator from
        // holding this activity through the context it was given.
        navi = AMapNavi.getInstance(getApplicationContext());
        // Must stay paired with removeAMapNaviListener in onDestroy, or the shared navigator keeps
        // calling into a destroyed activity.
        navi.addAMapNaviListener(this);
        navi.setUseInnerVoice(true);                //使用内置tts
        // Only has an effect because guidance is started in emulator mode on the next line.
        navi.setEmulatorNaviSpeed(100);
        navi.startNavi(2);                          // emulator navigation

        // Defers the fragment transaction until the message queue is empty, so the activity's
        // first frame and its loading bar can appear before NaviFrag is built.
        Looper.myQueue().addIdleHandler(() -> {
            // The four animations are enter, exit, pop-enter and pop-exit. replace swaps fragments
            // only, so the plain loading_bar view stays in the container until removeLoading runs.
            // commitAllowingStateLoss does not throw if state was already saved, but the
            // transaction may then be lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(com.draroren.ag35.remotekey.base.R.anim.base_open_enter, com.draroren.ag35.remotekey.base.R.anim.base_open_exit, com.draroren.ag35.remotekey.base.R.anim.base_close_enter, com.draroren.ag35.remotekey.base.R.anim.base_close_exit)
                    .replace(R.id.navi_container, new NaviFrag())
                    .commitAllowingStateLoss();
            // Returning false removes the idle handler, so the fragment is added once and not on
            // every later idle moment.
            return false;
        });
    }

    /**
     * Works only while loading_bar is a direct child of navi_container, because removeView
     * detaches direct children alone.
     */
    public void removeLoading() {
        ViewGroup loading = findViewById(R.id.navi_container);
        loading.removeView(findViewById(R.id.loading_bar));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the simulated vehicle from advancing while the activity is not in the foreground.
        navi.pauseNavi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes guidance from where onPause left it.
        navi.resumeNavi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared navigator and removes the listener registered in onCreate.
        navi.stopNavi();
        navi.removeAMapNaviListener(this);
    }

    /**
     * Navigation events reach no code in this class from here on: failures, route results,
     * location and guidance updates are all ignored.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    /**
     * Both text overloads are ignored; speech comes from the built-in voice switched on in
     * onCreate, not from these callbacks.
     */
    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    /**
     * Route calculation results, in both the int-array and result-object forms, cause no reaction
     * in this activity.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }
}
