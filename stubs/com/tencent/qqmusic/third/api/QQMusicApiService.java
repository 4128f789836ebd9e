// Stand-in for the QQ Music app's API service (the app can't be had here), which the action
// com.tencent.qqmusic.third.api.QQMusicApiService binds to; it answers from qqmusic-data.json beside it.
package com.tencent.qqmusic.third.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * IQQMusicApi answers the app's commands from the data's songs and folders; the play list, song,
 * position, play state, mode and favourites are state its commands change, and changes go to the
 * registered listeners. The sign-in handshake (requestAuth) needs keys this build has not got, so it
 * always fails.
 */
public class QQMusicApiService extends Service {
    public static final String DATA = "stubs/com/tencent/qqmusic/third/api/qqmusic-data.json";
    static final int OK = 0, FAILED = 1, NOT_AUTHORISED = 3;
    static final int PLAYING = 4, PAUSED = 5, STOPPED = 6;
    static final int RANDOM = 2;
    static final int PAGE = 20;

    private static class Folder {
        String parent;
        Data.FolderInfo info;
        List<String> songs;
    }

    private static class Store {
        String favourites;
        List<Data.Song> songs;
        List<Folder> folders;
    }

    private final Gson gson = new Gson();
    /** Answers and events reach the app later, one at a time, as they would from the other process. */
    private final Handler later = new Handler(Looper.getMainLooper());
    /** Each registered listener with the event it listens for. */
    private final List<String> events = new ArrayList<>();
    private final List<IQQMusicApiEventListener> listeners = new ArrayList<>();
    private final List<Data.Song> playList = new ArrayList<>();
    private Store store;
    private int index, state = STOPPED, mode, searchPage;
    /** Position in ms at the uptime "since". */
    private long position, since;

    @Override
    public void onCreate() {
        super.onCreate();
        // Songs and folders come only from the JSON file at DATA, read once here from a path
        // relative to the working directory; a missing or unreadable file throws, so the service
        // fails to start rather than answering with an error code.
        try (Reader in = new FileReader(DATA)) {
            store = gson.fromJson(in, Store.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return api;
    }

    private final IQQMusicApi.Stub api = new IQQMusicApi.Stub() {
        @Override
        public Bundle execute(String action, Bundle params) {
            return run(action, params == null ? new Bundle() : params);
        }

        @Override
        public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) {
            Bundle result = execute(action, params);
            later.post(() -> {
                try {
                    callback.onReturn(result);
                } catch (RemoteException ignored) {
                }
            });
        }

        @Override
        public void registerEventListener(List<String> names, IQQMusicApiEventListener listener) {
            synchronized (QQMusicApiService.this) {
                unregisterEventListener(names, listener);
                for (String name : names) {
                    events.add(name);
                    listeners.add(listener);
                }
            }
        }

        @Override
        public void unregisterEventListener(List<String> names, IQQMusicApiEventListener listener) {
            synchronized (QQMusicApiService.this) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    if (listeners.get(i).asBinder() == listener.asBinder() && names.contains(events.get(i))) {
                        listeners.remove(i);
                        events.remove(i);
                    }
                }
            }
        }
    };

    private synchronized Bundle run(String action, Bundle p) {
        Bundle r = new Bundle();
        int code = OK;
        Data.Song song = playList.isEmpty() ? null : playList.get(index);
        switch (action) {
            case "hi":
                break;
            case "requestAuth":
            case "getUserSongList":
                // The handshake's answer is encrypted with keys this build has not got, so no
                // openId/openToken is ever issued and the user's own lists stay closed.
                code = NOT_AUTHORISED;
                break;
            case "getFolderList":
                List<Data.FolderInfo> infos = new ArrayList<>();
                for (Folder f : store.folders) {
                    if (p.getString("folderId", "").equals(f.parent)) {
                        infos.add(f.info);
                    }
                }
                page(r, infos, p.getInt("page"));
                break;
            case "getSongList":
                Folder folder = folder(p.getString("folderId"));
                if (folder == null) {
                    code = FAILED;
                } else {
                    page(r, songs(folder.songs), p.getInt("page"));
                }
                break;
            case "search":
                searchPage = p.getBoolean("firstPage") ? 0 : searchPage + 1;
                page(r, search(p.getString("keyword", "")), searchPage);
                break;
            case "isFavouriteMid":
                List<String> mids = p.getStringArrayList("midList");
                List<String> favourites = folder(store.favourites).songs;
                boolean[] fav = new boolean[mids.size()];
                for (int i = 0; i < fav.length; i++) {
                    fav[i] = favourites.contains(mids.get(i));
                }
                r.putBooleanArray("data", fav);
                break;
            case "addToFavourite":
            case "removeFromFavourite":
                // Favourite changes edit the store loaded in onCreate in memory only, so they are
                // lost when the service is created again.
                List<String> favs = folder(store.favourites).songs;
                for (String mid : p.getStringArrayList("midList")) {
                    if (song(mid) == null) {
                        code = FAILED;
                    } else if (action.equals("removeFromFavourite")) {
                        favs.remove(mid);
                    } else if (!favs.contains(mid)) {
                        favs.add(0, mid);
                    }
                }
                break;
            case "playSongMidAtIndex":
                List<Data.Song> list = songs(p.getStringArrayList("midList"));
                int at = p.getInt("index");
                if (list.size() != p.getStringArrayList("midList").size() || at < 0 || at >= list.size()) {
                    code = FAILED;
                    break;
                }
                boolean changed = !list.equals(playList);
                playList.clear();
                playList.addAll(list);
                if (changed) {
                    fire("API_EVENT_PLAY_LIST_CHANGED", new Bundle());
                }
                start(at);
                break;
            case "skipToNext":
            case "skipToPrevious":
                if (song == null) {
                    code = FAILED;
                } else if (mode == RANDOM) {
                    start(new Random().nextInt(playList.size()));
                } else {
                    start((index + (action.equals("skipToNext") ? 1 : -1) + playList.size()) % playList.size());
                }
                break;
            case "pauseMusic":
                if (state == PLAYING) {
                    position = position(song);
                    state(PAUSED);
                }
                break;
            case "resumeMusic":
                if (song == null) {
                    code = FAILED;
                } else if (state != PLAYING) {
                    since = SystemClock.uptimeMillis();
                    state(PLAYING);
                }
                break;
            case "stopMusic":
                position = 0;
                if (state != STOPPED) {
                    state(STOPPED);
                }
                break;
            case "setPlayMode":
                mode = p.getInt("playMode");
                break;
            case "getPlayMode":
                r.putInt("data", mode);
                break;
            case "getCurrTime":
                r.putLong("data", position(song));
                break;
            case "getTotalTime":
                r.putLong("data", song == null ? 0 : song.duration);
                break;
            case "seekForward":
            case "seekBack":
                if (song == null) {
                    code = FAILED;
                } else {
                    long to = position(song) + (action.equals("seekForward") ? 1 : -1) * p.getLong("time");
                    position = Math.max(0, Math.min(song.duration, to));
                    since = SystemClock.uptimeMillis();
                }
                break;
            case "getPlayList":
                r.putString("data", gson.toJson(playList));
                r.putBoolean("hasMore", false);
                break;
            case "getCurrentSong":
                r.putString("data", gson.toJson(song));
                break;
            case "getPlaybackState":
                r.putInt("data", state);
                break;
            default:
                code = FAILED;
        }
        r.putInt("code", code);
        return r;
    }

    private void start(int at) {
        index = at;
        position = 0;
        since = SystemClock.uptimeMillis();
        fire("API_EVENT_PLAY_SONG_CHANGED", new Bundle());
        state(PLAYING);
    }

    private void state(int playState) {
        state = playState;
        Bundle extra = new Bundle();
        extra.putInt("playState", playState);
        fire("API_EVENT_PLAY_STATE_CHANGED", extra);
    }

    private void fire(String name, Bundle extra) {
        for (int i = 0; i < listeners.size(); i++) {
            IQQMusicApiEventListener listener = listeners.get(i);
            if (events.get(i).equals(name)) {
                later.post(() -> {
                    try {
                        listener.onEvent(name, extra);
                    } catch (RemoteException ignored) {
                    }
                });
            }
        }
    }

    /** The play position, moving on while the song plays and stopping at its end. */
    private long position(Data.Song song) {
        if (song == null) {
            return 0;
        }
        // No audio is played: the position is worked out from the uptime clock, so 3 s after
        // playing from 0 this gives 3000, capped at the song's duration.
        long played = state == PLAYING ? SystemClock.uptimeMillis() - since : 0;
        return Math.min(song.duration, position + played);
    }

    private void page(Bundle r, List<?> all, int page) {
        int from = Math.min(all.size(), page * PAGE);
        int to = Math.min(all.size(), from + PAGE);
        r.putString("data", gson.toJson(all.subList(from, to)));
        r.putBoolean("hasMore", to < all.size());
    }

    /** Songs whose title, singer or album hold every word of the keyword. */
    private List<Data.Song> search(String keyword) {
        List<Data.Song> found = new ArrayList<>();
        for (Data.Song s : store.songs) {
            String text = s.title + " " + s.singer.title + " " + s.album.title;
            boolean all = true;
            for (String word : keyword.trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(s);
            }
        }
        return found;
    }

    private Folder folder(String id) {
        for (Folder f : store.folders) {
            if (f.info.id.equals(id)) {
                return f;
            }
        }
        return null;
    }

    private Data.Song song(String mid) {
        for (Data.Song s : store.songs) {
            if (s.mid.equals(mid)) {
                return s;
            }
        }
        return null;
    }

    private List<Data.Song> songs(List<String> mids) {
        List<Data.Song> list = new ArrayList<>();
        for (String mid : mids) {
            Data.Song s = song(mid);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }
}
