/*
 * Shows a centered confirm dialog with no title bar, containing a message, a cancel button and a
 * confirm button. Each tap is mapped to onCancel or onSure of OnCallResult. The message and the
 * confirm label can be changed after construction. The callback is optional, and taps are dropped
 * while it is null.
 */
package com.draroren.ag35.remotekey.multimedia.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseDialog;

public class SureAndCannelDialog extends BaseDialog {


    Context context;
    private TextView mBtnCancel;
    private TextView mBtnShare;
    private TextView tvMsg;
    /**
     * Holds the last text passed to setTvMsg, so callers can read back the message on screen; it
     * stays null until setTvMsg is called.
     */
    public String title;
    private OnCallResult mOnCallResult;

    public SureAndCannelDialog(Context context) {
        super(context);
        initDate();
        initListener();
    }

    public void setCallBackListen(OnCallResult mOnCallResult) {
        this.mOnCallResult = mOnCallResult;
    }


    @Override
    public void initView() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);//去除标题
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(R.layout.multimedia_sure_custom);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        mBtnCancel = (TextView) findView(R.id.tvCanncel);
        mBtnShare = (TextView) findView(R.id.tvConform);
        tvMsg = (TextView) findView(R.id.tvMsg);
    }

    public void initDate() {

    }

    /**
     * Both buttons use the dialog itself as their listener. This relies on initView having already
     * found them, since the constructor calls this method.
     */
    public void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);

    }

    public void setTvMsg(String title) {
        tvMsg.setText(title);
        this.title = title;
    }

    @Override
    public void onDialogClick(View v) {
        if (mOnCallResult != null) {
            // Ids are checked cancel first, then confirm; any other clicked view does nothing.
            if (v.getId() == (R.id.tvCanncel)) {
                mOnCallResult.onCancel();
            } else if (v.getId() == (R.id.tvConform)) {
                mOnCallResult.onSure();
            }
        }
    }

    /**
     * Only the confirm button's label changes here; the cancel button's text is left as it is.
     */
    public void setRightText(String title) {
        mBtnShare.setText(title);
    }

    public interface OnCallResult {

        void onSure();

        void onCancel();

    }
}
