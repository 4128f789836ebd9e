package com.draroren.ag35.remotekey.multimedia;

/**
 * Resource ids under the names the list fragments' bindings use. Both fragments inflate
 * multimedia_frag_music_list, whose tab strip is R.id.tl and pager R.id.vp.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class IdRes {
        public static final int tl = R.id.tl;
        public static final int vp = R.id.vp;
        public static final int tabLayout = R.id.tl;
        public static final int viewPager = R.id.vp;
    }
}
