/*
 * Binds TestActivity's two text views with ButterKnife and sends taps on either one to the
 * activity's onClick. The constructor finds and casts each view and keeps it so unbind can later
 * remove its listener. unbind nulls the fields and listeners and may run only once.
 */
package com.draroren.ag35.remotekey.multimedia.ui.test;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View view5c2;

  private View view6a9;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // Searches from the window's decor view, so both ids must be in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the field and method names if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.getShenShi, "field 'getShenShi' and method 'onClick'");
    target.getShenShi = Utils.castView(view, R.id.getShenShi, "field 'getShenShi'", TextView.class);
    view5c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLog, "field 'tvLog' and method 'onClick'");
    target.tvLog = Utils.castView(view, R.id.tvLog, "field 'tvLog'", TextView.class);
    // Kept so unbind can clear this view's listener.
    view6a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getShenShi = null;
    target.tvLog = null;

    // Clearing the listeners stops the views from holding the activity after unbinding.
    view5c2.setOnClickListener(null);
    view5c2 = null;
    view6a9.setOnClickListener(null);
    view6a9 = null;
  }
}
