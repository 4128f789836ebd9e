// Stand-in for the AMap map SDK's SupportMapFragment (the map SDK is not served): a fragment showing a plain
// map view (see TextureMapView).
package com.amap.api.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private TextureMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ensureView();
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    private void ensureView() {
        if (mapView == null) mapView = new TextureMapView(requireContext());
    }

    public AMap getMap() {
        ensureView();
        return mapView.getMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
    }
}
