/*
 * Converts media entries between the shapes the app passes around: car-side recvMusicList items
 * (RecvQPlayMusicList and its VListsBean), the shared CommTrackBean and CommAlbumBean, Ximalaya
 * SDK Schedule, Radio and Track objects, collected items, and Gson song and ranking JSON tagged
 * with source "QQ". It also holds canned recvMusicList messages for the top menus, label tables
 * that map Chinese source and type names to and from wire tokens, and builders for play-state and
 * error messages. Every method is static, and no field is written. Apart from the arguments, the
 * only outside state read is UserManager's current user. Many keys follow the pattern userId + "|"
 * + id, and QQ ids get "|" swapped for "/" by enCodeId so that a later comma split and DeCodeId
 * can restore them.
 */
package com.draroren.ag35.remotekey.multimedia.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.RecvQPlayMusicList;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean;
import com.draroren.carassist.bt.common.user.UserManager;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers never need an instance; the string constants are complete
 * messages ready to parse, and each method converts one object or one array per call.
 */
public class CarSong2CommTrack {

    /**
     * These are canned recvMusicList messages. nCount equals the number of vLists entries. Each
     * strID has the form "<strParentID>|<kind>|<key>", where kind is one of the values
     * getAppTypeStringFromParent switches on.
     */
    public static final String  QQ_MUSIC         = "{\"modecode\": 7,"
            + "\"SignalName\": \"recvMusicList\","
            + "\"type\": 0," + "\"source\": 1," + "\"args\": {"
            + "\"nCount\": 3," + "\"nType\": 2," + "\"nPageIndex\": 1,"
            + "\"strParentID\": \"QQ_MUSIC\"," + "\"vLists\": [" + "{"
            + "\"nDuration\": -1,"
            + "\"strID\": \"QQ_MUSIC|tap|,3\",\"strName\": \"推荐\","
            + "\"strArtist\": \"\"," + "\"strAlbum\": \"\","
            + "\"strPicID\": \"\"" + "}, " + "{" + "\"nDuration\": -1,"
            + "\"strID\": \"QQ_MUSIC|tap|,2\",\"strName\": \"榜单\","
            + "\"strArtist\": \"\"," + "\"strAlbum\": \"\","
            + "\"strPicID\": \"\"" + "}, " + "{" + "\"nDuration\": -1,"
            + "\"strID\": \"QQ_MUSIC|album|收藏\",\"strName\": \"我的收藏\","
            + "\"strArtist\": \"\"," + "\"strAlbum\": \"\","
            + "\"strPicID\": \"\"" + "}" + "]" + "}" + "}";
    /**
     * Uses the same envelope as QQ_MUSIC, but nCount is 0 and vLists is empty, so a receiver gets
     * the QQ_MUSIC parent with no entries; if entries are added, nCount must be raised to match.
     */
    public static final String  QQ_MUSIC2        = "{\"modecode\": 7,"
            + "\"SignalName\": \"recvMusicList\","
            + "\"type\": 0," + "\"source\": 1," + "\"args\": {"
            + "\"nCount\": 0," + "\"nType\": 2," + "\"nPageIndex\": 1,"
            + "\"strParentID\": \"QQ_MUSIC\"," + "\"vLists\": [" + "]"
            + "}" + "}";
    /**
     * Menu for the XMLY_MUSIC parent with modecode 1 and source 0. Its first three strIDs use kind
     * "tap" and the favorites entry uses "album"; getAppTypeStringFromParent maps both kinds under
     * XMLY_MUSIC to "音乐".
     */
    public static final String  XMLY_MUSIC       =
            "{" + "\"modecode\":1," + "\"SignalName\":\"recvMusicList\","
                    + "\"type\":0," + "\"source\":0,"
                    + "\"args\":{" + "\"nCount\":4,"
                    + "\"nType\":2," + "\"nPageIndex\":1,"
                    + "\"strParentID\":\"XMLY_MUSIC\","
                    + "\"vLists\":[" + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_MUSIC|tap|精品\","
                    + "\"strName\":\"精品推荐\"," + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\"" + "},"
                    + "{" + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_MUSIC|tap|欧美\","
                    + "\"strName\":\"榜单\",\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\"" + "},"
                    + "{" + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_MUSIC|tap|新歌\","
                    + "\"strName\":\"热门推荐\","
                    + "\"strArtist\":\"\"," + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\"" + "},"
                    + "{" + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_MUSIC|album|收藏\","
                    + "\"strName\":\"收藏\","
                    + "\"strArtist\":\"\"," + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\"" + "}"
                    + "]" + "}" + "}";
    /**
     * Menu for XMLY_PROGRAM with modecode 2 and source 3. Under this parent, both "tap" and
     * "album" resolve to "广播" in getAppTypeStringFromParent, so all four entries get that type.
     */
    public static final String XMLY_PROGRAM =
            "{" + "\"modecode\":2,"
                    + "\"SignalName\":\"recvMusicList\","
                    + "\"type\":0," + "\"source\":3,"
                    + "\"args\":{"
                    + "\"nCount\":4,"
                    + "\"nType\":2,"
                    + "\"nPageIndex\":1,"
                    + "\"strParentID\":\"XMLY_PROGRAM\","
                    + "\"vLists\":["
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_PROGRAM|tap|德云社\","
                    + "\"strName\":\"德云社\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "},"
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_PROGRAM|tap|评书大全\","
                    + "\"strName\":\"评书大全\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "},"
                    + "{" + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_PROGRAM|tap|小品大全\","
                    + "\"strName\":\"小品大全\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "},"
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_PROGRAM|album|收藏\","
                    + "\"strName\":\"收藏\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "}"
                    + "]" + "}" + "}";
    /**
     * Radio menu with nType 3, the nType that getRecvQPlayMusicList pairs with modecode 2. Unlike
     * the other menus, its favorites entry uses kind "tap". The keys of its first three entries
     * are "1", "2" and "3", the same values fromRadioToCommTrack switches on to pick an album
     * title.
     */
    public static final String XMLY_RADIO =
            "{" + "\"modecode\":2,"
                    + "\"SignalName\":\"recvMusicList\","
                    + "\"type\":0," + "\"source\":2,"
                    + "\"args\":{" + "\"nCount\":4,"
                    + "\"nType\":3,"
                    + "\"nPageIndex\":1,"
                    + "\"strParentID\":\"XMLY_RADIO\","
                    + "\"vLists\":["
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_RADIO|tap|1\","
                    + "\"strName\":\"国家台\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "},"
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_RADIO|tap|2\","
                    + "\"strName\":\"地方台\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "},"
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_RADIO|tap|3\","
                    + "\"strName\":\"网络台\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\""
                    + "},"
                    + "{"
                    + "\"nDuration\":-1,"
                    + "\"strID\":\"XMLY_RADIO|tap|收藏\","
                    + "\"strName\":\"收藏\","
                    + "\"strArtist\":\"\","
                    + "\"strAlbum\":\"\","
                    + "\"strPicID\":\"\"" + "}"
                    + "]" + "}" + "}";
    /**
     * JSON array whose entries carry exactly the keys getCommAlbumListFromQQJsonArray reads: id,
     * type, mainTitle and picUrl. picUrl holds the decimal value of an R.drawable resource id, not
     * a web address. Each id contains a "|", which enCodeId turns into "/" when the entry becomes
     * an album bean. The field is not final, so it can be reassigned at runtime.
     */
    public static String QQRank = "[{"
            + "\"id\": \"4|10005\","
            + "\"isSongFolder\": true,"
            + "\"mainTitle\": \"流行指数榜\","
            + "\"picUrl\": \"" + R.drawable.multimedia_rank1 + "\","
            + "\"type\": 102"
            + "}, {"
            + "\"id\": \"26|10005\","
            + "\"isSongFolder\": true,"
            + "\"mainTitle\": \"热歌榜\","
            + "\"picUrl\": \"" + R.drawable.multimedia_rank2 + "\","
            + "\"type\": 102"
            + "}, {"
            + "\"id\": \"427|10005\","
            + "\"isSongFolder\": true,"
            + "\"mainTitle\": \"新歌榜\","
            + "\"picUrl\": \"" + R.drawable.multimedia_rank3 + "\","
            + "\"type\": 102"
            + "},{"
            + "\"id\": \"3|10005\","
            + "\"isSongFolder\": true,"
            + "\"mainTitle\": \"欧美榜\","
            + "\"picUrl\": \"" + R.drawable.multimedia_rank4 + "\","
            + "\"type\": 102"
            + "}, {"
            + "\"id\": \"16|10005\","
            + "\"isSongFolder\": true,"
            + "\"mainTitle\": \"韩国榜\","
            + "\"picUrl\": \"" + R.drawable.multimedia_rank5 + "\","
            + "\"type\": 102"
            + "}, {"
            + "\"id\": \"17|10005\","
            + "\"isSongFolder\": true,"
            + "\"mainTitle\": \"日本榜\","
            + "\"picUrl\": \"" + R.drawable.multimedia_rank6 + "\","
            + "\"type\": 102" + "}]";

    /**
     * @param userId 用户id
     * @param tapname audio，radio，search，radioSearch
     */
    public static CommTrackBean fromCarToCommTrack_OnlySibichi(String userId,
            RecvQPlayMusicList.ArgsBean.VListsBean vb,
            String tapname) {
        // Only the tapnames "search" and "radioSearch" fill source, type, web URL, id and the
        // user/track key. Any other tapname, such as "audio" or "radio", leaves those fields at
        // CommTrackBean's initial values, while the fields below are still copied.
        CommTrackBean trackBeanbean = new CommTrackBean();
        trackBeanbean.setUserId(userId);

        if (tapname.equals("search")) {
            trackBeanbean.setSource("思必驰");
            trackBeanbean.setType("音乐");
            trackBeanbean.setTackWebUrl(vb.getStrID());
            // The id is derived from strID. md5Hex gives 32 hex characters, and their
            // String.hashCode h becomes -|h|, so the id is "0" or a negative decimal string.
            // Math.abs(Integer.MIN_VALUE) stays negative, and multiplying it by -1 overflows back
            // to MIN_VALUE, so that case is negative too. The same strID always yields the same
            // id.
            trackBeanbean.setId(Math.abs(md5Hex(vb.getStrID()).hashCode()) * -1 + "");
            // The key is the user id, a bar, then the id; for user "u1" and id "-42" it is
            // "u1|-42".
            trackBeanbean.setUserandTrackId(trackBeanbean.getUserId() + "|" +
                    trackBeanbean.getId());
        } else if (tapname.equals("radioSearch")) {
            trackBeanbean.setSource("思必驰");
            trackBeanbean.setType("电台"); // 音乐，电台，播客
            trackBeanbean.setTackWebUrl(vb.getStrID());
            trackBeanbean.setId(Math.abs(md5Hex(vb.getStrID()).hashCode()) * -1 + "");
            trackBeanbean.setUserandTrackId(trackBeanbean.getUserId() + "|" +
                    trackBeanbean.getId());
        }

        trackBeanbean.setAlbumCoverUrlSmall("");
        // The album id holds the tapname, e.g. "search", rather than a real album id.
        trackBeanbean.setAlbumId(tapname);

        trackBeanbean.setAvatarUrl("");
        trackBeanbean.setTrackTitle(vb.getStrName());
        trackBeanbean.setTrackCoverUrlSmall(vb.getStrPicID());
        trackBeanbean.setCanDownload("0");
        trackBeanbean.setAlbumTitle("");

        // A null artist becomes an empty string, while a null strName or strPicID is copied
        // through as null.
        trackBeanbean.setAnnouncerName(vb.getStrArtist() == null ? "" : vb.getStrArtist());

        trackBeanbean.setDuration(vb.getNDuration());

        trackBeanbean.setIsPlay(0);

        trackBeanbean.setTapname(tapname);
        return trackBeanbean;
    }

    /**
     * @param userId 用户id
     * @param tapname audio，radio，albun，search
     */
    public static CommTrackBean fromCarToCommTrack_OnlyQQ(String userId,
            RecvQPlayMusicList.ArgsBean.VListsBean vb,
            String tapname) {
        // Only the tapname "QQSearch" fills source, type, URL and id, not the values the tag above
        // lists. Here the id is the raw strID with no hashing, so it need not be numeric;
        // fromCommTrackToTrack hashes it whenever isNumeric rejects it.
        CommTrackBean trackBeanbean = new CommTrackBean();
        trackBeanbean.setUserId(userId);

        if (tapname.equals("QQSearch")) {
            trackBeanbean.setSource("QQ");
            trackBeanbean.setType("音乐");
            trackBeanbean.setTackWebUrl(vb.getStrID());
            trackBeanbean.setId(vb.getStrID());
            trackBeanbean.setUserandTrackId(trackBeanbean.getUserId() + "|" +
                    trackBeanbean.getId());
        }

        trackBeanbean.setAlbumCoverUrlSmall("");
        trackBeanbean.setAlbumId(tapname);

        trackBeanbean.setAvatarUrl("");
        trackBeanbean.setTrackTitle(vb.getStrName());
        trackBeanbean.setTrackCoverUrlSmall(vb.getStrPicID());
        trackBeanbean.setCanDownload("0");
        trackBeanbean.setAlbumTitle("");

        trackBeanbean.setAnnouncerName(vb.getStrArtist() == null ? "" : vb.getStrArtist());

        trackBeanbean.setDuration(vb.getNDuration());

        trackBeanbean.setIsPlay(0);

        trackBeanbean.setTapname(tapname);
        return trackBeanbean;
    }

    /**
     * 也可以用于把音乐转换成车端结构,主要的用于播放
     * @param trackBeanbean 共用bean
     * @return 车端Vb
     */
    public static RecvQPlayMusicList.ArgsBean.VListsBean
    fromCommTrackToVb(CommTrackBean trackBeanbean) {
        // The web URL travels in strID and the bean id travels in cureetRadioPlayUrl, so both can
        // be read back from the list item. Album id, source, user and tapname are not carried
        // over.
        RecvQPlayMusicList.ArgsBean.VListsBean vb =
                new RecvQPlayMusicList.ArgsBean.VListsBean();
        vb.setStrAlbum(trackBeanbean.getAlbumTitle());
        vb.setStrPicID(trackBeanbean.getTrackCoverUrlSmall());
        vb.setStrName(trackBeanbean.getTrackTitle());
        vb.setStrArtist(trackBeanbean.getAnnouncerName());
        vb.setNDuration(trackBeanbean.getDuration());

        vb.setStrID(trackBeanbean.getTackWebUrl());
        vb.setCureetRadioPlayUrl(trackBeanbean.getId());
        return vb;
    }


    /**
     * Builds a track bean for one schedule slot. startTime is compared with end and nowTime, which
     * come from the same scale as ToolUtil.getTimeByHH_mm. The id is the schedule's data id, and
     * the cover and album fields come from the caller. An end time of "00:00" is written back onto
     * the passed Schedule as "23:59", so the caller sees that change afterwards. getRelatedProgram
     * must not return null, since its name and stream URL are read.
     */
    public static CommTrackBean fromSchedule2CommTrack(Long nowTime, Long startTime, String
            userId, Schedule schedule,
            String albumCoverUrlSmall, String albumTitle,
            String albumid) {
        CommTrackBean commTrackBean = new CommTrackBean();

        commTrackBean.setUserId(userId);

        commTrackBean.setId(schedule.getDataId() + "");
        commTrackBean.setSource("喜马拉雅");
        commTrackBean.setUserandTrackId(commTrackBean.getUserId() + "|" +
                commTrackBean.getId());
        commTrackBean.setAlbumCoverUrlSmall(albumCoverUrlSmall);
        commTrackBean.setAlbumId(albumid); // 可以设置成访问入口
        commTrackBean.setAlbumTitle(albumTitle); // 可以设置成访问入口名称
        commTrackBean.setAnnouncerName(""); // 主播名称
        commTrackBean.setAvatarUrl("");
        commTrackBean.setTrackTitle(schedule.getRelatedProgram().getProgramName());
        commTrackBean.setTrackCoverUrlSmall(albumCoverUrlSmall);
        commTrackBean.setCanDownload("0");
        commTrackBean.setType("电台"); // 音乐，电台，播客
        commTrackBean.setStartTime(schedule.getStartTime());
        commTrackBean.setTapname("");

        long end;
        // For an end of "00:00", end is taken as ToolUtil's value for "23:59:59" plus 1000, not
        // the value for "00:00". The stored end-time text becomes "23:59".
        if (schedule.getEndTime().equals("00:00")) {
            schedule.setEndTime("23:59");
            commTrackBean.setEndTime(schedule.getEndTime());
            end = ToolUtil.getTimeByHH_mm("23:59:59") + 1000;
        } else {
            commTrackBean.setEndTime(schedule.getEndTime());
            end = ToolUtil.getTimeByHH_mm(schedule.getEndTime());
        }

        // Duration is (end - startTime) / 1000, with the long difference narrowed to int before
        // the division; a difference of 3,600,000 gives 3600.
        commTrackBean.setDuration((int) (end - startTime) / 1000); // 现在只能设置播放时长

        // 判断是电台还是回听
        if (schedule.getListenBackUrl() != null && !schedule.getListenBackUrl().equals("")) {
            commTrackBean.setTackWebUrl(schedule.getListenBackUrl()); // 设置流媒体地址
        } else {
            commTrackBean.setTackWebUrl(schedule.getRelatedProgram().getRate64AacUrl()); // 设置流媒体地址
            // Both bounds are strict. The title becomes "实时广播节目" only when nowTime lies strictly
            // between startTime and end; a nowTime equal to either bound keeps the program name.
            if ((end > nowTime) && (nowTime > startTime)) {
                commTrackBean.setTrackTitle("实时广播节目");
            }
        }

        return commTrackBean;
    }

    /**
     * Builds a Ximalaya SDK Track from a track bean. All three cover sizes get the same small
     * cover URL, categoryId is fixed at 2, and the album is a SubordinatedAlbum with id -1
     * carrying only the album cover.
     */
    public static Track fromCommTrackToTrack(CommTrackBean commTrackBean) {

        Track track = new Track();
        track.setKind("track");
        track.setTrackTitle(commTrackBean.getTrackTitle());
        // A non-empty buffer address wins over the web URL for both the play URL and the download
        // URL; a null or empty one falls back to tackWebUrl.
        track.setPlayUrl32(commTrackBean.getTackBufferAddress() == null ||
                commTrackBean.getTackBufferAddress().length() < 1 ?
                commTrackBean.getTackWebUrl()
                : "" + commTrackBean.getTackBufferAddress());
        track.setDownloadUrl(commTrackBean.getTackBufferAddress() == null ||
                commTrackBean.getTackBufferAddress().length() < 1 ?
                commTrackBean.getTackWebUrl()
                : "" + commTrackBean.getTackBufferAddress());
        // Ids that isNumeric accepts are parsed directly. Any other id becomes -|hashCode| as
        // text, so an encoded QQ mid such as "abc/1" turns into a non-positive long.
        track.setDataId(Long.parseLong(isNumeric(commTrackBean.getId()) ?
                commTrackBean.getId() : Math.abs(commTrackBean
                .getId().hashCode()) * -1 + ""));

        track.setDuration(commTrackBean.getDuration());
        track.setCoverUrlLarge(commTrackBean.getTrackCoverUrlSmall());
        track.setCoverUrlMiddle(commTrackBean.getTrackCoverUrlSmall());
        track.setCoverUrlSmall(commTrackBean.getTrackCoverUrlSmall());
        track.setCategoryId(2);

        Announcer announcer = new Announcer();
        announcer.setNickname(commTrackBean.getAnnouncerName());

        // Concatenating with "" turns a null avatar URL into the text "null" rather than a null
        // field; the album cover below is handled the same way.
        announcer.setAvatarUrl("" + commTrackBean.getAvatarUrl());

        track.setAnnouncer(announcer);
        Log.d("Lin", track.getDataId() + "?????" + track.getPlayUrl32());

        SubordinatedAlbum subordinatedAlbum = new SubordinatedAlbum();
        subordinatedAlbum.setCoverUrlMiddle("" + commTrackBean.getAlbumCoverUrlSmall());
        subordinatedAlbum.setAlbumId(-1);
        track.setAlbum(subordinatedAlbum);
        return track;
    }

    /**
     * Builds a car-side list item from a schedule. Without a listen-back URL, the item is the live
     * stream, named "直播中..." with duration -1. With one, it is a replay named "start-end" with a
     * computed duration. The data id goes into cureetRadioPlayUrl, as fromCommTrackToVb does with
     * the bean id.
     */
    public static RecvQPlayMusicList.ArgsBean.VListsBean
    fromSchedule2VListsBean(Long startTime, Schedule cureet) {
        RecvQPlayMusicList.ArgsBean.VListsBean vb =
                new RecvQPlayMusicList.ArgsBean.VListsBean();

        vb.setStrAlbum(cureet.getRadioName());
        vb.setStrPicID(cureet.getRelatedProgram().getBackPicUrl());
        vb.setStrArtist("");

        if (cureet.getListenBackUrl() == null || cureet.getListenBackUrl().equals("")) {
            vb.setStrID(cureet.getRelatedProgram().getRate64AacUrl());
            vb.setStrName("直播中...");
            vb.setNDuration(-1);
        } else {
            vb.setStrID(cureet.getListenBackUrl());
            // As in fromSchedule2CommTrack, an end of "00:00" is rewritten to "23:59" on the
            // caller's Schedule. The name shows "23:59:59", while the duration below uses the
            // rewritten "23:59".
            if (cureet.getEndTime().equals("00:00")) {
                cureet.setEndTime("23:59");
                vb.setStrName(cureet.getStartTime() + "-" + "23:59:59");
            } else {
                vb.setStrName(cureet.getStartTime() + "-" + cureet.getEndTime());
            }
            // The duration is (getTimeByHH_mm(end) - startTime), narrowed to int, then divided by
            // 1000; a difference of 1,800,000 gives 1800.
            vb.setNDuration((int) (ToolUtil.getTimeByHH_mm(cureet.getEndTime()) - startTime) /
                    1000);
        }
        vb.setCureetRadioPlayUrl(cureet.getDataId() + "");

        return vb;
    }

    /**
     * 生成recvMusicList消息，modecode由nType决定
     */
    public static RecvQPlayMusicList getRecvQPlayMusicList(int nType, String strPerentID, int type,
            List<RecvQPlayMusicList.ArgsBean.VListsBean> vLists) {
        // nCount is taken from vLists.size(), so vLists must not be null and the count always
        // matches the list; the page index is fixed at 1.
        RecvQPlayMusicList music = new RecvQPlayMusicList();

        music.setSignalName("recvMusicList");
        music.setType(type);

        RecvQPlayMusicList.ArgsBean aa = new RecvQPlayMusicList.ArgsBean();
        aa.setNPageIndex(1);
        aa.setStrParentID(strPerentID);
        aa.setnType(nType);
        aa.setVLists(vLists);
        aa.setNCount(vLists.size());
        music.setArgs(aa);
        // Only nType 1, 3, 4 and 5 set modecode. Any other value, such as the 2 used by several
        // canned menus, leaves modecode at the bean's initial value.
        if (nType == 4 || nType == 3) { // 4 和3 是点唱和电台，1和5 是音乐
            music.setModecode(2);
        } else if (nType == 1 || nType == 5) {
            music.setModecode(1);
        }
        return music;
    }

    /**
     * Returns true for any text BigDecimal can parse, such as "-12", "3.5" or "1E3". Null, empty
     * text or letters make the constructor throw; the exception is caught and the method returns
     * false.
     */
    public static boolean isNumeric(String str) {
        try {
            new BigDecimal(str).toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * type picks the album title: "1", "2" and "3" give "国家台", "地方台" and "网络台". Any other value
     * replaces the album id with "radioSearch" and sets the title "电台搜索", so the album id equals
     * type only for those three values. The source label comes from the caller, the stream is
     * getRate64AacUrl, and duration is -1. A null type makes the String switch throw
     * NullPointerException.
     */
    public static CommTrackBean fromRadioToCommTrack(Radio radio, String useid, String source,
            String type) {
        CommTrackBean commTrackBean = new CommTrackBean();

        commTrackBean.setUserId(useid);

        commTrackBean.setId(radio.getDataId() + "");
        commTrackBean.setSource(source);
        commTrackBean.setUserandTrackId(commTrackBean.getUserId() + "|" +
                commTrackBean.getId());
        commTrackBean.setAlbumCoverUrlSmall(radio.getCoverUrlLarge());
        commTrackBean.setAlbumId(type); // 可以设置成访问入口

        switch (type) {
            case "1":
                commTrackBean.setAlbumTitle("国家台");
                break;
            case "2":
                commTrackBean.setAlbumTitle("地方台");
                break;
            case "3":
                commTrackBean.setAlbumTitle("网络台");
                break;
            default:
                commTrackBean.setAlbumId("radioSearch");
                commTrackBean.setAlbumTitle("电台搜索");
                break;
        }
        commTrackBean.setAnnouncerName(""); // 主播名称
        commTrackBean.setAvatarUrl("");
        commTrackBean.setTrackTitle(radio.getRadioName());
        commTrackBean.setTrackCoverUrlSmall(radio.getCoverUrlLarge());
        commTrackBean.setCanDownload("0");
        commTrackBean.setType("电台"); // 音乐，电台，播客
        commTrackBean.setTackWebUrl(radio.getRate64AacUrl()); // 设置流媒体地址
        commTrackBean.setDuration(-1); // 现在只能设置播放时长
        commTrackBean.setIsPlay(0);
        commTrackBean.setTapname("");
        return commTrackBean;

    }


    /**
     * Maps an app-side Chinese label to its wire token, e.g. "喜马拉雅" to "ximalaya". Every branch,
     * including default, overwrites the initial "QQ", so an unknown label returns "". This is not
     * the inverse of getAPPString: "专辑" goes to "PLAYLIST", which comes back as "歌单", and "电台"
     * goes to "RADIO_ALBUM", which comes back as "专辑".
     */
    public static String getTSPString(String source) {
        Log.d("Lin", "getTSPString:" + source);
        String re = "QQ";
        switch (source) {
            case "QQ":
                re = "QQ";
                break;
            case "喜马拉雅":
                re = "ximalaya";
                break;
            case "思必驰":
                re = "sibichi";
                break;
            case "专辑":
                re = "PLAYLIST";
                break;
            case "音乐":
                re = "SONG";
                break;
            case "电台":
                re = "RADIO_ALBUM";
                break;
            case "本地":
                re = "local";
                break;
            case "收藏":
                re = "collect";
                break;
            case "历史":
                re = "history";
                break;
            default:
                re = "";
        }
        return re;
    }

    /**
     * Maps a wire token back to a Chinese label. It also knows "RADIO_PROGRAM" and
     * "RADIO_ONLINE_BROADCAST", which getTSPString never produces. Unknown tokens give "", and a
     * null token throws NullPointerException from the String switch.
     */
    public static String getAPPString(String TspString) {
        String re = "QQ";
        switch (TspString) {
            case "QQ":
                re = "QQ";
                break;
            case "ximalaya":
                re = "喜马拉雅";
                break;
            case "sibichi":
                re = "思必驰";
                break;
            case "PLAYLIST":
                re = "歌单";
                break;
            case "SONG":
                re = "音乐";
                break;
            case "RADIO_ALBUM":
                re = "专辑";
                break;
            case "RADIO_PROGRAM":
                re = "音频";
                break;
            case "RADIO_ONLINE_BROADCAST":
                re = "电台";
                break;
            case "local":
                re = "本地";
                break;
            case "collect":
                re = "收藏";
                break;
            case "history":
                re = "历史";
                break;
            default:
                re = "";
        }

        return re;
    }

    /**
     * Maps a list parent id to a source label: the three XMLY menu parents and "XiMaSearch" give
     * "喜马拉雅", "QQ_MUSIC" gives "QQ", and "search", "radioSearch" and "SPEECH_SEARCH" give "思必驰".
     * Any other id, "QQSearch" included, gives "".
     */
    public static String getAppSourceStringFromParent(String parentID) {
        switch (parentID) {
            case "XMLY_PROGRAM":
            case "XMLY_RADIO":
            case "XMLY_MUSIC":
            case "XiMaSearch":
                return "喜马拉雅";
            case "QQ_MUSIC":
                return "QQ";
            case "search":
            case "radioSearch":
            case "SPEECH_SEARCH":
                return "思必驰";
        }
        return "";
    }

    /**
     * Gives the media type for a parent id and the kind part of a strID; for example,
     * ("XMLY_PROGRAM", "album") gives "广播" and ("XMLY_RADIO", "tap") gives "电台". The search
     * parents and "XiMaSearch" ignore the kind. A kind not listed for its parent, such as "album"
     * under "XMLY_RADIO", falls out of the inner switch to the final "", just as "player" returns
     * "" directly. A null type throws once it reaches an inner switch.
     */
    public static String getAppTypeStringFromParent(String parentID, String type) {
        if (parentID.equals("XiMaSearch")) {
            return "广播";
        } else if (parentID.equals("XMLY_MUSIC")) {
            switch (type) {
                case "album":
                case "tap":
                    return "音乐";
                case "player":
                    return "";
            }
        } else if (parentID.equals("QQ_MUSIC")) {
            switch (type) {
                case "album":
                case "tap":
                    return "音乐";
                case "player":
                    return "";
            }
        } else if (parentID.equals("XMLY_PROGRAM")) {
            switch (type) {
                case "album":
                case "tap":
                    return "广播";
                case "player":
                    return "";
            }
        } else if (parentID.equals("XMLY_RADIO")) {
            switch (type) {
                case "radio":
                case "tap":
                    return "电台";
                case "player":
                    return "";
            }
        } else if (parentID.equals("search") || parentID.equals("QQSearch")) {
            return "音乐";
        } else if (parentID.equals("radioSearch")) {
            return "电台";
        }
        return "";
    }

    /**
     * Converts any object to org.json by serializing it with Gson and parsing the text back. On a
     * JSONException, the stack trace is printed and null is returned, so callers must check for
     * null. With Gson's defaults, null fields are left out rather than written as JSON null.
     */
    public static JSONObject getJSONObject(Object object) {
        Gson gson = new Gson();
        String str = gson.toJson(object);
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns a fixed six-digit code for a short province name. The name must match a case
     * exactly, with no suffix added, and any other text gives "". A null name throws
     * NullPointerException.
     */
    public static String getProvinceCode(String province) {
        switch (province) {
            case "北京":
                return "110000";
            case "上海":
                return "310000";
            case "天津":
                return "120000";
            case "重庆":
                return "500000";
            case "内蒙古":
                return "150000";
            case "广西":
                return "450000";
            case "西藏":
                return "540000";
            case "宁夏":
                return "640000";
            case "新疆":
                return "650000";
            case "河北":
                return "130000";
            case "山西":
                return "140000";
            case "辽宁":
                return "210000";
            case "吉林":
                return "220000";
            case "黑龙江":
                return "230000";
            case "江苏":
                return "320000";
            case "浙江":
                return "330000";
            case "安徽":
                return "340000";
            case "福建":
                return "350000";
            case "江西":
                return "360000";
            case "山东":
                return "370000";
            case "河南":
                return "410000";
            case "湖北":
                return "420000";
            case "湖南":
                return "430000";
            case "海南":
                return "460000";
            case "四川":
                return "510000";
            case "贵州":
                return "520000";
            case "云南":
                return "530000";
            case "陕西":
                return "610000";
            case "甘肃":
                return "620000";
            case "青海":
                return "630000";
            case "广东":
                return "440000";
            default:
                return "";
        }
    }

    /**
     * Rebuilds a track bean from a collected item. The bean is marked collected with tapname "收藏"
     * and keeps the item's id, type, source, lyrics and web URL. Source and type must not be null,
     * since equals is called on both at the end.
     */
    public static CommTrackBean commTrackBeanFromCollectItemBean(String userId,
            CollectItemBean
                    collectItemBean) {
        CommTrackBean cbb = new CommTrackBean();

        // A stored duration of 0 or less becomes -1, the value the other converters here use when
        // no length is known.
        if (collectItemBean.getDuring() < 1) {
            cbb.setDuration(-1);
        } else {
            cbb.setDuration(collectItemBean.getDuring());
        }
        cbb.setIsPlay(0);
        cbb.setType(collectItemBean.getType());
        cbb.setId(collectItemBean.getId());


        cbb.setAlbumCoverUrlSmall("");
        cbb.setAvatarUrl("");

        // A null or empty author becomes "未知艺术家" instead of a blank name.
        cbb.setAnnouncerName(collectItemBean.getAuthor() == null ||
                collectItemBean.getAuthor().equals("") ? "未知艺术家" :
                collectItemBean.getAuthor());
        cbb.setTrackCoverUrlSmall(collectItemBean.getPicUrl());

        cbb.setTrackTitle(collectItemBean.getTitle());
        cbb.setCanDownload("0");
        cbb.setAlbumTitle("");
        cbb.setAlbumId("");
        cbb.setUserId(userId);

        String timeStrs = collectItemBean.getOther();
        String tackWebUrl = collectItemBean.getTackWebUrl();

        // other 格式为 "开始时间|结束时间"
        if (timeStrs != null && timeStrs.length() > 0) {
            String[] t = timeStrs.split("\\|");
            if (t.length == 2) {
                cbb.setStartTime(timeStrs.split("\\|")[0]);
                cbb.setEndTime(timeStrs.split("\\|")[1]);
            }
        }
        cbb.setTapname("收藏");
        cbb.setUserandTrackId(cbb.getUserId() + "|" + cbb.getId());
        cbb.setCollected("1");
        cbb.setLyricUrl(collectItemBean.getLyrics());
        cbb.setSource(collectItemBean.getSource());
        cbb.setTackWebUrl(tackWebUrl);

        // For source "喜马拉雅", type "音频" becomes "广播", the type getAppTypeStringFromParent gives
        // XMLY_PROGRAM items. Type "电台" gets the same "radioSearch" album id and "电台搜索" title that
        // fromRadioToCommTrack gives unknown station types.
        if (cbb.getSource().equals("喜马拉雅")
                && cbb.getType().equals("音频")) {
            cbb.setType("广播");
        } else if (cbb.getSource().equals("喜马拉雅")
                && cbb.getType().equals("电台")) {
            cbb.setAlbumId("radioSearch");
            cbb.setAlbumTitle("电台搜索");
        }
        return cbb;
    }

    /**
     * Builds an album bean from a collected item: "歌单" becomes type "音乐" and "专辑" becomes "广播",
     * both with tapname "收藏". Any other type leaves type and tapname unset, while the remaining
     * fields are still filled. The title doubles as album info, and the key is userId|id. The
     * item's type must not be null.
     */
    public static CommAlbumBean CommAlbumBeanFromCollectItemBean(String userId,
            CollectItemBean
                    collectItemBean) {
        CommAlbumBean cbba = new CommAlbumBean();
        if (collectItemBean.getType().equals("歌单")) {
            cbba.setType("音乐");// 专辑的id存入的是QQ json
            cbba.setTapname("收藏");
        } else if (collectItemBean.getType().equals("专辑")) {
            cbba.setType("广播");
            cbba.setTapname("收藏");
        }
        cbba.setAlbumTitle(collectItemBean.getTitle());
        cbba.setAlbumInfo(collectItemBean.getTitle());
        cbba.setCoverUrlSmall(collectItemBean.getPicUrl());
        cbba.setIncludeTrackCount("");
        cbba.setIfFinished("");
        cbba.setCanDownload("0");
        cbba.setIsPaid("0");
        cbba.setSpeakerIntro("");
        cbba.setAlbumScore("0");
        cbba.setPlayCount("0.0012");
        cbba.setId(collectItemBean.getId());
        cbba.setUserId(userId);
        cbba.setSource(collectItemBean.getSource());
        cbba.setUserAndAlbumId(cbba.getUserId() + "|" + cbba.getId());
        return cbba;
    }

    /**
     * Replaces every "|" with "/", e.g. "4|10005" becomes "4/10005", so no bar sits inside the id
     * part of a userId|id key. DeCodeId reverses this, but a "/" that was already in the input
     * also comes back as "|".
     */
    public static String enCodeId(String ids) {
        return ids.replaceAll("\\|", "\\/");
    }

    /**
     * Inverse of enCodeId: "4/10005" becomes "4|10005".
     */
    public static String DeCodeId(String ids) {
        return ids.replaceAll("\\/", "\\|");
    }


    /**
     * Turns each ranking object into an album bean with type and tapname "音乐" and source "QQ".
     * Each object must have mainTitle, id and type, or get returns null and the call throws; a
     * missing picUrl becomes "". The id is the encoded id, a comma, then the type, so
     * {"id":"4|10005","type":102} gives "4/10005,102".
     */
    public static List<CommAlbumBean>
    getCommAlbumListFromQQJsonArray(String userId, JsonArray jsonArray) {
        List<CommAlbumBean> commAlbumBeanList = new ArrayList<>();
        JsonObject jsonObject;
        CommAlbumBean cbba;
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            cbba = new CommAlbumBean();
            cbba.setType("音乐");// 专辑的id存入的是QQ json
            cbba.setTapname("音乐");// tapname的话，用于记录当前要实现面包屑的第2层父节点
            cbba.setAlbumTitle(jsonObject.get("mainTitle").getAsString());
            cbba.setAlbumInfo("");
            cbba.setCoverUrlSmall(jsonObject.get("picUrl") == null ? "" :
                    jsonObject.get("picUrl").getAsString());
            cbba.setIncludeTrackCount("");
            cbba.setIfFinished("");
            cbba.setCanDownload("0");
            cbba.setIsPaid("0");
            cbba.setSpeakerIntro("");
            cbba.setAlbumScore("0");
            cbba.setPlayCount("");
            cbba.setId(enCodeId(jsonObject.get("id").getAsString()) + "," +
                    jsonObject.get("type").getAsString());
            cbba.setUserId(userId);
            cbba.setSource("QQ");
            cbba.setUserAndAlbumId(cbba.getUserId() + "|" + cbba.getId());
            commAlbumBeanList.add(cbba);
        }
        return commAlbumBeanList;
    }

    /**
     * Splits a composite album id at commas and decodes only the first part: "4/10005,102" gives
     * {"4|10005", "102"}. An id with no comma gives a one-element array, so callers that read
     * index 1 must check the length.
     */
    public static String[] getidandtypeFromcommAlbumBeanId(String comid) {
        String[] sr = comid.split(",");
        sr[0] = sr[0] == null ? "" : sr[0];
        sr[0] = DeCodeId(sr[0]);
        return sr;
    }

    /**
     * Builds a track bean from one song object and returns null when UserManager has no current
     * user, since the user id comes from there. The object must have mid and title, an album
     * object with coverUri, id and title, and a singer object with title. The album cover fills
     * both cover fields. Unlike the array version, the duration comes from the caller and the
     * length of mid is not checked.
     */
    public static CommTrackBean
    getCommTrackBeanFromQQJsonObject(JsonObject jsonObject, int duration) {
        if (UserManager.INSTANCE.getUser() == null) {
            return null;
        }
        CommTrackBean ctb = new CommTrackBean();
        ctb.setUserId(UserManager.INSTANCE.getUser().getUuid());
        ctb.setId(enCodeId(jsonObject.get("mid").getAsString()));
        ctb.setSource("QQ");
        ctb.setUserandTrackId(ctb.getUserId() + "|" +
                ctb.getId());
        ctb.setAlbumCoverUrlSmall(jsonObject.getAsJsonObject("album").get
                ("coverUri").getAsString());
        ctb.setAlbumId(jsonObject.getAsJsonObject("album").get("id").getAsString());
        ctb.setAlbumTitle(jsonObject.getAsJsonObject("album").get("title").getAsString());
        ctb.setAnnouncerName(jsonObject.getAsJsonObject("singer").get("title").getAsString());
        ctb.setAvatarUrl("");
        ctb.setTrackTitle(jsonObject.get("title").getAsString());
        ctb.setTrackCoverUrlSmall(jsonObject.getAsJsonObject("album").get
                ("coverUri").getAsString());
        ctb.setCanDownload("0");
        ctb.setType("音乐"); // 音乐，电台，播客
        ctb.setTackWebUrl("");
        ctb.setDuration(duration); // 现在只能设置播放时长
        ctb.setIsPlay(0);
        ctb.setTapname("");
        return ctb;
    }

    /**
     * Array version of the method above, with duration -1 for each track. Entries whose mid has
     * fewer than two characters are skipped, so the result can be shorter than the input.
     * UserManager must have a current user whenever the array is non-empty, because getUuid is
     * called on it for each entry.
     */
    public static List<CommTrackBean>
    getCommTrackBeanFromQQJsonArray(JsonArray jsonArray) {
        List<CommTrackBean> cbList = new ArrayList<>();
        JsonObject jsonObject;
        CommTrackBean ctb;
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonObject = jsonArray.get(i).getAsJsonObject();
            ctb = new CommTrackBean();
            ctb.setUserId(UserManager.INSTANCE.getUser().getUuid());
            String mid = jsonObject.get("mid").getAsString();
            if (mid.length() > 1) {
                ctb.setId(enCodeId(mid));
                ctb.setSource("QQ");
                ctb.setUserandTrackId(ctb.getUserId() + "|" +
                        ctb.getId());
                ctb.setAlbumCoverUrlSmall(jsonObject.getAsJsonObject("album").get
                        ("coverUri").getAsString());
                ctb.setAlbumId(jsonObject.getAsJsonObject("album").get("id").getAsString());
                ctb.setAlbumTitle(jsonObject.getAsJsonObject("album").get("title").getAsString());
                ctb.setAnnouncerName(jsonObject.getAsJsonObject("singer").get("title").getAsString());
                ctb.setAvatarUrl("");
                ctb.setTrackTitle(jsonObject.get("title").getAsString());
                ctb.setTrackCoverUrlSmall(jsonObject.getAsJsonObject("album").get
                        ("coverUri").getAsString());
                ctb.setCanDownload("0");
                ctb.setType("音乐"); // 音乐，电台，播客
                ctb.setTackWebUrl("");
                ctb.setDuration(-1); // 现在只能设置播放时长
                ctb.setIsPlay(0);
                ctb.setTapname("");
                cbList.add(ctb);
            }

        }
        return cbList;
    }


    /**
     * Returns the lowercase hex MD5 of text's UTF-8 bytes; the 16 digest bytes give 32 characters.
     * Both checked exceptions are rethrown as RuntimeException, so callers need no try block. A
     * null text throws NullPointerException.
     */
    public static String md5Hex(String text) {
        byte[] digest; // md5摘要值
        try {

            //拿到一个MD5转换器(可以拿到SHA-1等 传入):
            MessageDigest md = MessageDigest.getInstance(("MD5"));
            //输入的字符串转换成字节数组
            digest = md.digest(text.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        //字节数组转换为 十六进制 数

        StringBuilder md5Text = new StringBuilder(digest.length * 2); // 每个字节对应两位十六进制字符

        for (int i = 0; i < digest.length; i++)   //遍历每个字节的byte 转化为 十六进制
        {
            // Example: byte -1 masks to 255 and appends "ff", while byte 5 appends "0" and then
            // "5". Every byte therefore adds exactly two characters.
            int unsignedByte = digest[i] & 0xff; // 相当于取了低八位的 mask,这时最大值为255，最小值为0.
            //十进制转为 十六进制
            if (unsignedByte < 0x10) // 如果小于16 就在前面补一个0
            {
                md5Text.append("0");
            }
            md5Text.append(Integer.toHexString(unsignedByte)); // 调用该方法 自动转换为十六进制
        }
        return md5Text.toString();
    }

    /**
     * Builds a recvPlayState message by string concatenation, so tSongTag is inserted between
     * quotes without escaping. A tag containing a double quote or backslash yields invalid JSON;
     * the JSONException is printed and null is returned. The numbers are inserted as plain
     * decimals.
     */
    public static JSONObject noticeQQPlayState(int mode, String tSongTag, int enStatus, int
            dCurrentTime, int dTotalTime) {
        String a = "{\"modecode\":" + mode + ",\"SignalName\":\"recvPlayState\",\"args\":{\"strSongTag\":\"" + tSongTag + "\",\"enStatus\":" +
                enStatus + ",\"dCurrentTime\":" + dCurrentTime + ",\"dTotalTime\":" + dTotalTime + "}}";
        Log.d("Lin QQ", a);
        JSONObject json = null;
        try {
            json = new JSONObject(a);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds an error message with nErrorID -1 unless s exactly equals one of the two known
     * messages, which get -1000 and -1001; any other wording, even a close one, keeps -1. s must
     * not be null, since equals is called on it.
     */
    public static JSONObject noticeQQMusicError(String s) {
        JSONObject json = null;
        Map<String, Object> ma = new HashMap<>();
        ma.put("modecode", 7);
        ma.put("SignalName", "recvQPlayErrorData");

        Map<String, Object> args = new HashMap<>();
        ma.put("args", args);
        args.put("strType", s);
        args.put("nErrorID", -1);

        if (s.equals("您还未安装QQ音乐")) {
            args.put("nErrorID", -1000);
        } else if (s.equals("您的QQ音乐版本过低，请升级")) {
            args.put("nErrorID", -1001);
        }

        json = new JSONObject(ma);
        return json;
    }

    /**
     * Builds the same message as the one-argument overload, but the caller chooses the error id
     * and the text is not compared against anything.
     */
    public static JSONObject noticeQQMusicError(String s, int errorID) {
        JSONObject json = null;
        Map<String, Object> ma = new HashMap<>();
        ma.put("modecode", 7);
        ma.put("SignalName", "recvQPlayErrorData");

        Map<String, Object> args = new HashMap<>();
        ma.put("args", args);
        args.put("strType", s);
        args.put("nErrorID", errorID);

        json = new JSONObject(ma);
        return json;
    }
}
