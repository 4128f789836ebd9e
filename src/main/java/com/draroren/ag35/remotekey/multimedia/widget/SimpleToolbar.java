package com.draroren.ag35.remotekey.multimedia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar with a left (back) title, a centred main title and a right image. Each side reports taps
 * to the listener set for it.
 */
public class SimpleToolbar extends Toolbar {
    private final TextView mTxtLeftTitle;
    private TextView mTxtMainTitle;
    private final ImageView mImgRight;

    public SimpleToolbar(Context context) {
        this(context, null);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentInsetsAbsolute(0, 0);
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        mTxtLeftTitle = new TextView(context);
        mTxtLeftTitle.setText("<");
        mTxtLeftTitle.setTextColor(Color.WHITE);
        mTxtLeftTitle.setTextSize(22);
        mTxtLeftTitle.setGravity(Gravity.CENTER);
        addView(mTxtLeftTitle, new LayoutParams(size, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        mTxtMainTitle = new TextView(context);
        mTxtMainTitle.setTextColor(Color.WHITE);
        mTxtMainTitle.setTextSize(18);
        mTxtMainTitle.setSingleLine(true);
        addView(mTxtMainTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mImgRight = new ImageView(context);
        mImgRight.setVisibility(View.GONE);
        addView(mImgRight, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /** The action bar's title goes to the centred main title, not the toolbar's own title. */
    @Override
    public void setTitle(CharSequence title) {
        if (mTxtMainTitle != null) {
            mTxtMainTitle.setText(title);
        }
    }

    public void setMainTitle(String text) {
        mTxtMainTitle.setText(text);
    }

    public void setLeftTitleClickListener(OnClickListener onClickListener) {
        mTxtLeftTitle.setOnClickListener(onClickListener);
    }

    public void setRightTitleClickListener(OnClickListener onClickListener) {
        mImgRight.setOnClickListener(onClickListener);
    }

    /** Shows the image resource on the right, or hides the right image when resId is 0. */
    public void setRightImage(int resId) {
        if (resId == 0) {
            mImgRight.setImageDrawable(null);
            mImgRight.setVisibility(View.GONE);
        } else {
            mImgRight.setImageResource(resId);
            mImgRight.setVisibility(View.VISIBLE);
        }
    }
}
