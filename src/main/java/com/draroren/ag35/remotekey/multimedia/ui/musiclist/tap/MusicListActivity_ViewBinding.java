/*
 * Connects MusicListActivity's annotated fields to its layout: the back and title views, a search
 * row (icon, input field, delete icon), the fragment host, the container and ivXimalogo. Taps on
 * base_back, base_title and ivDel all go to the activity's single onClick, which tells them apart
 * by view id. The one-argument constructor searches the window decor view, so it must run after
 * the activity's layout is set. unbind must be called exactly once, because it nulls the target
 * and throws on reuse.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;

public class MusicListActivity_ViewBinding implements Unbinder {
  private MusicListActivity target;

  private View baseBackView;

  private View baseTitleView;

  /**
   * Only the three views that get click listeners are kept here; the others are reachable only
   * through the target's fields.
   */
  private View ivDelView;

  @UiThread
  public MusicListActivity_ViewBinding(MusicListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicListActivity_ViewBinding(final MusicListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.base_back, "field 'baseBack' and method 'onClick'");
    target.baseBack = Utils.castView(view, R.id.base_back, "field 'baseBack'", ImageView.class);
    baseBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.base_title, "field 'baseTitle' and method 'onClick'");
    target.baseTitle = Utils.castView(view, R.id.base_title, "field 'baseTitle'", TextView.class);
    baseTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The layout id carries a trailing underscore while the field does not, so renaming either
    // side means editing this lookup.
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch_, "field 'ivSearch'", ImageView.class);
    target.etSearchInput = Utils.findRequiredViewAsType(source, R.id.etSearchInput, "field 'etSearchInput'", EditText.class);
    // The delete icon is both stored in a field and wired to onClick, so it needs findRequiredView
    // plus castView rather than the single typed lookup.
    view = Utils.findRequiredView(source, R.id.ivDel, "field 'ivDel' and method 'onClick'");
    target.ivDel = Utils.castView(view, R.id.ivDel, "field 'ivDel'", ImageView.class);
    ivDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.searchLay = Utils.findRequiredViewAsType(source, R.id.searchLay, "field 'searchLay'", LinearLayout.class);
    target.fragmentLay = Utils.findRequiredViewAsType(source, R.id.fragmentLay, "field 'fragmentLay'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
    target.ivXimalogo = Utils.findRequiredViewAsType(source, R.id.ivXimalogo, "field 'ivXimalogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicListActivity target = this.target;
    // Throws if the bindings were already cleared, so a double unbind shows up immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseBack = null;
    target.baseTitle = null;
    target.ivSearch = null;
    target.etSearchInput = null;
    target.ivDel = null;
    target.searchLay = null;
    target.fragmentLay = null;
    target.container = null;
    target.ivXimalogo = null;

    // Each stored view drops its listener so the views no longer reference the activity after
    // unbind.
    baseBackView.setOnClickListener(null);
    baseBackView = null;
    baseTitleView.setOnClickListener(null);
    baseTitleView = null;
    ivDelView.setOnClickListener(null);
    ivDelView = null;
  }
}
