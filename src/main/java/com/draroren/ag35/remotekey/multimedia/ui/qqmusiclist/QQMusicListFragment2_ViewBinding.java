/*
 * Binds a QQMusicListFragment2's tab layout and view pager fields to views in a given root view,
 * and nulls them on unbind.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.draroren.ag35.remotekey.multimedia.AppResources;

public class QQMusicListFragment2_ViewBinding implements Unbinder {
  private QQMusicListFragment2 target;

  public QQMusicListFragment2_ViewBinding(QQMusicListFragment2 target, View source) {
    this.target = target;

    // ButterKnife throws if a required id is missing or has the wrong type, so a bad layout fails
    // here.
    target.tl = Utils.findRequiredViewAsType(source, AppResources.IdRes.tabLayout, "field 'tl'", SlidingTabLayout.class);
    target.vp = Utils.findRequiredViewAsType(source, AppResources.IdRes.viewPager, "field 'vp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    QQMusicListFragment2 target = this.target;
    // A second unbind fails, because the first one cleared the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tl = null;
    target.vp = null;
  }
}
