// The small audio catalogue that the CommonRequest stand-in answers from (the real catalogue is a
// remote service of the 喜马拉雅 open SDK, not served): categories, tags, albums, tracks, provinces,
// radios and their day's schedules. Media URLs point at this machine (BASE_URL, or the system
// property "catalogue.base.url"), where a test may serve the files.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

class Catalogue {
    static final String BASE_URL = "http://127.0.0.1:8089/catalogue/";

    /** Category 2 is music, 12 is 相声评书 (spoken word, the app's "广播"). */
    static final Object[][] CATEGORIES = {
            {2L, "音乐"},
            {12L, "相声评书"},
    };

    /** category id, tag name */
    static final Object[][] TAGS = {
            {2L, "流行"}, {2L, "民谣"}, {2L, "经典老歌"}, {2L, "精品"}, {2L, "欧美"}, {2L, "新歌"},
            {12L, "相声"}, {12L, "评书"},
    };

    /** id, category id, tag, title, intro, announcer id, announcer, finished, paid, score, play count */
    static final Object[][] ALBUMS = {
            {1001L, 2L, "流行", "流行金曲精选", "近年的流行歌曲", 501L, "音乐小编", 0, false, "9.1", 1234567L},
            {1002L, 2L, "流行", "华语新歌榜", "每周更新的华语新歌", 501L, "音乐小编", 0, false, "8.7", 654321L},
            {1003L, 2L, "民谣", "民谣小酒馆", "安静的民谣", 502L, "民谣电台", 1, false, "9.4", 345678L},
            {1004L, 2L, "经典老歌", "经典老歌回放", "八九十年代的老歌", 503L, "怀旧频道", 1, true, "9.0", 2345678L},
            {1005L, 2L, "精品", "精品华语合辑", "编辑挑选的华语歌曲", 501L, "音乐小编", 1, false, "9.5", 876543L},
            {1006L, 2L, "精品", "精品轻音乐", "适合开车听的轻音乐", 504L, "轻音乐台", 1, false, "9.2", 543210L},
            {1007L, 2L, "欧美", "欧美流行精选", "欧美流行歌曲", 505L, "西洋音乐", 0, false, "8.9", 765432L},
            {1008L, 2L, "欧美", "欧美经典金曲", "欧美老歌", 505L, "西洋音乐", 1, true, "9.1", 456789L},
            {1009L, 2L, "新歌", "本周新歌速递", "本周上架的新歌", 501L, "音乐小编", 0, false, "8.5", 98765L},
            {1201L, 12L, "相声", "传统相声集", "经典传统相声段子", 601L, "曲艺社", 1, false, "9.6", 3456789L},
            {1202L, 12L, "评书", "三国演义评书", "长篇评书", 602L, "评书艺人", 0, false, "9.3", 4567890L},
    };

    /** id, album id, title, duration in seconds */
    static final Object[][] TRACKS = {
            {200101L, 1001L, "晴天", 269},
            {200102L, 1001L, "夜曲", 226},
            {200103L, 1001L, "稻香", 223},
            {200201L, 1002L, "新歌一号", 201},
            {200202L, 1002L, "新歌二号", 215},
            {200301L, 1003L, "南山南", 323},
            {200302L, 1003L, "董小姐", 254},
            {200401L, 1004L, "月亮代表我的心", 209},
            {200501L, 1005L, "华语合辑 第一首", 236},
            {200601L, 1006L, "林间清晨", 187},
            {200701L, 1007L, "Summer Drive", 212},
            {200801L, 1008L, "Old Friends", 245},
            {200901L, 1009L, "新歌速递 一", 198},
            {220101L, 1201L, "报菜名", 980},
            {220102L, 1201L, "打灯谜", 1105},
            {220201L, 1202L, "三国演义 第一回", 1500},
            {220202L, 1202L, "三国演义 第二回", 1480},
    };

    /** province code, name */
    static final Object[][] PROVINCES = {
            {110000L, "北京"},
            {310000L, "上海"},
            {440000L, "广东"},
    };

    /** id, radio type (1 national, 2 local, 3 network), province code (0 if none), name */
    static final Object[][] RADIOS = {
            {1065L, 1, 0L, "中国之声"},
            {1066L, 1, 0L, "经济之声"},
            {1101L, 2, 110000L, "北京交通广播"},
            {1102L, 2, 110000L, "北京音乐广播"},
            {1301L, 2, 310000L, "上海新闻广播"},
            {1401L, 2, 440000L, "广东音乐之声"},
            {1501L, 3, 0L, "轻松调频"},
    };

    /** Each radio's day: start, end ("00:00" as end means midnight), programme name. */
    static final String[][] DAY = {
            {"00:00", "06:00", "夜间节目"},
            {"06:00", "09:00", "早间新闻"},
            {"09:00", "12:00", "上午时光"},
            {"12:00", "18:00", "午后音乐"},
            {"18:00", "00:00", "晚间节目"},
    };

    static String baseUrl() {
        return System.getProperty("catalogue.base.url", BASE_URL);
    }

    static List<Category> categories() {
        List<Category> list = new ArrayList<>();
        for (Object[] c : CATEGORIES) {
            list.add(new Category((Long) c[0], (String) c[1]));
        }
        return list;
    }

    static Object[] albumRow(long albumId) {
        for (Object[] a : ALBUMS) {
            if ((Long) a[0] == albumId) {
                return a;
            }
        }
        return null;
    }

    static String albumCover(long albumId) {
        return baseUrl() + "cover/album_" + albumId + ".png";
    }

    static Album album(Object[] a) {
        long id = (Long) a[0];
        int count = 0;
        for (Object[] t : TRACKS) {
            if ((Long) t[1] == id) {
                count++;
            }
        }
        return new Album(id, (String) a[3], (String) a[4], albumCover(id), count, (Integer) a[7],
                true, (Boolean) a[8], (String) a[6], (String) a[9], (Long) a[10]);
    }

    static Track track(Object[] t) {
        long id = (Long) t[0];
        Object[] a = albumRow((Long) t[1]);
        String cover = albumCover((Long) a[0]);
        String url = baseUrl() + "track/" + id + ".mp3";
        Announcer announcer = new Announcer((Long) a[5], (String) a[6],
                baseUrl() + "cover/announcer_" + a[5] + ".png");
        SubordinatedAlbum album = new SubordinatedAlbum((Long) a[0], (String) a[3], cover);
        return new Track(id, "track", (String) t[2], cover, cover, cover, (Integer) t[3],
                (int) (long) (Long) a[1], true, url, url, announcer, album);
    }

    /** The tag the track's album is filed under. */
    static String trackTag(Object[] t) {
        return (String) albumRow((Long) t[1])[2];
    }

    static Radio radio(Object[] r) {
        long id = (Long) r[0];
        return new Radio(id, (String) r[3], baseUrl() + "cover/radio_" + id + ".png", liveUrl(id));
    }

    static String liveUrl(long radioId) {
        return baseUrl() + "radio/" + radioId + ".m3u8";
    }

    static Object[] radioRow(long radioId) {
        for (Object[] r : RADIOS) {
            if ((Long) r[0] == radioId) {
                return r;
            }
        }
        return null;
    }

    /**
     * The radio's day of programmes. Programmes that have ended today can be heard again from
     * their listen-back URL; the current and later ones play from the live stream.
     */
    static List<Schedule> schedules(Object[] r, String nowHHmm) {
        long radioId = (Long) r[0];
        String name = (String) r[3];
        List<Schedule> list = new ArrayList<>();
        for (int i = 0; i < DAY.length; i++) {
            String start = DAY[i][0];
            String end = DAY[i][1];
            long dataId = radioId * 100 + i;
            // Every radio gets the same DAY slots. A slot counts as ended when its zero-padded
            // "HH:mm" end sorts at or before now: at "09:30" the first two slots have listen-back
            // URLs, and the slot ending at "00:00" never has one.
            boolean ended = !end.equals("00:00") && end.compareTo(nowHHmm) <= 0;
            String listenBack = ended ? baseUrl() + "radio/" + radioId + "/" + dataId + ".m3u8" : "";
            Program program = new Program(DAY[i][2], baseUrl() + "cover/radio_" + radioId + ".png",
                    liveUrl(radioId));
            list.add(new Schedule(dataId, name, start, end, listenBack, program));
        }
        return list;
    }

    static List<Province> provinces() {
        List<Province> list = new ArrayList<>();
        for (Object[] p : PROVINCES) {
            list.add(new Province((Long) p[0], (String) p[1]));
        }
        return list;
    }

    static List<Tag> tags(Long categoryId) {
        List<Tag> list = new ArrayList<>();
        for (Object[] t : TAGS) {
            if (categoryId == null || categoryId.equals(t[0])) {
                list.add(new Tag((String) t[1]));
            }
        }
        return list;
    }
}
