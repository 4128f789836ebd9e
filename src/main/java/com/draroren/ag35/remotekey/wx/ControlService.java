package com.draroren.ag35.remotekey.wx;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's accessibility service for WeChat (res/xml/wechat_accessibility.xml): it hands each of WeChat's windows to
 * WechatAccessibilityController. State of the WeChat control: the WeChat versions it is fitted to (version name to its
 * note) and the contact the user chose by number (1-3, or -1 for none).
 */
public class ControlService extends AccessibilityService {

    /**
     * The WeChat versions whose windows WechatAccessibilityController is written for; any other counts as not fitted.
     */
    public static final Map<String, String> supportVersion = new HashMap<>();

    static {
        supportVersion.put("8.0.49", "chat and list windows as WechatAccessibilityController reads them");
    }

    public static volatile int chooseIndex = -1;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) {
            WechatAccessibilityController.getInstance().onWindow(root);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
