/*
 * Opens and closes the soft keyboard through InputMethodManager, and detects whether it is showing
 * by watching layout passes. attach registers a KeyboardStatusListener on the activity's content
 * view. Each layout pass measures the visible window frame, compares it with the parent view's
 * height, and calls IPanelHeightTarget.onKeyboardShowing only when the computed state flips. Each
 * attached listener keeps its own state, and nothing here removes a listener once added.
 */
package com.draroren.carassist.bt.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    /**
     * Focus is requested first because the input method attaches to the focused view;
     * showSoftInput with flag 0 asks for the keyboard with no special flags.
     */
    public static void showKeyboard(View v){
        // 请求获取焦点
        v.requestFocus();
        // 调用系统输入法
        InputMethodManager im = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(v, 0);
    }

    public static void openKeybord(EditText editext, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editext, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(View view){
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so any view attached to the same window can close
        // the keyboard.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static void attach(Activity activity, IPanelHeightTarget panelHeightTarget) {
        int contentId = android.R.id.content;
        final ViewGroup contentView = (ViewGroup) activity.findViewById(contentId);
        // Read once at attach time; this choice decides which detection branch runs, and later
        // changes to the window flags are not seen.
        boolean isFullScreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardStatusListener(isFullScreen, contentView, panelHeightTarget));
    }

    //内部类，并实现了ViewTreeObserver.OnGlobalLayoutListener接口
    private static class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final boolean isFullScreen;
        private final int statusBarHeight;
        private int previousDisplayHeight = 0;
        private int maxOverlayLayoutHeight;
        private boolean lastKeyboardShowing;
        private final ViewGroup contentView;
        private final IPanelHeightTarget panelHeightTarget;

        KeyboardStatusListener(boolean isFullScreen, ViewGroup contentView, IPanelHeightTarget panelHeightTarget) {
            this.contentView = contentView;
            this.panelHeightTarget = panelHeightTarget;
            this.isFullScreen = isFullScreen;
            // Cached once; in fullscreen, a gap of exactly this height between parent and visible
            // frame is treated as no change.
            this.statusBarHeight = ActivityTracker.INSTANCE.getStatusBarHeight(contentView.getContext());
        }

        @Override
        public void onGlobalLayout() {
            //获取当前根视图在屏幕上显示的大小
            View decorView = contentView.getChildAt(0);
            Rect r = new Rect();
            // The visible frame excludes areas covered by the window's decorations, so its height
            // shrinks while the keyboard is up.
            decorView.getWindowVisibleDisplayFrame(r);
            int displayHeight = r.bottom - r.top;
            calculateKeyboardHeight(displayHeight);
            calculateKeyboardShowing(displayHeight);
            previousDisplayHeight = displayHeight;
        }

        private void calculateKeyboardHeight(int displayHeight) {
            // Only the first pass seeds the value here; after that, onGlobalLayout updates it.
            if (previousDisplayHeight == 0) {
                previousDisplayHeight = displayHeight;
            }
        }

        private void calculateKeyboardShowing(int displayHeight) {
            View parentView = (View) contentView.getParent();
            // Height available to the content, which the visible frame height is measured against.
            int parentHeight = parentView.getHeight() - parentView.getPaddingTop();
            boolean showing;
            if (isFullScreen) {
                // 当前根视图的高小于其父视图高度，说明键盘弹起
                if (parentHeight - displayHeight == statusBarHeight) {
                    showing = lastKeyboardShowing;
                } else {
                    showing = parentHeight > displayHeight;
                }
            } else {
                //对于非全屏情况，以记录的最大父视图高度为基准判断
                if (contentView.getResources().getDisplayMetrics().heightPixels == parentHeight) {
                    return;
                }
                // With no baseline yet, the previous state is kept (initially false).
                if (maxOverlayLayoutHeight == 0) {
                    showing = lastKeyboardShowing;
                } else {
                    showing = displayHeight < maxOverlayLayoutHeight;
                }
                // The maximum only grows. Example: the first pass has parent 1700, so max becomes
                // 1700 and the state stays false. On the next pass a display of 1000 is below
                // 1700, so showing becomes true and the callback fires.
                maxOverlayLayoutHeight = Math.max(maxOverlayLayoutHeight, parentHeight);
            }
            // The callback fires only on a change, so repeated layouts in the same state send no
            // notification.
            if (lastKeyboardShowing != showing) {
                panelHeightTarget.onKeyboardShowing(showing);
            }
            lastKeyboardShowing = showing;
        }
    }

}
