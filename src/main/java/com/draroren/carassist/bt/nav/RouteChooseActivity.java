/*
 * Shows the driving routes between two points on an AMap map and lets the user tune the route
 * preferences, pick a route, save the trip as a favorite and then open the navigation screen.
 * init() reads the endpoints, any saved trip and the voice flag from the intent, sets up the map
 * and asks AMapNavi for a route. AMapNavi answers through the listener callbacks:
 * onCalculateRouteSuccess draws the first route, fills the summary slots, selects a route and may
 * start an auto-start countdown. Voice listeners are attached in onResume and removed in onPause,
 * and a spoken phrase can pick a route, start navigation, zoom the map or close the screen. The
 * static entry point either hands the destination to an installed external map app or opens this
 * activity. The endpoint fields must be set before initMap and initViews run, because both read
 * them without a null check.
 */
package com.draroren.carassist.bt.nav;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLngBounds;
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
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil;
import com.draroren.carassist.bt.common.util.StatusBarUtil;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavPathItem;
import com.draroren.carassist.bt.nav.route.NavPathManager;
import com.draroren.carassist.bt.nav.route.NavRouteItem;
import com.draroren.carassist.bt.nav.route.NavStatusManager;
import com.draroren.carassist.bt.nav.route.NavStrategyChoice;
import com.draroren.carassist.bt.nav.route.NavStrategyItemView;
import com.draroren.carassist.bt.nav.route.NavStrategySetting;
import com.draroren.carassist.bt.nav.route.ParcelableNavPathItem;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.nav.utils.AmapNaviListenerCounter;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceConstants;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.scene.Scene;
import com.draroren.carassist.bt.voice.scene.SceneManager;
import com.draroren.common.nav.NavHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Implements AMapNaviListener only to receive the route calculation results; the many empty
 * callbacks below belong to turn-by-turn guidance, which this screen does not use.
 */
public class RouteChooseActivity extends AppCompatActivity implements AMapNaviListener {

    private Context mContext;

    private Intent mDataIntent;
    /**
     * Start point of the trip. It is set from the intent by initPOIInfo and replaced by a saved
     * trip's endpoint in initNavPathItem; the rest of the class reads it without a null check.
     */
    private MyPoiInfo mFromPOIInfo;
    /**
     * End point of the trip, set in the same way as mFromPOIInfo.
     */
    private MyPoiInfo mToPOIInfo;

    /**
     * A non-null value means the trip is saved as a favorite. In that case its strategyChoice
     * drives route calculation and the favorite button shows as saved.
     */
    private NavPathItem mNavPathItem;

    private View titleBar;
    private ImageView ivBack;
    private EditText etSrcAddress;
    private EditText    etDestAddress;
    private TextView btnNavStrategy;
    private Button    btnFavorite;
    // 开始导航按钮
    private Button btnNavgation;

    /**
     * The four route preferences. loadStrategyChoice replaces it on every calculation, and the
     * checkbox handlers also write into it.
     */
    private NavStrategyChoice mStrategyChoice;

    /**
     * Built once, on first use, and then reused. init() sets it back to null so that
     * loadStrategyChoice ignores the old checkboxes after a new intent.
     */
    private PopupWindow mNavStrategyWindow;
    private CheckBox chkSaveStrategySwitch;
    private CheckBox chkNoCost;
    private CheckBox chkAvoidCongestion;
    private CheckBox chkNoHightspeed;
    private CheckBox chkHighspeedFirst;

    private NaviLatLng startLatlng;
    private NaviLatLng endLatlng;
    /**
     * Start, waypoint and end lists passed to calculateDriveRoute. Each holds at most one point,
     * and the waypoint list stays empty.
     */
    private List<NaviLatLng> mStartList = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mWayList = new ArrayList<NaviLatLng>();
    private List<NaviLatLng> mEndList = new ArrayList<NaviLatLng>();
    /**
     * Drawn route overlays keyed by the route id from AMapNavi. clearRoute empties it, and
     * changeRoute reads it to highlight and select a route.
     */
    private SparseArray<RouteOverLay> mRouteOverlays = new SparseArray<RouteOverLay>();
    /**
     * Set when a route overlay is drawn and cleared on failure. changeRoute refuses to select a
     * route while it is false.
     */
    private boolean mCalculateSuccess = false;

    private boolean mChooseRouteSuccess = false;
    /**
     * Index of the summary slot to select. A click sets it, changeRoute advances it after a
     * multi-route selection, and a saved favorite records it.
     */
    private int routeIndex;

    /**
     * Raised on every highlight so that the newest selected overlay is drawn above the earlier
     * ones.
     */
    private int mZindex = 1;
    /**
     * One summary (label, time, length, lights, toll) per drawn route, shown in strategyItemViews.
     */
    private List<NavRouteItem> mNavRouteItemList = new ArrayList<NavRouteItem>();

    // 地图相关：地图视图控件，地图对象，AMapNavi
    private TextureMapView routeMapView;
    private AMap           mAmap;
    private AMapNavi mAMapNavi;

    private static final String TAG = "RouteNavChoose";
    /**
     * Read from the intent. It enables the spoken prompt and the auto-start countdown and is
     * passed on to the navigation screen.
     */
    private boolean isVoiceTrigger = false;

    /**
     * Seconds left in the auto-start countdown. It is reset to 10 each time the spoken prompt
     * ends.
     */
    private int           mRemainSeconds = 10;
    /**
     * Non-null while a countdown is active. The Handler object also serves as a token: posted work
     * that sees a different value stops itself.
     */
    private Handler mUIHandler;
    /**
     * Becomes true once a route has been calculated, so that onResume can restart the countdown
     * after the screen returns.
     */
    private boolean       mIsRouteCalcSucc;

    /**
     * Fixed summary slots. Routes beyond the third would have no slot.
     */
    private NavStrategyItemView[] strategyItemViews = new NavStrategyItemView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_choose);
        mContext = RouteChooseActivity.this;
        // Stored before init because every init helper reads the extras from this field.
        mDataIntent = getIntent();
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        // Reset so that strategy loading falls back to the saved settings or the defaults instead
        // of an old popup's checkboxes.
        mNavStrategyWindow = null;
        // The order matters: the endpoints come first, a saved trip may then override them, and
        // initMap and initViews read the final values.
        initPOIInfo();
        initNavPathItem();
        initVoiceMode();
        initMap(savedInstanceState);
        initViews();
        // Enters this screen's voice scene; exit() leaves it.
        SceneManager.INSTANCE.enter(scene);
        // Cleared after the route request so that a new intent does not restart a countdown before
        // its own result arrives.
        mIsRouteCalcSucc = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "[onNewIntent] intent="+intent);
        // Reuses this instance for a new trip: the old overlays are removed, then everything is
        // rebuilt with no saved map state.
        mDataIntent = intent;
        clearRoute();
        init(null);
    }

    private void initVoiceMode() {
        if(null==mDataIntent){
            Log.e(TAG, "[initPOIInfo] mDataIntent is null");
            return;
        }
        // A missing extra counts as false, so only an explicit voice launch enables the countdown.
        boolean flag = mDataIntent.getBooleanExtra("isVoiceTrigger", false);
        if (flag) {
            isVoiceTrigger = true;
        } else {
            isVoiceTrigger = false;
        }
        Log.d(TAG, "[initVoiceMode] isVoiceTrigger = " + isVoiceTrigger);
    }

    private void initNavPathItem() {
        if(null==mDataIntent){
            Log.e(TAG, "mDataIntent is null");
            return;
        }
        // A trip passed in the intent takes priority. Otherwise the saved trips are searched by
        // the endpoints that initPOIInfo just read.
        ParcelableNavPathItem parcelable = mDataIntent.getParcelableExtra("NAV_PATH_ITEM");
        if (parcelable != null) {
            mNavPathItem = parcelable.getNavPathItem();
        } else {
            mNavPathItem = NavPathManager.getInstance(mContext).queryNavPath(mFromPOIInfo, mToPOIInfo);
        }

        // When a saved trip is found, its stored endpoints replace those from the intent.
        if (mNavPathItem != null) {
            mFromPOIInfo = mNavPathItem.srcPOIInfo;
            mToPOIInfo = mNavPathItem.destPOIInfo;
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etSrcAddress = findViewById(R.id.etSrcAddress);

        // 起点可能是我的位置
        if(mFromPOIInfo.poiID!=null && mFromPOIInfo.poiID.equals("-1")){
            etSrcAddress.setText("我的位置");
        }else {
            etSrcAddress.setText(mFromPOIInfo.title);
        }
        // When the title is empty, the object's string form is shown so that the field is never
        // blank.
        if(TextUtils.isEmpty(etSrcAddress.getText())){
            Log.e(TAG, "[bug-762507] mFromPOIInfo=" + mFromPOIInfo+" ");
            etSrcAddress.setText(mFromPOIInfo.toString());
        }
        etDestAddress = findViewById(R.id.etDestAddress);

        // 终点可能是我的位置
        if(mToPOIInfo.poiID!=null && mToPOIInfo.poiID.equals("-1")){
            etDestAddress.setText("我的位置");
        }else {
            etDestAddress.setText(mToPOIInfo.title);
        }

        btnNavStrategy = findViewById(R.id.btnNavStrategy);
        btnNavStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavStrategyPopWindow();
            }
        });
        btnFavorite = findViewById(R.id.btnFavorite);
        showFavoriteStatus();
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite button toggles the saved state. mNavPathItem changes only when the
                // store reports success, so the icon always reflects what was actually saved or
                // removed.
                boolean alreayFavorite = isLoadPathMode();
                if (alreayFavorite) {
                    if (NavPathManager.getInstance(RouteChooseActivity.this).removeNavPathItem(mNavPathItem)) {
                        mNavPathItem = null;
                    }
                } else {
                    // Saves the current endpoints, preferences and routeIndex as a new favorite.
                    mNavPathItem = new NavPathItem(mFromPOIInfo, mToPOIInfo, mStrategyChoice, routeIndex);
                    if (!NavPathManager.getInstance(RouteChooseActivity.this).saveNavPathItem(mNavPathItem)) {
                        mNavPathItem = null;
                    }
                }
                showFavoriteStatus();
            }
        });
        btnNavgation = findViewById(R.id.btnNavgation);
        btnNavgation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts navigation first, then puts voice recognition to sleep for the hand-off.
                gotoNavActivity();
                VoiceManager.INSTANCE.sleep();
            }
        });

        // Three summary slots filled later by refreshStrategyItemList.
        strategyItemViews[0] = findViewById(R.id.nsivStrategy1);

        strategyItemViews[1] = findViewById(R.id.nsivStrategy2);

        strategyItemViews[2] = findViewById(R.id.nsivStrategy3);

        initStatusBar();
    }

    private void gotoNavActivity(){
        // Clears the navigation stage flag that calcuateRoute set, then passes the four
        // preferences to the navigation screen.
        NavStatusManager.clearNavStage();
        Intent intent = new Intent(getApplicationContext(), RouteNaviActivity.class);
        intent.putExtra("highspeedFirst", mStrategyChoice.highspeedFirst);
        intent.putExtra("noHightspeed", mStrategyChoice.noHightspeed);
        intent.putExtra("avoidCongestion", mStrategyChoice.avoidCongestion);
        intent.putExtra("noCost", mStrategyChoice.noCost);
        intent.putExtra("gps", true);
        intent.putExtra("isVoiceTrigger", isVoiceTrigger);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so returning from navigation does not
        // land here.
        finish();
    }
    private void initStatusBar() {
        StatusBarUtil.setTransparent(RouteChooseActivity.this);
        StatusBarUtil.setLightMode(RouteChooseActivity.this);
    }

    /**
     * 是否是收藏路径的加载模式
     */
    private boolean isLoadPathMode() {
        return mNavPathItem != null;
    }

    private void showFavoriteStatus() {
        Drawable drawable = null;
        boolean alreayFavorite = isLoadPathMode();

        if (alreayFavorite) {
            drawable = getResources().getDrawable(R.drawable.nsdk_favorite_saved_icon);
        } else {
            drawable = getResources().getDrawable(R.drawable.nsdk_favorite_unsaved_icon);
        }
        // setCompoundDrawables uses the drawable's bounds as they are, so 40x40 is set before the
        // icon is attached.
        drawable.setBounds(0, 0, 40, 40);
        btnFavorite.setCompoundDrawables(drawable, null, null, null);
    }

    private void showNavStrategyPopWindow() {
        // The popup is built once. Passing true as the fourth argument makes it focusable, so it
        // takes input while shown.
        if (mNavStrategyWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.nsdk_nav_strategy_popwin, null);
            mNavStrategyWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mNavStrategyWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
            mNavStrategyWindow.setOutsideTouchable(true);
            mNavStrategyWindow.setTouchable(true);
        }
        View popContentView = mNavStrategyWindow.getContentView();
        // Places the popup at the left edge with its bottom aligned to the bottom of the
        // activity's content area.
        int[] loc = calculatePopWindowPos(getWindow().getDecorView().findViewById(android.R.id.content), popContentView);
        mNavStrategyWindow.showAtLocation(popContentView, Gravity.START | Gravity.TOP, loc[0], loc[1]);

        // The checkbox views are looked up again and their listeners attached on every show. On
        // the first show each box is loaded before its listener exists, so loading does not
        // recalculate the route.
        final NavStrategySetting navSetting = NavStrategySetting.getInstance(this);
        chkSaveStrategySwitch = popContentView.findViewById(R.id.chkSaveStrategySwitch);
        boolean savedFlag = navSetting.getSaveStrategyFlag();
        chkSaveStrategySwitch.setBackgroundResource(savedFlag ? R.drawable.nsdk_nav_strate_switch_on : R.drawable.nsdk_nav_strate_switch_off);
        chkSaveStrategySwitch.setChecked(savedFlag);

        chkSaveStrategySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning saving on stores the current set of checkboxes at once. Turning it off
                // only clears the flag and leaves the stored values in place. The other checkboxes
                // are assigned later in this method, but this handler only runs on a user tap,
                // after they exist.
                if (isChecked) {
                    chkSaveStrategySwitch.setBackgroundResource(R.drawable.nsdk_nav_strate_switch_on);
                    navSetting.setSaveStrategyFlag(true);
                    NavStrategyChoice strategyChoice = NavStrategyChoice.build(chkAvoidCongestion.isChecked(), chkNoCost.isChecked(), chkNoHightspeed.isChecked(), chkHighspeedFirst.isChecked());
                    navSetting.saveNavStrategy(strategyChoice);
                } else {
                    chkSaveStrategySwitch.setBackgroundResource(R.drawable.nsdk_nav_strate_switch_off);
                    navSetting.setSaveStrategyFlag(false);
                }
            }

        });

        // 最少收费checkbox
        chkNoCost = popContentView.findViewById(R.id.chkLeastCost);
        // The tag holds the drawable ids in the order [selected, unselected]; showCheckBoxStatus
        // reads them.
        chkNoCost.setTag(new int[] { R.drawable.nsdk_drawable_route_sort_notoll_selected, R.drawable.nsdk_drawable_route_sort_notoll_normal });
        loadCheckBoxStatus(chkNoCost, "no_cost");
        showCheckBoxStatus(chkNoCost, "no_cost");
        chkNoCost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // "No toll" and "highway first" exclude each other. The conflicting box is turned
                // off through the same update path, so its stored value and preference field
                // follow.
                if (isChecked && chkHighspeedFirst.isChecked()) {
                    // 高速优先 和 不收费 冲突
                    updateCheckBoxStatus(chkHighspeedFirst, "highspeed_first", false);
                }
                updateCheckBoxStatus(chkNoCost, "no_cost", isChecked);
            }
        });
        // "Avoid congestion" has no conflicts and can be combined with any other choice.
        chkAvoidCongestion = popContentView.findViewById(R.id.chkAvoidCongestion);
        chkAvoidCongestion.setTag(new int[] { R.drawable.nsdk_drawable_route_sort_avoid_traffic_jam_selected, R.drawable.nsdk_drawable_route_sort_avoid_traffic_jam_normal });
        loadCheckBoxStatus(chkAvoidCongestion, "avoid_congestion");
        showCheckBoxStatus(chkAvoidCongestion, "avoid_congestion");
        chkAvoidCongestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheckBoxStatus(chkAvoidCongestion, "avoid_congestion", isChecked);
            }
        });

        chkNoHightspeed = popContentView.findViewById(R.id.chkNoHightspeed);
        chkNoHightspeed.setTag(new int[] { R.drawable.nsdk_drawable_route_sort_nohighway_selected, R.drawable.nsdk_drawable_route_sort_nohighway_normal });
        loadCheckBoxStatus(chkNoHightspeed, "no_highspeed");
        showCheckBoxStatus(chkNoHightspeed, "no_highspeed");
        chkNoHightspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // "No highway" and "highway first" exclude each other.
                if (isChecked && chkHighspeedFirst.isChecked()) {
                    // 高速优先 和 不走高速 冲突
                    updateCheckBoxStatus(chkHighspeedFirst, "highspeed_first", false);
                }
                updateCheckBoxStatus(chkNoHightspeed, "no_highspeed", isChecked);
            }
        });

        chkHighspeedFirst = popContentView.findViewById(R.id.chkHighspeedFirst);
        chkHighspeedFirst.setTag(new int[] { R.drawable.nsdk_drawable_route_sort_road_first_selected, R.drawable.nsdk_drawable_route_sort_road_first_normal });
        loadCheckBoxStatus(chkHighspeedFirst, "highspeed_first");
        showCheckBoxStatus(chkHighspeedFirst, "highspeed_first");
        chkHighspeedFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Choosing "highway first" turns off both "no highway" and "no toll" when they are
                // checked.
                if (isChecked && chkNoHightspeed.isChecked()) {
                    // 高速优先和不走高速 冲突
                    updateCheckBoxStatus(chkNoHightspeed, "no_highspeed", false);
                }
                if (isChecked && chkNoCost.isChecked()) {
                    // 高速优先和最少收费 冲突
                    updateCheckBoxStatus(chkNoCost, "no_cost", false);
                }
                updateCheckBoxStatus(chkHighspeedFirst, "highspeed_first", isChecked);
            }
        });
    }

    /**
     * 显示CheckBox 上下布局的状态
     * @param chk
     * @param key
     */
    private void showCheckBoxStatus(CheckBox chk, String key) {
        // 0: selected, 1: unselected
        int[] selectIdArray = (int[]) chk.getTag();
        // Without a valid two-entry tag the box keeps its current icon.
        if (selectIdArray == null || selectIdArray.length != 2) {
            // 数组长度不正确，直接返回
            return;
        }
        Log.i(TAG, "showCheckBoxStatus key=" + key + " chkSaveStrategySwitch.isChecked()=" + chkSaveStrategySwitch.isChecked() + " checked=" + chk.isChecked());
        Drawable drawable;
        if (chk.isChecked()) {
            drawable = getResources().getDrawable(selectIdArray[0]);
        } else {
            drawable = getResources().getDrawable(selectIdArray[1]);
        }
        // Bounds must be set for setCompoundDrawables. The icon is drawn above the text.
        drawable.setBounds(0, 0, 84, 84);
        chk.setCompoundDrawables(null, drawable, null, null);
    }

    private void loadCheckBoxStatus(CheckBox chk, String itemKey) {
        // Each key names one NavStrategyChoice field; these same key strings are used with
        // NavStrategySetting. An unknown key leaves the box unchanged.
        switch (itemKey) {
            case "highspeed_first":
                chk.setChecked(mStrategyChoice.highspeedFirst);
                break;
            case "avoid_congestion":
                chk.setChecked(mStrategyChoice.avoidCongestion);
                break;
            case "no_cost":
                chk.setChecked(mStrategyChoice.noCost);
                break;
            case "no_highspeed":
                chk.setChecked(mStrategyChoice.noHightspeed);
                break;
            default:
                break;
        }
    }

    /**
     * Order: update the box, store the value if saving is on, write it into mStrategyChoice,
     * redraw the icon, then recalculate the route.
     */
    private void updateCheckBoxStatus(CheckBox chk, String choiceKey, boolean newStatus) {
        Log.d(TAG, "[updateCheckBoxStatus] choiceKey=" + choiceKey + " newStatus=" + newStatus + " chkSaveStrategySwitch=" + chkSaveStrategySwitch.isChecked());
        chk.setChecked(newStatus);
        NavStrategySetting navSetting = NavStrategySetting.getInstance(this);
        if (navSetting.getSaveStrategyFlag()) {
            boolean ret = navSetting.saveNavStrategyItem(choiceKey, newStatus);
            Log.d(TAG, "[updateCheckBoxStatus] write ret=" + ret);
        }
        // calcuateRoute reloads mStrategyChoice. These writes therefore last only in saved-trip
        // mode, where the reload returns the same object they changed. In other modes the reload
        // reads the stored settings or the checkboxes.
        switch (choiceKey) {
            case "highspeed_first":
                mStrategyChoice.highspeedFirst = newStatus;
                break;
            case "avoid_congestion":
                mStrategyChoice.avoidCongestion = newStatus;
                break;
            case "no_cost":
                mStrategyChoice.noCost = newStatus;
                break;
            case "no_highspeed":
                mStrategyChoice.noHightspeed = newStatus;
                break;
            default:
                break;
        }
        showCheckBoxStatus(chk, choiceKey);
        calcuateRoute();
    }

    private static int[] calculatePopWindowPos(final View anchorView, final View popWindow) {
        final int[] anchorLoc = new int[2];
        // Gets the anchor's top-left position in screen coordinates.
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();

        // 计算contentView的高度
        popWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is measured without limits because it may not be laid out yet.
        final int windowHeight = popWindow.getMeasuredHeight();

        // popWindow底部与anchorView底部对齐，靠左显示
        int xpos = 0;
        // Example: an anchor top at y=80 with height 1000 and a popup of height 400 gives y=680,
        // so the popup's bottom sits at 1080, the anchor's bottom.
        int ypos = anchorLoc[1] + anchorHeight - windowHeight;
        return new int[] { xpos, ypos };
    }

    /**
     * 读取算路策略：
     * 1. 加载模式，则从 mNavPathItem中读取
     * 2. 开启保存策略时，从 NavStrategySetting中读取
     * 3. 否则在PopupWindow未显示前，使用默认值，之后使用popup中checkbox的值。
     */
    private void loadStrategyChoice() {
        if (isLoadPathMode()) {
            // The saved trip's own object is assigned, not a copy, so later checkbox edits change
            // that object in memory.
            mStrategyChoice = mNavPathItem.strategyChoice;
            return;
        }
        NavStrategySetting navSetting = NavStrategySetting.getInstance(this);
        if (navSetting.getSaveStrategyFlag()) {
            mStrategyChoice = new NavStrategyChoice();
            // Each preference is read from storage separately under its key.
            mStrategyChoice.avoidCongestion = navSetting.getNavStrateChoice("avoid_congestion");
            mStrategyChoice.highspeedFirst = navSetting.getNavStrateChoice("highspeed_first");
            mStrategyChoice.noCost = navSetting.getNavStrateChoice("no_cost");
            mStrategyChoice.noHightspeed = navSetting.getNavStrateChoice("no_highspeed");
        } else {
            if (mNavStrategyWindow == null) {
                // The popup has never been shown, so the no-argument NavStrategyChoice is used.
                mStrategyChoice = new NavStrategyChoice();
            } else {
                // The popup exists but saving is off, so the checkboxes hold the user's current
                // choice.
                mStrategyChoice = NavStrategyChoice.build(chkAvoidCongestion.isChecked(), chkNoCost.isChecked(), chkNoHightspeed.isChecked(), chkHighspeedFirst.isChecked());
            }
        }
        Log.d(TAG, "[loadStrategyChoice] isLoadPathMode=" + isLoadPathMode() + " saveFlag=" + navSetting.getSaveStrategyFlag() + " mNavStrategyWindow=" + mNavStrategyWindow + " mStrategyChoice=" + mStrategyChoice);
    }

    /**
     * 初始化地图及起终点，并开始算路
     */
    private void initMap(Bundle savedInstanceState) {
        // Resets all route state so that a re-init after a new intent starts empty.
        mStartList = new ArrayList<NaviLatLng>();
        mWayList = new ArrayList<NaviLatLng>();
        mEndList = new ArrayList<NaviLatLng>();
        mRouteOverlays = new SparseArray<RouteOverLay>();
        mCalculateSuccess = false;
        mChooseRouteSuccess = false;
        routeIndex = 0;
        mZindex = 1;
        mNavRouteItemList = new ArrayList<NavRouteItem>();

        // 获取地图控件引用
        routeMapView = (TextureMapView) findViewById(R.id.routeMapView);
        // 在activity执行onCreate时执行routeMapView.onCreate(savedInstanceState)，创建地图
        routeMapView.onCreate(savedInstanceState);
        mAmap = routeMapView.getMap();
        mAmap.setTrafficEnabled(true);

        mAmap.getUiSettings().setZoomControlsEnabled(false);
        mAmap.setMapType(AMap.MAP_TYPE_NORMAL);

        mAmap.getUiSettings().setMyLocationButtonEnabled(false);
        mAmap.getUiSettings().setScaleControlsEnabled(false);

        // The navigator that receives the route request and calls back this activity's listener
        // methods.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // A single start point and a single end point, taken from the endpoints' coordinates.
        startLatlng = new NaviLatLng(mFromPOIInfo.poiLocation.latitude, mFromPOIInfo.poiLocation.longitude);
        mStartList = new ArrayList<NaviLatLng>();
        mStartList.add(startLatlng);
        endLatlng = new NaviLatLng(mToPOIInfo.poiLocation.latitude, mToPOIInfo.poiLocation.longitude);
        mEndList = new ArrayList<NaviLatLng>();
        mEndList.add(endLatlng);
        mWayList = new ArrayList<NaviLatLng>();

        calcuateRoute();
    }

    private void calcuateRoute() {
        // The previous overlays and summaries are removed before a new request.
        clearRoute();
        // Stays 0 if loading or conversion throws. In that case the request is still sent with
        // strategy 0.
        int strategyFlag = 0;
        try {
            // 最后一个参数为true时代表多路径
            loadStrategyChoice();
            // Converts the four preference flags into one AMapNavi strategy code; the last
            // argument asks for several candidate routes.
            strategyFlag = mAMapNavi.strategyConvert(mStrategyChoice.avoidCongestion, mStrategyChoice.noHightspeed, mStrategyChoice.noCost, mStrategyChoice.highspeedFirst, true);
            Log.i(TAG, "calc strategyFlag=" + strategyFlag + " choice=" + mStrategyChoice.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strategyFlag >= 0) {
            // Marks the navigation stage before the request; gotoNavActivity clears it.
            NavStatusManager.setNavStageStatus(true);
            mAMapNavi.calculateDriveRoute(mStartList, mEndList, mWayList, strategyFlag);
        }
    }

    private void refreshStrategyItemList() {
        for (int i = 0; i < strategyItemViews.length; i++) {
            // Slot i is shown only when a route summary exists for it. Example: with two
            // summaries, slots 0 and 1 are shown and slot 2 is hidden.
            if (i < mNavRouteItemList.size()) {
                NavRouteItem routeItem = mNavRouteItemList.get(i);
                strategyItemViews[i].setLabel(routeItem.label);
                strategyItemViews[i].setDistance(routeItem.distance);
                strategyItemViews[i].setTime(routeItem.time);
                strategyItemViews[i].setLightsCount(routeItem.lightCount);
                strategyItemViews[i].setCost(routeItem.totalCost);
                strategyItemViews[i].setVisibility(View.VISIBLE);
                // The index is copied into a final variable so that each click listener selects
                // its own slot.
                final int index = i;
                strategyItemViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        routeIndex = index;
                        changeRoute();
                    }
                });
                // The last visible slot hides its separator line.
                if (i + 1 == mNavRouteItemList.size()) {
                    strategyItemViews[i].showSpliteLine(false);
                } else {
                    strategyItemViews[i].showSpliteLine(true);
                }
            } else {
                strategyItemViews[i].setVisibility(View.GONE);
            }
        }
    }

    private void clearRoute() {
        // Removes each overlay from the map before dropping the collections. mCalculateSuccess is
        // left unchanged.
        for (int i = 0; i < mRouteOverlays.size(); i++) {
            RouteOverLay routeOverlay = mRouteOverlays.valueAt(i);
            routeOverlay.removeFromMap();
        }
        mRouteOverlays.clear();
        mNavRouteItemList.clear();
    }

    private void initPOIInfo() {
        if(null==mDataIntent){
            Log.e(TAG, "[initPOIInfo] mDataIntent is null");
            return;
        }
        ParcelableMyPOIInfo fromParcelable = mDataIntent.getParcelableExtra("fromPOIInfo");
        ParcelableMyPOIInfo toParcelable = mDataIntent.getParcelableExtra("toPOIInfo");
        // Both endpoints are required. If either is missing, both fields keep their previous
        // values.
        if (fromParcelable != null && toParcelable != null) {
            mFromPOIInfo = fromParcelable.getMyPOIInfo();
            mToPOIInfo = toParcelable.getMyPOIInfo();
        } else {
            Log.w(TAG, "起点和终点信息获取失败");
        }
    }

    /**
     * 设置路线条目的选中状态颜色
     * @param index
     */
    private void setNavRouteItemColor(int index) {
        // An out-of-range index leaves every slot's color unchanged.
        if (index < 0 || index >= strategyItemViews.length) {
            return;
        }
        for (int i = 0; i < strategyItemViews.length; i++) {
            if (i == index) {
                strategyItemViews[i].setStatusColor(true);
            } else {
                strategyItemViews[i].setStatusColor(false);
            }
        }
    }

    /**
     * 当多条路线可选时，可以通过点击路线选择导航路线
     */
    public void changeRoute() {
        // Nothing has been drawn yet, so there is no route to select.
        if (!mCalculateSuccess) {
            Toast.makeText(RouteChooseActivity.this, "请先算路", Toast.LENGTH_SHORT).show();
            return;
        }

        setNavRouteItemColor(routeIndex);
        // With a single route it is selected directly, and routeIndex is not changed.
        if (mRouteOverlays.size() == 1) {
            mChooseRouteSuccess = true;
            mAMapNavi.selectRouteId(mRouteOverlays.keyAt(0));// 选中路线
            Log.i(TAG, "routeCount=" + mRouteOverlays.size() + " routeIndex=" + routeIndex + " label=" + mAMapNavi.getNaviPath().getLabels() + " time=" + mAMapNavi.getNaviPath().getAllTime() + " distance=" + mAMapNavi.getNaviPath().getAllLength() + " trafficeLights=" + mAMapNavi.getNaviPath().getLightList().size() + " cost=" + mAMapNavi.getNaviPath().getTollCost());
        } else {
            // Wraps an index past the end back to the first route.
            if (routeIndex >= mRouteOverlays.size()) {
                routeIndex = 0;
            }

            // SparseArray orders its keys in ascending order, so a slot index maps to the route
            // with the n-th smallest id.
            int routeID = mRouteOverlays.keyAt(routeIndex);
            Log.i(TAG, "routeID=" + routeID);
            // 把用户选择的那条路的权值弄高，使路线高亮显示
            for (int i = 0; i < mRouteOverlays.size(); i++) {
                int key = mRouteOverlays.keyAt(i);
                mRouteOverlays.get(key).setTransparency(0.4f);
            }
            RouteOverLay routeOverlay = mRouteOverlays.get(routeID);
            if (routeOverlay != null) {
                routeOverlay.setTransparency(1);
                routeOverlay.setZindex(mZindex++);
            }
            // Tells AMapNavi which route to navigate. The path map is then read only for logging.
            mAMapNavi.selectRouteId(routeID);// 选中路线
            Map<Integer, AMapNaviPath> naviPathMap = mAMapNavi.getNaviPaths();
            AMapNaviPath anp = naviPathMap.get(routeID);
            if (anp != null) {
                Log.i(TAG, "routeCount=" + mRouteOverlays.size() + " routeID=" + routeID + " routeIndex=" + routeIndex + " label=" + anp.getLabels() + " time=" + anp.getAllTime() + " distance=" + anp.getAllLength() + " trafficeLights=" + anp.getLightList().size() + " cost=" + anp.getTollCost());
            } else {
                Log.w(TAG, "routeID=" + routeID + " anp=null naviPathMap=" + naviPathMap);
            }
            // Advanced after the selection, so repeated calls without a click cycle through the
            // routes. Example with three routes: 0, 1, 2, then a wrap back to 0.
            routeIndex++;
            mChooseRouteSuccess = true;
        }
    }

    /**
     * 添加界面监听
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume] mIsRouteCalcSucc="+mIsRouteCalcSucc);
        super.onResume();

        // 在activity执行onResume时执行routeMapView.onResume ()
        routeMapView.onResume();
        // Registers through the shared static counter, which is paired with the removal in
        // onPause.
        mNaviLisCounter.addAMapNaviListener(mAMapNavi, this);
        VoiceManager.INSTANCE.addOnNlpResultListener(onNlpResultListener);
        VoiceManager.INSTANCE.addOnWakeupListener(onWakeupListener);

        // Restarts the countdown that onPause stopped, but only once a route exists.
        if (mIsRouteCalcSucc) {
            beginCountDown();
        }
    }

    /**
     * 移除界面监听
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        // 在activity执行onPause时执行routeMapView.onPause ()
        routeMapView.onPause();
        // Removing the listeners stops route results and voice commands from reaching a paused
        // screen.
        mNaviLisCounter.removeAMapNaviListener(mAMapNavi, this);
        VoiceManager.INSTANCE.removeOnNlpResultListener(onNlpResultListener);
        VoiceManager.INSTANCE.removeOnWakeupListener(onWakeupListener);
        // Clears the countdown token so that a pending tick returns without acting.
        stopCountDown();
    }

    /**
     * 保存地图当前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 在activity执行onSaveInstanceState时执行routeMapView.onSaveInstanceState (outState)
        routeMapView.onSaveInstanceState(outState);
    }

    /**
     * 销毁地图，及其界面
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestory]");
        super.onDestroy();
        // 在activity执行onDestroy时执行routeMapView.onDestroy()，销毁地图
        routeMapView.onDestroy();
        // Removes the navigator listener again and leaves the voice scene when the screen is
        // destroyed.
        mNaviLisCounter.removeAMapNaviListener(mAMapNavi, this);
        stopCountDown();

        exit();
    }

    /**
     * 计算路线失败回调
     * @param arg0 错误码
     */
    @Override
    public void onCalculateRouteFailure(int arg0) {
        // Cleared so that route selection is refused until a new calculation succeeds.
        mCalculateSuccess = false;
        Toast.makeText(getApplicationContext(), "计算路线失败，errorcode＝" + arg0, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {
    }

    @Override
    public void showCross(AMapNaviCross arg0) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo arg0) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int arg0) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    /**
     * 路线计算成功回调
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // Lets onResume restart the countdown once a route exists.
        mIsRouteCalcSucc = true;

        int[] ids = aMapCalcRouteResult.getRouteid();
        Log.i(TAG, "onCalculateRouteSuccess length=" + ids.length);
        // Drops any overlays before drawing the new result.
        clearRoute();
        HashMap<Integer, AMapNaviPath> paths = mAMapNavi.getNaviPaths();
        // Only the first returned route id is drawn and summarized, so at most one slot is filled.
        for (int i = 0; i < aMapCalcRouteResult.getRouteid().length; i++) {
            // 只保留第一条路径规划结果
            if (i > 0) {
                break;
            }
            int key = aMapCalcRouteResult.getRouteid()[i];
            AMapNaviPath path = paths.get(key);
            // An id with no path in AMapNavi's map is skipped; mCalculateSuccess then stays as it
            // was.
            if (path != null) {
                drawRoutes(aMapCalcRouteResult.getRouteid()[i], path);
            }

        }
        // Frames both endpoints with 300 px of padding. This runs after the overlay's own
        // zoomToSpan, so this framing is the one that shows.
        LatLngBounds bounds = new LatLngBounds.Builder().include(mFromPOIInfo.poiLocation).include(mToPOIInfo.poiLocation).build();
        mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));

        // Fills the summary slots, then selects the route at routeIndex.
        refreshStrategyItemList();
        changeRoute();
        // The route stays shown for choosing; a voice-triggered screen counts down and then starts
        // navigation. A recalculation keeps a countdown already running.
        beginCountDown();
    }

    /**
     * 绘制路线
     * @param routeId
     * @param path
     */
    private void drawRoutes(int routeId, AMapNaviPath path) {
        // Marks success so that changeRoute accepts selections.
        mCalculateSuccess = true;
        RouteOverLay mRouteOverLay = new RouteOverLay(mAmap, path, this);
        // Hides traffic-light icons and colors the route line by traffic.
        mRouteOverLay.setTrafficLightsVisible(false);
        mRouteOverLay.setTrafficLine(true);
        mRouteOverLay.zoomToSpan();
        mRouteOverLay.addToMap();
        // Keyed by route id so that changeRoute and selectRouteId use the same id.
        mRouteOverlays.put(routeId, mRouteOverLay);
        mNavRouteItemList.add(new NavRouteItem(path.getLabels(), path.getAllTime(), path.getAllLength(), path.getLightList().size(), path.getTollCost()));
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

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
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onStartNavi(int startCode) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapCameraInfo, AMapNaviCameraInfo aMapCameraInfo1, int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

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
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    /**
     * 计时器
     */
    private void beginCountDown() {
        Log.d(TAG, "[beginCountDown] mUIHandler=" + mUIHandler + " mIsRouteCalcSucc="+mIsRouteCalcSucc+" isVoiceTrigger=" + isVoiceTrigger);
        // A countdown is already active, so this call does nothing.
        if (mUIHandler != null) {
            return;
        }
        // The Handler is bound to the calling thread's looper and also serves as this countdown's
        // token.
        final Handler handler = new Handler();
        mUIHandler = handler;
        // Without a voice launch the token is still set but no timer runs, so the button never
        // counts down.
        if (isVoiceTrigger) {
            // Speaks the prompt. The countdown starts only after the speech ends.
            VoiceManager.INSTANCE.wakeupManual(getString(R.string.show_voice_tips), 1, new VoiceManager.OnTtsResultListener() {
                @Override
                public void onTtsEnd() {
                    // The countdown was stopped or restarted while the prompt was playing, so this
                    // result is ignored.
                    if (mUIHandler != handler) {
                        return;
                    }
                    mRemainSeconds = 10;
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // stopCountDown does not remove the posted runnable; clearing or
                            // replacing mUIHandler makes its next run return instead.
                            if (mUIHandler != handler) {
                                return;
                            }
                            // Example: ticks one second apart show 10 down to 1. About 11 seconds
                            // after the prompt ends the count reaches 0 and navigation starts.
                            if (mRemainSeconds > 0) {
                                btnNavgation.setText("开始导航（" + mRemainSeconds + "）");
                                mRemainSeconds--;
                                mUIHandler.postDelayed(this, 1000);
                            } else {
                                // 计时结束
                                stopCountDown();
                                btnNavgation.performClick(); // 开始导航
                            }
                        }
                    };

                    // Posts the first tick only if the countdown is still current.
                    if (mUIHandler == handler) {
                        mUIHandler.postDelayed(r, 1000);
                    }
                }
            });
        }
    }

    private void stopCountDown() {
        Log.d(TAG, "[stopCountDown]");
        // Clearing the token is the only cancellation; posted ticks see the change and stop.
        mUIHandler = null;
        btnNavgation.setText("开始导航");
    }

    /**
     * 返回退出
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaves the voice scene and finishes the screen.
        exit();
        finish();
    }

    /**
     * Static, so all instances share one counter for listener registration on the navigator.
     */
    private static AmapNaviListenerCounter mNaviLisCounter = new AmapNaviListenerCounter();

    public static void showRouteChooseActivity(final Context activity, MyPoiInfo poiSrc, MyPoiInfo poiDest, boolean isVoiceTrigger, Bundle extras) {
        // Only logged; it does not affect which path is taken.
        boolean useOurUINav = true;

        Log.i(TAG, "useCustomNavUI=" + useOurUINav + " src=" + poiSrc + " dest=" + poiDest);
        // With a missing context or endpoint, nothing is opened.
        if (activity == null || poiSrc == null || poiDest == null) {
            Log.w(TAG, "[showRouteChooseActivity] intput param is null");
            return;
        }

        // The configured navigation type selects an external map app by package name. The
        // destination goes to that app when it is installed; otherwise, and for any other type,
        // this screen opens. External apps receive only the destination.
        final int naviType = NavHelper.INSTANCE.obtainNavType(activity);
        switch (naviType) {
            case 1:
                // 高德地图
                if (MultimediaFTPutil.checkAPP(activity, "com.autonavi.minimap")) {
                    NavHelper.INSTANCE.gaodeNav(activity, poiDest.poiLocation.latitude, poiDest.poiLocation.longitude, poiDest.title);
                } else {
                    navInner(activity, poiSrc, poiDest, isVoiceTrigger, extras);
                }
                break;
            case 3:
                // 腾讯地图
                if (MultimediaFTPutil.checkAPP(activity, "com.tencent.map")) {
                    NavHelper.INSTANCE.tengxunNav(activity, poiDest.poiLocation.latitude, poiDest.poiLocation.longitude, poiDest.title);
                } else {
                    navInner(activity, poiSrc, poiDest, isVoiceTrigger, extras);
                }
                break;
            case 2:
                // 百度地图
                if (MultimediaFTPutil.checkAPP(activity, "com.baidu.BaiduMap")) {
                    // This app also receives the destination's detailed address.
                    NavHelper.INSTANCE.baiduNav(activity, poiDest.poiLocation.latitude, poiDest.poiLocation.longitude, poiDest.title, poiDest.addressDetail);
                } else {
                    navInner(activity, poiSrc, poiDest, isVoiceTrigger, extras);
                }
                break;
            default:
                navInner(activity, poiSrc, poiDest, isVoiceTrigger, extras);
                break;
        }
    }

    private static void navInner(Context activity, MyPoiInfo poiSrc, MyPoiInfo poiDest, boolean isVoiceTrigger, Bundle extras) {
        Intent intent = new Intent(activity, RouteChooseActivity.class);
        // NEW_TASK allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromPOIInfo", new ParcelableMyPOIInfo(poiSrc));
        intent.putExtra("toPOIInfo", new ParcelableMyPOIInfo(poiDest));
        intent.putExtra("isVoiceTrigger", isVoiceTrigger);

        if (extras != null) {
            // Caller extras are nested under "extra"; getVoice reads its "VOICE" entry.
            intent.putExtra("extra", extras);
        }

        activity.startActivity(intent);
    }

    private String getVoice() {
        // Returns an empty string when no extras bundle was passed.
        if (mDataIntent != null && mDataIntent.getBundleExtra("extra") != null) {
            return mDataIntent.getBundleExtra("extra").getString("VOICE");
        }
        return "";
    }

    private VoiceManager.OnWakeupListener onWakeupListener = new VoiceManager.OnWakeupListener() {
        @Override
        public String onWakeup() {
            Log.d(TAG, "[onWakeUp]");
            // 当前场景自定义提示时不处理
            Scene top = SceneManager.INSTANCE.top();
            // When the top scene shows its own prompt, this screen stays silent.
            if (top != null && top.getCustomAlert()) {
                return null;
            }
            AlertService.showVoiceTips(mContext, getString(R.string.show_voice_tips));
            // Puts this screen's scene back on top after a wake-up.
            SceneManager.INSTANCE.enter(scene);
            return null;
        }

        @Override
        public void onSleep() {
            Log.d(TAG, "[onSleep]");
        }
    };

    /**
     * Voice scene for this screen. Any non-empty chat reply in the parameters is spoken, and the
     * handler always reports the request as handled.
     */
    private Scene scene = new Scene("SCENE_NAME_NAV", true, false, false, new Function1<HashMap<String, Object>, Boolean>() {
        @Override
        public Boolean invoke(HashMap<String, Object> parameters) {
            String nluChat = (String) parameters.get("key_chat");
            Log.d(TAG, "[invoke] nluChat=" + nluChat);
            if (!TextUtils.isEmpty(nluChat)) {
                VoiceManager.INSTANCE.tts(nluChat);
            }
            return true;
        }
    });

    private VoiceManager.OnNlpResultListener onNlpResultListener = new VoiceManager.OnNlpResultListener() {
        public boolean onMyRawResult(String rawResult, int from) {
            Log.d(TAG, "[onRawResult] result=" + rawResult + " from=" + from);
            // Empty text is left unhandled.
            if (TextUtils.isEmpty(rawResult)) {
                return false;
            }
            // An exit phrase is acknowledged aloud and closes the screen.
            if (isWantToExit(rawResult)) {
                VoiceManager.INSTANCE.tts("好的");
                RouteChooseActivity.this.finish();
                return true;
            }
            // Label keywords matched against the text shown in the route summary slots.
            String[] keyword = { "时间最短", "高速较多", "距离最短", "备选方案一", "备选方案二", "备选方案三", "大路优先", "红绿灯少" };
            String label = rawResult;
            int selRouteIndex = -1;
            // Ordinal phrases are checked first, then "开始导航", then label keywords. Example: text
            // containing "第二个" selects index 1.
            if (label.indexOf("第一个") >= 0 || label.indexOf("方案一") >= 0 || label.indexOf("路线一") >= 0) {
                selRouteIndex = 0;
            } else if (label.indexOf("第二个") >= 0 || label.indexOf("方案二") >= 0 || label.indexOf("路线二") >= 0) {
                selRouteIndex = 1;
            } else if (label.indexOf("第三个") >= 0 || label.indexOf("方案三") >= 0 || label.indexOf("路线三") >= 0) {
                selRouteIndex = 2;
            } else if (label.indexOf("开始导航") >= 0) {
                btnNavgation.performClick();
                return true;
            } else {
                // 按路线标签关键字匹配
                int keywordIndex = -1;
                for (int i = 0; i < keyword.length; i++) {
                    if (label.indexOf(keyword[i]) >= 0) {
                        keywordIndex = i;
                        break;
                    }
                }
                // Takes the first keyword found in the utterance, then the first route whose
                // displayed label contains it.
                if (keywordIndex != -1) {
                    for (int i = 0; i < mNavRouteItemList.size(); i++) {
                        NavStrategyItemView view = strategyItemViews[i];
                        int pos = view.getLabel().indexOf(keyword[keywordIndex]);
                        if (pos >= 0) {
                            selRouteIndex = i;
                            break;
                        }
                    }
                }
            }
            Log.d(TAG, "[onRawResult] selRouteIndex=" + selRouteIndex + " length=" + mNavRouteItemList.size());
            // The request is handled only when the index names an existing route. Example: with
            // one route, "第二个" gives 1, which is not less than 1, so the result is false.
            boolean handled = selRouteIndex >= 0 && selRouteIndex < mNavRouteItemList.size();
            if (handled) {
                // Clicking the slot selects the route, and navigation then starts at once.
                strategyItemViews[selRouteIndex].performClick();
                btnNavgation.performClick();
            }
            return handled;
        }

        private boolean isWantToExit(String rawResult) {
            String[] keywords = { "退出", "关闭地图", "关闭导航", "退出导航" };
            for (int i = 0; i < keywords.length; i++) {
                // Only a prefix match counts, so an exit word in the middle of a sentence is not
                // treated as an exit.
                if (rawResult.startsWith(keywords[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onNlpResult(Semanteme result) {
            Scene top = SceneManager.INSTANCE.top();
            // Defers to a scene that shows its own prompt.
            if (top != null && top.getCustomAlert()) {
                return false;
            }
            // The recognized text is tried first. The structured action and intent are used only
            // when the text is not handled.
            String rawText = (String) result.getParameters().get("key_text");
            Log.d(TAG, "[onNlpResult] result=" + result + " rawResult=" + rawText);
            if (!TextUtils.isEmpty(rawText)) {
                if (onMyRawResult(rawText, 0)) {
                    return true;
                }
            }
            try {
                int action = result.getAction();
                int object = result.getIntent();
                // 地图操作：放大、缩小、开始导航
                if (action == VoiceConstants.Action.ACTION_NAVIGATION) {
                    if (object == VoiceConstants.Intent.INTENT_ZOOMIN) {
                        mAmap.moveCamera(CameraUpdateFactory.zoomIn());
                        return true;
                    } else if (object == VoiceConstants.Intent.INTENT_ZOOMOUT) {
                        mAmap.moveCamera(CameraUpdateFactory.zoomOut());
                        return true;
                    } else if (object == 120) {
                        btnNavgation.performClick();
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[onNlpResult] it's happen error. err=" + e.toString());
            }
            return false;
        }
    };

    /**
     * 退出语音场景
     */
    private void exit() {
        // Called on both back press and destroy: voice is put to sleep and the scene is left.
        VoiceManager.INSTANCE.sleep();
        SceneManager.INSTANCE.exit(scene);
    }

}
