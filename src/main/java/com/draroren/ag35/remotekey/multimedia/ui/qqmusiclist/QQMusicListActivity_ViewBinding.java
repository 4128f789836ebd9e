/*
 * Binds the search screen's nine view fields under a root view and sends clicks on the back icon,
 * title and delete icon to the activity's onClick. Unbind clears all of it and works only once.
 * Each clickable view is first found as a plain View, kept in a field and then cast, so the same
 * reference can later have its listener removed.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;

public class QQMusicListActivity_ViewBinding implements Unbinder {
  private QQMusicListActivity target;

  private View baseBackView;
  private View baseTitleView;
  private View ivDelView;

  public QQMusicListActivity_ViewBinding(QQMusicListActivity target) {
    // Using the decor view as the root lets the one-argument form bind straight from the
    // activity's own window.
    this(target, target.getWindow().getDecorView());
  }

  public QQMusicListActivity_ViewBinding(final QQMusicListActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the exception from a failed lookup
    // says which binding needs this id.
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
    // Views that do not handle clicks are found and cast in one step and are not kept by this
    // class.
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.ivSearch_, "field 'ivSearch'", ImageView.class);
    target.etSearchInput = Utils.findRequiredViewAsType(source, R.id.etSearchInput, "field 'etSearchInput'", EditText.class);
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
  public void unbind() {
    QQMusicListActivity target = this.target;
    // A second unbind throws rather than doing nothing, because target is already null.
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

    // The three kept views lose their listeners, so none of them still references or calls the
    // activity after unbind.
    baseBackView.setOnClickListener(null);
    baseBackView = null;
    baseTitleView.setOnClickListener(null);
    baseTitleView = null;
    ivDelView.setOnClickListener(null);
    ivDelView = null;
  }
}
