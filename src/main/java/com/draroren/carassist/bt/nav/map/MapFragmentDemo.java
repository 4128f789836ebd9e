/*
 * Activity that does nothing beyond inflating mapfragment_demo_layout, so everything shown on
 * screen comes from that layout resource.
 */
package com.draroren.carassist.bt.nav.map;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.carassist.bt.nav.R;

/**
 * <b>地图组件调用演示</b>
 */
public class MapFragmentDemo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapfragment_demo_layout);
    }
}
