/*
 * Shows a bottom-anchored dialog with a dial pad that builds a phone number and reports edits, the
 * call key and show/hide to one CallPadControlCallback. Callers share one instance from
 * getInstance. Its views exist only after the first show() runs onCreate, which sets up the
 * window, binds the views and wires the grid to CallpadManager's key layout. showCallPad and
 * hideCallPad slide the key panel in and out over 300 ms, while onStart and onStop turn the dialog
 * lifecycle into the show and hide callbacks.
 */
package com.draroren.carassist.bt.contacts.callpadKeyboard;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.draroren.carassist.bt.contacts.R;

public class CallPadView extends Dialog {
    private static final String TAG = CallPadView.class.getSimpleName();
    /**
     * The instance all callers share; getInstance replaces it only when its owner Activity is
     * finishing or destroyed.
     */
    private static CallPadView instance;
    /**
     * Null until onCreate copies the dialog's context into it; initWindow and initCallKeyboard
     * both read it.
     */
    private Context mContext;
    private CallPadControlCallback mControlCallBack;
    /**
     * Default bottom gap in dp, converted to pixels in initWindow.
     */
    private int mMarginBottomDp = 55;

    private LinearLayout llCallPadKeyboard;
    private View collapseOrOpenKeyboardButton;
    private EditText etPhoneNumber;
    private GridView gvCallPad;

    private CallPadView(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Takes effect only if called before the first show, because the value is applied once, in
     * onCreate.
     */
    public void setmarginBottom(int marginBottomDp){
        mMarginBottomDp = marginBottomDp;
    }

    /**
     * Returns null for a null context. Once built, the instance keeps its first context and
     * ignores later arguments, unless an Activity asks while that context's Activity is finishing
     * or destroyed.
     */
    public static synchronized CallPadView getInstance(Context mContext) {
        if (mContext == null) return null;
        if (instance != null && mContext instanceof Activity) {
            Activity owner = instance.getOwnerActivity();
            // Drops the stale dialog so a new one is built on the asking Activity; a dialog built
            // from a non-Activity context has no owner, so this check never replaces it.
            if (owner != null && (owner.isFinishing() || owner.isDestroyed())) instance = null;
        }
        if (instance == null) {
            instance = new CallPadView(mContext, R.style.CallPadDialog);
            if (mContext instanceof Activity) instance.setOwnerActivity((Activity) mContext);
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_callpad_view);
        // Must run before initWindow, which converts the bottom margin with this context, and
        // before initCallKeyboard, which builds the adapter with it.
        mContext = getContext();
        initWindow();
        initViews();
        initCallKeyboard();
    }

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 55 dp at density 1.5
     * gives 82.5, returned as 82.
     */
    public static int dp2px(int dp, Context cx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, cx.getResources().getDisplayMetrics());
    }

    /**
     * 初始化{@link Window Dialog的Window}
     */
    private void initWindow() {
        Window window = getWindow();
        // Removing the decor padding, together with the MATCH_PARENT width below, lets the pad
        // span the full window width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With BOTTOM gravity, y lifts the window up from the bottom edge, leaving that gap below
        // it.
        lp.y=dp2px(mMarginBottomDp,mContext);//距离底部
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    private void initViews() {
        llCallPadKeyboard = findViewById(R.id.llCallPadKeyboard);
        collapseOrOpenKeyboardButton = findViewById(R.id.collapseOrOpenKeyboardButton);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        gvCallPad = findViewById(R.id.gvCallPad);
        // The collapse button only slides the pad away; the typed number stays in the field.
        collapseOrOpenKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCallPad();
            }
        });
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "[onStart]");
        super.onStart();
        // Fires on every show, whether it comes from showCallPad or toggleCallPad.
        if (mControlCallBack != null) mControlCallBack.onShowCallPad();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop]");
        super.onStop();
        // Fires on every dismiss, including the one after a call and the one at the end of the
        // hide animation.
        if (mControlCallBack != null) mControlCallBack.onHideCallPad();
    }

    /**
     * 设置基础功能的回调
     *
     * @param controlCallBack
     */
    public void setCallPadControlCallBack(CallPadControlCallback controlCallBack) {
        mControlCallBack = controlCallBack;
    }

    /**
     * 显示动作
     */
    public void showCallPad() {
        if (isShowing()) return;
        // Before the first show, onCreate has not run and the panel is null, so the pad appears
        // without the slide-in.
        if (llCallPadKeyboard == null) {
            show();
            return;
        }
        // Parks the panel one full height below its place so the slide starts fully hidden; after
        // hideCallPad it is already there.
        if (llCallPadKeyboard.getTranslationY() != llCallPadKeyboard.getHeight()) {
            llCallPadKeyboard.setTranslationY(llCallPadKeyboard.getHeight());
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(llCallPadKeyboard, "translationY", llCallPadKeyboard.getHeight(), 0)
                .setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        show();
    }

    public void toggleCallPad() {
        Log.d(TAG, "[toggleCallPad] isShow=" + isShowing());
        if (isShowing()) {
            hideCallPad();
        } else {
            showCallPad();
        }
    }

    /**
     * 隐藏动作
     */
    public void hideCallPad() {
        // Does nothing when the dialog is already hidden.
        if (!isShowing()) return;

        ValueAnimator animator = ValueAnimator.ofFloat(0, llCallPadKeyboard.getHeight());

        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(300);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                llCallPadKeyboard.setTranslationY(value);
                // At the last frame the animator yields exactly the end value, so the dialog is
                // dismissed once the panel has slid its full height away.
                if (value == llCallPadKeyboard.getHeight()) dismiss();
            }
        });
        animator.start();
    }

    public void initCallKeyboard() {
        // TYPE_NULL keeps the system soft keyboard from opening, so the number changes only
        // through the grid keys.
        etPhoneNumber.setInputType(InputType.TYPE_NULL);
        final CallpadManager callpadManager = CallpadManager.getInstance(mContext);
        // A transparent selector removes the grid's default pressed highlight.
        gvCallPad.setSelector(new ColorDrawable(0));
        gvCallPad.setAdapter(callpadManager.getSimpleAdapter());
        gvCallPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Maps the grid position to a digit, or to the call or backspace code.
                int requestCode = callpadManager.getKeyCode(position);
                dealWithCallpadPressed(requestCode);
            }
        });

    }

    /**
     * Applies one key to the number field; digits and backspace also report the new number and
     * hide the field when it becomes empty.
     */
    private void dealWithCallpadPressed(int requestCode) {
        String lastDialNumber = etPhoneNumber.getText().toString();
        if (requestCode == CallpadManager.BACKSPACE_KEYCODE) {
            String newDialNumber = "";
            // Removes the last character, e.g. "135" becomes "13"; a one-character or empty number
            // becomes "".
            if (lastDialNumber.length() > 1) {
                newDialNumber = lastDialNumber.substring(0, lastDialNumber.length() - 1);
            }
            etPhoneNumber.setText(newDialNumber);
            if (mControlCallBack != null) mControlCallBack.onPhoneNumberChanged(newDialNumber);
            if (TextUtils.isEmpty(newDialNumber)) {
                etPhoneNumber.setVisibility(View.GONE);
            } else {
                etPhoneNumber.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == CallpadManager.CALL_OUT_KEYCODE) {
            if (TextUtils.isEmpty(lastDialNumber)) {
                Toast.makeText(mContext, "请输入有效电话号码", Toast.LENGTH_SHORT).show();
            } else {
                // lastDialNumber was read before clearing, so the callback still gets the typed
                // number after the field is emptied; dismiss also brings onStop and so
                // onHideCallPad.
                clearDialNumber();//拨打完电话，清空已输入的电话号码
                dismiss();
                if (mControlCallBack != null) mControlCallBack.onCallOut(lastDialNumber);
            }
        } else {
            // Digit codes are 0 to 9, so their decimal text is the digit itself: "13" plus key
            // code 5 gives "135".
            String newDialNumber = lastDialNumber + String.valueOf(requestCode);
            etPhoneNumber.setText(newDialNumber);
            if (mControlCallBack != null) mControlCallBack.onPhoneNumberChanged(newDialNumber);
            if (TextUtils.isEmpty(newDialNumber)) {
                etPhoneNumber.setVisibility(View.GONE);
            } else {
                etPhoneNumber.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 清除拨号盘上的内容
     */
    public void clearDialNumber() {
        // Does nothing before the first show, when the field has not been bound yet.
        if (etPhoneNumber == null) return;
        etPhoneNumber.setText("");
        etPhoneNumber.setVisibility(View.GONE);
    }
}
