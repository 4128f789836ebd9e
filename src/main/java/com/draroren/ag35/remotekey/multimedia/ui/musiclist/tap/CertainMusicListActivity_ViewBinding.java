/*
 * Connects CertainMusicListActivity's annotated fields to views in its layout, routes taps on the
 * back and title views to the activity's onClick, and undoes both in unbind. The one-argument
 * constructor searches the activity's window decor view, while the two-argument one searches any
 * root it is given. Each lookup throws an exception naming the field if the id is missing or the
 * view has the wrong type.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.view.View;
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

public class CertainMusicListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here means the bindings were already released.
   */
  private CertainMusicListActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View baseBackView;

  private View baseTitleView;

  @UiThread
  public CertainMusicListActivity_ViewBinding(CertainMusicListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CertainMusicListActivity_ViewBinding(final CertainMusicListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.base_back, "field 'baseBack' and method 'onClick'");
    target.baseBack = Utils.castView(view, R.id.base_back, "field 'baseBack'", ImageView.class);
    baseBackView = view;
    // The debouncing listener collapses rapid repeated taps into one call to the activity's
    // onClick.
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
    target.fragmentLay = Utils.findRequiredViewAsType(source, R.id.fragmentLay, "field 'fragmentLay'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CertainMusicListActivity target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseBack = null;
    target.baseTitle = null;
    target.fragmentLay = null;
    target.container = null;

    // Listeners are detached because each anonymous listener holds the activity through target.
    baseBackView.setOnClickListener(null);
    baseBackView = null;
    baseTitleView.setOnClickListener(null);
    baseTitleView = null;
  }
}
