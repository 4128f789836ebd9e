package com.draroren.ag35.remotekey.multimedia.utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns AppBarLayout offsets into states: EXPANDED at offset 0, COLLAPSED at the full scroll range,
 * IDLE in between. onStateChanged runs when the state changes; onOffsetChanged gets every offset as
 * a fraction of the scroll range (0 expanded, 1 collapsed).
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int range = appBarLayout.getTotalScrollRange();
        State state;
        if (i == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(i) >= range) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
        onOffsetChanged(state, range == 0 ? 0f : Math.abs(i) / (float) range);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onOffsetChanged(State state, float offset);
}
