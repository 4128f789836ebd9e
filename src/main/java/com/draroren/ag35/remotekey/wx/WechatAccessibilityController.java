package com.draroren.ag35.remotekey.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;

import com.draroren.ag35.remotekey.router.listeners.WeChatListener;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChatManager's listener: carries out the app's WeChat requests on WeChat's windows through the nodes ControlService
 * hands over, with standard node actions and no view ids: the editable field, the nodes labelled 发送, 位置 or 语音通话,
 * and the rows (clickable nodes showing text before the field: a chat's messages, a list's names). A request opens
 * the chat, then acts on the next window WeChat shows; with no window within 5 s it fails. A chat's step acts only on a
 * window showing the contact's name (the chat's title): any other counts as no window.
 */
public class WechatAccessibilityController implements WeChatListener {

    private interface Step {
        void on(AccessibilityNodeInfo root);
    }

    private static final WechatAccessibilityController INSTANCE = new WechatAccessibilityController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * What to do on WeChat's next window, or null.
     */
    private Step next;

    public static WechatAccessibilityController getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        WeChatManager.getInstance().init(context);
        WeChatManager.getInstance().registerRouter();
    }

    public void start() {
        WeChatManager.getInstance().setWeChatListener(this);
    }

    void onWindow(AccessibilityNodeInfo root) {
        Step step = next;
        next = null;
        if (step != null) {
            step.on(root);
        }
    }

    private void open(String nickName, Step step) {
        handler.removeCallbacksAndMessages(null);
        next = step;
        handler.postDelayed(() -> {
            if (next == step) {
                onWindow(null);
            }
        }, 5000);
        WeChatManager.getInstance().openChatDirectly(nickName);
    }

    /**
     * Without the notification's intent for this name WeChat opens at its list: the rows whose name sounds like it
     * (three at most) are offered, and the chosen one is opened.
     */
    private void chat(String nickName, Step step) {
        open(nickName, WeChatManager.getInstance().canOpenChatDirectly(nickName) ? titled(nickName, step) : root -> {
            String key = PinYinUtil.getPinYinUtil().getStringPinYin(nickName);
            List<AccessibilityNodeInfo> rows = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (AccessibilityNodeInfo row : rows(root)) {
                String name = texts(row).get(0);
                if (names.size() < 3 && PinYinUtil.getPinYinUtil().getStringPinYin(name).contains(key)) {
                    rows.add(row);
                    names.add(name);
                }
            }
            ControlService.chooseIndex = -1;
            WeChatManager.getInstance().notifyChooseContactsList(names);
            chosen(rows, step, 30);
        });
    }

    /**
     * Looks every 500 ms for the user's choice; with none in time (or no rows) the step runs on no window, so it fails,
     * and then the choice is cancelled (after the failure, whose listener drops what is pending, so the hide stays).
     */
    private void chosen(List<AccessibilityNodeInfo> rows, Step step, int tries) {
        int index = ControlService.chooseIndex;
        if (index > 0 && index <= rows.size()) {
            next = titled(texts(rows.get(index - 1)).get(0), step);
            rows.get(index - 1).performAction(AccessibilityNodeInfo.ACTION_CLICK);
        } else if (tries > 0 && !rows.isEmpty()) {
            handler.postDelayed(() -> chosen(rows, step, tries - 1), 500);
        } else {
            step.on(null);
            WeChatManager.getInstance().notifyChooseCancel();
        }
    }

    /**
     * The step, on a window that shows this name (a chat's title); any other window counts as none.
     */
    private static Step titled(String name, Step step) {
        return root -> step.on(find(root, name) != null ? root : null);
    }

    /**
     * Types content (if any) into the editable field and presses the node labelled labels[at]; the labels after it are
     * pressed on the following windows. The outcome is reported as a send of this mode.
     */
    private void press(AccessibilityNodeInfo root, String nickName, String content, int mode, int at, String... labels) {
        Bundle text = new Bundle();
        text.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, content);
        AccessibilityNodeInfo field = find(root, null);
        boolean typed = content == null || field != null && field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, text);
        AccessibilityNodeInfo button = find(root, labels[at]);
        boolean done = typed && button != null && button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        if (done && at + 1 < labels.length) {
            next = window -> press(window, nickName, null, mode, at + 1, labels);
        } else {
            WeChatManager.getInstance().notifySendMsgResult(mode, nickName, content, done);
        }
    }

    private static List<AccessibilityNodeInfo> nodes(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> out) {
        if (node != null) {
            out.add(node);
            for (int i = 0; i < node.getChildCount(); i++) {
                nodes(node.getChild(i), out);
            }
        }
        return out;
    }

    /**
     * The node showing this label, or with no label the editable field.
     */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo root, String label) {
        for (AccessibilityNodeInfo node : nodes(root, new ArrayList<>())) {
            if (label == null ? node.isEditable() : label.equals(String.valueOf(node.getText()))) {
                return node;
            }
        }
        return null;
    }

    private static List<String> texts(AccessibilityNodeInfo node) {
        List<String> texts = new ArrayList<>();
        for (AccessibilityNodeInfo n : nodes(node, new ArrayList<>())) {
            if (n.getText() != null) {
                texts.add(n.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Adds the rows up to the editable field to out; false once the field is reached.
     */
    private static boolean rows(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> out) {
        if (node.isEditable()) {
            return false;
        }
        if (node.isClickable() && !texts(node).isEmpty()) {
            return out.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i) != null && !rows(node.getChild(i), out)) {
                return false;
            }
        }
        return true;
    }

    private static List<AccessibilityNodeInfo> rows(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> rows = new ArrayList<>();
        if (root != null) {
            rows(root, rows);
        }
        return rows;
    }

    private static AccessibilityNodeInfo lastRow(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> rows = rows(root);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    @Override
    public void onRequestSendMsg(String nickName, String content, String time) {
        chat(nickName, root -> press(root, nickName, content, 1, 0, "发送"));
    }

    @Override
    public void onSendLocation(String nickName) {
        chat(nickName, root -> press(root, nickName, null, 2, 0, "位置", "发送"));
    }

    @Override
    public void dialPhone(String nickName) {
        chat(nickName, root -> press(root, nickName, null, 3, 0, "语音通话"));
    }

    /**
     * The newest message of the chat is the location: its first two texts are the place and its address.
     */
    @Override
    public void onReceivedLocation(String nickName) {
        chat(nickName, root -> {
            List<String> texts = texts(lastRow(root));
            if (texts.size() > 1) {
                WeChatManager.getInstance().notifyLocationInfo(texts.get(0), texts.get(1));
            }
        });
    }

    @Override
    public void onBroadcastVoice(String nickName) {
        chat(nickName, root -> {
            AccessibilityNodeInfo message = lastRow(root);
            if (message != null) {
                message.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        });
    }

    /**
     * The names of the rows WeChat's list shows.
     */
    @Override
    public void onRequestContactList() {
        open("", root -> {
            List<String> names = new ArrayList<>();
            for (AccessibilityNodeInfo row : rows(root)) {
                names.add(texts(row).get(0));
            }
            WeChatManager.getInstance().uploadWeChatContacts(names);
        });
    }

    @Override
    public void onNewMsg(String fromUserName, Bitmap headImgUrl, String content, int flag) {
    }

    @Override
    public void answerPhone() {
    }

    @Override
    public void hangUpPhone() {
    }

    @Override
    public void onOpenChat(String userName) {
    }

    @Override
    public void onRequestQRCode() {
    }

    @Override
    public void onRequestHeadPortrait(String userName) {
    }

    @Override
    public void onStopSyncContact() {
    }

    @Override
    public void onSendVoice(String path) {
    }

    @Override
    public void onWeChatVersion(String version) {
    }

    @Override
    public void onChooseContact(int index) {
    }

    @Override
    public void onUserInfo(String headImgUrl, String nickName, String remarkName) {
    }
}
