/*
 * Builds a home list in a three-column grid: each row is a full-width header followed by up to
 * three free albums fetched for one tag, and a last radio row holds up to six cached tracks.
 * restartLoading clears the list and starts a background cache read plus three album requests;
 * each background thread stores its result and posts the row's tag to a MediaHandler on the main
 * looper. The handler marks that row as arrived and calls the ordered append, whose per-row state
 * array makes rows show in tag order whatever order the replies come in. selectedSource, set from
 * a header's dialog, picks which state arrays the handler drives.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draroren.ag35.remotekey.base.data.DataManager;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseMediaFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.DialogSelectBean;
import com.draroren.ag35.remotekey.multimedia.bean.SourceClassicBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.service.RemoteMusicService2;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.CommSelectDialog;
import com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder.AlbumItemViewBinder;
import com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder.TitleViewBinder;
import com.draroren.ag35.remotekey.multimedia.ui.mediahome.xima.binder.RadioItemViewBinder;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import me.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaHomeFragment3 extends BaseMediaFragment {

    @BindView(R.id.recyclerHome)
    RecyclerView recyclerHome;
    /**
     * Replaced by every background thread just before it posts; each instance is bound to the main
     * looper, so handleMessage and the list changes it triggers run on the UI thread.
     */
    private MediaHandler handler;
    /**
     * Recreated on every onResume around the same items list, so rows loaded earlier are shown
     * again without a reload.
     */
    private MultiTypeAdapter adapter;
    private String hintText;
    private io.reactivex.disposables.Disposable disposable;
    /**
     * 列表数据
     */
    List<Object> items;
    /**
     * 喜马拉雅数据保存
     */
    HashMap<String, List<CommAlbumBean>> ximalayaAlbums;
    /**
     * QQ音乐数据保存
     */
    HashMap<String, List<CommAlbumBean>> qqAlbums;
    /**
     * Index i names row i: it is the key into ximalayaAlbums, the message payload that identifies
     * the row, and the index into ximalayaStates. The qq array holds the same strings, so one tag
     * matches the same index in either array.
     */
    String[] ximalayaTags;
    String[] qqTags;
    /**
     * 喜马拉雅的状态
     */
    int[] ximalayaStates;
    /**
     * QQ的状态
     */
    int[] qqStates;
    /**
     * 当前选择的音乐平台 ""说明是全部
     */
    String selectedSource;
    /**
     * 音源选择
     */
    io.reactivex.subjects.PublishSubject<String> sourceObservable;
    /**
     * Radio tracks for the last row; refilled by fillTracksFromCache on a background thread and
     * appended as a whole when that row is shown.
     */
    List<CommTrackBean> tracks;
    // Radio tracks kept as JSON beside the database; nothing stores any, so an empty list.
    String cachedTracksJson = "[]";


    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_home;
    }

    /**
     * Every row starts at state 0 (nothing arrived) and the source starts as all sources, so the
     * first onResume with an empty list starts a load.
     */
    public MediaHomeFragment3() {
        ximalayaStates = new int[]{0, 0, 0, 0};
        qqStates = new int[]{0, 0, 0, 0};
        selectedSource = "";
        items = new ArrayList<>();
        ximalayaAlbums = new HashMap<>();
        qqAlbums = new HashMap<>();
        sourceObservable = null;
        tracks = new ArrayList<>();
        // Album tags of the three album rows (the app's XMLY_MUSIC tags), then the radio row.
        ximalayaTags = new String[]{"精品", "欧美", "新歌", "电台"};
        qqTags = new String[]{"精品", "欧美", "新歌", "电台"};
    }

    /**
     * Appends row levelTwo once its data has arrived and the row above it is settled, then
     * recurses into the next row, so one call can flush several waiting rows. State codes: 0 not
     * arrived, 1 arrived, 2 request failed, 3 header added, 4 header and items added. Example: if
     * index 2 arrives first it stays at 1; when index 0 arrives it is appended and recursion stops
     * at index 1 (still 0); when index 1 arrives, it and index 2 are appended in turn, then the
     * radio row if its tracks are in.
     */
    public void loadXimalayaLevel(String tag, int levelTwo) {
        //第四个tag加载完成后 查询数据库获取数据
        if (levelTwo == ximalayaStates.length - 1) {
            Log.d("", tag + ximalayaStates[levelTwo] + "----------" + ximalayaStates[levelTwo - 1]);
            // A row may only follow one that is fully shown (4) or failed (2); a predecessor left
            // at 3 keeps it waiting.
            if (ximalayaStates[levelTwo - 1] == 4 || ximalayaStates[levelTwo - 1] == 2) {
                // Only a row that has arrived and is not yet appended is added, so recursion that
                // reaches a row already shown or not yet arrived does nothing.
                if (ximalayaStates[levelTwo] == 1) {

                    ximalayaStates[levelTwo] = 3;
                    SourceClassicBean sourceClassicBean = new SourceClassicBean();
                    sourceClassicBean.setShourceName(ximalayaTags[ximalayaStates.length - 1]);
                    sourceClassicBean.setQueryConditionName(getString(R.string.multimedia_constant_ximalaya));
                    sourceClassicBean.setType(getString(R.string.multimedia_constant_RadioType));
                    items.add(sourceClassicBean);
                    items.addAll(tracks);
                    ximalayaStates[levelTwo] = 4;
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (levelTwo == 0) {
            // Row 0 has no predecessor, so it is appended as soon as its albums arrive.
            if (ximalayaStates[levelTwo] == 1) {
                //第一个数据也要单独处理
                Log.d("", tag + ximalayaStates[levelTwo] + "----------");
                ximalayaStates[levelTwo] = 3;
                SourceClassicBean sourceClassicBean = new SourceClassicBean();
                // The first header carries an empty name, the same as the name of the dialog's
                // all-sources option.
                sourceClassicBean.setShourceName("");
                sourceClassicBean.setQueryConditionName(getString(R.string.multimedia_constant_ximalaya));
                sourceClassicBean.setType(getString(R.string.multimedia_constant_musicType));
                items.add(sourceClassicBean);
                List<CommAlbumBean> tmpTracks = ximalayaAlbums.get(ximalayaTags[levelTwo]);
                // With no list stored for the tag, the row keeps only its header and stays at 3,
                // and rows after it are not appended.
                if (tmpTracks!=null) {
                    items.addAll(tmpTracks);
                    ximalayaStates[levelTwo] = 4;

                    adapter.notifyDataSetChanged();
                }

                // Flushes the next row in case it arrived while this one was pending.
                loadXimalayaLevel(ximalayaTags[levelTwo + 1], levelTwo + 1);
            } else if (ximalayaStates[levelTwo] == 2) {
                // A failed row is passed over, so the rows after it still show.
                loadXimalayaLevel(ximalayaTags[levelTwo + 1], levelTwo + 1);
            }

        } else {
            Log.d("", tag + ximalayaStates[levelTwo] + "----------" + ximalayaStates[levelTwo - 1]);
            if (ximalayaStates[levelTwo - 1] == 4 || ximalayaStates[levelTwo - 1] == 2) {
                if (ximalayaStates[levelTwo] == 1) {
                    ximalayaStates[levelTwo] = 3;
                    SourceClassicBean sourceClassicBean = new SourceClassicBean();
                    sourceClassicBean.setShourceName(ximalayaTags[levelTwo]);
                    sourceClassicBean.setQueryConditionName(getString(R.string.multimedia_constant_ximalaya));
                    sourceClassicBean.setType(getString(R.string.multimedia_constant_musicType));
                    items.add(sourceClassicBean);
                    List<CommAlbumBean> tmpTracks = ximalayaAlbums.get(ximalayaTags[levelTwo]);
                    if (tmpTracks != null) {
                        items.addAll(tmpTracks);
                        ximalayaStates[levelTwo] = 4;
                        adapter.notifyDataSetChanged();
                    }
                    loadXimalayaLevel(ximalayaTags[levelTwo + 1], levelTwo + 1);
                } else if (ximalayaStates[levelTwo] == 2) {
                    loadXimalayaLevel(ximalayaTags[levelTwo + 1], levelTwo + 1);
                }

            }
        }

    }

    /**
     * Same ordered append over the QQ arrays and qqAlbums, with the QQ query condition on each
     * header; here a row follows one whose state is 1 or 2, and row 0 has no branch for a failed
     * state.
     */
    public void loadQqLevel(String tag, int levelTwo) {
        //第四个tag加载完成后 查询数据库获取数据
        if (levelTwo == qqStates.length - 1) {
            if (qqStates[levelTwo - 1] == 1 || qqStates[levelTwo - 1] == 2) {

                if (qqStates[levelTwo] == 1) {
                    qqStates[levelTwo] = 3;
                    SourceClassicBean sourceClassicBean = new SourceClassicBean();
                    sourceClassicBean.setShourceName(qqTags[qqStates.length - 1]);
                    sourceClassicBean.setQueryConditionName(getString(R.string.multimedia_constant_QQ));
                    sourceClassicBean.setType(getString(R.string.multimedia_constant_RadioType));
                    items.add(sourceClassicBean);
                    items.addAll(tracks);
                    qqStates[levelTwo] = 4;

                    adapter.notifyDataSetChanged();
                }

            }
        } else if (levelTwo == 0) {
            if (qqStates[levelTwo] == 1) {
                //第一个数据也要单独处理
                qqStates[levelTwo] = 3;
                SourceClassicBean sourceClassicBean = new SourceClassicBean();
                sourceClassicBean.setShourceName("");
                sourceClassicBean.setQueryConditionName(getString(R.string.multimedia_constant_QQ));
                sourceClassicBean.setType(getString(R.string.multimedia_constant_musicType));
                items.add(sourceClassicBean);
                List<CommAlbumBean> tmpTracks = qqAlbums.get(qqTags[levelTwo]);
                if (tmpTracks != null) {
                    items.addAll(tmpTracks);
                    qqStates[levelTwo] = 4;
                    adapter.notifyDataSetChanged();
                }

                loadQqLevel(qqTags[levelTwo + 1], levelTwo + 1);
            }

        } else {
            if (qqStates[levelTwo - 1] == 1 || qqStates[levelTwo - 1] == 2) {
                if (qqStates[levelTwo] == 1) {
                    qqStates[levelTwo] = 3;
                    SourceClassicBean sourceClassicBean = new SourceClassicBean();
                    sourceClassicBean.setShourceName(qqTags[levelTwo]);
                    sourceClassicBean.setQueryConditionName(getString(R.string.multimedia_constant_QQ));
                    sourceClassicBean.setType(getString(R.string.multimedia_constant_musicType));
                    items.add(sourceClassicBean);
                    List<CommAlbumBean> tmpTracks = qqAlbums.get(qqTags[levelTwo]);
                    if (tmpTracks != null) {
                        items.addAll(tmpTracks);
                        qqStates[levelTwo] = 4;
                        adapter.notifyDataSetChanged();
                    }
                    loadQqLevel(qqTags[levelTwo + 1], levelTwo + 1);
                }

            }
        }

    }

    /**
     * Runs on the main looper; msg.obj is the tag of the row whose data has just been stored.
     */
    private class MediaHandler extends Handler {

        private MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no context the message is ignored, which also keeps the load methods from
            // calling getString.
            if (context == null) {
                return;
            }
            //当前选择的全部数据
            if (selectedSource.equals("")) {
                for (int i = 0; i < ximalayaTags.length; i++) {
                    if (msg.obj.equals(ximalayaTags[i])) {
                        // Marks the row as arrived before trying to append it; the loop stops at
                        // the first matching tag.
                        ximalayaStates[i] = 1;
                        loadXimalayaLevel(ximalayaTags[i], i);
                        break;
                    }
                }
            } else {
                if (selectedSource.equals("QQ")) {
                    for (int i = 0; i < qqTags.length; i++) {
                        if (msg.obj.equals(qqTags[i])) {
                            qqStates[i] = 1;
                            loadQqLevel(qqTags[i], i);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * 刷新数据和数据载入
     */
    public void restartLoading() {

        // Only the Ximalaya states are reset. The list is cleared before any reply can append to
        // it; the cache read and the three album requests then finish in any order, and the radio
        // tag (index 3) is posted by loadLocalCache rather than fetched.
        ximalayaStates = new int[]{0, 0, 0, 0};
        items.clear();

        loadLocalCache();

        fetchAlbums(ximalayaTags[0]);

        fetchAlbums(ximalayaTags[1]);

        fetchAlbums(ximalayaTags[2]);
    }

    /**
     * Reads the user's tracks from the database off the main thread, builds the radio track list
     * from them, then posts the radio tag so the last row is appended once the album rows above it
     * are settled.
     */
    public void loadLocalCache() {
        List<CommTrackBean> cached = new ArrayList<>();
        Thread thread = new Thread() {
            public void run() {
                //数据库获取的缓存
                cached.addAll(CommTrackDaoOpe.queryAllByUserId(context, DataManager.getInstance(context).getUserId()));
                //获取本地缓存合并
                fillTracksFromCache(cached, DataManager.getInstance(context).getUserId(), getString(R.string.multimedia_constant_ximalaya));

                handler = new MediaHandler(Looper.getMainLooper());
                Message message = handler.obtainMessage();
                // The radio row's tag: it is shown once the album rows above it are done.
                message.obj = ximalayaTags[3];

                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Builds at most six distinct radio tracks keyed by id: database tracks with an empty source
     * come first, then tracks parsed from cachedTracksJson fill the remaining places. Example:
     * eight such database tracks with distinct ids stop the loop at six and no JSON track is
     * added; four leave room for two JSON tracks with new ids.
     */
    public void fillTracksFromCache(List<CommTrackBean> cached, String userId, String source) {
        //不是来源于喜马拉雅的数据和缓存
        if (!source.equals(getString(R.string.multimedia_constant_ximalaya))) {
            return;
        }

        // Cleared here so a reload replaces the old tracks instead of adding to them.
        tracks.clear();

        //json存储的对像
        List<CommTrackBean> list = new Gson().fromJson(cachedTracksJson, new TypeToken<List<CommTrackBean>>() {
        }.getType());

        //去重
        HashMap<String, CommTrackBean> temp = new HashMap<>();

        for (int i = 0; i < cached.size(); i++) {
            if (cached.get(i).getSource().equals("")) {
                // A repeated id replaces the earlier track without growing the map, so six
                // distinct ids are needed to stop early.
                temp.put(cached.get(i).getId(), cached.get(i));
                if (temp.size() == 6) {
                    break;
                }
            }
        }

        int i = 0;
        while (i < list.size()) {

            // JSON tracks are stamped with the current user; the combined key is user id, a bar
            // and track id, the same form as the album key built in fetchAlbums.
            list.get(i).setUserId(DataManager.getInstance(null).getUserId());
            list.get(i).setUserandTrackId(DataManager.getInstance(null).getUserId() + "|" + list.get(i).getId());
            if (temp.size() < 6 && !temp.containsKey(list.get(i).getId())) {
                temp.put(list.get(i).getId(), list.get(i));
            }
            i = i + 1;
        }


        // Tracks come out in the HashMap's iteration order of their ids, not in database or JSON
        // order.
        for (String key : temp.keySet()) {
            tracks.add(temp.get(key));
        }

        // Marks the radio row as arrived in both arrays; the handler sets the Ximalaya state to 1
        // again when the posted message comes in.
        ximalayaStates[3] = 1;
        qqStates[3] = 1;
    }


    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            hintText = getArguments().getString("hint");
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the grid and adapter on every resume, but starts a load only when the list is
        // still empty and all sources are selected.
        super.onResume();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int widthPixels = wm.getDefaultDisplay().getWidth();
        // Width of one grid cell in pixels: a third of the screen less 4, e.g. 1080 gives 356,
        // passed to the album and radio binders.
        int width = widthPixels / 3 - 4;

        Intent intent1 = new Intent(context, RemoteMusicService2.class);
        context.startService(intent1);
        ActivityManager manager = (ActivityManager) context.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RemoteMusicService2.class.getName().equals(info.service.getClassName())) {
                break;
            }
        }


        // Headers take all three columns and every other item one, so a row's three albums share
        // one line and six radio tracks fill two.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position) instanceof SourceClassicBean) {
                    return 3;
                } else if (items.get(position) instanceof CommAlbumBean) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });

        recyclerHome.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        TitleViewBinder sourceDelegate = new TitleViewBinder();
        // Tapping a header opens a dialog with two options: all sources (empty name) or QQ.
        sourceDelegate.setSourceSelectCallback(new TitleViewBinder.SourceSelectCallback() {
            @Override
            public void onSelectCallback(String sourceName, String type) {
                SourceClassicBean selectValue = new SourceClassicBean();
                selectValue.setShourceName("");
                selectValue.setQueryConditionName(getString(R.string.multimedia_constant_ximalaya));
                selectValue.setType(getString(R.string.multimedia_constant_musicType));

                SourceClassicBean selectValue2 = new SourceClassicBean();
                // The name MediaHandler checks for QQ mode; the first option's "" means all.
                selectValue2.setShourceName("QQ");
                selectValue2.setQueryConditionName(getString(R.string.multimedia_constant_QQ));
                selectValue2.setType(getString(R.string.multimedia_constant_musicType));

                List<DialogSelectBean<SourceClassicBean>> dialogSelectBeans = new ArrayList<>();

                DialogSelectBean<SourceClassicBean> dialogSelectBean = new DialogSelectBean<>();
                dialogSelectBean.setDataBean(selectValue);
                dialogSelectBean.setId("");
                dialogSelectBean.setValue("");
                DialogSelectBean<SourceClassicBean> dialogSelectBean2 = new DialogSelectBean<>();
                dialogSelectBean2.setDataBean(selectValue2);
                dialogSelectBean2.setId("");
                dialogSelectBean2.setValue("");

                dialogSelectBeans.add(dialogSelectBean);
                dialogSelectBeans.add(dialogSelectBean2);

                CommSelectDialog<SourceClassicBean> dialog = new CommSelectDialog<>(context);
                dialog.setCallBackListen(new CommSelectDialog.OnCallResult<SourceClassicBean>() {
                    @Override
                    public void onSure(DialogSelectBean<SourceClassicBean> dialogSelectBean) {
                        // Each header whose name and query condition match the tapped one is
                        // renamed to the chosen source and redrawn alone; the list itself is not
                        // reloaded here.
                        selectedSource = dialogSelectBean.getDataBean().getShourceName();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof SourceClassicBean) {
                                if (((SourceClassicBean) items.get(i)).getShourceName().equals(sourceName) && ((SourceClassicBean) items.get(i)).getQueryConditionName().equals(type)) {
                                    ((SourceClassicBean) items.get(i)).setShourceName(dialogSelectBean.getDataBean().getShourceName());
                                    adapter.notifyItemChanged(i);
                                }

                            }
                        }
                        Toast.makeText(context, selectedSource, Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setDialogSelectBeans(dialogSelectBeans);
            }
        });


        adapter.register(SourceClassicBean.class, sourceDelegate);
        adapter.register(CommAlbumBean.class, new AlbumItemViewBinder(width));
        adapter.register(CommTrackBean.class, new RadioItemViewBinder(width));

        recyclerHome.setAdapter(adapter);

        // The adapter is given the same items list the load methods append to, so later rows show
        // after their notifyDataSetChanged.
        adapter.setItems(items);
        observeSourceChanges();

        //第一次加载
        if (items.size() == 0) {
            if (selectedSource.equals("")) {
                restartLoading();
            }
        }
    }


    /**
     * Requests page 1 of up to 10 albums for the tag. On success a background thread keeps the
     * first three free albums, stores them under the tag and posts the tag to the handler; on
     * error the row is marked failed.
     */
    public void fetchAlbums(final String tag) {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", "2");
        map.put("tag_name", tag);
        map.put("calc_dimension", "3");
        map.put("page", "1");
        map.put("count", "10");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                onAlbumsLoaded(albumList);
            }

            public void onAlbumsLoaded(final AlbumList albumList) {

                // A null reply, a reply without albums or a lost context returns without posting,
                // so this row stays at 0 and the rows after it wait.
                if (albumList == null || albumList.getAlbums() == null || context == null) {
                    return;
                }

                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        List<CommAlbumBean> albums = new ArrayList<>();
                        for (Album album : albumList.getAlbums()) {

                            CommAlbumBean commAlbumBean = new CommAlbumBean();
                            commAlbumBean.setType("");
                            commAlbumBean.setAlbumTitle(album.getAlbumTitle());
                            commAlbumBean.setAlbumInfo(album.getAlbumIntro());
                            commAlbumBean.setCoverUrlSmall(album.getCoverUrlMiddle());
                            commAlbumBean.setIncludeTrackCount("" + album.getIncludeTrackCount());
                            commAlbumBean.setIfFinished("" + album.getIsFinished());
                            commAlbumBean.setCanDownload(album.isCanDownload() ? "1" : "0");
                            commAlbumBean.setIsPaid(album.isPaid() ? "1" : "0");
                            commAlbumBean.setSpeakerIntro(album.getSpeakerIntro());
                            commAlbumBean.setAlbumScore(album.getAlbumScore());

                            // With the integer play count, 1234567 becomes 123456700 / 10000 =
                            // 12345, then 123.45: the count in units of ten thousand, cut to two
                            // decimals.
                            commAlbumBean.setPlayCount("" + (album.getPlayCount() * 100 / 10000) / 100.0);
                            commAlbumBean.setId("" + album.getId());
                            commAlbumBean.setUserId(DataManager.getInstance(context).getUserId());
                            commAlbumBean.setSource("");
                            // Key of user id, a bar and album id, e.g. a user id and album 42 give
                            // "userId|42".
                            commAlbumBean.setUserAndAlbumId(commAlbumBean.getUserId() + "|" + commAlbumBean.getId());
                            commAlbumBean.setTapname(tag);

                            // Paid albums are skipped; after three free ones the rest are still
                            // converted but dropped.
                            if (commAlbumBean.getIsPaid().equals("0") && albums.size() < 3) {
                                albums.add(commAlbumBean);
                            }
                        }
                        // The three tags' threads may put at once; a HashMap can lose one of them.
                        synchronized (ximalayaAlbums) {
                            ximalayaAlbums.put(tag, albums);
                        }
                        handler = new MediaHandler(Looper.getMainLooper());

                        Message message = handler.obtainMessage();
                        message.obj = tag;
                        handler.sendMessage(message);
                    }
                };
                thread.start();
            }

            @Override
            public void onError(int code, String message) {
                // Marks the matching row as failed and runs the ordered append, so the row is
                // passed over once the rows above it are settled.
                for (int i = 0; i < ximalayaTags.length; i++) {
                    if (tag.equals(ximalayaTags[i])) {
                        ximalayaStates[i] = 2;
                        // Rows after it that already arrived wait on this one.
                        if (context != null) {
                            loadXimalayaLevel(tag, i);
                        }
                    }
                }

            }
        });
    }

    /**
     * Subscribes only when a source subject has been set; each emitted name reloads the list if
     * all sources are selected.
     */
    private void observeSourceChanges() {
        if (sourceObservable != null) {
            disposable = sourceObservable.subscribe(new io.reactivex.functions.Consumer<String>() {
                @Override
                public void accept(String sourceName) throws Exception {
                    if (selectedSource.equals("")) {
                        restartLoading();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }


}
