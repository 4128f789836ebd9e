/*
 * Turns voice-command requests into playback by checking preconditions, gathering tracks from the
 * QQ music manager, the Ximalaya open SDK or the local TrackDao history, converting them to
 * CommTrackBean lists and handing those to the shared MusicPlayerManager playlist. Most methods
 * report back through PlayCallback with a state code and a message, using 1 for success and 0 or
 * -1 for refusals and failures. The code reads and writes static fields that other code shares
 * (MusicPlayerManager.currentTrack, playListKey and stopped, and QQMusicManager.currentSource), so
 * what a call does depends on what was played before it. Network lookups answer later from SDK
 * callbacks, and a radio search chains into playRadioSchedule and then saveToHistory.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.util.CollectTrackConverter;
import com.draroren.ag35.remotekey.multimedia.util.DebugLog;
import com.draroren.ag35.remotekey.multimedia.util.TimeUtils;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.dao.TrackDao;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.draroren.carassist.bt.user.UserCache;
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

/**
 * 负责处理语音流程回调的播放操作接口
 */
public class MusicPlaybackHandler {
    /**
     * Used for the DAO calls, the package manager and for starting the player activity; every
     * launch adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * activity.
     */
    Context context;
    MusicPlayerManager playManager;


    /**
     * Resolves the player manager once here; some methods below call
     * MusicPlayerManager.getInstance again instead of using this field.
     */
    public MusicPlaybackHandler(Context context) {
        this.context = context;
        this.playManager = MusicPlayerManager.getInstance(context);

    }


    /**
     * 当前播放的是QQ音乐时，检查支持、版本和登录状态后处理当前曲目
     */
    public void playCurrentQqTrack(boolean playtoastenable, PlayCallback callback) {
        // With nothing current the caller gets state -1, and no QQ checks run.
        if (MusicPlayerManager.currentTrack == null) {
            callback.CallBack(-1, "当前无音乐在播放");
            return;
        }
        // Only a current track whose source is "QQ" goes further; for any other source the method
        // returns without calling the callback.
        if (MusicPlayerManager.currentTrack.getSource().equals("QQ")) {

            // The checks run in order and the first one that fails reports state 0 with its own
            // message, so a phone that is not supported never gets to the version or login checks.
            if (MusicPlayerManager.getInstance(null).qqManager.isRetryAllowed() == false) {
                callback.CallBack(0, "您的手机不支持本应用访问QQ音乐");
                return;
            }
            if (MusicPlayerManager.getInstance(null).qqManager.isQQMusicVersionOk(context, "") == false) {
                callback.CallBack(0, "您的QQ音乐版本过低，请升级");
                return;
            }
            // Login states -3 and -2 are both refused with the login-required message; any other
            // state is allowed through.
            if (playManager.qqManager.getLoginState() == -3 || playManager.qqManager.getLoginState() == -2) {
                callback.CallBack(0, "该功能需要完成QQ音乐登录");
                return;
            }
            // The method reference adapts PlayCallback to QqTrackCallback, so whatever the QQ
            // manager reports reaches the caller unchanged.
            requestQqTrack(MusicPlayerManager.currentTrack, playtoastenable, callback::CallBack);

        }
    }


    /**
     * 通过QQ音乐接口处理指定曲目
     */
    public void requestQqTrack(CommTrackBean item, boolean isplaytoastenable, QQMusicManager.QqTrackCallback qqTrackCallback) {
        // Only the track id and the toast flag are passed on; the outcome comes back
        // asynchronously through qqTrackCallback, not from this method.
        playManager.qqManager.setFavourite(item.getId(), isplaytoastenable, qqTrackCallback);


    }


    /**
     * 播放QQ收藏列表
     */
    public void playQqFavorites(PlayCallback callback, boolean autoPlay) {
        // All three conditions must hold: no current track or a QQ current track, retry allowed,
        // and the package check passing.
        if ((MusicPlayerManager.currentTrack == null || MusicPlayerManager.currentTrack.getSource().equals("QQ"))
                && MusicPlayerManager.getInstance(null).qqManager.isRetryAllowed()
                && isAppInstalled(context, "")) {
            if (playManager.qqManager.getLoginState() != -3 && playManager.qqManager.getLoginState() != -2) {
                MusicPlayerManager.getInstance(context).qqManager.getUserSongList("201|1", 101, "QQ", 0, new QQMusicManager.QqResultCallback() {
                    @Override
                    public void onResult(HashMap<String, Object> msgDetail) {
                        // A missing result code or any code other than "0" ends the request with
                        // state 0 and an empty message.
                        if (msgDetail.get("code") == null || !msgDetail.get("code").toString().equals("0")) {
                            callback.CallBack(0, "");
                            return;
                        }

                        // Two characters is the length of the shortest JSON array, "[]", so an
                        // empty array gets past this test and is then handled by the empty-list
                        // branch below.
                        if (msgDetail.get("albumListString") != null && msgDetail.get("albumListString").toString().length() >= 2) {
                            String arrayString = msgDetail.get("albumListString").toString();
                            JsonParser parser = new JsonParser();
                            JsonArray albumList = parser.parse(arrayString).getAsJsonArray();
                            List<CommTrackBean> mcommtracks = CollectTrackConverter.fromJsonArray(albumList);
                            // The concatenated id keys of the fetched list act as a fingerprint;
                            // when it equals QQMusicManager.currentSource, this exact favourites
                            // list is treated as already playing.
                            String keyKey = "";
                            for (int i = 0; i < mcommtracks.size(); i++) {
                                keyKey += CollectTrackConverter.toIdKey(mcommtracks.get(i).getId());
                            }
                            // The length guard keeps an empty or one-character fingerprint from
                            // matching, so an empty favourites list never counts as already
                            // playing.
                            if (QQMusicManager.currentSource.equals(keyKey) && QQMusicManager.currentSource.length() >= 2) {
                                callback.CallBack(0, "当前已在播放收藏列表");
                            } else {
                                // The JSON array is converted a second time here into a separate
                                // list, which is the one handed to the player.
                                List<CommTrackBean> mCollectTrackss = CollectTrackConverter.fromJsonArray(albumList);
                                if (mCollectTrackss != null && mCollectTrackss.size() > 0) {
                                    // Playback starts from the first favourite; this path sends no
                                    // callback to the caller.
                                    playTrackList(mCollectTrackss.get(0), mCollectTrackss, "", autoPlay);

                                } else {
                                    callback.CallBack(-1, "用户没有收藏曲目");

                                }
                            }
                        }
                    }
                });
                // Returning here keeps the fallback message below from also firing after the
                // asynchronous request has been started.
                return;
            }

            // Reached only when the login state is -3 or -2; the request is skipped and control
            // falls through to the fallback check.
            Log.d("", "UserCancel:" + playManager.qqManager.getLoginState());
        }
        // The fallback reports state 0 only when the shared playlist key is empty; otherwise the
        // caller hears nothing.
        if (MusicPlayerManager.playListKey.equals("")) {
            callback.CallBack(0, "当前已在播放收藏列表");

        }
    }


    /**
     * 播放历史列表
     */
    public void playHistory(PlayCallback callback, boolean autoPlay) {
        // An empty shared playlist key is taken to mean the history list is already playing, so
        // nothing is reloaded.
        if (MusicPlayerManager.playListKey.equals("")) {
            callback.CallBack(0, "当前已在播放历史列表");
            return;
        }

        List<CommTrackBean> mCollectTrackss = new ArrayList<>();

        // The query result is added to a new list, so the playlist handed to the player is that
        // new ArrayList.
        mCollectTrackss.addAll(TrackDao.queryTracks(context, UserCache.Holder.getInstance().getUserId(), ""));
        if (mCollectTrackss.size() == 0) {
            callback.CallBack(-1, "用户没有历史曲目");
        } else {
            // The first history entry becomes the current track, and its own type and source
            // describe the whole list.
            playManager.setPlayList(mCollectTrackss, mCollectTrackss.get(0), mCollectTrackss.get(0).getType(), mCollectTrackss.get(0).getSource(), "", "TOUCH_TYPE_VOICE");

            if (autoPlay) {
                Intent openPlayer = new Intent(context, MusicPlayerActivity3.class);
                openPlayer.putExtra("item", mCollectTrackss.get(0));
                openPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openPlayer);
            }
            // Success is reported whether or not the player screen was opened.
            callback.CallBack(1, "success");
        }
    }


    /**
     * 设置播放列表并打开控制界面
     */
    public void playTrackList(CommTrackBean item, List<CommTrackBean> list, String album, boolean autoPlay) {

        // The source is fixed to "QQ" and the key is built from the album name; for example, album
        // "unknow" gives "QQ_MUSIC|album|unknow".
        MusicPlayerManager.getInstance(context).setPlayList(list, item, "", "QQ", "QQ_MUSIC|album|" + album, "TOUCH_TYPE_VOICE");
        // If setPlayList left no current track, the requested item is used, so the delayed launch
        // below has a track to show.
        if (MusicPlayerManager.currentTrack == null) {
            MusicPlayerManager.currentTrack = item;
        }
        if (autoPlay) {
            //打开播放器
            final Handler mHandler = new Handler(context.getMainLooper());
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent openPlayer = new Intent(context, MusicPlayerActivity3.class);
                    // currentTrack is read when the runnable runs, 500 ms later, so the player
                    // opens on whatever track is current at that moment, which need not be item.
                    openPlayer.putExtra("item", MusicPlayerManager.currentTrack);
                    openPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openPlayer);
                }
            };
            mHandler.postDelayed(mRunnable, 500);
        }
    }


    /**
     * Sends the request to a search that matches the category; a category not listed here produces
     * no callback at all.
     */
    public void playByCategory(String message, String category, PlayCallback result, boolean autoPlay) {
        switch (category) {
            case "电台":
                searchAndPlayRadios(message, result, autoPlay);
                break;
            case "广播":
                searchAndPlayTracks(message, result, autoPlay);
                break;
            case "音乐":
                // For music the same kind of ordered checks run, and only when all of them pass
                // does the album search begin.
                if (MusicPlayerManager.getInstance(null).qqManager.isRetryAllowed() == false) {
                    result.CallBack(0, "您的手机不支持本应用访问QQ音乐");
                } else if (isAppInstalled(context, "") == false) {
                    result.CallBack(0, "您还未安装QQ音乐");
                } else if (MusicPlayerManager.getInstance(null).qqManager.isQQMusicVersionOk(context, "") == false) {
                    result.CallBack(0, "您的QQ音乐版本过低，请升级");
                } else {
                    searchAndPlayQqAlbum(message, result, autoPlay);
                }
                break;
        }
    }

    /**
     * The callback receives a state code (1 success, 0 or -1 failure or notice) and a message that
     * may be empty.
     */
    public interface PlayCallback {
        void CallBack(int state, String message);
    }

    /**
     * 搜索并播放QQ音乐专辑
     */
    public void searchAndPlayQqAlbum(String message, PlayCallback result, boolean autoPlay) {
        MusicPlayerManager.getInstance(context).qqManager.search(message, true, "QQ", new QQMusicManager.QqResultCallback() {
            @Override
            public void onResult(HashMap<String, Object> msgDetail) {


                // A missing or non-zero result code reports -1 with an empty message.
                if (msgDetail.get("code") == null || !msgDetail.get("code").toString().equals("0")) {
                    result.CallBack(-1, "");
                    return;
                }
                // At least three characters are needed here, so an empty array "[]" is skipped
                // silently with no callback.
                if (msgDetail.get("albumListString") != null && msgDetail.get("albumListString").toString().length() >= 3) {
                    String arrayString = msgDetail.get("albumListString").toString();
                    // If the result string equals the current QQ source, nothing is played. No
                    // path in this callback reports success.
                    if (!QQMusicManager.currentSource.equals(arrayString)) {
                        JsonParser parser = new JsonParser();
                        JsonArray albumList = parser.parse(arrayString).getAsJsonArray();
                        List<CommTrackBean> mCollectTrackss = CollectTrackConverter.fromJsonArray(albumList);
                        // This takes the first converted track, so the list must not be empty.
                        playTrackList(mCollectTrackss.get(0), mCollectTrackss, "unknow", autoPlay);
                    }
                }

            }
        });
    }


    /**
     * 搜索声音并播放
     */
    public void searchAndPlayTracks(String name, PlayCallback result, boolean autoPlay) {
        Map<String, String> params = new HashMap<>();
        params.put("", name);
        // The search asks for page 1 with up to 100 tracks in category "12".
        params.put("category_id", "12");
        params.put("page", "1");
        params.put("count", "100");
        CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList object) {
                handleSearchResult(object);
            }

            @Override
            public void onError(int code, String message) {
                // An SDK error reports state 0 with an empty message, and the error code is not
                // passed on.
                result.CallBack(0, "");
            }

            private void handleSearchResult(SearchTrackList object) {
                List<CommTrackBean> commTrackList = new ArrayList<>();

                // A null result, a null track list or an empty track list all report -1.
                if (object == null || object.getTracks() == null || object.getTracks().size() == 0) {
                    result.CallBack(-1, "未找到该电台");
                } else {
                    String userid = UserCache.Holder.getInstance().getUserId();
                    for (Track apiRadio : object.getTracks()) {
                        CommTrackBean mcom = new CommTrackBean();
                        mcom.setUserId(userid);
                        // The numeric data id is turned into a string to serve as the bean id.
                        mcom.setId(apiRadio.getDataId() + "");
                        mcom.setSource("");
                        // The compound key is user id, then "|", then track id; for example, user
                        // "u1" and track 42 give "u1|42".
                        mcom.setUserandTrackId(mcom.getUserId() + "|" + mcom.getId());
                        mcom.setAlbumCoverUrlSmall(apiRadio.getAlbum().getCoverUrlMiddle());
                        mcom.setAlbumId(apiRadio.getAlbum().getAlbumId() + "");
                        mcom.setAlbumTitle(apiRadio.getAlbum().getAlbumTitle());
                        mcom.setAnnouncerName(apiRadio.getAnnouncer().getNickname());
                        mcom.setAvatarUrl(apiRadio.getAnnouncer().getAvatarUrl());
                        mcom.setTrackTitle(apiRadio.getTrackTitle());
                        mcom.setTrackCoverUrlSmall(apiRadio.getCoverUrlMiddle());
                        mcom.setCanDownload(apiRadio.isCanDownload() ? "1" : "0");
                        mcom.setType("");
                        mcom.setTapname("");
                        mcom.setTackWebUrl(apiRadio.getDownloadUrl());
                        mcom.setDuration(apiRadio.getDuration());
                        mcom.setIsPlay(0);
                        mcom.setAnnouncerID("" + apiRadio.getAnnouncer().getAnnouncerId());
                        // Only tracks with a non-empty download URL are kept. If all 100 results
                        // lack a URL, the list stays empty and the caller gets the same -1 as for
                        // no results.
                        if (mcom.getTackWebUrl() != null && mcom.getTackWebUrl().length() > 0) {
                            commTrackList.add(mcom);
                        }
                    }
                    if (commTrackList.size() > 0) {
                        // The list is installed under the key "XiMaSearch", with the first kept
                        // track as current and its type and source used for the list.
                        playManager.setPlayListByKey(commTrackList, commTrackList.get(0), commTrackList.get(0).getType(), commTrackList.get(0).getSource(), "XiMaSearch");
                        if (autoPlay) {
                            Intent openPlayer = new Intent(context, MusicPlayerActivity3.class);
                            openPlayer.putExtra("item", commTrackList.get(0));
                            openPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(openPlayer);
                        }
                        result.CallBack(1, "success");
                    } else {
                        result.CallBack(-1, "未找到该电台");
                    }
                }
            }
        });

    }


    /**
     * 搜索并播放电台
     */
    public void searchAndPlayRadios(String name, PlayCallback result, boolean autoPlay) {
        Map<String, String> params = new HashMap<>();
        params.put("", name);
        params.put("page", "1");
        // Radio search asks for page 1 with up to 30 results.
        params.put("count", "30");
        CommonRequest.getSearchedRadios(params, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList object) {
                handleRadioResult(object);
            }

            @Override
            public void onError(int code, String message) {
                result.CallBack(0, "");
            }

            private void handleRadioResult(RadioList object) {
                List<CommTrackBean> radios = new ArrayList<>();

                if (object == null || object.getRadios() == null || object.getRadios().size() == 0) {
                    result.CallBack(-1, "未找到该电台");
                } else {
                    for (Radio apiRadio : object.getRadios()) {
                        // Each radio is converted with the current user id and the tag
                        // "XMLY_RADIO|tap|radioSearch".
                        radios.add(CollectTrackConverter.fromRadio(apiRadio, UserCache.Holder.getInstance().getUserId(), "", "XMLY_RADIO|tap|" + "radioSearch"));
                    }
                    // With autoPlay, the player opens on the first radio and success is reported
                    // before its schedule is fetched, so the caller can get a second result from
                    // playRadioSchedule. Without autoPlay, only the schedule lookup reports.
                    if (autoPlay) {
                        //打开播放器
                        Intent openPlayer = new Intent(context, MusicPlayerActivity3.class);
                        openPlayer.putExtra("item", radios.get(0));
                        openPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openPlayer);
                        result.CallBack(1, "success");
                    }
                    // Only the first search result's schedule is loaded.
                    playRadioSchedule(radios.get(0), result);
                }
            }
        });

    }

    /**
     * 查询电台排期，获取当前播放电台
     */
    public void playRadioSchedule(CommTrackBean item, PlayCallback result) {
        // The stop flag is cleared before the request, so the checks after the response see only
        // stops that happen while waiting for it.
        MusicPlayerManager.stopped = false;

        // Filled inside the schedule callback and read later by the delayed runnable, so it must
        // not be replaced after that.
        List<CommTrackBean> beans = new ArrayList<>();


        Map<String, String> params = new HashMap<String, String>();

        // The SDK expects the bare radio id; for example, "radio|123" becomes "123".
        params.put("radio_id", item.getId().replace("radio|", ""));

        CommonRequest.getSchedules(params, new IDataCallBack<ScheduleList>() {
            @Override
            public void onSuccess(ScheduleList scheduleList) {

                handleSchedules(scheduleList);
            }

            @Override
            public void onError(int code, String message) {


                result.CallBack(0, "当前电台无法播放");
            }

            private void handleSchedules(ScheduleList scheduleList) {
                // currentIndex marks the programme that is already playing and playIndex the one
                // on air now; -1 means none was found.
                int currentIndex = -1;
                int playIndex = -1;  //待播节目

                if (scheduleList == null || scheduleList.getmScheduleList() == null || scheduleList.getmScheduleList().size() == 0) {
                    result.CallBack(0, "当前电台无法播放");
                } else {


                    new Thread() {
                        @Override
                        public void run() {
                        }
                    }.start();
                    // Clearing the list keeps a repeated callback from appending programmes twice.
                    beans.clear();
                    String uid = UserCache.Holder.getInstance().getUserId();
                    // One timestamp is used for the whole loop, so every programme is compared
                    // against the same moment.
                    Long timeinmillis = new Date().getTime();
                    for (int i = 0; i < scheduleList.getmScheduleList().size(); i++) {

                        Schedule schedule = scheduleList.getmScheduleList().get(i);

                        Long stimeinmillis = TimeUtils.parseToMillis(schedule.getStartTime());
                        // 预置电台和搜索得到的电台以电台ID作为专辑ID
                        String albumId;
                        if (!item.getAlbumId().equals("1") && !item.getAlbumId().equals("2") && !item.getAlbumId().equals("3") && !item.getAlbumId().equals("radioSearch")) {
                            albumId = item.getAlbumId();
                            item.getAlbumTitle();
                        } else {
                            albumId = item.getId();
                            item.getTrackTitle();
                        }
                        // Each schedule entry is turned into a playable bean that carries the
                        // radio's cover, title and chosen album id, with the current time and the
                        // programme's start time passed in.
                        CommTrackBean playitem = CollectTrackConverter.fromSchedule(timeinmillis, stimeinmillis, uid, schedule, item.getTrackCoverUrlSmall(), item.getTrackTitle(), albumId);

                        DebugLog.log("", playitem.getId() + "||" + playitem.getAlbumId() + "||" + playitem.getDuration());
                        // A programme counts as already playing only while the playing flag is 1
                        // and its id and web URL both match the current track.
                        if (playManager.getPlayingFlag() == 1 && MusicPlayerManager.currentTrack != null) {
                            if (MusicPlayerManager.currentTrack.getId().equals(playitem.getId()) && MusicPlayerManager.currentTrack.getTackWebUrl().equals(playitem.getTackWebUrl())) {
                                currentIndex = i;
                            }
                        }

                        // Duration is in seconds and the times are in milliseconds, hence the
                        // ×1000. For example, a start at 10:00 with duration 3600 is on air until
                        // 11:00, so 10:30 matches. A later match overwrites an earlier one.
                        if (timeinmillis > stimeinmillis && stimeinmillis + playitem.getDuration() * 1000 > timeinmillis) {
                            playIndex = i;
                        }
                        beans.add(playitem);
                    }
                    DebugLog.log("", "else");
                    // When the playing track is not in this schedule, a fresh playlist is started
                    // after a delay.
                    if (currentIndex == -1) {
                        // The no-argument Handler binds to the looper of the thread running this
                        // callback.
                        final Handler mHandler = new Handler();
                        DebugLog.log("", "else if" + playIndex);
                        // No programme on air now (playIndex -1): start from the first one.
                        final int startIndex = playIndex == -1 ? 0 : playIndex;
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The stop flag is checked again when the runnable runs, so a stop
                                // during the 400 ms delay cancels the start and its success
                                // report.
                                if (!MusicPlayerManager.stopped) {
                                    // The list key is "XMLY_RADIO|radio|" followed by the bare
                                    // radio id, and playback starts at the chosen programme.
                                    playManager.setPlayList(beans, beans.get(startIndex), "", "", "XMLY_RADIO|radio|" + item.getId().replace("radio|", ""), "TOUCH_TYPE_VOICE");
                                    result.CallBack(1, "success");
                                }
                            }
                        };
                        mHandler.postDelayed(mRunnable, 400);

                    } else {
                        DebugLog.log("", "else else");
                        if (!MusicPlayerManager.stopped) {
                            // The programme already playing stays current, so the list is replaced
                            // at once without a delay.
                            playManager.setPlayList(beans, beans.get(currentIndex), "", "", "XMLY_RADIO|radio|" + item.getId().replace("radio|", ""), "TOUCH_TYPE_VOICE");
                            result.CallBack(1, "success");
                        }
                    }

                    // The radio is saved to history after either branch, even when the delayed
                    // start is later cancelled.
                    saveToHistory(item);
                }
            }
        });

    }

    /**
     * An item is copied into history only when its type and source are both empty strings; the
     * album-id tests alone never decide the outcome.
     */
    public void saveToHistory(CommTrackBean item1) {
        DebugLog.log("", item1.getAlbumId() + "||" + item1.getType() + "||" + item1.getSource());
        if (((item1.getAlbumId().equals("1") || item1.getAlbumId().equals("2") || item1.getAlbumId().equals("3") || item1.getAlbumId().equals("radioSearch")) && item1.getType().equals("") && item1.getSource().equals("")) || (item1.getType().equals("") && item1.getSource().equals(""))) {
            // The stored record is a new bean, so the buffer address is cleared, isPlay is 0 and
            // the last-play time is set without changing item1.
            CommTrackBean mcom1 = new CommTrackBean();
            mcom1.setUserId(item1.getUserId());
            mcom1.setId(item1.getId());
            mcom1.setSource(item1.getSource());
            mcom1.setUserandTrackId(item1.getUserId() + "|" + item1.getId());
            mcom1.setAlbumCoverUrlSmall(item1.getAlbumCoverUrlSmall());
            mcom1.setAlbumId(item1.getAlbumId());
            mcom1.setAlbumTitle(item1.getAlbumTitle());
            mcom1.setAnnouncerName(item1.getAnnouncerName());
            mcom1.setAvatarUrl(item1.getAvatarUrl());
            mcom1.setTrackTitle(item1.getTrackTitle());
            mcom1.setTrackCoverUrlSmall(item1.getTrackCoverUrlSmall());
            mcom1.setTackBufferAddress("");
            mcom1.setCanDownload(item1.getCanDownload());
            mcom1.setType(item1.getType());
            mcom1.setTackWebUrl(item1.getTackWebUrl());
            mcom1.setDuration(item1.getDuration());
            mcom1.setIsPlay(0);
            mcom1.setTapname(item1.getTapname());
            // The last-play time is stored as epoch milliseconds taken at save time.
            mcom1.setLastPlayTime((new Date()).getTime());
            TrackDao.saveTrack(context, mcom1);

            List<CommTrackBean> jkhhkk = TrackDao.queryTracksBySource(context, UserCache.Holder.getInstance().getUserId(), "", mcom1.getSource());
            if (jkhhkk != null && jkhhkk.size() > 0) {
                TrackDao.deleteTracks(context, jkhhkk);
            }
        }
    }

    /**
     * A null or empty package name returns false without asking the package manager.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data; a NameNotFoundException means no match.
            context.getPackageManager()
                    .getApplicationInfo(packagename,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * position must be a valid index into the current player list.
     */
    public void playItemAt(int position) {

        CommTrackBean item = (CommTrackBean) playManager.getPlayList().get(position);
        // For a QQ track, the same list is installed again with the chosen track as current and
        // the existing playlist key; other sources are played directly by type and source.
        if (item.getSource().equals("QQ")) {
            playManager.setPlayList(playManager.getPlayList(), item, "", "QQ", MusicPlayerManager.playListKey, "TOUCH_TYPE_VOICE");
        } else {
            playManager.playTrack(item, item.getType(), item.getSource());
        }
    }

    public void playShuffledQqList(boolean autoPlay) {
        // This method takes no callback, so failures and skips are silent to the caller.
        playManager.qqManager.getSongList("", 103, "QQ", 0, new QQMusicManager.QqResultCallback() {
            @Override
            public void onResult(HashMap<String, Object> msgDetail) {
                if (msgDetail.get("code") == null || !msgDetail.get("code").toString().equals("0")) {

                    return;
                }


                if (msgDetail.get("albumListString") != null && msgDetail.get("albumListString").toString().length() >= 3) {
                    String arrayString = msgDetail.get("albumListString").toString();
                    // When the result string equals the current QQ source, nothing is replayed.
                    if (!QQMusicManager.currentSource.equals(arrayString)) {
                        JsonParser parser = new JsonParser();
                        JsonArray albumList = parser.parse(arrayString).getAsJsonArray();
                        List<CommTrackBean> mCollectTrackss = CollectTrackConverter.fromJsonArray(albumList);
                        // Shuffling before taking element 0 makes both the starting track and the
                        // order random.
                        Collections.shuffle(mCollectTrackss);
                        playTrackList(mCollectTrackss.get(0), mCollectTrackss, "unknow", autoPlay);
                    }
                }
            }
        });
    }
}
