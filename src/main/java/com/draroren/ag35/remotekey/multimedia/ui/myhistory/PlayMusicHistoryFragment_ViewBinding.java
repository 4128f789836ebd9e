/*
 * Connects the history fragment's list and refresh layout to views found under a given root and
 * clears them again on unbind. The constructor has to run before unbind, and unbind can run only
 * once.
 */
package com.draroren.ag35.remotekey.multimedia.ui.myhistory;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PlayMusicHistoryFragment_ViewBinding implements Unbinder {
  private PlayMusicHistoryFragment target;

  public PlayMusicHistoryFragment_ViewBinding(PlayMusicHistoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another class, so a
    // layout mismatch fails here and not later.
    target.recyclerMusic = Utils.findRequiredViewAsType(source, R.id.recyclerMusic, "field 'recyclerMusic'", RecyclerView.class);
    target.refreshLay = Utils.findRequiredViewAsType(source, R.id.refreshLay, "field 'refreshLay'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PlayMusicHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerMusic = null;
    target.refreshLay = null;
  }
}
