/*
 * An AppCompatImageView that can load its picture from a URL through Glide. The three constructors
 * only pass through to the superclass, so the view can be created from code or inflated from a
 * layout.
 */
package com.draroren.carassist.bt.nav.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * 收藏列表的图片，可按 URL 加载
 */
public class MyImageView extends AppCompatImageView {
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 按 URL 加载图片；空 URL 不加载
     */
    public void setImageURL(String url) {
        // A null or empty URL sends no request and leaves whatever image the view already shows.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getContext()).load(url).into(this);
    }
}
