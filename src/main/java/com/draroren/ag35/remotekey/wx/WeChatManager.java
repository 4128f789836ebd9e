/*
 * Keeps one shared instance that connects WeChat automation events with the rest of the app.
 * Requests such as QR code, contacts, messages and calls go to the WeChatListener set through
 * setWeChatListener, each only while one is set. Results arriving through the RouterWeChat methods
 * go to the narrower listeners set by the setter methods. Settings flags are loaded from
 * preferences in init and written back by the update methods. A location message is held in the
 * hold fields and locProcessing until notifyLocationInfo or a geocode result clears it, and the
 * geocode result re-enters onNewMsg as ordinary text.
 */
package com.draroren.ag35.remotekey.wx;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterWeChat;
import com.draroren.ag35.remotekey.router.listeners.WeChatListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WeChatManager implements RouterWeChat, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * INSTANCE is built the first time getInstance touches Holder, and the JVM initializes a class
     * only once, so every caller shares one WeChatManager.
     */
    private static final class Holder {//静态内部类法
        private static final WeChatManager INSTANCE = new WeChatManager();
    }

    private WeChatManager() {
    }

    public static WeChatManager getInstance() {
        return WeChatManager.Holder.INSTANCE;
    }

    private WeChatListener weChatListener;
    private WeChatSettingsListener settingsListener;
    private WeChatNewLocationInfoListener newLocationInfoListener;
    private WeChatContactListInfoListener contactListInfoListener;
    private WeChatSendMsgListener sendMsgListener;
    private WeChatChooseContactListener chooseContactListener;

    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Volatile so other threads see the values written by the update methods without locking; init
     * loads them from we_chat_settings, with false for a missing key.
     */
    public volatile boolean dontDisturb;
    public volatile boolean silence;
    public volatile boolean groupMsgs;
    private String avatarUrl;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * first getInstance call must run on a thread with a Looper. openChatDirectly and the 6-second
     * location reset run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Keyed by the pinyin of a contact name, so two names with the same pinyin share one entry and
     * the later cacheIntent call replaces the earlier intent.
     */
    private Map<String, PendingIntent> holdIntents = new HashMap<>();

    private GeocodeSearch geocodeSearch;
    /**
     * State of the pending location message: onNewMsg or onGetLocation store the nickname and
     * avatar, and notifyLocationInfo stores the point name. onGeocodeSearched sets the point and
     * combines these into the forwarded text.
     */
    private volatile String holdNickname;
    private volatile String holdPointName;
    private volatile LatLonPoint holdPoint;
    private Bitmap holdAvatar;
    /**
     * True while a location message is being resolved; set in onNewMsg and cleared by the delayed
     * reset, notifyLocationInfo or onGeocodeSearched.
     */
    private volatile boolean locProcessing;

    /**
     * Must run before the update methods, the version and install checks, openChatDirectly and
     * unregisterRouter, since those read preferences, mContext or geocodeSearch set here.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences("we_chat_settings", Context.MODE_PRIVATE);
        dontDisturb = preferences.getBoolean("dont_disturb", false);
        silence = preferences.getBoolean("silence", false);
        groupMsgs = preferences.getBoolean("group_msgs", false);

        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        this.mContext = context;
    }

    /**
     * The field is set first, then saved asynchronously, then the callback fires, so a listener
     * reading dontDisturb already sees the new value; updateSilence and updateGroupMsgs use the
     * same order.
     */
    public void updateDontDisturb(boolean dontDisturb) {
        this.dontDisturb = dontDisturb;
        preferences.edit().putBoolean("dont_disturb", dontDisturb).apply();
        if (settingsListener != null) {
            settingsListener.onDontDisturbChanged();
        }
    }

    public void updateSilence(boolean silence) {
        this.silence = silence;
        preferences.edit().putBoolean("silence", silence).apply();
        if (settingsListener != null) {
            settingsListener.onSilenceChanged();
        }
    }

    public void updateGroupMsgs(boolean groupMsgs) {
        this.groupMsgs = groupMsgs;
        preferences.edit().putBoolean("group_msgs", groupMsgs).apply();
        if (settingsListener != null) {
            settingsListener.onGroupMsgsChanged();
        }
    }

    /**
     * True only when the installed version string is a key of ControlService.supportVersion; the
     * map's values are not read.
     */
    public boolean currentVersionSupport() { //当前微信版本是否适配
        return ControlService.supportVersion.containsKey(getWeChatVersion());
    }

    public void setAvatarUrl(String avatarUrl) {//自己的头像url
        this.avatarUrl = avatarUrl;
    }

    public void cacheIntent(String name, PendingIntent intent) {//与指定用户微信聊天的代理意图
        holdIntents.put(PinYinUtil.getPinYinUtil().getStringPinYin(name), intent);
    }

    public void setSettingsListener(WeChatSettingsListener listener) {//微信设置状态监听器
        settingsListener = listener;
    }

    public void setNewLocationInfoListener(WeChatNewLocationInfoListener listener) {//接收成员位置信息监听器
        newLocationInfoListener = listener;
    }

    public void setContactListInfoListener(WeChatContactListInfoListener listener) {//上传联系人信息监听器
        contactListInfoListener = listener;
    }

    public void setSendMsgListener(WeChatSendMsgListener listener) {//监听发送消息结果监听器
        sendMsgListener = listener;
    }

    public void setChooseContactListener(WeChatChooseContactListener listener) {//监听选择联系人监听器
        chooseContactListener = listener;
    }

    /**
     * Filled by onGeocodeSearched from the first geocoded address, or directly through
     * setHoldPoint.
     */
    public LatLonPoint getHoldPoint() {//获取HoldPoint
        return holdPoint;
    }

    public void setHoldPoint(LatLonPoint holdPoint) {//设置HoldPoint
        this.holdPoint = holdPoint;
    }

    public void registerRouter() {
        Router.registerInstance(this);
    }

    /**
     * Clears every listener and drops all posts queued on handler, including pending
     * openChatDirectly runs and the location reset. geocodeSearch is nulled here, so init has to
     * run again before another unregisterRouter.
     */
    public void unregisterRouter() {
        Router.unregisterInstance(this);
        weChatListener = null;//微信接口
        settingsListener = null;//微信设置状态监听器
        newLocationInfoListener = null;//接收成员位置信息监听器
        contactListInfoListener = null;//上传联系人信息监听器
        sendMsgListener = null;//监听发送消息结果监听器
        chooseContactListener = null;//监听选择联系人监听器
        geocodeSearch.setOnGeocodeSearchListener(null);
        geocodeSearch = null;
        handler.removeCallbacksAndMessages(null);
    }

    public String getWeChatVersion() {//获取当前微信版本
        return Utils.getWeChatVersion(mContext);
    }

    public Boolean checkWeChatInstalled() {//是否安装微信
        return Utils.checkAppInstalled(mContext, "com.tencent.mm");
    }

    public Boolean isAccessibilitySettingsOn() {
        return Utils.isAccessibilitySettingsOn(mContext);
    }

    public void onRequestQRCode() {//请求登录二维码
        if (weChatListener != null) {
            weChatListener.onRequestQRCode();
        }
    }

    public void onRequestContactList() {//请求联系人列表信息
        Utils.isAccessibilitySettingsOn(mContext);
        if (weChatListener != null) {
            weChatListener.onRequestContactList();
        }
    }

    public void onRequestHeadPortrait(String nickName) {//请求微信头像
        if (weChatListener != null) {
            weChatListener.onRequestHeadPortrait(nickName);
        }
    }

    public void onOpenChat(String nickName) {//接收打开聊天界面请求
        if (weChatListener != null) {
            weChatListener.onOpenChat(nickName);
        }
    }

    public void onRequestSendMsg(String nickNames, String types, String content) {//信息发送请求
        if (weChatListener != null) {
            weChatListener.onRequestSendMsg(nickNames, types, content);
        }
    }

    synchronized void onNewMsg(String nickName, Bitmap bitmap, String msg, String src, String falshTips) {//新消息通知；位置消息在处理期间6秒内只转发一次
        if (weChatListener != null) {
            // The literal is the receiver of equals, so a null msg does not fail this check, but
            // msg must be non-null for trim below. Example: two "[位置]" messages 2 s apart give
            // onReceivedLocation for the first. For the second, locProcessing is still true, so it
            // is a plain onNewMsg with "[位置]".
            if ("[位置]".equals(msg) && !locProcessing) {
                locProcessing = true;
                // The flag clears after 6000 ms, or earlier when the location info is reported back.
                handler.postDelayed(() -> locProcessing = false, 6000);
                holdNickname = nickName;
                holdAvatar = bitmap;
                weChatListener.onReceivedLocation(nickName);
                return;
            }
            weChatListener.onNewMsg(nickName, bitmap, msg.trim(), 1);
            if (silence) {
                return;
            }
        }
    }

    public void onDialPhone(String phone) {//拨打电话；
        // Posted to the main looper, and the listener is read when the post runs, so a listener
        // cleared by unregisterRouter in between receives nothing; onAnswerPhone and onHangUpPhone
        // behave the same way.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (weChatListener != null) {
                weChatListener.dialPhone(phone);
            }
        });
    }

    public void onAnswerPhone() {//接听电话；
        new Handler(Looper.getMainLooper()).post(() -> {
            if (weChatListener != null) {
                weChatListener.answerPhone();
            }
        });
    }

    public void onHangUpPhone() {//挂断电话；
        new Handler(Looper.getMainLooper()).post(() -> {
            if (weChatListener != null) {
                weChatListener.hangUpPhone();
            }
        });
    }

    public void onVersion(String versionName) {
        if (weChatListener != null) {
            weChatListener.onWeChatVersion(versionName);
        }
    }

    public void onSendLocation(String locationContent) {
        if (weChatListener != null) {
            weChatListener.onSendLocation(locationContent);
        }
    }

    /**
     * Stores the nickname for the later geocode text without touching locProcessing or the
     * 6-second timer.
     */
    public void onGetLocation(String nickName) {
        if (weChatListener != null) {
            holdNickname = nickName;
            weChatListener.onReceivedLocation(nickName);
        }
    }

    public void onBroadcastVoice(String content) {
        if (weChatListener != null) {
            weChatListener.onBroadcastVoice(content);
        }
    }

    private void onSendVoice(String content) {
        if (weChatListener != null) {
            holdNickname = content;
            weChatListener.onSendVoice(content);
        }
    }

    public void onChooseContact(int index) {
        // index + "" compared with "1", "2" and "3" matches the ints 1 to 3, so only -1, 1, 2 and
        // 3 are stored; 0 or 4, for example, is ignored. Without a WeChatListener nothing is
        // stored, and the non-short-circuit | evaluates every comparison.
        if (weChatListener != null && (index == -1 | "1".equals(index + "") | "2".equals(index + "") | "3".equals(index + ""))) {
            ControlService.chooseIndex = index;
        }
    }

    public void onStopSyncContact() {
        // The listener is captured before posting, so the callback still runs on the main thread
        // if unregisterRouter clears weChatListener meanwhile, unlike the phone methods.
        WeChatListener listener = weChatListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStopSyncContact());
        }
    }

    @Override
    public void setWeChatListener(WeChatListener listener) {
        weChatListener = listener;
    }

    @Override
    public void uploadWeChatContacts(List<String> contacts) {
        if (contactListInfoListener != null) {
            contactListInfoListener.onContactListInfo(contacts);
        }
    }

    @Override
    public void notifyLoginStatusChanged(boolean loginSuccess) {

    }

    @Override
    public void notifyWeChatUninstalled(Context context) {
        if (settingsListener != null) {
            settingsListener.notifyWeChatUninstalled();
        }
    }

    @Override
    public void notifyLocationInfo(String pointName, String locationInfo) {
        // Removes every pending post on handler, including the 6-second location reset and queued
        // openChatDirectly runs, so the location flag is cleared here.
        handler.removeCallbacksAndMessages(null);
        locProcessing = false;
        // Kept for onGeocodeSearched, which appends it to the location text.
        holdPointName = pointName;
        if (newLocationInfoListener != null) {
            newLocationInfoListener.onNotifyLocationInfo(pointName, locationInfo);
        }
    }

    @Override
    public void openChatDirectly(String nickName) {
        // The lookup runs inside the post on handler's thread, so a cacheIntent made before the
        // post runs is seen. With no cached intent, the app's own launch intent is retargeted to
        // the LauncherUI class of com.tencent.mm. Any exception from send or startActivity is only
        // printed.
        handler.post(() -> {
            PendingIntent intent = holdIntents.get(PinYinUtil.getPinYinUtil().getStringPinYin(nickName));
            try {
                if (intent != null) {
                    intent.send();
                } else {
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                    if (launchIntent != null) {
                        launchIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    }
                    mContext.startActivity(launchIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean canOpenChatDirectly(String nickName) {
        // A null pinyin cannot match any key. Otherwise the loop compares it with every key,
        // giving the same answer as containsKey, with the pinyin recomputed on each pass.
        if (PinYinUtil.getPinYinUtil().getStringPinYin(nickName) == null) {
            return false;
        }
        Set<String> names = holdIntents.keySet();
        for (String name : names) {
            if (PinYinUtil.getPinYinUtil().getStringPinYin(nickName).equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifySendMsgResult(int modeCode, String nickName, String content, boolean isSuccess) {
        if (sendMsgListener != null) {
            sendMsgListener.onNotifySendMsgResult(modeCode, nickName, content, isSuccess);
        }
    }

    @Override
    public void notifyChooseContactsList(List<String> recentChatList) {
        if (chooseContactListener != null) {
            chooseContactListener.notifyChooseContactsList(recentChatList);
        }
    }

    @Override
    public void notifyChooseCancel() {
        if (chooseContactListener != null) {
            chooseContactListener.notifyChooseCancel();
        }
    }

    public interface WeChatSettingsListener {
        void onDontDisturbChanged();

        void onSilenceChanged();

        void onGroupMsgsChanged();

        void notifyWeChatUninstalled();//通知微信已卸载
    }

    public interface WeChatNewLocationInfoListener {
        void onNotifyLocationInfo(String pointName, String locationInfo);
    }

    public interface WeChatContactListInfoListener {
        void onContactListInfo(List<String> contactList);
    }

    public interface WeChatSendMsgListener {
        void onNotifySendMsgResult(int modeCode, String nickName, String content, boolean isSuccess);
    }

    public interface WeChatChooseContactListener {
        void notifyChooseContactsList(List<String> recentChatList);//通知最近联系人信息列表

        void notifyChooseCancel();//通知取消微信选人服务
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Cleared before the result code is checked, so a failed or empty search still ends the
        // location state. Only rCode 1000 with a non-empty address list goes on, and only the
        // first address is used.
        locProcessing = false;
        if (rCode == 1000) {
            if (result != null) {
                List<GeocodeAddress> addressList = result.getGeocodeAddressList();
                if (addressList != null && !addressList.isEmpty()) {
                    GeocodeAddress address = addressList.get(0);
                    if (address != null) {
                        holdPoint = address.getLatLonPoint();
                        // Example: holdNickname "A" and holdPointName "B" give "您收到一条A的位置信息，B"; a
                        // null value appears as the text null through string concatenation.
                        String msg = "您收到一条" + holdNickname + "的位置信息，" + holdPointName;
                        // The location text is not "[位置]", so this call takes the normal forwarding
                        // path and the listener receives the text.
                        onNewMsg(holdNickname, holdAvatar, msg, "[位置] ", "请问是否接收");
                    }
                }
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    @Override
    public void sendMsg(JSONObject json) {
    }

    @Override
    public void openWeChatSettings(Context context) {
    }
}
