/*
 * Shows a centered message dialog with no title bar and a single confirm button that reports
 * through OnCallResult.onSure. The message is set after construction with setTvMsg, and the
 * callback with setCallBackListen. Taps made before a callback is set are dropped.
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

public class OnlySureDialog extends BaseDialog {


    Context context;
    private TextView mBtnShare;
    private TextView tvMsg;

    private OnCallResult mOnCallResult;

    public OnlySureDialog(Context context) {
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
        setContentView(R.layout.multimedia_onlysure_custom);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        mBtnShare = (TextView) findView(R.id.mBtnShare);
        tvMsg = (TextView) findView(R.id.tvMsg);
    }

    public void initDate() {

    }

    /**
     * This dereferences mBtnShare, which initView assigns, so that lookup must already have run
     * when the constructor reaches this call. The dialog itself is registered as the click
     * listener.
     */
    public void initListener() {
        mBtnShare.setOnClickListener(this);

    }

    public void setTvMsg(String title) {
        tvMsg.setText(title);
    }

    @Override
    public void onDialogClick(View v) {
        // A tap reaches onSure only when a callback is set and the clicked view has the confirm
        // id.
        if (mOnCallResult != null) {
            if (v.getId() == (R.id.mBtnShare)) {
                mOnCallResult.onSure();
            }
        }
    }


    public interface OnCallResult {

        void onSure();
    }
}
