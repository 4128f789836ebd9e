/*
 * Shows a map with a walking route between two fixed coordinates, and slides a bottom panel into
 * view once the route has been calculated. onViewCreated inflates the layout and adds a child
 * SupportMapFragment. After the first layout pass plus a 700 ms delay, it obtains the shared
 * AMapNavi, registers this fragment as its listener and takes the map. The navigation engine then
 * calls onInitNaviSuccess, which starts calculateWalkRoute. On success the path is drawn with a
 * RouteOverLay and the panel is animated up; on failure the retry button and a retry dialog
 * appear.
 */
package com.draroren.ag35.remotekey.map.navi2car;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.StringDecoder;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.draroren.ag35.remotekey.map.NaviActivity;
import com.draroren.ag35.remotekey.map.R;

public class Navi2CarFrag extends Fragment implements View.OnClickListener,
        AMap.OnMapLoadedListener, AMapNaviListener {
    private View loadingView;
    /**
     * Starts offset downward by its own height and is slid back to 0 after a successful route
     * calculation.
     */
    private View bottomLayout;
    private TextView txtWalker;
    private TextView txtDetail;
    private View reCalculate;
    /**
     * Null until the delayed setup in onViewCreated has run.
     */
    private AMap aMap;
    private AMapNavi aMapNavi;
    private RouteOverLay routeOverLay;//用于添加规划路径到地图
    /**
     * Keeps the latest failure dialog so that it can be dismissed when the fragment is hidden.
     */
    private AlertDialog dlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_frag_navi2car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.navi_img_navi).setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading_bar);
        bottomLayout = view.findViewById(R.id.navi_bottom_layout);
        txtWalker = view.findViewById(R.id.navi_txt_walker);
        txtDetail = view.findViewById(R.id.navi_txt_detail);
        reCalculate = view.findViewById(R.id.navi_btn_recalculate);
        reCalculate.setOnClickListener(this);
        // The map lives in a child fragment placed into navi_container; commitAllowingStateLoss
        // lets the commit go through even after state has been saved.
        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().setCustomAnimations(
                com.draroren.ag35.remotekey.base.R.anim.base_open_enter,
                com.draroren.ag35.remotekey.base.R.anim.base_open_exit,
                com.draroren.ag35.remotekey.base.R.anim.base_close_enter,
                com.draroren.ag35.remotekey.base.R.anim.base_close_exit)
                .replace(R.id.navi_container, mapFragment).commitAllowingStateLoss();
        // The outer post waits for layout so getHeight returns the measured panel height, and the
        // inner delay adds 700 ms before setup; the getView check drops the work if the view was
        // destroyed in the meantime.
        bottomLayout.post(() -> bottomLayout.postDelayed(() -> {
            if (getView() == null) return;
            // For example, a panel 300 px tall is shifted down 300 px, and onCalculateRouteSuccess
            // later animates it back to 0.
            bottomLayout.setTranslationY(bottomLayout.getHeight());
            aMapNavi = AMapNavi.getInstance(getContext().getApplicationContext());
            // Registering here is what leads to onInitNaviSuccess and, from there, to the first
            // route request.
            aMapNavi.addAMapNaviListener(this);
            aMap = mapFragment.getMap();
            aMap.setOnMapLoadedListener(this);
            UiSettings uiSettings = aMap.getUiSettings();
            if (uiSettings != null) {
                uiSettings.setZoomControlsEnabled(false);//禁用控制按钮
            }
        }, 700L));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // aMapNavi stays null if the view is destroyed before the delayed setup has run, so the
        // check is needed.
        if (aMapNavi != null) {
            aMapNavi.destroy();
        }
    }

    /**
     * Hides the retry button while a request is pending; the result comes back through the
     * AMapCalcRouteResult overloads of onCalculateRouteSuccess or onCalculateRouteFailure.
     */
    private void calculateWalkRoute() {
        reCalculate.setVisibility(View.GONE);

        // Start and end are fixed latitude/longitude pairs and do not come from the current
        // location.
        NaviLatLng start = new NaviLatLng(32.360922, 119.417803);
        NaviLatLng end = new NaviLatLng(32.366833, 119.412332);
        aMapNavi.calculateWalkRoute(start, end);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment also closes any failure dialog that is still showing, so it does not
        // stay over another screen.
        if (hidden) {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_img_navi) {
            Intent intNavi = new Intent(getContext(), NaviActivity.class);
            startActivity(intNavi);
        } else if (id == R.id.navi_btn_recalculate) {
            calculateWalkRoute();
        }
    }

    /**
     * Route calculation begins only after the engine reports that it is ready.
     */
    @Override
    public void onInitNaviSuccess() {
        calculateWalkRoute();
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // The previous overlay is removed and destroyed so that repeated successes do not stack
        // routes on the map.
        if (routeOverLay != null) {
            routeOverLay.removeFromMap();
            routeOverLay.destroy();
        }

        AMapNaviPath aMapNaviPath = aMapNavi.getNaviPath();
        if (aMapNaviPath != null) {
            // The camera is flattened to tilt 0 before the route is added and zoomToSpan fits the
            // camera to it.
            aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
            routeOverLay = new RouteOverLay(aMap, aMapNaviPath, getContext());
            routeOverLay.setStartPointBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.map_navi_start_point));
            routeOverLay.setEndPointBitmap(BitmapFactory.decodeResource(
                    getResources(), R.drawable.map_navi_end_point));
            routeOverLay.addToMap();
            routeOverLay.zoomToSpan();
        }
        // The panel becomes visible here but is still offset by its height until the idle handler
        // below animates it.
        loadingView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        txtDetail.setText(StringDecoder.decode(new byte[]{}, ""));
        txtWalker.setText(StringDecoder.decode(new byte[]{}, ""));
        // Runs once the main queue is idle, after this layout change, and slides the panel from
        // its offset to 0 over 1000 ms; returning false removes the handler so it runs only once.
        Looper.myQueue().addIdleHandler(() -> {
            bottomLayout.animate().translationY(0).setDuration(1000L).start();
            return false;
        });
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // The retry button and the dialog offer two routes back to calculateWalkRoute, and that
        // method hides the button again.
        reCalculate.setVisibility(View.VISIBLE);//重新加载可见
        loadingView.setVisibility(View.GONE);
        // The dialog title includes the engine's error code, and the dialog is stored in dlg so
        // onHiddenChanged can dismiss it.
        dlg = new AlertDialog.Builder(getContext()).setTitle(StringDecoder.decode(new byte[]{}, "")
                + aMapCalcRouteResult.getErrorCode()
                + StringDecoder.decode(new byte[]{}, "")).setMessage(StringDecoder.decode(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                    // Shows the loading bar again before retrying, since onCalculateRouteSuccess
                    // or onCalculateRouteFailure hides it when the result arrives.
                    loadingView.setVisibility(View.VISIBLE);
                    calculateWalkRoute();
                }).show();
    }

    /**
     * The int[] overload and onCalculateRouteFailure(int) are left empty; only the
     * AMapCalcRouteResult overloads update the UI.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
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
    public void onStartNavi(int i) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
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
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void onCalculateRouteFailure(int i) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    /**
     * Registered as the map-loaded listener in onViewCreated, but it takes no action.
     */
    @Override
    public void onMapLoaded() {

    }

    /**
     * Left empty; the only triggers for calculateWalkRoute are onInitNaviSuccess, the retry button
     * and the dialog's positive button.
     */
    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

}
