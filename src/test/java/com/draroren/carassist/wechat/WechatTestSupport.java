package com.draroren.carassist.wechat;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import com.draroren.ag35.remotekey.router.listeners.WeChatListener;
import com.draroren.ag35.remotekey.wx.ControlService;
import com.draroren.ag35.remotekey.wx.WeChatManager;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.wechat.database.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Shared set-up for the WeChat jobs: the store, the bridge, and the other program's side of the bridge. */
final class WechatTestSupport {
    /** Calls the bridge made to the WeChat program ("method arg1 arg2 ..."). */
    static final List<String> calls = new ArrayList<>();

    private WechatTestSupport() {
    }

    static Application setUp(boolean accessibilityOn) {
        Application app = RuntimeEnvironment.getApplication();
        calls.clear();
        com.draroren.carassist.bt.voice.scene.SceneManager.INSTANCE.clear();
        // The state machine is process-wide: start each job from its initial state.
        WechatMessageStateManager.INSTANCE.setCurrentState(WechatMessageStateManager.INSTANCE.getInitState());
        DatabaseManager.INSTANCE.init(app);
        WeChatManager.getInstance().init(app);
        WeChatManager.getInstance().registerRouter();
        WeChatManager.getInstance().setWeChatListener((WeChatListener) Proxy.newProxyInstance(
                WeChatListener.class.getClassLoader(), new Class<?>[]{WeChatListener.class}, (proxy, method, args) -> {
                    StringBuilder sb = new StringBuilder(method.getName());
                    if (args != null) {
                        for (Object a : args) {
                            sb.append(' ').append(a);
                        }
                    }
                    calls.add(sb.toString());
                    return null;
                }));
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, accessibilityOn ? 1 : 0);
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibilityOn ? app.getPackageName() + "/" + ControlService.class.getName() : "");
        return app;
    }

    /** A recognised utterance, as the speech stand-in hands it to VoiceManager. */
    static void say(String text) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_text", text);
        VoiceManager.INSTANCE.onNluResult(new Semanteme(-1, -1, 0, (byte) 0, params));
        ShadowLooper.idleMainLooper();
    }

    static String lastCall(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(method + " ") || calls.get(i).equals(method)) {
                return calls.get(i);
            }
        }
        return null;
    }

    static List<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    static void supportWechatVersion(Application app, String version) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionName = version;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        ControlService.supportVersion.put(version, "test");
    }
}
