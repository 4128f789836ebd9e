/*
 * Shows one album's track list under a collapsing header. onCreate styles the status bar, then
 * calls findViews and setUpViews, and only then reads the album from the intent, because both
 * steps fill fields the intent handling uses. The album's small cover is loaded twice through
 * Glide: rounded into the cover view and blurred into the header background. The album's title and
 * play count are shown, and the track list fragment is hosted in fragmentLay. An AppBarLayout
 * offset listener shows or hides the cover, play count and logo as the header collapses.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.utils.AppBarStateChangeListener;
import com.draroren.ag35.remotekey.multimedia.utils.GlideRoundTransform;
import com.draroren.ag35.remotekey.multimedia.utils.Utils;
import com.draroren.ag35.remotekey.multimedia.widget.SimpleToolbar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class AlbumTrackListActivity2 extends BaseActivityWithFragment{

    AppBarLayout mAppBarLayout;
    CollapsingToolbarLayout mCollapsingToolbar;
    ImageView mHeaderImageView;
    View mContainerView;
    LinearLayout fragmentLay;
    SimpleToolbar mToolbar;
    ImageView ivCaver;
    TextView tvPlayCount;
    /**
     * Album read from the "item" extra; it stays null when the intent carries none, and then no
     * images, title or fragment are set up.
     */
    CommAlbumBean cab;
    XiMaPlayManager xiMaPlayManager;
    MusicTrackListFragment3 mf;
    ImageView ivXimalogo;

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_activity_music_album2);
        // Clearing the translucent flag and adding the draws-system-bar-backgrounds flag lets
        // setStatusBarColor take effect. The layout-fullscreen flag lets content draw under the
        // status bar, which is why the header height adds the status bar height.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.BLACK);

        findViews();
        setUpViews();
        Intent i = getIntent();
        if (i != null) {
            cab = i.getParcelableExtra("item");
            if(cab!=null){
                Glide.with(this)
                        .load(cab.getCoverUrlSmall())
                        .apply(RequestOptions.bitmapTransform(new GlideRoundTransform(this, 5)))
                        .into(ivCaver);

                Glide.with(AlbumTrackListActivity2.this)
                        .load(cab.getCoverUrlSmall())
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(40, 15)))
                        .into(mHeaderImageView);

                mToolbar.setRightTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                mToolbar.setMainTitle(cab.getAlbuTmitle());
                // A null or empty play count hides the label instead of showing an empty value.
                // Otherwise the count is wrapped in a fixed prefix and unit suffix.
                if (cab.getPlayCount() == null || cab.getPlayCount().equals("")) {
                    tvPlayCount.setVisibility(View.INVISIBLE);
                }else{
                    tvPlayCount.setText("播放次数：" + cab.getPlayCount() + "万");
                }
                final FragmentManager fm = getSupportFragmentManager();
                // When the activity is re-created, the fragment restored under the
                // "MusicTrackListFragment3" tag is reused. A first launch builds a new one from
                // the album's type and id.
                if (savedInstanceState != null) {
                    mf = (MusicTrackListFragment3) fm.findFragmentByTag("MusicTrackListFragment3");
                    addFragment(mf, R.id.fragmentLay, true);
                } else
                    addFragment(MusicTrackListFragment3.newInstance(cab.getType(),cab.getId()),
                            R.id.fragmentLay, true);
            }
        }

        // Uses the application context, so the singleton keeps no reference to this activity.
        xiMaPlayManager=XiMaPlayManager.getInstance(getApplicationContext());

    }
    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mCollapsingToolbar = findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mHeaderImageView = findViewById(R.id.imageView_header);
        mContainerView = findViewById(R.id.view_container);
        fragmentLay = findViewById(R.id.fragmentLay);
        ivCaver = findViewById(R.id.ivCaver);
        tvPlayCount=findViewById(R.id.tvPlayCount);
        ivXimalogo = findViewById(R.id.ivXimalogo);
    }

    /**
     * Last value passed to setScaleForView, that is 1 minus the app bar offset.
     */
    float lastOffset;
    private void setUpViews() {
        setSupportActionBar(mToolbar);
        // The action bar exists only after setSupportActionBar, hence the null check.
        if (getSupportActionBar() != null) {
            // mToolbar是包含ActionBar的布局，所有需要先调用setSupportActionBar(mToolbar)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);//false 不显示返回键
            getSupportActionBar().setDisplayShowHomeEnabled(false);//false 不显示LOGO
        }
        mCollapsingToolbar.setTitleEnabled(false);
        mToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mToolbar.setRightImage(0);
        mToolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // 16:9 header plus the status bar height
        int headerHeight = (Utils.isLand(this) ? Utils.getDisplayDimen(this).y : Utils.getDisplayDimen(this).x) * 9 / 16 + Utils.getStatusBarHeightPixel(this);
        mCollapsingToolbar.getLayoutParams().height = headerHeight;
        mCollapsingToolbar.requestLayout();
        actionBarResponsive();
        // 监听AppBarState状态
        mAppBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Both states use a transparent scrim, so the blurred header image stays visible
                // behind the toolbar whether collapsed or expanded.
                if (state == State.COLLAPSED) {
                    mCollapsingToolbar.setContentScrimColor(ContextCompat.getColor(AlbumTrackListActivity2.this, android.R.color.transparent));//设置出现后的背景色
                } else if (state == State.EXPANDED) {
                    mCollapsingToolbar.setContentScrimColor(ContextCompat.getColor(AlbumTrackListActivity2.this, android.R.color.transparent));//设置出现后的背景色
                }
            }

            @Override
            public void onOffsetChanged(State state, float offset) {
                // Passes 1 - offset, so an offset of 0.4 gives 0.6, which is below 0.7 and hides
                // the cover group.
                setScaleForView(ivCaver,1- offset);
                lastOffset=1-offset;
            }
        });
    }
    private void setAlphaForView(View view, float alpha) {
        // An animation with equal start and end alpha, zero duration and fillAfter applies the
        // alpha at once and keeps it after the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    // Hides the cover, play count and logo once the header is mostly collapsed
    private void setScaleForView(View view, float scale) {
        // Threshold of 0.7: a value of 0.7 or more shows the group and anything lower hides it.
        // The three views always change together, keyed only on the cover's current visibility.
        if(scale<0.7f){
            // 4 is the value of View.INVISIBLE. This check and the VISIBLE check below skip the
            // visibility calls when the cover already has the target state, since the listener
            // fires on every scroll step.
            if(ivCaver.getVisibility()!=4) {
                ivCaver.setVisibility(View.INVISIBLE);
                tvPlayCount.setVisibility(View.INVISIBLE);
                ivXimalogo.setVisibility(View.INVISIBLE);
            }
        }else{
            if(ivCaver.getVisibility()!=View.VISIBLE) {
                ivCaver.setVisibility(View.VISIBLE);
                tvPlayCount.setVisibility(View.VISIBLE);
                ivXimalogo.setVisibility(View.VISIBLE);
            }
        }

    }

    private void actionBarResponsive() {
        int height = Utils.getActionBarHeightPixel(AlbumTrackListActivity2.this);
        // The toolbar height is overridden only for a positive height, so a zero result leaves the
        // layout's own height in place.
        if (height > 0) {
            mToolbar.getLayoutParams().height = height;
            mToolbar.requestLayout();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Builds an RxJava observer of integers. onSubscribe, onError and onComplete do nothing, and
     * onNext only unboxes the value.
     */
    private Observer<Integer> getObserver() {
        return new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer num) {
                num.intValue();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

    }

}
