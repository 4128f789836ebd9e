/*
 * Looks up the fragment's song list and refresh layout by id in the given view and writes them
 * into its fields. unbind nulls both fields and drops the target.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class QQMusicSearchListFragment_ViewBinding implements Unbinder {
  private QQMusicSearchListFragment target;

  public QQMusicSearchListFragment_ViewBinding(QQMusicSearchListFragment target, View source) {
    this.target = target;

    // Butterknife throws if the view is missing or of another type, naming the field in the
    // message.
    target.recyclerMusic = Utils.findRequiredViewAsType(source, R.id.recyclerMusic, "field 'recyclerMusic'", RecyclerView.class);
    target.refreshLay = Utils.findRequiredViewAsType(source, R.id.refreshLay, "field 'refreshLay'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    QQMusicSearchListFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerMusic = null;
    target.refreshLay = null;
  }
}
