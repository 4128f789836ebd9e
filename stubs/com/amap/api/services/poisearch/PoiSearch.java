// Stand-in for the AMap search SDK's PoiSearch (the map SDK is not served): searches the place list shipped
// with the stand-in (com.amap.api.services.core.PlaceList) by keyword, type, city and distance from a centre,
// and reports the page asked for on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;
        private boolean cityLimit;
        private boolean distanceSort = true;
        private LatLonPoint location;

        public Query(String query, String category) {
            this(query, category, "");
        }

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() { return query; }
        public String getCategory() { return category; }
        public String getCity() { return city; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageSize() { return pageSize; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public int getPageNum() { return pageNum; }
        public void setCityLimit(boolean cityLimit) { this.cityLimit = cityLimit; }
        public boolean getCityLimit() { return cityLimit; }
        public void setDistanceSort(boolean distanceSort) { this.distanceSort = distanceSort; }
        public boolean isDistanceSort() { return distanceSort; }
        public void setLocation(LatLonPoint location) { this.location = location; }
        public LatLonPoint getLocation() { return location; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() { return center; }
        public int getRange() { return radius; }
        public boolean isDistanceSort() { return distanceSort; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }
    public void setQuery(Query query) { this.query = query; }
    public void setBound(SearchBound bound) { this.bound = bound; }
    public SearchBound getBound() { return bound; }

    /**
     * Unlike the AMap SDK, which searches off the calling thread, this stub runs the whole search
     * on the caller's thread. Only the listener callback is posted to the main looper.
     */
    public void searchPOIAsyn() {
        final Query q = query;
        final PoiResult result = q == null ? null : search(q);
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, result == null ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER
                        : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void searchPOIIdAsyn(String poiId) {
        PlaceList.Place p = poiId == null ? null : PlaceList.byId(poiId);
        final PoiItem item = p == null ? null : p.toPoiItem();
        handler.post(() -> {
            if (listener != null) {
                listener.onPoiItemSearched(item, item != null ? AMapException.CODE_AMAP_SUCCESS
                        : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
            }
        });
    }

    PoiResult search(Query q) {
        final LatLonPoint center = bound != null ? bound.getCenter() : q.getLocation();
        List<PoiItem> found = new ArrayList<>();
        for (PlaceList.Place p : PlaceList.all()) {
            if (!PlaceList.matches(p, q.getQueryString(), q.getCategory())) continue;
            // Without a bound, a city in the query ranks its places first; with cityLimit it is a filter.
            if (q.getCityLimit() && !PlaceList.inCity(p, q.getCity())) continue;
            PoiItem item = p.toPoiItem();
            if (center != null) {
                int d = Math.round(PlaceList.distance(center.getLatitude(), center.getLongitude(), p.latitude, p.longitude));
                if (bound != null && d > bound.getRange()) continue;
                item.setDistance(d);
            }
            found.add(item);
        }
        final boolean byDistance = center != null && (bound != null ? bound.isDistanceSort() : q.isDistanceSort());
        final String city = q.getCity();
        Collections.sort(found, (a, b) -> {
            if (city != null && !city.isEmpty()) {
                boolean ia = a.getCityName().startsWith(city) || city.startsWith(a.getCityName());
                boolean ib = b.getCityName().startsWith(city) || city.startsWith(b.getCityName());
                if (ia != ib) return ia ? -1 : 1;
            }
            return byDistance ? Integer.compare(a.getDistance(), b.getDistance()) : 0;
        });
        int size = Math.max(1, q.getPageSize());
        int pageCount = (found.size() + size - 1) / size;
        // Pages count from 0, as the callers ask for the first page with setPageNum(0).
        int page = Math.max(0, q.getPageNum());
        int from = Math.min(found.size(), page * size);
        int to = Math.min(found.size(), from + size);
        return new PoiResult(q, new ArrayList<>(found.subList(from, to)), pageCount);
    }
}
