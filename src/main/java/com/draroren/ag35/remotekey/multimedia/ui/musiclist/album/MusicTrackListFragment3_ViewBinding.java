/*
 * Binds MusicTrackListFragment3's list and its SmartRefreshLayout from an inflated view, and nulls
 * both on unbind, which may be called only once.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.album;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MusicTrackListFragment3_ViewBinding implements Unbinder {
  private MusicTrackListFragment3 target;

  public MusicTrackListFragment3_ViewBinding(MusicTrackListFragment3 target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw with the field named.
    target.recyclerMusic = Utils.findRequiredViewAsType(source, R.id.recyclerMusic, "field 'recyclerMusic'", RecyclerView.class);
    target.refreshLay = Utils.findRequiredViewAsType(source, R.id.refreshLay, "field 'refreshLay'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // Nulling this.target first makes a second unbind fail the check and throw.
    MusicTrackListFragment3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerMusic = null;
    target.refreshLay = null;
  }
}
