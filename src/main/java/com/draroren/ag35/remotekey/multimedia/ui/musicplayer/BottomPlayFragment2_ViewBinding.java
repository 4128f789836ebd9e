/*
 * Binds a play-bar fragment's views to its fields and sends clicks from six of them to the
 * fragment's single onClick(View), so the fragment must tell the sources apart by the view it
 * receives. The constructor looks up each view in the given root, casts it and stores it on the
 * target. unbind() later clears those fields and the listeners. Bind once per inflated root and
 * call unbind() exactly once afterwards, because a second call throws.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musicplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.user.R;

public class BottomPlayFragment2_ViewBinding implements Unbinder {
  /**
   * This is the fragment whose fields get filled. unbind() sets it to null, and that is how a
   * repeated unbind is detected.
   */
  private BottomPlayFragment2 target;

  /**
   * Each clickable view is also kept here, so unbind() can detach its listener after the
   * fragment's own fields have been cleared.
   */
  private View playBarImgView;

  private View trackNameView;

  private View singerView;

  private View startOrPlayView;

  private View collectView;

  private View infoLayView;

  public BottomPlayFragment2_ViewBinding(final BottomPlayFragment2 target, View source) {
    this.target = target;

    View view;
    // The required lookup fails with an error naming the field and method when the id is absent
    // from source, so a layout without this view breaks binding at once instead of leaving a null
    // field.
    view = Utils.findRequiredView(source, R.id.play_bar_img, "field 'playBarImg' and method 'onClick'");
    target.playBarImg = Utils.castView(view, R.id.play_bar_img, "field 'playBarImg'", ImageView.class);
    playBarImgView = view;
    // The debounced listener turns a burst of taps into one call to the fragment's onClick, with v
    // being this view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTrackName, "field 'tvTrackName' and method 'onClick'");
    target.tvTrackName = Utils.castView(view, R.id.tvTrackName, "field 'tvTrackName'", TextView.class);
    trackNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_bar_singer, "field 'playBarSinger' and method 'onClick'");
    target.playBarSinger = Utils.castView(view, R.id.play_bar_singer, "field 'playBarSinger'", TextView.class);
    singerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivstartOrPlay, "field 'ivstartOrPlay' and method 'onClick'");
    target.ivstartOrPlay = Utils.castView(view, R.id.ivstartOrPlay, "field 'ivstartOrPlay'", ImageView.class);
    startOrPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCollect, "field 'ivCollect' and method 'onClick'");
    target.ivCollect = Utils.castView(view, R.id.ivCollect, "field 'ivCollect'", ImageView.class);
    collectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // linear and navPlay are only assigned and get no listener, so unbind() nulls them but has no
    // view field of its own to clear for them.
    target.linear = Utils.findRequiredViewAsType(source, R.id.linear, "field 'linear'", LinearLayout.class);
    target.navPlay = Utils.findRequiredViewAsType(source, R.id.nav_play, "field 'navPlay'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.infoLay, "field 'infoLay' and method 'onClick'");
    target.infoLay = Utils.castView(view, R.id.infoLay, "field 'infoLay'", LinearLayout.class);
    infoLayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BottomPlayFragment2 target = this.target;
    // A second unbind() lands here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playBarImg = null;
    target.tvTrackName = null;
    target.playBarSinger = null;
    target.ivstartOrPlay = null;
    target.ivCollect = null;
    target.linear = null;
    target.navPlay = null;
    target.infoLay = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so these views no
    // longer reference it after unbinding.
    playBarImgView.setOnClickListener(null);
    playBarImgView = null;
    trackNameView.setOnClickListener(null);
    trackNameView = null;
    singerView.setOnClickListener(null);
    singerView = null;
    startOrPlayView.setOnClickListener(null);
    startOrPlayView = null;
    collectView.setOnClickListener(null);
    collectView = null;
    infoLayView.setOnClickListener(null);
    infoLayView = null;
  }
}
