/*
 * Holds the app-wide playback state in static fields and routes play, pause, resume, seek, skip
 * and stop requests to a back end chosen by the track's source and type: the bound IMusicService,
 * LocalPlayerManager or QQMusicManager. When car play state is 1, it updates state without calling
 * any back end. Service messages reach PlayerHandler through the IPlayerCallback stub, and QQ
 * events reach the listener set in the constructor; both update the statics and pass integer codes
 * to eventBus, whose consumer from initEventBus adjusts playState, stopped, errorMessage and
 * dailyPlayCount. playList and shuffledPlayList hold the same tracks in list order and shuffled
 * order, and listMode picks which one next/previous walks. getInstance builds the singleton
 * lazily, and release persists the daily count, unbinds, resets the statics and clears instance.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import a.a.d.e_2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.IMusicService;
import com.draroren.ag35.remotekey.multimedia.IPlayerCallback;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.helper.TrackDao;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CollectTrackConverter;
import com.draroren.ag35.remotekey.multimedia.utils.DebugLog;
import com.draroren.ag35.remotekey.multimedia.utils.PrefsUtils;
import com.draroren.ag35.remotekey.multimedia.utils.TimeUtils;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.draroren.carassist.bt.user.User;
import com.draroren.carassist.bt.user.UserCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 封装播放控制逻辑，考虑互联，收发消息更新播放相关静态变量。
 */
public class MusicPlayerManager {

	// 当前播放的歌曲名称
	public static String title;
	// 当前播放的trackId
	public static String trackId;
	// 当前播放封面图
	public static String coverUrl;
	// 当前播放时长
	public static int duration;
	// 当前播放时间
	public static String currentPlayTime;
	// 当前剩余时间
	public static String restTime;
	// 当前播放进度
	public static int progress;
	// 当前缓冲进度
	public static int bufferProgress;
	// 当前播放错误信息
	public static String errorMessage = "";
	// 表示当前是否在缓冲
	public static boolean buffering;

	// 当前播放音轨信息
	public static CommTrackBean currentTrack;
	// 当前播放列表。
	static List<CommTrackBean> playList = new ArrayList<>();
	/**
	 * Same entries as playList in random order, walked when listMode is 2001; setPlayList refills
	 * both lists from one source list and shuffles this one, and startTrack inserts a new track
	 * here at a random index.
	 */
	static List<CommTrackBean> shuffledPlayList = new ArrayList<>();

	// 播放服务接口
	public IMusicService musicService;

	// 当前播放音轨的类型，
	public static String currentType;
	// 当前播放音轨的来源，
	public static String currentSource = "";
	/**
	 * Built in bindMusicService and later passed to unbindService by release, so bindMusicService
	 * must have run first (the constructor runs it).
	 */
	ServiceConnection serviceConnection;
	// 播放列表模式：2001 随机，2002 顺序，2003 单曲
	public static int listMode = 2002;
	// 播放状态：9999 播放中，10000 未播放，10001 车机播放中
	private static int playState = 10000;
	// 播放列表标识
	public static String playListKey = "";
	// 是否已经手动停止
	public static boolean stopped = false;
	// 该用户当日已经播放的音轨数
	public static int dailyPlayCount = 0;
	/**
	 * 每日播放
	 */
	public String dailyPlayData = "";
	// 车机端当前状态信息
	private static String statusInfo = "";
	/**
	 * Static so that PlayerHandler, postStatusInfo and the QQ listener can pass codes to it; it is
	 * assigned in initEventBus, so it stays null until the first instance is constructed.
	 */
	private static a.a.i.b_2<Integer> eventBus;
	/**
	 * Application context kept by the constructor so static code can show toasts, start the player
	 * activity and reach the singleton through getInstance(appContext).
	 */
	private static Context appContext;
	/**
	 * Receives every Message forwarded by callback.onMessage; release clears its queue and nulls
	 * it.
	 */
	PlayerHandler handler;
	/**
	 * Binder stub registered with musicService in onServiceConnected and unregistered in release.
	 */
	IPlayerCallback callback;
	/**
	 * Singleton reference; release sets it to null, so the next getInstance builds a new manager
	 * that binds the service again.
	 */
	private static MusicPlayerManager instance;
	// 思必驰电台播放管理器
	LocalPlayerManager localManager;
	// 车机播放状态，1 为车机播放
	private static int carPlayState = 0;
	/**
	 * Set to null by release, so code reaching it through an old reference after release must
	 * check for null, as setQqStateListener does.
	 */
	public QQMusicManager qqManager;
	/**
	 * Created in the constructor with no Looper argument, so posted runnables (toasts, activity
	 * launch, delayed stop, error recheck) run on the thread that first called getInstance.
	 */
	private Handler uiHandler;

	// 是否能返回上一首，电台类型有使用。
	public static boolean canGoPrevious = true;
	// 是否能向前跳一首，电台类型有使用。
	public static boolean canGoNext = true;

	/**
	 * Linear scan by id: with ids [a, b, c] and current b it returns 1, and -1 when the current id
	 * is absent. currentTrack must be non-null or getId throws.
	 */
	public int indexOfCurrentTrack() {
		for (int i = 0; i < playList.size(); i++) {
			if (playList.get(i).getId().equals(currentTrack.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only the first call uses its context argument; it is reduced to the application context so
	 * the singleton does not hold an Activity.
	 */
	public static MusicPlayerManager getInstance(Context context) {
		if (instance == null) {
			instance = new MusicPlayerManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * initEventBus runs before anything else because the service and QQ callbacks below pass codes
	 * to eventBus as soon as they fire.
	 */
	private MusicPlayerManager(Context context) {
		MusicPlayerManager.appContext = context;
		initEventBus();
		bindMusicService();
		if (uiHandler == null) {
			uiHandler = new Handler();
		}
		localManager = LocalPlayerManager.getInstance(context);

		// The stored preference is "user|date|count"; restoreDailyData decides from those three
		// parts whether the saved count still applies.
		dailyPlayData = "" + (String) PrefsUtils.get(appContext, "userDailyPaly", "");
		// 每日播放 用户|日期|已经播放音轨数
		Log.d("DevLog", dailyPlayData + "");
		String[] split = dailyPlayData.split("\\|");
		restoreDailyData(split);
		qqManager = new QQMusicManager(appContext);
		// Every QQ event enters the manager through this listener; it mirrors QQ state into the
		// same statics and codes the service path uses.
		qqManager.setPlaybackCallback(new QQMusicManager.QqMusicEventListener() {
			@Override
			public void onProgress(int total, int current) {
				// Progress from QQ is ignored unless the current track's source is "QQ", so it
				// cannot overwrite another source's progress.
				if (currentTrack == null || !currentTrack.getSource().equals("QQ")) {
					return;
				}
				// The first argument is treated as elapsed seconds and the second as length: 30
				// and 120 give play time 30 s, rest time (120 - 30) = 90 s and progress 3000 / 120
				// = 25.
				currentPlayTime = TimeUtils.formatTime(total * 1000L);
				restTime = TimeUtils.formatTime((current - total) * 1000L);
				progress = (int) ((float) (total * 100) / current);
				errorMessage = "";// 置空
				// Code 270 makes the eventBus consumer add one to dailyPlayCount while it is under
				// 600.
				eventBus.a_(270);
			}

			@Override
			public void onCloseResult(HashMap<String, Object> arguments) {
				// A close result is only logged when its code is not "0"; nothing else changes.
				if (!arguments.get("code").toString().equals("0")) {
					Log.d("Dev", "QQ音乐关闭失败");
				}
			}

			// 获取当前播放列表的回调
			@Override
			public void onCurrentList(HashMap<String, Object> arguments) {
				Log.d("Dev", "callGetCorrentList 触发" + arguments.get("code").toString());
				if (arguments.get("code") != null && arguments.get("code").toString().equals("0")) {
					// A JSON array string of length 2 or less, such as "[]", is treated as no list
					// and goes to the else branch.
					if (arguments.get("albumListString") != null && arguments.get("albumListString").toString().length() > 2) {
						Log.d("Dev", "callGetCorrentList 触发对比");
						List<CommTrackBean> commTrackBeans;
						String albumListString = arguments.get("albumListString").toString();
						JsonParser jsonParser = new JsonParser();
						JsonElement jsonElement = jsonParser.parse(albumListString);
						JsonArray asJsonArray = jsonElement.getAsJsonArray();
						commTrackBeans = CollectTrackConverter.toTrackList(asJsonArray);
						// Concatenates the QQ ids in list order into one key; comparing it with
						// QQMusicManager.currentSource detects whether the QQ queue really
						// changed.
						String ids = "";
						for (int i = 0; i < commTrackBeans.size(); i++) {
							ids = ids + CollectTrackConverter.toQqId(commTrackBeans.get(i).getId());
						}
						// The local lists are replaced only when that key differs, or when the
						// stored key is shorter than two characters and so holds no usable list
						// yet.
						if (!QQMusicManager.currentSource.equals(ids) || QQMusicManager.currentSource.length() < 2) {
							// currentTrack must be non-null here; its type and source are copied
							// so later dispatch treats the new list as QQ music.
							if (!currentTrack.getType().equals(currentType) || !currentTrack.getSource().equals(currentSource)) {
								currentType = currentTrack.getType();
								currentSource = currentTrack.getSource();

							}

							playListKey = "QQ_MUSIC|" + "album" + "|" + "unknow";
							playList.clear();
							shuffledPlayList.clear();
							playList.addAll(commTrackBeans);
							shuffledPlayList.addAll(commTrackBeans);
							// Both lists get the same converted tracks, and only shuffledPlayList
							// is shuffled, keeping the two in step for listMode 2001.
							Collections.shuffle(shuffledPlayList);

							eventBus.a_(10003);
							// The key is stored after code 10003 is passed, so a repeat of the
							// same queue is skipped by the comparison above.
							QQMusicManager.currentSource = ids;
						}

					} else {
						Log.d("Dev", "播放器跳转" + (boolean) arguments.get("openActiivty"));
						// The boolean cast unboxes the value, so an "openActiivty" entry that is
						// missing at this point throws NullPointerException.
						if ((boolean) arguments.get("openActiivty")) {
							// The 500 ms delay lets the track from onPlayInfo settle before the
							// player screen opens with it as the "item" extra.
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent j = new Intent(appContext, MusicPlayerActivity3.class);
									j.putExtra("item", currentTrack);
									// The activity is started from the application context, which
									// Android only allows with FLAG_ACTIVITY_NEW_TASK.
									j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									appContext.startActivity(j);
								}
							}, 500l);
						}

					}
				} else if (arguments.get("code") != null && !arguments.get("code").toString().equals("0")
						&& !arguments.get("code").toString().equals("109") && !arguments.get("code").toString().equals("107")) {
					// QQ音乐的错误码
					String ERROR_CODE = "";
					if (arguments.containsKey("code")) {
						ERROR_CODE = arguments.get("code").toString();
					}
					// Code 1030 does nothing in the switch but opens the player below; 1031 to
					// 1033 jump to another track; any other code shows a toast with the code.
					switch (ERROR_CODE) {
						case "1030":
							break;
						case "1031":
						case "1032":
						case "1033":
							Log.w("XiMaPlayManager", "错误（" + ERROR_CODE + "）,QQ音乐10版本不会自动切换到下一首，手动切换之");
							String qqMusicVersionName = qqManager.getQQMusicVersionName(context);
							if (playList.size() != 0) {
								// Picks a random playlist index and always records it with
								// setPlayIndex, but only starts playback from it when the QQ Music
								// version name starts with "10.".
								int index = new Random().nextInt(playList.size());
								qqManager.setPlayIndex(index);
								if (qqMusicVersionName != null && qqMusicVersionName.startsWith("10.")) {
									qqManager.playFromIndex(index);
								}
							}
							break;
						default:
							String finalERROR_CODE = ERROR_CODE;
							// The toast is posted through uiHandler after 20 ms, so it is shown on
							// that handler's thread whatever thread delivered the callback.
							uiHandler.postDelayed(() -> showErrorToast("当前网络不畅，或session过期，错误码：", finalERROR_CODE), 20L);
							break;
					}

					// 错误码1030时打开播放页
					if (ERROR_CODE.equals("1030")) {
						if ((boolean) arguments.get("openActiivty")) {
							uiHandler.postDelayed(() -> openPlayerActivity(), 500L);
						}
					}
				}

			}

			// Toast text is prefix and detail joined directly, for example the network message
			// followed by the error code.
			private void showErrorToast(String prefix, String detail) {
				Toast.makeText(MusicPlayerManager.appContext, prefix + detail, Toast.LENGTH_SHORT).show();
			}

			// Same launch as the inline runnable above: the current track as the "item" extra and
			// a new task because the context is not an Activity.
			private void openPlayerActivity() {
				Intent j = new Intent(MusicPlayerManager.appContext, MusicPlayerActivity3.class);
				j.putExtra("item", currentTrack);
				j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MusicPlayerManager.appContext.startActivity(j);
			}

			@Override
			public void onPlayInfo(HashMap<String, Object> arguments) {

				// Only a "0" code with a "currentTrack" entry updates state; "-100", "100" and
				// every other code, including a missing one, are handled below.
				if (arguments.get("code") != null && arguments.get("code").toString().equals("0") && arguments.get("currentTrack") != null) {

					Log.d("QQ回调", arguments.get("curPlayState").toString());
					// A paused report ("0") is dropped unless QQ is already the current source, so
					// QQ cannot replace another source's track just by reporting that it is
					// paused.
					if (arguments.get("curPlayState").toString().equals("0") && !currentSource.equals("QQ")) {
						return;
					}
					JsonObject currentSong = (JsonObject) arguments.get("currentTrack");

					// duration and CurrentPlayTime are whole seconds; Integer.parseInt throws if
					// either is missing or not numeric.
					duration = Integer.parseInt(arguments.get("duration").toString());
					currentTrack = CollectTrackConverter.toTrack(currentSong, duration);

					currentPlayTime = arguments.get("CurrentPlayTime").toString();
					int a = Integer.parseInt(currentPlayTime);
					currentPlayTime = TimeUtils.formatTime(a * 1000L);
					restTime = TimeUtils.formatTime((duration - a) * 1000L);
					// Example: 45 s played of 180 s gives progress 4500 / 180 = 25 and rest time
					// 135 s.
					progress = (int) ((float) (a * 100) / duration);
					currentType = currentTrack.getType();
					currentSource = currentTrack.getSource();
					errorMessage = "";// 置空
					// State "1" means playing: QQ's index is synced to the local position,
					// playState becomes 9999, and code 280 makes the consumer call saveToHistory,
					// which returns early for QQ tracks.
					if (arguments.get("curPlayState").toString().equals("1")) {
						int currentIndex = indexOfCurrentTrack();
						if (currentIndex != -1) {
							qqManager.setPlayIndex(currentIndex);
						}
						currentTrack.setIsPlay(1);
						playState = 9999;
						eventBus.a_(280);
						eventBus.a_(10004);
					} else {
						// Any state other than "1" marks the track as not playing and passes 259,
						// which the consumer uses to reset playState and clear errorMessage.
						currentTrack.setIsPlay(0);
						playState = 10000;
						eventBus.a_(259);
					}
					// "2" always refetches the QQ queue while playing; "0" refetches it only when
					// no queue key has been stored yet, and the answer arrives in onCurrentList.
					if (arguments.get("needCheckListChange").toString().equals("2") && playState == 9999) {
						qqManager.getPlayList("TOUCH_TYPE_TOUCH_SCREEN");
					} else if (arguments.get("needCheckListChange").toString().equals("0") && playState == 9999) {

						if (QQMusicManager.currentSource.length() < 2) {
							qqManager.getPlayList("TOUCH_TYPE_TOUCH_SCREEN");
						}
					}

				} else if (arguments.get("code") != null && arguments.get("code").toString().equals("-100")) {
					// QQ reported that its service closed; the 259 code resets playState to 10000.
					eventBus.a_(259);
					Toast.makeText(appContext, "QQ音乐服务关闭，失去连接", Toast.LENGTH_SHORT).show();
				} else if (arguments.get("code") != null && arguments.get("code").toString().equals("100")) {
					Log.d("Dev", "100错误");
					// On code 100 the QQ queue is replayed from the local list, but only while a
					// QQ track is current and the list is not empty.
					if (currentTrack != null && currentSource.equals("QQ")) {
						if (getPlayList().size() > 0) {
							Log.d("Dev", "100错误处理1");
							// A copy is passed because setPlayList clears playList before it reads
							// the list; passing playList itself would leave nothing to play.
							setPlayList(new ArrayList<>(getPlayList()), currentTrack, "音乐", "QQ", playListKey,
									"TOUCH_TYPE_TOUCH_SCREEN");
						}

					}
				} else {
					// Reached for every code except "0", "-100" and "100", including a missing
					// code.
					Toast.makeText(appContext, "QQ音乐连接错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPlayModeChanged(int mode) {
				// QQ modes map to local ones as 0 to 2002 (order), 1 to 2003 (single) and 2 to
				// 2001 (random); any other value leaves listMode unchanged.
				switch (mode) {
					case 0:
						listMode = 2002;
						break;
					case 1:
						listMode = 2003;
						break;
					case 2:
						listMode = 2001;
						break;
				}

				// 275 is passed even when the mode was not recognised.
				eventBus.a_(275);
			}

			@Override
			public void onCollectResult(HashMap<String, Object> arguments) {
				// Only a successful collect is forwarded; the "ifFav" boolean becomes "1" or "0"
				// as the last status field.
				if ((boolean) arguments.get("isSuccess")) {
					Log.d("Dev", "回调了");
					postStatusInfo(arguments.get("source").toString(), arguments.get("collectionType").toString(),
							arguments.get("musicId").toString(), arguments.get("addr").toString(),
							((boolean) arguments.get("ifFav")) ? "1" : "0");
				}
			}
		});
	}

	/**
	 * 恢复每日播放信息
	 */
	public void restoreDailyData(String[] split) {
		// Fewer than three parts resets the count to 0; with no logged-in user it returns and
		// leaves dailyPlayCount unchanged; a different user or date also resets it to 0.
		if (split.length < 3) {
			dailyPlayCount = 0;
		} else {
			User user = UserCache.Holder.getUser();
			if (user == null) {
				return;
			}
			String userid = user.getUserId();
			if (split[0].equals(userid)) {
				Calendar today = Calendar.getInstance();
				// Builds year-month-day with unpadded numbers and Calendar.MONTH plus one, because
				// that field is zero-based; release must write the date in exactly this format or
				// every restore resets to 0.
				String t = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH);

				if (t.equals(split[1])) {
					try {
						// A count that is not a number falls back to 0 instead of failing
						// construction.
						dailyPlayCount = Integer.parseInt(split[2]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						dailyPlayCount = 0;
					}

				} else {
					dailyPlayCount = 0;
				}
			} else {
				dailyPlayCount = 0;
			}
		}

	}

	/**
	 * Assigns eventBus and registers a consumer for it; the consumer casts each received object to
	 * Integer, so only Integer codes may be passed to eventBus.
	 */
	public void initEventBus() {
		// 注册事件，处理播放状态变化的事件
		(eventBus = a.a.i.b_2.b()).a(new e_2() {
			@Override
			public void accept(Object r) throws Exception {
				handleEvent((Integer) r);
			}

			// Reacts to each code by updating the shared statics only; it never calls a back end,
			// except through playAdjacentById for one error.
			public void handleEvent(Integer playEventCode) throws Exception {
				if (playEventCode == 272) {
					Log.d("Dev2", playEventCode + "缓冲中ON_BUFFER_PROGRESS");
				}
				switch (playEventCode) {
					// 276 marks playback as stopped; for the error text containing "what = 8,
					// extra = -1004" on a track that is not "电台", the id after "|" in errorMessage
					// is skipped by playing its neighbour.
					case 276:
						Log.d("Dev2accE", errorMessage);
						playState = 10000;
						if (errorMessage.contains("Player Status Exception, what = 8, extra = -1004")
								&& currentTrack != null && !currentTrack.getType().equals("电台")) {
							String[] split = errorMessage.split("\\|");
							// Messages without a "|" part carry no id, so nothing is skipped for
							// them.
							if (split.length >= 2) {
								playAdjacentById(split[1]);
							}
						} else if (errorMessage.contains("停止失败")) {
							Log.d("Dev2accE", errorMessage);
						}
						break;
					case 271:
						// 271 clears the error and the stopped flag, so resume works again after a
						// track finishes.
						playState = 10000;
						errorMessage = "";
						stopped = false;
						break;
					case 260:
						playState = 10000;
						// 260 sets stopped, which makes resume return without doing anything until
						// code 271 or 280 clears the flag.
						stopped = true;
						playListKey = "";
						break;
					case 259:
						playState = 10000;
						errorMessage = "";
						break;
					case 270:
						// The 600 cap keeps the stored daily count bounded however many progress
						// codes arrive.
						if (dailyPlayCount < 600) {
							dailyPlayCount += 1;
						}
						break;
					case 280:
						// In car mode a non-QQ track counts as playing on the car (10001); QQ and
						// phone playback count as 9999.
						if (getCarPlayState() == 1 && !currentSource.equals("QQ")) {
							playState = 10001;
						} else {
							playState = 9999;
						}
						// Each 280 records the current track in history and resets progress and
						// stopped for the new track.
						getInstance(appContext).saveToHistory(currentTrack);
						errorMessage = "";
						progress = 0;
						stopped = false;
						break;

				}
			}
		}).e();
	}

	/**
	 * Protected so only this class and its package change the play state through a method; reads
	 * go through getPlayState.
	 */
	protected static void setPlayState(int state) {
		playState = state;
	}

	public static int getPlayState() {
		return playState;
	}

	/**
	 * 播放选中的点
	 * 
	 * @param track
	 */
	public void playTrack(CommTrackBean track, final String type, final String source) {
		// Delegates with an empty touch type, which startTrack does not read.
		startTrack(track, type, source, "");
	}

	/**
	 * The parameter shadows the static currentTrack, so the static is always written as
	 * MusicPlayerManager.currentTrack in this method.
	 */
	public void startTrack(final CommTrackBean currentTrack, final String type, final String source, final String touchType) {
		// Re-selecting the current track resumes it first; the loop below then decides whether it
		// must also be restarted.
		if (MusicPlayerManager.currentTrack != null) {
			if (currentTrack.getId().equals(MusicPlayerManager.currentTrack.getId())) {
				resume();
			}
		}
		Log.d("Dev", "currentType" + MusicPlayerManager.currentType + "type" + type);
		// A change of type empties both lists and seeds them with this track alone, so a new
		// category never mixes with the old one.
		if (!type.equals(MusicPlayerManager.currentType)) {
			// 类型改变后，要清空列表。
			MusicPlayerManager.currentType = type;
			MusicPlayerManager.currentSource = source;
			shuffledPlayList.clear();
			playList.clear();
			shuffledPlayList.add(currentTrack);
			playList.add(currentTrack);

		}
		boolean needPlay = true;
		boolean needAddToPlayList = true;
		String currentTrackId = getCurrentTrackId();
		int posiInterface = 0;
		// One pass finds the current track's index and whether the requested track is already
		// listed.
		for (int i = 0; i < playList.size(); i++) {
			if (currentTrackId != null && playList.get(i).getId().equals(MusicPlayerManager.currentTrack.getId())) {
				posiInterface = i;
			}
			if (currentTrack.getId().equals(playList.get(i).getId())) {
				// An already-listed track that is the current one and marked playing only resumes,
				// and in car mode codes 10004 and 280 are passed again; it is not restarted.
				if (currentTrackId != null && getPlayingFlag() == 1 && currentTrack.getId().equals(MusicPlayerManager.currentTrack.getId())) {
					Log.d("Dev2019", "继续播放");
					MusicPlayerManager.instance.resume();

					if (MusicPlayerManager.getCarPlayState() == 1) {

						eventBus.a_(10004);
						eventBus.a_(280);
					}
					needPlay = false;
				}
				needAddToPlayList = false;
			}
		}
		DebugLog.d("DevF", currentTrackId + "||当前播放（未更新前）" + posiInterface + "||需要播放本传入的曲目" + needPlay + "||该曲目需要加入到列表中吗？" + needAddToPlayList);
		if (needAddToPlayList) {
			// A new track is inserted right after the current one: with [a, b, c] and current b,
			// track d gives [a, b, d, c]. An empty list puts it at index 0.
			int position = playList.size() == 0 ? 0 : posiInterface + 1;
			playList.add(position, currentTrack);
			Random r = new Random();
			// In the shuffled list the new track goes to a random index in 0..size-1, or 0 when
			// the list is empty.
			int position1 = shuffledPlayList.size() == 0 ? 0 : r.nextInt(shuffledPlayList.size());
			shuffledPlayList.add(position1, currentTrack);
		}

		if (needPlay) {
			DebugLog.d("DevF", currentTrackId + "||车机连接转台" + (getCarPlayState() == 1));
			// startPlayback picks the back end or car mode; it is skipped only when the track was
			// already playing.
			startPlayback(currentTrack);
		}
	}

	/**
	 * 按手机端进度标记向前或者后退一首
	 * 
	 * @param toNext
	 *            1 下一首，-1 上一首
	 */
	public void skipTrack(final int toNext) {
		// Uses the touch-screen touch type.
		skipTrack(toNext, "TOUCH_TYPE_TOUCH_SCREEN");
	}

	/**
	 * 按手机端进度标记向前或者后退一首
	 * 
	 * @param toNext
	 *            1 下一首，-1 上一首
	 */
	public void skipTrack(final int toNext, final String touchType) {

		// Without a current track or list a toast asks for a list and nothing is skipped.
		if (MusicPlayerManager.currentTrack == null || MusicPlayerManager.playList == null || MusicPlayerManager.playList.size() == 0) {
			Toast.makeText(appContext, "当前无播放列表，请先选择播放列表", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only "电台" tracks with source "喜马拉雅" and an album id other than "1", "2", "3" or
		// "radioSearch" obey the canGoPrevious and canGoNext flags set by startPlayback.
		if (MusicPlayerManager.currentTrack.getType().equals("电台")
				&& MusicPlayerManager.currentTrack.getSource().equals("喜马拉雅")) {
			if (!currentTrack.getAlbumId().equals("1") && !currentTrack.getAlbumId().equals("2") && !currentTrack.getAlbumId().equals("3")
					&& !currentTrack.getAlbumId().equals("radioSearch")) {
				if (!MusicPlayerManager.canGoPrevious && toNext == -1) {
					Toast.makeText(appContext, "当前已是最早节目", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!canGoNext && toNext == 1) {
					Toast.makeText(appContext, "当前已是最新节目", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		// setPlayState is true here, marking a manual skip, so the step below follows the list
		// even in single mode.
		playAdjacentTrack(MusicPlayerManager.currentTrack, toNext, true, touchType);
	}

	/**
	 * 按逻辑播放上一首或下一首
	 * 
	 * @param toNext
	 *            1 下一首，-1 上一首
	 */
	public void playAdjacentTrack(CommTrackBean mTrack, int toNext, boolean setPlayState, String touchType) {
		// Same guard as skipTrack, because PlayerHandler calls this method directly when a track
		// finishes.
		if (MusicPlayerManager.currentTrack == null || MusicPlayerManager.playList == null || MusicPlayerManager.playList.size() == 0) {
			Toast.makeText(appContext, "当前无播放列表，请先选择播放列表", Toast.LENGTH_SHORT).show();
			return;
		}

		// QQ keeps its own queue, so only previous or next is forwarded to it; toNext -1 means
		// previous and any other value means next.
		if (currentTrack.getSource().equals("QQ")) {

			if (toNext == -1) {
				qqManager.playPrevious();
			} else {
				qqManager.playNext();
			}

		} else {
			List<CommTrackBean> commTrackBeans = new ArrayList<>();
			// With no reference track, playback starts from the first entry of the list chosen by
			// listMode.
			if (mTrack == null) {
				if (shuffledPlayList.size() > 0 && playList.size() > 0) {
					commTrackBeans = (listMode == 2001) ? shuffledPlayList : playList;
					mTrack = commTrackBeans.get(0);
				}
			} else {
				CommTrackBean nextTrack = null;
				if (!mTrack.getType().equals("电台")) {

					// Random mode walks shuffledPlayList with wrap-around: in a list of 4, index 3
					// with toNext 1 gives 0, and index 0 with toNext -1 gives 3.
					if (listMode == 2001 && shuffledPlayList != null) {
						commTrackBeans = shuffledPlayList;

						for (int i = 0; i < commTrackBeans.size(); i++) {
							final boolean b = mTrack != null && mTrack.getId().equals(commTrackBeans.get(i).getId());
							if (b) {
								if (commTrackBeans.size() == 1) {
									nextTrack = commTrackBeans.get(0);
								} else {
									if (i == commTrackBeans.size() - 1) {
										// 当前播放的是最后一首
										nextTrack = commTrackBeans.get((toNext == 1) ? 0 : i + toNext);
									} else if (i == 0) {
										// 当前播放的是第一首
										nextTrack = commTrackBeans.get((toNext == 1) ? i + toNext : commTrackBeans.size() - 1);
									} else {
										// 当前播放的不是第一首也不是最后一首
										nextTrack = commTrackBeans.get(i + toNext);
									}
								}

							}
						}
						mTrack = nextTrack;
					} else if (playList != null) {

						// Order mode, or any manual skip, walks playList. For an automatic finish
						// (setPlayState false) in mode 2003 neither branch changes mTrack, so the
						// finished track is replayed.
						if (setPlayState || listMode == 2002) {
							for (int i = 0; i < playList.size(); i++) {
								final boolean b = mTrack != null && mTrack.getId().equals(playList.get(i).getId());
								if (b) {
									// A single-entry list always yields that entry, whichever
									// direction is asked.
									if (playList.size() == 1) {
										nextTrack = playList.get(0);
									} else {
										if (i == playList.size() - 1) {
											// 当前播放的是最后一首
											nextTrack = playList.get((toNext == 1) ? 0 : i + toNext);
										} else if (i == 0) {
											// 当前播放的是第一首
											nextTrack = playList.get((toNext == 1) ? i + toNext : playList.size() - 1);
										} else {
											// 当前播放的不是第一首也不是最后一首
											nextTrack = playList.get(i + toNext);
										}
									}

									DebugLog.d("Dev列表", mTrack.getId() + "||" + playList.get(i).getId() + "||" + playList.size() + "||" + nextTrack.getId());
								}
							}
							mTrack = nextTrack;
						} else if (listMode != 2003) {
							// 单曲模式自动播完时保持当前音轨
							mTrack = nextTrack;
						}

					} else {
						mTrack = nextTrack;
					}
				} else {
					// "电台" tracks always walk playList in list order, whatever listMode is.
					for (int i = 0; i < playList.size(); i++) {
						final boolean b = mTrack != null && mTrack.getId().equals(playList.get(i).getId());
						if (b) {
							if (playList.size() == 1) {
								nextTrack = playList.get(0);
							} else {
								if (i == playList.size() - 1) {
									// 当前播放的是最后一首
									nextTrack = playList.get((toNext == 1) ? 0 : i + toNext);
								} else if (i == 0) {
									// 当前播放的是第一首
									nextTrack = playList.get((toNext == 1) ? i + toNext : playList.size() - 1);
								} else {
									// 当前播放的不是第一首也不是最后一首
									nextTrack = playList.get(i + toNext);
								}
							}

						}
					}
					mTrack = nextTrack;

				}

				// A reference track not found in its list falls back to the first entry of the
				// list chosen by listMode.
				if (mTrack == null) {
					if (shuffledPlayList.size() > 0 && playList.size() > 0) {
						commTrackBeans = (listMode == 2001) ? shuffledPlayList : playList;
						mTrack = commTrackBeans.get(0);
					}
				}
			}
			// A null track still reaches startPlayback, which reports it through errorMessage and
			// code 276.
			startPlayback(mTrack);
		}

	}

	/**
	 * 跳过指定ID的音轨，播放与其相邻的音轨
	 * 
	 * @param id
	 *            要跳过的音轨ID
	 */
	public void playAdjacentById(String id) {

		// Lists shorter than three are ignored, because the track being skipped and the current
		// one must leave a third choice.
		if (playList == null || playList.size() < 3) {
			return;
		}

		// If the id is not found, position stays 0 and is treated as the failed slot.
		int position = 0;
		int interfacePosi = 0;
		// Both lists hold the same entries, so playList.size() bounds indexes in either list.
		if (listMode == 2001) {
			for (int i = 0; i < shuffledPlayList.size(); i++) {
				if (currentTrack != null) {

					if (currentTrack.getId().equals(shuffledPlayList.get(i).getId())) {
						interfacePosi = i;
					}
					if (id.equals(shuffledPlayList.get(i).getId())) {
						position = i;
					}
				}
			}
		} else {
			for (int i = 0; i < playList.size(); i++) {
				if (currentTrack != null) {
					if (currentTrack.getId().equals(playList.get(i).getId())) {
						interfacePosi = i;
					}
					if (id.equals(playList.get(i).getId())) {
						position = i;
					}
				}
			}
		}
		// The step continues in the direction from the current track to the failed one: current 2
		// and failed 2 give 1, and current 2 and failed 3 give 4 in a list of 5.
		if (interfacePosi >= position) {
			position--;
			// Wrapping never lands back on the current track: failed 0 with the current track last
			// gives size - 2, otherwise size - 1.
			if (position < 0) {
				if (interfacePosi == playList.size() - 1) {
					position = playList.size() - 2;
				} else {
					position = playList.size() - 1;
				}
			}
		} else if (interfacePosi < position) {
			position++;
			// Past the end it wraps to 0, or to 1 when the current track is at 0; for example
			// current 0, failed 4, size 5 gives 1.
			if (position >= playList.size()) {
				if (interfacePosi == 0) {
					position = 1;
				} else {
					position = 0;
				}
			}
		}
		if (listMode == 2001) {
			startPlayback(shuffledPlayList.get(position));
		} else {
			startPlayback(playList.get(position));
		}
	}

	public static int getCarPlayState() {
		int carPlayState1 = carPlayState;
		return carPlayState1;
	}

	/**
	 * Returns null when there is no current track or it has no id, which startTrack uses to skip
	 * comparisons against the current track.
	 */
	private String getCurrentTrackId() {

		if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getId() != null) {
			return MusicPlayerManager.currentTrack.getId();
		}
		return null;
	}

	/**
	 * Returns 1 only for a current track with an id while playState is 9999 (phone) or 10001
	 * (car); every other case returns 0.
	 */
	public int getPlayingFlag() {
		final boolean playingState = MusicPlayerManager.currentTrack == null || MusicPlayerManager.currentTrack.getId() == null;
		final boolean playStateTwo = playingState;
		if (playStateTwo) {
			return 0;
		}
		switch (MusicPlayerManager.getPlayState()) {
			case 9999:
			case 10001:
				return 1;
			default:
				return 0;
		}
	}

	public List<CommTrackBean> getPlayList() {
		return playList;
	}

	/**
	 * Uses the touch-screen touch type.
	 */
	public void setPlayList(List<CommTrackBean> list, final CommTrackBean mTrack, final String type,
							final String source, final String mPlayListKey) {
		setPlayList(list, mTrack, type, source, mPlayListKey, "TOUCH_TYPE_TOUCH_SCREEN");
	}

	/**
	 * Replaces both lists and plays mTrack. Non-QQ lists are played here; QQ lists are handed to
	 * QQ Music, and its onPlayInfo callback sets currentTrack later.
	 */
	public void setPlayList(List<CommTrackBean> list, final CommTrackBean mTrack, final String type,
							final String source, final String mPlayListKey, final String touchType) {

		// Removes every entry whose id TrackIdRegistry contains, walking backwards so removals do
		// not shift unvisited indexes; this also changes the caller's list.
		for (int i = list.size() - 1; i >= 0; i--) {
			boolean contains = TrackIdRegistry.getInstance().containsId(list.get(i).getId());
			if (contains) {
				list.remove(i);
			}
		}
		if (!type.equals(MusicPlayerManager.currentType) || !source.equals(MusicPlayerManager.currentSource)) {
			MusicPlayerManager.currentType = type;
			MusicPlayerManager.currentSource = source;
		}
		MusicPlayerManager.playListKey = mPlayListKey;

		// Switching to a different track first marks playback as stopped, so startTrack below
		// starts it instead of treating it as already playing.
		if (MusicPlayerManager.currentTrack == null
				|| !MusicPlayerManager.currentTrack.getId().equals(mTrack.getId())) {
			MusicPlayerManager.setPlayState(10000);
		}

		// 随机和顺序列表都添加
		playList.clear();
		// playList gets a copy of the filtered entries here; the QQ branch keeps this and does not
		// touch shuffledPlayList.
		List<CommTrackBean> doList = new ArrayList<>(list);
		playList.addAll(doList);
		if (!mTrack.getSource().equals("QQ")) {
			List<CommTrackBean> doList2 = new ArrayList<>();

			doList2.addAll(list);
			playList.clear();
			shuffledPlayList.clear();
			playList.addAll(doList2);
			shuffledPlayList.addAll(doList2);
			Collections.shuffle(shuffledPlayList);

			// 切换到非QQ数据就暂停QQ播放
			if (qqManager != null) {
				// Any QQ playback is paused so two sources never play at once.
				qqManager.pause();
			}

			MusicPlayerManager.currentTrack = mTrack;

			// In car mode with a non-empty key, 10003 is passed unless the key is "历史" or
			// "album|本地".
			if ((getCarPlayState() == 1) && !mPlayListKey.equals("")) {
				if (!MusicPlayerManager.playListKey.equals("历史")
						&& !MusicPlayerManager.playListKey.equals("album|本地")) {
					MusicPlayerManager.playListKey = mPlayListKey;
					MusicPlayerManager.currentTrack = mTrack;
					DebugLog.d("DevF", playList.size() + "||" + shuffledPlayList.size());
					eventBus.a_(10003);
				}

			}
			// currentTrack already equals mTrack here, so startTrack first calls resume() and then
			// starts playback unless the track is marked as playing.
			startTrack(mTrack, type, source, mPlayListKey);
		} else {
			List<String> qqList = new ArrayList<>();
			String ids = "";
			int qqSelectIndex = 0;
			int localCount = 0;
			int trueLocalCount = 0;
			boolean hasInBoolean = false;
			// Builds the QQ id list and finds the selected entry's index. Entries with an empty id
			// before the match are counted as local and left out of the index QQ receives.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == null || list.get(i).getId().equals("")) {
					if (!hasInBoolean) {
						localCount++;
					}
				}

				if (list.get(i).getId().equals(mTrack.getId())) {
					if (list.get(i).getId() != null && !list.get(i).getId().equals("")) {
						trueLocalCount = i;
					} else {
						trueLocalCount = i;
						qqSelectIndex = 1;
					}
					hasInBoolean = true;
				}
				Log.d("列表", i + "|" + list.get(i).getId() + "|" + list.get(i).getTrackTitle());
				String id = CollectTrackConverter.toQqId(list.get(i).getId());
				ids = ids + id;
				qqList.add(id);
			}
			// Example: ids ["", "", x, y] with y selected give localCount 2 and index 3, so QQ is
			// told to play index 1. If the selected entry itself has an empty id, one is first
			// taken off the local count.
			if (qqSelectIndex != 0) {
				if (localCount >= 1) {
					localCount--;
					trueLocalCount = trueLocalCount - localCount;
				}
			} else {
				trueLocalCount = trueLocalCount - localCount;
			}

			// The last argument of playSongs is true only for the touch-screen touch type.
			if (touchType.equals("TOUCH_TYPE_TOUCH_SCREEN")) {
				getInstance(appContext).qqManager.playSongs(trueLocalCount, qqList, touchType, true);
			} else {
				getInstance(appContext).qqManager.playSongs(trueLocalCount, qqList, touchType, false);
			}
		}
	}

	public void setPlayList(List<CommTrackBean> list, final String type, final String source,
							final String mPlayListKey, final String touchType) {
		// Plays the first entry; an empty list throws IndexOutOfBoundsException.
		CommTrackBean mTrack = list.get(0);
		setPlayList(list, mTrack, type, source, mPlayListKey, touchType);

	}

	/**
	 * 启动播放控制，包括控制车机播放(综合考虑车机互联)，所以可能播放的是车机状态
	 */
	private void startPlayback(final CommTrackBean track) {
		// A null track is reported as an error through code 276. Otherwise "喜马拉雅" radio updates
		// the skip flags, car mode only updates state, and any other track is sent to the back end
		// chosen by its source and type.
		if (track == null) {
			errorMessage = "该曲目无法播放";
			eventBus.a_(276);
			return;
		}
		// 限制下一首播放。
		if (currentType.equals("电台") && MusicPlayerManager.currentSource.equals("喜马拉雅")) {
			if (playList.size() == 1) {
				// 只有一首
				canGoNext = false;
				canGoPrevious = false;
			}
			// Previous is blocked when the track is the first entry of the list that listMode
			// walks.
			if (listMode == 2001 && shuffledPlayList != null) {
				if (track.getId().equals(shuffledPlayList.get(0).getId())) {
					canGoPrevious = false;
				} else {
					canGoPrevious = true;
				}
			} else if (listMode == 2002 && playList != null) {
				if (track.getId().equals(playList.get(0).getId())) {
					canGoPrevious = false;
				} else {
					canGoPrevious = true;
				}
			}
			Long now = new Date().getTime();
			if (track.getStartTime() == null || track.getStartTime().equals("") || track.getDuration() == -1) {
				canGoNext = true;
			} else if ((Long.valueOf(TimeUtils.parseTime(track.getStartTime())) + track.getDuration() * 1000) > now) {
				canGoNext = false;
			} else {
				canGoNext = true;
			}

		} else {
			canGoNext = true;
			canGoPrevious = true;
		}

		// In car mode no back end is called: the track becomes current, playState 10001 is set and
		// codes 10004 and 280 are passed, so the consumer saves history.
		if (getCarPlayState() == 1) {
			// 车机播放时，不调用播放服务。
			if (!track.getSource().equals("QQ")) {
				if (qqManager != null) {
					qqManager.pause();
				}
			}

			MusicPlayerManager.currentTrack = track;
			MusicPlayerManager.setPlayState(10001);
			Log.d("Dev", "已经考虑互联");
			eventBus.a_(10004);
			eventBus.a_(280);

			return;
		}
		// Every "喜马拉雅" type and "本地" and "思必驰" music go to the bound service, "喜马拉雅" tracks always
		// with type "音乐"; "思必驰" radio goes to localManager; QQ tracks are not started here; other
		// pairs start nothing.
		String trackSource = track.getSource();
		String trackType = track.getType();
		if (trackSource.equals("喜马拉雅") && trackType.equals("音乐")) {
			try {
				// musicService is null until onServiceConnected runs, so playback before the
				// binding completes cannot reach the service.
				musicService.play(track, "音乐", "喜马拉雅");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("广播")) {
			try {
				musicService.play(track, "音乐", "喜马拉雅");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("电台")) {
			try {
				musicService.play(track, "音乐", "喜马拉雅");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("本地") && trackType.equals("音乐")) {
			try {
				musicService.play(track, "音乐", "本地");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("音乐")) {
			try {
				musicService.play(track, "音乐", "思必驰");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("电台")) {
			localManager.play(track);
		} else if (trackSource.equals("QQ") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null) {
				// QQ音乐在此不做处理
				MusicPlayerManager.currentTrack.getSource().equals("QQ");
			}
		}
		// After 6030 ms, if nothing is playing and the error text mentions an Exception, 276 is
		// passed again so the consumer retries its skip-on-error handling.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DebugLog.d("Deverror", "error:" + errorMessage);
				if (MusicPlayerManager.getPlayState() == 10000 && errorMessage.contains("Exception")) {
					MusicPlayerManager.setPlayState(10000);
					errorMessage.replace(track.getId(), "");
					eventBus.a_(276);
				}
			}
		}, 6030L);


	}

	/**
	 * 继续播放
	 */
	public void resume() {
		// Uses the touch-screen touch type.
		resume("TOUCH_TYPE_TOUCH_SCREEN");
	}

	/**
	 * Without a current track it reports an error; in car mode a non-QQ track is only marked 10001
	 * and code 280 is passed; after a stop it does nothing until stopped is cleared.
	 */
	public void resume(final String touchType) {

		if (MusicPlayerManager.currentTrack == null) {
			errorMessage = "该曲目无法播放";
			eventBus.a_(276);
			return;
		}

		if (getCarPlayState() == 1 && !currentTrack.getSource().equals("QQ")) {
			MusicPlayerManager.setPlayState(10001);
			eventBus.a_(280);
			return;
		}

		if (stopped) {
			return;
		}
		String trackSource = MusicPlayerManager.currentTrack.getSource();
		String trackType = MusicPlayerManager.currentTrack.getType();
		if (trackSource.equals("喜马拉雅") && trackType.equals("音乐")) {
			try {
				// Service-backed tracks resume by sending action 280 with an empty argument; a
				// RemoteException is reported as error 276.
				musicService.sendAction(280, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("广播")) {
			try {
				musicService.sendAction(280, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("电台")) {
			try {
				musicService.sendAction(280, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("本地") && trackType.equals("音乐")) {
			try {
				musicService.sendAction(280, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("思必驰")) {
				try {
					musicService.sendAction(280, "");
				} catch (RemoteException e) {
					errorMessage = e.getMessage();
					eventBus.a_(276);
				}
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("电台")) {
			// 电台继续播放，无需与RemoteService通信
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("思必驰")) {
				// "思必驰" radio and QQ resume through their own managers instead of the bound
				// service.
				localManager.resume();
			}
		} else if (trackSource.equals("QQ") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("QQ")) {

				qqManager.resume();
			}
		}

	}

	/**
	 * 播放暂停时调用
	 */
	public void pause() {
		// Uses the touch-screen touch type.
		pause("TOUCH_TYPE_TOUCH_SCREEN");
	}

	/**
	 * Mirrors resume with action 259 for service-backed tracks; in car mode it only sets 10000 and
	 * passes 259. Unlike resume it does not check stopped.
	 */
	public void pause(final String touchType) {
		if (MusicPlayerManager.currentTrack == null) {
			errorMessage = "该曲目无法播放";
			eventBus.a_(276);
			return;
		}
		if (getCarPlayState() == 1 && !currentTrack.getSource().equals("QQ")) {
			MusicPlayerManager.setPlayState(10000);
			eventBus.a_(259);
			return;
		}

		String trackSource = MusicPlayerManager.currentTrack.getSource();
		String trackType = MusicPlayerManager.currentTrack.getType();
		if (trackSource.equals("喜马拉雅") && trackType.equals("音乐")) {
			try {
				musicService.sendAction(259, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("广播")) {
			try {
				musicService.sendAction(259, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("电台")) {
			try {
				musicService.sendAction(259, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("本地") && trackType.equals("音乐")) {
			try {
				musicService.sendAction(259, "");
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("思必驰")) {
				try {
					musicService.sendAction(259, "");
				} catch (RemoteException e) {
					errorMessage = e.getMessage();
					eventBus.a_(276);
				}
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("电台")) {
			// 电台暂停，无需与RemoteService通信
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("思必驰")) {
				localManager.pause();
			}
		} else if (trackSource.equals("QQ") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("QQ")) {
				qqManager.pause();
			}
		}
	}

	/**
	 * 跳转播放时调用
	 * 
	 * @param mCurrent
	 *            跳转到的位置
	 */
	public void seekTo(String mCurrent) {
		// Uses the touch-screen touch type.
		seekTo(mCurrent, "TOUCH_TYPE_TOUCH_SCREEN");
	}

	/**
	 * Refused in car mode with an error message. The position string is passed unchanged as the
	 * argument of action 270 or to the local or QQ manager.
	 */
	public void seekTo(String mCurrent, final String touchType) {
		if (MusicPlayerManager.currentTrack == null) {
			errorMessage = "该曲目无法播放";
			eventBus.a_(276);
			return;
		}
		if (getCarPlayState() == 1) {
			errorMessage = "d当前为车机播放，进度条暂时无法使用";
			eventBus.a_(276);
			return;
		}
		String trackSource = MusicPlayerManager.currentTrack.getSource();
		String trackType = MusicPlayerManager.currentTrack.getType();
		if (trackSource.equals("喜马拉雅") && trackType.equals("音乐")) {
			try {
				musicService.sendAction(270, mCurrent);
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("广播")) {
			try {
				musicService.sendAction(270, mCurrent);
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("喜马拉雅") && trackType.equals("电台")) {
			try {
				musicService.sendAction(270, mCurrent);
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("本地") && trackType.equals("音乐")) {
			try {
				musicService.sendAction(270, mCurrent);
			} catch (RemoteException e) {
				errorMessage = e.getMessage();
				eventBus.a_(276);
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("思必驰")) {
				try {
					musicService.sendAction(270, mCurrent);
				} catch (RemoteException e) {
					errorMessage = e.getMessage();
					eventBus.a_(276);
				}
			}
		} else if (trackSource.equals("思必驰") && trackType.equals("电台")) {
			// 电台跳转播放，无需与RemoteService通信
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("思必驰")) {
				localManager.seekTo(mCurrent);
			}
		} else if (trackSource.equals("QQ") && trackType.equals("音乐")) {
			if (MusicPlayerManager.currentTrack != null && MusicPlayerManager.currentTrack.getSource().equals("QQ")) {
				qqManager.seekTo(mCurrent);
			}
		}

	}

	/**
	 * 停止播放
	 */
	public void stopPlayback() {
		// Stops after a 500 ms delay.
		stopPlaybackDelayed(500);
	}

	/**
	 * 延迟一定时间后停止播放
	 * 
	 * @param millis
	 *            延迟时间(ms)
	 */
	public void stopPlaybackDelayed(int millis) {
		// Runs on uiHandler after the delay: pauses, sets stopped, passes 260 and sends action 260
		// to the service, then stops the local and QQ players. With no current track, pause
		// reports error 276, but the rest still runs.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pause();
				try {
					stopped = true;
					errorMessage = "";
					Log.d("Dev4", "XiMaPlayManager.ifStop:" + stopped);
					eventBus.a_(260);
					musicService.sendAction(260, "");
				} catch (RemoteException e) {
					errorMessage = e.getMessage();
					eventBus.a_(276);
				}
				localManager.stop();
				qqManager.stop();
			}
		}, millis);

	}

	/**
	 * Uses the touch-screen touch type.
	 */
	public void cycleListMode() {
		cycleListMode("TOUCH_TYPE_TOUCH_SCREEN");
	}

	// 列表模式循环切换
	public void cycleListMode(final String touchType) {
		// 循环转
		if (currentTrack != null && !currentTrack.getSource().equals("QQ")) {
			// Non-QQ tracks cycle locally 2001 to 2002 to 2003 and back to 2001, followed by code
			// 275. With no current track neither branch runs.
			final int listMode = MusicPlayerManager.listMode;
			switch (listMode) {
				case 2001:
					MusicPlayerManager.listMode = 2002;
					break;
				case 2002:
					MusicPlayerManager.listMode = 2003;
					break;
				case 2003:
					MusicPlayerManager.listMode = 2001;
					break;
			}
			eventBus.a_(275);
		} else if (currentTrack != null && currentTrack.getSource().equals("QQ")) {
			// 由QQ音乐切换到下一种模式
			int mode = 0;
			// For QQ the next mode is requested from QQ: 2002 asks for 1 (single), 2003 for 2
			// (random), and anything else for 0 (order). listMode changes only when
			// onPlayModeChanged reports back.
			switch (listMode) {
				case 2002:
					mode = 1;
					break;
				case 2003:
					mode = 2;
					break;
			}
			qqManager.setPlayMode(mode);
		}

	}

	/**
	 * Uses the touch-screen touch type.
	 */
	public void setListMode(int mode) {
		setListMode(mode, "TOUCH_TYPE_TOUCH_SCREEN");
	}

	/**
	 * Values other than 2001, 2002 and 2003 leave listMode unchanged but still pass 275. For QQ,
	 * 2001 maps to 2, 2003 to 1, and anything else to 0.
	 */
	public void setListMode(final int mode, final String touchType) {

		if (currentTrack != null && !currentTrack.getSource().equals("QQ")) {
			switch (mode) {
				case 2001:
					MusicPlayerManager.listMode = 2001;
					break;
				case 2002:
					MusicPlayerManager.listMode = 2002;
					break;
				case 2003:
					MusicPlayerManager.listMode = 2003;
					break;
			}
			eventBus.a_(275);
		} else if (currentTrack != null && currentTrack.getSource().equals("QQ")) {
			int qqMode = 0;
			switch (mode) {
				case 2001:
					qqMode = 2;
					break;
				case 2003:
					qqMode = 1;
					break;
			}
			qqManager.setPlayMode(qqMode);
		}
	}

	/**
	 * 获取事件中心。
	 * 
	 * @return
	 */
	public static a.a.i.b_2<Integer> getEventBus() {
		// Returns null until the first instance has run initEventBus.
		return eventBus;
	}

	/**
	 * Starts the service as well as binding it, so the service is not tied only to this binding.
	 * musicService is assigned only once the connection callback runs.
	 */
	public void bindMusicService() {
		handler = new PlayerHandler();
		callback = new IPlayerCallback.Stub() {
			@Override
			public void onMessage(int what, Message message) throws RemoteException {
				// Binder calls arrive on a binder thread; forwarding the Message puts all state
				// changes on the handler's thread.
				handler.sendMessage(message);
			}
		};
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DebugLog.d("Dev", "xima 连接了");
				musicService = IMusicService.Stub.asInterface(service);
				try {
					musicService.registerCallback(callback);// 注册接收回调
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				DebugLog.d("Dev", "断开啦");
			}
		};

		Intent serviceIntent = new Intent(appContext, MusicService2.class);
		appContext.startService(serviceIntent);
		appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 保存车机端状态信息（来源,收藏类型,收藏的id, 封面的地址,当前播放的音乐是否被收藏）并通知
	 */
	public static void postStatusInfo(String type, String collectionType, String musicId, String addr2,
									  String oftenWith) {
		// Stores the five fields joined with "|" in the order source, collection type, music id,
		// address and collected flag, then passes 10002.
		statusInfo = type + "|" + collectionType + "|" + musicId + "|" + addr2 + "|" + oftenWith;
		eventBus.a_(10002);
	}

	/**
	 * 往历史中添加播放点
	 * 
	 * @param mCurrTrack
	 *            当前播放点
	 */
	public void saveToHistory(CommTrackBean mCurrTrack) {
		// The timestamp is written to the caller's track before any check, so it changes even when
		// nothing is saved.
		mCurrTrack.setLastPlayTime(new Date().getTime());
		// Id "-1", non-music types, an empty source and QQ tracks are never saved to history.
		if (mCurrTrack.getId().equals("-1") || mCurrTrack.getUserandTrackId().equals("-1")) {
			return;
		}
		if (!mCurrTrack.getType().equals("音乐")) {
			return;
		}
		if (mCurrTrack.getSource().length() == 0) {
			return;
		}
		if (mCurrTrack.getLastPlayTime() == 0) {
			return;
		}

		if (mCurrTrack.getSource().equals("QQ")) {
			return;
		}

		// 往历史记录里面放数据
		CommTrackBean bean = new CommTrackBean();
		bean.setUserId(mCurrTrack.getUserId());
		bean.setId(mCurrTrack.getId());
		bean.setSource(mCurrTrack.getSource());

		bean.setUserandTrackId(mCurrTrack.getUserId() + "|" + mCurrTrack.getId());
		bean.setAlbumCoverUrlSmall(mCurrTrack.getAlbumCoverUrlSmall());
		bean.setAlbumId(mCurrTrack.getAlbumId());

		bean.setAlbumTitle(mCurrTrack.getAlbumTitle());
		bean.setAnnouncerName(mCurrTrack.getAnnouncerName());
		bean.setAvatarUrl(mCurrTrack.getAvatarUrl());
		bean.setTrackTitle(mCurrTrack.getTrackTitle());
		bean.setTrackCoverUrlSmall(mCurrTrack.getTrackCoverUrlSmall());
		bean.setTackBufferAddress(mCurrTrack.getTackBufferAddress());

		bean.setCanDownload(mCurrTrack.getCanDownload());
		bean.setType(mCurrTrack.getType());
		bean.setTackWebUrl(mCurrTrack.getTackWebUrl());
		bean.setDuration(mCurrTrack.getDuration());

		bean.setIsPlay(0);
		bean.setTapname(mCurrTrack.getTapname());
		bean.setLastPlayTime(new Date().getTime());
		TrackDao.insertHistory(appContext, bean);
		// 放完后取历史记录
		User user = UserCache.Holder.getUser();
		if (user == null) {
			return;
		}
		// Reads back the user's history for the current type and source and passes it to
		// updateHistory; with no logged-in user this step is skipped.
		List<CommTrackBean> allHistoryTrack = TrackDao.queryHistory(appContext, user.getUserId(), currentType,
				currentSource);
		if (allHistoryTrack != null && allHistoryTrack.size() > 0) {
			TrackDao.updateHistory(appContext, allHistoryTrack);
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// 保存用户当日播放数
		Calendar today = Calendar.getInstance();
		// Uses the same unpadded year-month-day format that restoreDailyData compares against.
		String t = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH);
		User user = UserCache.Holder.getUser();
		if (user != null) {
			// 每日播放 用户|日期|已经播放音轨数
			String userid = user.getUserId();
			PrefsUtils.put(appContext, "userDailyPaly", userid + "|" + t + "|" + dailyPlayCount);
		}
		try {
			if (musicService != null) {
				// The callback is unregistered before the handler is cleared, so the service stops
				// sending messages first.
				musicService.unregisterCallback(callback);
				callback = null;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Removes pending messages and runnables so no delayed work touches the fields reset
		// below.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		appContext.unbindService(serviceConnection);
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;
		localManager.release();
		qqManager.stop();
		qqManager.setDisconnectNotified(true);
		qqManager.release();
		qqManager = null;
		MusicPlayerManager.currentTrack = null;
		shuffledPlayList.clear();
		playList.clear();
		MusicPlayerManager.playState = 10000;
		MusicPlayerManager.playListKey = "";
		MusicPlayerManager.errorMessage = "";
		MusicPlayerManager.listMode = 2002;
		MusicPlayerManager.carPlayState = 0;
		// Clearing instance makes the next getInstance build a fresh manager, which runs
		// initEventBus and bindMusicService again.
		instance = null;
	}

	/**
	 * Does nothing when qqManager is null.
	 */
	public void setQqStateListener(QQMusicManager.QqStateListener qqStateListener) {

		Log.d("Dev", "qqMusicManager is null:" + (qqManager == null));
		if (qqManager != null) {
			qqManager.requestAuth(qqStateListener);
		}
	}

	
	/**
	 * Static, so it works only on the static fields and reaches the manager through
	 * getInstance(appContext).
	 */
	public static class PlayerHandler extends Handler {

		@Override
		public void handleMessage(Message inMsg) {
			CommTrackBean track;
			switch (inMsg.what) {

				// The service started a track: it becomes current, playState is set for car or
				// phone, code 280 is passed and the track is saved to history.
				case 280:
					track = inMsg.getData().getParcelable("currentCommTrackBean");
					currentTrack = track;

					if (getCarPlayState() == 1 && !currentSource.equals("QQ")) {
						MusicPlayerManager.setPlayState(10001);
					} else {
						MusicPlayerManager.setPlayState(9999);
					}
					eventBus.a_(280);
					getInstance(appContext).saveToHistory(currentTrack);
					errorMessage = "";
					progress = 0;
					break;
				case 276:
					Bundle errorBundle = inMsg.getData();
					MusicPlayerManager.setPlayState(10000);
					// The service's error text comes from the "errorCode" string, defaulting to
					// empty, and the consumer may skip on it.
					errorMessage = errorBundle.getString("errorCode", "");
					eventBus.a_(276);
					break;
				case 271:
					CommTrackBean commTrackBean = inMsg.getData().getParcelable("currentCommTrackBean");
					Log.d("DevPLAY_FINISH", commTrackBean.getId() + "||");
					MusicPlayerManager.setPlayState(10000);
					// A finished track advances with setPlayState false, so in single mode the
					// same track is replayed.
					getInstance(appContext).playAdjacentTrack(commTrackBean, 1, false, "");
					eventBus.a_(271);
					errorMessage = "";
					break;
				case 259:
					track = inMsg.getData().getParcelable("currentCommTrackBean");
					eventBus.a_(259);
					errorMessage = "";
					break;

				case 260:
					track = inMsg.getData().getParcelable("currentCommTrackBean");
					eventBus.a_(260);
					break;
				case 270:
					// Copies time, rest time, progress and track labels from the bundle. Without a
					// current track with a source, it returns before passing 270, so no play is
					// counted.
					Bundle bundle = inMsg.getData();
					currentPlayTime = bundle.getString("CurrentPlayTime");
					restTime = bundle.getString("RestTime");
					progress = bundle.getInt("Progress");
					title = bundle.getString("title");
					trackId = bundle.getString("trackId");
					coverUrl = bundle.getString("coverUrl");
					if (currentTrack == null || currentTrack.getSource() == null) {
						return;
					}
					if (currentTrack.getSource().equals("思必驰") && currentTrack.getType().equals("音乐")) {
						// Only "思必驰" music takes its length from the bundle, defaulting to -1 when
						// the key is missing.
						duration = bundle.getInt("duration", -1);
						currentTrack.setDuration(duration);
					}
					eventBus.a_(270);
					Log.d("DevPLAY_PROGRESS", progress + "");
					break;
				case 274:
					// 274 and 273 set and clear the buffering flag; 272 carries the buffer
					// percentage in "BufferProgress".
					buffering = true;
					eventBus.a_(274);
					break;
				case 272:
					bufferProgress = inMsg.getData().getInt("BufferProgress", 0);
					eventBus.a_(272);
					break;
				case 273:
					buffering = false;
					break;

				default:
					super.handleMessage(inMsg);
					break;
			}
		}
	}
}
