/*
 * Wires RadioPlayListFragment2's recycler and refresh layout fields from a given root view, and
 * unbind clears them again. There is no click wiring, so unbind only nulls the two fields after
 * its one-time check.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RadioPlayListFragment2_ViewBinding implements Unbinder {
  private RadioPlayListFragment2 target;

  @UiThread
  public RadioPlayListFragment2_ViewBinding(RadioPlayListFragment2 target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not the field's type.
    target.recyclerMusic = Utils.findRequiredViewAsType(source, R.id.recyclerMusic, "field 'recyclerMusic'", RecyclerView.class);
    target.refreshLay = Utils.findRequiredViewAsType(source, R.id.refreshLay, "field 'refreshLay'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioPlayListFragment2 target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerMusic = null;
    target.refreshLay = null;
  }
}
