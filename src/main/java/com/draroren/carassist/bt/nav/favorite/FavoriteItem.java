/*
 * Wraps either a saved place or a saved route in an integer type tag, and defines the display
 * order for the favorites list. Each constructor sets POI or PATH. HOME and COMPANY are assigned
 * by the caller after construction, so those items carry a poiInfo. FavItemComparable sorts items
 * by weight, highest first.
 */
package com.draroren.carassist.bt.nav.favorite;

import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.route.NavPathItem;

import java.util.Comparator;

public class FavoriteItem {

    public static final int FAVORITE_TYPE_POI = 1;
    public static final int FAVORITE_TYPE_PATH = 2;
    public static final int FAVORITE_TYPE_HOME = 3;
    public static final int FAVORITE_TYPE_COMPANY = 4;

    /**
     * 0 matches no type constant, and each constructor overwrites it.
     */
    public int favoriteType = 0;
    public MyPoiInfo poiInfo;
    public NavPathItem pathItem;

    public FavoriteItem(MyPoiInfo poiInfo) {
        this.poiInfo = poiInfo;
        this.favoriteType = FAVORITE_TYPE_POI;
    }

    public FavoriteItem(NavPathItem pathItem) {
        this.pathItem = pathItem;
        this.favoriteType = FAVORITE_TYPE_PATH;
    }

    public static class FavItemComparable implements Comparator<FavoriteItem> {

        @Override
        public int compare(FavoriteItem lhs, FavoriteItem rhs) {
            final long weight1 = getWeight(lhs);
            final long weight2 = getWeight(rhs);

            if (weight1 > weight2) {
                return -1;
            } else if (weight1 < weight2) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Home and company get weights near Long.MAX_VALUE so they sort first, with home ahead of
         * company. Paths and POIs use their timestamp, and a larger weight makes compare return
         * -1. For example, home, company, a path at 900 and a POI at 500 sort as home, company,
         * path, POI.
         */
        private long getWeight(FavoriteItem favItem) {
            if (favItem.favoriteType == FAVORITE_TYPE_PATH) {
                return favItem.pathItem.timestamp;
            } else if (favItem.favoriteType == FAVORITE_TYPE_HOME) {
                return Long.MAX_VALUE - 1;
            } else if (favItem.favoriteType == FAVORITE_TYPE_COMPANY) {
                return Long.MAX_VALUE - 2;
            } else {
                return favItem.poiInfo.timestamp;
            }
        }
    }
}
