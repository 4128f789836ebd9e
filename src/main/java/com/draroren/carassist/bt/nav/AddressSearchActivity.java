/*
 * Provides a destination search screen: typed text or a spoken reply becomes a map POI search, and
 * the chosen result is either returned to the caller, used to plan a route, or saved as home or
 * work. Text changes, the search button and the keyboard search key all lead to doSearchQuery;
 * search results fill lvAddress, and a click on any list, or a voice pick, ends in
 * performAddressItemClick, which analyseAction routes by the launch extras. Two location helpers
 * supply the position used as the search centre and for the usual-places view. Voice mode sets
 * mIsVoiceTrigger, which decides whether prompts and result counts are spoken and whether the NAV
 * scene is entered.
 */
package com.draroren.carassist.bt.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.draroren.carassist.bt.common.util.KeyboardUtil;
import com.draroren.carassist.bt.common.util.StatusBarUtil;
import com.draroren.carassist.bt.nav.addresssearch.AddrHistoryManager;
import com.draroren.carassist.bt.nav.addresssearch.AddressAdapter;
import com.draroren.carassist.bt.nav.favorite.MapFavoriteActivity;
import com.draroren.carassist.bt.nav.map.MyLocationHelper;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.NavUsualPoiView;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.scene.Scene;
import com.draroren.carassist.bt.voice.scene.SceneManager;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchActivity extends AppCompatActivity implements TextWatcher, PoiSearch.OnPoiSearchListener {
    private final static String TAG = AddressSearchActivity.class.getSimpleName();

    private AutoCompleteTextView mActAddress;
    private ListView lvAddress;
    private LinearLayout llHistoryAddress;
    private NavUsualPoiView llUsualAddress;
    private ListView lvHisAddress;
    private TextView tvClearHisAddress;
    private TextView tvAddressSearch;
    private View titleBar;
    private ImageView ivBack;

    private PoiSearch poiSearch;
    private PoiSearch.Query query;

    private LatLng centerPoint;
    private AddressAdapter mAddressAdapter;
    private AddressAdapter mHisAddrAdapter;

    /**
     * Outcomes of analyseAction, chosen from whether a current POI was passed in and which
     * SET_ADDRESS value the extra bundle carries.
     */
    private static final int ACTION_UNKNOWN = -1;
    private static final int ACTION_SEARCH_ADDRESS = 100;
    private static final int ACTION_NAV_DEST = 110;
    private static final int ACTION_NAV_AND_SET_ADDRESS = 120;
    private static final int ACTION_SEARCH_AND_SET_ADDRESS = 130;

    private Intent mDataIntent;

    /**
     * Start point passed as CURRENT_POI_INFO; when set, a pick leads to route planning instead of
     * returning a result.
     */
    private MyPoiInfo mCurPOIInfo;
    private MyPoiInfo mDestPOIInfo;
    /**
     * Holds the SET_ADDRESS extra ("HOME", "WORK" or "DEST_ADDRESS" are the values the code
     * tests), or null when the launch carried no such extra.
     */
    private String mSetAddress;
    /**
     * Set by playVoiceRemind when a search returned exactly one result, so a spoken yes can select
     * item 0.
     */
    private boolean isOnlyOneAddress = false;
    private boolean mIsVoiceTrigger = false;
    /**
     * One-shot flag: doNearbyQuery clears it, so only the next search after it is set is bounded
     * to the surrounding area.
     */
    private boolean mIsNearbyQuery = false;
    private MyLocationHelper myLocationHelper;
    private MyLocationHelper mUsualLocationHelper;
    private List<MyPoiInfo> poiInfoList;
    /**
     * Latest fix from the usual-places helper; searches fall back to mCurPOIInfo's location while
     * it is still null.
     */
    private LatLng mCurLocation;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_search);
        mContext = this;
        mDataIntent = getIntent();
        // Runs the whole setup; onNewIntent runs it again with the new intent.
        init();
    }

    private void init() {
        // The order matters: views must exist before setAddressText fires afterTextChanged; voice
        // mode must be read before initSetAddress checks it; and the current POI must be loaded
        // before initActAddress can trigger a search that may fall back to its location.
        findViews();
        initVoiceMode();
        initCurrentAddress();
        initActAddress();
        initSetAddress();
        initViews();
        initCityName();
        initStatusBar();
    }

    /**
     * Called from every onResume, so the previous helper is released before a new one is created,
     * and only one usual-places request is live at a time.
     */
    private void initUsualPOI() {
        if (mUsualLocationHelper != null) {
            mUsualLocationHelper.onDestory();
        }
        final MyLocationHelper locationHelper = new MyLocationHelper(mContext);
        mUsualLocationHelper = locationHelper;
        locationHelper.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    // Stops after the first good fix; failed fixes (non-zero error code) are
                    // ignored and location keeps running.
                    locationHelper.stopLocation();
                    mCurLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    llUsualAddress.updateCurPosition(mCurLocation);
                }
            }
        });
        locationHelper.startLocation();
    }

    private void findViews() {
        llUsualAddress = (NavUsualPoiView) findViewById(R.id.llUsualAddress);
        llHistoryAddress = (LinearLayout) findViewById(R.id.llHistoryAddress);
        lvHisAddress = (ListView) findViewById(R.id.lvHistoryAddress);
        tvClearHisAddress = (TextView) findViewById(R.id.tvClearHisAddress);
        titleBar = findViewById(R.id.titleBar);
        lvAddress = (ListView) findViewById(R.id.lvAddress);
        // A fresh, empty results adapter; it is recreated on each init, including after
        // onNewIntent.
        mAddressAdapter = new AddressAdapter(this, R.layout.nav_address_item_layout, new ArrayList<MyPoiInfo>());
        lvAddress.setAdapter(mAddressAdapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDestPOIInfo = (MyPoiInfo) parent.getItemAtPosition(position);
                // Only picks from the search results are written to history; picks from the
                // history list are not re-added.
                addHistoryRecord(mDestPOIInfo);
                performAddressItemClick(mDestPOIInfo);
            }
        });
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvAddressSearch = (TextView) findViewById(R.id.tvAddressSearch);
        tvAddressSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "mActAddress text=" + mActAddress.getText());
                // A tap with an empty box does nothing; otherwise the box text is searched without
                // the nearby bound.
                if (!TextUtils.isEmpty(mActAddress.getText())) {
                    mIsNearbyQuery = false;
                    doSearchQuery();
                }
            }
        });

        // History is read once here; later changes reach the list through addHistoryRecord or the
        // clear button.
        List<MyPoiInfo> myPoiInfoList = AddrHistoryManager.getInstance(mContext).loadAddrHistory();
        mHisAddrAdapter = new AddressAdapter(this, R.layout.nav_address_item_layout, myPoiInfoList);
        lvHisAddress.setAdapter(mHisAddrAdapter);
        lvHisAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDestPOIInfo = (MyPoiInfo) parent.getItemAtPosition(position);
                performAddressItemClick(mDestPOIInfo);
            }
        });
        // The history block is hidden when empty; afterTextChanged only shows it again when the
        // adapter has entries.
        if (mHisAddrAdapter.getCount() == 0) {
            llHistoryAddress.setVisibility(View.GONE);
        }
        tvClearHisAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored history and the on-screen list together so they stay in step.
                AddrHistoryManager.getInstance(mContext).clearAddrHistoryData();
                mHisAddrAdapter.clear();
                mHisAddrAdapter.notifyDataSetChanged();
            }
        });

        llUsualAddress.setUsualAddressCallback(new NavUsualPoiView.UsualAddressCallback() {
            @Override
            public void onSetHomeAddressCallback() {
                // Opens another instance of this screen with request code 102 and no extras; that
                // instance takes the ACTION_SEARCH_ADDRESS path and returns the pick with result
                // code 102, handled in onActivityResult.
                showAddressSearchActivity(AddressSearchActivity.this, 102, null, null, null);

            }

            @Override
            public void onSetCompanyAddressCallback() {
                showAddressSearchActivity(AddressSearchActivity.this, 103, null, null, null);

            }

            @Override
            public void onPoiTypeClick(int i) {
                // Each category index sets the nearby flag and puts a fixed keyword in the box;
                // the text change then runs a bounded nearby search. Any other index does nothing.
                switch (i) {
                    case 1:
                        mIsNearbyQuery = true;
                        setAddressText("美食");
                        break;
                    case 2:
                        mIsNearbyQuery = true;
                        setAddressText("酒店");
                        break;
                    case 3:
                        mIsNearbyQuery = true;
                        setAddressText("银行");
                        break;
                    case 4:
                        mIsNearbyQuery = true;
                        setAddressText("超市");
                        break;
                    case 5:
                        mIsNearbyQuery = true;
                        setAddressText("景点");
                        break;
                }
            }

            @Override
            public void onFavroiteClick() {
                Intent intent = new Intent(mContext, MapFavoriteActivity.class);
                // The favourites screen is started with code 101; a result carrying code 104 is
                // treated as a chosen destination in onActivityResult.
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * Decision table: without a current POI, an empty mSetAddress gives SEARCH_ADDRESS, otherwise
     * SEARCH_AND_SET_ADDRESS; with a current POI, an empty value or "DEST_ADDRESS" gives NAV_DEST,
     * and any other value, such as "HOME", gives NAV_AND_SET_ADDRESS.
     */
    private int analyseAction() {
        if (mCurPOIInfo == null) {
            if (TextUtils.isEmpty(mSetAddress)) {
                return ACTION_SEARCH_ADDRESS;
            } else {
                return ACTION_SEARCH_AND_SET_ADDRESS;
            }
        } else if (TextUtils.isEmpty(mSetAddress) || mSetAddress.equals("DEST_ADDRESS")) {
            return ACTION_NAV_DEST;
        } else {
            return ACTION_NAV_AND_SET_ADDRESS;
        }
    }

    private void doSearchAddress(MyPoiInfo poiInfo) {
        // The caller's REQUEST_CODE is sent back as the result code, so the caller can branch on
        // resultCode; 0 means no code was passed, and the screen just closes.
        int requestCode = mDataIntent.getIntExtra("REQUEST_CODE", 0);
        if (requestCode != 0 && poiInfo != null) {
            Intent intent = new Intent();
            Parcelable parcelable = new ParcelableMyPOIInfo(poiInfo);
            intent.putExtra("POI_INFO", parcelable);
            setResult(requestCode, intent);
            exit();
        } else {
            exit();
        }
    }

    /**
     * Maps "HOME" to the "home" slot and "WORK" to the "company" slot; any other value saves
     * nothing.
     */
    private void savePeronalAddress(MyPoiInfo poiInfo) {
        if (mSetAddress.equals("HOME")) {
            AddressManager.getInstance(mContext).savePOIInfo("home", poiInfo);
        } else if (mSetAddress.equals("WORK")) {
            AddressManager.getInstance(mContext).savePOIInfo("company", poiInfo);
        }
    }

    /**
     * Shared end point for clicks on either list, voice selection and picks from favourites; null
     * picks are ignored.
     */
    private void performAddressItemClick(final MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            return;
        }
        int action = analyseAction();
        Log.d(TAG, "[performAddressItemClick] action=" + action + " mCurPOIInfo=" + mCurPOIInfo + " mDestPOI=" + poiInfo + "mSetAddress=" + mSetAddress);
        switch (action) {
            case ACTION_SEARCH_ADDRESS:
                doSearchAddress(poiInfo);
                break;
            case ACTION_NAV_DEST:
                // Closes this screen first, then closes any running navigation screen, before
                // route choice opens with the start, the pick and the VOICE extra.
                exit();
                RouteNaviActivity.finishNavActivity();
                RouteChooseActivity.showRouteChooseActivity(mContext, mCurPOIInfo, poiInfo, mIsVoiceTrigger, getExtra());
                break;
            case ACTION_NAV_AND_SET_ADDRESS:
                // The address is saved at once, but navigation waits for the spoken confirmation
                // to finish; only HOME and WORK have a confirmation.
                savePeronalAddress(poiInfo);
                VoiceManager.OnTtsResultListener listener = new VoiceManager.OnTtsResultListener() {
                    @Override
                    public void onTtsEnd() {
                        exit();
                        RouteNaviActivity.finishNavActivity();
                        RouteChooseActivity.showRouteChooseActivity(mContext, mCurPOIInfo, poiInfo, mIsVoiceTrigger, getExtra());
                    }
                };
                if (mSetAddress.equals("HOME")) {
                    VoiceManager.INSTANCE.tts("我记住您家的位置了", null, listener);
                } else if (mSetAddress.equals("WORK")) {
                    VoiceManager.INSTANCE.tts("我记住您公司的位置了", null, listener);
                }
                break;
            case ACTION_SEARCH_AND_SET_ADDRESS:
                break;
        }
    }

    /**
     * Returns null, not an empty bundle, when no VOICE text was passed in.
     */
    private Bundle getExtra() {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(getVoice())) {
            bundle = new Bundle();
            bundle.putString("VOICE", getVoice());
        }
        return bundle;
    }

    private void addHistoryRecord(MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            return;
        }
        AddrHistoryManager.getInstance(mContext).addAddressItem(poiInfo);
        // Reloads the full history after adding, so the list shows whatever order and
        // de-duplication the history store applies.
        mHisAddrAdapter.setPoiInfoList(AddrHistoryManager.getInstance(mContext).loadAddrHistory());
        mHisAddrAdapter.notifyDataSetChanged();
    }

    /**
     * Entry point for callers: packs the request code into REQUEST_CODE so the new screen can echo
     * it back, adds the optional POIs as parcelables and the bundle under "extra", then starts it
     * for a result. A null activity only logs a warning.
     */
    public static void showAddressSearchActivity(final Activity activity, int requestCode, final MyPoiInfo poiInfo, final MyPoiInfo currentPoiInfo, final Bundle bundle) {
        Log.d(TAG, "[showAddressSearchActivity] activity=" + activity + " requestCode=" + requestCode + " poiInfo=" + poiInfo);
        if (activity == null) {
            Log.w(TAG, "[showAddressSearchActivity] input param is null");
            return;
        }
        Intent intent = new Intent(activity, AddressSearchActivity.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        if (currentPoiInfo != null) {
            intent.putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(currentPoiInfo));
        }
        if (poiInfo != null) {
            intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(poiInfo));
        }
        if (bundle != null) {
            intent.putExtra("extra", bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void initStatusBar() {
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setTitleBarMargin(this, titleBar, 3);
        StatusBarUtil.setLightMode(this);
    }

    private void initSetAddress() {
        // Reset first so that a new intent without SET_ADDRESS does not keep the previous value.
        mSetAddress = null;
        if (mDataIntent == null) {
            return;
        }
        Bundle bundle = mDataIntent.getBundleExtra("extra");
        if (bundle == null) {
            return;
        }
        mSetAddress = bundle.getString("SET_ADDRESS");
        if (!TextUtils.isEmpty(mSetAddress)) {
            String voiceTips = null;
            if (mSetAddress.equals("HOME")) {
                voiceTips = "家在哪里";
            } else if (mSetAddress.equals("WORK")) {
                voiceTips = "公司在哪里";
            } else if (mSetAddress.equals("DEST_ADDRESS")) {
                voiceTips = "请告诉我目的地";
            }
            // The spoken prompt for home, work or destination is only played when the screen was
            // opened by voice; other values get no prompt.
            if (mIsVoiceTrigger && null != voiceTips) {
                VoiceManager.INSTANCE.wakeupManual(voiceTips);
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();
        // The voice listeners are added here and removed in onPause, so only the visible screen
        // reacts to wake-up and speech results.
        VoiceManager.INSTANCE.addOnLastWakeupListener(onWakeupListener);
        VoiceManager.INSTANCE.addOnNlpResultListener(onNlpResultListener);
        initUsualPOI();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        VoiceManager.INSTANCE.removeOnWakeupListener(onWakeupListener);
        VoiceManager.INSTANCE.removeOnNlpResultListener(onNlpResultListener);
        closeInputDecorView(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
        // Releases both location helpers and the usual-places view created during init and resume.
        if (myLocationHelper != null) {
            myLocationHelper.onDestory();
        }
        if (mUsualLocationHelper != null) {
            mUsualLocationHelper.onDestory();
        }
        KeyboardUtil.hideKeyboard(mActAddress);
        if (llUsualAddress != null) {
            llUsualAddress.onDestory();
        }
    }

    private VoiceManager.OnWakeupListener onWakeupListener = new VoiceManager.OnWakeupListener() {
        @Override
        public String onWakeup() {
            Log.d(TAG, "[onWakeup]");

            Scene scene = SceneManager.INSTANCE.top();
            // When the top scene shows its own alert, this screen stays out of the way.
            if (scene != null && scene.getCustomAlert()) {
                return null;
            }

            AlertService.showDefaultVoiceTips(AddressSearchActivity.this);
            // From here on, search results are announced and voice replies are matched against
            // them.
            AddressSearchActivity.this.mIsVoiceTrigger = true;

            SceneManager.INSTANCE.enter(SceneManager.NAV_SCENE);

            return null;
        }

        @Override
        public void onSleep() {
        }
    };

    /**
     * 是否是想退出
     */
    private static boolean isWantToExit(String result) {

        // Matches only an exact phrase, so a longer sentence that contains one of them does not
        // count; the caller must pass non-null text.
        String[] exitKey = {"退出", "退出导航"};
        for (String value : exitKey) {
            if (result.equals(value)) {
                return true;
            }
        }
        return false;
    }


    private VoiceManager.OnNlpResultListener onNlpResultListener = new VoiceManager.OnNlpResultListener() {
        public boolean onMyRawResult(String rawStr, int codeType) {
            Log.d(TAG, "[onMyRawResult] result=" + rawStr);

            // Matching order: exit phrases, free text when there are no results yet, a
            // yes-confirmation for a single result, a spoken ordinal, then a title match.
            if (TextUtils.isEmpty(rawStr)) {
                return false;
            }
            if (isWantToExit(rawStr)) {
                VoiceManager.INSTANCE.tts("好的，再见");
                exit();
                return true;
            }
            if (mAddressAdapter.getCount() == 0) {
                // With an empty result list during address setting, the spoken text is put in the
                // box, which starts a search through afterTextChanged.
                if (mSetAddress != null) {//如果输入法搜索无结果，直接使用语义作为目的地
                    setAddressText(rawStr);
                    return true;
                }
            }

            // Confirmation only works after a search announced exactly one result; it selects
            // index 0.
            if (isOnlyOneAddress && (rawStr.indexOf("是的") >= 0 || rawStr.indexOf("对的") >= 0)) {
                return selectTargetAddress(rawStr, 0);
            }

            int position = -1;
            // Spoken ordinals for the first through tenth items; a match at array index i picks
            // list position i, so the third word selects position 2.
            String[] chineseOrder = {"第一个", "第二个", "第三个", "第四个", "第五个", "第六个", "第七个", "第八个", "第九个", "第十个"};

            for (int i = 0; i < chineseOrder.length; i++) {
                if (rawStr.indexOf(chineseOrder[i]) >= 0) {
                    position = i;
                    break;
                }
            }

            for (int i = 0; i < mAddressAdapter.getCount(); i++) {
                MyPoiInfo poiInfo = mAddressAdapter.getItem(i);
                if (position != -1) {
                    // Once an ordinal is found, title matching is skipped.
                    break;
                }
                // Matches either way round: a title contained in the speech, or the speech
                // contained in a title, selects that item.
                if (poiInfo.title.indexOf(rawStr) >= 0 || rawStr.indexOf(poiInfo.title) >= 0) {
                    position = i;
                    break;
                }
            }
            return selectTargetAddress(rawStr, position);
        }

        private boolean selectTargetAddress(String rawStr, int index) {
            // Out-of-range positions, including -1 for no match or an ordinal beyond the list,
            // return false and select nothing.
            boolean flag = index >= 0 && index < mAddressAdapter.getCount();
            Log.i(TAG, "[selectTargetAddress] result=" + rawStr + " pos=" + index + " flag=" + flag);
            if (flag) {
                // Simulates a tap on the results list, so a voice pick goes through the same
                // listener as a touch: history record plus performAddressItemClick.
                lvAddress.performItemClick(mAddressAdapter.getView(index, null, null), index, mAddressAdapter.getItemId(index));
            }
            return flag;
        }

        @Override
        public boolean onNlpResult(Semanteme semanteme) {
            Scene scene = SceneManager.INSTANCE.top();
            if (scene != null && scene.getCustomAlert()) {
                return false;
            }

            String rawStr = (String) semanteme.getParameters().get("key_text");
            int domain = semanteme.getAction();
            int intent = semanteme.getIntent();

            Log.d(TAG, "[onNlpResult] result=" + semanteme + " rawResult=" + rawStr + " domain=" + domain + " intent=" + intent + " mSetAddress=" + mSetAddress);
            // While setting an address, a result that has both a domain and an intent is not taken
            // by this screen.
            if (mSetAddress != null && domain != -1 && intent != -1) {
                return false;
            }

            if (!TextUtils.isEmpty(rawStr)) {
                if (onMyRawResult(rawStr, 0)) {
                    return true;
                } else {
                    return false;
                }
            }

            // With no raw text, the result is reported as handled without any action.
            return true;
        }
    };

    /**
     * Common way out: hides the keyboard, leaves the NAV scene, puts the voice engine to sleep and
     * finishes the screen.
     */
    private void exit() {
        KeyboardUtil.hideKeyboard(mActAddress);
        SceneManager.INSTANCE.exit(SceneManager.NAV_SCENE);
        VoiceManager.INSTANCE.sleep();
        finish();
    }

    private void initCurrentAddress() {
        if (mDataIntent == null) {
            return;
        }
        // Only a passed-in CURRENT_POI_INFO sets the start point; otherwise the previous value
        // stays.
        ParcelableMyPOIInfo parcelable = mDataIntent.getParcelableExtra("CURRENT_POI_INFO");
        if (parcelable != null) {
            mCurPOIInfo = parcelable.getMyPOIInfo();
        }
        Log.d(TAG, "[initCurrentAddress] currentPoiInfo=" + mCurPOIInfo);
    }

    private void initVoiceMode() {
        if (mDataIntent == null) {
            return;
        }
        //是否语音唤醒标志
        if (mDataIntent.getBooleanExtra("isVoiceTrigger", false)) {
            mIsVoiceTrigger = true;
        } else {
            mIsVoiceTrigger = false;
        }
        Log.d(TAG, "[initVoiceMode] mIsVoiceTrigger = " + mIsVoiceTrigger);
        // Entering the NAV scene here pairs with the exit of that scene in exit().
        if (mIsVoiceTrigger) {
            SceneManager.INSTANCE.enter(SceneManager.NAV_SCENE);
        }
    }

    public static void closeInputDecorView(Activity ctx) {
        // Uses the window's decor view token to hide the soft keyboard for the whole window.
        View rootView = ctx.getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void initActAddress() {
        mActAddress = (AutoCompleteTextView) findViewById(R.id.etNavAddress);
        // Removing first keeps the watcher registered only once when init runs again after
        // onNewIntent.
        mActAddress.removeTextChangedListener(this);
        mActAddress.addTextChangedListener(this);
        mActAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                Log.d(TAG, "[onEditorAction] text=" + mActAddress.getText() + " v=" + textView + " actionId=" + actionId + " event=" + keyEvent);
                // The keyboard search key with text present acts like the search button; other
                // actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(mActAddress.getText())) {
                    closeInputDecorView(AddressSearchActivity.this);
                    tvAddressSearch.performClick();
                    return true;
                }
                return false;
            }
        });
        if (mDataIntent == null) {
            return;
        }
        //输入框地址信息
        ParcelableMyPOIInfo poiInfo = mDataIntent.getParcelableExtra("POI_INFO");
        Log.d(TAG, "[initActAddress] poi_info=" + (poiInfo == null ? "null" : poiInfo.getMyPOIInfo().toString()));
        if (poiInfo != null) {
            mDestPOIInfo = poiInfo.getMyPOIInfo();
            if (mDestPOIInfo != null && mDestPOIInfo.poiTypeDesc != null) {
                // A POI typed "nearby" makes the search triggered by setAddressText below a
                // bounded nearby one.
                if (mDestPOIInfo.poiTypeDesc.equals("nearby")) {//附近
                    mIsNearbyQuery = true;
                }
            }
            // A POI id of "-1" is shown as the fixed my-location text, which both query methods
            // refuse to search.
            if (mDestPOIInfo.poiID != null && mDestPOIInfo.poiID.equals("-1")) {
                setAddressText("我的位置");
            } else {
                setAddressText(mDestPOIInfo.title);
            }
        }
        mActAddress.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once: removes itself, focuses the box, and returns false to cancel this one
                // draw pass.
                mActAddress.getViewTreeObserver().removeOnPreDrawListener(this);
                mActAddress.requestFocus();
                return false;
            }
        });
    }

    /**
     * Each call releases the previous myLocationHelper and replaces it. The latest helper is released in onDestroy.
     * Location keeps running after a failure and stops after the first fix.
     */
    private void initCityName() {
        if (myLocationHelper != null) {
            myLocationHelper.onDestory();
        }
        final MyLocationHelper locationHelper = new MyLocationHelper(this);
        myLocationHelper = locationHelper;
        myLocationHelper.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation == null) {
                    return;
                }
                if (amapLocation.getErrorCode() == 0) {
                    //获取位置经纬度
                    centerPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // The result adapter gets the fix as its centre point.
                    mAddressAdapter.setCenterPostion(centerPoint);
                    Log.i(TAG, "定位成功. city=" + amapLocation.getCity() + "定位类型"
                            + amapLocation.getLocationType() + " 提供者" + amapLocation.getProvider() + " 地址:" + amapLocation.getAddress());
                    locationHelper.stopLocation();

                } else {
                    Log.e(TAG, "定位失败. errCode:" + amapLocation.getErrorCode()
                            + " errInfo:" + amapLocation.getErrorInfo());
                }
            }
        });
        myLocationHelper.startLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "[onNewIntent] intent=" + intent);
        super.onNewIntent(intent);
        mDataIntent = intent;
        // Reuses all setup with the new intent, so its extras replace the previous ones.
        init();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.d(TAG, "[afterTextChanged] editable=" + editable);
        // Empty box: show usual places, history if it has entries, and hide results. Any other
        // edit searches again at once, so every keystroke issues a query.
        if (TextUtils.isEmpty(mActAddress.getText())) {
            llUsualAddress.setVisibility(View.VISIBLE);
            if (mHisAddrAdapter != null && mHisAddrAdapter.getCount() > 0) {
                llHistoryAddress.setVisibility(View.VISIBLE);
            }
            lvAddress.setVisibility(View.GONE);
        } else {
            llUsualAddress.setVisibility(View.GONE);
            llHistoryAddress.setVisibility(View.GONE);
            doSearchQuery();
        }
    }

    private void doSearchQuery() {
        Log.d(TAG, "[doSearchQuery] mIsNearbyQuery=" + mIsNearbyQuery);
        // Dispatches on the nearby flag, which doNearbyQuery clears for the following searches.
        if (mIsNearbyQuery) {
            doNearbyQuery();
        } else {
            doCommonQuery();
        }
    }

    private void doCommonQuery() {
        String keyWord = mActAddress.getText().toString();
        // The my-location text is never sent as a keyword.
        if (TextUtils.isEmpty(keyWord) || keyWord.equals("我的位置")) {
            Log.w(TAG, "[doCommonQuery] keyword is invalid. keyword=" + keyWord);
            return;
        }
        // The search needs a centre; without a fix and without a passed-in start point, no query
        // is made.
        if (mCurLocation == null) {
            if (mCurPOIInfo == null) {
                Log.w(TAG, "[doNearbyQuery] mCurLocation is null");
                return;
            }
            mCurLocation = mCurPOIInfo.poiLocation;
        }
        // An unbounded keyword search: first page of up to 10 items, not limited to a city,
        // centred on the current location but not sorted by distance.
        query = new PoiSearch.Query(keyWord, "");
        Log.i(TAG, "[doCommonQuery] keyword=" + keyWord + " currentPoiInfo=" + mCurPOIInfo + " curLocation=" + mCurLocation);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        query.setCityLimit(false);//设置查询结果是否限制此城市

        LatLonPoint latLonPoint = new LatLonPoint(mCurLocation.latitude, mCurLocation.longitude);//latitude(纬度)，longitude(经度)
        query.setLocation(latLonPoint);//位置经纬度
        query.setDistanceSort(false);//是否按距离排序

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void doNearbyQuery() {
        // Cleared before anything else, so even a search rejected below does not leave nearby mode
        // on for the next text change.
        mIsNearbyQuery = false;
        String keyWord = mActAddress.getText().toString();
        if (TextUtils.isEmpty(keyWord) || keyWord.equals("我的位置")) {
            Log.w(TAG, "[doNearbyQuery] keyword is invalid. keyword=" + keyWord);
            return;
        }
        if (mCurLocation == null) {
            if (mCurPOIInfo == null) {
                Log.w(TAG, "[doNearbyQuery] mCurLocation is null");
                return;
            }
            mCurLocation = mCurPOIInfo.poiLocation;
        }
        query = new PoiSearch.Query(keyWord, "", "");
        Log.i(TAG, "[doNearbyQuery] query keyword=" + keyWord);
        query.setPageSize(10);// 设置每页最多返回多少条poiitem

        query.setPageNum(0);// 设置查第一页
        LatLonPoint latLonPoint = new LatLonPoint(mCurLocation.latitude, mCurLocation.longitude);//latitude(纬度)，longitude(经度)
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Restricts the search to a 5000-metre circle around the current location.
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 5000, true));
        poiSearch.searchPOIAsyn();
    }

    private String getVoice() {
        // Returns "" when the launch carried no extra bundle, which getExtra treats as no voice
        // text.
        if (mDataIntent != null && mDataIntent.getBundleExtra("extra") != null) {
            return mDataIntent.getBundleExtra("extra").getString("VOICE");
        } else {
            return "";
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        Log.d(TAG, "[onPoiSearched] rcode=" + i + " PoiResult=" + ((poiResult == null) ? "null" : poiResult.getPois().size()) + " query=" + ((poiResult == null || poiResult.getQuery() == null) ? "null" : poiResult.getQuery().getQueryString()));
        // Only code 1000 is handled as a result; any other code is logged as an error.
        if (i == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // The field query is replaced by every search, so results from an older, slower
                // query are dropped here.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = poiResult.getPois();
                    updateAddressListview(poiItems);
                    playVoiceRemind(poiItems.size());
                }
            } else {
                Log.w(TAG, "查询无结果");
            }
        } else {
            Log.e(TAG, "查询出错. err=" + i);
        }
    }

    /**
     * Only in voice mode: announces none, one or many results, and records the single-result case
     * for the yes-confirmation.
     */
    private void playVoiceRemind(int size) {
        if (!mIsVoiceTrigger) {
            return;
        }

        String tts, hint;

        if (size == 0) {
            tts = getString(R.string.navaddress_none_tts);
            hint = getString(R.string.navaddress_none_hint);
            isOnlyOneAddress = false;
        } else if (size == 1) {
            tts = getString(R.string.navaddress_one_tts);
            hint = getString(R.string.navaddress_one_hint);
            isOnlyOneAddress = true;
        } else {
            tts = getString(R.string.navaddress_multi_tts);
            hint = getString(R.string.navaddress_multi_hint);
            isOnlyOneAddress = false;
        }
        Log.d(TAG, "[playVoiceRemind] mIsVoiceTrigger=" + mIsVoiceTrigger + " tts=" + tts + " hint=" + hint);
        AlertService.showVoiceTips(mContext, hint);
        VoiceManager.INSTANCE.tts(tts);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    private void updateAddressListview(List<PoiItem> poiItems) {
        poiInfoList = new ArrayList<>();
        for (PoiItem poiItem : poiItems) {
            MyPoiInfo myPOIInfo1 = new MyPoiInfo();
            myPOIInfo1.adName = poiItem.getAdName();
            myPOIInfo1.cityName = poiItem.getCityName();
            myPOIInfo1.poiLocation = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            myPOIInfo1.poiTypeDesc = poiItem.getTypeDes();
            myPOIInfo1.title = poiItem.getTitle();
            myPOIInfo1.addressDetail = poiItem.getSnippet();
            myPOIInfo1.poiID = poiItem.getPoiId();
            poiInfoList.add(myPOIInfo1);
            Log.v(TAG, "title=" + poiItem.getTitle() + " type=" + poiItem.getTypeDes() + " adname=" + poiItem.getAdName() + " cityname=" + poiItem.getCityName() + " snippet=" + poiItem.getSnippet());
        }
        // An empty result leaves the previous list in the adapter; the list is shown only if the
        // box still has text, since it may have been cleared while the search ran.
        if (poiInfoList.size() > 0) {
            mAddressAdapter.setPoiInfoList(poiInfoList);
            mAddressAdapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(mActAddress.getText())) {
                lvAddress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyboardUtil.hideKeyboard(mActAddress);
        // The screen has already been finished by super; exit() also leaves the NAV scene and puts
        // voice to sleep.
        exit();
    }

    private void setAddressText(String text) {
        // setText fires afterTextChanged, so this also starts a search for non-empty text; the
        // cursor is then moved to the end.
        mActAddress.setText(text);
        mActAddress.setSelection(mActAddress.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        ParcelableMyPOIInfo poi = data.getParcelableExtra("POI_INFO");
        if (poi == null) {
            Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode + " POI_INFO is null");
            return;
        }
        Log.i(TAG, "onActivityResult poi=" + poi.getMyPOIInfo().addressDetail);
        // Branches on resultCode: 104 is a destination pick, while 102 and 103 come back from
        // child search screens started for home and work and update the usual-places view.
        switch (resultCode) {
            case 104:
                performAddressItemClick(poi.getMyPOIInfo());
                break;
            case 102:
                llUsualAddress.updateHomeAddress(poi.getMyPOIInfo());
                break;
            case 103:
                llUsualAddress.updateCompanyAddress(poi.getMyPOIInfo());
                break;
            default:
                Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode);
                break;
        }
    }

}
