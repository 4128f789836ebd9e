/*
 * Binds MusicPlayerActivity3's player screen. It sets up eight clickable controls (back, title,
 * collect, loop mode, previous, play/pause, next and current list), all routed to the activity's
 * single onClick, plus display views such as the frame layout, images, seek bar, volume area and
 * two time labels. Each clickable view is kept in a private field so unbind can detach its
 * listener later. The one-argument constructor searches the activity's decor view, so it needs the
 * content view to be set already. unbind nulls every bound field and listener and may run only
 * once; a second call throws IllegalStateException.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musicplayer;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;

public class MusicPlayerActivity3_ViewBinding implements Unbinder {
  private MusicPlayerActivity3 target;

  private View ivBackView;

  /**
   * Holds the base_title view, even though the target field it fills is called baseTitle.
   */
  private View titleView;

  private View ivCollectView;

  private View ivCirculWayView;

  private View ivPreView;

  private View ivStartOrStopView;

  private View ivNextView;

  private View ivCurrenListView;

  @UiThread
  public MusicPlayerActivity3_ViewBinding(MusicPlayerActivity3 target) {
    // Passing the decor view means the search covers the whole window, including any title bar
    // views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlayerActivity3_ViewBinding(final MusicPlayerActivity3 target, View source) {
    this.target = target;

    View view;
    // Each clickable control follows the same three steps: find the view by id, cast it into the
    // target's field, and store it here for unbind. The description string names the field and
    // method, so a failed lookup says which binding broke.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.base_title, "field 'baseTitle' and method 'onClick'");
    target.baseTitle = Utils.castView(view, R.id.base_title, "field 'baseTitle'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCollect, "field 'ivCollect' and method 'onClick'");
    target.ivCollect = Utils.castView(view, R.id.ivCollect, "field 'ivCollect'", ImageView.class);
    ivCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are display-only, so the typed lookup assigns them directly and nothing is
    // remembered locally.
    target.multimediaFramelayout = Utils.findRequiredViewAsType(source, R.id.multimedia_framelayout, "field 'multimediaFramelayout'", FrameLayout.class);
    target.multimediaImageview3 = Utils.findRequiredViewAsType(source, R.id.multimedia_imageview3, "field 'multimediaImageview3'", ImageView.class);
    target.sivCaver = Utils.findRequiredViewAsType(source, R.id.sivCaver, "field 'sivCaver'", ImageView.class);
    // The loop-mode control shares the single onClick with the other buttons, so that handler's id
    // checks must include ivCirculWay.
    view = Utils.findRequiredView(source, R.id.ivCirculWay, "field 'ivCirculWay' and method 'onClick'");
    target.ivCirculWay = Utils.castView(view, R.id.ivCirculWay, "field 'ivCirculWay'", ImageView.class);
    ivCirculWayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPre, "field 'ivPre' and method 'onClick'");
    target.ivPre = Utils.castView(view, R.id.ivPre, "field 'ivPre'", ImageView.class);
    ivPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivStartOrStop, "field 'ivStartOrStop' and method 'onClick'");
    target.ivStartOrStop = Utils.castView(view, R.id.ivStartOrStop, "field 'ivStartOrStop'", ImageView.class);
    ivStartOrStopView = view;
    // The debouncing listener keeps a burst of taps on play/pause from reaching onClick more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivNext, "field 'ivNext' and method 'onClick'");
    target.ivNext = Utils.castView(view, R.id.ivNext, "field 'ivNext'", ImageView.class);
    ivNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCurrenList, "field 'ivCurrenList' and method 'onClick'");
    target.ivCurrenList = Utils.castView(view, R.id.ivCurrenList, "field 'ivCurrenList'", ImageView.class);
    ivCurrenListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining lookups fill the control area, seek bar, volume area and time labels, with no
    // listeners attached.
    target.controlLay = Utils.findRequiredViewAsType(source, R.id.controlLay, "field 'controlLay'", ConstraintLayout.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.voiceLay = Utils.findRequiredViewAsType(source, R.id.voiceLay, "field 'voiceLay'", ConstraintLayout.class);
    target.tvCurrentPlayTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentPlayTime, "field 'tvCurrentPlayTime'", TextView.class);
    target.tvSoundRestTime = Utils.findRequiredViewAsType(source, R.id.tvSoundRestTime, "field 'tvSoundRestTime'", TextView.class);
    target.ivXimalogo = Utils.findRequiredViewAsType(source, R.id.ivXimalogo, "field 'ivXimalogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayerActivity3 target = this.target;
    // Guards against a second unbind, which would otherwise hit null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All seventeen bound fields are nulled so the activity no longer keeps references to its
    // views after unbind.
    target.ivBack = null;
    target.baseTitle = null;
    target.ivCollect = null;
    target.multimediaFramelayout = null;
    target.multimediaImageview3 = null;
    target.sivCaver = null;
    target.ivCirculWay = null;
    target.ivPre = null;
    target.ivStartOrStop = null;
    target.ivNext = null;
    target.ivCurrenList = null;
    target.controlLay = null;
    target.seekbar = null;
    target.voiceLay = null;
    target.tvCurrentPlayTime = null;
    target.tvSoundRestTime = null;
    target.ivXimalogo = null;

    // Only the eight views stored above had listeners, so only they are detached here.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    ivCollectView.setOnClickListener(null);
    ivCollectView = null;
    ivCirculWayView.setOnClickListener(null);
    ivCirculWayView = null;
    ivPreView.setOnClickListener(null);
    ivPreView = null;
    ivStartOrStopView.setOnClickListener(null);
    ivStartOrStopView = null;
    ivNextView.setOnClickListener(null);
    ivNextView = null;
    ivCurrenListView.setOnClickListener(null);
    ivCurrenListView = null;
  }
}
