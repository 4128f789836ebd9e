/*
 * Runs a turn-by-turn navigation screen on the AMap navigation SDK. It sets up the AMapNaviView
 * and its custom widgets, starts GPS or emulator guidance when resumed, and draws each NaviInfo
 * update into the road name, remaining distance, speed and traffic bar views. Voice control comes
 * through two VoiceManager listeners: a wakeup pushes this screen's Scene and mutes SDK speech,
 * and onNlpResult maps recognised semantics to zoom, traffic, day/night, route strategy and query
 * actions, using tryConvertIntent when the intent is the default. Static fields (instance,
 * isBackgroundMode and NavStatusManager flags) decide whether a resume starts or restores guidance
 * and whether teardown destroys the shared AMapNavi. onLockMap switches between a navigating
 * layout and a browsing layout that offers to continue.
 */
package com.draroren.carassist.bt.nav.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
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
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.TrafficProgressBar;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.draroren.carassist.bt.nav.AddressManager;
import com.draroren.carassist.bt.nav.R;
import com.draroren.carassist.bt.nav.map.DistanceHelper;
import com.draroren.carassist.bt.nav.map.MyLocationHelper;
import com.draroren.carassist.bt.nav.utils.AmapNaviListenerCounter;
import com.draroren.carassist.bt.nav.utils.AppUtils;
import com.draroren.carassist.bt.nav.utils.ImageUtils;
import com.draroren.carassist.bt.nav.utils.NaviUtil;
import com.draroren.carassist.bt.nav.view.MyZoomButtonView;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceConstants;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.scene.Scene;
import com.draroren.carassist.bt.voice.scene.SceneManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * 导航页面
 */
public class AbsRouteNaviActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {
    private static final String TAG = "AbsRouteNaviActivity";
    /**
     * Last resumed page. It is set in onResume and cleared only by finishNavActivity, so the
     * static exit path can still reach a page that already finished in background mode.
     */
    private static AbsRouteNaviActivity instance;

    /**
     * Static, so it outlives the page. moveToBackground sets it to true, and init and
     * finishNavActivity reset it to false. While it is true, onResume skips listener registration
     * and start or restore, onStop and onDestroy skip listener removal and SDK destruction, and a
     * route recalculation does not restart guidance.
     */
    public static boolean isBackgroundMode;

    /**
     * 导航界面View
     */
    private AMapNaviView mAMapNaviView;

    /**
     * Taken from AMapNavi.getInstance in initAmapNavi, so every page works on the same SDK object.
     * It must be set before onResume registers listeners or starts guidance.
     */
    private AMapNavi mAMapNavi;
    private Context mContext;

    /**
     * Holds the options last fetched from the view. Every writer fetches them again with
     * getViewOptions before changing and applying them, so each change starts from the view's
     * current state.
     */
    private AMapNaviViewOptions options;

    /**
     * Static helper through which every add and remove of this page as an AMapNavi listener
     * passes: adds in onResume, removes in onStop, onDestroy and finishNavActivity.
     */
    private static AmapNaviListenerCounter mNaviLisCounter = new AmapNaviListenerCounter();


    /**
     * ivHome moves the page to the background. Both overview images call showOverview.
     */
    private ImageView ivHome, ivNavOverview, ivNavOverviewTop;
    private TrafficButtonView mTrafficButtonView;

    private LinearLayout llNavControlBar;  // 底部导航条
    private TextView tvRemainDistance;     // 剩余距离
    private TextView tvRoadName;           // 下一条道路的名称

    private LinearLayout llRightTopBar;    // 右上角的控制条
    private TextView tvNavSpeed;           // 当前车速

    private TextView tvExit;               // 退出
    private MyZoomButtonView mZoomButtonView;
    private TextView tvNavDesc;

    private TrafficProgressBar mTrafficProgressBar;
    private NextTurnTipView mNextTurnTipView;
    /**
     * Created lazily by speakCurrentPOI on the first location query, and released in onDestroy
     * only if it exists.
     */
    private MyLocationHelper myLocationHelper;

    /**
     * 是否当前页面显示
     */
    private boolean mIsShown;
    /**
     * Intent that created or last re-launched the page. initNaviStrategy and initIsVoiceTrigger
     * read extras from it; when it is null the strategy is left unset.
     */
    private Intent mDataIntent;
    /**
     * 导航信息
     */
    private SpannableString mSpanNavDesc;

    /**
     * 导航路线统计
     */
    private NavRouteStatis mNavRouteStatis;
    private NavScoreStatis mNavScoreStatis;

    /**
     * Latest SDK location from onLocationChange. It is null until the first fix, and until then
     * zoom commands do not recenter and uploadNavInfo skips.
     */
    private AMapNaviLocation mCurLocation;
    /**
     * Last array passed to onServiceAreaUpdate, possibly null or empty. The voice queries treat
     * only entries of type 0 as service areas.
     */
    private AMapServiceAreaInfo[] serviceAreaInfoList;

    /**
     * True while the camera is locked on the car. init sets it and onLockMap switches it. While
     * false, a tap on tvNavDesc continues navigation and updateRoadInfo stops overwriting that
     * view.
     */
    private boolean mIsNavStatus;
    /**
     * 导航设置策略选择
     */
    private NavStrategyChoice mNavStrategy;

    /**
     * 是否语音唤醒进入导航
     */
    private boolean isVoiceTrigger;

    /**
     * Spoken answer for the route-ahead query, rebuilt on every NaviInfo update by RouteNavHelper.
     * When it is null or empty, that query returns false and is not intercepted.
     */
    private String mNavTipInfo;
    /**
     * Reply text taken from the key_chat parameter when tryConvertIntent converts headup or
     * northup; it may be null. It keeps its value until the next such conversion.
     */
    private String mKeyChat;

    /**
     * 语音交互的Scene，退出导航时才退出Scene
     */
    private Scene scene = new Scene("SCENE_NAME_NAV",
            false, false, false, new Function1<HashMap<String, Object>, Boolean>() {
        // Scene callback. It speaks the key_chat text when present and non-empty, stays silent
        // otherwise, and returns true in every case.
        @Override
        public Boolean invoke(HashMap<String, Object> stringObjectHashMap) {
            String ttsChat = (String) stringObjectHashMap.get("key_chat");
            Log.d(TAG, "[onSceneCallback] nluChat=" + ttsChat);
            if (!TextUtils.isEmpty(ttsChat)) {
                VoiceManager.INSTANCE.tts(ttsChat);
            }

            // 返回true，表示拦截nli结果
            return true;
        }
    });

    /**
     * Returns null from both callbacks. onWakeup does nothing when the top scene has a custom
     * alert. Otherwise it shows the default tips, makes this page's scene the top of SceneManager,
     * and stops SDK speech so voice interaction and guidance prompts do not overlap. onSleep turns
     * SDK speech back on.
     */
    private VoiceManager.OnWakeupListener onWakeupListener = new VoiceManager.OnWakeupListener() {
        @Override
        public String onWakeup() {
            Scene top = SceneManager.INSTANCE.top();
            if (top != null && top.getCustomAlert() == true) {
                return null;
            }

            // 默认的提示
            AlertService.showDefaultVoiceTips(AbsRouteNaviActivity.this);

            // Entering the scene on wakeup as well as in init puts it back on top if another scene
            // replaced it in between.
            SceneManager.INSTANCE.enter(scene);
            mAMapNavi.stopSpeak();
            return null;
        }

        @Override
        public void onSleep() {
            mAMapNavi.startSpeak();
        }
    };

    /**
     * 是否NLP拦截, 默认为false, 表示NLP不拦截
     */
    private boolean nlpIntercept = false;
    /**
     * Handles recognised speech in two stages. onRawResult exits navigation for fixed leading
     * phrases. onNlpResult returns true when it consumed a navigation command, and false to leave
     * the result to normal handling.
     */
    private VoiceManager.OnNlpResultListener onNlpResultListener = new VoiceManager.OnNlpResultListener() {
        @Override
        public void onRawResult(String rawResult, int errorCode) {
            Log.d(TAG, "rawResult:" + rawResult);
            // Exit phrases are matched with startsWith, so trailing words after a phrase still
            // match. The break stops after the first matching phrase, so one result triggers at
            // most one exit or dialog.
            String[] needExitNavCmd = {"\u505c\u6b62\u5bfc\u822a", "\u7ed3\u675f\u5bfc\u822a", "\u9000\u51fa\u5bfc\u822a",
                    "\u5173\u95ed\u5bfc\u822a", "\u5173\u95ed\u5730\u56fe", "\u9000\u51fa\u5730\u56fe"};
            if (!TextUtils.isEmpty(rawResult)) {
                for (String cmd : needExitNavCmd) {
                    if (rawResult.startsWith(cmd)) {
                        // An errorCode of 1 asks for confirmation in a dialog before
                        // finishNavgation. Any other code exits at once. An empty or null raw
                        // result does nothing.
                        if (errorCode == 1) {
                            new AlertDialog.Builder(AbsRouteNaviActivity.this)
                                    .setTitle("\u786e\u5b9a\u8981\u9000\u51fa\u5bfc\u822a\u5417")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finishNavgation();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create()
                                    .show();
                        } else {
                            finishNavgation();
                        }
                        break;
                    }
                }
            }
        }


        @Override
        public boolean onNlpResult(Semanteme nlpSemanteme) {
            // When the top scene has a custom alert it owns the result, so this listener returns
            // false without looking at it.
            Scene top = SceneManager.INSTANCE.top();
            if (top != null && top.getCustomAlert() == true) {
                return false;
            }

            Log.d(TAG, "onNlpResult:" + nlpSemanteme);
            // Any exception thrown while handling is printed and the method falls through to
            // return nlpIntercept, which is never changed from false.
            try {
                int domain = nlpSemanteme.getAction();
                int intent = nlpSemanteme.getIntent();

                // Only the navigation action is examined. Any other action calls onAsrExit(0) and
                // then returns nlpIntercept.
                switch (domain) {
                    case VoiceConstants.Action.ACTION_NAVIGATION: { // 导航
                        // The default intent means the recogniser gave no specific intent.
                        // tryConvertIntent then derives one from the raw parameters, and if that
                        // also yields the default the result is left unintercepted.
                        if (intent == VoiceConstants.Intent.INTENT_DEFAULT) {
                            intent = tryConvertIntent(nlpSemanteme);
                            if (intent == VoiceConstants.Intent.INTENT_DEFAULT) {
                                return false;
                            }
                        }

                        Log.d(TAG, "domain=" + domain + " intent=" + intent + " nlpIntercept=" + nlpIntercept);
                        // Home and work commands are intercepted only to speak a fixed hint when
                        // no address is stored. With an address they return false, so the result
                        // is not intercepted here.
                        if (intent == VoiceConstants.Intent.INTENT_NAVIHOME) { // 回家
                            if (AddressManager.getInstance(mContext).isHomeAddressExist() == false) {
                                VoiceManager.INSTANCE.tts("\u5c1a\u672a\u8bbe\u7f6e\u5bb6\u7684\u5730\u5740\uff0c\u60a8\u53ef\u4ee5\u9000\u51fa\u5bfc\u822a\u518d\u5bf9\u6211\u8bf4\u8bbe\u7f6e\u5bb6\u7684\u5730\u5740");
                                return true;
                            }
                            return false;
                        } else if (intent == VoiceConstants.Intent.INTENT_NAVIWORK) { // 去公司
                            if (AddressManager.getInstance(mContext).isCompanyAddressExist() == false) {
                                VoiceManager.INSTANCE.tts("\u5c1a\u672a\u8bbe\u7f6e\u516c\u53f8\u7684\u5730\u5740\uff0c\u60a8\u53ef\u4ee5\u9000\u51fa\u5bfc\u822a\u518d\u5bf9\u6211\u8bf4\u8bbe\u7f6e\u516c\u53f8\u7684\u5730\u5740");
                                return true;
                            }
                            return false;
                        } else if (intent == VoiceConstants.Intent.INTENT_NAV_STRATEGY_NO_HGIHWAY) { // 不走高速
                            // The no-highway case runs the same steps as the grouped strategy case
                            // below: update the flags, recalculate the route, then speak a fixed
                            // reply.
                            changeNaviStrategy(intent);
                            VoiceManager.INSTANCE.tts("\u597d\u7684");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_END_NAV) { // 停止导航
                            // Returns true at once. The exit itself waits for the farewell TTS to
                            // finish.
                            finishNavgation();
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_NAV_STRATEGY_HGIHWAY_FIRST
                                || intent == VoiceConstants.Intent.INTENT_NAV_STRATEGY_SPEED_FIRST
                                || intent == VoiceConstants.Intent.INTENT_NAV_STRATEGY_AVOID_CONGESTION
                                || intent == VoiceConstants.Intent.INTENT_NAV_STRATEGY_NO_COST
                                ) {
                            changeNaviStrategy(intent);
                            VoiceManager.INSTANCE.tts("\u597d\u7684");
                            return true;
                        } else if (intent == NavConstants.INTENT_NAV_TIP) { // 查询前方路线
                            // mNavTipInfo is refreshed on every NaviInfo update. Before the first
                            // update it is empty, so the query falls through with false.
                            if (!TextUtils.isEmpty(mNavTipInfo)) {
                                VoiceManager.INSTANCE.tts(mNavTipInfo);
                                return true;
                            }
                            return false;
                        } else if (intent == VoiceConstants.Intent.INTENT_ZOOMIN) {
                            // 拦截：地图放大
                            if (mCurLocation != null) {
                                // Recenters the camera on the last known car position before
                                // changing the zoom. With no position yet, only the zoom changes.
                                LatLng latLng = new LatLng(mCurLocation.getCoord().getLatitude(), mCurLocation.getCoord().getLongitude());
                                mAMapNaviView.getMap().moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            }
                            options = mAMapNaviView.getViewOptions();
                            int levelZoom = options.getZoom();
                            // Zoom-in stops at 18. For example, level 17 becomes 18, and at 18 a
                            // toast is shown and the level stays. The TTS reply below is spoken in
                            // both cases.
                            if (levelZoom == 18) {
                                Toast.makeText(mContext, "\u5df2\u7ecf\u7f29\u653e\u5230\u6700\u5927", Toast.LENGTH_SHORT).show();
                            } else {
                                options.setZoom(levelZoom + 1);
                                mAMapNaviView.setViewOptions(options);
                            }

                            VoiceManager.INSTANCE.tts("\u5df2\u653e\u5927");
                            return true;


                        } else if (intent == VoiceConstants.Intent.INTENT_ZOOMOUT) {
                            // 拦截：地图缩小
                            if (mCurLocation != null) {
                                LatLng latLng = new LatLng(mCurLocation.getCoord().getLatitude(), mCurLocation.getCoord().getLongitude());
                                mAMapNaviView.getMap().moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            }
                            options = mAMapNaviView.getViewOptions();
                            int levelZoom = options.getZoom();
                            // Zoom-out stops at 14. For example, level 15 becomes 14, and at 14 a
                            // toast is shown and the level stays. The reply is spoken either way.
                            if (levelZoom == 14) {
                                Toast.makeText(mContext, "\u5df2\u7ecf\u7f29\u653e\u5230\u6700\u5c0f", Toast.LENGTH_SHORT).show();
                            } else {
                                options.setZoom(levelZoom - 1);
                                mAMapNaviView.setViewOptions(options);
                            }
                            VoiceManager.INSTANCE.tts("\u5df2\u7f29\u5c0f");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_TRAFFICSTATUSON) { // 打开路况
                            // Only the route traffic line on the navigation view changes. The
                            // separate traffic button keeps its own state.
                            mAMapNaviView.setTrafficLine(true);
                            VoiceManager.INSTANCE.tts("\u8def\u51b5\u5df2\u5f00\u542f");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_TRAFFICSTATUSOFF) { // 关闭路况
                            mAMapNaviView.setTrafficLine(false);
                            VoiceManager.INSTANCE.tts("\u8def\u51b5\u5df2\u5173\u95ed");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_MAPTYPE_DAY) { // 切换至白天模式
                            options = mAMapNaviView.getViewOptions();
                            // Day and night are set through view options. The auto branch below
                            // sets the AMap map type directly instead.
                            options.setNaviNight(false);
                            mAMapNaviView.setViewOptions(options);

                            VoiceManager.INSTANCE.tts("\u597d\u7684\uff0c\u5df2\u5207\u6362");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_MAPTYPE_NIGHT) { // 切换至黑夜模式
                            options = mAMapNaviView.getViewOptions();
                            options.setNaviNight(true);
                            mAMapNaviView.setViewOptions(options);

                            VoiceManager.INSTANCE.tts("\u597d\u7684\uff0c\u5df2\u5207\u6362");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_MAPTYPE_AUTO) { // 切换至自动模式
                            Calendar cal = Calendar.getInstance();
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            // Hours 0 to 5 and 18 to 23 select the night map, and hours 6 to 17
                            // select the normal map. For example, 17:59 gives hour 17 and the
                            // normal map, and 18:00 gives the night map. The choice is made once,
                            // when the command arrives.
                            if (hour >= 0 && hour < 6 || hour >= 18 && hour <= 23) {
                                mAMapNaviView.getMap().setMapType(AMap.MAP_TYPE_NIGHT);
                            } else {
                                mAMapNaviView.getMap().setMapType(AMap.MAP_TYPE_NORMAL);
                            }

                            VoiceManager.INSTANCE.tts("\u597d\u7684\uff0c\u5df2\u5207\u6362");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_CAMERA_INFO_ON) { // 打开电子狗
                            options = mAMapNaviView.getViewOptions();
                            // Turns camera updates on the navigation view on or off through view
                            // options. The reply is spoken after the options are applied.
                            options.setCameraInfoUpdateEnabled(true);
                            mAMapNaviView.setViewOptions(options);

                            VoiceManager.INSTANCE.tts("\u7535\u5b50\u72d7\u5df2\u6253\u5f00");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_CAMERA_INFO_OFF) { // 关闭电子狗
                            options = mAMapNaviView.getViewOptions();
                            options.setCameraInfoUpdateEnabled(false);
                            mAMapNaviView.setViewOptions(options);

                            VoiceManager.INSTANCE.tts("\u7535\u5b50\u72d7\u5df2\u5173\u95ed");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_DISPLAY_OVERVIEW) { // 全览
                            // Shows the whole route. The same method runs for both overview image
                            // taps.
                            showOverview();

                            VoiceManager.INSTANCE.tts("\u597d\u7684");
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_RETAIN_DISTANCE) {
                            // 查询距离终点还有多远
                            String distenceStr = DistanceHelper.getHumanDistance(NavStatusManager.gRetainDistance);
                            // Reads the remaining distance and time that onNaviInfoUpdate stores
                            // on every update. startNav resets both to -1, so a query made after a
                            // start and before the first update formats -1.
                            String timeStr = DistanceHelper.getHumanTime(NavStatusManager.gRetainTime);
                            String ttsStr = "\u8ddd\u79bb\u76ee\u7684\u5730\u8fd8\u6709" + distenceStr + ", \u5927\u7ea6\u9700\u8981" + timeStr;
                            VoiceManager.INSTANCE.tts(ttsStr);
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_RETAIN_TIME) {
                            // 查询距离终点大概需要多少时间
                            String timeStr = DistanceHelper.getHumanTime(NavStatusManager.gRetainTime);
                            // Uses the same two stored values as the distance query, spoken with
                            // time first and distance second.
                            String distenceStr = DistanceHelper.getHumanDistance(NavStatusManager.gRetainDistance);

                            String ttsStr = "\u8ddd\u79bb\u76ee\u7684\u5730\u5927\u7ea6\u9700\u8981" + timeStr + ", \u8fd8\u6709" + distenceStr;
                            VoiceManager.INSTANCE.tts(ttsStr);
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_LOCATION_POI) {
                            // 查询定位
                            speakCurrentPOI();
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_SERVICEAREA_DISTANCE) {
                            // 查询下一个服务区距离
                            if (serviceAreaInfoList == null || serviceAreaInfoList.length <= 0) {
                                // A null or empty list gets the fixed not-found reply.
                                VoiceManager.INSTANCE.tts("\u672a\u627e\u5230\u670d\u52a1\u533a");
                                return true;
                            }

                            // Walks the list in SDK order and speaks the remaining distance of the
                            // first entry whose type is 0. If no entry has type 0, ttsStr stays
                            // null and the not-found reply is spoken instead.
                            String ttsStr = null;
                            for (AMapServiceAreaInfo curServiceAreainfo : serviceAreaInfoList) {
                                if (curServiceAreainfo.getType() == 0) {
                                    ttsStr = "\u4e0b\u4e00\u4e2a\u670d\u52a1\u533a\u8ddd\u79bb\u60a8" + DistanceHelper.getHumanDistance(curServiceAreainfo.getRemainDist());
                                    VoiceManager.INSTANCE.tts(ttsStr);

                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(ttsStr)) {
                                VoiceManager.INSTANCE.tts("\u672a\u627e\u5230\u670d\u52a1\u533a");
                            }
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_SERVICEAREA_COUNT) {
                            // 查询所有的服务区
                            String ttsStr = null;
                            Log.i(TAG, "serviceAreaInfoList=" + serviceAreaInfoList);
                            // A null list gets its own reply. An empty list falls into the
                            // counting branch with a count of 0. For example, entry types [0, 1,
                            // 0] give a count of 2.
                            if (serviceAreaInfoList == null) {
                                ttsStr = "\u6ca1\u6709\u67e5\u8be2\u5230\u670d\u52a1\u533a\u4fe1\u606f";
                            } else {
                                // 计算服务区个数
                                int serviceAreaCount = 0;
                                for (AMapServiceAreaInfo curServiceAreainfo : serviceAreaInfoList) {
                                    if (curServiceAreainfo.getType() == 0) {
                                        serviceAreaCount++;
                                    }
                                }
                                if (serviceAreaCount == 0) {
                                    ttsStr = "\u60a8\u524d\u65b9\u6ca1\u6709\u670d\u52a1\u533a";
                                } else {
                                    ttsStr = "\u60a8\u524d\u65b9\u6709" + serviceAreaCount + "\u4e2a\u670d\u52a1\u533a";
                                }
                            }

                            VoiceManager.INSTANCE.tts(ttsStr);
                            return true;

                        } else if (intent == VoiceConstants.Intent.INTENT_CONTINUE_NAV) { // 继续导航
                            // Re-locks the camera only when navigation was left unlocked. The
                            // command is intercepted either way.
                            if (NavStatusManager.isExistAbortNavgation == true) {
                                continueNavi();
                            }
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_NORTH_UP_MODE) { // 正北朝上
                            // Speaks the key_chat reply captured by tryConvertIntent if there is
                            // one, otherwise a fixed default, then sets the map orientation.
                            playKeyChatTTS(mKeyChat, "\u597d\u7684");
                            mAMapNaviView.setNaviMode(AMapNaviView.NORTH_UP_MODE);
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_CAR_UP_MODE) { // 车头朝上
                            playKeyChatTTS(mKeyChat, "\u597d\u7684");
                            mAMapNaviView.setNaviMode(AMapNaviView.CAR_UP_MODE);
                            return true;
                        } else if (intent == VoiceConstants.Intent.INTENT_NEARBY_SEARCH) {
                            Log.d(TAG, "Intent.INTENT_NEARBY_SEARCH");
                            // Hands nearby search to another scene. It builds a new Semanteme that
                            // keeps the original action and parameters but carries the resolved
                            // intent, so the receiver sees the converted intent even when the
                            // recogniser sent the default one. The broadcast is limited to this
                            // app's package.
                            SceneManager.INSTANCE.enter(SceneManager.NAV_SCENE);

                            Semanteme semanteme = new Semanteme();
                            semanteme.setAction(nlpSemanteme.getAction());
                            semanteme.setIntent(intent);
                            semanteme.setParameters(nlpSemanteme.getParameters());

                            Intent intentAction = new Intent("com.draroren.carassist.bt.voice.NAV.action");
                            intentAction.setPackage(AppUtils.getPackageName(mContext));
                            intentAction.putExtra("semanteme.result", semanteme);
                            sendBroadcast(intentAction);
                            return true;
                        }
                        // A navigation intent that matches no branch leaves the switch and returns
                        // nlpIntercept.
                        break;
                    }
                    default:
                        VoiceManager.INSTANCE.onAsrExit(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after an unmatched intent, a non-navigation action or an exception.
            return nlpIntercept;
        }
    };

    /**
     * The step order matters. requestWindowFeature must come before setContentView. The view's
     * onCreate must run before init reads its options. The voice listeners are added last, once
     * the navigation objects they use exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_basic_navi);

        mDataIntent = getIntent();
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);

        init();

        VoiceManager.INSTANCE.addOnNlpResultListener(onNlpResultListener);
        VoiceManager.INSTANCE.addOnWakeupListener(onWakeupListener);
    }

    /**
     * 初始化导航试图信息
     */
    private void initAmapNaviView() {
        // Receives view callbacks such as onLockMap. It turns off the SDK's built-in layout and
        // bottom traffic bar, because the custom views below take their place.
        mAMapNaviView.setAMapNaviViewListener(this);

        options = mAMapNaviView.getViewOptions();
        options.setAutoLockCar(true);
        options.setLayoutVisible(false);

        // 关闭底部的路线条
        options.setTrafficBarEnabled(false);
        mAMapNaviView.setViewOptions(options);

        // Gives the traffic button this app's on and off bitmaps, then registers it and the zoom
        // and next-turn views as lazy views that the navigation view drives.
        mTrafficButtonView = (TrafficButtonView) findViewById(R.id.myTrafficeButtonView);
        // 修改BackGroundBitmap
        Bitmap openBitmap = ImageUtils.loadBitmapFromResource(this, R.drawable.icon_nav_lukuang_on);
        Bitmap closeBitmap = ImageUtils.loadBitmapFromResource(this, R.drawable.icon_nav_lukuang_off);

        mTrafficButtonView.reDrawBackground(openBitmap, closeBitmap);
        mAMapNaviView.setLazyTrafficButtonView(mTrafficButtonView);

        mZoomButtonView = (MyZoomButtonView) findViewById(R.id.myZoomButtonView);
        mAMapNaviView.setLazyZoomButtonView(mZoomButtonView);

        mNextTurnTipView = (NextTurnTipView) findViewById(R.id.myNextTurnTipView);
        mAMapNaviView.setLazyNextTurnTipView(mNextTurnTipView);

    }

    /**
     * 初始化导航核心模块信息
     */
    private void initAmapNavi() {
        // Uses the application context for the shared SDK instance, so it does not hold on to this
        // page. The SDK's own voice is used for guidance, and the emulator speed of 120 applies
        // only in emulator mode.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());

        mAMapNavi.setUseInnerVoice(true);
        mAMapNavi.setEmulatorNaviSpeed(120);
    }

    private void initViews() {
        llNavControlBar = (LinearLayout) findViewById(R.id.llNavControlBar);
        tvRemainDistance = (TextView) findViewById(R.id.tvRemainDistance);
        tvRoadName = (TextView) findViewById(R.id.tvRoadName);
        llRightTopBar = (LinearLayout) findViewById(R.id.llRightTopBar);
        tvNavSpeed = (TextView) findViewById(R.id.tvNavSpeed);

        ivHome = (ImageView) findViewById(R.id.ivHome);
        // Home leaves guidance running and returns to the main page, instead of exiting
        // navigation.
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToBackground();
            }
        });

        ivNavOverview = (ImageView) findViewById(R.id.ivNavOverview);
        ivNavOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOverview();
            }
        });

        ivNavOverviewTop = (ImageView) findViewById(R.id.ivNavOverviewTop);
        ivNavOverviewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOverview();
            }
        });

        tvExit = (TextView) findViewById(R.id.tvExit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed, so exiting always asks for confirmation.
                onBackPressed();
            }
        });

        tvNavDesc = (TextView) findViewById(R.id.tvNavDesc);
        tvNavDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While navigating, tvNavDesc shows the remaining distance and a tap does nothing.
                // While browsing it shows the continue text and a tap re-locks the camera.
                if (mIsNavStatus == false) {
                    continueNavi();
                }
            }
        });

        mTrafficProgressBar = (TrafficProgressBar) findViewById(R.id.myTrafficProgressBar);
        // Sets the traffic bar colour for each congestion level, from unknown through very jammed.
        mTrafficProgressBar.setUnknownTrafficColor(Color.parseColor("#0091FF"));
        mTrafficProgressBar.setSmoothTrafficColor(Color.parseColor("#00BA1F"));
        mTrafficProgressBar.setSlowTrafficColor(Color.parseColor("#FFBA00"));
        mTrafficProgressBar.setJamTrafficColor(Color.parseColor("#F31D20"));
        mTrafficProgressBar.setVeryJamTrafficColor(Color.parseColor("#A8090B"));
    }

    private void moveToBackground() {
        // The flag is set before finish so that the onStop and onDestroy caused by finish keep the
        // listener registration and the SDK alive, and guidance keeps running with no page shown.
        // The broadcast asks the home page to open; it has no package set.
        isBackgroundMode = true;
        Log.d(TAG, "[moveToBackground] isBackgroundMode=" + isBackgroundMode);

        // 通知打开首页
        Intent intentAction = new Intent("com.voice.openpage");
        intentAction.putExtra("page", "home");
        mContext.sendBroadcast(intentAction);
        finish();
    }

    private void init() {
        // Runs from onCreate and again from onNewIntent on the same instance, so it must tolerate
        // repeated calls. mContext is set first because the helpers below use it.
        Log.d(TAG, "[init]");
        mContext = this;
        initAmapNaviView();
        initAmapNavi();
        // Pushes this page's scene for its whole lifetime. exit pops it.
        SceneManager.INSTANCE.enter(scene);
        mIsNavStatus = true;
        initViews();
        initNaviStrategy();
        initIsVoiceTrigger();
        // initNavRouteStatis reads isBackgroundMode before the next statement resets it. Upload
        // therefore begins only when the page was not re-created from background mode.
        initNavRouteStatis();

        isBackgroundMode = false;

        mNavScoreStatis = NavScoreStatis.getInstance(mContext);
    }

    private void initNavRouteStatis() {
        // Starts upload only for a fresh navigation session. A page re-created after
        // moveToBackground keeps the session that was already uploading.
        Log.d(TAG, "[initNavRouteStatis] isBackgroundMode=" + isBackgroundMode);
        mNavRouteStatis = NavRouteStatis.getInstance(this);

        if (isBackgroundMode == false) {
            mNavRouteStatis.beginUploadNavinfo();
        }
    }

    private void initIsVoiceTrigger() {
        if (mDataIntent != null) {
            // A missing extra or a null intent leaves the flag false.
            isVoiceTrigger = mDataIntent.getBooleanExtra("isVoiceTrigger", false);
        }
    }

    private void initNaviStrategy() {
        // With no intent, mNavStrategy stays as it was, which is null on the first create.
        if (mDataIntent == null) {
            return;
        }

        mNavStrategy = new NavStrategyChoice();

        // Defaults when an extra is missing: avoidCongestion true, the other three false.
        mNavStrategy.noCost = mDataIntent.getBooleanExtra("noCost", false);
        mNavStrategy.avoidCongestion = mDataIntent.getBooleanExtra("avoidCongestion", true);
        mNavStrategy.noHightspeed = mDataIntent.getBooleanExtra("noHightspeed", false);
        mNavStrategy.highspeedFirst = mDataIntent.getBooleanExtra("highspeedFirst", false);

        Log.d(TAG, "[initNaviStrategy]" +
                " noCost=" + mNavStrategy.noCost +
                " avoidCongestion=" + mNavStrategy.avoidCongestion +
                " noHightspeed=" + mNavStrategy.noHightspeed +
                " highspeedFirst=" + mNavStrategy.highspeedFirst);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent replaces getIntent, so startNav reads the new gps flag. init then rebuilds the
        // strategy, the voice trigger flag and the scene from the new intent.
        Log.d(TAG, "[onNewIntent] intent=" + intent);
        super.onNewIntent(intent);
        setIntent(intent);

        mDataIntent = intent;
        init();
    }

    /**
     * Starts guidance in the mode the intent asks for. If the last session was left with the
     * camera unlocked, it locks it again. It then clears the stored remaining values to -1 until
     * the next NaviInfo update.
     */
    private void startNav() {
        // Reads getIntent(), which onNewIntent replaces, so GPS versus emulator mode comes from the
        // latest intent.
        boolean isGetGPS = getIntent().getBooleanExtra("gps", false);
        if (isGetGPS) {
            //GPS模式
            mAMapNavi.startNavi(AMapNavi.GPSNaviMode);
        } else {
            //模拟导航模式
            mAMapNavi.startNavi(AMapNavi.EmulatorNaviMode);
        }

        Log.d(TAG, "startNav isExistAbortNavgation=" + NavStatusManager.isExistAbortNavgation + " gps=" + isGetGPS);

        if (NavStatusManager.isExistAbortNavgation == true) {
            continueNavi();
        }

        NavStatusManager.gRetainDistance = -1;
        NavStatusManager.gRetainTime = -1;
    }

    @Override
    protected void onResume() {
        mIsShown = true;
        instance = this;
        Log.d(TAG, "[onResume] isNeedRestoreStage=" + NavStatusManager.isNeedRestoreStage() + " isBackgroundMode=" + isBackgroundMode + " mIsShown=" + mIsShown);

        super.onResume();

        mAMapNaviView.onResume();

        if (isBackgroundMode == false) {
            mNaviLisCounter.addAMapNaviListener(mAMapNavi, this);

            if (NavStatusManager.isNeedRestoreStage() == true) {
                restoreNavStage();
            } else {
                startNav();
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared here so onCalculateRouteSuccess does not restart guidance while the page is
        // hidden.
        mIsShown = false;
        Log.d(TAG, "[onPause] isBackgroundMode=" + isBackgroundMode + " mIsShown=" + mIsShown);
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop] isBackgroundMode=" + isBackgroundMode);
        super.onStop();

        // The stage, including the current strategy, is saved on every stop, background mode
        // included. Only listener removal depends on the mode.
        saveNavStage();

        if (isBackgroundMode == false) {
            mNaviLisCounter.removeAMapNaviListener(mAMapNavi, this);
        }
    }

    protected void exit() {
        // Ends score statistics, pops the scene, puts voice to sleep and finishes. It is reached
        // from onDestroy, the end of finishNavgation's TTS, onNaviCancel and finishNavActivity, so
        // one page can pass through it twice. For example, finishNavgation calls exit, its finish
        // leads to onDestroy, and onDestroy calls exit again.
        mNavScoreStatis.onEndNav();
        SceneManager.INSTANCE.exit(scene);
        VoiceManager.INSTANCE.sleep();
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");

        // The positive button calls the framework back handler, which finishes the page, and
        // teardown then happens in onDestroy. The negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u786e\u5b9a\u9000\u51fa\u5bfc\u822a\uff1f");
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AbsRouteNaviActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void saveNavStage() {
        // Saves the SDK state together with the current strategy choice so a later onResume can
        // restore the stage.
        NavStatusManager.saveNavStage(mAMapNavi, mNavStrategy);
    }

    private void restoreNavStage() {
        NavStatusManager.restoreNavStage(mAMapNavi);
    }

    @Override
    protected void onDestroy() {
        // Removes both voice listeners before exit so no voice callback reaches a page that is
        // being torn down. Listener removal, upload stop and SDK destruction run only in the
        // foreground. A page finished by moveToBackground leaves those to finishNavActivity.
        Log.d(TAG, "[onDestroy] isBackgroundMode=" + isBackgroundMode);

        super.onDestroy();

        VoiceManager.INSTANCE.removeOnNlpResultListener(onNlpResultListener);
        VoiceManager.INSTANCE.removeOnWakeupListener(onWakeupListener);

        exit();
        if (myLocationHelper != null) {
            myLocationHelper.onDestory();
        }
        mAMapNaviView.onDestroy();

        if (isBackgroundMode == false) {
            mNaviLisCounter.removeAMapNaviListener(mAMapNavi, this);
            stopUploadNavInfo();
            mAMapNavi.destroy();
        }

        // 清除导航的临时数据
        NavStatusManager.clearNavStage();
    }

    protected void finishNavgation() {
        // Speaks the farewell first and calls exit only from the TTS end callback, so the page
        // stays open until the speech finishes.
        VoiceManager.INSTANCE.tts("\u5bfc\u822a\u9000\u51fa", null, new VoiceManager.OnTtsResultListener() {
            @Override
            public void onTtsEnd() {
                exit();
            }
        });
    }

    private void showOverview() {
        // Turns auto-lock back on before showing the whole route, then applies the options and
        // displays the overview.
        options = mAMapNaviView.getViewOptions();
        options.setAutoLockCar(true);
        mAMapNaviView.setViewOptions(options);

        mAMapNaviView.displayOverview();
    }

    private void playKeyChatTTS(String keyControl, String defaultText) {
        // Prefers keyControl. For example, a null keyControl with a non-empty defaultText speaks
        // defaultText. If both are empty, only a warning is logged.
        if (TextUtils.isEmpty(keyControl) && TextUtils.isEmpty(defaultText)) {
            Log.w(TAG, "[playKeyChatTTS] params both are empty");
            return;
        }

        String ttsStr = (!TextUtils.isEmpty(keyControl)) ? keyControl : defaultText;
        VoiceManager.INSTANCE.tts(ttsStr);
    }

    /**
     * 85 不走高速
     * 90 高速优先
     * 95 最快
     * 100 躲避拥堵
     * 105 少收费
     */
    private void changeNaviStrategy(int intent) {
        // Updates the flags so that contradictory pairs stay exclusive. No-highway clears
        // highway-first; highway-first clears no-highway and no-cost; no-cost clears
        // highway-first. Speed-first and avoid-congestion both only set avoidCongestion. Flags
        // build up across commands: no-cost followed by highway-first ends with noCost false,
        // highspeedFirst true and noHightspeed unchanged.
        switch (intent) {
            case VoiceConstants.Intent.INTENT_NAV_STRATEGY_NO_HGIHWAY: {
                mNavStrategy.noHightspeed = true;
                mNavStrategy.highspeedFirst = false;

                break;
            }

            case VoiceConstants.Intent.INTENT_NAV_STRATEGY_HGIHWAY_FIRST: {
                mNavStrategy.highspeedFirst = true;
                mNavStrategy.noHightspeed = false;
                mNavStrategy.noCost = false;

                break;
            }

            case VoiceConstants.Intent.INTENT_NAV_STRATEGY_SPEED_FIRST:
            case VoiceConstants.Intent.INTENT_NAV_STRATEGY_AVOID_CONGESTION: {
                mNavStrategy.avoidCongestion = true;

                break;
            }

            case VoiceConstants.Intent.INTENT_NAV_STRATEGY_NO_COST: {
                mNavStrategy.noCost = true;
                mNavStrategy.highspeedFirst = false;
                break;
            }

            default:
                break;
        }

        // Converts the four flags, with a final false argument, into one SDK strategy value and
        // recalculates the route with it. The new route then arrives through
        // onCalculateRouteSuccess, which restarts guidance when the page is shown in the
        // foreground.
        int strategy = mAMapNavi.strategyConvert(mNavStrategy.avoidCongestion, mNavStrategy.noHightspeed,
                mNavStrategy.noCost, mNavStrategy.highspeedFirst, false);
        mAMapNavi.reCalculateRoute(strategy);

        Log.d(TAG, "[changeNaviStrategy]" +
                " noCost=" + mNavStrategy.noCost +
                " avoidCongestion=" + mNavStrategy.avoidCongestion +
                " noHightspeed=" + mNavStrategy.noHightspeed +
                " highspeedFirst=" + mNavStrategy.highspeedFirst);
    }

    private void continueNavi() {
        // Locks the camera on the car again. This is the same action as the continue text and the
        // continue voice command.
        mAMapNaviView.recoverLockMode();
    }

    private int tryConvertIntent(Semanteme nlpSemanteme) {
        // Returns the default intent, meaning nothing was converted, for a null semanteme, a
        // missing or empty intent parameter, or any value that matches no case.
        if (nlpSemanteme == null) {
            return VoiceConstants.Intent.INTENT_DEFAULT;
        }

        // Logs every parameter so the mapping below can be checked against real recogniser output.
        Map paramMap = nlpSemanteme.getParameters();
        for (Object keyObj : paramMap.entrySet()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) keyObj;
            Log.d(TAG, "paramMap key=" + entry.getKey() + " value=" + entry.getValue());
        }

        String intent = (String) paramMap.get("intent");
        if (TextUtils.isEmpty(intent)) {
            return VoiceConstants.Intent.INTENT_DEFAULT;
        }

        String oper = (String) paramMap.get("\u64cd\u4f5c");
        // Missing operation and mode values become empty strings, so the equals calls and string
        // switches below never get null.
        if (oper == null) {
            oper = "";
        }

        String mode = (String) paramMap.get("\u6a21\u5f0f");
        if (mode == null) {
            mode = "";
        }

        Log.d(TAG, "intent" + intent + " oper=" + oper + " mode=" + mode);
        // English keywords map directly to an intent. Note that closezidong maps to day mode, not
        // to a separate off state. The headup and northup cases also capture key_chat for the
        // reply. Two escaped keys do not return here: the one that checks oper breaks when oper is
        // neither value, and the one with an empty body always breaks. Both then fall to the route
        // preference lookup below.
        switch (intent) {
            case "openroadcondition":
                return VoiceConstants.Intent.INTENT_TRAFFICSTATUSON;

            case "closeroadcondition":
                return VoiceConstants.Intent.INTENT_TRAFFICSTATUSOFF;

            case "\u67e5\u8be2\u8def\u51b5": {
                if (oper.equals("\u6253\u5f00")) {
                    return VoiceConstants.Intent.INTENT_TRAFFICSTATUSON;
                } else if (oper.equals("\u5173\u95ed")) {
                    return VoiceConstants.Intent.INTENT_TRAFFICSTATUSOFF;
                }

                break;
            }

            case "enlargemap":
                return VoiceConstants.Intent.INTENT_ZOOMIN;

            case "reducemap":
                return VoiceConstants.Intent.INTENT_ZOOMOUT;

            case "\u67e5\u8be2\u524d\u65b9\u8def\u7ebf":
                return NavConstants.INTENT_NAV_TIP;

            case "openzidong":
                return VoiceConstants.Intent.INTENT_MAPTYPE_AUTO;

            case "openbaitian":
                return VoiceConstants.Intent.INTENT_MAPTYPE_DAY;

            case "openheiye":
                return VoiceConstants.Intent.INTENT_MAPTYPE_NIGHT;

            case "opendianzigou":
                return VoiceConstants.Intent.INTENT_CAMERA_INFO_ON;

            case "closedianzigou":
                return VoiceConstants.Intent.INTENT_CAMERA_INFO_OFF;

            case "closezidong":
                return VoiceConstants.Intent.INTENT_MAPTYPE_DAY;

            case "fullview":
                return VoiceConstants.Intent.INTENT_DISPLAY_OVERVIEW;

            case "searchpoi":
                return VoiceConstants.Intent.INTENT_LOCATION_POI;

            case "\u67e5\u8be2\u5b9a\u4f4d":
                return VoiceConstants.Intent.INTENT_LOCATION_POI;

            case "searchservicestation":
                return VoiceConstants.Intent.INTENT_SERVICEAREA_COUNT;

            case "searchnextservicestation":
                return VoiceConstants.Intent.INTENT_SERVICEAREA_DISTANCE;

            case "headup":
                mKeyChat = (String) paramMap.get("key_chat");
                return VoiceConstants.Intent.INTENT_CAR_UP_MODE;

            case "northup":
                mKeyChat = (String) paramMap.get("key_chat");
                return VoiceConstants.Intent.INTENT_NORTH_UP_MODE;
            case "\u6cbf\u9014\u641c\u7d22":
                return VoiceConstants.Intent.INTENT_NEARBY_SEARCH;
            case "searchdistence":
                return VoiceConstants.Intent.INTENT_RETAIN_DISTANCE;

            case "searchtime":
                return VoiceConstants.Intent.INTENT_RETAIN_TIME;

            case "\u5bfc\u822a\u8def\u7ebf\u89c4\u5212": {
                break;
            }
            default: {
                // For any other intent key, the operation value is tried first for zoom and
                // overview.
                switch (oper) {
                    case "\u653e\u5927":
                        return VoiceConstants.Intent.INTENT_ZOOMIN;
                    case "\u7f29\u5c0f":
                        return VoiceConstants.Intent.INTENT_ZOOMOUT;
                    case "\u663e\u793a":
                        return VoiceConstants.Intent.INTENT_DISPLAY_OVERVIEW;
                }

                // 按模式切换日夜/自动显示
                switch (mode) {
                    case "\u81ea\u52a8\u6a21\u5f0f":
                        return VoiceConstants.Intent.INTENT_MAPTYPE_AUTO;

                    case "\u591c\u95f4\u6a21\u5f0f": {
                        if (oper.equals("\u6253\u5f00")) {
                            return VoiceConstants.Intent.INTENT_MAPTYPE_NIGHT;
                        }
                        if (oper.equals("\u5173\u95ed")) {
                            return VoiceConstants.Intent.INTENT_MAPTYPE_DAY;
                        }
                        return VoiceConstants.Intent.INTENT_MAPTYPE_AUTO;
                    }

                    case "\u767d\u5929\u6a21\u5f0f": {
                        if (oper.equals("\u6253\u5f00")) {
                            return VoiceConstants.Intent.INTENT_MAPTYPE_DAY;
                        }
                        if (oper.equals("\u5173\u95ed")) {
                            return VoiceConstants.Intent.INTENT_MAPTYPE_NIGHT;
                        }
                        return VoiceConstants.Intent.INTENT_MAPTYPE_AUTO;
                    }

                    default:
                        return VoiceConstants.Intent.INTENT_DEFAULT;
                }
            }
        }

        // Reached only from the two cases that break out of the switch. A missing preference, or
        // one with no matching case, gives the default intent.
        String RoutePreference = (String) paramMap.get("\u8def\u7ebf\u504f\u597d");
        if (TextUtils.isEmpty(RoutePreference)) {
            return VoiceConstants.Intent.INTENT_DEFAULT;
        }
        switch (RoutePreference) {
            case "\u9ad8\u901f\u4f18\u5148":
                return VoiceConstants.Intent.INTENT_NAV_STRATEGY_HGIHWAY_FIRST;

            case "\u4e0d\u8d70\u9ad8\u901f":
                return VoiceConstants.Intent.INTENT_NAV_STRATEGY_NO_HGIHWAY;

            case "\u8eb2\u907f\u62e5\u5835":
                return VoiceConstants.Intent.INTENT_NAV_STRATEGY_AVOID_CONGESTION;

            case "\u5c11\u6536\u8d39":
                return VoiceConstants.Intent.INTENT_NAV_STRATEGY_NO_COST;

            case "\u6700\u5feb":
                return VoiceConstants.Intent.INTENT_NAV_STRATEGY_SPEED_FIRST;
        }

        return VoiceConstants.Intent.INTENT_DEFAULT;
    }


    /**
     * Each call starts a new location request. The helper and its listener are created only once
     * and reused.
     */
    private void speakCurrentPOI() {
        if (myLocationHelper == null) {
            myLocationHelper = new MyLocationHelper(mContext);
            myLocationHelper.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation location) {
                    // Failed or null fixes are ignored and location keeps running, so the next fix
                    // is tried instead.
                    if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                        return;
                    }

                    String addressName = null;
                    // Uses the POI name and falls back to the description. If both are empty,
                    // nothing is spoken and location is not stopped.
                    if (TextUtils.isEmpty(location.getPoiName())) {
                        addressName = location.getDescription();
                    } else {
                        addressName = location.getPoiName();
                    }

                    Log.d(TAG, "[speakCurrentPOI] addressName=" + addressName + " location=" + location);
                    if (TextUtils.isEmpty(addressName)) {
                        return;
                    }

                    String ttsStr = "\u60a8\u5f53\u524d\u7684\u4f4d\u7f6e" + addressName;
                    // Stops location after the first usable fix, so each query produces one spoken
                    // answer.
                    myLocationHelper.stopLocation();
                    VoiceManager.INSTANCE.tts(ttsStr);
                }
            });
        }

        myLocationHelper.startLocation();
    }

    @Override
    public void onInitNaviFailure() {
        Toast.makeText(this, "init navi Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
        // Clears the aborted flag when guidance starts, and starts score statistics for the
        // session.
        NavStatusManager.isExistAbortNavgation = false;
        mNavScoreStatis.onStartNav();
        Log.d(TAG, "onStartNavi type=" + type + " isExistAbortNavgation=" + NavStatusManager.isExistAbortNavgation);
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        Log.v(TAG, "[onLocationChange] location=" + location);

        // Only stored here. Zoom recentering and uploadNavInfo read it later.
        mCurLocation = location;
    }

    @Override
    public void onEndEmulatorNavi() {
        Log.d(TAG, "[onEndEmulatorNavi]");
        // Emulator end and arrival both go through onFinishNav. The page stays open after either.
        onFinishNav();
    }

    @Override
    public void onArriveDestination() {
        Log.d(TAG, "[onArriveDestination]");
        onFinishNav();
    }

    private void onFinishNav() {
        // Clears the aborted flag and ends score statistics and upload. It does not call exit, so
        // the scene and the page remain.
        NavStatusManager.isExistAbortNavgation = false;
        mNavScoreStatis.onEndNav();
        stopUploadNavInfo();
    }

    /**
     * Route results that come through this int[] overload are ignored. The AMapCalcRouteResult
     * overload further down is the one that acts.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfo) {
        // Logs only the first entry, and only for a non-empty array. The array is stored even when
        // it is null or empty, which the voice queries handle.
        if (amapServiceAreaInfo != null && amapServiceAreaInfo.length > 0) {
            Log.d(TAG, "[onServiceAreaUpdate] amapServiceAreaInfos="
                    + amapServiceAreaInfo.length + " info=" + amapServiceAreaInfo[0].getName()
                    + " distance=" + amapServiceAreaInfo[0].getRemainDist() + " type=" + amapServiceAreaInfo[0].getType());
        }

        serviceAreaInfoList = amapServiceAreaInfo;
    }

    @Override
    public void onNaviMapMode(int isLock) {
        Log.d(TAG, "onNaviMapMode isLock=" + isLock + " isExistAbortNavgation=" + NavStatusManager.isExistAbortNavgation);
    }

    @Override
    public void onNaviCancel() {
        Log.d(TAG, "[onNaviCancel]");
        // Cancellation from the navigation view exits directly, without the confirmation dialog or
        // the farewell speech.
        exit();
    }

    @Override
    public boolean onNaviBackClick() {
        // Returning false leaves the view's back handling as it is.
        return false;
    }

    @Override
    public void onNaviSetting() {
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
    public void onNaviViewLoaded() {
    }

    @Override
    public void onMapTypeChanged(int mapType) {
    }

    @Override
    public void onNaviViewShowMode(int i) {
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
    }

    // 更新路名界面
    private void updateRoadInfo(NaviInfo info) {
        // ttsStr is the distance, a space, then two fixed characters. startIndex = length + 1
        // skips the space and endIndex = startIndex + 2 ends the string. For example, a
        // 4-character distance makes a 7-character string, and characters 5 to 6 get the smaller
        // gray style.
        tvRoadName.setText(info.getNextRoadName());
        String distance = NaviUtil.formatKM(info.getCurStepRetainDistance());
        int startIndex = distance.length() + 1;
        int endIndex = startIndex + 2;
        String ttsStr = distance + " \u8fdb\u5165";
        SpannableString spanStr = new SpannableString(ttsStr);
        spanStr.setSpan(new AbsoluteSizeSpan(24, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.remain_distance_gray)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRemainDistance.setText(spanStr);

        // The description is rebuilt only while navigating, so the continue text shown while
        // browsing is not overwritten.
        if (mIsNavStatus) {
            // 剩余时间信息
            String retainDistance = "\u5269\u4f59" + DistanceHelper.getHumanDistance(info.getPathRetainDistance())
                    + " " + DistanceHelper.getHumanTime(info.getPathRetainTime());
            // The first line is the remaining distance and time, and the second line is the
            // arrival time. The +1 skips the newline. For example, a 10-character first line is
            // styled over [0,10) at 18sp black, and [11,end) gets 14sp gray.
            ttsStr = retainDistance + "\n" + DistanceHelper.calcArriveTime(info.getPathRetainTime());

            mSpanNavDesc = new SpannableString(ttsStr);
            mSpanNavDesc.setSpan(new AbsoluteSizeSpan(18, true), 0, retainDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanNavDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, retainDistance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanNavDesc.setSpan(new AbsoluteSizeSpan(14, true), retainDistance.length() + 1, ttsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanNavDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.remain_distance_gray)), retainDistance.length() + 1, ttsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNavDesc.setText(mSpanNavDesc);
        }
    }

    private void updateTrafficProgressBar(NaviInfo info) {
        // Passes the path's total length, the remaining distance and the traffic statuses from
        // getTrafficStatuses(0, 0) to the bar, which draws the progress.
        int totalLength = mAMapNavi.getNaviPath().getAllLength();
        List<AMapTrafficStatus> myTrafficStatus = mAMapNavi.getTrafficStatuses(0, 0);
        mTrafficProgressBar.update(totalLength, info.getPathRetainDistance(), myTrafficStatus);
    }

    private void updateRealSpeed(int realSpeed) {
        // Shows the SDK's integer speed as text, with no unit added.
        tvNavSpeed.setText(String.valueOf(realSpeed));
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        Log.v(TAG, "current speed=" + naviInfo.getCurrentSpeed()
                + " retainDistance=" + naviInfo.getPathRetainDistance()
                + " retainTime=" + naviInfo.getPathRetainTime()
                + " roadname=" + naviInfo.getCurrentRoadName());

        // Updates the views first. It then stores the remaining distance and time that the voice
        // distance and time queries read, refreshes the route-ahead answer, and finally uploads
        // and scores the point.
        updateRoadInfo(naviInfo);
        updateTrafficProgressBar(naviInfo);
        updateRealSpeed(naviInfo.getCurrentSpeed());

        NavStatusManager.gRetainDistance = naviInfo.getPathRetainDistance();
        NavStatusManager.gRetainTime = naviInfo.getPathRetainTime();

        mNavTipInfo = RouteNavHelper.getNavTipInfo(naviInfo);
        if (TextUtils.isEmpty(mNavTipInfo)) {
            Log.w(TAG, "mNavTipInfo=" + mNavTipInfo
                    + " getNextRoadName=" + naviInfo.getNextRoadName()
                    + " getIconType=" + naviInfo.getIconType()
                    + " getCurrentRoadName+" + naviInfo.getCurrentRoadName()
                    + " getCurStepRetainDistance=" + naviInfo.getCurStepRetainDistance());
        }

        uploadNavInfo(naviInfo);
        mNavScoreStatis.onNavInfoUpdate(naviInfo);
    }

    private void stopUploadNavInfo() {
        // Safe to call before statistics exist or more than once.
        if (mNavRouteStatis != null) {
            mNavRouteStatis.stopUploadNavInfo();
        }
    }

    private void uploadNavInfo(NaviInfo naviInfo) {
        // Skips until a location fix exists. The total distance is 0 while the SDK has no path.
        if (mCurLocation == null || mNavRouteStatis == null) {
            Log.w(TAG, "[uploadNavInfo] mCurLocation=" + mCurLocation + " mNavRouteStatis=" + mNavRouteStatis + " naviInfo = " + naviInfo);
            return;
        }

        NaviLatLng curLatLng = mCurLocation.getCoord();

        int totalDistance = 0;
        if (mAMapNavi != null && mAMapNavi.getNaviPath() != null) {
            totalDistance = mAMapNavi.getNaviPath().getAllLength();
        }

        int speed = naviInfo.getCurrentSpeed();
        int remainDistance = naviInfo.getPathRetainDistance();

        NavRouteStatis.NavPoint navPoint = new NavRouteStatis.NavPoint();
        navPoint.longitude = curLatLng.getLongitude();
        navPoint.latitude = curLatLng.getLatitude();
        navPoint.totalDistance = totalDistance;
        navPoint.remainDistance = remainDistance;
        navPoint.speed = speed;

        mNavRouteStatis.uploadNavInfo(navPoint);
    }

    /**
     * Static exit that works even after the page finished in background mode. It clears
     * isBackgroundMode before exit. If the page is still alive, its onDestroy then takes the
     * foreground branch and destroys the SDK.
     */
    public static void finishNavActivity() {
        Log.d(TAG, "[finishNavActivity] instance=" + instance);

        if (instance == null) {
            return;
        }

        isBackgroundMode = false;
        instance.exit();
        // A page closed by moveToBackground is already destroyed and gets no second onDestroy, so
        // that branch runs here.
        if (instance.isDestroyed()) {
            mNaviLisCounter.removeAMapNaviListener(instance.mAMapNavi, instance);
            instance.stopUploadNavInfo();
            instance.mAMapNavi.destroy();
        }
        instance = null;
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
    }

    private void changeToNavStatus() {
        // Navigating layout: hides the browse controls, shows speed and traffic bar, and restores
        // the last description built by updateRoadInfo, which is null before the first update.
        mIsNavStatus = true;

        llRightTopBar.setVisibility(View.GONE);
        mZoomButtonView.setVisibility(View.GONE);

        tvNavSpeed.setVisibility(View.VISIBLE);
        mTrafficProgressBar.setVisibility(View.VISIBLE);
        tvNavDesc.setText(mSpanNavDesc);
    }

    private void changeToNonNavStatus() {
        // Browsing layout: shows the controls and zoom buttons, and replaces the description with
        // the fixed continue text in blue, which a tap acts on.
        mIsNavStatus = false;

        tvNavSpeed.setVisibility(View.GONE);
        mTrafficProgressBar.setVisibility(View.GONE);

        llRightTopBar.setVisibility(View.VISIBLE);
        mZoomButtonView.setVisibility(View.VISIBLE);
        tvNavDesc.setText("\u7ee7\u7eed\u5bfc\u822a");
        tvNavDesc.setTextColor(Color.parseColor("#3B92EF"));
    }

    @Override
    public void onLockMap(boolean isLock) {
        // An unlocked map counts as aborted navigation. startNav and the continue voice command
        // re-lock the camera only when this flag is set.
        NavStatusManager.isExistAbortNavgation = !isLock;
        Log.d(TAG, "onLockMap isLock=" + isLock + " isExistAbortNavgation=" + NavStatusManager.isExistAbortNavgation);

        if (isLock) {
            changeToNavStatus();
        } else {
            changeToNonNavStatus();
        }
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

    /**
     * Foreground recalculations, such as a voice strategy change, restart guidance only while the
     * page is shown. Upload stops first, and startNav then resets the stored remaining values.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        Log.d(TAG, "[onCalculateRouteSuccess] isNeedRestoreStage=" + NavStatusManager.isNeedRestoreStage() + " mIsShown=" + mIsShown
                + " isBackgroundMode=" + isBackgroundMode);
        if (mIsShown && isBackgroundMode == false) {
            stopUploadNavInfo();
            startNav();
        }

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    /**
     * Yaw and congestion recalculation events are not acted on here. Only the route success
     * callback restarts guidance.
     */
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
    public void onPlayRing(int i) {
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    /**
     * Aimless-mode statistics and congestion updates are not used by this page.
     */
    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }
}
