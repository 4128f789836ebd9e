/*
 * Sets RadioListFragment's tab strip and pager fields from views found in a root view when
 * constructed. unbind then clears those fields so the fragment keeps no references to views.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.draroren.ag35.remotekey.multimedia.R;

public class RadioListFragment_ViewBinding implements Unbinder {
    private RadioListFragment target;

    public RadioListFragment_ViewBinding(RadioListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class.
        target.tl = Utils.findRequiredViewAsType(source, R.id.tl, "field 'tl'", SlidingTabLayout.class);
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    }

    @Override
    public void unbind() {
        RadioListFragment target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tl = null;
        target.vp = null;
    }
}
