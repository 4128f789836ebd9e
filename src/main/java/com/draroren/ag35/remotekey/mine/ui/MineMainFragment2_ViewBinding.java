/*
 * Connects a MineMainFragment2 to its inflated layout. The constructor looks up each bound view by
 * id and assigns it to the matching field. It then attaches one debouncing click listener to each
 * id in CLICK_IDS, and every listener forwards to target.onClick. unbind reverses both steps and
 * may run only once. The two sets of ids overlap but differ: tvUserName, for example, is only
 * bound, while tv_driver_analysis only sends clicks.
 */
package com.draroren.ag35.remotekey.mine.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.mine.R;

/**
 * Wires MineMainFragment2's @BindView fields and its @OnClick handler to the layout (what ButterKnife's processor
 * would generate); unbind() undoes it.
 */
public class MineMainFragment2_ViewBinding implements Unbinder {
    /**
     * The sixteen ids whose views send clicks to target.onClick, which can tell them apart only by
     * view id. Each id must exist in the layout, or the constructor throws.
     */
    private static final int[] CLICK_IDS = {R.id.tvSignIn, R.id.ivChangePortrait, R.id.cvMineCollect, R.id.cvRecentPlay,
            R.id.layAreaUpgrade, R.id.layThemeSet, R.id.layMineOpinion, R.id.layCheckVersion, R.id.layQuestions,
            R.id.layAbout, R.id.tv_driver_analysis, R.id.tv_driver_log, R.id.tv_ele_corral, R.id.mineWifiShare,
            R.id.tvMineDaoHang, R.id.tvMineWeiXin};

    /**
     * Becomes null in unbind, which is how a second unbind is detected.
     */
    private MineMainFragment2 target;
    /**
     * Keeps the clicked views so unbind can remove exactly the listeners set here; its size equals
     * CLICK_IDS.
     */
    private View[] clickViews = new View[CLICK_IDS.length];

    public MineMainFragment2_ViewBinding(final MineMainFragment2 target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given class.
        // The quoted text names the field in that error.
        target.tvSignIn = Utils.findRequiredViewAsType(source, R.id.tvSignIn, "field 'tvSignIn'", TextView.class);
        target.ivChangePortrait = Utils.findRequiredViewAsType(source, R.id.ivChangePortrait, "field 'ivChangePortrait'", ImageView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
        target.cvRecentPlay = Utils.findRequiredViewAsType(source, R.id.cvRecentPlay, "field 'cvRecentPlay'", CardView.class);
        target.tvRecentPlayName = Utils.findRequiredViewAsType(source, R.id.tvRecentPlayName, "field 'tvRecentPlayName'", TextView.class);
        target.cvMineCollect = Utils.findRequiredViewAsType(source, R.id.cvMineCollect, "field 'cvMineCollect'", CardView.class);
        target.tvMineCollectCount = Utils.findRequiredViewAsType(source, R.id.tvMineCollectCount, "field 'tvMineCollectCount'", TextView.class);
        // carVp is cast to ViewPager, so the view with that id in the layout must be a ViewPager
        // or a subclass of it.
        target.carVp = Utils.findRequiredViewAsType(source, R.id.carVp, "field 'carVp'", ViewPager.class);
        // The lay ids are cast to TextView, so those rows must be TextViews in the layout and not
        // layout containers.
        target.layThemeSet = Utils.findRequiredViewAsType(source, R.id.layThemeSet, "field 'layThemeSet'", TextView.class);
        target.layAreaUpgrade = Utils.findRequiredViewAsType(source, R.id.layAreaUpgrade, "field 'layAreaUpgrade'", TextView.class);
        target.layCheckVersion = Utils.findRequiredViewAsType(source, R.id.layCheckVersion, "field 'layCheckVersion'", TextView.class);
        target.layMineOpinion = Utils.findRequiredViewAsType(source, R.id.layMineOpinion, "field 'layMineOpinion'", TextView.class);
        target.layQuestions = Utils.findRequiredViewAsType(source, R.id.layQuestions, "field 'layQuestions'", TextView.class);
        target.layAbout = Utils.findRequiredViewAsType(source, R.id.layAbout, "field 'layAbout'", TextView.class);
        target.driver_log = Utils.findRequiredViewAsType(source, R.id.driver_log, "field 'driver_log'", TextView.class);
        target.ele_corral = Utils.findRequiredViewAsType(source, R.id.ele_corral, "field 'ele_corral'", TextView.class);
        target.srFresh = Utils.findRequiredViewAsType(source, R.id.srFresh, "field 'srFresh'", SwipeRefreshLayout.class);
        target.ivMineUpdateTip = Utils.findRequiredViewAsType(source, R.id.ivMineUpdateTip, "field 'ivMineUpdateTip'", ImageView.class);
        target.mineWifiShare = Utils.findRequiredViewAsType(source, R.id.mineWifiShare, "field 'mineWifiShare'", TextView.class);
        target.tvMineDaoHang = Utils.findRequiredViewAsType(source, R.id.tvMineDaoHang, "field 'tvMineDaoHang'", TextView.class);
        target.tvMineWeiXin = Utils.findRequiredViewAsType(source, R.id.tvMineWeiXin, "field 'tvMineWeiXin'", TextView.class);
        target.tvMineRause = Utils.findRequiredViewAsType(source, R.id.tvMineRause, "field 'tvMineRause'", TextView.class);
        // A view that is both bound and clicked, such as tvSignIn, is looked up again here and is
        // the same instance as its field.
        for (int i = 0; i < CLICK_IDS.length; i++) {
            View view = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
            clickViews[i] = view;
            // A debouncing listener ignores further clicks until it re-enables itself on the main
            // thread, so a rapid double tap reaches onClick once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // Uses the constructor's target and not the field, so only removing the
                    // listener in unbind stops clicks from reaching the fragment.
                    target.onClick(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        MineMainFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field first means the check above rejects any later call.
        this.target = null;
        target.tvSignIn = null;
        target.ivChangePortrait = null;
        target.tvUserName = null;
        target.cvRecentPlay = null;
        target.tvRecentPlayName = null;
        target.cvMineCollect = null;
        target.tvMineCollectCount = null;
        target.carVp = null;
        target.layThemeSet = null;
        target.layAreaUpgrade = null;
        target.layCheckVersion = null;
        target.layMineOpinion = null;
        target.layQuestions = null;
        target.layAbout = null;
        target.driver_log = null;
        target.ele_corral = null;
        target.srFresh = null;
        target.ivMineUpdateTip = null;
        target.mineWifiShare = null;
        target.tvMineDaoHang = null;
        target.tvMineWeiXin = null;
        target.tvMineRause = null;
        // The constructor filled every slot, so none is null on the single allowed unbind.
        for (int i = 0; i < clickViews.length; i++) {
            clickViews[i].setOnClickListener(null);
            clickViews[i] = null;
        }
    }
}
