/*
 * Drives the main navigation screen: an AMap map, source and destination address fields, a bar of
 * home, company, nearby-category and favorite shortcuts, and a popup describing a tapped point of
 * interest. A location fix centres the camera and fills an empty address field with the device's
 * position. Addresses picked in AddressSearchActivity come back through onActivityResult, and once
 * both fields carry a MyPoiInfo tag the route chooser is started. Each field's tag, not its text,
 * holds the place used for routing, so the code sets text and tag together. Lifecycle callbacks
 * are forwarded to the map view. On resume the fragment checks location permission and GPS, and
 * may offer to resume an interrupted navigation, which can also be answered by voice through the
 * registered NLP listener.
 */
package com.draroren.carassist.bt.nav;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draroren.carassist.bt.common.Utils;
import com.draroren.carassist.bt.nav.favorite.MapFavoriteActivity;
import com.draroren.carassist.bt.nav.map.MyLocationHelper;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.NavUsualPoiView;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavStatusManager;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.nav.utils.GpsChecker;
import com.draroren.carassist.bt.nav.utils.SemantemeUtil;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceConstants;
import com.draroren.carassist.bt.voice.VoiceManager;

/**
 * Owns all map, popup and address-field state for the screen; nothing here is shared with other
 * instances except the AddressManager, VoiceManager and NavStatusManager singletons it calls.
 */
public class NavMainFragment extends Fragment {
    /**
     * Also compared in onResume against the tag of the last fragment, so this fragment only runs
     * its resume work when it was added under this same tag.
     */
    public static final String TAG = "NavMainFragment";
    /**
     * Each REQUESTCODE value is sent as the startActivityForResult request code, but
     * onActivityResult branches on the returned result code, so the started activity must set its
     * result code to one of these values.
     */
    public static final int REQUESTCODE_SRC_ADDRESS = 100;
    public static final int REQUESTCODE_DEST_ADDRESS = 101;
    public static final int REQUESTCODE_HOME_ADDRESS = 102;
    public static final int REQUESTCODE_COMPANY_ADDRESS = 103;
    public static final int REQUESTCODE_GOTO_ADDRESS = 104;
    /**
     * Used only for the location permission request; it has the same value as
     * REQUESTCODE_SRC_ADDRESS but arrives through the separate permission callback.
     */
    private static final int GPS_REQUEST_CODE = 100;

    private TextureMapView mapView;
    private EditText etSrcAddress;
    private EditText etDestAddress;
    private NavUsualPoiView llUsualAddress;
    private ImageView ivSwitch;
    private ImageView ivAddAddress;

    private ImageView ivLocation;

    private AMap aMap;
    private MyLocationStyle myLocationStyle;

    private Context mContext;
    private MyLocationHelper mLocationHelper;

    private LatLng currentLocation;
    /**
     * True until the first successful fix after each start: updateMyLocation clears it, onStop
     * sets it again, and onResume reads it to decide whether to start locating.
     */
    private boolean isFirstLocation = true;

    private View mView;
    private PopupWindow mPoiWindow;
    /**
     * The POI currently shown in the popup; the popup's dismiss listener clears it and refreshData
     * reads it.
     */
    private MyPoiInfo mSelPoiInfo;
    private AlertDialog mResumeNavDialog;
    /**
     * Set when the user refuses location permission; it suppresses further delayed requests until
     * onViewCreated resets it for a new view.
     */
    private boolean mIsRequestPermissionCancel;

    /**
     * Main-looper handler that only carries the delayed permission request; onPause drops anything
     * still pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AMap.OnPOIClickListener mPOIClickListener;
    /**
     * The device position wrapped as a POI with id "-1", built on the first fix; it is the route
     * source from the popup and the centre for nearby-category searches.
     */
    private MyPoiInfo mCurPoiInfo;
    /**
     * Zoom used for every camera move to a fix or a searched POI; the location button zooms to a
     * literal 15 instead.
     */
    private float curZoomLevel = 15f;//默认放大倍数

    /**
     * Acts only on the first fix after a start. It fills the source field when that field is empty
     * or still shows the 我的位置 label, otherwise the destination field under the same test. If both
     * fields hold other addresses, only mCurPoiInfo is refreshed. Example: source shows 我的位置 and
     * destination is empty, so the source tag is replaced and the destination is left alone.
     */
    private void updateMyLocation(AMapLocation amapLocation) {
        if (isFirstLocation) {
            isFirstLocation = false;

            mCurPoiInfo = new MyPoiInfo();
            mCurPoiInfo.title = amapLocation.getPoiName();
            mCurPoiInfo.cityName = amapLocation.getCity();
            // Relies on the location listener assigning currentLocation before it calls this
            // method.
            mCurPoiInfo.poiLocation = currentLocation;
            mCurPoiInfo.poiID = "-1";

            if (TextUtils.isEmpty(etSrcAddress.getText())||etSrcAddress.getText().toString().equals("我的位置")) {
                etSrcAddress.setTag(mCurPoiInfo);
                etSrcAddress.setText("我的位置");
                Log.d(TAG,"[updateMyLocation] update MyLocation to etSrcAddress. dest=" + etDestAddress.getText());
            } else if (TextUtils.isEmpty(etDestAddress.getText())||etDestAddress.getText().toString().equals("我的位置")) {
                etDestAddress.setTag(mCurPoiInfo);
                etDestAddress.setText("我的位置");
                Log.d(TAG,"[updateMyLocation] update MyLocation to etDestAddress. src=" + etSrcAddress.getText());
            }
        }
    }

    /**
     * Built once. initAMap applies it, and the location button applies it again. interval sets
     * 3000 ms between location updates of the dot.
     */
    private void initLocationStyle() {
        // 自定义系统定位小蓝点
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        int strokeColor = Color.argb(180, 3, 145, 255);//设置定位蓝点选中时边框的颜色
        int fillColor = Color.argb(10, 0, 0, 180);//设置定位蓝点选中时的颜色
        myLocationStyle.strokeColor(strokeColor);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(fillColor);
        myLocationStyle.interval(3000L);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
    }

    /**
     * A tap on a built-in map POI only supplies its id, so the handler hands the id to
     * realPOIClick to fetch the details.
     */
    private void initPOIClickListener() {
        mPOIClickListener = new AMap.OnPOIClickListener() {
            @Override
            public void onPOIClick(Poi poi) {
                if (mPoiWindow != null) {
                    mPoiWindow.isShowing();
                }

                realPOIClick(poi.getPoiId());
            }
        };
    }

    /**
     * Looks up a full POI by id asynchronously; only onPoiItemSearched is used. On a non-success
     * code or a null item it logs and leaves the map and popup unchanged. On success it leaves one
     * non-draggable marker on the map, centres on it at curZoomLevel, stores it as mSelPoiInfo and
     * shows the popup. onActivityResult also calls it for REQUESTCODE_GOTO_ADDRESS results.
     */
    public void realPOIClick(String poiid){
        // The query is null because the search is by id only.
        PoiSearch poiSearch = new PoiSearch(getContext(),null);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                if (i != AMapException.CODE_AMAP_SUCCESS || poiItem == null) {
                    Log.e(TAG, "onPoiItemSearched failed. code=" + i);
                    return;
                }
                Log.d(TAG,"onPoiItemSearched title:" + poiItem.getTitle()
                        + " snipp:" + poiItem.getSnippet()
                        +" type:" + poiItem.getTypeDes());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude()));
                markerOptions.title(poiItem.getTitle()).snippet(poiItem.getSnippet());
                markerOptions.draggable(false);
                // Passing true to clear keeps the my-location layer while removing the previous
                // marker, so only the new marker remains.
                aMap.clear(true);
                aMap.addMarker(markerOptions);

                LatLng pos = new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, curZoomLevel));

                mSelPoiInfo = new MyPoiInfo(poiItem);
                showPOIPopWindow(mSelPoiInfo);
            }
        });
        poiSearch.searchPOIIdAsyn(poiid);
    }

    /**
     * Creates and shows the popup only when none exists. Later calls reuse the window and only
     * rewrite the title, distance, address and favorite icon, and bind the click listeners again.
     * The listeners capture the poiInfo argument, so binding them on each call keeps them pointing
     * at the POI on screen. hidePoiPopWindow nulls the field, so the next call builds and places a
     * fresh window.
     */
    private void showPOIPopWindow(MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            Log.e(TAG, "showPOIPopWindow error. poiInfo is null");
            return;
        }

        if (mPoiWindow == null) {
            View popView = LayoutInflater.from(mView.getContext()).inflate(R.layout.nsdk_map_popwin, null);
            // The final false makes the popup non-focusable, so the map and the fields behind it
            // keep receiving input.
            mPoiWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            //设置背景色
            mPoiWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            //不让点击pop外background部分使pop消失
            mPoiWindow.setOutsideTouchable(false);
            //设置pop可点击
            mPoiWindow.setTouchable(true);

            // The position is taken from the fragment's root view, before the first show.
            int[] screenPos = calculatePopWindowPos(mView, popView);
            // Clearing the selection on dismiss stops refreshData from touching a popup that is
            // gone.
            mPoiWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSelPoiInfo = null;
                }
            });
            mPoiWindow.showAtLocation(popView, Gravity.START | Gravity.TOP, screenPos[0], screenPos[1]);
        }

        View contentView = mPoiWindow.getContentView();
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvPOITitle);
        tvTitle.setText(poiInfo.title);
        TextView tvDistance = (TextView) contentView.findViewById(R.id.tvPOIDistance);
        // The distance is measured from the last fix held in currentLocation.
        tvDistance.setText(poiInfo.getDistanceDesc(currentLocation));
        TextView tvDesc = (TextView) contentView.findViewById(R.id.tvPOIDesc);
        tvDesc.setText(poiInfo.getAddressDesc());

        ImageView ivFavorite = (ImageView) contentView.findViewById(R.id.ivFavorite);
        updateFavoriteStatus(poiInfo, ivFavorite);

        // Favorite toggle shared by the icon and its label. When getPOIInfo finds a stored match,
        // that entry is removed under its own poiID; otherwise the displayed POI is saved under
        // its poiID. The icon is then redrawn from the new stored state.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPoiInfo myPoiInfo = AddressManager.getInstance(mView.getContext()).getPOIInfo(poiInfo);
                if (myPoiInfo != null) {
                    AddressManager.getInstance(mView.getContext()).removePOIInfo(myPoiInfo.poiID);
                } else {
                    AddressManager.getInstance(mView.getContext()).savePOIInfo(poiInfo.poiID, poiInfo);
                }

                updateFavoriteStatus(poiInfo, ivFavorite);
            }
        };
        ivFavorite.setOnClickListener(listener);
        TextView tvFavorite = (TextView) contentView.findViewById(R.id.tvFavorite);
        tvFavorite.setOnClickListener(listener);

        ImageView ivNavgation = (ImageView) contentView.findViewById(R.id.ivNavgation);
        // Starts routing from the device position to the displayed POI. This needs mCurPoiInfo
        // from a location fix; without one the click only logs a warning.
        View.OnClickListener navigationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurPoiInfo != null) {
                    showRouteChooseActivity(mCurPoiInfo, poiInfo);
                } else {
                    Log.w(TAG, "[showPOIPopWindow] mCurPoiInfo is null");
                }
            }
        };
        ivNavgation.setOnClickListener(navigationClickListener);
        TextView tvNavgation = (TextView) contentView.findViewById(R.id.tvNavgation);
        tvNavgation.setOnClickListener(navigationClickListener);
    }

    /**
     * The x offset is always 0, and y puts the popup's bottom edge on the anchor's bottom edge.
     * measure(0, 0) passes unspecified specs, so the content reports its natural height. Example:
     * anchor top at 100 with height 800 and a popup 200 high gives y = 100 + 800 - 200 = 700, so
     * the popup spans 700 to 900.
     */
    private static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        contentView.measure(0, 0);
        // 计算contentView的高
        final int windowHeight = contentView.getMeasuredHeight();
        windowPos[0] = 0;
        windowPos[1] = anchorLoc[1] + anchorHeight - windowHeight;
        return windowPos;
    }

    /**
     * Needs mapView.onCreate to have run, which onCreateView does first. It turns on the traffic
     * layer and the normal vector map, and hides the built-in locate button because ivLocation
     * replaces it. A tap on empty map clears overlays and hides the popup.
     */
    private void initAMap() {
        aMap = mapView.getMap();

        initLocationStyle();
        initPOIClickListener();

        aMap.setTrafficEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);//矢量地图模式
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnPOIClickListener(mPOIClickListener);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                aMap.clear(true);
                hidePoiPopWindow();
            }
        });
    }

    /**
     * dismiss fires the dismiss listener, which clears mSelPoiInfo. The field is nulled only when
     * the window was showing.
     */
    private void hidePoiPopWindow() {
        boolean isShowing = mPoiWindow == null ? false : mPoiWindow.isShowing();
        if (isShowing) {
            mPoiWindow.dismiss();
            mPoiWindow = null;
        }
    }

    /**
     * On a fix with error code 0 it stores the position, centres the camera, fills an address
     * field, passes the position to the usual-address bar, then stops the helper, so each
     * startLocation gives one handled fix. Null or failed results are ignored and the helper keeps
     * running.
     */
    private void initLocationHelper() {
        mLocationHelper = new MyLocationHelper(mContext);
        mLocationHelper.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        Log.d(TAG,"[onLocationChanged] title=" + amapLocation.getPoiName() + " detail=" + amapLocation.getLocationDetail());
                        currentLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, curZoomLevel));

                        updateMyLocation(amapLocation);
                        llUsualAddress.updateCurPosition(currentLocation);
                        mLocationHelper.stopLocation();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Order matters: mapView.onCreate must precede initAMap, and initLocationHelper runs after
        // llUsualAddress is assigned because its listener uses that view. Locating is not started
        // here; onResume starts it.
        Log.d(TAG, "[onCreateView]");

        mView = inflater.inflate(R.layout.fragment_nav_main, container, false);
        mContext = mView.getContext();
        mapView = (TextureMapView) mView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        initAMap();//初始化amap

        ivLocation = (ImageView) mView.findViewById(R.id.ivLocation);
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning my-location off and back on with the style applied again makes the map
                // locate anew; the camera also goes to zoom 15.
                aMap.setMyLocationEnabled(false);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
                aMap.setMyLocationEnabled(true);
            }
        });

        // The watcher only logs the new text and the isEdittingAddress flag; it does not trigger
        // routing.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
              Log.i(TAG,"afterTextChanged text=" + s.toString() + " isEdittingAddress=" + isEdittingAddress);
            }
        };

        etSrcAddress = (EditText) mView.findViewById(R.id.etSrcAddress);
        // Non-focusable, so a tap reaches the click listener instead of opening the keyboard; the
        // fields change only through search results, the swap button and location fixes.
        etSrcAddress.setFocusable(false);
        etSrcAddress.setFocusableInTouchMode(false);
        etSrcAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current tag, which may be null, is passed as the starting POI for the
                // search.
                showAddressSearchActivity(REQUESTCODE_SRC_ADDRESS,(MyPoiInfo)etSrcAddress.getTag(),null);
            }
        });
        etSrcAddress.addTextChangedListener(watcher);

        etDestAddress = (EditText) mView.findViewById(R.id.etDestAddress);
        etDestAddress.setFocusable(false);
        etDestAddress.setFocusableInTouchMode(false);
        etDestAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddressSearchActivity(REQUESTCODE_DEST_ADDRESS,(MyPoiInfo)etDestAddress.getTag(),null);
            }
        });
        etDestAddress.addTextChangedListener(watcher);


        llUsualAddress = (NavUsualPoiView) mView.findViewById(R.id.llUsualAddress);
        llUsualAddress.setUsualAddressCallback(new NavUsualPoiView.UsualAddressCallback() {
            @Override
            public void onSetHomeAddressCallback() {
                showAddressSearchActivity(REQUESTCODE_HOME_ADDRESS,null,null);
            }

            @Override
            public void onSetCompanyAddressCallback() {
                showAddressSearchActivity(REQUESTCODE_COMPANY_ADDRESS,null,null);
            }

            @Override
            public void onPoiTypeClick(int poiType) {
                // Callback types 1 to 5 map to array indexes 0 to 4. Example: poiType 3 becomes
                // index 2, the third keyword. A type of 0 or 6 falls outside the range, so nothing
                // opens and the already decremented value is logged.
                String[] strPoiType = new String[]{"美食","酒店","银行","超市","景点"};
                poiType--;
                if (poiType >=0 && poiType < strPoiType.length ) {
                    MyPoiInfo poiInfo = new MyPoiInfo();
                    poiInfo.title = strPoiType[poiType];
                    // The "nearby" type plus mCurPoiInfo as centre makes the search run around the
                    // device; the pick returns as a destination.
                    poiInfo.poiTypeDesc = "nearby";
                    showAddressSearchActivity(REQUESTCODE_DEST_ADDRESS,poiInfo,mCurPoiInfo);
                } else {
                    Log.w(TAG, "[onPoiTypeClick] poiType is invalid. poiType=" + poiType);
                }
            }

            @Override
            public void onFavroiteClick() {

                // The chosen favorite returns through the destination branch of onActivityResult.
                Intent intent = new Intent(mContext, MapFavoriteActivity.class);
                startActivityForResult(intent,REQUESTCODE_DEST_ADDRESS);
            }
        });

        initLocationHelper();
        initViews();
        return mView;
    }

    /**
     * True only while ivSwitch swaps the fields; checkShowRouteChoose does nothing while it is
     * set.
     */
    private boolean isEdittingAddress = false;
    /**
     * Opens the route chooser only when both fields carry a tag; the text is not checked.
     */
    private void checkShowRouteChoose() {
        Log.d(TAG, "[checkShowRouteChoose] src=" + etSrcAddress.getTag() + " dest=" + etDestAddress.getTag());
        if (!isEdittingAddress) {
            if (etSrcAddress.getTag() != null && etDestAddress.getTag() != null) {
                showRouteChooseActivity((MyPoiInfo)etSrcAddress.getTag(), (MyPoiInfo)etDestAddress.getTag());
            }
        }
    }

    /**
     * Binds the swap button and the add button, whose listener is empty, and drops any resume
     * dialog reference.
     */
    private void initViews() {
        ivSwitch = (ImageView) mView.findViewById(R.id.ivSwitch);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEdittingAddress = true;

                Log.i(TAG, "[ivSwitch] before src=" + etSrcAddress.getTag() + " dest=" + etDestAddress.getTag());
                // Text and tag are both exchanged, with the source values saved first. Example:
                // source 我的位置 with mCurPoiInfo and destination A with poiA become source A with
                // poiA and destination 我的位置 with mCurPoiInfo; both tags are set, so the route
                // chooser opens.
                String tempText = etSrcAddress.getText().toString();
                MyPoiInfo tempPoiInfo = (MyPoiInfo) etSrcAddress.getTag();
                etSrcAddress.setText(etDestAddress.getText());
                etSrcAddress.setTag(etDestAddress.getTag());
                etDestAddress.setText(tempText);
                etDestAddress.setTag(tempPoiInfo);

                isEdittingAddress = false;

                checkShowRouteChoose();

                Log.i(TAG, "[ivSwitch] after src=" + etSrcAddress.getTag() + " dest=" + etDestAddress.getTag());
            }
        });

        ivAddAddress = (ImageView) mView.findViewById(R.id.ivAddAddress);
        ivAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The dialog is built lazily with mView's context, so clearing it here makes the next
        // prompt use the new view.
        mResumeNavDialog = null;
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        Log.d(TAG, "[onViewCreated]");
        super.onViewCreated(view, savedInstanceState);
        // Registered with the view and removed in onDestroyView, so voice results only reach a
        // live view.
        VoiceManager.INSTANCE.addOnNlpResultListener(onNlpResultListener);
        // Lets checkGPS request permission again for this view.
        mIsRequestPermissionCancel = false;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "[onViewStateRestored]");
        super.onViewStateRestored(savedInstanceState);
        etSrcAddress.setText("");
        etSrcAddress.setTag(null);
        etDestAddress.setText("");
        etDestAddress.setTag(null);
    }

    /**
     * Built once per view, then shown again on later calls. Confirm puts voice to sleep and opens
     * RouteNaviActivity with "gps" set to true. Cancel clears the NavStatusManager flag so
     * onResume stops offering; confirm does not clear it here.
     */
    private void showResumeNavDialog() {
        if (mResumeNavDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
            builder.setTitle("导航提示");
            builder.setMessage("继续导航到上次目的地?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    VoiceManager.INSTANCE.sleep();
                    Intent intent = new Intent(mView.getContext(), RouteNaviActivity.class);
                    intent.putExtra("gps", true);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    NavStatusManager.isExistAbortNavgation = false;
                }
            });
            mResumeNavDialog = builder.create();
        }
        mResumeNavDialog.show();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "[onDestroyView]");
        // The popup is its own window, so it is dismissed before the fragment's view goes away.
        hidePoiPopWindow();
        super.onDestroyView();

        VoiceManager.INSTANCE.removeOnNlpResultListener(onNlpResultListener);
    }

    /**
     * Both POIs travel as ParcelableMyPOIInfo under "fromPOIInfo" and "toPOIInfo". Both must be
     * non-null because their titles are read for the log.
     */
    private void showRouteChooseActivity(MyPoiInfo src, MyPoiInfo dest) {
        String msg = "useCustomNavUI=true src=" + src.title + " dest=" + dest.title;
        Log.i(TAG, msg);

        Intent intent = new Intent(mView.getContext(), RouteChooseActivity.class);
        intent.putExtra("fromPOIInfo", new ParcelableMyPOIInfo(src));
        intent.putExtra("toPOIInfo", new ParcelableMyPOIInfo(dest));
        startActivity(intent);
    }

    /**
     * sourceType is both the "REQUEST_CODE" extra and the request code. The optional POI extras
     * are added only when their arguments are non-null.
     */
    private void showAddressSearchActivity(int sourceType,MyPoiInfo poiInfo,MyPoiInfo currPoiInfo) {
        Intent intent = new Intent(mView.getContext(), AddressSearchActivity.class);
        intent.putExtra("REQUEST_CODE", sourceType);
        if (currPoiInfo != null){
            intent.putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(currPoiInfo));
        }
        if (poiInfo != null) {
            intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(poiInfo));
        }
        startActivityForResult(intent, sourceType);
    }

    private VoiceManager.OnNlpResultListener onNlpResultListener = new VoiceManager.OnNlpResultListener(){

        @Override
        public void onRawResult(String rawResult, int code) {
            super.onRawResult(rawResult, code);
            if (mResumeNavDialog != null && mResumeNavDialog.isShowing()) {
                if (rawResult.equals("确定")) {
                    mResumeNavDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else if (rawResult.equals("取消")) {
                    mResumeNavDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                }
            }
        }

        @Override
        public boolean onNlpResult(Semanteme semanteme) {
            try {
                SemantemeUtil.PrintSemanteme(TAG, semanteme);

                int action = semanteme.getAction();
                int intent = semanteme.getIntent();
                if (action == VoiceConstants.Action.ACTION_NAVIGATION ) {
                    if (intent == VoiceConstants.Intent.INTENT_ZOOMIN) {
                        aMap.moveCamera(CameraUpdateFactory.zoomIn());// 地图放大
                        return true;
                    } else if (intent == VoiceConstants.Intent.INTENT_ZOOMOUT) {
                        aMap.moveCamera(CameraUpdateFactory.zoomOut());// 地图缩小
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * The icon reflects whether AddressManager holds a match for the POI; a null POI or view
     * leaves it unchanged.
     */
    private void updateFavoriteStatus(MyPoiInfo poiInfo, ImageView ivFavorite) {
        if (poiInfo != null && ivFavorite != null) {
            MyPoiInfo myPoiInfo = AddressManager.getInstance(mView.getContext()).getPOIInfo(poiInfo);
            Log.d(TAG, "updateFavoriteStatus poiid=" + poiInfo.poiID + " address=" + poiInfo.addressDetail + " status=" + (myPoiInfo != null));
            if (myPoiInfo != null) {
                ivFavorite.setBackgroundResource(R.drawable.nsdk_favorite_saved_icon);
            } else {
                ivFavorite.setBackgroundResource(R.drawable.nsdk_favorite_unsaved_icon);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returns early without data and needs a POI_INFO wrapper holding a MyPoiInfo. Source and
        // destination results set tag and text, then check whether to route. Home and company
        // results are saved under the fixed keys "home" and "company" and shown in the bar without
        // touching the fields. A goto result is resolved by id through realPOIClick. Any other
        // result code is logged.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        Log.d(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + " ");
        ParcelableMyPOIInfo poiIno = data.getParcelableExtra("POI_INFO");
        if (poiIno != null && poiIno.getMyPOIInfo() != null) {
            Log.d(TAG, "poi=" + poiIno.getMyPOIInfo().addressDetail);
            switch (resultCode) {
                case REQUESTCODE_SRC_ADDRESS:
                    MyPoiInfo myPoiInfo = poiIno.getMyPOIInfo();
                    etSrcAddress.setTag(myPoiInfo);
                    etSrcAddress.setText(myPoiInfo.title);
                    checkShowRouteChoose();
                    break;
                case REQUESTCODE_DEST_ADDRESS:
                    MyPoiInfo dataPoiInfo = poiIno.getMyPOIInfo();
                    etDestAddress.setTag(dataPoiInfo);
                    etDestAddress.setText(dataPoiInfo.title);
                    checkShowRouteChoose();
                    break;
                case REQUESTCODE_HOME_ADDRESS:
                    AddressManager.getInstance(mView.getContext()).savePOIInfo("home", poiIno.getMyPOIInfo());
                    llUsualAddress.updateHomeAddress(poiIno.getMyPOIInfo());
                    break;
                case REQUESTCODE_COMPANY_ADDRESS:
                    AddressManager.getInstance(mView.getContext()).savePOIInfo("company", poiIno.getMyPOIInfo());
                    llUsualAddress.updateCompanyAddress(poiIno.getMyPOIInfo());
                    break;
                case REQUESTCODE_GOTO_ADDRESS:
                    Log.i(TAG,"[onActivityResult] REQUESTCODE_GOTO_ADDRESS poiid=" + poiIno.getMyPOIInfo().poiID);
                    realPOIClick(poiIno.getMyPOIInfo().poiID);
                    break;
                default:
                    Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode);
                    break;
            }
        } else {
            // log error
            Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode + " POI_INFO is null");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();
        // The map view is resumed before the visibility check, so it resumes even when other work
        // is skipped.
        mapView.onResume();

        // Defaults to true when there is no last fragment. Otherwise it is true only when the last
        // fragment's tag equals TAG, so permission checks, the resume prompt and locating are
        // skipped while another fragment is on top.
        boolean isShowNav = true;
        Fragment currentFragment = Utils.INSTANCE.getLastFragment();
        if (currentFragment != null) {
            String showFragTag = currentFragment.getTag();
            Log.d(TAG, "[onResume] showFragTag=" + showFragTag);
            isShowNav = showFragTag.equals(TAG);
        }

        if (isShowNav) {
            checkGPS();

            Log.d(TAG, "[onResume] isExistAbortNavgation=" + NavStatusManager.isExistAbortNavgation);
            if (NavStatusManager.isExistAbortNavgation) {
                showResumeNavDialog();
            }

            // Locating restarts only after onStop or on first start, when isFirstLocation is true.
            if (isFirstLocation) {
                aMap.setMyLocationEnabled(true);
                mLocationHelper.startLocation();
            }

            // Runs last to re-sync the popup's favorite icon with any changes made while the
            // fragment was away.
            refreshData();
        }
    }

    /**
     * When GpsChecker reports location permission, it only checks the GPS switch and shows its
     * dialog. Otherwise, if fine location is denied, it shows a toast and after 3000 ms requests
     * coarse and fine location, unless the user already refused for this view. onPause removes a
     * request still pending.
     */
    private void checkGPS() {
        if (GpsChecker.isWifiLocationPermission(mContext)) {
            if (!GpsChecker.isGpsOpen(mContext)) {
                GpsChecker.showGpsDialog(mContext);
            }
        } else {
            Log.i(TAG, "[checkGPS] request gps location perimission");
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(mContext, "为了正常导航，请授予定位权限", Toast.LENGTH_LONG).show();
                mHandler.postDelayed(() -> {
                    if (!mIsRequestPermissionCancel) {
                        requestPermissions(new String [] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GPS_REQUEST_CODE);
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GPS_REQUEST_CODE) {
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "require gps location permission success!");
            } else {
                mIsRequestPermissionCancel = true;
                Log.e(TAG, "require gps location permission fail!");
                Toast.makeText(mContext, "为了正常使用导航服务，请开启定位权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only while a POI is selected and the popup exists; favorites may have been changed in
     * another activity.
     */
    private void refreshData() {
        if (mSelPoiInfo != null && mPoiWindow != null) {
            // 刷新收藏图标状态
            View contentView = mPoiWindow.getContentView();
            ImageView ivFavorite = (ImageView) contentView.findViewById(R.id.ivFavorite);
            updateFavoriteStatus(mSelPoiInfo, ivFavorite);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a permission request that has not fired yet, so it cannot run after the fragment
        // pauses.
        mHandler.removeCallbacksAndMessages(null);
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops locating and sets isFirstLocation again, so the next onResume locates anew and
        // updateMyLocation rebuilds mCurPoiInfo.
        mLocationHelper.stopLocation();
        isFirstLocation = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment does not remove the popup window, so it is dismissed here.
        super.onHiddenChanged(hidden);
        if (hidden) {
            hidePoiPopWindow();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's own state is saved into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the map view. The bar is released only when onCreateView assigned it.
        mapView.onDestroy();

        if (llUsualAddress != null) {
            llUsualAddress.onDestory();
        }

        Log.d(TAG, "[onDestroy]");
    }
}
