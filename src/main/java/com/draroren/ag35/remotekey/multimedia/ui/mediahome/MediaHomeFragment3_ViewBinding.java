/*
 * Butter Knife binding for MediaHomeFragment3: the constructor finds the required RecyclerView
 * with id recyclerHome in the source view and stores it in the fragment's field; unbind clears
 * that field and the target, and a second unbind throws IllegalStateException.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroren.ag35.remotekey.multimedia.R;

public class MediaHomeFragment3_ViewBinding implements Unbinder {
  private MediaHomeFragment3 target;

  public MediaHomeFragment3_ViewBinding(MediaHomeFragment3 target, View source) {
    this.target = target;

    target.recyclerHome = Utils.findRequiredViewAsType(source, R.id.recyclerHome, "field 'recyclerHome'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MediaHomeFragment3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerHome = null;
  }
}
