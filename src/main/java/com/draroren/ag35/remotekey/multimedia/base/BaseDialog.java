/*
 * Stores its context and lets a subclass build its views in initView during construction. Clicks
 * on any view that uses the dialog as its listener are routed to onDialogClick.
 */
package com.draroren.ag35.remotekey.multimedia.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    public Context mContext;


    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Runs inside the superclass constructor, before a subclass's own field initializers, so
        // initView must not rely on them.
        initView();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    public void showToast(String s) {
    }

    public abstract void initView();

    public abstract void onDialogClick(View v);

    public <T> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    public void onClick(View v) {
        onDialogClick(v);
    }

}
