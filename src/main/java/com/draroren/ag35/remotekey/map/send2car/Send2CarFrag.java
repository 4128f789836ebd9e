/*
 * Shows a map on which the user picks a place and displays that place's title, distance and
 * address in a bottom panel that slides up. There are three ways to pick a place: drag the map
 * under a pin fixed at the screen center, tap a map POI, or choose a result from a keyword search
 * in a full-screen dialog. Each way leads to its own async call: a finished camera move starts a
 * reverse geocode of the center, a POI tap starts a lookup by ID, and each text change starts a
 * paged keyword search. The isPoiClick flag swallows one geocode after moves the code makes
 * itself, and isNeedGeocoder is cleared by a list pick until the next map touch. Map setup and
 * location start wait until after layout plus 700 ms.
 */
package com.draroren.ag35.remotekey.map.send2car;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.StringDecoder;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draroren.ag35.remotekey.map.R;
import com.draroren.ag35.remotekey.map.location.LocationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Send2CarFrag extends Fragment implements LocationHelper.LocationCallBack, View.OnClickListener, AMap.OnCameraChangeListener,
        AMap.OnMapTouchListener, GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnPOIClickListener, TextWatcher, PoiSearch.OnPoiSearchListener, Send2CarAdapter.OnItemClickListener {
    private static final String TAG = "";
    /**
     * With this refresh type a new search replaces mList; LOAD_MORE_DATAS appends the next page to
     * it instead.
     */
    private static final int PULL_DOWN_DATAS = 1;
    private static final int LOAD_MORE_DATAS = 2;

    private TextureMapView mapView;
    private TextView mTextViewTitle;
    private TextView mTextViewDistance;
    private TextView mTextViewAddress;
    private LocationHelper mLocationHelper;
    private LatLng mCurrentLatLng;
    private AMap aMap;
    /**
     * Cleared by onItemClick so that later camera moves do not overwrite the chosen search result;
     * onTouch sets it again.
     */
    private boolean isNeedGeocoder = true;
    private GeocodeSearch geocoderSearch;
    private Marker screenMarker;
    /**
     * longitude and latitude hold the point sent with the last reverse geocode;
     * onRegeocodeSearched reads them back for the item's position and distance.
     */
    private double longitude;
    private double latitude;
    private View poiLayout;
    /**
     * One-shot flag: set just before a camera move made in code, then consumed and reset by the
     * next onCameraChangeFinish, so that move triggers no geocode.
     */
    private boolean isPoiClick;
    /**
     * Marker for a tapped POI or a chosen search result; while it is shown, screenMarker is
     * hidden.
     */
    private Marker poiMarker;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private Dialog dialog;
    private AutoCompleteTextView mEditText;
    private String locationCity;
    private Send2CarAdapter mSend2CarAdapter;
    private RecyclerView mRecyclerView;
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch poiSearchById;
    /**
     * Page total from the last search result; it starts at 1, so no further page can be requested
     * before the first result arrives.
     */
    private int mPageCount = 1;
    private int mRefreshType = PULL_DOWN_DATAS;
    /**
     * Collects items across loaded pages; the whole list is sorted by distance again after each
     * page.
     */
    private List<Send2CarPoiItem> mList = new ArrayList<>();
    /**
     * Last chosen place; showSearchDailog clears it, and the dialog's dismiss listener shows it
     * only if it was set again.
     */
    private Send2CarPoiItem send2CarPoiItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        return inflater.inflate(R.layout.map_frag_send2car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The outer post runs after layout, so poiLayout.getHeight() is real; the inner 700 ms
        // delay defers map and location work. If the view was destroyed during the wait, getView()
        // is null and setup is skipped.
        poiLayout.post(() -> poiLayout.postDelayed(() -> {
            if (getView() == null) return;
            // Hides the panel by moving it down by its own height; showPoiLayout later animates it
            // back to 0.
            poiLayout.setTranslationY(poiLayout.getHeight());
            mapView.onCreate(savedInstanceState);
            initMap();
            geocoderSearch = new GeocodeSearch(getContext());
            geocoderSearch.setOnGeocodeSearchListener(this);
            mLocationHelper = LocationHelper.getInstance(getActivity());
            // First registration; the helper is created only here, so onStart re-registers only on
            // later starts.
            mLocationHelper.registerLocationCallBack(this::callBack);
            mLocationHelper.startLocation();
            ((ViewGroup) getView()).removeView(view.findViewById(R.id.loading_bar));
        }, 700));
    }

    private void initView(View view) {
        view.findViewById(R.id.send2car_search_txt).setOnClickListener(this);
        view.findViewById(R.id.send2car_location).setOnClickListener(this);
        view.findViewById(R.id.send2car_zoomin).setOnClickListener(this);
        view.findViewById(R.id.send2car_zoomout).setOnClickListener(this);
        view.findViewById(R.id.send2car_poi_txt).setOnClickListener(this);

        mTextViewTitle = view.findViewById(R.id.send2car_poi_title);
        mTextViewDistance = view.findViewById(R.id.send2car_poi_distance);
        mTextViewAddress = view.findViewById(R.id.send2car_poi_address);

        mapView = view.findViewById(R.id.send2car_mapview);
        poiLayout = view.findViewById(R.id.send2car_poi_layout);
    }

    private void initMap() {
        // Guard so the UI settings, location style and the three listeners are applied to the map
        // only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位,默认是false
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);// 定位一次，并将视角移动到地图中心点
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setOnMapTouchListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnPOIClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null on the first start because the helper is created in the delayed setup; on later
        // restarts this re-registers and restarts updates.
        if (mLocationHelper != null) {
            mLocationHelper.registerLocationCallBack(this);
            mLocationHelper.startLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView has to get the fragment's lifecycle calls passed on to it, as in onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationHelper != null) {
            // Stops updates while the fragment is not visible; onStart restarts them.
            mLocationHelper.unRegisterLocationCallBack();
            mLocationHelper.stopLocation();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        LocationHelper.destroy();
    }

    @Override
    public void callBack(AMapLocation location) {
        locationCity = location.getCity();
        mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Each fix recenters at zoom 16 without setting isPoiClick, so the camera finish that
        // follows reverse-geocodes the user's position while isNeedGeocoder is true.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, 16));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send2car_search_txt) {
            showSearchDailog();
        } else if (id == R.id.send2car_location) {
            if (aMap != null && mCurrentLatLng != null) {
                // Set before the animated move so that reaching the target does not start a
                // geocode and replace the panel text; the zoom buttons do the same.
                isPoiClick = true;
                aMap.animateCamera(CameraUpdateFactory.newLatLng(mCurrentLatLng));
            }
        } else if (id == R.id.send2car_zoomin) {
            if (aMap != null) {
                isPoiClick = true;
                aMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        } else if (id == R.id.send2car_zoomout) {
            if (aMap != null) {
                isPoiClick = true;
                aMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        } else if (id == R.id.send2car_poi_txt) {
            Toast.makeText(getActivity(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The center pin is created lazily on the first camera finish, because it is placed using
        // the map projection.
        if (screenMarker == null) addMarkerInScreenCenter();
        // Consumes the one-shot flag, so only this camera finish is skipped.
        if (isPoiClick) {
            isPoiClick = false;
            return;
        }
        if (isNeedGeocoder) {
            longitude = cameraPosition.target.longitude;
            latitude = cameraPosition.target.latitude;
            // Searches within a radius of 200 around the new camera center; the result arrives in
            // onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude,
                    cameraPosition.target.longitude), 200, StringDecoder.decode(new byte[]{}, ""));
            geocoderSearch.getFromLocationAsyn(query);
            // After a POI or a search result was shown, dragging the map switches back from
            // poiMarker to the center pin.
            if (!screenMarker.isVisible()) {
                poiMarker.remove();
                screenMarker.setVisible(true);
            }
            // Bounces the center pin to show that a new point is being looked up.
            startJumpAnimation();
        }
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch turns geocoding back on after a list pick had turned it off.
        isNeedGeocoder = true;
    }

    /**
     * Expects screenMarker to exist already; it is hidden while the placed marker is shown.
     */
    private void addMarker(LatLng latLng) {
        if (screenMarker.isVisible())
            screenMarker.setVisible(false);
        // Only one placed marker at a time: the previous one is removed first.
        if (poiMarker != null)
            poiMarker.remove();
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send2car_marker_icon);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        options.setFlat(true);
        // Set before animateCamera so that the move onto the marker does not reverse-geocode the
        // spot.
        isPoiClick = true;
        poiMarker = aMap.addMarker(options);
        aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private void addMarkerInScreenCenter() {
        if (screenMarker == null) {
            // 锚点在Marker底部中央，固定显示在屏幕中心
            screenMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.send2car_marker_icon)));
        }
        // Pins the marker at the current center's screen pixel, so it stays at the screen center
        // while the map moves beneath it.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    /**
     * 屏幕中心marker 跳动
     */
    public void startJumpAnimation() {
        if (screenMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            LatLng latLng = screenMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            // Target point is 48 dp above the pin; for example, at density 2 dip2px gives
            // (int)(96.5) = 96 px.
            point.y -= Utils.dip2px(getContext(), 48);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            TranslateAnimation animation = new TranslateAnimation(target);
            // The fraction rises from 0 at input 0 to 0.5 at input 0.5, then falls back to 0 at
            // input 1, since 0.5 - sqrt(0.5 * 0.5) = 0. The pin therefore rises half of 48 dp and
            // returns to its start.
            animation.setInterpolator(input -> {
                // 模拟重加速度的interpolator
                double f = input <= 0.5 ? 0.5 - 2 * (0.5 - input) * (0.5 - input) : 0.5 - Math.sqrt((input - 0.5f) * (1.5f - input));
                return (float) f;
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();
        } else {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    private void showPoiLayout(Send2CarPoiItem item) {
        if (item == null) return;
        // Slides in only when hidden; later updates just replace the three texts.
        if (!poiLayout.isShown()) {
            poiLayout.setVisibility(View.VISIBLE);
            poiLayout.animate().translationY(0).setDuration(500).start();
        }
        mTextViewTitle.setText(item.getTitle());
        // The distance is in meters and is turned into text by Utils.getDistanceMeters.
        mTextViewDistance.setText(Utils.getDistanceMeters(item.getDistance()));
        mTextViewAddress.setText(item.getAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // The title is the building if it is non-empty, else the neighborhood, else the city when
        // there are no roads, else a "nearby" string with the first road's name.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                send2CarPoiItem = new Send2CarPoiItem();
                if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getBuilding())) {
                    send2CarPoiItem.setTitle(regeocodeResult.getRegeocodeAddress().getBuilding());
                } else if (!TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getNeighborhood())) {
                    send2CarPoiItem.setTitle(regeocodeResult.getRegeocodeAddress().getNeighborhood());
                } else if (regeocodeResult.getRegeocodeAddress().getRoads().size() == 0) {
                    send2CarPoiItem.setTitle(regeocodeResult.getRegeocodeAddress().getCity());
                } else {
                    send2CarPoiItem.setTitle(getString(R.string.map_send2car_str_nearby, regeocodeResult.getRegeocodeAddress().getRoads().get(0).getName()));
                }
                send2CarPoiItem.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                // The position comes from the fields saved when the request was sent, not from the
                // result.
                send2CarPoiItem.setLatLng(new LatLng(latitude, longitude));
                // Uses mCurrentLatLng, which is set by the location callback.
                send2CarPoiItem.setDistance(AMapUtils.calculateLineDistance(mCurrentLatLng, new LatLng(latitude, longitude)));
                showPoiLayout(send2CarPoiItem);
            } else {
                Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + rCode);
            }
        }
    }

    @Override
    public void onPOIClick(Poi poi) {
        // The marker is placed at once; the panel fills in later, when the async lookup by ID
        // reaches onPoiItemSearched.
        addMarker(poi.getCoordinate());
        if (poiSearchById == null) {
            // Created once and reused for every tap; the null query is enough for a lookup by ID.
            poiSearchById = new PoiSearch(getContext(), null);// 生成一个空的query
            poiSearchById.setOnPoiSearchListener(this);
        }
        poiSearchById.searchPOIIdAsyn(poi.getPoiId());
    }

    public void showSearchDailog() {
        // The dialog is built once and reused, so the dismiss listener and the search view are set
        // up only on the first call.
        if (dialog == null) {
            dialog = new Dialog(getContext(), R.style.map_customdialog_style);
            dialog.setContentView(R.layout.map_send2car_search_view);
            dialog.setCanceledOnTouchOutside(true);
            // Sizes the dialog window to the full display width and height.
            dialog.getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().getAttributes().height = getResources().getDisplayMetrics().heightPixels;
            dialog.setOnDismissListener(dialog -> {
                // Null when the dialog closes without a pick; otherwise the picked item is shown
                // and marked on the map.
                if (send2CarPoiItem == null) return;
                showPoiLayout(send2CarPoiItem);
                addMarker(send2CarPoiItem.getLatLng());
            });
            initSearchView();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Cleared on each opening; onItemClick sets it again when a result is chosen.
        send2CarPoiItem = null;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initSearchView() {

        mEditText = dialog.findViewById(R.id.send2car_edittext);
        mEditText.addTextChangedListener(this);

        dialog.findViewById(R.id.send2car_back).setOnClickListener(v -> dismissDialog());
        // Clearing the text fires onTextChanged with empty text, which empties the list.
        dialog.findViewById(R.id.send2car_delete).setOnClickListener(v -> mEditText.setText(""));

        mRecyclerView = dialog.findViewById(R.id.send2car_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads more when scrolling stops with the last item visible.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (mSend2CarAdapter.getItemCount() != 1)
                        && (lastItemPosition + 1 == mSend2CarAdapter.getItemCount())) {
                    // For example, with mPageCount 3, page 0 leads to page 1 and page 1 to page 2;
                    // at page 2, 3 < 3 is false, so loading stops.
                    if ((currentPage + 1) < mPageCount) {
                        mRefreshType = LOAD_MORE_DATAS;
                        currentPage = currentPage + 1;
                        nextPage(currentPage);
                    }
                }
            }
        });
        mSend2CarAdapter = new Send2CarAdapter(getContext());
        mSend2CarAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mSend2CarAdapter);
    }

    protected void doSearchQuery() {
        // A fresh search replaces the list in onPoiSearched instead of appending to it.
        mRefreshType = PULL_DOWN_DATAS;
        String keyString = mEditText.getText().toString().trim();

        if (TextUtils.isEmpty(keyString)) {
            Toast.makeText(getActivity(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            return;
        }
        currentPage = 0;
        query = new PoiSearch.Query(keyString, "", locationCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // A new PoiSearch is made per keyword; nextPage reuses this poiSearch and query, so it
        // works only after a search has run.
        poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 搜索指定页
     *
     * @param nextPage 第几页
     */
    public void nextPage(int nextPage) {
        // The current query is changed in place, so the equals check in onPoiSearched still
        // matches the paged result.
        query.setPageNum(nextPage);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every text change starts a new search; onPoiSearched keeps a result only if its query
        // equals the current one.
        String newText = charSequence.toString().trim();
        if (TextUtils.isEmpty(newText)) {
            mSend2CarAdapter.setDatas(null);
        } else {
            mSend2CarAdapter.setSearchKeywords(newText);
            doSearchQuery();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                // Results whose query differs from the current one are ignored.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0) {
                        mPageCount = poiResult.getPageCount();
                        // For example, with currentPage 2 and mPageCount 3, 3 >= 3 tells the
                        // adapter there is no more data.
                        if ((currentPage + 1) >= mPageCount) {
                            mSend2CarAdapter.setNoMoreData(true);
                        } else {
                            mSend2CarAdapter.setNoMoreData(false);
                        }
                        if (mRefreshType == PULL_DOWN_DATAS) {
                            // A new search clears the list; a loaded page is appended.
                            mList.clear();
                        }
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poiItem = poiItems.get(i);
                            Send2CarPoiItem send2CarPoiItem = new Send2CarPoiItem();
                            send2CarPoiItem.setTitle(poiItem.getTitle());
                            send2CarPoiItem.setAddress(poiItem.getSnippet());
                            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                    poiItem.getLatLonPoint().getLongitude());
                            send2CarPoiItem.setLatLng(latLng);
                            send2CarPoiItem.setDistance(AMapUtils.calculateLineDistance(mCurrentLatLng, latLng));
                            mList.add(send2CarPoiItem);
                        }
                        // The whole list is sorted again, so a loaded page's items mix with
                        // earlier ones by distance.
                        distanceSort(mList);
                        mSend2CarAdapter.setDatas(mList);
                    } else {
                        // An empty page only shows a toast; the list stays as it was.
                        Toast.makeText(getActivity(), R.string.map_send2car_no_result, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.map_send2car_no_result, Toast.LENGTH_SHORT).show();
            }
        } else {
            // On failure the raw error code is shown to the user.
            Toast.makeText(getActivity(), String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiItem == null) return;
            send2CarPoiItem = new Send2CarPoiItem();
            send2CarPoiItem.setTitle(poiItem.getTitle());
            send2CarPoiItem.setAddress(poiItem.getSnippet());
            send2CarPoiItem.setDistrict(poiItem.getAdName());
            send2CarPoiItem.setLongitude(poiItem.getLatLonPoint().getLongitude());
            send2CarPoiItem.setLatitude(poiItem.getLatLonPoint().getLatitude());
            send2CarPoiItem.setCity(poiItem.getCityName());
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                    poiItem.getLatLonPoint().getLongitude());
            send2CarPoiItem.setDistance(AMapUtils.calculateLineDistance(mCurrentLatLng, latLng));
            // The result of a lookup by ID goes only to the panel; the marker was already placed
            // in onPOIClick.
            showPoiLayout(send2CarPoiItem);
        } else {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + rCode);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Blocks geocoding, so camera moves after the pick, including location recentering, keep
        // the chosen place until the user touches the map.
        isNeedGeocoder = false;
        // Reads from the adapter's data, which is the distance-sorted list shown.
        send2CarPoiItem = mSend2CarAdapter.getDatas().get(position);
        // Dismissing runs the dialog's dismiss listener, which shows the panel and places the
        // marker.
        dismissDialog();
    }

    /**
     * 发送至车机
     */
    @Override
    public void onSend2Car(View view, int position) {
        Toast.makeText(getActivity(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
    }

    private void distanceSort(List<Send2CarPoiItem> poiItems) {
        Collections.sort(poiItems, (o1, o2) -> {
            // Ascending order, so the nearest place comes first.
            double a = Double.valueOf(o1.getDistance());
            double b = Double.valueOf(o2.getDistance());
            if (a > b) {
                return 1;
            } else if (a == b) {
                return 0;
            } else {
                return -1;
            }
        });
    }
}
