/*
 * Looks up the tab layout and view pager in a given root view, stores them in a
 * MusicListFragment2's fields, and later clears those fields again.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.draroren.ag35.remotekey.multimedia.AppResources;

public class MusicListFragment2_ViewBinding implements Unbinder {
  private MusicListFragment2 target;

  public MusicListFragment2_ViewBinding(MusicListFragment2 target, View source) {
    this.target = target;

    // Each required lookup throws instead of leaving a field null when the id is absent from the
    // source view.
    target.tl = Utils.findRequiredViewAsType(source, AppResources.IdRes.tl, "field 'tl'", SlidingTabLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, AppResources.IdRes.vp, "field 'vp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    MusicListFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any second unbind call fail at the check above.
    this.target = null;

    target.tl = null;
    target.vp = null;
  }
}
