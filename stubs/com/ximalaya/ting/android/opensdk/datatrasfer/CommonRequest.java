// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) CommonRequest: the same
// requests, answered from the small Catalogue beside it, filtered and paged by the request's
// parameters. Answers arrive on the main thread, as the SDK's do.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonRequest {
    /** A parameter is missing or not a number. */
    public static final int ERROR_PARAM = 1;
    /** The album or radio asked for is not in the catalogue. */
    public static final int ERROR_NOT_FOUND = 2;

    private static CommonRequest instance;
    private Context context;
    private int defaultPagesize = 20;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    /**
     * Only the application context is kept, and no request here reads it, so requests answer the
     * same whether init was called or not.
     */
    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The page size used when a request carries no "count". */
    public void setDefaultPagesize(int size) {
        if (size > 0) {
            defaultPagesize = size;
        }
    }

    /** Tags of "category_id" (all tags without it). */
    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
        Long categoryId;
        try {
            categoryId = optLong(params, "category_id");
        } catch (NumberFormatException e) {
            getInstanse().error(callBack, ERROR_PARAM, "category_id is not a number");
            return;
        }
        getInstanse().success(callBack, new TagList(Catalogue.tags(categoryId)));
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        getInstanse().success(callBack, new CategoryList(Catalogue.categories()));
    }

    /**
     * Albums of "category_id" (required) under "tag_name" (all tags without it), one "page" of
     * "count". "calc_dimension" orders them: 1 hottest, 2 newest, 3 most played.
     */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        CommonRequest r = getInstanse();
        try {
            Long categoryId = optLong(params, "category_id");
            if (categoryId == null) {
                r.error(callBack, ERROR_PARAM, "category_id is required");
                return;
            }
            String tag = params.get("tag_name");
            List<Album> albums = new ArrayList<>();
            for (Object[] a : Catalogue.ALBUMS) {
                if (categoryId.equals(a[1]) && (isEmpty(tag) || tag.equals(a[2]))) {
                    albums.add(Catalogue.album(a));
                }
            }
            // In this stub, "newest" (2) means a higher album id comes first. Value 1, value 3,
            // any other value or none all order by play count, highest first.
            if ("2".equals(params.get("calc_dimension"))) {
                Collections.sort(albums, new Comparator<Album>() {
                    @Override
                    public int compare(Album o1, Album o2) {
                        return Long.compare(o2.getId(), o1.getId());
                    }
                });
            } else {
                Collections.sort(albums, new Comparator<Album>() {
                    @Override
                    public int compare(Album o1, Album o2) {
                        return Long.compare(o2.getPlayCount(), o1.getPlayCount());
                    }
                });
            }
            r.success(callBack, new AlbumList(r.page(albums, params)));
        } catch (NumberFormatException e) {
            r.error(callBack, ERROR_PARAM, e.getMessage());
        }
    }

    /** Tracks of "album_id" (required) in album order, one "page" of "count". */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        CommonRequest r = getInstanse();
        try {
            Long albumId = optLong(params, "album_id");
            if (albumId == null) {
                r.error(callBack, ERROR_PARAM, "album_id is required");
                return;
            }
            if (Catalogue.albumRow(albumId) == null) {
                r.error(callBack, ERROR_NOT_FOUND, "album " + albumId + " not found");
                return;
            }
            List<Track> tracks = new ArrayList<>();
            for (Object[] t : Catalogue.TRACKS) {
                if (albumId.equals(t[1])) {
                    tracks.add(Catalogue.track(t));
                }
            }
            r.success(callBack, new TrackList(r.page(tracks, params)));
        } catch (NumberFormatException e) {
            r.error(callBack, ERROR_PARAM, e.getMessage());
        }
    }

    /**
     * Tracks whose title, album, announcer or tag contain every word of "q" (in "category_id"
     * when given), one "page" of "count". No match gives an empty list.
     */
    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        CommonRequest r = getInstanse();
        try {
            Long categoryId = optLong(params, "category_id");
            String[] words = words(params.get("q"));
            List<Track> tracks = new ArrayList<>();
            for (Object[] t : Catalogue.TRACKS) {
                Track track = Catalogue.track(t);
                if (categoryId != null && track.getCategoryId() != categoryId) {
                    continue;
                }
                String text = track.getTrackTitle() + " " + track.getAlbum().getAlbumTitle() + " "
                        + track.getAnnouncer().getNickname() + " " + Catalogue.trackTag(t);
                if (words.length > 0 && containsAll(text, words)) {
                    tracks.add(track);
                }
            }
            r.success(callBack, new SearchTrackList(r.page(tracks, params)));
        } catch (NumberFormatException e) {
            r.error(callBack, ERROR_PARAM, e.getMessage());
        }
    }

    /**
     * Radios of "radio_type" (1 national, 2 local: of "province_code", 3 network; all without
     * it), one "page" of "count".
     */
    public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
        CommonRequest r = getInstanse();
        try {
            Long type = optLong(params, "radio_type");
            Long province = optLong(params, "province_code");
            List<Radio> radios = new ArrayList<>();
            for (Object[] row : Catalogue.RADIOS) {
                if (type != null && type != (long) (Integer) row[1]) {
                    continue;
                }
                if (type != null && type == 2 && province != null && !province.equals(row[2])) {
                    continue;
                }
                radios.add(Catalogue.radio(row));
            }
            r.success(callBack, new RadioList(r.page(radios, params)));
        } catch (NumberFormatException e) {
            r.error(callBack, ERROR_PARAM, e.getMessage());
        }
    }

    /** Radios whose name contains every word of "q", one "page" of "count". */
    public static void getSearchedRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
        CommonRequest r = getInstanse();
        try {
            String[] words = words(params.get("q"));
            List<Radio> radios = new ArrayList<>();
            for (Object[] row : Catalogue.RADIOS) {
                if (words.length > 0 && containsAll((String) row[3], words)) {
                    radios.add(Catalogue.radio(row));
                }
            }
            r.success(callBack, new RadioList(r.page(radios, params)));
        } catch (NumberFormatException e) {
            r.error(callBack, ERROR_PARAM, e.getMessage());
        }
    }

    public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callBack) {
        getInstanse().success(callBack, new ProvinceList(Catalogue.provinces()));
    }

    /** Today's programmes of "radio_id" (required). */
    public static void getSchedules(Map<String, String> params, IDataCallBack<ScheduleList> callBack) {
        CommonRequest r = getInstanse();
        try {
            Long radioId = optLong(params, "radio_id");
            if (radioId == null) {
                r.error(callBack, ERROR_PARAM, "radio_id is required");
                return;
            }
            Object[] row = Catalogue.radioRow(radioId);
            if (row == null) {
                r.error(callBack, ERROR_NOT_FOUND, "radio " + radioId + " not found");
                return;
            }
            // Only "radio_id" is read, so the schedule is always today's by the device clock, and
            // any other parameter is ignored.
            String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            r.success(callBack, new ScheduleList(Catalogue.schedules(row, now)));
        } catch (NumberFormatException e) {
            r.error(callBack, ERROR_PARAM, e.getMessage());
        }
    }

    /** One page (1-based "page", "count" or the default page size) of the list. */
    private <T> List<T> page(List<T> all, Map<String, String> params) {
        Long page = optLong(params, "page");
        Long count = optLong(params, "count");
        int size = count == null || count <= 0 ? defaultPagesize : (int) (long) count;
        int from = (int) Math.min(all.size(), ((page == null || page < 1 ? 1 : page) - 1) * size);
        int to = Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    private <T> void success(final IDataCallBack<T> callBack, final T result) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private void error(final IDataCallBack<?> callBack, final int code, final String message) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }

    private static Long optLong(Map<String, String> params, String key) {
        String value = params == null ? null : params.get(key);
        if (isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(key + " is not a number: " + value);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String[] words(String q) {
        return isEmpty(q) ? new String[0] : q.trim().split("\\s+");
    }

    private static boolean containsAll(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : words) {
            if (!lower.contains(w.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }
}
