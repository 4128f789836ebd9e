package com.draroren.ag35.remotekey.mine.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.ag35.remotekey.mine.R;

/**
 * The theme setting page opened from the Mine page.
 */
public class MineThemeSetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_theme_set);
    }
}
