/*
 * Shows the map screen with the current position, plus shortcuts to a typed destination and the
 * saved home and company addresses. onCreateView builds the map, reads the permission argument,
 * wires the views and binds LocationService. Each successful fix moves the camera, records the
 * current place and city, and asks DistanceHelper for the drive time to home and company. Taps
 * open AddressSearchActivity for a result; onActivityResult either opens RouteChooseActivity or
 * saves home or company through AddressManager and refreshes that tip. onResume checks the
 * location permission and toggles the map controls against a no-permission overlay.
 */
package com.draroren.carassist.bt.nav.map;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.draroren.carassist.bt.common.util.net.devwiki.permission.jumpactivirty.JumpAllPermission;
import com.draroren.carassist.bt.nav.AddressManager;
import com.draroren.carassist.bt.nav.AddressSearchActivity;
import com.draroren.carassist.bt.nav.R;
import com.draroren.carassist.bt.nav.RouteChooseActivity;
import com.draroren.carassist.bt.nav.utils.GpsChecker;

/**
 * 基础地图页
 */
public class MyMapFragment extends Fragment {
    private static final String TAG = "MyMapFragment";
    /**
     * Request code for the location permission dialog; onRequestPermissionsResult only reacts to
     * this code.
     */
    private static final int GPS_REQUEST_CODE = 100;

    /*************页面UI组件************/
    private View mView;
    private EditText etNavAddress;
    private TextureMapView mapView;
    private TextView tvHomeTip;
    private TextView tvCompanyTip;
    private LinearLayout navAddressContainer;
    private TextView tvHome;
    private ImageView ivHome;
    private TextView tvCompany;
    private ImageView ivCompany;

    /**
     * Overlay shown instead of the address controls while location permission is missing; it holds
     * the button that opens the permission settings page.
     */
    private View llNoPermissionShadow;

    /**
     * Set from mapView in initAMap, which runs in onCreateView before the location listener
     * exists, so the listener can move its camera.
     */
    private AMap aMap = null;

    private MyLocationStyle myLocationStyle;
    private AMapLocationListener mLocListener;
    private LocationService mLocService;
    private ServiceConnection mLocServiceConn;
    /**
     * Last successful fix. It stays null until the first fix arrives, and the tip refreshes after
     * a saved address pass it on as it is.
     */
    private LatLng currentLocation;
    /**
     * Shared instance returned by getInstance, replaced by each newInstance and cleared in
     * onDestroy only when it still points at that fragment.
     */
    private static MyMapFragment instance;
    /**
     * City of the latest successful fix from any instance, read through getCityName; null before
     * the first fix.
     */
    private static String gCityName;
    /**
     * Current place used as the route start; while it is null, tip taps with a saved address do
     * nothing and a typed destination only shows a toast.
     */
    private MyPoiInfo mCurPoiInfo;
    private Context mContext;
    /**
     * Set when the user refuses the permission, so later resumes stop prompting again;
     * onCreateView resets it, so a new view prompts once more.
     */
    private boolean mIsRequestPermissionCancel;
    private MyMapUpdateAddressReceiver mUpdateAddressReceiver;

    private void registerUpdateAddressReceiver() {
        Log.d(TAG, "[registerUpdateAddressReceiver] mUpdateAddressReceiver=" + mUpdateAddressReceiver);
        // Drops any earlier receiver first, so a repeated call leaves exactly one registered.
        unregisterUpdateAddressReceiver();
        mUpdateAddressReceiver = new MyMapUpdateAddressReceiver(this);
        // mContext must already be set, which is why onCreateView assigns it before calling this.
        mContext.registerReceiver(mUpdateAddressReceiver, new IntentFilter("com.draroren.carassist.bt.updateUsualAddress"));
    }

    private void unregisterUpdateAddressReceiver() {
        Log.d(TAG, "[unregisterUpdateAddressReceiver] mUpdateAddressReceiver=" + mUpdateAddressReceiver);
        if (mUpdateAddressReceiver != null) {
            mContext.unregisterReceiver(mUpdateAddressReceiver);
            mUpdateAddressReceiver = null;
        }
    }

    /**
     * Lazily creates a fragment that assumes permission is granted when none exists yet.
     */
    public static synchronized MyMapFragment getInstance() {
        if (instance == null) {
           return newInstance(true);
        } else {
            return instance;
        }
    }
    /**
     * Every call replaces the static instance, so a later getInstance returns this newest
     * fragment until it is destroyed.
     */
    public static synchronized MyMapFragment newInstance(boolean isHasPermission) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHasPermission", isHasPermission);
        instance = new MyMapFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Touches views created in initView, so it must only run after onCreateView. This is true for
     * the calls from checkGPS and from the permission result.
     */
    public void setPermissionState(boolean isHasPermission) {
        this.isHasPermission = isHasPermission;
        llNoPermissionShadow.setVisibility(this.isHasPermission ? View.GONE : View.VISIBLE);
        navAddressContainer.setVisibility(this.isHasPermission ? View.VISIBLE : View.GONE);
        etNavAddress.setVisibility(this.isHasPermission ? View.VISIBLE : View.GONE);

        if (isHasPermission) {
            // Reconfigures the map on every grant. onResume reaches this through checkGPS, so the
            // map style and touch listener are reapplied on each resume while permission holds.
            initAMap();
        }
    }

    /**
     * Defaults to true when the fragment has no "isHasPermission" argument.
     */
    private boolean isHasPermission = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_simple_map, container, false);
        mContext = mView.getContext();
        //获取地图控件引用
        mapView = (TextureMapView) mView.findViewById(R.id.map);
        // The map view needs the saved state to restore itself. The other lifecycle callbacks
        // below forward to it the same way.
        mapView.onCreate(savedInstanceState);
        registerUpdateAddressReceiver();
        // Must run before initView so the overlay's first visibility reflects the argument.
        getArgument();
        // Runs before initLocationService so aMap is ready when the first fix arrives.
        initAMap();
        initView();
        initLocationService();
        mIsRequestPermissionCancel = false;
        return mView;
    }

    private void initLocationService() {
        mLocListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                Log.d(TAG, "[onLocationChanged] location=" + location);
                // Failed fixes are ignored, so the camera and the current place keep their last
                // good values.
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    // Zoom level 15 is used for every fix, so the camera recentres each time the
                    // service reports a position.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));

                    mCurPoiInfo = new MyPoiInfo();
                    mCurPoiInfo.title = location.getPoiName();
                    mCurPoiInfo.poiLocation = currentLocation;
                    mCurPoiInfo.cityName = location.getCity();
                    mCurPoiInfo.poiID = "-1";
                    // Both tips are requeried on every fix, so their drive times follow the user's
                    // movement.
                    gCityName = location.getCity();

                    updateHomeTipStatus(currentLocation);
                    updateCompanyTipStatus(currentLocation);
                }
            }
        };
        Intent intent = new Intent(mContext, LocationService.class);
        mLocServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "[onServiceConnected]");
                LocationService.LocationBinder binder = (LocationService.LocationBinder) service;
                mLocService = binder.getService();
                // The listener is added only once the binding is established, so fixes reported
                // before that are not seen here.
                mLocService.addLocationListener(mLocListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "[onServiceDisconnected]");
                mLocService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if needed. The binding is released in onDestroyView.
        mContext.bindService(intent, mLocServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void getArgument() {
        if (getArguments() != null && getArguments().containsKey("isHasPermission")) {
            isHasPermission = getArguments().getBoolean("isHasPermission");
        }
    }

    private void initView() {
        navAddressContainer = (LinearLayout) mView.findViewById(R.id.navAddressContainer);

        etNavAddress = mView.findViewById(R.id.etNavAddress);
        // With focus disabled, a tap runs the click listener and opens the search screen instead
        // of a keyboard.
        etNavAddress.setFocusable(false);
        etNavAddress.setFocusableInTouchMode(false);
        etNavAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current place, when known, so the search screen receives it as
                // CURRENT_POI_INFO.
                showAddressSearchActivity(START_INPUT, null, mCurPoiInfo);
            }
        });

        tvHomeTip = mView.findViewById(R.id.tvHomeTip);
        tvHomeTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a saved home address, routes from the current place to it. Without one, the
                // tip shows "去设置" and opens the search screen to pick a home.
                if (AddressManager.getInstance(mView.getContext()).isHomeAddressExist()) {
                    if (mCurPoiInfo != null) {
                        showRouteChooseActivity(mCurPoiInfo, AddressManager.getInstance(mView.getContext()).getHomePOIInfo());
                    }
                } else {
                    tvHomeTip.setText("去设置");
                    showAddressSearchActivity(HOME_INPUT, null, null);
                }
            }
        });

        tvCompanyTip = mView.findViewById(R.id.tvCompanyTip);
        tvCompanyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AddressManager.getInstance(mView.getContext()).isCompanyAddressExist()) {
                    if (mCurPoiInfo != null) {
                        showRouteChooseActivity(mCurPoiInfo, AddressManager.getInstance(mView.getContext()).getCompanyPOIInfo());
                    }
                } else {
                    tvCompanyTip.setText("去设置");
                    showAddressSearchActivity(COMPANY_INPUT, null, null);
                }
            }
        });

        tvHome = mView.findViewById(R.id.tvHome);
        tvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the icon both delegate to the tip, so all three share one handler.
                tvHomeTip.performClick();
            }
        });

        ivHome = mView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHomeTip.performClick();
            }
        });

        tvCompany = mView.findViewById(R.id.tvCompany);
        tvCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCompanyTip.performClick();
            }
        });

        ivCompany = mView.findViewById(R.id.ivCompany);
        ivCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCompanyTip.performClick();
            }
        });

        llNoPermissionShadow = mView.findViewById(R.id.llNoPermissionShadow);
        llNoPermissionShadow.setVisibility(isHasPermission ? View.GONE : View.VISIBLE);

        tvOpenPermission = mView.findViewById(R.id.tvOpenPermission);
        tvOpenPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system permission page for this app through JumpAllPermission; the
                // result comes back on the next onResume check.
                JumpAllPermission myapp = new JumpAllPermission(MyMapFragment.this.getActivity());
                myapp.goPage();
            }
        });
    }

    private TextView tvOpenPermission;

    /**
     * onActivityResult compares the returned result code against these same values, so the code
     * the search screen sets selects the branch.
     */
    private static final int HOME_INPUT = 102;
    private static final int COMPANY_INPUT = 103;
    private static final int START_INPUT = 101;

    /**
     * The tip is filled in asynchronously. If the query yields no results, the previous text
     * stays. The first result's duration is shown as "大约" plus the readable time from
     * DistanceHelper.getHumanTime.
     */
    public void updateHomeTipStatus(LatLng curLocation) {
        Log.i(TAG, "homeIsExist=" + AddressManager.getInstance(mView.getContext()).isHomeAddressExist() + " curLocation=" + (curLocation == null ? "null" : "true"));
        if (AddressManager.getInstance(mView.getContext()).isHomeAddressExist()) {
            MyPoiInfo homePOIInfo = AddressManager.getInstance(mView.getContext()).getHomePOIInfo();
            DistanceHelper.getInstance(mView.getContext()).queryDriveDistanceInfo(curLocation, homePOIInfo.poiLocation, new DistanceSearch.OnDistanceSearchListener() {
                @Override
                public void onDistanceSearched(DistanceResult distanceResult, int i) {
                    if (distanceResult != null && distanceResult.getDistanceResults().size() > 0) {
                        DistanceItem disItem = distanceResult.getDistanceResults().get(0);
                        tvHomeTip.setText("大约" + DistanceHelper.getHumanTime(disItem.getDuration()));
                    }
                }
            });
        } else {
            tvHomeTip.setText("去设置");
        }
    }

    /**
     * Mirrors updateHomeTipStatus for the saved company address and its tip.
     */
    public void updateCompanyTipStatus(LatLng curLocation) {
        Log.i(TAG, "companyIsExist=" + AddressManager.getInstance(mView.getContext()).isCompanyAddressExist() + " curLocation=" + (curLocation == null ? "null" : "true"));
        if (AddressManager.getInstance(mView.getContext()).isCompanyAddressExist()) {
            MyPoiInfo homePOIInfo = AddressManager.getInstance(mView.getContext()).getCompanyPOIInfo();
            DistanceHelper.getInstance(mView.getContext()).queryDriveDistanceInfo(curLocation, homePOIInfo.poiLocation, new DistanceSearch.OnDistanceSearchListener() {
                @Override
                public void onDistanceSearched(DistanceResult distanceResult, int i) {
                    if (distanceResult != null && distanceResult.getDistanceResults().size() > 0) {
                        DistanceItem disItem = distanceResult.getDistanceResults().get(0);
                        tvCompanyTip.setText("大约" + DistanceHelper.getHumanTime(disItem.getDuration()));
                    }
                }
            });
        } else {
            tvCompanyTip.setText("去设置");
        }
    }

    /**
     * The request code goes both into the REQUEST_CODE extra and into startActivityForResult. The
     * two POI extras are added only when non-null.
     */
    private void showAddressSearchActivity(int requestCode, MyPoiInfo poiInfo, MyPoiInfo curPoiInfo) {
        Intent intent = new Intent(mView.getContext(), AddressSearchActivity.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        if (poiInfo != null) {
            intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(poiInfo));
        }
        if (curPoiInfo != null) {
            intent.putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(curPoiInfo));
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen that closes without returning data is ignored here.
        if (data == null) {
            return;
        }
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + " ");

        ParcelableMyPOIInfo parcelableMyPOIInfo = data.getParcelableExtra("POI_INFO");
        if (parcelableMyPOIInfo == null) {
            Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode + " POI_INFO is null");
            return;
        }
        Log.i(TAG, "onActivityResult poi=" + parcelableMyPOIInfo.getMyPOIInfo().addressDetail);

        // The branch is chosen by resultCode, not requestCode. For example, a result of HOME_INPUT
        // saves the POI under "home" and then refreshes the home tip against currentLocation.
        switch (resultCode) {
            case START_INPUT:
                if (mCurPoiInfo != null) {
                    MyPoiInfo poiInfo = parcelableMyPOIInfo.getMyPOIInfo();
                    showRouteChooseActivity(mCurPoiInfo, poiInfo);
                } else {
                    // A destination was chosen before any successful fix, so there is no start
                    // point for the route.
                    Toast.makeText(mContext, "当前位置获取失败,请稍候重试", Toast.LENGTH_SHORT).show();
                }
                break;
            case HOME_INPUT:
                AddressManager.getInstance(mView.getContext()).savePOIInfo("home", parcelableMyPOIInfo.getMyPOIInfo());
                updateHomeTipStatus(currentLocation);
                break;
            case COMPANY_INPUT:
                AddressManager.getInstance(mView.getContext()).savePOIInfo("company", parcelableMyPOIInfo.getMyPOIInfo());
                updateCompanyTipStatus(currentLocation);
                break;
            default:
                Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode);
                break;
        }
    }

    private void showRouteChooseActivity(MyPoiInfo startPoint, MyPoiInfo endPoint) {
        // Each endpoint is wrapped in ParcelableMyPOIInfo so it can travel in the intent as
        // fromPOIInfo and toPOIInfo.
        Log.i(TAG, "useCustomNavUI=" + true + " src=" + startPoint + " dest=" + endPoint);
        Intent intent = new Intent(mView.getContext(), RouteChooseActivity.class);
        intent.putExtra("fromPOIInfo", new ParcelableMyPOIInfo(startPoint));
        intent.putExtra("toPOIInfo", new ParcelableMyPOIInfo(endPoint));
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();
        mapView.onResume();
        // The check runs on every resume, so returning from the permission settings or the GPS
        // dialog updates the overlay straight away.
        checkGPS();
    }

    private void checkGPS() {
        // With permission, onGpsLocationGrant shows the map controls and asks to turn on GPS if it
        // is off. Without permission, the overlay is shown and the system dialog appears unless it
        // was refused earlier.
        if (GpsChecker.isWifiLocationPermission(mContext)) {
            onGpsLocationGrant();
        } else {
            Log.i(TAG, "[checkGPS] request gps location perimission");
            if (!mIsRequestPermissionCancel) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GPS_REQUEST_CODE);
            }
            setPermissionState(false);
        }
    }

    private void onGpsLocationGrant() {
        setPermissionState(true);
        if (!GpsChecker.isGpsOpen(mContext)) {
            GpsChecker.showGpsDialog(mContext);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GPS_REQUEST_CODE) {
            // Both entries must be granted, in the order requested in checkGPS: coarse at index 0,
            // fine at index 1.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "require gps location permission success!");

                onGpsLocationGrant();
            } else {
                mIsRequestPermissionCancel = true;
                Log.e(TAG, "require gps location permission fail!");
                setPermissionState(false);
                Toast.makeText(mContext, "为了正常使用导航服务，请开启定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops fixes from reaching views that are about to be discarded.
        if (mLocService != null && mLocListener != null) {
            mLocService.removeLocationListener(mLocListener);
        }
        if (mLocServiceConn != null) {
            mContext.unbindService(mLocServiceConn);
            // Clearing the connection keeps onDestroy from unbinding a second time.
            mLocServiceConn = null;
        }
        mLocService = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (MyMapFragment.class) {
            // The static reference is cleared only if it still points here, so a newer fragment
            // from newInstance is kept.
            if (instance == this) {
                instance = null;
            }
        }
        // mapView is still referenced after onDestroyView, so the map is destroyed here, with the
        // fragment.
        mapView.onDestroy();
        if (mLocService != null && mLocListener != null) {
            mLocService.removeLocationListener(mLocListener);
        }
        if (mLocServiceConn != null) {
            mContext.unbindService(mLocServiceConn);
        }
        // Pairs with the registration in onCreateView.
        unregisterUpdateAddressReceiver();
    }

    private void initAMap() {
        aMap = mapView.getMap();

        initLocationStyle();

        //实时交通状况
        aMap.setTrafficEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationStyle(myLocationStyle);
        // Turns on the SDK's own location dot, drawn with the style built in initLocationStyle.
        aMap.setMyLocationEnabled(true);

        // 触摸地图时禁止外层 NestedScrollView 拦截事件，松开后恢复
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    ViewParent parent = mapView.getParent();
                    // Walks up from the map to its nearest NestedScrollView ancestor and expects
                    // the layout to contain one.
                    while (!(parent instanceof NestedScrollView)) {
                        parent = parent.getParent();
                    }
                    // Stops the scroll view from taking over map drags until the finger lifts or
                    // the gesture is cancelled.
                    parent.requestDisallowInterceptTouchEvent(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    ViewParent parent = mapView.getParent();
                    while (!(parent instanceof NestedScrollView)) {
                        parent = parent.getParent();
                    }
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
    }

    private void initLocationStyle() {
        //初始化定位蓝点样式类
        myLocationStyle = new MyLocationStyle();

        // Replaces the default dot with the app's gps_point drawable.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        // 精度圈边框颜色
        int strokeColor = Color.argb(180, 3, 145, 255);
        //精度圈填充颜色
        int fillColor = Color.argb(10, 0, 0, 180);
        //设置定位蓝点精度圈的边框颜色
        myLocationStyle.strokeColor(strokeColor);
        //设置定位蓝点精度圈的边框宽度
        myLocationStyle.strokeWidth(5);
        //设置定位蓝点精度圈的填充颜色
        myLocationStyle.radiusFillColor(fillColor);
        // 定位间隔 30 秒
        myLocationStyle.interval(30 * 1000);
        // Fixes the location dot's behaviour; the camera moves on its own in the location
        // listener.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
    }

    /**
     * Static, so other screens can read the last known city without holding this fragment.
     */
    public static String getCityName() {
        return gCityName;
    }

}
