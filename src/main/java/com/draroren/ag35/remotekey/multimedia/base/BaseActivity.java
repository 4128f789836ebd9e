package com.draroren.ag35.remotekey.multimedia.base;

import android.graphics.Color;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the multimedia screens: once the content view is set, {@link #setStatusBar()} styles the
 * status bar; screens override it to draw their own.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /** Draws the status bar background in black. */
    protected void setStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.BLACK);
    }
}
