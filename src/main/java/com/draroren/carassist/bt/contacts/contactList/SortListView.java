/*
 * Draws the letters A to Z as a vertical strip and maps finger position on the strip to one of
 * those letters. Drawing and hit-testing both split the view height into equal slots, one per
 * entry of b, so slot index and array index always match. A touch that lands on a new slot stores
 * it in choose, redraws with that letter highlighted, calls the registered listener and shows the
 * letter in the optional TextView. setLetterChoose lets outside code move the highlight without
 * firing the listener or showing the TextView.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draroren.carassist.bt.contacts.R;

import java.util.Arrays;
import java.util.List;

/**
 * 侧边栏
 */
public class SortListView extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    // 26个字母
    public static String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Index into b of the highlighted letter; -1 means nothing is highlighted.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();
    private TextView mTextDialog;
    /**
     * Kept only so dip2px can read the display density.
     */
    private Context mContext;

    public SortListView(Context context) {
        super(context);
        mContext = context;
    }

    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 为侧边栏设置显示字母的TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    /**
     * 单位转换
     */
    private int dip2px(Context context, float dipValue) {
        // The +0.5f rounds to the nearest pixel instead of truncating: at density 1.5, 15dp gives
        // 22.5 + 0.5 = 23px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so leftover pixels collect below the last letter: height 530 gives
        // slots of 20px and 10px unused at the bottom.
        int singleHeight = height / b.length;// 获取每一个字母的高度

        // Paint settings are applied again on each pass because the reset at the end of the loop
        // clears them, including the highlight colour and fake bold.
        for (int i = 0; i < b.length; i++) {
            paint.setColor(Color.parseColor("#AEAEAE"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(dip2px(mContext, 15));
            if (i == choose) {
                paint.setColor(Color.parseColor("#0078ff"));
                paint.setFakeBoldText(true);
            }
            // Centres each glyph horizontally by subtracting half its measured width from the
            // middle of the view.
            float xPos = width / 2 - paint.measureText(b[i]) / 2;
            // Places the text baseline at the bottom of slot i, so with 20px slots "A" sits on
            // y=20 and "Z" on y=520.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(b[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Scales y to a slot index: with height 520 and y=130, 130/520*26 = 6.5, truncated to 6,
        // giving "G"; touches above or below the view give indexes outside 0..25, which the range
        // check below rejects.
        final int c = (int) (y / getHeight() * b.length);// 点击y坐标所占总高度的比例*b数组的长度就等于点击b中的个数

        // Down and move events both land here; only a change of slot does any work, so sliding
        // within one letter fires the listener once.
        if (action != MotionEvent.ACTION_UP) {
            setBackgroundResource(R.color.white);
            if (oldChoose != c && c >= 0 && c < b.length) {
                if (listener != null) {

                    listener.onTouchingLetterChanged(b[c]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(b[c]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }

                choose = c;
                invalidate();
            }
        } else {
            // On release the background goes fully transparent and the letter popup hides, but
            // choose is kept, so the last letter stays highlighted.
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        }
        // Consuming every event keeps the strip receiving the whole gesture, including moves and
        // the final up.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Only moves the highlight: the listener and the letter popup are not touched.
     */
    public void setLetterChoose(String letterChoose) {
        Log.e("letterChoose===>", String.valueOf(letterChoose));
        if (TextUtils.isEmpty(letterChoose)) {
            choose = -1;
            invalidate();
            return;
        }
        // Upper-casing lets "c" match "C"; a string not found in b makes indexOf return -1, which
        // clears the highlight the same way an empty string does.
        letterChoose = letterChoose.toUpperCase();
        int posDest;
        List<String> strings = Arrays.asList(b);
        posDest = strings.indexOf(letterChoose);
        choose = posDest;
        invalidate();

    }
}
