/*
 * Runs a turn-by-turn navigation screen on the AMap navigation SDK. It draws its own next-turn,
 * speed, remaining-trip and traffic widgets from each NaviInfo update, and it answers voice
 * commands while navigation is active. Lifecycle callbacks drive the SDK: onResume registers the
 * page as navi listener and either restores a saved stage or starts GPS or emulated navigation,
 * onStop saves the stage, and onDestroy tears the SDK down unless the page was sent to the
 * background. The static isBackgroundMode flag, currentInstance and the NaviStage statics carry
 * state across page instances, so a backgrounded page stays registered until a later page or
 * finishNavActivity removes it. Voice input arrives through the wake-up, raw-result and NLP
 * listeners added in onCreate; parseSemanteme turns unparsed semantics into the same integer
 * intent codes that onNlpResult dispatches on.
 */
package com.draroren.carassist.bt.nav.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.draroren.carassist.bt.nav.AddressStore;
import com.draroren.carassist.bt.nav.AppResources;
import com.draroren.carassist.bt.nav.map.DistanceHelper;
import com.draroren.carassist.bt.nav.map.LocationClient;
import com.draroren.carassist.bt.nav.utils.DrawableUtils;
import com.draroren.carassist.bt.nav.utils.NavPackageUtils;
import com.draroren.carassist.bt.nav.utils.NavUtils;
import com.draroren.carassist.bt.nav.utils.TurnDistanceFormatter;
import com.draroren.carassist.bt.nav.view.MyZoomButtonView;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.scene.Scene;
import com.draroren.carassist.bt.voice.scene.SceneManager;

import com.draroren.carassist.bt.voice.recognition.ResultCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AMapNaviView 页面展示类
 */
public class RouteNaviActivity2 extends Activity implements AMapNaviViewListener,
                                                              AMapNaviListener {

    private static final String TAG = "AbsRouteNaviActivity";

    /**
     * 地图View
     */
    private AMapNaviView naviView;
    /**
     * 地图View元素设置
     */
    private AMapNaviViewOptions viewOptions;
    /**
     * 返回按钮
     */
    private TextView backButton;
    /**
     * 锁车时显示剩余信息，非锁定时显示"继续导航"
     */
    private TextView naviToggleText;
    /**
     * 下一次导航的距离
     */
    private TextView nextTurnDistanceText;
    /**
     * 下一次导航的 道路名
     */
    private TextView nextRoadNameText;
    /**
     * 锁车时的 车速 文本
     */
    private TextView speedText;
    /**
     * 路况进度条
     */
    private TrafficProgressBar trafficProgressBar;
    /**
     * 信息布局
     */
    private LinearLayout infoLayout;
    /**
     * 全览状态的时候，显示 继续导航布局（非锁定时候有效）
     */
    private LinearLayout recoverLayout;
    /**
     * 进入后台按钮
     */
    private ImageView backgroundButton;
    /**
     * 全览按钮
     */
    private ImageView overviewButton;
    /**
     * 另一个全览入口
     */
    private ImageView fullViewButton;

    /**
     * Set to this activity in init, and used for dialogs, toasts, AddressStore lookups, broadcasts
     * and the location client.
     */
    private Context context;

    /**
     * SDK singleton fetched in initNavi with the application context; it can outlive this page in
     * background mode, which is why listener removal and destroy are made conditional on
     * isBackgroundMode.
     */
    private AMapNavi aMapNavi;

    /**
     * True between onResume and onPause; onCalculateRouteSuccess starts navigation only while it
     * is true, so a route finished while the page is hidden does not start navigation.
     */
    private boolean isShown;

    /**
     * 下一个路口显示
     */
    private NextTurnTipView nextTurnTipView;
    /**
     * 放大缩小按钮
     */
    private MyZoomButtonView zoomButton;
    /**
     * 路况按钮
     */
    private TrafficButtonView trafficButton;

    /**
     * Follows the lock state reported by onLockMap. While true, each info update rewrites the
     * remaining-trip summary in naviToggleText; while false, a tap on that text recovers lock
     * mode.
     */
    private boolean isLockedMode;
    /**
     * 是否是后台模式
     */
    public static boolean isBackgroundMode;
    /**
     * 记录 全览时，显示的剩余距离、时间、预计到达时间
     */
    private SpannableString remainSummary;

    /**
     * Created lazily by the first current-position query and stopped in onDestroy if it exists.
     */
    private LocationClient poiLocator;

    /**
     * Launch intent, replaced in onNewIntent; init reads the strategy flags and the voice-trigger
     * flag from it.
     */
    private Intent intent;

    /**
     * Route preference flags, seeded from intent extras and changed by voice commands before each
     * route recalculation; saved with the stage in saveNaviState.
     */
    private NaviStrategy naviStrategy;

    /**
     * Statistics singleton; started in init unless the previous page went to the background, and
     * restarted around each successful recalculation.
     */
    private RouteStatistics routeStatistics;

    /**
     * Last car position from onLocationChange. It is null until the first fix, and then zoom
     * commands skip recentring and uploadNavInfo returns early.
     */
    private AMapNaviLocation currentLocation;
    /**
     * Static so that a later page, or finishNavActivity, can unregister a listener that an earlier
     * page registered.
     */
    private static NavUtils naviHelper = new NavUtils();
    /**
     * Most recently resumed page. It is kept after that page is destroyed in background mode, so
     * that it can still be unregistered and cleaned up.
     */
    private static RouteNaviActivity2 currentInstance;

    /**
     * 是否为语音唤醒引导模式
     */
    private boolean isVoiceTrigger;

    /**
     * Started by onStartNavi, fed by every info update and stopped on arrival, end of emulation or
     * exitNavi.
     */
    private NaviRecorder naviRecorder;
    /**
     * Rebuilt by NavTipBuilder on every info update and spoken for intent 10001; while it is empty
     * that command returns false.
     */
    private String navTipInfo;
    /**
     * Reply text that parseSemanteme takes from the key_chat parameter for head-up and north-up
     * only; playKeyChatTts speaks it instead of the default reply. It keeps its last value between
     * commands.
     */
    private String keyChat;

    /**
     * Scene entered in init and on each wake-up, and left in exitNavi. Its callback speaks the
     * key_chat text from the result map when present and always reports true.
     */
    private Scene navScene = new Scene("SCENE_NAME_NAV", false, false, false,
                                       new ResultCallback<HashMap<String, Object>, Boolean>() {
                                           @Override
                                           public Boolean onResult(HashMap<String, Object> data) {

                                               String nluChat = (String) data.get("key_chat");
                                               Log.d(TAG, "[onSceneCallback] nluChat=" + nluChat);

                                               if (!TextUtils.isEmpty(nluChat)) {
                                                   VoiceManager.instance
                                                           .speakNoCallback(nluChat);
                                               }

                                               return true;
                                           }
                                       });
    /**
     * Latest array from onServiceAreaUpdate. Each update replaces it wholesale, and it may be null
     * or empty; intents 76 and 77 read it.
     */
    private AMapServiceAreaInfo[] serviceAreaInfos;     // 服务区信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content is set.
        setContentView(AppResources.LayoutRes.activity_route_navi);

        intent = getIntent();

        /***
         * 获取地图控件引用
         */
        naviView = (AMapNaviView) findViewById(AppResources.IdRes.navi_view);
        // The navi view receives the saved state before init configures its options and attaches
        // the lazy widgets.
        naviView.onCreate(savedInstanceState);
        init();

        // Listeners are added once per page and removed in onDestroy; init, which onNewIntent
        // repeats, does not add them again.
        VoiceManager.instance.addNlpResultListener(nlpResultListener);
        VoiceManager.instance.addWakeupListener(wakeupListener);
    }


    /**
     * 初始化 NaviView 相关的
     */
    private void initNaviView() {
        // Lock, overview and cancel events from the view come back to this page through the
        // AMapNaviViewListener methods such as onLockMap and onNaviCancel.
        naviView.setAMapNaviViewListener(this);
        viewOptions = naviView.getViewOptions();
        viewOptions.setAutoLockCar(true);
        // 导航底部布局VIew
        viewOptions.setLayoutVisible(false);
        // 是否显示路况光柱
        viewOptions.setTrafficBarEnabled(false);
        // Options are read, changed and written back; every voice command that touches view
        // options repeats this read-modify-write pattern on the current options.
        naviView.setViewOptions(viewOptions);


        // 自定义路况按钮
        trafficButton = (TrafficButtonView) findViewById(AppResources.IdRes.traffic_button);
        Drawable backGround = DrawableUtils.getDrawable(this, AppResources.DrawableRes.traffic_halo_background);     //光环的背景
        Drawable buttonBackGroud = DrawableUtils.getDrawable(this, AppResources.DrawableRes.traffic_button_background);    //按钮背景
        // The halo and the button get separate drawables, which replace the traffic button's
        // default look.
        trafficButton.reDrawBackground(backGround, buttonBackGroud);
        // As lazy views, these widgets are updated by the SDK itself, so the page only supplies
        // their look and their visibility.
        naviView.setLazyTrafficButtonView(trafficButton);

        zoomButton = (MyZoomButtonView) findViewById(AppResources.IdRes.zoom_button);
        naviView.setLazyZoomButtonView(zoomButton);

        // 设置显示下一个路口的引用控件
        nextTurnTipView = (NextTurnTipView) findViewById(AppResources.IdRes.next_turn_tip_view);
        naviView.setLazyNextTurnTipView(nextTurnTipView);

    }


    /**
     * 启动导航必须的初始化
     */
    private void initNavi() {
        // The same SDK instance is returned to every page, so listeners registered by earlier
        // pages stay attached until they are removed.
        aMapNavi = AMapNavi.getInstance(this.getApplicationContext());

        // Built-in voice guidance is on; the wake-up listener pauses it with stopSpeak and resumes
        // it with startSpeak.
        aMapNavi.setUseInnerVoice(true);
        // 设置模拟导航的行车速度
        aMapNavi.setEmulatorNaviSpeed(120);
    }

    /**
     * Coordinates the SDK's spoken guidance with the voice assistant: guidance is muted when the
     * assistant wakes and resumed when it sleeps.
     */
    private VoiceManager.OnWakeupListener wakeupListener
            = new VoiceManager.OnWakeupListener() {

        @Override
        public void onSleep() {
            // Guidance resumes once the assistant goes back to sleep, undoing the stopSpeak done
            // in onWakeup.
            aMapNavi.startSpeak();
        }

        @Override
        public String onWakeup() {
            //语音唤醒时,进入导航场景;播放语气词
            Scene topScene = SceneManager.INSTANCE.getTopScene();
            /**
             * if current topscene is controlled by {@link}AlertService,
             * we don't need callback plays.
             */
            if (topScene != null && topScene.isCustomAlert()) {
                // With an alert scene on top, both the scene stack and navigation speech are left
                // as they are.
                return null;
            }
            AlertService.showDefaultVoiceTips(RouteNaviActivity2.this);
            // Pushing navScene makes its callback answer any reply text in the next recognition
            // result.
            SceneManager.INSTANCE.enterScene(navScene);

            //语音唤醒时,暂停语音播报
            aMapNavi.stopSpeak();
            return null;
        }
    };

    /**
     * Returned for commands outside the navigation domain and after an exception; it starts as
     * false.
     */
    private boolean nlpIntercept=false;

    private VoiceManager.OnNlpResultListener nlpResultListener
            = new VoiceManager.OnNlpResultListener() {

        @Override
        public void onRawResult(String result,int mode) {
            Log.d(TAG, "rawResult:" + result);
            // Matching is by prefix, so "退出导航吧" matches "退出导航", while a phrase with other words
            // before the keyword does not.
            String[] disableKeyWorks = new String[] {
                    "停止导航", "结束导航", "退出导航"
                                                    , "关闭导航", "关闭地图", "退出地图"
            };
            if(TextUtils.isEmpty(result)){
                return;
            }
            for (String words : disableKeyWorks) {
                // Mode 1 asks for confirmation in a dialog, and any other mode exits at once. The
                // break stops after the first matching keyword, so at most one dialog or exit
                // happens.
                if (result.startsWith(words)) {
                    //退出导航
                    if(mode==1){
                        new AlertDialog.Builder(RouteNaviActivity2.this)
                                .setTitle("确定要退出导航吗")
                                .setPositiveButton(android.R.string.ok,
                                                   new DialogInterface.OnClickListener() {
                                                       @Override
                                                       public void onClick(DialogInterface dialog, int which) {
                                                           exitWithTts();
                                                       }
                                                   })
                                .setNegativeButton(android.R.string.cancel,
                                                   null)
                                .create()
                                .show();
                    }else{
                        //直接退出导航
                        exitWithTts();
                    }
                    break;
                }
            }
        }

        @Override
        public boolean onNlpResult(Semanteme inputResult) {
            // When an alert scene is on top it owns the dialogue, and the result is returned as
            // not handled.
            Scene topScene = SceneManager.INSTANCE.getTopScene();
            /**
             * if current topscene is controlled by {@link}AlertService,
             * we don't need callback plays.
             */
            if (topScene != null && topScene.isCustomAlert()) {
                return false;
            }
            Log.d(TAG, "onNlpResult:" + inputResult);

            try {
                // The action is the domain and the intent the command; onNlpResult dispatches on
                // the integer intent, whether it arrives set or is rebuilt by parseSemanteme.
                int action = inputResult.getAction();
                int originIntent = inputResult.getIntent();

                // 8 为导航领域
                if (action != 8) {
                    // Outside the navigation domain the progress indicator is reset to 0 before
                    // the field value is returned.
                    VoiceManager.instance.onProgress(0);
                    return nlpIntercept;
                }

                int intent = originIntent;
                // -1 表示没有解析出意图，需要从参数中再解析
                if (intent == -1) {
                    // parseSemanteme maps parameter words onto the same codes; it can also set
                    // keyChat as a side effect.
                    intent = parseSemanteme(inputResult);

                    if (intent == -1) {
                        return false;
                    }
                }

                Log.d(TAG, "domain=" + action + " intent=" + intent + " nlpIntercept=" + nlpIntercept);
                String tips = null;

                // Each branch below returns true once it has acted or spoken. False is returned
                // for home and company when the address exists, for 10001 when there is no tip
                // text, and when parsing found no intent.
                if (intent == 20) {
                    // 回家
                    if (!AddressStore.getInstance(context).hasHomeAddress()) {
                        VoiceManager.instance.speakNoCallback(
                                "尚未设置家的地址，您可以退出导航再对我说设置家的地址");
                        return true;
                    } else {
                        // With a home address stored, the command is not handled here.
                        return false;
                    }
                } else if (intent == 21) {
                    // 去公司
                    if (!AddressStore.getInstance(context).hasCompanyAddress()) {
                        VoiceManager.instance.speakNoCallback(
                                "尚未设置公司的地址，您可以退出导航再对我说设置公司的地址");
                        return true;
                    } else {
                        return false;
                    }
                } else if (intent == 95 || intent == 100) {
                    // 95 and 100 both set avoid-congestion. changeNaviStrategy starts the
                    // recalculation before the reply is spoken; navigation restarts later in
                    // onCalculateRouteSuccess.
                    changeNaviStrategy(intent);
                    VoiceManager.instance.speakNoCallback("好的");
                    return true;
                } else if (intent == 85) {
                    // 85, 90 and 105 take the same path, with the flag changes listed in
                    // changeNaviStrategy.
                    changeNaviStrategy(intent);
                    VoiceManager.instance.speakNoCallback("好的");
                    return true;
                } else if (intent == 90) {
                    changeNaviStrategy(intent);
                    VoiceManager.instance.speakNoCallback("好的");
                    return true;
                } else if (intent == 105) {
                    changeNaviStrategy(intent);
                    VoiceManager.instance.speakNoCallback("好的");
                    return true;
                }  else if (intent == 86) {
                    // The exit waits for the spoken "导航退出" to end before exitNavi finishes the
                    // page.
                    exitWithTts();
                    return true;
                } else if (intent == 10001) {
                    // navTipInfo is empty until the first info update, and also whenever
                    // NavTipBuilder produced nothing for the latest update.
                    if (TextUtils.isEmpty(navTipInfo)) {
                        return false;
                    }
                    VoiceManager.instance.speakNoCallback(navTipInfo);
                    return true;
                }else if (intent == 79) {
                    // 车头朝上
                    playKeyChatTts(keyChat, "好的");
                    naviView.setNaviMode(0);
                    return true;
                }else if (intent == 80) {
                    // 正北朝上
                    playKeyChatTts(keyChat, "好的");
                    naviView.setNaviMode(1);
                    return true;
                }else if (intent == 69) {
                    // 自动模式：按当前时间切换地图类型
                    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    // Night covers hours 0 through 5 and 18 through 23. For example, hour 19
                    // selects the night map type and hour 7 the normal one.
                    if (hour >= 0 && hour < 6 || hour >= 18 && hour <= 23) {
                        naviView.getMap()
                                .setMapType(AMap.MAP_TYPE_NIGHT);
                    } else {
                        naviView.getMap()
                                .setMapType(AMap.MAP_TYPE_NORMAL);
                    }
                    VoiceManager.instance.speakNoCallback("好的，已切换");

                    return true;
                }else if (intent == 68) {
                    // 夜间模式
                    viewOptions = naviView.getViewOptions();
                    // Unlike 69, which sets the map type directly, 68 and 67 switch the navi
                    // view's night option.
                    viewOptions.setNaviNight(true);
                    naviView.setViewOptions(viewOptions);
                    VoiceManager.instance.speakNoCallback("好的，已切换");

                    return true;
                }else if (intent == 67) {
                    // 白天模式
                    viewOptions = naviView.getViewOptions();
                    viewOptions.setNaviNight(false);
                    naviView.setViewOptions(viewOptions);
                    VoiceManager.instance.speakNoCallback("好的，已切换");
                    return true;
                }else if (intent == 63) {
                    //地图缩放控件-放大
                    if (currentLocation != null) {
                        // When a car position is known, the camera is recentred on it before the
                        // zoom level changes.
                        LatLng latlng = new LatLng(currentLocation.getCoord()
                                                           .getLatitude(),
                                                   currentLocation.getCoord()
                                                           .getLongitude());
                        naviView.getMap()
                                .moveCamera(CameraUpdateFactory
                                                    .newLatLng(latlng));
                    }
                    viewOptions = naviView.getViewOptions();
                    int currentLevel = viewOptions.getZoom();
                    // 18 is the upper bound checked here. At 18 only a toast appears; otherwise
                    // the level rises by one, e.g. 16 becomes 17. The spoken reply follows in both
                    // cases.
                    if (currentLevel == 18) {
                        Toast.makeText(context, "已经缩放到最大", Toast.LENGTH_SHORT).show();
                    } else {
                        currentLevel = currentLevel + 1;
                        viewOptions.setZoom(currentLevel);
                        naviView.setViewOptions(viewOptions);
                    }
                    VoiceManager.instance.speakNoCallback("已放大");
                    return true;
                }else if (intent == 64) {
                    //地图缩放控件-缩小
                    if (currentLocation != null) {
                        LatLng latlng = new LatLng(currentLocation.getCoord()
                                                           .getLatitude(),
                                                   currentLocation.getCoord()
                                                           .getLongitude());
                        naviView.getMap()
                                .moveCamera(CameraUpdateFactory
                                                    .newLatLng(latlng));
                    }
                    viewOptions = naviView.getViewOptions();
                    int currentLevel = viewOptions.getZoom();
                    // 14 is the lower bound. For example, 15 becomes 14, and a further request
                    // only shows the toast while "已缩小" is still spoken.
                    if (currentLevel == 14) {
                        Toast.makeText(context, "已经缩放到最小", Toast.LENGTH_SHORT).show();

                    } else {
                        currentLevel = currentLevel - 1;
                        viewOptions.setZoom(currentLevel);
                        naviView.setViewOptions(viewOptions);
                    }
                    VoiceManager.instance.speakNoCallback("已缩小");
                    return true;
                }else if (intent == 65) {
                    //打开路况
                    naviView.setTrafficLine(true);
                    VoiceManager.instance.speakNoCallback("路况已开启");
                    return true;
                }else if (intent == 66) {
                    //关闭路况
                    naviView.setTrafficLine(false);
                    VoiceManager.instance.speakNoCallback("路况已关闭");
                    return true;
                }else if (intent == 73) {
                    //剩余距离查询
                    String answerString = "距离目的地还有"
                            + DistanceHelper
                            .formatDistance(NaviStage.remainDistance) + ", 大约需要"
                            + DistanceHelper
                            .formatDuration((float) NaviStage.remainTime);
                    // NaviStage.remainDistance and remainTime are reset to -1 by startNavi and
                    // filled in by each onNaviInfoUpdate, so a query before the first update
                    // formats -1.
                    VoiceManager.instance.speakNoCallback(answerString);
                    return true;
                }else if (intent == 74) {
                    //剩余时间查询
                    String answerString = "距离目的地大约需要"
                            + DistanceHelper
                            .formatDuration((float) NaviStage.remainTime) + ", 还有"
                            + DistanceHelper
                            .formatDistance(NaviStage.remainDistance);
                    VoiceManager.instance.speakNoCallback(answerString);
                    return true;
                }else if (intent == 75) {
                    speakCurrentPoi();
                    return true;
                }else if (intent == 76) {
                    // 下一个服务区
                    if (serviceAreaInfos != null && serviceAreaInfos.length > 0) {
                        // Only the first entry with type 0 is spoken. If no entry has type 0, tips
                        // stays null and the not-found reply is used.
                        for (AMapServiceAreaInfo info : serviceAreaInfos) {
                            if (info.getType() == 0) {
                                tips = "下一个服务区距离您" + DistanceHelper.formatDistance(
                                        info.getRemainDist());
                                VoiceManager.instance.speakNoCallback(tips);
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(tips)) {
                            VoiceManager.instance.speakNoCallback("未找到服务区");
                        }
                    } else {
                        VoiceManager.instance.speakNoCallback("未找到服务区");
                    }
                    return true;
                }else if (intent == 77) {
                    Log.i(TAG, "serviceAreaInfoList=" + serviceAreaInfos);
                    if (serviceAreaInfos == null) {
                        tips = "没有查询到服务区信息";
                    } else {
                        // Counts entries with type 0; e.g. types 0, 1, 0 give "您前方有2个服务区". An
                        // empty array counts 0, while a null array gets its own reply.
                        int count = 0;
                        for (AMapServiceAreaInfo info : serviceAreaInfos) {
                            if (info.getType() == 0) {
                                count += 1;
                            }
                        }
                        if (count == 0) {
                            tips = "您前方没有服务区";
                        } else {
                            tips = "您前方有" + count + "个服务区";
                        }
                    }
                    VoiceManager.instance.speakNoCallback(tips);
                    return true;
                }else if (intent == 78) {
                    //继续导航
                    if (NaviStage.isExistAbortNavigation) {
                        // isExistAbortNavigation is true only after onLockMap reported an unlock,
                        // so with the map already locked this command does nothing but still
                        // returns true.
                        recoverLockMode();
                    }
                    return true;
                }else if (intent == 70) {
                    viewOptions = naviView.getViewOptions();
                    // Camera info updates are switched through the view options, like the day and
                    // night commands.
                    viewOptions.setCameraInfoUpdateEnabled(true);
                    naviView.setViewOptions(viewOptions);
                    VoiceManager.instance.speakNoCallback("电子狗已打开");
                    return true;
                }else if (intent == 71) {
                    //电子狗关闭
                    viewOptions = naviView.getViewOptions();
                    viewOptions.setCameraInfoUpdateEnabled(false);
                    naviView.setViewOptions(viewOptions);
                    VoiceManager.instance.speakNoCallback("电子狗已关闭");
                    return true;
                }else if (intent == 72) {
                    // Shows the whole route through showOverview, the same path the two overview
                    // buttons use.
                    showOverview();
                    VoiceManager.instance.speakNoCallback("好的");
                    return true;
                }else if (intent == 81) {
                    //沿途搜索，发送给poi处理
                    Log.d(TAG, "Intent.INTENT_NEARBY_SEARCH");
                    // The nearby search is handed on by broadcast. The copied Semanteme carries
                    // the resolved code 81, so the receiver gets a set intent even when the
                    // original was -1.
                    SceneManager.INSTANCE.enterScene(SceneManager.NAV_SCENE);
                    Semanteme outputResult1 = new Semanteme();
                    outputResult1.setAction(inputResult.getAction());
                    outputResult1.setIntent(intent);
                    outputResult1.setParameters(inputResult.getParameters());

                    Intent intentToPoi = new Intent("com.draroren.carassist.bt.voice.NAV.action");
                    // The broadcast is limited to the package that NavPackageUtils returns for
                    // this context.
                    intentToPoi.setPackage(NavPackageUtils.getTargetPackage(context));
                    intentToPoi.putExtra("semanteme.result", outputResult1);
                    sendBroadcast(intentToPoi);
                    return true;
                }
            } catch (Exception e) {
                // Any exception in the dispatch, including a failed cast inside parseSemanteme,
                // ends here and falls through to returning nlpIntercept.
                e.printStackTrace();
            }
            return nlpIntercept;
        }
    };

    /**
     * 初始化
     */
    private void init() {
        // init runs from onCreate and again on each onNewIntent, so the scene is re-entered and
        // the strategy, trigger flag and statistics are set up again each time.
        Log.d(TAG, "[init]");
        context = this;

        // 初始化地图
        initNaviView();

        /***
         * 初始化导航
         */
        initNavi();

        SceneManager.INSTANCE.enterScene(navScene);
        // isLockedMode starts true, in line with auto lock, until onLockMap reports otherwise.
        isLockedMode = true;
        // 初始化各个UI控件
        initControls();
        // 初始化策略选项
        initNaviStrategy();
        // 初始化语音唤醒导航相关
        initVoiceTrigger();
        // 初始化导航统计
        initNavRouteStatistics();
        // The reset comes after initNavRouteStatistics. That call therefore still sees the flag
        // left by a page sent to the background and does not restart statistics; onResume then
        // sees false and registers this page.
        isBackgroundMode = false;

        // NaviRecorder is fetched as an instance for the context; exitNavi and the info callbacks
        // need it, so they depend on init having run.
        naviRecorder = NaviRecorder.getInstance(context);
    }

    private void initNavRouteStatistics() {
        Log.d(TAG,
              "[initNavRouteStatis] isBackgroundMode=" + isBackgroundMode);
        routeStatistics = RouteStatistics.getInstance(this);
        // Statistics already running for a backgrounded navigation are left alone instead of being
        // started again.
        if (!isBackgroundMode) {
            routeStatistics.start();
        }
    }

    private void initVoiceTrigger() {
        if (intent != null) {
            // Defaults to false when the extra is absent; with no intent the field keeps its
            // previous value.
            isVoiceTrigger = intent.getBooleanExtra("isVoiceTrigger", false);
        }
    }

    private void initNaviStrategy() {
        if (intent == null) {
            return;
        }
        // A fresh strategy is built on every init, so changes made by voice are replaced by the
        // intent's extras after onNewIntent.
        naviStrategy = new NaviStrategy();
        naviStrategy.noCost = intent.getBooleanExtra("noCost", false);
        // Avoid-congestion defaults to true and the other three flags to false; the no-highway
        // flag is read from the key "noHightspeed".
        naviStrategy.avoidCongestion = intent.getBooleanExtra("avoidCongestion", true);
        naviStrategy.noHighspeed = intent.getBooleanExtra("noHightspeed", false);
        naviStrategy.highspeedFirst = intent.getBooleanExtra("highspeedFirst", false);
        Log.d(TAG, "[initNaviStrategy]" + " noCost="
                + naviStrategy.noCost + " avoidCongestion="
                + naviStrategy.avoidCongestion + " noHightspeed="
                + naviStrategy.noHighspeed
                + " highspeedFirst="
                + naviStrategy.highspeedFirst);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "[onNewIntent] intent=" + intent);
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which startNavi reads for the gps
        // extra.
        setIntent(intent);

        this.intent = intent;
        // Re-running init rebuilds the view setup, controls and strategy, but the voice listeners
        // from onCreate are not added again.
        init();
    }

    private void initControls() {
        infoLayout = (LinearLayout) findViewById(AppResources.IdRes.info_layout);

        nextTurnDistanceText = (TextView) findViewById(
                AppResources.IdRes.next_turn_distance_text);
        nextRoadNameText = (TextView) findViewById(
                AppResources.IdRes.next_road_name_text);

        recoverLayout = (LinearLayout) findViewById(AppResources.IdRes.recover_layout);

        speedText = (TextView) findViewById(AppResources.IdRes.speed_text);

        backgroundButton = (ImageView) findViewById(
                AppResources.IdRes.background_button);
        // Sends navigation to the background through moveToBackground.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBackground();
            }
        });

        overviewButton = (ImageView) findViewById(AppResources.IdRes.overview_button);
        // The overview button and the full-view button both call showOverview.
        overviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverview();
            }
        });

        fullViewButton = (ImageView) findViewById(AppResources.IdRes.full_view_button);
        fullViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverview();
            }
        });

        backButton = (TextView) findViewById(AppResources.IdRes.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so this button asks for the same confirmation as
                // the system back key.
                onBackPressed();
            }
        });

        naviToggleText = (TextView) findViewById(AppResources.IdRes.navi_toggle_text);
        naviToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle text acts as a button only while the map is unlocked, when it shows
                // "继续导航".
                if (!isLockedMode) {
                    recoverLockMode();
                }
            }
        });

        trafficProgressBar = (TrafficProgressBar) findViewById(
                AppResources.IdRes.traffic_progress_bar);
        // Each traffic state gets a fixed colour: unknown, smooth, slow, jam and very jam.
        trafficProgressBar
                .setUnknownTrafficColor(Color.parseColor("#0091FF"));
        trafficProgressBar
                .setSmoothTrafficColor(Color.parseColor("#00BA1F"));
        trafficProgressBar.setSlowTrafficColor(Color.parseColor("#FFBA00"));
        trafficProgressBar.setJamTrafficColor(Color.parseColor("#F31D20"));
        trafficProgressBar
                .setVeryJamTrafficColor(Color.parseColor("#A8090B"));
    }

    /**
     * 转入后台导航模式
     */
    private void moveToBackground() {
        // The static flag is set before finish, so the following onStop and onDestroy skip
        // listener removal, the statistics stop and SDK destroy. Navigation keeps running with
        // this finished page still registered until a later page's onResume or finishNavActivity
        // removes it.
        isBackgroundMode = true;
        Log.d(TAG, "[moveToBackground] isBackgroundMode=" + isBackgroundMode);
        // The "com.voice.openpage" broadcast asks for the page named "home" before this activity
        // finishes.
        Intent intent = new Intent("com.voice.openpage");
        intent.putExtra("page", "home");
        context.sendBroadcast(intent);
        finish();
    }

    /**
     * 启动导航并处理导航数据等
     */
    private void startNavi() {
        // Any launch without gps set to true runs the emulator at the speed set in initNavi.
        boolean isGps = getIntent().getBooleanExtra("gps", false);
        if (isGps) {
            // GPS模式启动导航
            aMapNavi.startNavi(AMapNavi.GPSNaviMode);
        } else {
            // 模拟模式启动导航
            aMapNavi.startNavi(AMapNavi.EmulatorNaviMode);
        }
        Log.d(TAG, "startNav isExistAbortNavgation="
                + NaviStage.isExistAbortNavigation + " gps=" + isGps);
        // A map that was unlocked before navigation restarted is returned to the locked view.
        if (NaviStage.isExistAbortNavigation) {
            recoverLockMode();
        }
        // -1 marks the remaining distance and time as unknown until the next onNaviInfoUpdate.
        NaviStage.remainDistance = -1;
        NaviStage.remainTime = -1;
    }

    @Override
    protected void onResume() {
        // isShown is set before anything else so that a route success arriving during resume can
        // start navigation.
        isShown = true;
        // A page left for the background is destroyed but still registered; this page takes its
        // place as navi listener.
        if (currentInstance != null && currentInstance != this && currentInstance.isDestroyed()) {
            naviHelper.removeNaviListener(aMapNavi, currentInstance);
        }
        // Later static calls such as finishNavActivity act on this page from here on.
        currentInstance = this;
        Log.d(TAG, "[onResume]"
                + " isNeedRestoreStage=" + NaviStage.isNeedRestoreStage()
                + " isBackgroundMode=" + isBackgroundMode
                + " mIsShown=" + isShown);
        super.onResume();
        naviView.onResume();
        // A saved stage is restored when NaviStage says one is needed; otherwise navigation starts
        // afresh in startNavi.
        if (!isBackgroundMode) {
            naviHelper.addNaviListener(aMapNavi, this);
            if (NaviStage.isNeedRestoreStage()) {
                restoreNaviState();
            } else {
                startNavi();
            }
        }
    }

    @Override
    protected void onPause() {
        // From here on, onCalculateRouteSuccess no longer starts navigation.
        isShown = false;
        Log.d(TAG, "[onPause]"
                + " isBackgroundMode=" + isBackgroundMode
                + " mIsShown=" + isShown);
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop] isBackgroundMode=" + isBackgroundMode);
        super.onStop();
        // The stage is saved on every stop, including the background case, so a later page's
        // onResume can restore it.
        saveNaviState();
        if (!isBackgroundMode) {
            naviHelper.removeNaviListener(aMapNavi, this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy] isBackgroundMode=" + isBackgroundMode);
        super.onDestroy();

        VoiceManager.instance.removeNlpResultListener(nlpResultListener);
        VoiceManager.instance.removeWakeupListener(wakeupListener);

        // exitNavi runs here too, so every way out of the page stops the recorder, leaves the
        // scene and puts the voice assistant to sleep.
        exitNavi();
        if (poiLocator != null) {
            poiLocator.stopLocation();
        }
        naviView.onDestroy();
        // Skipped for a page sent to the background, whose navigation keeps running;
        // finishNavActivity performs these steps later.
        if (!isBackgroundMode) {
            naviHelper.removeNaviListener(aMapNavi, this);
            stopRouteStatistics();
            aMapNavi.destroy();
        }

        // The shared stage is cleared on every destroy, background case included.
        NaviStage.clear();
    }

    protected void exitWithTts() {
        // The empty second argument is passed as null; exitNavi runs only from the end-of-speech
        // callback, so the page stays open while the message plays.
        VoiceManager.instance.playTts(
                "导航退出",
                null,
                new VoiceManager.OnTtsResultListener() {
                    @Override
                    public void onTtsEnd() {
                        exitNavi();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");
        // Only the confirm button reaches the default back handling, which finishes the page and
        // so leads to onDestroy's cleanup; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定退出导航？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RouteNaviActivity2.super.onBackPressed();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    protected void exitNavi() {
        // Stops recording, leaves the voice scene, puts the assistant to sleep and finishes;
        // onDestroy calls it again after a finish started elsewhere.
        naviRecorder.stop();
        SceneManager.INSTANCE.exitScene(navScene);
        VoiceManager.instance.enterSleep();
        finish();
    }

    private void saveNaviState() {
        // The strategy is saved with the navigation state, so a restored stage knows the
        // preferences in force.
        NaviStage.saveStage(aMapNavi, naviStrategy);
    }

    private void restoreNaviState() {
        // Used from onResume in place of startNavi when NaviStage reports a saved stage.
        NaviStage.restoreStage(aMapNavi);
    }

    private void showOverview() {
        // Auto lock is set again before displayOverview, so the map can relock on its own after
        // the overview; the unlock reaches this page through onLockMap.
        viewOptions = naviView.getViewOptions();
        // 锁车状态
        viewOptions.setAutoLockCar(true);
        naviView.setViewOptions(viewOptions);
        naviView.displayOverview();
    }

    private void playKeyChatTts(String keyChat,
                                String defaultTtsContent) {
        // Both empty means there is nothing to say; otherwise keyChat wins when it is non-empty.
        if (TextUtils.isEmpty(keyChat) && TextUtils.isEmpty(defaultTtsContent)) {
            Log.w(TAG, "[playKeyChatTTS] params both are empty");
            return;
        }

        String tts = TextUtils.isEmpty(keyChat) ? defaultTtsContent : keyChat;
        VoiceManager.instance.speakNoCallback(tts);
    }

    private void changeNaviStrategy(int intent) {
        // Preferences that conflict are cleared together. For example, 90 sets highway-first and
        // clears both no-highway and low-cost, while 85 clears highway-first; 95 and 100 change
        // only avoid-congestion.
        switch (intent) {
            case 95:
            case 100:
                // 躲避拥堵
                naviStrategy.avoidCongestion = true;
                break;
            case 85:
                // 不走高速
                naviStrategy.noHighspeed = true;
                naviStrategy.highspeedFirst = false;
                break;
            case 90:
                // 高速优先
                naviStrategy.highspeedFirst = true;
                naviStrategy.noHighspeed = false;
                naviStrategy.noCost = false;
                break;
            case 105:
                // 少收费
                naviStrategy.noCost = true;
                naviStrategy.highspeedFirst = false;
                break;
            default:
                break;
        }
        // The four flags, plus false for the fifth parameter, become one SDK calculation mode for
        // the recalculation; onCalculateRouteSuccess later restarts navigation and statistics.
        int calculateMode = aMapNavi.strategyConvert(naviStrategy.avoidCongestion,
                                                     naviStrategy.noHighspeed, naviStrategy.noCost, naviStrategy.highspeedFirst, false);
        aMapNavi.reCalculateRoute(calculateMode);
        Log.d(TAG, "[changeNaviStrategy]"
                + " noCost="
                + naviStrategy.noCost
                + " avoidCongestion="
                + naviStrategy.avoidCongestion
                + " noHightspeed="
                + naviStrategy.noHighspeed
                + " highspeedFirst="
                + naviStrategy.highspeedFirst);
    }

    private void recoverLockMode() {
        // Returns the navi view to the car-following locked view; onLockMap then reports the lock
        // and the locked layout comes back.
        naviView.recoverLockMode();
    }

    private int parseSemanteme(Semanteme inputResult) {
        // -1 means no intent; onNlpResult returns false on it.
        if (inputResult == null) {
            return -1;
        }

        Map paramMap = inputResult.getParameters();
        // Keys and values are cast to String while logging, so a non-String entry throws here and
        // onNlpResult's catch handles it.
        Set<Map.Entry> set = paramMap.entrySet();
        for (Map.Entry entry : set) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            Log.d(TAG, "paramMap" + " key=" + key + " value=" + value);
        }

        //nlp语义理解操作内容区分
        String intent = (String) paramMap.get("intent");
        // An empty intent ends parsing, which also keeps null out of the string switch below.
        if (TextUtils.isEmpty(intent)) {
            return -1;
        }

        String oper = (String) paramMap.get("操作");
        // Null operation and mode words become empty strings, because a switch on a null String
        // throws.
        oper = oper == null ? "" : oper;
        //自动/黑夜/白天区分
        String mode = (String) paramMap.get("模式");
        mode = mode == null ? "" : mode;

        Log.d(TAG, "intent" + intent + " oper=" + oper + " mode=" + mode);
        switch (intent) {
            case "enlargemap":
                return 63;
            case "reducemap":
                return 64;
            case "openroadcondition":
                return 65;
            case "searchdistence":
                return 73;
            case "searchtime":
                return 74;
            case "searchnextservicestation":
                return 76;
            case "searchservicestation":
                return 77;
            case "opendianzigou":
                return 70;
            case "closedianzigou":
                return 71;
            case "headup":
                // headup and northup also store the reply text that playKeyChatTts speaks for 79
                // and 80.
                keyChat = (String) paramMap.get("key_chat");
                return 79;
            case "northup":
                keyChat = (String) paramMap.get("key_chat");
                return 80;
            case "closeroadcondition":
                return 66;
            case "fullview":
                return 72;
            case "沿途搜索":
                return 81;
            case "查询定位":
            case "searchpoi":
                return 75;     // 查询定位
            case "查询前方路线":
                return 10001;
            // Without 打开 or 关闭, the case breaks to the route preference lookup below, as does
            // 导航路线规划.
            case "查询路况":
                if (oper.equals("打开")) {
                    return 65;
                }
                if (oper.equals("关闭")) {
                    return 66;
                }
                break;
            // closezidong and openbaitian both map to 67.
            case "closezidong":
                return 67;
            case "openzidong":
                return 69;
            case "openheiye":
                return 68;
            case "openbaitian":
                return 67;
            case "导航路线规划":
                break;
            // Unknown intents try the operation word first, then the mode word. The inner mode
            // switch returns in every branch, so this default never reaches the route preference
            // lookup.
            default:
                switch (oper) {
                    case "放大":
                        return 63;
                    case "缩小":
                        return 64;
                    case "显示":
                        return 72;
                    default:
                        break;
                }
                switch (mode) {
                    case "自动模式":
                        //切换为自动模式
                        return 69;
                    // Example: mode 白天模式 with 操作 关闭 gives 68, and with no operation word it falls
                    // back to 69.
                    case "白天模式":
                        if (oper.equals("打开")) {
                            return 67;//切换为白天模式
                        }
                        if (oper.equals("关闭")) {
                            return 68;//关闭白天模式，切换为黑夜模式
                        }
                        return 69;
                    case "夜间模式":
                        if (oper.equals("打开")) {
                            return 68;//切换黑夜模式
                        }
                        if (oper.equals("关闭")) {
                            return 67;//关闭黑夜模式，切换为白天模式
                        }
                        return 69;
                    default:
                        return -1;
                }
        }

        // Reached only from 查询路况 without a matching operation and from 导航路线规划. For example, 路线偏好
        // 最快 gives 95, which is handled like 100.
        String routePref = (String) paramMap.get("路线偏好");
        if (TextUtils.isEmpty(routePref)) {
            return -1;
        }

        switch (routePref) {
            case "高速优先":
                return 90;
            case "不走高速":
                return 85;
            case "最快":
                return 95;
            case "躲避拥堵":
                return 100;
            case "少收费":
                return 105;
            default:
                break;
        }

        return -1;
    }

    private void speakCurrentPoi() {
        if (poiLocator == null) {
            // The client and its listener are built once; later queries reuse them.
            poiLocator = new LocationClient(context);
            poiLocator.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            // The POI name is preferred and the location description used only
                            // when the name is empty.
                            String addressName = TextUtils.isEmpty(aMapLocation
                                                                           .getPoiName()) ? aMapLocation
                                    .getDescription() : aMapLocation.getPoiName();

                            Log.d(TAG, "[speakCurrentPOI] addressName=" + addressName + " location=" + aMapLocation);

                            if (!TextUtils.isEmpty(addressName)) {
                                String answer = "您当前的位置" + addressName;
                                // Location stops only once a non-empty name is found. Fixes with a
                                // non-zero error code or no name leave it running until a later
                                // fix or onDestroy.
                                poiLocator.stopLocation();
                                VoiceManager.instance.speakNoCallback(answer);
                            }
                        }
                    }
                }
            });
        }

        // Each query restarts location, so repeated queries each get an answer from the same
        // listener.
        poiLocator.startLocation();
    }

    @Override
    public void onInitNaviFailure() {
        // Only a short toast is shown; the page stays open.
        Toast.makeText(this, "init navi Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void onStartNavi(int type) {
        // A fresh start clears the aborted flag, so intent 78 and startNavi stop recovering lock
        // mode until onLockMap reports another unlock.
        NaviStage.isExistAbortNavigation = false;
        naviRecorder.start();
        Log.d(TAG, "onStartNavi" + " type=" + type + " isExistAbortNavgation=" + NaviStage.isExistAbortNavigation);
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // 自车位置
        Log.v(TAG, "[onLocationChange] location=" + location);
        // Kept for zoom recentring and for the coordinates in uploadNavInfo.
        currentLocation = location;
    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onEndEmulatorNavi() {
        Log.d(TAG, "[onEndEmulatorNavi]");
        // Emulated runs end through the same handling as a real arrival.
        onNaviFinished();
    }

    @Override
    public void onArriveDestination() {
        Log.d(TAG, "[onArriveDestination]");
        onNaviFinished();
    }

    private void onNaviFinished() {
        // Arrival stops the recorder and statistics but leaves the page and the SDK running.
        NaviStage.isExistAbortNavigation = false;
        naviRecorder.stop();
        stopRouteStatistics();
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int wayID) {

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviMapMode(int isLock) {
        Log.d(TAG, "onNaviMapMode"
                + " isLock="
                + isLock
                + " isExistAbortNavgation="
                + NaviStage.isExistAbortNavigation);

    }

    @Override
    public void onNaviCancel() {
        Log.d(TAG, "[onNaviCancel]");
        // Cancelling from the navi view exits at once, without the confirmation that onBackPressed
        // shows.
        exitNavi();
    }

    @Override
    public boolean onNaviBackClick() {

        return false;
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
    public void onLockMap(boolean isLock) {
        // The flag is the inverse of the lock: an unlock marks navigation as aborted, which intent
        // 78 and startNavi use to call recoverLockMode.
        NaviStage.isExistAbortNavigation = !isLock;
        Log.d(TAG, "onLockMap" + " isLock=" + isLock + " isExistAbortNavgation="
                + NaviStage.isExistAbortNavigation);

        if (isLock) {
            showLockedLayout();
        } else {
            showUnlockedLayout();
        }
    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int mapType) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData naviRouteNotifyData) {

    }

    @Override
    public void onNaviViewShowMode(int showMode) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {     // 服务区信息
        // Only the first entry is logged; the assignment below runs even for null or empty input
        // and replaces the earlier array.
        if (amapServiceAreaInfos != null && amapServiceAreaInfos.length > 0) {
            Log.d(TAG, "[onServiceAreaUpdate] amapServiceAreaInfos=" + amapServiceAreaInfos.length + " info=" + amapServiceAreaInfos[0].getName() + " distance=" + amapServiceAreaInfos[0].getRemainDist() + " type=" + amapServiceAreaInfos[0].getType());
        }
        this.serviceAreaInfos = amapServiceAreaInfos;
    }

    private void updateNextTurnTip(NaviInfo naviinfo) {
        // Fills the next-road name and a distance line whose trailing "进入" is drawn smaller and in
        // the secondary colour.
        nextRoadNameText.setText(naviinfo.getNextRoadName());

        String dis = TurnDistanceFormatter
                .format(naviinfo.getCurStepRetainDistance());
        // " 进入" adds three characters after the distance, so the span from length+1 to length+3
        // covers just the two Chinese characters. For example, a four-character distance gives
        // spans 5 to 7.
        int start = dis.length() + 1;
        int end = dis.length() + 3;
        SpannableString disSpan = new SpannableString(dis + " 进入");
        disSpan.setSpan(new AbsoluteSizeSpan(24, true), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disSpan
                .setSpan(new ForegroundColorSpan(getResources()
                                                         .getColor(
                                                                 AppResources.ResColor.secondary_text)), start,
                         end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nextTurnDistanceText.setText(disSpan);

        // The summary is rebuilt only while locked; in unlocked mode the toggle keeps "继续导航" and
        // showLockedLayout later shows the last summary built.
        if (isLockedMode) {
            String remain = "剩余"
                    + DistanceHelper
                    .formatDistance(naviinfo
                               .getPathRetainDistance())
                    + " "
                    + DistanceHelper
                    .formatDuration((float) naviinfo
                               .getPathRetainTime());
            // Line one is the remaining distance and time, line two the arrival time, with a
            // newline between them.
            String arriveTime = remain
                    + "\n"
                    + DistanceHelper
                    .formatArriveTime(naviinfo
                               .getPathRetainTime());
            remainSummary = new SpannableString(arriveTime);
            // Line one spans 0 to remain.length() at 18sp in the primary colour. Line two starts
            // at remain.length()+1, skipping the newline, and runs to the end at 14sp in the
            // secondary colour.
            remainSummary.setSpan(new AbsoluteSizeSpan(18, true), 0,
                                  remain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainSummary.setSpan(new ForegroundColorSpan(getResources()
                                                                  .getColor(
                                                                          AppResources.ResColor.primary_text)), 0,
                                  remain.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainSummary.setSpan(
                    new AbsoluteSizeSpan(14, true),
                    remain.length() + 1, arriveTime.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remainSummary.setSpan(new ForegroundColorSpan(getResources()
                                                                  .getColor(
                                                                          AppResources.ResColor.secondary_text)),
                                  remain.length() + 1, arriveTime.length(),
                                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            naviToggleText.setText(remainSummary);
        }
    }

    private void updateTrafficProgress(NaviInfo naviinfo) {
        // The bar is given the full route length and the remaining distance, together with the
        // SDK's traffic status list for (0, 0).
        int pathLength = aMapNavi.getNaviPath().getAllLength();
        List<AMapTrafficStatus> trafficSource = aMapNavi.getTrafficStatuses(
                0, 0);
        trafficProgressBar.update(pathLength,
                                  naviinfo.getPathRetainDistance(), trafficSource);

    }

    private void updateSpeed(int carSpeed) {
        // Shows the raw speed number from NaviInfo without units.
        speedText.setText(String.valueOf(carSpeed));
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        Log.v(TAG, "current speed=" + naviInfo.getCurrentSpeed()
                + " retainDistance=" + naviInfo.getPathRetainDistance()
                + " retainTime=" + naviInfo.getPathRetainTime()
                + " roadname=" + naviInfo.getCurrentRoadName());
        // Widgets are updated first, then the shared NaviStage values that answer voice queries,
        // then the spoken tip, the statistics upload and the recorder.
        updateNextTurnTip(naviInfo);
        updateTrafficProgress(naviInfo);
        updateSpeed(naviInfo.getCurrentSpeed());
        // These statics answer intents 73 and 74 and replace the -1 set by startNavi.
        NaviStage.remainDistance = naviInfo.getPathRetainDistance();
        NaviStage.remainTime = naviInfo.getPathRetainTime();
        // An empty result is only logged with the fields that feed it; the empty text makes intent
        // 10001 return false.
        navTipInfo = NavTipBuilder.build(naviInfo);
        if (TextUtils.isEmpty(navTipInfo)) {
            Log.w(TAG, "mNavTipInfo=" + navTipInfo
                    + " getNextRoadName=" + naviInfo.getNextRoadName()
                    + " getIconType=" + naviInfo.getIconType()
                    + " getCurrentRoadName+" + naviInfo.getCurrentRoadName()
                    + " getCurStepRetainDistance=" + naviInfo.getCurStepRetainDistance());
        }
        // The upload is skipped until a car location exists.
        uploadNavInfo(naviInfo);
        naviRecorder.update(naviInfo);
    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {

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
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        Log.d(TAG, "[onCalculateRouteSuccess]"
                + " isNeedRestoreStage="
                + NaviStage.isNeedRestoreStage()
                + " mIsShown="
                + isShown
                + " isBackgroundMode=" + isBackgroundMode);
        // Only a visible page that is not in background mode restarts navigation after a
        // recalculation, such as the one started by changeNaviStrategy.
        if (isShown) {
            if (!isBackgroundMode) {
                // Statistics are stopped before navigation restarts and started again after, so
                // each calculated route begins a new run.
                stopRouteStatistics();
                startNavi();
                routeStatistics.start();
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
    }

    private void stopRouteStatistics() {
        // Null before initNavRouteStatistics has run.
        if (routeStatistics != null) {
            routeStatistics.stop();
        }
    }

    private void uploadNavInfo(NaviInfo info) {
        // Both the car position and the statistics object are needed; the first updates before any
        // location fix are dropped with a warning.
        if (currentLocation == null || routeStatistics == null) {
            Log.w(TAG, "[uploadNavInfo] mCurLocation="
                    + currentLocation + " mNavRouteStatis="
                    + routeStatistics + " naviInfo = " + info);
            return;
        }
        NaviLatLng latLng = currentLocation.getCoord();
        // A missing SDK or path reports a route length of 0 instead of failing.
        int routeAllLength = aMapNavi == null || aMapNavi.getNaviPath() == null ? 0
                : aMapNavi.getNaviPath().getAllLength();
        int speedm_m = info.getCurrentSpeed();
        int remainDis = info.getPathRetainDistance();
        // One entry per info update carries the position, the route length, the remaining distance
        // and the current speed.
        RouteStatistics.StatsEntry entry = new RouteStatistics.StatsEntry();
        entry.longitude = latLng.getLongitude();
        entry.latitude = latLng.getLatitude();
        entry.routeLength = routeAllLength;
        entry.remainDistance = remainDis;
        entry.speed = speedm_m;
        routeStatistics.upload(entry);
    }

    @Override
    public void onPlayRing(int type) {
    }

    public static void finishNavActivity() {
        // Static entry point for closing navigation from outside the page; it does nothing when no
        // page has resumed yet.
        Log.d(TAG, "[finishNavActivity] instance=" + currentInstance);
        if (currentInstance == null) {
            return;
        }
        // Clearing the flag first means that a page which is still alive runs the full cleanup in
        // its onDestroy after exitNavi finishes it.
        isBackgroundMode = false;
        currentInstance.exitNavi();
        // A page closed by moveToBackground is already destroyed and gets no second onDestroy, so
        // that branch runs here.
        if (currentInstance.isDestroyed()) {
            naviHelper.removeNaviListener(currentInstance.aMapNavi, currentInstance);
            currentInstance.stopRouteStatistics();
            currentInstance.aMapNavi.destroy();
        }
        // Dropping the reference ends the hand-over between pages; the next page to resume becomes
        // the instance.
        currentInstance = null;
    }

    private void showLockedLayout() {
        // Locked layout: speed and traffic bar shown, recover layout and zoom hidden, toggle shows
        // the last summary. Before the first info update the summary is null and the text shows
        // empty.
        isLockedMode = true;
        recoverLayout.setVisibility(View.GONE);
        zoomButton.setVisibility(View.GONE);

        speedText.setVisibility(View.VISIBLE);
        trafficProgressBar.setVisibility(View.VISIBLE);
        naviToggleText.setText(remainSummary);
    }

    private void showUnlockedLayout() {
        // Unlocked layout: speed and traffic bar hidden, recover layout and zoom shown.
        isLockedMode = false;
        speedText.setVisibility(View.GONE);
        trafficProgressBar.setVisibility(View.GONE);

        recoverLayout.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        // The toggle becomes the "继续导航" button that its click listener acts on, in its own blue
        // colour.
        naviToggleText.setText("继续导航");
        naviToggleText.setTextColor(Color.parseColor("#3B92EF"));
    }

}
