/*
 * Plays a staged intro over three icons and a bottom panel. When that panel is tapped, it writes a
 * boolean preference and opens UserActivity. All four views start at scale 0. The first icon grows
 * once the main thread idles, its end action starts the second and third icons, and the third
 * icon's end action grows the bottom panel and only then makes it clickable. The four animators
 * are kept so onDestroy can cancel whichever ones have been created.
 */
package com.draroren.ag35.remotekey.user.outsource;

import android.animation.TimeInterpolator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.StringDecoder;
import com.draroren.ag35.remotekey.user.R;
import com.draroren.ag35.remotekey.user.UserActivity;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView anim1View, anim2View, anim3View;
    private View bottomLayoutView;
    /**
     * Every scale target derives from this value: the first and third icons end at 1.0, the second
     * icon at 2.1 and the bottom panel at 1.2.
     */
    private final float scaleTarget = 1.0f;
    private final long animDuration = 1000;
    /**
     * The overshoot interpolator makes each view grow slightly past its target scale before it
     * settles.
     */
    private TimeInterpolator interpolator = new OvershootInterpolator();
    private ViewPropertyAnimator anim1Animator, anim2Animator, anim3Animator;
    private ViewPropertyAnimator bottomLayoutAnimator;
    /**
     * Set on the first tap, so further taps before finish() takes effect cannot start UserActivity
     * twice.
     */
    private boolean clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window background is in place before the content view
        // is attached.
        getWindow().setBackgroundDrawableResource(R.drawable.user_guide_bg);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_guide);
        initViews();
        startAnimations();
    }

    private void initViews() {
        anim1View = findViewById(R.id.guide_anim1);
        // Zero scale hides each view until its own animation grows it.
        anim1View.setScaleX(0);
        anim1View.setScaleY(0);
        anim2View = findViewById(R.id.guide_anim2);
        anim2View.setScaleX(0);
        anim2View.setScaleY(0);
        anim3View = findViewById(R.id.guide_anim3);
        anim3View.setScaleX(0);
        anim3View.setScaleY(0);
        bottomLayoutView = findViewById(R.id.guide_bottom_layout);
        bottomLayoutView.setScaleX(0);
        bottomLayoutView.setScaleY(0);
    }

    private void startAnimations() {
        Looper.myQueue().addIdleHandler(this::startFirstAnimation);
    }

    private boolean startFirstAnimation() {
        animateFirstIcon();
        return false;
    }

    private void animateFirstIcon() {
        anim1View.setVisibility(View.VISIBLE);
        // A configured ViewPropertyAnimator starts by itself. With the 500 ms start delay and 1000
        // ms duration, this icon finishes about 1.5 s after the idle handler runs.
        anim1Animator = anim1View.animate()
                .scaleX(scaleTarget)
                .scaleY(scaleTarget)
                .setDuration(animDuration)
                .setInterpolator(interpolator)
                .withEndAction(this::onFirstAnimationEnd)
                .setStartDelay(500);
    }

    private void onFirstAnimationEnd() {
        animateSecondIcon();
        animateThirdIcon();
    }

    private void animateSecondIcon() {
        anim2View.setVisibility(View.VISIBLE);
        // There is no end action here: this 3 s growth runs alongside the third icon, and nothing
        // waits for it.
        anim2Animator = anim2View.animate()
                .scaleX(scaleTarget + 1.1f)
                .scaleY(scaleTarget + 1.1f)
                .setDuration(animDuration * 3)
                .setInterpolator(interpolator);
    }

    private void animateThirdIcon() {
        anim3View.setVisibility(View.VISIBLE);
        // This icon starts 1 s after the first icon ends and lasts 1 s. The bottom panel therefore
        // begins about 2 s after the first icon ends, while the second icon is still growing.
        anim3Animator = anim3View.animate()
                .scaleX(scaleTarget)
                .scaleY(scaleTarget)
                .setDuration(animDuration)
                .setInterpolator(interpolator)
                .setStartDelay(1000)
                .withEndAction(this::onThirdAnimationEnd);
    }

    private void onThirdAnimationEnd() {
        animateBottomLayout();
    }

    private void animateBottomLayout() {
        bottomLayoutView.setVisibility(View.VISIBLE);
        bottomLayoutAnimator = bottomLayoutView.animate()
                .scaleX(scaleTarget + 0.2f)
                .scaleY(scaleTarget + 0.2f)
                .setDuration(animDuration)
                .setInterpolator(interpolator);
        // The listener is attached only here, so taps on the panel during the earlier steps do
        // nothing.
        bottomLayoutView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each animator stays null until its step has begun, hence the checks. Cancelling stops
        // the animations from running on after the activity is gone.
        if (anim1Animator != null) {
            anim1Animator.cancel();
        }
        if (anim2Animator != null) {
            anim2Animator.cancel();
        }
        if (anim3Animator != null) {
            anim3Animator.cancel();
        }
        if (bottomLayoutAnimator != null) {
            bottomLayoutAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (!clicked) {
            clicked = true;
            SharedPreferences preferences = getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), MODE_PRIVATE);
            // Writes false under a flag in a private preferences file. apply() saves
            // asynchronously, so the tap handler does not wait on storage.
            preferences.edit().putBoolean(StringDecoder.decode(new byte[]{}, ""), false).apply();
            Intent goNext = new Intent(this, UserActivity.class);
            String action = getStartAction();
            // The action this activity was started with is copied to the new intent as its action.
            // A null or empty action is skipped.
            if (!TextUtils.isEmpty(action)) {
                goNext.setAction(action);
            }
            startActivity(goNext);
            // Finishing removes the guide from the back stack, so pressing back in UserActivity
            // does not return here.
            finish();
        }
    }

    private String getStartAction() {
        return getIntent() == null ? null : getIntent().getAction();
    }
}
