/*
 * Shows the tracks of one album, fetched page by page from the Ximalaya open SDK, and marks which
 * track is playing. initView builds the list and calls loaddata, which converts each page of
 * tracks on a worker thread and hands over to HandlerUI on the main thread; HandlerUI merges the
 * page into alltestData, updates the refresh layout and advances the page counter. Tapping a track
 * opens MusicPlayerActivity3 and hands the track, or the whole list, to XiMaPlayManager. Player
 * status arrives through XiMaPlayManager's subject in onStart. Current-track updates are throttled
 * through commTrackBeanRefreshSubjectForUpdate before updateAdapterByItemChanged sets each item's
 * isPlay flag.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.service.ControlValues;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.OnlySureDialog;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.widget.RecycleViewDivider;
import com.draroren.carassist.bt.common.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.MultiTypeAdapter;

public class MusicTrackListFragment3 extends BaseFragment {
    private static final String ARG_hint = "hint";
    static {
        // The creators are static defaults on SmartRefreshLayout, so they are registered once when
        // this class loads and apply to layouts built after that which set no header or footer of
        // their own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
                refreshLayout.setPrimaryColorsId(android.R.color.transparent,R.color.base_colorSelected);//设置主题色
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
              ClassicsFooter  footer =  new ClassicsFooter(context).setDrawableSize(20);//设置图标大小
               return footer;
            }
        });

    }




    /**
     * param1 is stored under "hint" and later read back as the type name (mParam1). param2 is
     * stored under "id" and sent as the album_id of every page request.
     */
    public static MusicTrackListFragment3 newInstance(String param1, String param2) {
        MusicTrackListFragment3 fragment = new MusicTrackListFragment3();
        Bundle args = new Bundle();

        args.putString(ARG_hint, param1);
        args.putString("id", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private MultiTypeAdapter adapter;
    private HandlerUI handlerUI;

    private String mParam1;//类型名称
    private String mParam2;//id
    RecyclerView recyclerMusic;
    SmartRefreshLayout refreshLay;

    /**
     * Guards loaddata so that a second pull or load-more does not start a request while one is
     * pending.
     */
    private boolean mLoading = false;
    XiMaPlayManager xiMaPlayManager  ;
    String source;
    String musicTypeName;
    String radioTypeName;
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        recyclerMusic = (RecyclerView)view. findViewById(R.id.recyclerMusic);
        refreshLay = (SmartRefreshLayout)view.findViewById(R.id.refreshLay);
        if (getArguments()!=null){
            mParam1 = getArguments().getString(ARG_hint);
            mParam2 = getArguments().getString("id");
        }
        source = getString(R.string.multimedia_constant_ximalaya);
        musicTypeName = getString(R.string.multimedia_constant_musicType);
        radioTypeName = getString(R.string.multimedia_constant_RadioType);
        // The manager comes from the application context, so it is shared beyond this fragment's
        // lifetime.
        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.getApplicationContext());
        // onStart and HandlerUI call onNext on this subject without a null check, so it has to be
        // created here first.
        setCommTrackBeanRefreshSubjectForUpdate();
        GridLayoutManager mLayoutManager = new GridLayoutManager(mActivity, 1);
        recyclerMusic.setLayoutManager(mLayoutManager);
        // The grid has a single column, so the list reads as a vertical list with a divider
        // between rows.
        recyclerMusic.addItemDecoration(new RecycleViewDivider(mActivity, 1,1, ContextCompat.getColor(mActivity,R.color.multimedia_recycleDecoration)));
        adapter = new MultiTypeAdapter();
        TrackListViewBinder binder = new TrackListViewBinder();
      binder.setPlayCallback(new TrackListViewBinder.PlayCallback() {
          @Override
          public void doplay(CommTrackBean bean) {
              // The tapped bean is matched by id against every loaded item. The match is played
              // and highlighted, and any other item still flagged as playing is cleared, so at
              // most one row stays highlighted.
              for (int i=0;i<alltestData.size();i++) {
                  if (bean.getId().equals( alltestData.get(i).getId())){
                      // When the connection status is 1 and the track has no download URL,
                      // playback is refused and the sure-only dialog is shown; pressing it
                      // finishes the activity. The return also stops the loop, leaving the later
                      // rows unchanged.
                      if (XiMaPlayManager.getDeviceConnectionStatus() == 1
                              && (bean.getTackWebUrl()==null || bean.getTackWebUrl().equals(""))){
                          mDialog.show();
                          mDialog.setTvMsg("该专辑为付费节目，请在手机端欣赏");
                          return;
                      }
                      Intent intent = new Intent(mActivity, MusicPlayerActivity3.class);
                      intent.putExtra("item",alltestData.get(i));
                      startActivity(intent);
                      // The source tag prefix depends on the bean's type and falls back to the
                      // music prefix for any other type. For example, type "广播" with album id 123
                      // gives "XMLY_PROGRAM|album|123".
                      String TapName = bean.getType();
                      String source = "XMLY_MUSIC|album|";
                      if (TapName.equals("音乐")){
                          source = "XMLY_MUSIC|album|";
                      }else if (TapName.equals("广播")){
                          source = "XMLY_PROGRAM|album|";
                      }
                      // The first tap after a page loads sends the whole list through
                      // setCurrentTracks. Later taps only call playTrack, until haveSendList is
                      // reset by a new page or by a playing track from another album.
                      if (alltestData!=null && alltestData.size()>0 && !haveSendList){
                          xiMaPlayManager.setCurrentTracks(alltestData, alltestData.get(i), TapName, "喜马拉雅", source + alltestData.get(i).getAlbumId());
                      }else if (alltestData!=null && alltestData.size()>0 && haveSendList){
                          xiMaPlayManager.playTrack(alltestData.get(i),TapName, "喜马拉雅", source + alltestData.get(i).getAlbumId());
                      }
                      haveSendList = true;

                      alltestData.get(i).setIsPlay(1);
                      currentPlayingIndex = i;
                      adapter.notifyItemChanged(i);
                  }else {
                      //去掉上一次的选中

                      if (alltestData.get(i).getIsPlay()==1){
                          alltestData.get(i).setIsPlay(0);
                          adapter.notifyItemChanged(i);
                      }
                  }
              }



          }

          @Override
          public void doShowDetial(CommTrackBean bean) {
              Intent intent = new Intent(mActivity,MusicPlayerActivity3.class);
              intent.putExtra("item",bean);
              startActivity(intent);
          }
      });
        // Registering both item classes lets the adapter show either track rows or a single tip
        // row, depending on which list it is given.
        adapter.register(CommTrackBean.class,binder);
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);
        adapter.setItems(alltestData);
        // The first call installs the refresh and load-more listener. After the tip is shown, the
        // second call disables pulling until HandlerUI turns it back on once the first page
        // arrives.
        setrefreshLay(true,true);
        changeTipbean(new ListTipBean(1));
        setrefreshLay(false,false);
        loaddata();
        // The dialog is created before any row can be tapped, so doplay always finds it set.
        mDialog = new OnlySureDialog(mActivity);
        mDialog.setCallBackListen(new OnlySureDialog.OnCallResult() {
            @Override
            public void onSure() {
                mDialog.dismiss();
                mActivity.finish();
            }
        });
    }

    OnlySureDialog mDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_musicplay_list;
    }

    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();

    }

    /**
     * One-based page number for the next request. It is reset to 1 by a pull-to-refresh and
     * advanced by HandlerUI only after a page comes back full.
     */
    int start = 1;
    int pageSize = 25;
    String TAG = "MusicTrackListFragment2 Alex";



    /**
     * Requests page start with pageSize items for album mParam2. For example, after the first page
     * is shown, start is 2 and the map sends page "2", count "25".
     */
    public void loaddata(){
        if (mLoading) {
            return;
        }
        mLoading = true;
        // testlist holds only the page being fetched, so HandlerUI's size check measures this
        // response alone.
        testlist.clear();
        Map<String,String> map  =new HashMap<>();
        map.put("album_id",mParam2);
        map.put("page",""+start);
        map.put("count",""+pageSize);

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList object) {
                // If the response is null or has no track list, no message is posted, so HandlerUI
                // does not run for this response.
                if (object != null && object.getTracks()!=null && mActivity!=null ){
                    // Building the beans runs on a new thread, and only the final hand-off touches
                    // the UI, through a handler bound to the main looper.
                    new Thread(){
                        @Override
                        public void run() {
                            for (Track track : object.getTracks()){
                                CommTrackBean item = new CommTrackBean();
                                item.setUserId(UserManager.INSTANCE.getUser().getUuid());
                                item.setId(""+track.getDataId());
                                item.setSource(source);
                                // The combined key joins the user's uuid and the track id with a
                                // bar, e.g. "uuid|456".
                                item.setUserandTrackId(item.getUserId()+"|"+item.getId());
                                item.setAlbumCoverUrlSmall(track.getAlbum().getCoverUrlMiddle());
                                item.setAlbumId(""+track.getAlbum().getAlbumId());
                                item.setAlbumTitle(track.getAlbum().getAlbumTitle());
                                item.setAnnouncerName(track.getAnnouncer().getNickname());
                                item.setAvatarUrl(track.getAnnouncer().getAvatarUrl());
                                item.setTrackTitle(track.getTrackTitle());
                                item.setTrackCoverUrlSmall(track.getCoverUrlMiddle());
                                // The download flag is stored as the string "1" or "0".
                                item.setCanDownload(track.isCanDownload() ?"1":"0");
                                item.setType(mParam1);
                                // The download URL is what doplay checks to decide whether the
                                // track may be played while the connection status is 1.
                                item.setTackWebUrl(track.getDownloadUrl());
                                item.setDuration(track.getDuration());
                                item.setIsPlay(0);
                                item.setTapname(mParam1);
                                item.setAnnouncerID(""+track.getAnnouncer().getAnnouncerId());
                                testlist.add(item);
                            }

                            // The message carries no data; handleMessage reads testlist and
                            // alltestData directly.
                            handlerUI = new HandlerUI(Looper.getMainLooper());
                                Message message = handlerUI.obtainMessage();
                                handlerUI.sendMessage(message);
                        }
                    }.start();
                }


                mLoading = false;
                // A fresh page means the next tap must send the full list to the manager again.
                haveSendList = false;

            }
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "onError " + code + ", " + msg);
                mLoading = false;
                // On failure, the adapter's content is replaced by a single kind-4 tip carrying
                // the SDK message. Pull-to-refresh is enabled and load-more disabled, so the only
                // way on is a refresh from page 1.
                if (refreshLay!=null){
                    tips.clear();
                    ListTipBean bean =    new ListTipBean(4);
                    bean.setMsg(msg);
                    tips.add(bean);

                    adapter.setItems(tips);
                    adapter.notifyDataSetChanged();

                    setrefreshLay(true,false);
                    refreshLay.finishRefresh();
                    refreshLay.finishLoadMore();
                }
            }

        });
    }
    List<CommTrackBean> testlist = new ArrayList<>();
    /**
     * Replaces the adapter's content with a one-item list holding a new ListTipBean(1).
     */
    public void changeTipbean(ListTipBean bean){
        tips.clear();
        bean = new ListTipBean(1);
        tips.add(bean);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }
    ArrayList<ListTipBean > tips = new ArrayList();

    /**
     * Merges the page in testlist into alltestData. If both are empty, a kind-3 tip is shown
     * instead. For example, 25 stored tracks plus a page of 10 leave alltestData with 35 rows.
     */
    public void showData(){
        if (testlist==null || testlist.size()==0){
            if (alltestData==null || alltestData.size()==0){
                tips.clear();
                ListTipBean bean = new ListTipBean(3);
                tips.add(bean);
                adapter.setItems(tips);
            }else {
                adapter.setItems(alltestData);
                alltestData.addAll(testlist);
            }
        }else {
            adapter.setItems(alltestData);
            alltestData.addAll(testlist);
        }
        adapter.notifyDataSetChanged();
    }
    ArrayList<CommTrackBean> alltestData  =new ArrayList<CommTrackBean>();
    /**
     * Each call replaces the previous listener.
     */
    public void setrefreshLay( boolean enableRefresh,boolean enableLoadMore){
        refreshLay.setEnableRefresh(enableRefresh);
        refreshLay.setEnableLoadMore(enableLoadMore);
        refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loaddata();
            }
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh clears the stored rows and restarts at page 1, so the reloaded first
                // page is not appended after the old ones.
                start = 1;
                alltestData.clear();
                adapter.notifyDataSetChanged();
                loaddata();
            }
        });
    }
    PublishSubject <CommTrackBean> commTrackBeanRefreshSubjectForUpdate;

    boolean isVisibleToUser;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The subscription is bound to this fragment's lifecycle through AutoDispose, so it ends
        // at the matching stop event and onStart subscribes again each time.
        XiMaPlayManager.getcommTrackBeanPublishSubject().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.<Integer>autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(getObserver());
        // Brings the highlight back in line with the player on every start. If nothing is current,
        // any stale isPlay flag is cleared row by row.
        if ( XiMaPlayManager.currentCommTrackBean  !=null) {
            commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
        }else {
            for (int i=0;i<alltestData.size();i++){
                if (alltestData.get(i).getIsPlay()==1){
                    alltestData.get(i).setIsPlay(0);
                    adapter.notifyItemChanged(i);
                }
            }

        }
    }
    /**
     * Whether the manager already holds this album's list. It is set after the first play, and
     * cleared when a new page loads or when the current track belongs to another album.
     */
    boolean haveSendList = false;
    private Observer<Integer>  getObserver( ){
        return new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(Integer commTrackBean) {

                // The value is a player status code. Playing codes re-highlight the current track,
                // and pause, stop or not-playing codes clear every row's flag.
                switch (commTrackBean){
                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                    case XiMaPlayManager.CarIsPlaying:
                        commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        break;
                    case ControlValues.MUSIC_ACTION_PAUSE:
                    case ControlValues.MUSIC_ACTION_STOP:
                    case XiMaPlayManager.NotPlaying:
                        for (int i=0;i<alltestData.size();i++){
                            alltestData.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case ControlValues.ERROR:
                        // The error text is read from the manager's static field. One player
                        // exception string gets a fixed network message, any other non-empty text
                        // is shown as is, and only that exception or the network-resource message
                        // also clears all play flags.
                        String error = XiMaPlayManager.Error;
                        if (error.equals("Player Status Exception, what = 8, extra = -1004")){
                            Toast.makeText(mActivity,"网络获取歌曲失败，请重试或调整网络再试",Toast.LENGTH_LONG).show();
                        }else if (!error.equals("")){
                            Toast.makeText(mActivity,error,Toast.LENGTH_LONG).show();
                        }
                        if ( error.equals("Player Status Exception, what = 8, extra = -1004") ||  error.equals("当前网络无法获取歌曲资源")){
                            for (int i=0;i<alltestData.size();i++){
                                alltestData.get(i). setIsPlay(0);
                            }
                            adapter.notifyDataSetChanged();

                        }
                        break;
                }
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }

        };
    }
    /**
     * Creates the subject once and subscribes it, so this should run once per view.
     */
    public void setCommTrackBeanRefreshSubjectForUpdate(){

        if (commTrackBeanRefreshSubjectForUpdate==null){
            commTrackBeanRefreshSubjectForUpdate = PublishSubject.create();
        }
        // throttleLast passes only the latest bean in each 450 ms window. Bursts from onStart,
        // player events and HandlerUI therefore cause one redraw; for example, emissions at 0, 100
        // and 300 ms deliver just the 300 ms bean.
        commTrackBeanRefreshSubjectForUpdate.throttleLast(450, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<CommTrackBean>autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(getObserverForUpdate());
    }

    private Observer<CommTrackBean>  getObserverForUpdate( ){
        return new Observer<CommTrackBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }
            @Override
            public void onNext(CommTrackBean commTrackBean) {

                String oldId = commTrackBean.getId();
                updateAdapterByItemChanged(commTrackBean);
                if (!oldId.equals(commTrackBean.getId())) {
                    updateAdapterByItemChanged(commTrackBean);
                }

                // A current track from another album means the manager is holding a different
                // list, so the next tap here sends this album's list again.
                if (!commTrackBean.getAlbumId().equals(mParam2)){
                    haveSendList = false;
                }
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }

        };
    }

    /**
     * The row whose id matches takes its isPlay flag from the manager's getCurrentBeanPlaying() (1
     * means playing), and every other row is cleared. currentPlayingIndex keeps its previous value
     * when no row matches, such as when the playing track is on a page not yet loaded.
     */
    public void  updateAdapterByItemChanged(CommTrackBean commTrackBean){
        for (int i=0;i<alltestData.size();i++){

            if (alltestData.get(i).getId().equals(commTrackBean.getId())){
                if ( xiMaPlayManager.getCurrentBeanPlaying()==1 ){
                    alltestData.get(i).setIsPlay(1);
                }else {
                    alltestData.get(i).setIsPlay(0);
                }

                currentPlayingIndex = i;
            }else {
                //去掉上一次的选中
                if (alltestData.get(i).getIsPlay()==1){
                    alltestData.get(i).setIsPlay(0);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    int currentPlayingIndex = 1;

    /**
     * Bound to the main looper in loaddata, so page results reach the views on the UI thread.
     */
    private class HandlerUI extends Handler {
        private HandlerUI(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The worker thread may finish after the screen has gone, so the views are left
            // untouched then.
            if ( mActivity == null || mActivity.isDestroyed()){
                return;
            }
            if (refreshLay==null){
                return;
            }
            showData();


            // Pulling and loading more are turned back on after the first page, having been
            // disabled while it loaded.
            setrefreshLay(true, true);

            // For the first page, start always advances. A first page shorter than pageSize also
            // marks the list as complete. The current track is pushed through the throttled
            // subject so its row gets highlighted once rows exist.
            if (start==1){
                refreshLay.finishRefresh();
                if (testlist.size() < pageSize ){ //返回数量不足一页，没有更多数据
                    refreshLay.setNoMoreData(true);
                    refreshLay.finishLoadMoreWithNoMoreData();
                }

                if ( XiMaPlayManager.currentCommTrackBean  !=null) {
                    commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                }
                start++;
            }else {
                // For later pages, start advances only when the page is full. For example, page 2
                // with 25 items sets start to 3, while page 3 with 7 items leaves start at 3 and
                // shows no more data.
                if (testlist.size() < pageSize ){ //返回数量不足一页，没有更多数据
                    refreshLay.setNoMoreData(true);
                    refreshLay.finishLoadMoreWithNoMoreData();
                }else {
                    refreshLay.finishLoadMore();
                    start++;
                }
            }
        }
    }
}
