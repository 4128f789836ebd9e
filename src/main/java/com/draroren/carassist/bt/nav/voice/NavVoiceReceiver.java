/*
 * Turns a Semanteme broadcast into a navigation step: a null Semanteme or an action other than 8
 * is dropped, and otherwise the intent id picks a branch. Most branches ask MyLocationHelper for
 * the current position and, in the async callback, open AddressSearchActivity or
 * RouteChooseActivity with that position as the start. Other branches save the position as home or
 * company, resume RouteNaviActivity or hand off to SceneManager. The callbacks read mContext and
 * mIsVoiceTrigger from the most recent onReceive, and each request replaces mLocationHelper, which
 * is cleared once a fix with a usable title arrives.
 */
package com.draroren.carassist.bt.nav.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.draroren.carassist.bt.nav.AddressManager;
import com.draroren.carassist.bt.nav.AddressSearchActivity;
import com.draroren.carassist.bt.nav.RouteChooseActivity;
import com.draroren.carassist.bt.nav.map.MyLocationHelper;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavStatusManager;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.scene.SceneManager;

import java.util.HashMap;
import java.util.Map;

public class NavVoiceReceiver extends BroadcastReceiver {
    private final static String TAG = NavVoiceReceiver.class.getSimpleName();
    /**
     * Start point built by fillPoiInfo from the first usable fix in getMyLocation, then sent to
     * the activity that opens.
     */
    private MyPoiInfo mCurrentPOIInfo;
    /**
     * Holds the helper of the latest location request; a new request overwrites it, and a handled
     * fix stops it and sets it to null.
     */
    private MyLocationHelper mLocationHelper;
    private Context mContext;
    private boolean mIsVoiceTrigger;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Defaults to true when the sender leaves the extra out; the value is passed on to
        // whichever activity opens.
        mIsVoiceTrigger = intent.getBooleanExtra("isVoiceTrigger", true);
        Semanteme semanteme = intent.getParcelableExtra("semanteme.result");
        if (semanteme == null) {
            Log.e(TAG, "[onReceive] semanteme is null");
            return;
        }
        int action = semanteme.getAction();
        int semantemeID = semanteme.getIntent();
        HashMap<String, Object> parameters = semanteme.getParameters();
        // A tap (NavActivity, NearbyActivity) may send a Semanteme without parameters.
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        Log.d(TAG, "[onReceive] semanteme=" + semanteme + " isVoiceTrigger=" + mIsVoiceTrigger);
        // Only action 8 is handled; any other value returns before any speech, broadcast or
        // location request.
        if (action != 8) {
            Log.e(TAG, "[onReceive] action is invalid. action=" + action);
            return;
        }
        Bundle extra = new Bundle();
        // The Bundle goes to the location-based branches; "VOICE" is null when key_text is absent.
        extra.putString("VOICE", (String) parameters.get("key_text"));
        switch (semantemeID) {
            case 78:
                // Resuming is allowed only while NavStatusManager.isExistAbortNavgation is set;
                // otherwise the nav scene is exited and a spoken notice is played instead.
                if (!NavStatusManager.isExistAbortNavgation) {
                    SceneManager.INSTANCE.exit(SceneManager.NAV_SCENE);
                    VoiceManager.INSTANCE.tts("当前场景不支持");
                    return;
                }
                String text = (String) parameters.get("key_text");
                // Speaks the recognized key_text when present, else a fixed phrase, then reopens
                // navigation.
                if (TextUtils.isEmpty(text)) {
                    VoiceManager.INSTANCE.tts("继续导航");
                } else {
                    VoiceManager.INSTANCE.tts(text);
                }
                resumeNav();
                break;
            case 21:
                // With no saved company address, SET_ADDRESS=WORK marks the search as choosing one
                // and no destination is passed; otherwise the saved POI goes straight to route
                // choosing because isSearch is false.
                if (!AddressManager.getInstance(mContext).isCompanyAddressExist()) {
                    extra.putString("SET_ADDRESS", "WORK");
                    getMyLocation(null, true, extra);
                } else {
                    getMyLocation(AddressManager.getInstance(mContext).getCompanyPOIInfo(), false, extra);
                }
                break;
            case 20:
                // Same as the company branch, using the home address and SET_ADDRESS=HOME.
                if (!AddressManager.getInstance(mContext).isHomeAddressExist()) {
                    extra.putString("SET_ADDRESS", "HOME");
                    getMyLocation(null, true, extra);
                } else {
                    getMyLocation(AddressManager.getInstance(mContext).getHomePOIInfo(), false, extra);
                }
                break;
            case 22:
                // Destination name is the first non-empty of key_nav_destination and poi名称, then
                // 终点类型. If all are empty, DEST_ADDRESS is flagged and the search opens with an
                // empty or null title.
                String poiName = getParamValue(parameters, new String[]{"key_nav_destination", "poi名称"});
                if (TextUtils.isEmpty(poiName)) {
                    poiName = (String) parameters.get("终点类型");
                }
                if (TextUtils.isEmpty(poiName)) {
                    extra.putString("SET_ADDRESS", "DEST_ADDRESS");
                }
                MyPoiInfo myPOIInfo = new MyPoiInfo();
                myPOIInfo.title = poiName;
                getMyLocation(myPOIInfo, true, extra);
                break;
            case 81:
                MyPoiInfo nearbyDestPoiInfo = getNearbyDestPoiInfo(parameters);
                // A null result means no keyword could be built, so nothing happens: no location
                // request and no speech.
                if (nearbyDestPoiInfo != null) {
                    getMyLocation(nearbyDestPoiInfo, true, extra);
                }
                break;
            case 62:
                SceneManager.INSTANCE.exit(SceneManager.NAV_SCENE);
                Intent openPageIntent = new Intent("com.voice.openpage");
                openPageIntent.putExtra("page", "map");
                mContext.sendBroadcast(openPageIntent);
                break;
            // These two ids save the current position directly, with no search screen.
            case 105001:
                setCurrentHomeAddress();
                break;
            case 105002:
                setCurrentCompanyAddress();
                break;

            case 104001:
                // Unlike ids 20 and 21, these always open the search to set the address, even when
                // one is already saved.
                extra.putString("SET_ADDRESS", "HOME");
                getMyLocation(null, true, extra);
                break;
            case 104002:
                extra.putString("SET_ADDRESS", "WORK");
                getMyLocation(null, true, extra);
                break;
            default:
                // Unknown ids exit the nav scene, put a reply under key_chat in the same
                // parameters map and pass it to the top scene.
                SceneManager.INSTANCE.exitAny(SceneManager.NAV_SCENE);
                parameters.put("key_chat", "当前场景不支持");
                SceneManager.INSTANCE.topSceneThings(parameters);
        }
    }

    /**
     * Starts a location request; the first fix with no error and a non-empty title is stored as
     * "home", broadcast, confirmed by voice, and then the helper is stopped. An error shows a
     * toast and an empty title only logs; both return without stopping the helper, so it stays
     * started.
     */
    private void setCurrentHomeAddress() {
        findMyLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    Toast.makeText(mContext, "获取定位失败, 请检查定位权限和开关状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                String title = TextUtils.isEmpty(aMapLocation.getPoiName()) ?
                        aMapLocation.getDescription() : aMapLocation.getPoiName();
                if (TextUtils.isEmpty(title)) {
                    Log.w(TAG, "[findMyLocation] title is empty. it will retry location");
                    return;
                }
                MyPoiInfo poiInfo = fillPoiInfo(aMapLocation);
                AddressManager.getInstance(mContext).savePOIInfo("home", poiInfo);
                updateUsualAddress(aMapLocation.getLatitude(), aMapLocation.getLongitude(), "home");
                SceneManager.INSTANCE.exit(SceneManager.NAV_SCENE);
                VoiceManager.INSTANCE.sleep();
                VoiceManager.INSTANCE.tts("我记住您家的位置了");
                mLocationHelper.stopLocation();
                mLocationHelper = null;
            }
        });
    }

    /**
     * Mirrors setCurrentHomeAddress, storing under "company" and speaking the company
     * confirmation.
     */
    private void setCurrentCompanyAddress() {
        findMyLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    Toast.makeText(mContext, "获取定位失败, 请检查定位权限和开关状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                String title = TextUtils.isEmpty(aMapLocation.getPoiName()) ?
                        aMapLocation.getDescription() : aMapLocation.getPoiName();
                if (TextUtils.isEmpty(title)) {
                    Log.w(TAG, "[findMyLocation] title is empty. it will retry location");
                    return;
                }
                MyPoiInfo poiInfo = fillPoiInfo(aMapLocation);
                AddressManager.getInstance(mContext).savePOIInfo("company", poiInfo);
                updateUsualAddress(aMapLocation.getLatitude(), aMapLocation.getLongitude(), "company");
                SceneManager.INSTANCE.exit(SceneManager.NAV_SCENE);
                VoiceManager.INSTANCE.sleep();
                VoiceManager.INSTANCE.tts("我记住您公司的位置了");
                mLocationHelper.stopLocation();
                mLocationHelper = null;
            }
        });
    }

    /**
     * Broadcasts the saved coordinates with updateType "home" or "company" so other receivers can
     * pick up the change.
     */
    private void updateUsualAddress(final double latitude, final double longitude, String updateType) {
        Intent addressIntent = new Intent("com.draroren.carassist.bt.updateUsualAddress");
        addressIntent.putExtra("latitude", latitude);
        addressIntent.putExtra("longitude", longitude);
        addressIntent.putExtra("updateType", updateType);
        mContext.sendBroadcast(addressIntent);
    }

    /**
     * Returns the first non-empty value in key order, null when the map or key array is null, and
     * "" when no key matches. Values must be Strings, or the cast throws ClassCastException.
     * Example: keys {a, b} with a="" and b="X" gives "X".
     */
    private String getParamValue(Map<String, Object> poiParameter, String[] keys) {
        if (poiParameter == null || keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            String value = (String) poiParameter.get(keys[i]);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private String getPoiType(Map<String, Object> poiParameter) {
        // Checked in this order; the first non-empty value wins, and null means none was given.
        String types[] = new String[]{"poiType", "终点类型", "poi类型"};
        for (int i = 0; i < types.length; i++) {
            String value = (String) poiParameter.get(types[i]);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Builds the search keyword by priority: poiType, requestType and poiDecor together give
     * poiDecor + "附近的" + poiType; else poiName with both gives the same with poiName. A type or
     * name without a decoration is used alone and marks poiTypeDesc "nearby", as is a name with a
     * decoration but no requestType. Otherwise the raw "input" stays. Example: poiType "A",
     * requestType "r", poiDecor "B" gives "B附近的A", with poiTypeDesc unset.
     */
    private MyPoiInfo getNearbyDestPoiInfo(Map<String, Object> parameter) {
        if (parameter == null) {
            return null;
        }
        MyPoiInfo myPOIInfo = new MyPoiInfo();
        String searchKey = (String) parameter.get("input");
        String poiType = getPoiType(parameter);
        String requestType = (String) parameter.get("requestType");
        String poiDecor = (String) parameter.get("poiDecor");
        String poiName = (String) parameter.get("poiName");
        // Build the search keyword from the available slots; falls back to the raw input
        if (!TextUtils.isEmpty(poiType) && !TextUtils.isEmpty(requestType) && !TextUtils.isEmpty(poiDecor)) {
            Log.d(TAG, "poiType=" + poiType + " requestType=" + requestType + " poiDecor=" + poiDecor);
            searchKey = poiDecor + "附近的" + poiType;
        } else if (!TextUtils.isEmpty(poiName) && !TextUtils.isEmpty(requestType) && !TextUtils.isEmpty(poiDecor)) {
            Log.d(TAG, "poiName=" + poiName + " requestType=" + requestType + " poiDecor=" + poiDecor);
            searchKey = poiDecor + "附近的" + poiName;
        } else if (!TextUtils.isEmpty(poiType) && TextUtils.isEmpty(poiDecor)) {
            myPOIInfo.poiTypeDesc = "nearby";
            searchKey = poiType;
        } else if (!TextUtils.isEmpty(poiName) && TextUtils.isEmpty(poiDecor)) {
            myPOIInfo.poiTypeDesc = "nearby";
            searchKey = poiName;
        } else if (!TextUtils.isEmpty(poiName)) {
            myPOIInfo.poiTypeDesc = "nearby";
            searchKey = poiName;
        }
        Log.d(TAG, "[getNearbyDestPoiInfo] input=" + searchKey
                + " poiTypeDesc=" + myPOIInfo.poiTypeDesc
                + " input=" + searchKey
                + " poiType=" + poiType
                + " requestType=" + requestType
                + " poiDecor=" + poiDecor
                + " poiName=" + poiName);
        // An empty keyword returns null, which case 81 takes as nothing to do.
        if (TextUtils.isEmpty(searchKey)) {
            return null;
        }
        myPOIInfo.title = searchKey;
        return myPOIInfo;
    }

    private void resumeNav() {
        // Puts the voice assistant to sleep before reopening the navigation screen.
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
        VoiceManager.INSTANCE.sleep();
        Intent recoverIntent = new Intent(mContext, RouteNaviActivity.class);
        recoverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        recoverIntent.putExtra("gps", true);
        mContext.startActivity(recoverIntent);
    }

    private void findMyLocation(AMapLocationListener listener) {
        // A null listener is a no-op; otherwise the new helper replaces any earlier one held in
        // mLocationHelper.
        if (listener == null) {
            return;
        }
        mLocationHelper = new MyLocationHelper(mContext);
        mLocationHelper.setLocationListener(listener);
        mLocationHelper.startLocation();
    }

    /**
     * Fetches the current position, then opens the search screen when isSearch is true or route
     * choosing when false. destPOIInfo and extraParam are captured for the callback. Failed fixes
     * and fixes without a title leave the helper running and open nothing.
     */
    private void getMyLocation(final MyPoiInfo destPOIInfo, final boolean isSearch, final Bundle extraParam) {
        mLocationHelper = new MyLocationHelper(mContext);
        AMapLocationListener listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                Log.d(TAG, "[getMyLocation] location=" + location);
                if (location == null || location.getErrorCode() != 0) {
                    Toast.makeText(mContext, "获取定位失败, 请检查定位权限和开关状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fix counts as usable only if its POI name, or failing that its description, is
                // non-empty.
                String title = TextUtils.isEmpty(location.getPoiName()) ? location.getDescription() : location.getPoiName();
                if (TextUtils.isEmpty(title)) {
                    Log.w(TAG, "[getMyLocation] title is empty. it will retry location");
                    return;
                }
                mCurrentPOIInfo = fillPoiInfo(location);
                Log.d(TAG, "[getMyLocation] destPOIInfo=" + destPOIInfo
                        + " isSearch=" + isSearch + " extraParam=" + extraParam + " mCurrentPOIInfo=" + mCurrentPOIInfo);
                // Stopped and cleared before any activity opens, so later fixes from this helper
                // do not launch another screen.
                mLocationHelper.stopLocation();
                mLocationHelper = null;
                if (isSearch) {
                    showAddressSearchActivity(mCurrentPOIInfo, destPOIInfo, extraParam);
                } else {
                    showRouteChooseActivity(mCurrentPOIInfo, destPOIInfo, extraParam);
                }
            }
        };
        mLocationHelper.setLocationListener(listener);
        mLocationHelper.startLocation();
    }

    /**
     * Copies a fix into MyPoiInfo: title is the POI name, or the description when that is empty;
     * poiID comes from the building id; poiTypeDesc always holds the description.
     */
    private MyPoiInfo fillPoiInfo(AMapLocation location) {
        MyPoiInfo myPOIInfo = new MyPoiInfo();
        myPOIInfo.title = TextUtils.isEmpty(location.getPoiName()) ? location.getDescription() : location.getPoiName();
        myPOIInfo.poiLocation = new LatLng(location.getLatitude(), location.getLongitude());
        myPOIInfo.poiID = location.getBuildingId();
        myPOIInfo.cityName = location.getCity();
        myPOIInfo.adName = location.getDistrict();
        myPOIInfo.poiTypeDesc = location.getDescription();
        myPOIInfo.addressDetail = location.getAddress();
        return myPOIInfo;
    }

    private void showAddressSearchActivity(MyPoiInfo currentMyPoiInfo, MyPoiInfo destMyPoiInfo, Bundle extraParam) {
        Intent intent = new Intent(mContext, AddressSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only non-null values are added, so the search screen must cope with a missing start,
        // destination or extra.
        if (currentMyPoiInfo != null) {
            intent.putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(currentMyPoiInfo));
        }
        if (destMyPoiInfo != null) {
            intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(destMyPoiInfo));
        }
        if (extraParam != null) {
            intent.putExtra("extra", extraParam);
        }
        intent.putExtra("isVoiceTrigger", mIsVoiceTrigger);
        mContext.startActivity(intent);
    }

    private void showRouteChooseActivity(MyPoiInfo currentPOIInfo, MyPoiInfo destPOIInfo, Bundle extraParam) {
        Intent navIntent;
        // Dereferences both titles, so both POIs must be non-null here; the "extra" Bundle is
        // optional.
        Log.i(TAG, "useCustomNavUI=" + true + " src=" + currentPOIInfo.title + " dest=" + destPOIInfo.title);
        navIntent = new Intent(mContext, RouteChooseActivity.class);
        navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        navIntent.putExtra("fromPOIInfo", new ParcelableMyPOIInfo(currentPOIInfo));
        navIntent.putExtra("toPOIInfo", new ParcelableMyPOIInfo(destPOIInfo));
        navIntent.putExtra("isVoiceTrigger", mIsVoiceTrigger);
        if (extraParam != null) {
            navIntent.putExtra("extra", extraParam);
        }
        mContext.startActivity(navIntent);
    }
}
