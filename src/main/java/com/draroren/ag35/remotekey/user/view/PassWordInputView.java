/*
 * A PIN entry field that draws one circle per digit, filled for typed digits and outlined for the
 * rest, and runs a set-then-confirm flow. onSizeChanged splits the width into equal cells, onDraw
 * places a circle in each, and onTextChanged tracks the typed length and fires the listener once
 * the text reaches full length. The first full entry is remembered and reported through
 * onFirstInput; each later full entry is compared with it and reported as onMatch (after being
 * persisted) or onMismatch. This class never clears the remembered entry.
 */
package com.draroren.ag35.remotekey.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.StringDecoder;
import com.draroren.ag35.remotekey.user.R;

public class PassWordInputView extends AppCompatEditText {

    /**
     * 密码的位数
     */
    private int passwordLength = 4;
    /**
     * 每个小格子的 半宽
     */
    private float halfCellWidth;
    /**
     * 圆心的 Y 坐标
     */
    private float centerY;
    /**
     * One paint is shared by all circles; onDraw switches its style per circle.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private OnPasswordListener passwordListener;
    /**
     * 首次输入的密码
     */
    private String savedPassword;
    /**
     * 输入的长度
     */
    private int inputLength;
    /**
     * 圆的半径
     */
    private int circleRadius;

    public PassWordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.user_PsdInputView);
        // Falls back to a radius of 0 when the attribute is not set.
        circleRadius = typedArray.getDimensionPixelOffset(R.styleable.user_PsdInputView_user_radius, 0);
        typedArray.recycle();
        paint.setColor(ContextCompat.getColor(context, com.draroren.ag35.remotekey.base.R.color.base_colorAccent));
        // 设置背景为透明
        setBackgroundColor(Color.TRANSPARENT);
        // 禁止显示光标
        setCursorVisible(false);
        // 设置密码的最大长度
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // Integer division: a width of 250 gives 250 / 4 = 62, then 62 / 2 = 31, so any leftover
        // pixels stay to the right of the last cell.
        halfCellWidth = (w / passwordLength) / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the circles are drawn and the typed characters are
        // not.
        float radius = circleRadius;
        for (int i = 0; i < passwordLength; i++) {
            if (i < inputLength) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }
            // With halfCellWidth 31, the centres fall at 31, 93, 155 and 217.
            float cx = halfCellWidth + 2 * halfCellWidth * i;
            canvas.drawCircle(cx, centerY, radius, paint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        inputLength = text.length();
        // 输入达到最大长度时才产生回调
        if (inputLength == passwordLength && passwordListener != null) {
            if (TextUtils.isEmpty(savedPassword)) {
                savedPassword = getText().toString();
                passwordListener.onFirstInput();
            } else {
                if (TextUtils.equals(savedPassword, getText().toString())) {
                    // The entry is persisted before onMatch runs, so the listener can rely on it
                    // being stored.
                    savePassword();
                    passwordListener.onMatch();
                } else {
                    passwordListener.onMismatch();
                }
            }
        }
    }

    private void savePassword() {
        // Writes savedPassword to private SharedPreferences; apply() commits the change
        // asynchronously.
        getContext().getSharedPreferences(StringDecoder.decode(new byte[]{}, ""),
                Context.MODE_PRIVATE).edit()
                .putString(StringDecoder.decode(new byte[]{}, ""), savedPassword)
                .apply();
    }

    public void setOnPasswordListener(OnPasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    public interface OnPasswordListener {
        // 首次输入
        void onFirstInput();

        // 输入一致
        void onMatch();

        // 输入不一致
        void onMismatch();
    }
}
