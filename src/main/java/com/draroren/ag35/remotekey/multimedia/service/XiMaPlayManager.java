package com.draroren.ag35.remotekey.multimedia.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayer;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayerListener;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.multimedia.utils.SPUtils;
import com.draroren.ag35.remotekey.multimedia.utils.ToolUtil;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.draroren.carassist.bt.common.user.User;
import com.draroren.carassist.bt.common.user.UserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Built only through getInstance; most state is static, so it is shared by every caller and
 * survives until destroy clears it.
 */
public class XiMaPlayManager {

    private static final String TAG = "XiMaPlayManager";

    /**
     * Step values for foundTheplayStepTrack; neighbours are found as index i + step, so the
     * wrap-around branches there assume step is exactly 1 or -1.
     */
    public final static int playNextTrack = 1;
    public final static int playPreTrack = -1;
    /**
     * Values of connectionStatus; setCarisConnected, setBracketisConnected and the two
     * not-connected setters write them, and play, pause and seek check for carConnected.
     */
    public final static int carConnected = 1;
    public final static int bracketConnected = 2;
    public final static int noDeviceConnected = 0;
    /**
     * PlayStatus values; NotPlaying and CarIsPlaying are also pushed on the subject as event codes
     * by the theTrackWhichCar... methods, next to the ControlValues codes.
     */
    public final static int NotPlaying = 10000;
    public final static int CarIsPlaying = 10001;
    public final static int PhoneIsPlaying = 9999;
    /**
     * Extra event codes on the subject: RefreshForCollect follows a favourite change,
     * NoticeToSendCurrentTracktoCar asks observers to send the list, and NoticeCarUpdateSong asks
     * them to send the current song.
     */
    public final static int RefreshForCollect = 10002;
    public final static int NoticeToSendCurrentTracktoCar = 10003;
    public final static int NoticeCarUpdateSong = 10004;
    /**
     * Source and type labels compared with CommTrackBean.getSource() and getType() via equals; the
     * pair decides which player sentplayTrack and the action methods call.
     */
    public final static String LocalSource = "本地";
    public final static String MusicType = "音乐";
    public final static String XiMaSource = "喜马拉雅";
    public final static String SpeechSource = "思必驰";
    public final static String QQSource = "QQ";
    public final static String guangboType = "广播";
    public final static String radioType = "电台";
    private static XiMaPlayManager instance = null;
    private Handler noticeHandler;
    /**
     * Holds the application context passed in by getInstance; the static handlers use it to call
     * getInstance again.
     */
    private static Context mContext;
    /**
     * Assigned only in onServiceConnected, so it is null from construction until the bind
     * completes.
     */
    public IMusicPlayer mxiMaMusicService;
    /**
     * Play-mode codes kept in MUSIC_CURRENT_MODE; for QQSource they map to the player's modes as 0
     * repeat, 1 single, 2 random (see callGetMode).
     */
    public final static int MUSIC_PLAY_MODE_RANDOM = 2001;
    public final static int MUSIC_PLAY_MODE_REPEAT = 2002;
    public final static int MUSIC_PLAY_MODE_SINGLE = 2003;
    /**
     * The track the UI and the car treat as current; the play, pause, seek and step paths read it
     * and return or emit an error when it is null.
     */
    public static CommTrackBean currentCommTrackBean;
    /**
     * Ordered play list used for repeat, single and radio stepping; setCurrentTracks,
     * callGetCorrentList and updateCurrentTracksByCar replace it together with the shuffled copy
     * below.
     */
    static List<CommTrackBean> currentTracks = new ArrayList<>();
    /**
     * Same tracks as currentTracks in shuffled order, used only when MUSIC_CURRENT_MODE is
     * MUSIC_PLAY_MODE_RANDOM; playTrack inserts a new track into both lists.
     */
    static List<CommTrackBean> currentTracksRander = new ArrayList<>();
    public static String currentType;
    public static String source = "";
    /**
     * Starts at noDeviceConnected; most of the play paths branch on whether it equals
     * carConnected.
     */
    private static int connectionStatus = 0;//0是连接不上，1是连接车机 2是连接支架
    public static int MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_REPEAT;
    /**
     * Gates previous and next for XiMaSource radio in foundTheplayStepTrack(int, String);
     * sentplayTrack recomputes both before each play.
     */
    public static boolean radioCanPre = true;
    public static boolean radioCanNext = true;

    /**
     * Written by the subject handler, MyXiMaHandler, the QQ callbacks and the car setters;
     * getCurrentBeanPlaying reports 1 for PhoneIsPlaying or CarIsPlaying.
     */
    private static int PlayStatus = NotPlaying;
    /**
     * Id of the list that is playing. setCarisConnected and setCurrentTracks treat the values "历史"
     * and "album|本地" specially, and a MUSIC_ACTION_STOP event resets it to empty.
     */
    public static String paranentId = "";
    ServiceConnection ximamConnection;
    IMusicPlayerListener mPlayerListener;
    //播放进度
    public static int Progress;
    //bufferread缓存，服务会回调
    public static int BufferProgress;
    //播放时间
    public static String CurrentPlayTime;
    //总时长
    public static int duration;
    //剩余时长
    public static String RestTime;
    /**
     * Last error text. The ERROR branch of the subject and the watchdog in sentplayTrack inspect
     * its contents, so it must be set before ERROR is emitted.
     */
    public static String Error = "";
    /**
     * Five fields joined with "|" by noticeToFreshCollectStatus, read by observers after a
     * RefreshForCollect event.
     */
    private static String collectionInfor = "";

    /**
     * Copied from the PLAY_PROGRESS message bundle in MyXiMaHandler.
     */
    public static String PLAY_PROGRESS_title;
    public static String PLAY_PROGRESS_trackId;
    public static String PLAY_PROGRESS_coverUrl;
    /**
     * Set by a stop; actionContinuePlay does nothing while it is true, and the CONTINUE_PLAY and
     * PLAY_FINISH events clear it again.
     */
    public static boolean ifStop = false;//停止列表播放状态
    /**
     * False between ON_BUFFER_START and ON_BUFFER_STOP messages from the service.
     */
    public static boolean seekbarEnabled;

    //每日播放计时，每次播放进度事件+1
    public static int dailyPlayTotalSecond = 0;
    /**
     * Holds the saved record uuid|day|seconds written by destroy and parsed by
     * getDailyPlayTotalSecond.
     */
    public String userDailyPaly = "";
    SiBiChiPlayManager siBiChiPlayManager;
    public QQMusicManager qqMusicManager;

    /**
     * The subject is created first because the QQ callbacks and the service handler emit on it.
     * The daily counter is restored from shared preferences before the QQ manager is built.
     */
    private XiMaPlayManager(Context context) {
        mContext = context;
        setCommTrackBeanPublishSubject();
        bindService();
        if (noticeHandler == null) {
            noticeHandler = new Handler();
        }
        siBiChiPlayManager = SiBiChiPlayManager.getInstance(context);

        userDailyPaly += SPUtils.get(mContext, "userDailyPaly", "");
        Log.d("赵钱", userDailyPaly + "");
        // The split uses an escaped pipe because String.split takes a regex; an empty preference
        // gives one field, which resets the counter to 0.
        getDailyPlayTotalSecond(userDailyPaly.split("\\|"));
        // 音乐相关
        qqMusicManager = new QQMusicManager(mContext);
        qqMusicManager.setQQMusicCallBack(new QQMusicManager.QQMusicCallBack() {
            // Handles a track report: code "0" with a currentTrack makes that track current and
            // sets status and progress, "-100" signals a lost connection, "100" resubmits the
            // current QQ list, and any other code shows a toast.
            @Override
            public void callBackTrackInfo(HashMap<String, Object> resultMap) {
                if (null == qqMusicManager) {
                    return;
                }
                if (null!= resultMap.get("code") && resultMap.get("code").toString().equals("0")
                        &&null!=resultMap.get("currentTrack")) {
                    Log.d("QQ回调",resultMap.get("curPlayState").toString());
                    // A paused report is ignored unless QQSource is already the active source, so
                    // it cannot overwrite a track from another player.
                    if(resultMap.get("curPlayState").toString().equals("0")&&!source.equals(QQSource))return;
                        JsonObject songFromQQ = (JsonObject) resultMap
                                .get("currentTrack");
                        int dura = Integer.parseInt(resultMap.get("duration").toString());
                        currentCommTrackBean = CarSong2CommTrack
                                .getCommTrackBeanFromQQJsonObject(songFromQQ,dura);
                        if (currentCommTrackBean == null)
                            return;
                        CurrentPlayTime = resultMap.get("CurrentPlayTime").toString();
                        duration=dura;
                        // Times arrive in seconds and formatTime takes milliseconds; e.g. 30 s of
                        // a 200 s track gives Progress (30*100)/200 = 15 and RestTime formatted
                        // from 170000 ms.
                        int Temp_CurrentPlayTime =Integer.parseInt(CurrentPlayTime);
                        CurrentPlayTime = (ToolUtil.formatTime(Temp_CurrentPlayTime*1000L));
                        RestTime = (ToolUtil.formatTime((duration-Temp_CurrentPlayTime)*1000L));
                        Progress = (int)((float)(Temp_CurrentPlayTime*100)/duration);
                        currentType = currentCommTrackBean.getType();
                        source = currentCommTrackBean.getSource();
                        Error = "";

                        // State "1" means playing: the QQ manager's index is synced to the song's
                        // position in currentTracks, then CONTINUE_PLAY (which also sets
                        // PlayStatus and history) and NoticeCarUpdateSong are emitted.
                        if(resultMap.get("curPlayState").toString().equals("1")) {
                            int position = findCurrentPlaySongIndex();
                            if(position!=-1){
                                qqMusicManager.setCurrentPlayIndex(position);
                            }
                            currentCommTrackBean.setIsPlay(1);
                            PlayStatus = PhoneIsPlaying;
                            commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_CONTINUE_PLAY);
                            commTrackBeanPublishSubject.onNext(NoticeCarUpdateSong);
                        }else{
                            currentCommTrackBean.setIsPlay(0);
                            PlayStatus = NotPlaying;
                            commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_PAUSE);
                        }
                    // "2" asks for a fresh list whenever playing; "0" asks only when the cached id
                    // string is shorter than 2 characters, that is, no list has been loaded yet.
                    if(resultMap.get("needCheckListChange").toString().equals("2")){
                        if(PlayStatus==PhoneIsPlaying){
                            qqMusicManager.getPlayList("TOUCH_TYPE_TOUCH_SCREEN");
                        }
                    }else if(resultMap.get("needCheckListChange").toString().equals("0")){
                        if(PlayStatus==PhoneIsPlaying&&QQMusicManager.currentSongListString.length()<2){
                            qqMusicManager.getPlayList("TOUCH_TYPE_TOUCH_SCREEN");
                        }
                    }

                } else if (resultMap.get("code") != null
                        && resultMap.get("code").toString().equals("-100")) {
                    commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_PAUSE);
                    Toast.makeText(mContext, "QQ音乐服务关闭，失去连接", Toast.LENGTH_SHORT)
                            .show();
                } else if (resultMap.get("code") != null
                        && resultMap.get("code").toString().equals("100")) {
                    Log.d("赵","100错误");
                    if(null != currentCommTrackBean&&source.equals(QQSource)&&getCurrentTracks().size()>0){
                        Log.d("赵","100错误处理1");
                        // A copy is passed because setCurrentTracks clears currentTracks before
                        // copying from its argument; passing currentTracks itself would empty the
                        // list first.
                        setCurrentTracks(new ArrayList<>(getCurrentTracks()),currentCommTrackBean,MusicType,QQSource,paranentId);
                    }
                } else {
                    Toast.makeText(mContext, "QQ音乐连接错误",
                            Toast.LENGTH_SHORT).show();
                }
            }

            // Progress ticks are applied only while the current track is from QQSource, and each
            // one emits PLAY_PROGRESS, which also advances the daily counter.
            @Override
            public void callBackPorgress(int currentsecond, int totalsecond) {
                if(null!=currentCommTrackBean&&currentCommTrackBean.getSource().equals(QQSource)) {
                    CurrentPlayTime = (ToolUtil.formatTime(currentsecond * 1000L));
                    RestTime = (ToolUtil.formatTime((totalsecond - currentsecond) * 1000L));
                    Progress = (int) ((float) (currentsecond * 100) / totalsecond);
                    Error = "";
                    commTrackBeanPublishSubject.onNext(ControlValues.PLAY_PROGRESS);
                }
            }

            @Override
            public void callBackStop(HashMap<String, Object> resultMap) {
                if (!resultMap.get("code").toString().equals("0")) {
                    Log.d("赵","QQ音乐关闭失败");
                }
            }

            // Maps the QQ mode 0/1/2 to repeat/single/random; unknown values keep the old mode,
            // but ON_MODE_CHANGE is emitted in every case.
            @Override
            public void callGetMode(int mode) {
                switch (mode) {
                    case 0:
                        MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_REPEAT;
                        break;
                    case 1:
                        MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_SINGLE;
                        break;
                    case 2:
                        MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_RANDOM;
                        break;
                    default:
                        break;
                }
                commTrackBeanPublishSubject.onNext(ControlValues.ON_MODE_CHANGE);
            }

            // Receives the QQ play list. When it has content, the list replaces both local lists
            // unless its concatenated decoded ids match the cached string; an empty list may open
            // the player screen instead.
            @Override
            public void callGetCorrentList(HashMap<String, Object> resultMap) {
                Log.d("赵","callGetCorrentList 触发"+resultMap.get("code").toString());
                if (null!=resultMap.get("code") &&resultMap.get("code").toString().equals("0")) {
                        if (null!=resultMap.get("albumListString")&&resultMap.get("albumListString").toString().length() > 2) {
                            Log.d("赵","callGetCorrentList 触发对比");
                            String songListstr = resultMap.get("albumListString").toString();
                            List<CommTrackBean> listQQMusic = CarSong2CommTrack
                                    .getCommTrackBeanFromQQJsonArray(new JsonParser().parse(songListstr).getAsJsonArray());
                            String musicIdListstr="";
                            for(int i=0;i<listQQMusic.size();i++){
                                musicIdListstr+= CarSong2CommTrack.DeCodeId(listQQMusic.get(i).getId());
                            }
                            // The joined ids act as a fingerprint; e.g. ids a, b, c give "abc",
                            // and an unchanged list returns before the local lists are rebuilt and
                            // resent to the car.
                            if(QQMusicManager.currentSongListString.equals(musicIdListstr)&&QQMusicManager.currentSongListString.length()>1){
                                return;
                            }
                            // Keeps the manager's type and source in line with the current track
                            // before the list is swapped.
                            if(!currentCommTrackBean.getType().equals(currentType)||!currentCommTrackBean.getSource().equals(source)){
                                currentType = currentCommTrackBean.getType();
                                source = currentCommTrackBean.getSource();
                            }
                            paranentId = "QQ_MUSIC|album|unknow";
                            // Both lists are cleared and refilled together so the shuffled copy
                            // holds the same tracks as the ordered list.
                            currentTracks.clear();
                            currentTracksRander.clear();
                            currentTracks.addAll(listQQMusic);
                            currentTracksRander.addAll(listQQMusic);
                            Collections.shuffle(currentTracksRander);
                            commTrackBeanPublishSubject.onNext(NoticeToSendCurrentTracktoCar);
                            QQMusicManager.currentSongListString = musicIdListstr;
                        }else{
                            Log.d("赵","播放器跳转"+(boolean) resultMap.get("openActiivty"));
                            // The activity is started 500 ms later through noticeHandler with
                            // FLAG_ACTIVITY_NEW_TASK, which is required because mContext is not an
                            // Activity.
                            if((boolean) resultMap.get("openActiivty")){
                                noticeHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(mContext, MusicPlayerActivity3.class);
                                        intent.putExtra("item", currentCommTrackBean);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(intent);
                                    }
                                }, 500);
                            }
                        }
                }else{
                    // Codes 0, 109 and 107 are ignored here. 1030 only can open the player,
                    // 1031–1033 jump to another track, and any other code shows a toast after 20
                    // ms.
                    if(resultMap.get("code")!=null&&!resultMap.get("code").toString().equals("0")
                            &&!resultMap.get("code").toString().equals("109")
                            &&!resultMap.get("code").toString().equals("107")){
                        String code =resultMap.containsKey("code")? resultMap.get("code").toString():"";
                        switch (code){
                            case "1030":
                                break;
                            case "1031":
                            case "1032":
                            case "1033":
                                Log.w(TAG, "错误（" + code + "）,QQ音乐10版本不会自动切换到下一首，手动切换之");
                                String fullVersion = qqMusicManager.getQQMusicVersion(context);
                                if(currentTracks.size()!=0) {
                                    // nextInt(size) picks from 0 to size-1, e.g. 0–4 for five
                                    // tracks, and it may pick the current index again. The index
                                    // is set in every case, but playAtIndex is called only when
                                    // the version string starts with "10.".
                                    int currentPos = new Random().nextInt(currentTracks.size());
                                    qqMusicManager.setCurrentPlayIndex(currentPos);
                                    //10版本
                                    if (null != fullVersion && fullVersion.startsWith("10.")) {
                                        qqMusicManager.playAtIndex(currentPos, false);
                                    }
                                }
                                break;

                            default:
                                final String errorStr  = code;
                                noticeHandler.postDelayed(() -> Toast.makeText(mContext,"当前网络不畅，或session过期，错误码："+errorStr,Toast.LENGTH_SHORT).show(),20);

                        }
                        if(code.equals("1030")&&(boolean) resultMap.get("openActiivty")){
                            noticeHandler.postDelayed(() -> {
                                Intent intent = new Intent(mContext, MusicPlayerActivity3.class);
                                intent.putExtra("item", currentCommTrackBean);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            }, 500);
                        }
                    }
                }
            }

            // A successful favourite change is turned into the pipe-joined collectionInfor, with
            // ifFav mapped to "1" or "0", and RefreshForCollect is emitted.
            @Override
            public void callFavorite(HashMap<String, Object> resultMap) {
                if ((boolean) resultMap.get("isSuccess")) {
                    Log.d("赵","回调了");
                    XiMaPlayManager.noticeToFreshCollectStatus(
                            resultMap.get("source").toString(),
                            resultMap.get("collectionType").toString(),
                            resultMap.get("musicId").toString(),
                            resultMap.get("addr").toString(),
                            ((boolean) resultMap.get("ifFav")) ? "1" : "0");
                }
            }
        });
    }

    /**
     * Returns the first index in currentTracks whose id equals the current track's id, or -1 if
     * there is none; currentCommTrackBean must be non-null.
     */
    public int findCurrentPlaySongIndex() {
        int result = -1;
        for(int i = 0;i<currentTracks.size();i++){
            if (currentTracks.get(i).getId().equals(currentCommTrackBean.getId())) {
                result=i;
                break;
            }
        }
        return result;
    }

    /**
     * Synchronized so only one instance is built. Only the first caller's context is used, and it
     * is reduced to the application context.
     */
    public synchronized static XiMaPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new XiMaPlayManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Restores the counter only when the record has at least three fields, the first equals the
     * logged-in user's uuid and the second equals today's key. Every other case sets 0, except
     * that with no user the value is left unchanged.
     */
    public void getDailyPlayTotalSecond(String[] args) {
        if (args.length < 3) {
            dailyPlayTotalSecond = 0;
        } else {
            User user = UserManager.INSTANCE.getUser();
            if (user == null)
                return;
            if (args[0].equals(user.getUuid())) {
                Calendar ca = Calendar.getInstance();//获取系统当前时间
                // MONTH is zero-based, hence +1. Month and day are not zero-padded, matching the
                // key destroy writes, so both must keep the same format.
                String thisday = "" + ca.get(Calendar.YEAR) + "-"
                        + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DATE);
                if (thisday.equals(args[1])) {
                    try {
                        dailyPlayTotalSecond = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        dailyPlayTotalSecond = 0;
                    }
                } else {
                    dailyPlayTotalSecond = 0;
                }
            } else {
                dailyPlayTotalSecond = 0;
            }
        }
    }

    /**
     * Replaces the static subject and subscribes the state-keeping handler. Observers of a subject
     * from an earlier instance stop receiving events once a new instance is built.
     */
    public void setCommTrackBeanPublishSubject() {
        commTrackBeanPublishSubject = PublishSubject.create();
        commTrackBeanPublishSubject.doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer eventType) throws Exception {
                if(eventType==ControlValues.ON_BUFFER_PROGRESS){
                    Log.d("赵2",eventType+"缓冲中ON_BUFFER_PROGRESS");
                }
                switch (eventType) {
                    case ControlValues.MUSIC_ACTION_PAUSE:
                        PlayStatus = NotPlaying;
                        Error = "";
                        break;
                    case ControlValues.MUSIC_ACTION_STOP:
                        PlayStatus = NotPlaying;
                        ifStop = true;
                        paranentId="";
                        break;
                    case ControlValues.PLAY_PROGRESS:
                        // Each PLAY_PROGRESS event adds one to the counter and the count stops at
                        // 600; e.g. 599 becomes 600 and stays there.
                        if (dailyPlayTotalSecond < 600) {
                            dailyPlayTotalSecond += 1;
                        }
                        break;
                    case ControlValues.PLAY_FINISH:
                        PlayStatus = NotPlaying;
                        Error = "";
                        ifStop = false;
                        break;
                    case ControlValues.ERROR:
                        Log.d("赵2accE",Error);
                        PlayStatus = NotPlaying;
                        // For the matching player exception on a non-radio track, the text after
                        // the first "|" in Error is taken as a track id, and
                        // foundTheplayStepTrack(String) skips past that track.
                        if (Error.contains("Player Status Exception, what = 8, extra = -1004")&&null!=currentCommTrackBean&&!currentCommTrackBean.getType().equals("电台")) {
                            String[] temp = Error.split("\\|");
                            if (temp.length >= 2) {
                                foundTheplayStepTrack(temp[1]);
                            }
                        } else if (Error.contains("停止失败")) {
                            Log.d("赵2accE",Error);
                        }
                        break;
                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                        // A non-QQ source while the car is connected means the car plays;
                        // otherwise the phone does. History is recorded and ifStop is cleared, so
                        // later resumes work again.
                        if (getDeviceConnectionStatus() == carConnected&&!source.equals(QQSource)) {
                            PlayStatus = CarIsPlaying;
                        } else {
                            PlayStatus = PhoneIsPlaying;
                        }
                        getInstance(mContext).updateHistoryDatabase(currentCommTrackBean);
                        Error = "";
                        Progress = 0;
                        ifStop = false;
                        break;
                }
            }
        }).subscribe();
    }

    /**
     * Lets other classes in the package set the status directly without emitting an event.
     */
    protected static void setPlayStatus(int status) {
        PlayStatus = status;
    }

    public static int getPlayStatus() {
        return PlayStatus;
    }

    public static String getCollectionInfor() {
        return collectionInfor;
    }

    public void playTrack(CommTrackBean commTrackBean, String type,
                          String source) {
        playTrack(commTrackBean,type,source,"");
    }

    /**
     * Resumes when the track is already current. A new type resets both lists to this one track; a
     * track missing from the lists is inserted. The track is sent to the player unless it is
     * already current and playing.
     */
    public void playTrack(CommTrackBean commTrackBean, String type,
                          String source, String albumId) {
        //设置currentTracksRander和currentTracks
        if(null!=currentCommTrackBean&&commTrackBean.getId().equals(currentCommTrackBean.getId())){
            actionContinuePlay();
        }
        Log.d("赵", "currentType" + currentType + "type" + type);
        if (!type.equals(currentType)) {
            currentType = type;
            XiMaPlayManager.source = source;
            currentTracksRander.clear();
            currentTracks.clear();
            currentTracksRander.add(commTrackBean);
            currentTracks.add(commTrackBean);
        }
        String currentPlayTrackId = getCurrentplayingTrakId();
        int location = 0;
        boolean isCommTrankCurrentPlay = true;
        boolean needAddToCurrentTracks = true;
        for (int i = 0; i < currentTracks.size(); i++) {
            // location ends as the index of the current track, or stays 0 when it is not found or
            // no track is current.
            if (currentPlayTrackId != null && currentTracks.get(i).getId().equals(currentCommTrackBean.getId())) {
                location = i;
            }
            if (commTrackBean.getId().equals(currentTracks.get(i).getId())) {
                needAddToCurrentTracks = false;
                //当前播放id和传入的id相同
                if (currentPlayTrackId != null && getCurrentBeanPlaying() == 1 && commTrackBean.getId().equals(currentCommTrackBean.getId())) {
                    isCommTrankCurrentPlay = false;//当前播放id是否和传入的id相同
                    Log.d("赵2019", "继续播放");
                    instance.actionContinuePlay();
                    //连接车机时通知车机播放
                    if (getDeviceConnectionStatus() == carConnected) {
                        commTrackBeanPublishSubject.onNext(NoticeCarUpdateSong);
                        commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_CONTINUE_PLAY);
                    }
                }

            }
        }
        LogUtil.d("赵F", currentPlayTrackId + "||当前播放（未更新前）" +location+ "||需要播放本传入的曲目" + isCommTrankCurrentPlay + "||该曲目需要加入到列表中吗？" + needAddToCurrentTracks);
        if (needAddToCurrentTracks) {
            // The new track goes right after the current one; e.g. in [A,B,C] with B current, D is
            // inserted at index 2, giving [A,B,D,C].
            int location2 = currentTracks.size() == 0 ? 0 : location + 1;
            currentTracks.add(location2, commTrackBean);
            Random random = new Random();
            // nextInt(size) returns 0 to size-1, so a non-empty shuffled list gets the track at
            // some position before its last element.
            int location3 = currentTracksRander.size() == 0 ? 0 : random.nextInt(currentTracksRander.size());
            currentTracksRander.add(location3, commTrackBean);
        }
        //先判断播放当前Id的曲目或者切换的歌单的曲目入口
        if (isCommTrankCurrentPlay) {
            LogUtil.d("赵F", currentPlayTrackId + "||车机连接转台" + (getDeviceConnectionStatus() == carConnected));
            sentplayTrack((CommTrackBean) commTrackBean);
        }
    }

    public void foundTheplayStepTrack(int step) {
        foundTheplayStepTrack(step, "TOUCH_TYPE_TOUCH_SCREEN");
    }

    /**
     * Refuses to step without a list. For XiMaSource radio whose album id is not "1", "2", "3" or
     * "radioSearch", it blocks stepping past the earliest or latest programme using the radio
     * flags, then steps with isLoop true.
     */
    public void foundTheplayStepTrack(int step, String touchType) {
        //判断当前是否播放列表为空，不允许播放列表为空的情况下播放
        if (currentCommTrackBean == null || currentTracks == null || currentTracks.size() == 0) {
            Toast.makeText(mContext, "当前无播放列表，请先选择播放列表", Toast.LENGTH_SHORT).show();
            return;
        } else {//当前播放曲目为喜马拉雅电台，处理首尾问题
            if (currentCommTrackBean.getType().equals(radioType) && currentCommTrackBean.getSource().equals(XiMaSource)
                    && !currentCommTrackBean.getAlbumId().equals("1")
                    && !currentCommTrackBean.getAlbumId().equals("2")
                    && !currentCommTrackBean.getAlbumId().equals("3")
                    && !currentCommTrackBean.getAlbumId().equals("radioSearch")) {
                if ((!radioCanPre) && (step == -1)) {
                    Toast.makeText(mContext, "当前已是最早节目", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((!radioCanNext) && (step == 1)) {
                    Toast.makeText(mContext, "当前已是最新节目", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            foundTheplayStepTrack(currentCommTrackBean, step, true, touchType);
        }
    }

    /**
     * The parameter shadows the static current track and is used only to find the position; the
     * guard reads the static field. isLoop is true for user steps and false for automatic advance
     * after PLAY_FINISH.
     */
    public void foundTheplayStepTrack(CommTrackBean currentCommTrackBean, int step, boolean isLoop, String touchType) {
        //判断当前是否播放列表为空，不允许播放列表为空的情况下播放
        if (XiMaPlayManager.currentCommTrackBean == null || currentTracks == null || currentTracks.size() == 0) {
            Toast.makeText(mContext, "当前无播放列表，请先选择播放列表", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果是QQ音乐走QQ音乐的上下首规则
        if (XiMaPlayManager.currentCommTrackBean.getSource().equals(QQSource)) {
            // QQSource tracks use the QQ player's own previous and next; any step other than -1
            // counts as next.
            if (step == -1) {
                qqMusicManager.onPlayPre();
            } else {
                qqMusicManager.onPlayNext();
            }
            return;
        }
        CommTrackBean st = null;
        //判断是否播放的下一首还是上一首
        if (currentCommTrackBean != null) {
            if (!currentCommTrackBean.getType().equals(radioType)) {
                if (MUSIC_CURRENT_MODE == MUSIC_PLAY_MODE_RANDOM && currentTracksRander != null) {
                    for (int i = 0; i < currentTracksRander.size(); i++) {
                        if (currentCommTrackBean != null && currentCommTrackBean.getId().equals(currentTracksRander.get(i).getId())) {
                            // Wraps at both ends; e.g. with 4 tracks, index 3 plus next gives 0
                            // and index 0 plus previous gives 3, and a single track picks itself.
                            if (currentTracksRander.size() == 1) {
                                st = currentTracksRander.get(0);
                            } else if (i == (currentTracksRander.size() - 1)) {
                                st = currentTracksRander.get(step == 1 ? 0 : i + step);
                            } else if (i == 0) {
                                st = currentTracksRander.get(step == 1 ? (i + step) : (currentTracksRander.size() - 1));
                            } else {
                                st = currentTracksRander.get(i + step);
                            }
                        }
                    }
                }else{
                    if(currentTracks!=null){
                        // On automatic advance outside repeat mode, single mode replays the
                        // current track. Otherwise st stays null and the fallback below picks the
                        // first track.
                        if (!isLoop && MUSIC_CURRENT_MODE != MUSIC_PLAY_MODE_REPEAT) {
                            //单曲循环时自动续播当前曲目
                            if (MUSIC_CURRENT_MODE == MUSIC_PLAY_MODE_SINGLE) {
                                st = currentCommTrackBean;
                            }
                        } else {
                            for (int i = 0; i < currentTracks.size(); i++) {
                                if (currentCommTrackBean != null && currentCommTrackBean.getId().equals(currentTracks.get(i).getId())) {
                                    if (currentTracks.size() == 1) {
                                        st = currentTracks.get(0);
                                    } else if (i == (currentTracks.size() - 1)) {//如果是最后一首歌，根据step来看，是下一首，还是上一首
                                        st = currentTracks.get(step == 1 ? 0 : i + step);
                                    } else if (i == 0) {//如果是第一首歌，根据step来看，是下一首，还是上一首
                                        st = currentTracks.get(step == 1 ? (i + step) : (currentTracks.size() - 1));
                                    } else {//如果列表中间的歌，根据step来看，是下一首，还是上一首
                                        st = currentTracks.get(i + step);
                                    }
                                    LogUtil.d("赵列表", (currentCommTrackBean.getId()) + "||" + currentTracks.get(i).getId() + "||" + currentTracks.size() + "||" + st.getId());
                                }
                            }
                        }
                    }

                }
            } else {
                // Radio ignores the play mode and always walks the ordered list with the same
                // wrap-around.
                for (int i = 0; i < currentTracks.size(); i++) {
                    if (currentCommTrackBean != null && currentCommTrackBean.getId().equals(currentTracks.get(i).getId())) {
                        if (currentTracks.size() == 1) {
                            st = currentTracks.get(0);
                        } else if (i == (currentTracks.size() - 1)) {//如果是最后一首歌，根据step来看，是下一首，还是上一首
                            st = currentTracks.get(step == 1 ? 0 : i + step);
                        } else if (i == 0) {//如果是第一首歌，根据step来看，是下一首，还是上一首
                            st = currentTracks.get(step == 1 ? (i + step) : (currentTracks.size() - 1));
                        } else {//如果列表中间的歌，根据step来看，是下一首，还是上一首
                            st = currentTracks.get(i + step);
                        }
                    }
                }
            }
        }
        // If the current track is not in the list, playback starts at the head of the list that
        // matches the mode; sentplayTrack reports an error if st is still null.
        if (st == null) {
            if (currentTracksRander.size() > 0 && currentTracks.size() > 0) {
                st = MUSIC_CURRENT_MODE == MUSIC_PLAY_MODE_RANDOM ? currentTracksRander.get(0) : currentTracks.get(0);
            }
        }
        sentplayTrack(st);
    }

    /**
     * Skips past a failing track, and only when the list has at least 3 tracks. It moves one
     * beyond the failing track in the direction away from the current one, wrapping so that it
     * does not land on the current track.
     */
    public void foundTheplayStepTrack(String trackID) {
        if (currentTracks != null && currentTracks.size() >= 3) {
            int cur = 0;
            int trackPostion = 0;
            int result = 0;
            if (MUSIC_CURRENT_MODE == MUSIC_PLAY_MODE_RANDOM) {
                for (int i = 0; i < currentTracksRander.size(); i++) {
                    if (currentCommTrackBean != null) {
                        if (currentCommTrackBean.getId().equals(currentTracksRander.get(i).getId())) {
                            cur = i;
                        }
                        if (trackID.equals(currentTracksRander.get(i).getId())) {
                            trackPostion = i;
                        }
                    }
                }
            } else {
                for (int i = 0; i < currentTracks.size(); i++) {
                    if (currentCommTrackBean != null) {
                        if (currentCommTrackBean.getId().equals(currentTracks.get(i).getId())) {
                            cur = i;
                        }

                        if (trackID.equals(currentTracks.get(i).getId())) {
                            trackPostion = i;
                        }
                    }
                }
            }
            // Examples with 5 tracks: current 2, failing 3 gives 4; current 4, failing 4 gives 3;
            // current 0, failing 0 gives -1, which wraps to 4 since the current track is not the
            // last.
            if (cur >= trackPostion) {//正向增加，反向减少
                result = trackPostion - 1;
                if (result < 0) {
                    if (cur == (currentTracks.size() - 1)) {
                        result = currentTracks.size() - 2;
                    } else {
                        result = currentTracks.size() - 1;
                    }
                }

            } else {
                result = trackPostion + 1;
                if (result >= currentTracks.size()) {
                    if (cur == 0) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }
            if (MUSIC_CURRENT_MODE == MUSIC_PLAY_MODE_RANDOM) {
                sentplayTrack(currentTracksRander.get(result));
            } else {
                sentplayTrack(currentTracks.get(result));
            }
        }
    }

    public static int getDeviceConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Static, so it relies on instance. A history or local list is paused and cleared. Otherwise
     * the list and song are announced; a playing non-QQ track is paused on the phone and replayed
     * 200 ms later through the car path.
     */
    public static void setCarisConnected() {
        if (currentCommTrackBean == null||paranentId.equals("历史")||paranentId.equals("album|本地")) {
            if((paranentId.equals("历史")||paranentId.equals("album|本地"))&&currentCommTrackBean!=null){
                instance.actionPause();
                PlayStatus = NotPlaying;
                currentTracks.clear();
                currentTracksRander.clear();
            }
            connectionStatus = carConnected;
            return;
        }else{
            commTrackBeanPublishSubject.onNext(NoticeToSendCurrentTracktoCar);
            commTrackBeanPublishSubject.onNext(NoticeCarUpdateSong);
        }
        if (currentCommTrackBean.getSource().equals(QQSource)) {

            connectionStatus = carConnected;
            if (PlayStatus == PhoneIsPlaying) {
                commTrackBeanPublishSubject.onNext(NoticeToSendCurrentTracktoCar);
            }
            return;
        } else {
            if (PlayStatus == PhoneIsPlaying) {
                // Pausing before connectionStatus changes matters: with carConnected set,
                // actionPause would only emit an event and the local player would keep playing.
                instance.actionPause();
                connectionStatus = carConnected;
                // The no-argument Handler uses the calling thread's Looper, so this must be called
                // on a thread that has one. When playTrack runs, the car is already connected, so
                // sentplayTrack routes to the car.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        instance.playTrack(currentCommTrackBean, currentType, source,paranentId);
                    }
                }, 200);
            } else {//如果未播放，发送暂停事件
                commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_PAUSE);
                connectionStatus = carConnected;
            }
        }
        connectionStatus = carConnected;
    }

    public static void setBracketisConnected() {

        connectionStatus = bracketConnected;
    }


    /**
     * The status is cleared first so the playTrack below loads the track on the phone. After 120
     * ms the track is resumed only if nothing is playing yet and no device has connected again.
     */
    public void setCarNotConnected() {
        connectionStatus = noDeviceConnected;
        if(currentCommTrackBean==null){
            PlayStatus = NotPlaying;
            return;
        }
        if(currentCommTrackBean.getSource().equals(QQSource)){
            return;
        }else {
            Log.d("赵2019", PlayStatus + "");
            if (PlayStatus == CarIsPlaying) {
                instance.playTrack(currentCommTrackBean, currentType, source,paranentId);//先加载
                noticeHandler.postDelayed(new Runnable(){
                    public void run() {
                        if(getPlayStatus()==NotPlaying&&getDeviceConnectionStatus()==0){
                            instance.actionContinuePlay();
                        }
                    }
                }, 120);
            }
        }
    }

    public static void setBracketNotConnected() {
        connectionStatus = noDeviceConnected;
    }

    /**
     * Returns null when there is no current track or it has no id; playTrack uses null to mean
     * nothing is current.
     */
    private String getCurrentplayingTrakId() {
        if (currentCommTrackBean != null && currentCommTrackBean.getId() != null) {
            return currentCommTrackBean.getId();
        }
        return null;
    }

    /**
     * Returns 1 only when there is a current track with an id and the status is phone or car
     * playing, and 0 otherwise.
     */
    public int getCurrentBeanPlaying() {
        if (currentCommTrackBean != null && currentCommTrackBean.getId() != null) {
            return PlayStatus == PhoneIsPlaying || PlayStatus == CarIsPlaying ? 1 : 0;
        }
        return 0;
    }

    public List<CommTrackBean> getCurrentTracks() {
        return currentTracks;
    }

    public void setCurrentTracks(List<CommTrackBean> list, CommTrackBean cTrackBean, String type, String source,String albumId) {
        setCurrentTracks(list, cTrackBean, type, source, albumId, "TOUCH_TYPE_TOUCH_SCREEN");
    }

    /**
     * Loads a new list and plays cTrackBean. Rejected ids are first removed from the caller's list
     * itself. Non-QQ tracks rebuild both local lists and go through playTrack; QQ tracks send
     * decoded ids and a start index to the QQ player.
     */
    public void setCurrentTracks(List<CommTrackBean> list, CommTrackBean cTrackBean, String type, String source,String albumId, String clickFrom) {
        // Iterates backwards so that removing an element does not shift the next unchecked one
        // into the index just checked.
        for(int i = list.size() -1;i>=0;i--){
            if(QQMusicRejectHelper.getInstance().isReject(list.get(i).getId())){
                list.remove(i);
            }
        }
        if(!type.equals(currentType)||!source.equals(XiMaPlayManager.source)) {
            currentType=type;
            XiMaPlayManager.source=source;
        }
        paranentId=albumId;
        // Switching to a different track resets the status, so playTrack does not treat the new
        // track as already playing.
        if(currentCommTrackBean==null||!currentCommTrackBean.getId().equals(cTrackBean.getId())){
            PlayStatus = NotPlaying;
        }
        currentTracks.clear();
        List<CommTrackBean> listTemp =new ArrayList<CommTrackBean>(list);
        currentTracks.addAll(listTemp);
        if(!cTrackBean.getSource().equals(QQSource)){
            List<CommTrackBean> listQQMusic=new ArrayList<CommTrackBean>();
            listQQMusic.addAll(list);
            currentTracks.clear();
            currentTracksRander.clear();
            currentTracks.addAll(listQQMusic);
            currentTracksRander.addAll(listQQMusic);
            Collections.shuffle(currentTracksRander);
            if (qqMusicManager != null) {
                qqMusicManager.pauseMusic();
            }
            currentCommTrackBean= cTrackBean;
            if(getDeviceConnectionStatus() == carConnected&&
                    !albumId.equals("")&&!paranentId.equals("历史")&&!paranentId.equals("album|本地")) {
                paranentId=albumId;
                currentCommTrackBean= cTrackBean;
                LogUtil.d("赵F",  currentTracks.size() + "||" + currentTracksRander .size());
                commTrackBeanPublishSubject.onNext(NoticeToSendCurrentTracktoCar);
            }
            // The type and track are already current at this point, so playTrack neither resets
            // nor inserts; it only resumes or calls sentplayTrack.
            playTrack(cTrackBean,type,source,albumId);
        }else {
            List<String> musicIdListstr=new ArrayList<>();
            int xxx =0,tempPostion=0;
            boolean addOnce = false,needHadleEmptyId= false;
            String listString = "";
            // xxx counts entries with empty or null ids up to and including the target's first
            // match, and tempPostion is the index of the last entry whose id equals the target's.
            for(int i=0;i<list.size();i++) {
                if(list.get(i).getId()==null||list.get(i).getId().equals("")) {
                    if(!addOnce)xxx++;
                }
                if(Objects.equals(list.get(i).getId(), cTrackBean.getId())){
                    addOnce = true;
                    if(list.get(i).getId()!=null&&!list.get(i).getId().equals("")) {
                        tempPostion = i;
                    }else {
                        needHadleEmptyId = true;
                        tempPostion = i;
                    }
                }
                Log.d("列表",i+"|"+list.get(i).getId()+"|"+list.get(i).getTrackTitle());
                String temp = CarSong2CommTrack.DeCodeId(list.get(i).getId());
                listString+=temp;
                musicIdListstr.add(temp);
            }
            //有空Id的情况
            if(needHadleEmptyId){
                if(xxx>=1){
                    tempPostion-=(xxx-1);
                }
            }else{
                tempPostion-=xxx;//不能大于list.size，否则崩溃，需弹出Alter提醒该曲目不可用或不存在
            }
            // The last argument is true only for screen touches.
            if(clickFrom.equals("TOUCH_TYPE_TOUCH_SCREEN")){
                getInstance(mContext).qqMusicManager.playSongMidAtIndex(tempPostion,
                        musicIdListstr,clickFrom, true);
            }else{
                getInstance(mContext).qqMusicManager.playSongMidAtIndex(tempPostion,
                        musicIdListstr,clickFrom, false);
            }
        }
    }

    /**
     * Plays from the first entry, so the list must be non-empty; get(0) throws
     * IndexOutOfBoundsException otherwise.
     */
    public void setCurrentTracks(List<CommTrackBean> list, String type, String source,String albumId,String clickFrom) {
        setCurrentTracks(list,list.get(0),type,source,albumId,clickFrom);
    }

    /**
     * A null track becomes an ERROR event. XiMaSource radio then updates the radio flags. With the
     * car connected the track only becomes current and events are emitted. Otherwise it is
     * dispatched by source and type, and a watchdog re-raises an exception error after 6030 ms.
     */
    private void sentplayTrack(CommTrackBean currentCommTrackBean) {
        if (currentCommTrackBean == null) {
            Error = "该曲目无法播放";
            commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            return;
        }
        // This check reads the manager's currentType and static source, not the track's own
        // fields.
        if (currentType.equals(radioType) && source.equals(XiMaPlayManager.XiMaSource)) {//喜马拉雅电台，更新上下首可用状态
            if(currentTracks.size()==1){
                radioCanPre = false;
                radioCanNext = false;
            }
            // In single mode radioCanPre is not recomputed, so it keeps its earlier value unless
            // the one-track rule above set it.
            if(MUSIC_CURRENT_MODE==MUSIC_PLAY_MODE_RANDOM&&currentTracksRander!=null){
                if(currentCommTrackBean.getId().equals(currentTracksRander.get(0).getId())){
                    radioCanPre = false;
                }else{
                    radioCanPre = true;
                }
            }else if(MUSIC_CURRENT_MODE==MUSIC_PLAY_MODE_REPEAT&&currentTracks!=null){
                if(currentCommTrackBean.getId().equals(currentTracks.get(0).getId())){
                    radioCanPre = false;
                }else{
                    radioCanPre = true;
                }
            }
            Long current = new Date().getTime();
            if (currentCommTrackBean.getStartTime() == null || currentCommTrackBean.getStartTime().equals("") || currentCommTrackBean.getDuration() == -1) {
                radioCanNext = true;
            }else if (Long.valueOf(ToolUtil.getTimeByHH_mm(currentCommTrackBean.getStartTime()))+currentCommTrackBean.getDuration()*1000> current){
                radioCanNext = false;
            }else {
                radioCanNext = true;
            }
        } else {
            radioCanNext = true;
            radioCanPre = true;
        }
        if(getDeviceConnectionStatus() == carConnected){
            if(!currentCommTrackBean.getSource().equals(QQSource)){
                if (qqMusicManager != null) {
                    qqMusicManager.pauseMusic();
                }
            }
            // Written through the class name because the parameter has the same name as the static
            // field.
            XiMaPlayManager.currentCommTrackBean=currentCommTrackBean;
            PlayStatus = CarIsPlaying;
            Log.d("赵",  "已经考虑互联");
            commTrackBeanPublishSubject.onNext(NoticeCarUpdateSong);
            commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_CONTINUE_PLAY);
            return;
        }
        final CommTrackBean commTrackBean = currentCommTrackBean;

        // Local source and type shadow the static fields for the dispatch below.
        String source = currentCommTrackBean.getSource();
        String type = currentCommTrackBean.getType();
        if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(MusicType)) {//喜马播放
            try {
                mxiMaMusicService.playTrack(commTrackBean, MusicType, XiMaSource);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(XiMaPlayManager.guangboType)) {//广播

            try {
                // Broadcast and radio tracks are also passed to the service with MusicType and
                // XiMaSource.
                mxiMaMusicService.playTrack(commTrackBean, MusicType, XiMaSource);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }

        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(radioType)) {//电台
            try {
                mxiMaMusicService.playTrack(commTrackBean, MusicType, XiMaSource);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.LocalSource) && type.equals(MusicType)) {//本地播放
            try {
                mxiMaMusicService.playTrack(commTrackBean, MusicType, LocalSource);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if ((source.equals(XiMaPlayManager.SpeechSource) && type.equals(MusicType))
                || source.equals(XiMaPlayManager.SpeechSource) && type.equals(radioType)) {//思必驰播放
            siBiChiPlayManager.sentplayTrack(commTrackBean);
        } else if (source.equals(XiMaPlayManager.QQSource) && type.equals(MusicType)) {//QQ音乐播放
            if (XiMaPlayManager.currentCommTrackBean != null && XiMaPlayManager.currentCommTrackBean.getSource().equals(QQSource)) {
                ;
            }

        }
        // If nothing is playing 6030 ms after the request and Error mentions an exception, ERROR
        // is emitted again so the subject's skip logic can run.
        noticeHandler.postDelayed(new Runnable() {
            public void run() {
                LogUtil.d("赵error","error:" +XiMaPlayManager.Error);
                if (getPlayStatus() == NotPlaying&&Error.contains("Exception")) {
                    PlayStatus = NotPlaying;
                    Error.replace(commTrackBean.getId(), "");
                    commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
                }
            }
        }, 6030);
    }


    public void actionContinuePlay() {
        actionContinuePlay("TOUCH_TYPE_TOUCH_SCREEN");
    }

    /**
     * With the car connected, a non-QQ track only sets CarIsPlaying and emits. After a stop
     * (ifStop) nothing resumes. Otherwise the resume request goes to the player for the track's
     * source.
     */
    public void actionContinuePlay(String touchType) {
        if (null == currentCommTrackBean) {
            Error = "该曲目无法播放";
            commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            return;
        }
        if(getDeviceConnectionStatus() == carConnected&&!currentCommTrackBean.getSource().equals(QQSource)){
            PlayStatus = CarIsPlaying;
            commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_CONTINUE_PLAY);
            return;
        }
        if (ifStop) {
            return;
        }
        String source = currentCommTrackBean.getSource();
        String type = currentCommTrackBean.getType();
        if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(MusicType)) {//喜马播放
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_CONTINUE_PLAY, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(XiMaPlayManager.guangboType)) {//广播

            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_CONTINUE_PLAY, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }

        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(radioType)) {//电台
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_CONTINUE_PLAY, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.LocalSource) && type.equals(MusicType)) {//本地播放
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_CONTINUE_PLAY, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if ((source.equals(XiMaPlayManager.SpeechSource) && type.equals(MusicType))
                || source.equals(XiMaPlayManager.SpeechSource) && type.equals(radioType)) {//思必驰播放
            if (currentCommTrackBean != null && currentCommTrackBean.getSource().equals(SpeechSource)) {
                siBiChiPlayManager.actionContinuePlay();
            }

        } else if (source.equals(XiMaPlayManager.QQSource) && type.equals(MusicType)) {//QQ音乐播放
            if (currentCommTrackBean != null && currentCommTrackBean.getSource().equals(QQSource)) {
                if (qqMusicManager != null) {
                    qqMusicManager.resumeMusic();
                }
            }
        }
    }
    public void actionPause() {
        actionPause("TOUCH_TYPE_TOUCH_SCREEN");
    }
    /**
     * Mirrors actionContinuePlay. With the car connected, a non-QQ track only sets NotPlaying and
     * emits MUSIC_ACTION_PAUSE; otherwise the player for the source is paused.
     */
    public void actionPause(String touchType) {
        if (currentCommTrackBean == null) {
            Error = "该曲目无法播放";
            commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            return;
        }
        if(getDeviceConnectionStatus() == carConnected&&!currentCommTrackBean.getSource().equals(QQSource)){
            PlayStatus = NotPlaying;
            commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_PAUSE);
            return;
        }
        String source = currentCommTrackBean.getSource();
        String type = currentCommTrackBean.getType();
        if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(MusicType)) {//喜马播放
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_PAUSE, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(XiMaPlayManager.guangboType)) {//广播
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_PAUSE, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }

        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(radioType)) {//电台
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_PAUSE, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.LocalSource) && type.equals(MusicType)) {//本地播放
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_PAUSE, "");
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if ((source.equals(XiMaPlayManager.SpeechSource) && type.equals(MusicType))
                || source.equals(XiMaPlayManager.SpeechSource) && type.equals(radioType)) {//思必驰播放
            if (currentCommTrackBean != null && currentCommTrackBean.getSource().equals(SpeechSource)) {
                siBiChiPlayManager.actionPause();
            }
        } else if (source.equals(XiMaPlayManager.QQSource) && type.equals(MusicType)) {//QQ音乐播放
            if (currentCommTrackBean != null && currentCommTrackBean.getSource().equals(QQSource)) {
                qqMusicManager.pauseMusic();
            }

        }

    }
    public void actionSeekbarPlay(String seektime) {
        actionSeekbarPlay(seektime, "TOUCH_TYPE_TOUCH_SCREEN");
    }

    /**
     * Seeking is refused while the car is connected, even for QQ tracks, and is reported through
     * Error and an ERROR event.
     */
    public void actionSeekbarPlay(String seektime, String touchType) {
        if (currentCommTrackBean == null) {
            Error = "该曲目无法播放";
            commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            return;
        }
        if(getDeviceConnectionStatus() == carConnected){
            Error = "d当前为车机播放，进度条暂时无法使用";
            commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            return;
        }
        String source = currentCommTrackBean.getSource();
        String type = currentCommTrackBean.getType();
        if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(MusicType)) {//喜马播放
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_SEEK_PLAY, seektime);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(XiMaPlayManager.guangboType)) {//广播

            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_SEEK_PLAY, seektime);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }

        } else if (source.equals(XiMaPlayManager.XiMaSource) && type.equals(radioType)) {//电台
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_SEEK_PLAY, seektime);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if (source.equals(XiMaPlayManager.LocalSource) && type.equals(MusicType)) {//本地播放
            try {
                mxiMaMusicService.action(ControlValues.MUSIC_ACTION_SEEK_PLAY, seektime);
            } catch (RemoteException e) {
                Error = e.getMessage();
                commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
            }
        } else if ((source.equals(XiMaPlayManager.SpeechSource) && type.equals(MusicType))
                || source.equals(XiMaPlayManager.SpeechSource) && type.equals(radioType)) {//思必驰播放
            if (currentCommTrackBean != null && currentCommTrackBean.getSource().equals(SpeechSource)) {
                siBiChiPlayManager.actionSeekbar(seektime);
            }
        } else if (source.equals(XiMaPlayManager.QQSource) && type.equals(MusicType)) {//QQ音乐播放
            if (currentCommTrackBean != null && currentCommTrackBean.getSource().equals(QQSource)) {
                qqMusicManager.seekBarAdjust(seektime);
            }
        }
    }
    public void actionStop() {
        actionStop(500);
    }
    /**
     * After delayMil ms, the track is paused first, ifStop is set and STOP is emitted, which
     * clears paranentId. The service, SiBiChiPlayManager and QQ player are then stopped. A
     * RemoteException skips only the rest of the try block.
     */
    public void actionStop(int delayMil) {
        noticeHandler.postDelayed(new Runnable() {
            public void run() {
                actionPause();
                try {
                    ifStop = true;
                    Error="";
                    Log.d("赵4","XiMaPlayManager.ifStop:"+ifStop);
                    commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_STOP);
                    mxiMaMusicService.action(ControlValues.MUSIC_ACTION_STOP, "");
                } catch (RemoteException e) {
                    Error = e.getMessage();
                    commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
                }
                siBiChiPlayManager.actionStop();
                qqMusicManager.stopMusic();
            }
        }, delayMil);
    }

    public void setRecycleWay() {
        setRecycleWay("TOUCH_TYPE_TOUCH_SCREEN");
    }

    /**
     * Non-QQ tracks cycle random, repeat, single, random and emit ON_MODE_CHANGE. QQ tracks send
     * the next QQ mode and wait for callGetMode to update MUSIC_CURRENT_MODE. Nothing happens
     * without a current track.
     */
    public void setRecycleWay(String touchType) {
        if (currentCommTrackBean != null && !currentCommTrackBean.getSource().equals(QQSource)) {
            switch (MUSIC_CURRENT_MODE){
                case MUSIC_PLAY_MODE_RANDOM:
                    MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_REPEAT;
                    break;
                case MUSIC_PLAY_MODE_REPEAT:
                    MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_SINGLE;
                    break;
                case MUSIC_PLAY_MODE_SINGLE:
                    MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_RANDOM;
                    break;
            }
            commTrackBeanPublishSubject.onNext(ControlValues.ON_MODE_CHANGE);
        }else if(currentCommTrackBean != null && currentCommTrackBean.getSource().equals(QQSource)) {
            //切换到下一个QQ音乐播放模式
            int qqPlayMode = 0;
            // repeat sends 1 (single), single sends 2 (random), and random keeps 0 (repeat).
            switch (MUSIC_CURRENT_MODE){
                case MUSIC_PLAY_MODE_REPEAT:
                    qqPlayMode = 1;
                    break;
                case MUSIC_PLAY_MODE_SINGLE:
                    qqPlayMode = 2;
                    break;
            }
            qqMusicManager.setPlayMode(qqPlayMode);
        }
    }
    public void setRecycleWay(int mode) {
        setRecycleWay(mode,"TOUCH_TYPE_TOUCH_SCREEN");
    }
    /**
     * Sets an explicit mode. An unknown code leaves the mode unchanged but still emits
     * ON_MODE_CHANGE; for QQ, any mode other than random or single is sent as 0.
     */
    public void setRecycleWay(int mode,String touchType) {
        if (currentCommTrackBean != null && !currentCommTrackBean.getSource().equals(QQSource)) {
            switch (mode){
                case MUSIC_PLAY_MODE_RANDOM:
                    MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_RANDOM;
                    break;
                case MUSIC_PLAY_MODE_REPEAT:
                    MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_REPEAT;
                    break;
                case MUSIC_PLAY_MODE_SINGLE:
                    MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_SINGLE;
                    break;
            }
            commTrackBeanPublishSubject.onNext(ControlValues.ON_MODE_CHANGE);
        }else if(currentCommTrackBean != null && currentCommTrackBean.getSource().equals(QQSource)) {
            int qqPlayMode = 0;
            switch (mode){
                case MUSIC_PLAY_MODE_RANDOM:
                    qqPlayMode = 2;
                    break;
                case MUSIC_PLAY_MODE_SINGLE:
                    qqPlayMode = 1;
                    break;
            }
            qqMusicManager.setPlayMode(qqPlayMode);
        }
    }
    //事件：259暂停 260停止 270进度 271播放完成 272缓冲 274进度条可用 275播放模式 276错误 280开始播放
    private static PublishSubject<Integer> commTrackBeanPublishSubject;

    /**
     * Null until the first instance is constructed; the static notify methods depend on it as
     * well.
     */
    public static PublishSubject<Integer> getcommTrackBeanPublishSubject() {
        return commTrackBeanPublishSubject;
    }

    /**
     * Runs on the main looper (see bindService) and turns service messages, picked by msg.what,
     * into static state and subject events.
     */
    public static class MyXiMaHandler extends Handler {
        public MyXiMaHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                    // The service sends the now-playing track as the parcelable
                    // "currentCommTrackBean", which becomes the current track before the event is
                    // emitted.
                    currentCommTrackBean = msg.getData().getParcelable("currentCommTrackBean");
                    if (getDeviceConnectionStatus() == carConnected&&!source.equals(QQSource)) {
                        PlayStatus = CarIsPlaying;
                    } else {
                        PlayStatus = PhoneIsPlaying;
                    }
                    commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_CONTINUE_PLAY);
                    getInstance(mContext).updateHistoryDatabase(currentCommTrackBean);
                    Error = "";
                    Progress = 0;
                    break;
                case ControlValues.ERROR:
                    Bundle toast = msg.getData();
                    PlayStatus = NotPlaying;
                    // Error is filled from "errorCode" before ERROR is emitted, so the subject's
                    // ERROR branch sees the new text.
                    Error = toast.getString("errorCode", "");
                    commTrackBeanPublishSubject.onNext(ControlValues.ERROR);
                    break;
                case ControlValues.MUSIC_ACTION_PAUSE:
                    CommTrackBean commTrackBean1 = msg.getData().getParcelable("currentCommTrackBean");
                    commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_PAUSE);
                    Error = "";
                    break;
                case ControlValues.MUSIC_ACTION_STOP:
                    CommTrackBean commTrackBean2 = msg.getData().getParcelable("currentCommTrackBean");
                    commTrackBeanPublishSubject.onNext(ControlValues.MUSIC_ACTION_STOP);
                    break;
                case ControlValues.PLAY_FINISH:
                    CommTrackBean commTrackBean = msg.getData().getParcelable("currentCommTrackBean");
                    Log.d("赵PLAY_FINISH",commTrackBean.getId()+"||");
                    PlayStatus = NotPlaying;
                    // Automatic advance uses isLoop false, so single mode replays the finished
                    // track; the finished track's id locates the position in the list.
                    getInstance(mContext).foundTheplayStepTrack(commTrackBean,1,false,"");
                    commTrackBeanPublishSubject.onNext(ControlValues.PLAY_FINISH);
                    Error = "";
                    break;
                case ControlValues.ON_BUFFER_START:
                    seekbarEnabled = false;
                    break;
                case ControlValues.ON_BUFFER_STOP:
                    seekbarEnabled = true;
                    commTrackBeanPublishSubject.onNext(ControlValues.ON_BUFFER_STOP);
                    break;
                case ControlValues.PLAY_PROGRESS:
                    Bundle progress = msg.getData();
                    CurrentPlayTime = progress.getString("CurrentPlayTime");
                    RestTime = progress.getString("RestTime");
                    Progress = progress.getInt("Progress");
                    PLAY_PROGRESS_title = progress.getString("title");
                    PLAY_PROGRESS_trackId = progress.getString("trackId");
                    PLAY_PROGRESS_coverUrl = progress.getString("coverUrl");
                    // Without a current track or source, the progress values are stored but no
                    // event is emitted.
                    if(currentCommTrackBean==null||currentCommTrackBean.getSource()==null){
                        return;
                    }else {
                        if(currentCommTrackBean.getSource().equals(SpeechSource)&&currentCommTrackBean.getType().equals(MusicType)) {
                            // Only SpeechSource music takes its duration from the bundle,
                            // defaulting to -1, and writes it into the current track.
                            duration = progress.getInt("duration",-1);
                            currentCommTrackBean.setDuration(duration);
                        }
                        commTrackBeanPublishSubject.onNext(ControlValues.PLAY_PROGRESS);
                        Log.d("赵PLAY_PROGRESS", Progress + "");
                    }
                    break;
                case ControlValues.ON_BUFFER_PROGRESS:
                    BufferProgress = msg.getData().getInt("BufferProgress",0);
                    commTrackBeanPublishSubject.onNext(ControlValues.ON_BUFFER_PROGRESS);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The listener stub forwards each service Message to the main-looper handler, and the
     * connection registers that listener once the service proxy is available.
     */
    public void bindService() {
        myXiMaHandler = new MyXiMaHandler(Looper.getMainLooper());
        mPlayerListener = new IMusicPlayerListener.Stub() {
            @Override
            public void action(int action, Message msg) throws RemoteException {
                // Only msg.what is used for routing, inside MyXiMaHandler.
                myXiMaHandler.sendMessage(msg);
            }
        };
        ximamConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d("赵", "xima 连接了");
                mxiMaMusicService = IMusicPlayer.Stub.asInterface(service);
                try {
                    mxiMaMusicService.registerListener(mPlayerListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d("赵", "断开啦");
            }
        };
        Intent intent = new Intent(mContext, ExoplalyerService.class);
        // startService keeps the service running independently of this binding, and
        // BIND_AUTO_CREATE creates it if needed.
        mContext.startService(intent);
        mContext.bindService(intent, ximamConnection, Context.BIND_AUTO_CREATE);
    }

    MyXiMaHandler myXiMaHandler;

    //车机在播放的情况
    public static void theTrackWhichCarIsPlaying(CommTrackBean item) {
        // The car reports its track: it becomes current, the status becomes CarIsPlaying, and
        // CarIsPlaying is emitted as an event code.
        XiMaPlayManager.currentCommTrackBean=item;
        PlayStatus= CarIsPlaying;
        commTrackBeanPublishSubject.onNext(CarIsPlaying);
    }
    //车机在播放的情况
    public static void theTrackWhichCarIsPlaying() {
        // Without a current track nothing changes and no event is emitted.
        if(null!=XiMaPlayManager.currentCommTrackBean){
            PlayStatus= CarIsPlaying;
            commTrackBeanPublishSubject.onNext(CarIsPlaying);
        }
    }
    /**
     * Adopts the car's list: the ids, type and source are replaced, both lists are rebuilt and
     * shuffled, and a non-QQ car track pauses the QQ player and clears its cached id string. The
     * status becomes CarIsPlaying.
     */
    public void updateCurrentTracksByCar(List<CommTrackBean> currentListCar, CommTrackBean commTrackCar,String tempCurrentType, String tempSource, String tempParanentId) {
        List<CommTrackBean> listcar=new ArrayList<CommTrackBean>();
        listcar.addAll(currentListCar);
        paranentId=tempParanentId;
        currentType=tempCurrentType;
        source=tempSource;
        currentTracks.clear();
        currentTracksRander.clear();
        currentTracks.addAll(listcar);
        currentTracksRander.addAll(listcar);
        Collections.shuffle(currentTracksRander);
        if(!commTrackCar.getSource().equals(QQSource)){

            if (qqMusicManager != null) {
                qqMusicManager.pauseMusic();
                QQMusicManager.currentSongListString = "";
            }
        }
        currentCommTrackBean= commTrackCar;
        PlayStatus = CarIsPlaying;
        // The radio flags are reset only when the track has no start time or its duration is -1.
        if (currentCommTrackBean.getStartTime() == null || currentCommTrackBean.getStartTime().equals("") || currentCommTrackBean.getDuration() == -1) {
            radioCanNext = true;
            radioCanPre = true;
        }
        Log.d("赵",  currentTracks.size() + "currentTracks.size()");
        commTrackBeanPublishSubject.onNext(CarIsPlaying);
    }

    /**
     * Makes the car's track current as not playing, and reopens both radio directions when it has
     * no timing information.
     */
    public static void theTrackWhichCarIsNotPlaying(CommTrackBean item) {
        XiMaPlayManager.currentCommTrackBean=item;
        PlayStatus=NotPlaying;
        commTrackBeanPublishSubject.onNext(NotPlaying);
        if (item.getStartTime() == null || item.getStartTime().equals("") || item.getDuration() == -1) {
            radioCanNext = true;
            radioCanPre = true;
        }
    }
    public static void theTrackWhichCarIsNotPlaying() {
        PlayStatus= NotPlaying;
        commTrackBeanPublishSubject.onNext(NotPlaying);
    }

    /**
     * e.g. arguments s, t, m, c, "1" give collectionInfor "s|t|m|c|1" before RefreshForCollect is
     * emitted.
     */
    public static void noticeToFreshCollectStatus(String source, String collectionType, String musicid, String collectionId, String collectionStatus) {
        collectionInfor = source + "|" + collectionType + "|" +musicid+ "|" + collectionId + "|" + collectionStatus;
        commTrackBeanPublishSubject.onNext(RefreshForCollect);
    }

    public static void noticeToFreshCollectStatus() {
        commTrackBeanPublishSubject.onNext(RefreshForCollect);
    }


    /**
     * Stamps the last play time on the bean passed in, then skips ids "-1", non-music types, empty
     * sources and QQSource. A copy keyed userId|id is saved with isPlay 0.
     */
    public void updateHistoryDatabase(CommTrackBean commTrackBean) {
        commTrackBean.setLastPlayTime(new Date().getTime());
        if(commTrackBean.getId().equals("-1")||commTrackBean.getUserandTrackId().equals("-1")){
            return;
        }else if((!commTrackBean.getType().equals(MusicType))){
            return;
        }else if(commTrackBean.getSource().length()==0){
            return;
        }else if(commTrackBean.getLastPlayTime()==0){
            return;
        }else if(commTrackBean.getSource().equals(QQSource)){
            return;
        }else {
            CommTrackBean commTrackHistory = new CommTrackBean();
            commTrackHistory.setUserId(commTrackBean.getUserId());
            commTrackHistory.setId(commTrackBean.getId());
            commTrackHistory.setSource(commTrackBean.getSource());
            commTrackHistory.setUserandTrackId(commTrackBean.getUserId() + "|" + commTrackBean.getId());
            commTrackHistory.setAlbumCoverUrlSmall(commTrackBean.getAlbumCoverUrlSmall());
            commTrackHistory.setAlbumId(commTrackBean.getAlbumId());
            commTrackHistory.setAlbumTitle(commTrackBean.getAlbumTitle());
            commTrackHistory.setAnnouncerName(commTrackBean.getAnnouncerName());
            commTrackHistory.setAvatarUrl(commTrackBean.getAvatarUrl());
            commTrackHistory.setTrackTitle(commTrackBean.getTrackTitle());
            commTrackHistory.setTrackCoverUrlSmall(commTrackBean.getTrackCoverUrlSmall());
            commTrackHistory.setTackBufferAddress(commTrackBean.getTackBufferAddress());
            commTrackHistory.setCanDownload(commTrackBean.getCanDownload());
            commTrackHistory.setType(commTrackBean.getType());
            commTrackHistory.setTackWebUrl(commTrackBean.getTackWebUrl());
            commTrackHistory.setDuration(commTrackBean.getDuration());
            commTrackHistory.setIsPlay(0);
            commTrackHistory.setTapname(commTrackBean.getTapname());
            commTrackHistory.setLastPlayTime(new Date().getTime());
            CommTrackDaoOpe.saveData(mContext, commTrackHistory);
            // With no logged-in user the cleanup below is skipped.
            // Rows returned by queryOldData for this user, type and source are deleted after each
            // save.
            User user = UserManager.INSTANCE.getUser();
            if (user == null) {
                return;
            }
            List<CommTrackBean> commTrackBeansTemp =
                    CommTrackDaoOpe.queryOldData(mContext, user.getUuid(), currentType, source);
            if ((commTrackBeansTemp != null) && (commTrackBeansTemp.size() > 0)) {
                CommTrackDaoOpe.deleteData(mContext, commTrackBeansTemp);
            }
        }

    }

    /**
     * Saves the counter as uuid|day|seconds, the format getDailyPlayTotalSecond reads. It
     * unregisters and unbinds the service, destroys both other players, resets the lists, status,
     * mode and connection, and clears instance so getInstance builds anew.
     */
    public void destroy() {
        Calendar ca = Calendar.getInstance();//获取系统当前时间
        String thisday = "" + ca.get(Calendar.YEAR) + "-" + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DATE);
        User user =UserManager.INSTANCE.getUser();
        if (user != null) {
            String userIdTemp = user.getUuid();
            SPUtils.put(mContext, "userDailyPaly", userIdTemp + "|" + thisday + "|" + dailyPlayTotalSecond);
        }
        try {
            if(null != mxiMaMusicService) {
                mxiMaMusicService.unregisterListener(mPlayerListener);
                mPlayerListener = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Pending handler messages are removed before the reference is dropped.
        myXiMaHandler.removeCallbacksAndMessages(null);
        myXiMaHandler = null;
        mContext.unbindService(ximamConnection);
        noticeHandler = null;
        siBiChiPlayManager.destroy();

        //qq音乐资源释放
        qqMusicManager.stopMusic();
        qqMusicManager.setHandCloseFlag(true);
        qqMusicManager.onDestroy();
        qqMusicManager = null;
        currentCommTrackBean = null;
        currentTracksRander.clear();
        currentTracks.clear();
        PlayStatus = NotPlaying;
        paranentId = "";
        Error = "";
        MUSIC_CURRENT_MODE = MUSIC_PLAY_MODE_REPEAT;
        // currentType, source, ifStop and dailyPlayTotalSecond are not reset here.
        connectionStatus = 0;
        instance = null;
    }

    /**
     * After destroy, qqMusicManager is null, so the callback is not passed on.
     */
    public void setAIDLAuthCallback(QQMusicManager.NeedStartAIDLAuth auth) {
        Log.d("赵","qqMusicManager is null:"+(qqMusicManager == null));
        if (null != qqMusicManager) {
            qqMusicManager.setNeedStartAIDLAuth(auth);
        }
    }
}
