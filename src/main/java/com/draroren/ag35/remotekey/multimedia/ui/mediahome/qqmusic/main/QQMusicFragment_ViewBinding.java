/*
 * Binds five RecyclerView lists and five LinearLayout containers of the fragment from an inflated
 * view, then clears them, following ButterKnife's Unbinder contract. The constructor writes each
 * view straight into the fragment's fields, so it runs after the layout is inflated. unbind is
 * then called once; after it the fragment's fields are null and a second call throws.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.qqmusic.main;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;

public class QQMusicFragment_ViewBinding implements Unbinder {
  private QQMusicFragment target;

  /**
   * Each lookup throws an exception that names the field if the id is absent from source or the
   * view is not of the given class. A layout missing any of these ten ids therefore stops binding
   * at that field.
   */
  public QQMusicFragment_ViewBinding(QQMusicFragment target, View source) {
    this.target = target;

    target.recyclerfavorite = Utils.findRequiredViewAsType(source, R.id.recyclerfavorite, "field 'recyclerfavorite'", RecyclerView.class);
    target.llmyfavorite = Utils.findRequiredViewAsType(source, R.id.llmyfavorite, "field 'llmyfavorite'", LinearLayout.class);
    target.recyclerNewSongs = Utils.findRequiredViewAsType(source, R.id.recyclerNewSongs, "field 'recyclerNewSongs'", RecyclerView.class);
    target.llmyNewSongs = Utils.findRequiredViewAsType(source, R.id.llmyNewSongs, "field 'llmyNewSongs'", LinearLayout.class);
    target.recyclerPopular = Utils.findRequiredViewAsType(source, R.id.recyclerPopular, "field 'recyclerPopular'", RecyclerView.class);
    target.llmyPopular = Utils.findRequiredViewAsType(source, R.id.llmyPopular, "field 'llmyPopular'", LinearLayout.class);
    target.recyclerLege = Utils.findRequiredViewAsType(source, R.id.recyclerLege, "field 'recyclerLege'", RecyclerView.class);
    target.llmyLege = Utils.findRequiredViewAsType(source, R.id.llmyLege, "field 'llmyLege'", LinearLayout.class);
    target.recyclerRecommend = Utils.findRequiredViewAsType(source, R.id.recyclerRecommend, "field 'recyclerRecommend'", RecyclerView.class);
    target.llmyrecommend = Utils.findRequiredViewAsType(source, R.id.llmyrecommend, "field 'llmyrecommend'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target before the fields makes the null check the guard against a second
    // unbind. The fields are then nulled so the fragment keeps no references to views.
    QQMusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerfavorite = null;
    target.llmyfavorite = null;
    target.recyclerNewSongs = null;
    target.llmyNewSongs = null;
    target.recyclerPopular = null;
    target.llmyPopular = null;
    target.recyclerLege = null;
    target.llmyLege = null;
    target.recyclerRecommend = null;
    target.llmyrecommend = null;
  }
}
