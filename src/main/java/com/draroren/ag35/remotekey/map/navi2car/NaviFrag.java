/*
 * Hosts a full-screen AMapNaviView and relays the fragment lifecycle to it. onCreateView returns
 * the view itself, and onViewCreated calls the view's onCreate with the saved state. onResume,
 * onPause and onDestroy forward to the matching view methods, which relies on onViewCreated having
 * assigned naviView. Once the main thread becomes idle after setup, the hosting NaviActivity is
 * asked to remove its loading indicator, and cancelling navigation finishes that activity.
 */
package com.draroren.ag35.remotekey.map.navi2car;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.draroren.ag35.remotekey.map.NaviActivity;

public class NaviFrag extends Fragment implements AMapNaviViewListener {

    private AMapNaviView naviView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return new AMapNaviView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView returns the AMapNaviView created in onCreateView, so the cast holds.
        naviView = (AMapNaviView) getView();
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);
        // The host activity must be a NaviActivity; the handler returns false so that it runs only
        // once.
        Looper.myQueue().addIdleHandler(() -> {
            ((NaviActivity) getActivity()).removeLoading();
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
        // Cancelling navigation closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onLockMap(boolean b) {
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public void onNaviViewShowMode(int i) {
    }

    @Override
    public void onMapTypeChanged(int i) {

    }

}
