/*
 * Turns voice requests (favourites, history, search by type, favourite toggling, a random song)
 * into play lists and hands them to the shared XiMaPlayManager. Results go back through
 * ResponseCallBack as noTrack, fail or success with a message for the user. QQ Music requests go
 * through qqMusicManager, whose JSON song lists CarSong2CommTrack turns into CommTrackBean lists;
 * Ximalaya searches use CommonRequest. Static state decides whether a list is already playing:
 * XiMaPlayManager.currentCommTrackBean, paranentId and ifStop, and
 * QQMusicManager.currentSongListString. A radio search goes on into getRadioSchedule, which builds
 * the programme list, picks the entry to start from and writes the radio into history.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.multimedia.utils.ToolUtil;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.draroren.carassist.bt.common.user.UserManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultimediaFTPutil {
    /**
     * Player manager fetched once in the constructor; the play-list changes in this class go
     * through it or through a fresh getInstance call.
     */
    XiMaPlayManager xiMaPlayManager;
    /**
     * Used for activity starts, package lookups and database access; activities are started with
     * FLAG_ACTIVITY_NEW_TASK, so a non-Activity context such as the application works.
     */
    Context mcontext;

    public MultimediaFTPutil(Context context) {
        this.mcontext = context;
        xiMaPlayManager = XiMaPlayManager.getInstance(context);
    }

    /**
     * Receives one of the codes noTrack, fail or success and a message meant to be shown or spoken
     * to the user.
     */
    public interface ResponseCallBack
    {
        void CallBack(int Code, String msg);
    }


    /**
     * Result codes: noTrack (-1) means the request was understood but nothing playable was found,
     * fail (0) means it could not be carried out, and success is 1.
     */
    public static final int noTrack = -1;
    public static final int fail = 0;
    public static final int success = 1;
    /**
     * Used in this order by getSearchlist: notSupportError when getCanbindFlag is false,
     * notInstallQQMusic when checkAPP fails, and notUsefullQQMusic when the version check fails.
     */
    public static final String notUsefullQQMusic = "您的QQ音乐版本过低，请升级";
    public static final String notSupportError = "您的手机不支持本应用访问QQ音乐";
    public static final String notInstallQQMusic = "您还未安装QQ音乐";

    /**
     * Takes the QQ path only when nothing is playing or the current track's source is "QQ",
     * binding is allowed and the QQ Music package is installed; the null test comes first, so
     * getSource is never called on null.
     */
    public void getCollectPlaylist(ResponseCallBack responseCallBack, boolean ifneedOpenUI) {
        if ((XiMaPlayManager.currentCommTrackBean == null || XiMaPlayManager.currentCommTrackBean.getSource().equals("QQ")) && XiMaPlayManager.getInstance(null).qqMusicManager.getCanbindFlag() && checkAPP(mcontext, "com.tencent.qqmusic")) {
            // A user-cancel value of -3 or -2 only logs, sends no QQ request, and falls through to
            // the paranentId check below.
            if (xiMaPlayManager.qqMusicManager.getUserCancel() == -3||xiMaPlayManager.qqMusicManager.getUserCancel() == -2)
            {
                Log.d("Dev","UserCancel:"+xiMaPlayManager.qqMusicManager.getUserCancel());
            }
            else {
                // The answer arrives later in this callback, and the return below keeps the local
                // check after the if from answering as well.
                XiMaPlayManager.getInstance(mcontext).qqMusicManager.getUserSongList("201|1", 101, "QQ", 0, new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> map) {
                        if (map.get("code") != null && map.get("code").toString().equals("0")) {
                            // An album list string shorter than two characters is ignored here and
                            // produces no callback.
                            if (map.get("albumListString") != null && map.get("albumListString").toString().length() >= 2) {
                                String songListString = map.get("albumListString").toString();
                                JsonParser jsonParser = new JsonParser();
                                JsonArray jsonArray = jsonParser.parse(songListString).getAsJsonArray();
                                List<CommTrackBean> commTrackBeanList = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                // Builds a key by joining decoded ids: ids that decode to "a" and
                                // "b" give "ab". Matching currentSongListString means the same
                                // favourites are already playing.
                                String songListStringnow = "";
                                for (int i = 0; i < commTrackBeanList.size(); i++) {
                                    songListStringnow += CarSong2CommTrack.DeCodeId(commTrackBeanList.get(i).getId());
                                }
                                // The length test keeps an empty or one-character current string
                                // from ever counting as a match.
                                if (QQMusicManager.currentSongListString.equals(songListStringnow) && QQMusicManager.currentSongListString.length() >= 2) {
                                    responseCallBack.CallBack(fail, "当前已在播放收藏列表");
                                } else {
                                    List<CommTrackBean> commTrackBeanFromQQJsonArray = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                    if (commTrackBeanFromQQJsonArray != null && commTrackBeanFromQQJsonArray.size() > 0) {
                                        // With album name 收藏 the parent id set by playMusic
                                        // becomes "QQ_MUSIC|album|收藏".
                                        playMusic(commTrackBeanFromQQJsonArray.get(0), commTrackBeanFromQQJsonArray, "收藏", ifneedOpenUI);
                                        responseCallBack.CallBack(success, "success");
                                    } else {
                                        responseCallBack.CallBack(noTrack, "用户没有收藏曲目");
                                    }
                                }
                            }
                        } else {
                            responseCallBack.CallBack(fail, "获取QQ音乐失败");
                        }
                    }
                });
                return;
            }

        }
        // Reached when the QQ path is skipped or blocked by the user-cancel state; answers only
        // when the local favourite list is what is playing now.
        if (XiMaPlayManager.paranentId.equals("音乐收藏")) {
            responseCallBack.CallBack(fail, "当前已在播放收藏列表");
        }
    }

    /**
     * Loads this user's stored tracks of type 音乐 and plays from the first one, under the parent id
     * 音乐历史, so that a repeat request is caught by the first check.
     */
    public void getHistoryPlaylist(ResponseCallBack responseCallBack, boolean ifneedOpenUI) {
        if (XiMaPlayManager.paranentId.equals("音乐历史")) {
            responseCallBack.CallBack(fail, "当前已在播放历史列表");
        } else {
            // addAll into a fresh ArrayList gives the manager a list separate from the list object
            // returned by the DAO query.
            List<CommTrackBean> trackBeans = new ArrayList<>();
            trackBeans.addAll(CommTrackDaoOpe.queryAllByUserIdAndType(mcontext, UserManager.INSTANCE.getUser().getUuid(), "音乐"));
            if (trackBeans.size() == 0) {
                responseCallBack.CallBack(noTrack, "用户没有历史曲目");
            } else {
                // Type and source come from the first stored track; TOUCH_TYPE_VOICE marks the
                // change as coming from a voice request.
                xiMaPlayManager.setCurrentTracks(trackBeans, trackBeans.get(0), trackBeans.get(0).getType(), trackBeans.get(0).getSource(), "音乐历史","TOUCH_TYPE_VOICE");
                // The player screen opens at once here, unlike playMusic, which waits 500 ms.
                if (ifneedOpenUI) {
                    Intent intent = new Intent(mcontext, MusicPlayerActivity3.class);
                    intent.putExtra("item", trackBeans.get(0));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcontext.startActivity(intent);
                }
                responseCallBack.CallBack(success, "success");
            }
        }
    }

    /**
     * Every track goes in as type 音乐, source QQ, under the parent id "QQ_MUSIC|album|" +
     * albumName; "unknow" gives "QQ_MUSIC|album|unknow".
     */
    public void playMusic(CommTrackBean trackToPlay, List<CommTrackBean> tracks, String albumName, boolean ifneedOpenUI) {
        XiMaPlayManager.getInstance(mcontext).setCurrentTracks(tracks, trackToPlay, "音乐", "QQ", "QQ_MUSIC|album|" + albumName,"TOUCH_TYPE_VOICE");
        // If the manager has left no current track, the requested one is set, so the delayed
        // intent below has an item to carry.
        if (XiMaPlayManager.currentCommTrackBean == null) {
            XiMaPlayManager.currentCommTrackBean = trackToPlay;
        }
        if(ifneedOpenUI)
        {
            // Posting to the main looper works when this is called from a background callback
            // thread. The runnable reads currentCommTrackBean when it runs, 500 ms later, so it
            // picks up whatever the manager set during that time.
            new Handler(mcontext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mcontext, MusicPlayerActivity3.class);
                    intent.putExtra("item", XiMaPlayManager.currentCommTrackBean);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mcontext.startActivity(intent);
                }
            }, 500);
        }
    }

    /**
     * Dispatches on type: 电台 searches radios, 广播 searches Ximalaya tracks, and 音乐 searches QQ
     * Music only after binding, install and version checks pass, in that order. Any other type
     * matches no case and does nothing.
     */
    public void getSearchlist(String name, String type, ResponseCallBack responseCallBack, boolean ifneedOpenUI) {
        switch (type) {
            case "电台":
                searchRadioTrackByName(name, responseCallBack, ifneedOpenUI);
                break;
            case "广播":
                searchQuYiTrackByName(name, responseCallBack, ifneedOpenUI);
                break;
            case "音乐":

                // The checks are nested so that only the first failing check reports its message.
                if (!XiMaPlayManager.getInstance(null).qqMusicManager.getCanbindFlag()) {
                    responseCallBack.CallBack(fail, notSupportError);
                } else {
                    if (!checkAPP(mcontext, "com.tencent.qqmusic")) {
                        responseCallBack.CallBack(fail, notInstallQQMusic);
                    } else {
                        if (!XiMaPlayManager.getInstance(null).qqMusicManager.getQQVersionVersionUseful(mcontext, "com.tencent.qqmusic")) {

                            responseCallBack.CallBack(fail, notUsefullQQMusic);
                        } else {
                            searchQQTrackByName(name, responseCallBack, ifneedOpenUI);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Searches QQ Music by name and, when the result differs from the list now playing, plays it
     * through playMusic with the album name "unknow".
     */
    public void searchQQTrackByName(String name, ResponseCallBack responseCallBack, boolean ifneedOpenUI) {
        XiMaPlayManager.getInstance(mcontext).qqMusicManager.getSearchSongList(name, true, "QQ", new QQMusicManager.ResponseCallBack() {
            @Override
            public void CallBack(HashMap<String, Object> map) {
                if (map.get("code") != null && map.get("code").toString().equals("0")) {
                    // A list shorter than three characters ("[]") answers 未找到曲目. A result equal
                    // to the list already playing is not replayed.
                    if (map.get("albumListString") != null && map.get("albumListString").toString().length() >= 3) {
                        String songListString = map.get("albumListString").toString();
                        // Compares the raw JSON string with currentSongListString, whereas
                        // getCollectPlaylist compares joined decoded ids.
                        if (!QQMusicManager.currentSongListString.equals(songListString)) {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = jsonParser.parse(songListString).getAsJsonArray();
                            List<CommTrackBean> commTrackBeanFromQQJsonArray = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                            playMusic(commTrackBeanFromQQJsonArray.get(0), commTrackBeanFromQQJsonArray, "unknow",ifneedOpenUI);
                        }
                    } else {
                        responseCallBack.CallBack(noTrack, "未找到曲目");
                    }
                } else {
                    responseCallBack.CallBack(noTrack, "未找到曲目");
                }
            }
        });
    }

    /**
     * Searches Ximalaya tracks in category "12": the first page, up to 100 results. Each result
     * becomes a bean of type and tap name 广播 with source 喜马拉雅.
     */
    public void searchQuYiTrackByName(String name, ResponseCallBack responseCallBack, boolean ifneedOpenUI) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", name);
        map.put("category_id", "12");
        map.put("page", "1");
        map.put("count", "100");
        CommonRequest.getSearchedTracks(map, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList searchTrackList) {
                List<CommTrackBean> tracks = new ArrayList<>();
                if (searchTrackList == null || searchTrackList.getTracks() == null || searchTrackList.getTracks().size() == 0) {
                    responseCallBack.CallBack(noTrack, "未找到该电台");
                } else {
                    // The user uuid is read once before the loop and shared by every bean.
                    String userId = UserManager.INSTANCE.getUser().getUuid();
                    for (Track track : searchTrackList.getTracks()) {
                        CommTrackBean curtrack = new CommTrackBean();
                        curtrack.setUserId(userId);
                        curtrack.setId(String.valueOf(track.getDataId()));
                        curtrack.setSource("喜马拉雅");
                        // The composite key is userId, a bar, then the track id: user "u1" and
                        // track 42 give "u1|42".
                        curtrack.setUserandTrackId(curtrack.getUserId() + "|" + curtrack.getId());
                        curtrack.setAlbumCoverUrlSmall(track.getAlbum().getCoverUrlMiddle());
                        curtrack.setAlbumId(String.valueOf(track.getAlbum().getAlbumId()));
                        curtrack.setAlbumTitle(track.getAlbum().getAlbumTitle());
                        curtrack.setAnnouncerName(track.getAnnouncer().getNickname());
                        curtrack.setAvatarUrl(track.getAnnouncer().getAvatarUrl());
                        curtrack.setTrackTitle(track.getTrackTitle());
                        curtrack.setTrackCoverUrlSmall(track.getCoverUrlMiddle());
                        // The download flag is stored as the string "1" or "0".
                        curtrack.setCanDownload((track.isCanDownload() ? "1" : "0"));
                        curtrack.setType("广播");
                        curtrack.setTapname("广播");
                        curtrack.setTackWebUrl(track.getDownloadUrl());
                        curtrack.setDuration(track.getDuration());
                        curtrack.setIsPlay(0);
                        curtrack.setAnnouncerID(track.getAnnouncer().getAnnouncerId() + "");
                        // Only tracks with a non-empty download URL are kept. If every result is
                        // dropped, the search reports 未找到该电台 as if nothing matched.
                        if (curtrack.getTackWebUrl() != null && curtrack.getTackWebUrl().length() > 0) {
                            tracks.add(curtrack);
                        }
                    }
                    if (tracks.size() > 0) {
                        // Calls the five-argument setCurrentTracks with the parent id XiMaSearch
                        // and no TOUCH_TYPE_VOICE tag.
                        xiMaPlayManager.setCurrentTracks(tracks, tracks.get(0), tracks.get(0).getType(), tracks.get(0).getSource(), "XiMaSearch");
                        if(ifneedOpenUI)
                        {
                            Intent intent = new Intent(mcontext, MusicPlayerActivity3.class);
                            intent.putExtra("item", tracks.get(0));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mcontext.startActivity(intent);
                        }
                        responseCallBack.CallBack(success, "success");
                    } else {
                        responseCallBack.CallBack(noTrack, "未找到该电台");
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                // The SDK's error code and text are dropped; the caller gets fail with a generic
                // message.
                responseCallBack.CallBack(fail, "未知错误");
            }
        });
    }

    /**
     * Searches up to 30 radios by name and converts each one under the tag
     * "XMLY_RADIO|tap|radioSearch", but only the first radio's schedule is loaded and played.
     */
    public void searchRadioTrackByName(String name, ResponseCallBack responseCallBack, boolean ifneedOpenUI) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("q", name);
        map.put("page", "1");
        map.put("count", "30");
        CommonRequest.getSearchedRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                List<CommTrackBean> tracks = new ArrayList<>();
                if (radioList == null || radioList.getRadios() == null || radioList.getRadios().size() == 0) {
                    responseCallBack.CallBack(noTrack, "未找到该电台");
                } else {
                    for (Radio radio : radioList.getRadios()) {
                        tracks.add(CarSong2CommTrack.fromRadioToCommTrack(radio, UserManager.INSTANCE.getUser().getUuid(), "喜马拉雅","XMLY_RADIO|tap|radioSearch"));
                    }
                    // When the UI opens, success is sent here before the schedule is known;
                    // getRadioSchedule then sends its own result afterwards.
                    if(ifneedOpenUI) {
                        Intent intent = new Intent(mcontext, MusicPlayerActivity3.class);
                        intent.putExtra("item", tracks.get(0));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mcontext.startActivity(intent);
                        responseCallBack.CallBack(success, "success");
                    }
                    getRadioSchedule(tracks.get(0),responseCallBack);
                }
            }

            @Override
            public void onError(int i, String s) {
                responseCallBack.CallBack(fail, "未知错误");
            }
        });
    }

    /**
     * Fetches the radio's schedule and turns each programme into a track. Starts from the
     * programme already playing, else the one on air now, else the first, hands the list to the
     * manager and then records the radio in history.
     */
    public void getRadioSchedule(CommTrackBean commTrackBean, ResponseCallBack responseCallBack) {
        // Cleared before the request; if ifStop becomes true during the request or the 400 ms
        // delay, the checks below skip playback.
        XiMaPlayManager.ifStop = false;
        List<CommTrackBean> schedules = new ArrayList<>();
        Map<String, String> map = new HashMap<String, String>();
        // Strips the "radio|" prefix: id "radio|123" is sent as radio_id "123".
        map.put("radio_id", commTrackBean.getId().replace("radio|", ""));
        CommonRequest.getSchedules(map, new IDataCallBack<ScheduleList>() {
            @Override
            public void onSuccess(ScheduleList scheduleList) {
                if (scheduleList == null || scheduleList.getmScheduleList() == null || scheduleList.getmScheduleList().size() == 0) {
                    responseCallBack.CallBack(fail, "当前电台无法播放");
                } else {
                    new Thread(){
                        @Override
                        public void run() {
                        }
                    }.start();

                    schedules.clear();
                    String userId = UserManager.INSTANCE.getUser().getUuid();
                    // Compared in milliseconds with the start times, as the duration * 1000 below
                    // shows.
                    Long currentTime = new Date().getTime();
                    // isPlaying holds the index of the programme matching the manager's current
                    // track, and temp holds the index on air now; each stays -1 when nothing
                    // matches.
                    int isPlaying = -1;
                    int temp = -1;
                    for (int i = 0; i < scheduleList.getmScheduleList().size(); i++) {
                        Schedule schedule = scheduleList.getmScheduleList().get(i);
                        Long startTimeInToday = ToolUtil.getTimeByHH_mm(schedule.getStartTime());
                        String albumId ="";
                        String albumTitle="";
                        // Radios found by search or with album id "1", "2" or "3" use their own id
                        // as the album id; others keep their album id.
                        if(commTrackBean.getAlbumId().equals("1")||commTrackBean.getAlbumId().equals("2")||commTrackBean.getAlbumId().equals("3")||commTrackBean.getAlbumId().equals("radioSearch")) {
                            albumId = commTrackBean.getId();
                            albumTitle = commTrackBean.getTrackTitle();
                        }else{
                            albumId = commTrackBean.getAlbumId();
                            albumTitle = commTrackBean.getAlbumTitle();
                        }
                        CommTrackBean curtrack = CarSong2CommTrack.fromSchedule2CommTrack(currentTime, startTimeInToday, userId, schedule, commTrackBean.getTrackCoverUrlSmall(), commTrackBean.getTrackTitle(),albumId);
                        LogUtil.d("Dev",curtrack.getId()+"||"+curtrack.getAlbumId()+"||"+curtrack.getDuration());
                        // A programme counts as already playing only when the manager reports 1
                        // and both the id and the web URL equal the current track's.
                        if (xiMaPlayManager.getCurrentBeanPlaying() == 1) {
                            if (XiMaPlayManager.currentCommTrackBean != null) {
                                if (XiMaPlayManager.currentCommTrackBean.getId().equals(curtrack.getId()) && XiMaPlayManager.currentCommTrackBean.getTackWebUrl().equals(curtrack.getTackWebUrl())) {
                                    isPlaying = i;
                                }
                            }
                        }
                        // Example: start 08:00, duration 3600 s, now 08:30; the start is before
                        // now and start + 3,600,000 ms is after now, so temp = i. When several
                        // programmes overlap, the last one wins.
                        if (currentTime > startTimeInToday) {  //当前时间大于电台开始时间
                            if (startTimeInToday + curtrack.getDuration() * 1000 > currentTime) {  //电台终止时间大于当前时间 正在播放
                            temp = i;
                            }
                        }
                        schedules.add(curtrack);
                    }
                    LogUtil.d("Dev3","else");
                    // new Handler() binds to the looper of the thread running onSuccess. The
                    // delayed branch re-checks ifStop when it fires, so a stop within the 400 ms
                    // still wins.
                    if (isPlaying == -1) {
                        // No programme on air now (temp -1): start from the first one.
                        final int startIndex = temp == -1 ? 0 : temp;
                        LogUtil.d("Dev3","else if"+startIndex);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!XiMaPlayManager.ifStop) {
                                    xiMaPlayManager.setCurrentTracks(schedules, schedules.get(startIndex), "电台", "喜马拉雅", "XMLY_RADIO|radio|" + commTrackBean.getId().replace("radio|", ""),"TOUCH_TYPE_VOICE");
                                    responseCallBack.CallBack(success, "success");
                                }
                            }
                        }, 400);
                    } else {
                        // The programme already playing is re-registered at once, with no delay,
                        // so playback stays on it.
                        LogUtil.d("Dev3","else else");
                        if(!XiMaPlayManager.ifStop) {
                            xiMaPlayManager.setCurrentTracks(schedules, schedules.get(isPlaying), "电台", "喜马拉雅", "XMLY_RADIO|radio|" + commTrackBean.getId().replace("radio|", ""),"TOUCH_TYPE_VOICE");
                            responseCallBack.CallBack(success, "success");
                        }
                    }
                    // Runs whether or not playback was skipped, and records the radio bean rather
                    // than a programme.
                    updateHistoryDatabase(commTrackBean);
                }
            }

            @Override
            public void onError(int i, String s) {
                responseCallBack.CallBack(fail, "当前电台无法播放");
            }
        });
    }

    /**
     * Toggles a favourite only for QQ tracks, reporting in order: nothing playing, binding not
     * allowed, app version too old, then login needed. For any other source it returns without a
     * callback.
     */
    public void collect(boolean isFav, ResponseCallBack responseCallBack) {

        if (XiMaPlayManager.currentCommTrackBean == null) {
            responseCallBack.CallBack(noTrack, "当前无音乐在播放");
        } else if (XiMaPlayManager.currentCommTrackBean.getSource().equals("QQ")) {

            if (!XiMaPlayManager.getInstance(null).qqMusicManager.getCanbindFlag()) {

                responseCallBack.CallBack(fail, notSupportError);
            } else {

            if (!XiMaPlayManager.getInstance(null).qqMusicManager.getQQVersionVersionUseful(mcontext, "com.tencent.qqmusic")) {


                responseCallBack.CallBack(fail, notUsefullQQMusic);
            } else {
                // responseCallBack::CallBack serves as the QqFavCallback, so the QQ result goes
                // straight to the caller.
                if(xiMaPlayManager.qqMusicManager.getUserCancel() == -3||xiMaPlayManager.qqMusicManager.getUserCancel() == -2)
                {
                    responseCallBack.CallBack(fail, "该功能需要完成QQ音乐登录");
                }else
                collectQQMusic(XiMaPlayManager.currentCommTrackBean, isFav, responseCallBack::CallBack);
            }
            }
        }
    }

    /**
     * Only the track id and the wanted favourite state are passed to addToFavourite.
     */
    public void collectQQMusic(CommTrackBean media, boolean isFav, QQMusicManager.QqFavCallback qqFavCallback) {
        xiMaPlayManager.qqMusicManager.addToFavourite(media.getId(), isFav, qqFavCallback);

    }

    /**
     * Stores only radio items: Ximalaya radios with album id "1", "2", "3" or "radioSearch", or
     * any 思必驰 radio. Because && binds tighter than ||, the 思必驰 test is a separate alternative.
     */
    public void updateHistoryDatabase(CommTrackBean curtrack)           //更新历史记录表
    {
        LogUtil.d("Dev",curtrack.getAlbumId()+"||"+curtrack.getType()+"||"+curtrack.getSource());
        if (((curtrack.getAlbumId().equals("1") ||curtrack.getAlbumId().equals("2")||curtrack.getAlbumId().equals("3")||curtrack.getAlbumId().equals("radioSearch")) && curtrack.getType().equals("电台") && curtrack.getSource().equals("喜马拉雅"))||curtrack.getType().equals("电台")&&curtrack.getSource().equals("思必驰")) {

            // A new bean is saved instead of the passed one, so the buffer address, play flag and
            // last play time are set without touching the bean in the play list.
            CommTrackBean curtrack1 = new CommTrackBean();
            curtrack1.setUserId(curtrack.getUserId());
            curtrack1.setId(curtrack.getId());
            curtrack1.setSource(curtrack.getSource());
            // Key example: user "u1" and id "radio|7" give "u1|radio|7".
            curtrack1.setUserandTrackId(curtrack.getUserId() + "|" + curtrack.getId());
            curtrack1.setAlbumCoverUrlSmall(curtrack.getAlbumCoverUrlSmall());
            curtrack1.setAlbumId(curtrack.getAlbumId());
            curtrack1.setAlbumTitle(curtrack.getAlbumTitle());
            curtrack1.setAnnouncerName(curtrack.getAnnouncerName());
            curtrack1.setAvatarUrl(curtrack.getAvatarUrl());
            curtrack1.setTrackTitle(curtrack.getTrackTitle());
            curtrack1.setTrackCoverUrlSmall(curtrack.getTrackCoverUrlSmall());
            curtrack1.setTackBufferAddress("");
            curtrack1.setCanDownload(curtrack.getCanDownload());
            curtrack1.setType(curtrack.getType());
            curtrack1.setTackWebUrl(curtrack.getTackWebUrl());
            curtrack1.setDuration(curtrack.getDuration());
            curtrack1.setIsPlay(0);
            curtrack1.setTapname(curtrack.getTapname());
            // The last play time is set to now, in milliseconds.
            curtrack1.setLastPlayTime(new Date().getTime());
            CommTrackDaoOpe.saveData(mcontext, curtrack1);
            // Pruning uses the signed-in user's uuid rather than curtrack's userId, and deletes
            // whatever queryOldData returns for type 电台 and this source.
            List<CommTrackBean> deletelist = CommTrackDaoOpe.queryOldData(mcontext, UserManager.INSTANCE.getUser().getUuid(), "电台", curtrack1.getSource());
            if (deletelist != null && deletelist.size() > 0) {
                CommTrackDaoOpe.deleteData(mcontext, deletelist);
            }
        }
    }
    /**
     * True only when the name is non-empty, the context is non-null and PackageManager finds the
     * package. MATCH_UNINSTALLED_PACKAGES also matches a package that was uninstalled but kept its
     * data.
     */
    public static boolean checkAPP(Context context, String packageName) {
        boolean isInstall = false;
        if (packageName != null && !"".equals(packageName) && context != null) {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.MATCH_UNINSTALLED_PACKAGES);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstall = false;
            }
        }
        return isInstall;
    }

    /**
     * The index must be inside the current list, or get throws IndexOutOfBoundsException. QQ
     * tracks re-register the whole list under the same parent id; other sources just play the
     * chosen track.
     */
    public void randomPlayInCurrentList(int index) {
        CommTrackBean commTrackBean = xiMaPlayManager.getCurrentTracks().get(index);
        if (commTrackBean.getSource().equals("QQ")) {
            //QQ音乐
            xiMaPlayManager.setCurrentTracks(xiMaPlayManager.getCurrentTracks(), commTrackBean, "音乐", "QQ", XiMaPlayManager.paranentId,"TOUCH_TYPE_VOICE");
        } else {
            //其他来源
            xiMaPlayManager.playTrack(commTrackBean, commTrackBean.getType(), commTrackBean.getSource());
        }
    }

    /**
     * Returns silently when there is no qqMusicManager. It fetches a fixed song list, and unlike
     * the other requests it gives no callback to the caller.
     */
    public void randomGiveMeASong(boolean ifneedOpenUI)
    {
        if(xiMaPlayManager.qqMusicManager == null)
            return;
        xiMaPlayManager.qqMusicManager.getNormalSongList("7277724029|10014", 103, "QQ", 0, new QQMusicManager.ResponseCallBack() {
            @Override
            public void CallBack(HashMap<String, Object> map) {
                if (map.get("code") != null && map.get("code").toString().equals("0"))
                {
                    if (map.get("albumListString") != null && map.get("albumListString").toString().length() >= 3) {
                        String songListString = map.get("albumListString").toString();
                        if (!QQMusicManager.currentSongListString.equals(songListString)) {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = jsonParser.parse(songListString).getAsJsonArray();
                            List<CommTrackBean> commTrackBeanFromQQJsonArray = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                            // Shuffling before taking the first entry makes both the starting song
                            // and the play order random.
                            Collections.shuffle(commTrackBeanFromQQJsonArray);
                            playMusic(commTrackBeanFromQQJsonArray.get(0), commTrackBeanFromQQJsonArray, "unknow",ifneedOpenUI);
                        }
                    }
                }
            }
        });
    }

}
