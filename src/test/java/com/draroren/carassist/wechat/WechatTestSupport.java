package com.draroren.carassist.wechat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService;
import com.draroren.ag35.remotekey.wx.ControlService;
import com.draroren.carassist.bt.MainActivity;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** Shared set-up for the WeChat jobs: the main screen started, and WeChat's side: its windows as accessibility nodes. */
final class WechatTestSupport {

    private WechatTestSupport() {
    }

    static Application setUp(boolean accessibilityOn) {
        Application app = RuntimeEnvironment.getApplication();
        com.draroren.carassist.bt.voice.scene.SceneManager.INSTANCE.clear();
        // The state machine is process-wide: start each job from its initial state.
        WechatMessageStateManager.INSTANCE.setCurrentState(WechatMessageStateManager.INSTANCE.getInitState());
        // The main screen starts, and with it the app's store and its WeChat bridge; its music service binds as on a
        // device.
        Intent music = new Intent(app, ExoplalyerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(),
                Robolectric.buildService(ExoplalyerService.class).create().get().onBind(music));
        Robolectric.buildActivity(MainActivity.class).setup();
        accessibility(app, accessibilityOn);
        return app;
    }

    /** The user switches on (or off), in the system's accessibility settings, the service the app declares. */
    static void accessibility(Application app, boolean accessibilityOn) {
        String enabled = "";
        for (ResolveInfo s : app.getPackageManager().queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE), 0)) {
            if (Manifest.permission.BIND_ACCESSIBILITY_SERVICE.equals(s.serviceInfo.permission)) {
                enabled = s.serviceInfo.packageName + "/" + s.serviceInfo.name;
            }
        }
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, accessibilityOn ? 1 : 0);
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, accessibilityOn ? enabled : "");
    }

    /** A node of WeChat's window: its text, whether it can be clicked (a row, a message, a button), the nodes in it. */
    static AccessibilityNodeInfo node(String text, boolean clickable, AccessibilityNodeInfo... inside) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(clickable);
        for (AccessibilityNodeInfo n : inside) {
            shadowOf(node).addChild(n);
        }
        return node;
    }

    static AccessibilityNodeInfo field() {
        AccessibilityNodeInfo field = node(null, true);
        field.setEditable(true);
        return field;
    }

    /** WeChat shows this window: the accessibility service gets the event and the window's root. */
    static void show(AccessibilityNodeInfo root) {
        ControlService service = Robolectric.buildService(ControlService.class).create().get();
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.tencent.mm");
        service.onAccessibilityEvent(event);
        ShadowLooper.idleMainLooper();
    }

    static boolean pressed(AccessibilityNodeInfo node) {
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /** The text put into this field, or null. */
    static String typed(AccessibilityNodeInfo field) {
        for (android.util.Pair<Integer, android.os.Bundle> a : shadowOf(field).getPerformedActionsWithArgs()) {
            if (a.first == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                return a.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString();
            }
        }
        return null;
    }

    /** A recognised utterance, as the speech stand-in hands it to VoiceManager. */
    static void say(String text) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_text", text);
        VoiceManager.INSTANCE.onNluResult(new Semanteme(-1, -1, 0, (byte) 0, params));
        ShadowLooper.idleMainLooper();
    }

    /** WeChat of this version is installed on the device. */
    static void installWechat(Application app, String version) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionName = version;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }
}
