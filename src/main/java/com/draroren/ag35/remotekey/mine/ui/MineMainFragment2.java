/*
 * Builds the "mine" profile screen: the user's name and portrait, the recently played item, a
 * swipeable row of vehicle cards, the song collection count and an update badge. User info arrives
 * through a Retrofit callback; vehicles and the collection count arrive through RxJava streams
 * that AutoDispose ties to the fragment lifecycle. The vehicle cards share one list with the inner
 * pager adapter, and the last entry is always a synthetic "add vehicle" card. onResume and
 * pull-to-refresh reissue the loads, and clicks hand off either to activities or to modules looked
 * up through Router.
 */
package com.draroren.ag35.remotekey.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.draroren.ag35.remotekey.base.data.DataManager;
import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean;
import com.draroren.ag35.remotekey.base.data.bean.FindByUserIdBean;
import com.draroren.ag35.remotekey.base.data.bean.MusicCountBean;
import com.draroren.carassist.bt.profile.AboutActivity;
import com.draroren.carassist.bt.profile.FeedbackActivity;
import com.draroren.carassist.bt.profile.MineMyInformationActivity;
import com.draroren.ag35.remotekey.mine.R;
import com.draroren.ag35.remotekey.mine.base.BaseFragment;
import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterCheckin;
import com.draroren.ag35.remotekey.router.interfaces.RouterLegacy;
import com.draroren.ag35.remotekey.router.interfaces.RouterMusic;
import com.draroren.ag35.remotekey.router.interfaces.RouterNav;
import com.draroren.ag35.remotekey.router.interfaces.RouterVehicle;
import com.draroren.ag35.remotekey.router.interfaces.RouterWeChat;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads data in initView, onResume, onHiddenChanged and on refresh. Each network answer updates
 * views only while the fragment's view still exists.
 */
public class MineMainFragment2 extends BaseFragment {

    @BindView(R.id.tvSignIn)
    TextView tvSignIn;
    @BindView(R.id.ivChangePortrait)
    ImageView ivChangePortrait;
    @BindView(R.id.tvUserName)
    TextView tvUserName;

    @BindView(R.id.cvRecentPlay)
    CardView cvRecentPlay;
    @BindView(R.id.tvRecentPlayName)
    TextView tvRecentPlayName;
    @BindView(R.id.cvMineCollect)
    CardView cvMineCollect;
    @BindView(R.id.tvMineCollectCount)
    TextView tvMineCollectCount;
    @BindView(R.id.carVp)
    ViewPager carVp;
    @BindView(R.id.layThemeSet)
    TextView layThemeSet;
    @BindView(R.id.layAreaUpgrade)
    TextView layAreaUpgrade;
    @BindView(R.id.layCheckVersion)
    TextView layCheckVersion;
    @BindView(R.id.layMineOpinion)
    TextView layMineOpinion;
    @BindView(R.id.layQuestions)
    TextView layQuestions;
    @BindView(R.id.layAbout)
    TextView layAbout;
    @BindView(R.id.driver_log)
    TextView driver_log;
    @BindView(R.id.ele_corral)
    TextView ele_corral;
    @BindView(R.id.srFresh)
    SwipeRefreshLayout srFresh;
    @BindView(R.id.ivMineUpdateTip)
    ImageView ivMineUpdateTip;
    @BindView(R.id.mineWifiShare)
    TextView mineWifiShare;
    @BindView(R.id.tvMineDaoHang)
    TextView tvMineDaoHang;
    @BindView(R.id.tvMineWeiXin)
    TextView tvMineWeiXin;
    @BindView(R.id.tvMineRause)
    TextView tvMineRause;
    /**
     * Created in initView. handleVehicleList calls notifyDataSetChanged on it, so vehicle loads
     * must not complete before initView has run.
     */
    VehicleCardAdapter adapter;
    /**
     * Shared by the fragment and VehicleCardAdapter, which reads it for the page count and each
     * page. It is cleared and refilled whole in handleVehicleList, and its last entry carries id
     * "-1" for the add card.
     */
    List<FindAllVehicleBean.DatasBean> vehicles = new ArrayList<>();

    /**
     * Read from the "hint" argument. It stays null when the fragment has no arguments or the key
     * is absent.
     */
    private String hintText;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_frag_main2;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // getArguments() returns null when the fragment was created without a Bundle, so it is
        // checked before reading.
        if(getArguments()!=null){
            hintText=getArguments().getString("hint");
        }

        // The pull gesture does not reload at once: scheduleRefresh waits before reloading and
        // hiding the spinner.
        srFresh.setOnRefreshListener(() -> scheduleRefresh());

        // Loads only the user info and the recent-play text here; vehicles and the collection
        // count are first loaded in onResume.
        refreshRecentPlay();

        adapter = new VehicleCardAdapter(context);
        // The gap between cards is 11 pixels. An offscreen limit of 3 keeps up to three pages on
        // each side of the current one alive, so nearby cards are not rebuilt while swiping.
        carVp.setPageMargin(11);
        carVp.setOffscreenPageLimit(3);
        carVp.setAdapter(adapter);

        // Below API 26 the wifi share entry is hidden, but INVISIBLE keeps its space in the
        // layout, unlike GONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mineWifiShare.setVisibility(View.INVISIBLE);

        }
    }

    private void scheduleRefresh() {
        // The no-argument Handler binds to the calling thread's looper. Because the refresh
        // listener fires on the main thread, refreshAll also runs there, 1200 ms after the pull.
        // This keeps the spinner visible at least that long.
        new Handler().postDelayed(() -> refreshAll(), 1200);
    }

    /**
     * Each call here starts an asynchronous request, so the data may arrive after the refresh
     * indicator has already been hidden. Does nothing once the view is gone.
     */
    private void refreshAll() {
        // The delayed runnable can fire after onDestroyView, when getView() is null and the bound
        // views must not be touched.
        if (getView() == null) return;
        refreshRecentPlay();
        loadVehicles();
        loadCollectCount();
        srFresh.setRefreshing(false);
    }

    /**
     * Despite its name, this also starts the user-info request. It is called from initView,
     * onResume, onHiddenChanged and refreshAll.
     */
    private void refreshRecentPlay() {
        loadUserInfo();
        // Router.get returns null when no music module is registered; in that case the previous
        // text stays. Formatting with "%s" turns a null item into the text "null".
        if (Router.get(RouterMusic.class) != null) {
            tvRecentPlayName.setText(String.format("%s", Router.get(RouterMusic.class).getRecentlyPlayedItem()));
        }
    }

    @OnClick({R.id.tvSignIn, R.id.ivChangePortrait, R.id.cvMineCollect, R.id.cvRecentPlay, R.id.layAreaUpgrade, R.id.layThemeSet, R.id.layMineOpinion, R.id.layCheckVersion, R.id.layQuestions, R.id.layAbout, R.id.tv_driver_analysis, R.id.tv_driver_log, R.id.tv_ele_corral, R.id.mineWifiShare, R.id.tvMineDaoHang, R.id.tvMineWeiXin})
    public void onClick(View view) {
        if (view.getId() == R.id.ivChangePortrait) {
            startActivity(new Intent(getActivity(), MineMyInformationActivity.class));
        } else if (view.getId() == R.id.tvSignIn) {
            if (Router.get(RouterCheckin.class) != null) Router.get(RouterCheckin.class).checkIn(getActivity());
        } else if (view.getId() == R.id.cvMineCollect) {
            if (Router.get(RouterMusic.class) != null) Router.get(RouterMusic.class).openMyCollection();
        } else if (view.getId() == R.id.cvRecentPlay) {
            if (Router.get(RouterMusic.class) != null) Router.get(RouterMusic.class).openRecentlyPlayedItem();
        } else if (view.getId() == R.id.layAreaUpgrade) {
            if (Router.get(RouterLegacy.class) != null) Router.get(RouterLegacy.class).carService(getActivity(), 8);
        } else if (view.getId() == R.id.layThemeSet) {
            startActivity(new Intent(getActivity(), MineThemeSetActivity.class));
        } else if (view.getId() == R.id.layMineOpinion) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (view.getId() == R.id.layCheckVersion) {
            if (Router.get(RouterLegacy.class) != null) Router.get(RouterLegacy.class).carService(getActivity(), 5);
        } else if (view.getId() == R.id.layQuestions) {
            Intent intent = new Intent(getActivity(), MineWebActivity.class);
            // The page address is passed to MineWebActivity under the "webUrl" extra key.
            intent.putExtra("webUrl", "https://help.example:8888/vfun_h5/docs/VFunQuestion.html");
            startActivity(intent);
        } else if (view.getId() == R.id.layAbout) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (view.getId() == R.id.tv_driver_analysis) {
            //驾驶分析
            if (Router.get(RouterLegacy.class) != null) Router.get(RouterLegacy.class).carService(getActivity(), 2);
        } else if (view.getId() == R.id.tv_driver_log) {
            //驾驶日志
            if (Router.get(RouterLegacy.class) != null) Router.get(RouterLegacy.class).carService(getActivity(), 3);

        } else if (view.getId() == R.id.tv_ele_corral) {
            //电子围栏
            if (Router.get(RouterLegacy.class) != null) Router.get(RouterLegacy.class).carService(getActivity(), 4);
        } else if (view.getId() == R.id.mineWifiShare) {
            if (Router.get(RouterLegacy.class) != null) Router.get(RouterLegacy.class).carService(getActivity(), 9);
        } else if (view.getId() == R.id.tvMineDaoHang) {
            if (Router.get(RouterNav.class) != null) Router.get(RouterNav.class).openNavSettings(getContext());
        }else if (view.getId() == R.id.tvMineWeiXin) {
            if (Router.get(RouterWeChat.class) != null) Router.get(RouterWeChat.class).openWeChatSettings(getContext());
        }

    }

    //设置用户信息
    private void loadUserInfo() {
        // Retrofit's enqueue runs the callback on the Android main thread, so views are updated
        // directly; an answer arriving after the view is gone is dropped. A null body does nothing;
        // a body whose code is not "1" shows the server message.
        Call<FindByUserIdBean> call = DataManager.getInstance(getActivity()).getUserInfo();
        //添加回调
        call.enqueue(new Callback<FindByUserIdBean>() {
            @Override
            public void onResponse(Call<FindByUserIdBean> call, Response<FindByUserIdBean> response) {
                // The request can finish after the view is destroyed; returning early avoids
                // touching unbound views.
                if (getView() == null) return;
                Log.d("updateUserInfo", "onResponse: response.toString()" + response.toString());
                if (response.body() != null) {
                    // A code of "1" marks success; any other code, including null, goes to the
                    // message branch.
                    if (TextUtils.equals(response.body().getCode(), "1")) {
                        FindByUserIdBean.DatasBean user = response.body().getDatas();
                        loadPortrait(user.getHeadImageUrl());
                        String nickName = user.getNickName();
                        // A null or empty nickname shows the fixed placeholder text instead of a
                        // blank name.
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = "未设置";
                        }
                        tvUserName.setText(nickName);

                    } else {

                        showMessage(response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<FindByUserIdBean> call, Throwable t) {
                if (getView() == null) return;
                // Shows the literal text "onFailure" rather than the throwable's message.
                showMessage("onFailure");
            }
        });
    }

    private void showMessage(String msg) {
        // The Snackbar is anchored to the refresh layout, so it needs a live view. Both callbacks
        // check getView() before calling it.
        com.google.android.material.snackbar.Snackbar.make(srFresh, msg, Snackbar.LENGTH_LONG).show();
    }

    private void loadPortrait(String url) {
        //加载圆形头像
        RequestOptions options = new RequestOptions().placeholder(R.drawable.mine_portrait).circleCrop();
        // Glide.with(this) ties the request to the fragment's lifecycle, so it stops when the
        // fragment is destroyed.
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(ivChangePortrait);
    }

    @Override
    public void onResume() {
        // Each return to the foreground reloads all four areas, including the update badge that no
        // other path refreshes.
        super.onResume();
        refreshRecentPlay();//更新最近播放
        loadVehicles();//更新车辆
        loadCollectCount();//更新收藏数量
        updateMineTip();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment again does not call onResume, so the recent-play text and user
        // info are reloaded here. Only the !hidden case does anything, and only while the view
        // exists.
        if (getView() != null && !hidden) {
            refreshRecentPlay();//更新最近播放
        }
    }

    /**
     * Builds a fresh view for each page and keeps none for reuse. The page object is the inflated
     * view itself.
     */
    class VehicleCardAdapter extends PagerAdapter {

        LayoutInflater inflater;

        public VehicleCardAdapter(Context context) {
            // The inflater comes from the outer fragment's context field rather than the
            // constructor argument.
            inflater = LayoutInflater.from(MineMainFragment2.this.context);
        }

        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The "-1" id marks the synthetic entry that handleVehicleList appends, which is drawn
            // as the add-vehicle card.
            if (vehicles.get(position).getId().equals("-1")) {
                // Inflated without a parent and then added to the container by hand, which is the
                // order PagerAdapter expects.
                final View v = inflater.inflate(R.layout.mine_device_add, null, false);
                TextView tvAdd=v.findViewById(R.id.mineAddCar);
                tvAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the vehicle binding flow through the vehicle module.
                        Router.get(RouterVehicle.class).vehicleBind(context);
                    }
                });

                // The add card uses the conditional variant, so it holds swipes only when there is
                // more than one page.
                v.findViewById(R.id.deviceLay).setOnTouchListener((view, motionEvent) -> blockPagerSwipeIfMultiple(view, motionEvent));
                container.addView(v);
                return v;
            } else {
                final View v = inflater.inflate(R.layout.mine_device_layout, null, false);
                TextView carHostName = v.findViewById(R.id.mine_carHostName);
                TextView pointTip = v.findViewById(R.id.mine_pointTip);
                TextView tip = v.findViewById(R.id.mine_tip);
                TextView action = v.findViewById(R.id.mine_action);
                TextView carName = v.findViewById(R.id.mine_carName);
                CardView deviceCard = v.findViewById(R.id.deviceLay);
                // Status comes from isVehicleConnected, so only the id "-111" draws the green dot
                // and the connected labels.
                if (isVehicleConnected(vehicles.get(position).getId())) {
                    pointTip.setBackgroundResource(R.drawable.mine_point_green);
                    tip.setText("已连接");
                    action.setText("断开连接");
                } else {
                    pointTip.setBackgroundResource(R.drawable.mine_point_hui);
                    tip.setText("未连接");
                    action.setText("连接");
                }
                carHostName.setText(vehicles.get(position).getHost());
                // Brand and model are joined with no separator; for example, brand "A" and model
                // "B6" show "AB6".
                carName.setText(vehicles.get(position).getBrand() + vehicles.get(position).getModel());
                //连接被点击
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click re-reads the status and redraws the dot and both labels. No
                        // connect or disconnect request is sent here.
                        boolean connected = isVehicleConnected(vehicles.get(position).getId());
                        pointTip.setBackgroundResource(connected ? R.drawable.mine_point_green : R.drawable.mine_point_hui);
                        tip.setText(connected ? "已连接" : "未连接");
                        action.setText(connected ? "断开连接" : "连接");
                    }
                });
                deviceCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //进入卡片详情页
                        Router.get(RouterVehicle.class).vehicleDetail(context,vehicles.get(position));
                    }
                });

                // A data card always holds the swipe while touched, whatever the page count.
                deviceCard.setOnTouchListener((view, motionEvent) -> blockPagerSwipe(view, motionEvent));

                container.addView(v);
                return v;
            }
        }

        //只有多余一个卡片的时候才禁用ViewPager手势
        private boolean blockPagerSwipeIfMultiple(View viewTouched, MotionEvent ev) {
            // The count includes the add card. With one vehicle it is 2 and swipes are held; with
            // the add card alone it is 1 and the pager keeps its swipe.
            int viewCount = getCount();
            if (viewCount > 1) {
                //try to block ViewPager scrolling
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ViewParent p = viewTouched.getParent();
                        // Walks up the parent chain until it reaches the ViewPager. The card must
                        // sit inside one.
                        while (!(p instanceof ViewPager)) {
                            p = p.getParent();
                        }
                        ((ViewPager) p).requestDisallowInterceptTouchEvent(true);
                        break;
                    // UP or CANCEL hands interception back, so the next gesture can page again.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ViewParent pp = viewTouched.getParent();
                        while (!(pp instanceof ViewPager)) {
                            pp = pp.getParent();
                        }
                        ((ViewPager) pp).requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the card's click listener still
            // fires.
            return false;
        }

        // 阻止父容器接收触摸事件
        private boolean blockPagerSwipe(View viewTouched, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ViewParent p = viewTouched.getParent();
                    while (!(p instanceof ViewPager)) {
                        p = p.getParent();
                    }
                    ((ViewPager) p).requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ViewParent pp = viewTouched.getParent();
                    while (!(pp instanceof ViewPager)) {
                        pp = pp.getParent();
                    }
                    ((ViewPager) pp).requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returns false like the conditional variant, so clicks on the card still reach its
            // listener.
            return false;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, because no page view is kept for reuse.
            container.removeView((View) object);
        }

        // Pages are rebuilt on each change, so a new vehicle's card takes the old add card's place.
        @Override
        public int getItemPosition(@NonNull Object object) {
            // notifyDataSetChanged destroys and rebuilds every page, not only the changed ones.
            return POSITION_NONE;
        }
    }

    /**
     * Returns true only for the id "-111". Every other id, including the add card's "-1", counts
     * as not connected.
     */
    public boolean isVehicleConnected(String id) {
            if(id.equals("-111"))
            return true;
        return false;
    }

    public void loadVehicles() {
        // The request runs on the IO scheduler and its result comes back on the main thread.
        // AutoDispose ends the subscription at the lifecycle event matching the current state; for
        // example, a call from onResume is disposed at onPause.
        DataManager.getInstance((Context) null).findAllVehicles()
                .subscribeOn(Schedulers.io())//在IO线程中进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//回到主线程中 处理请求结果
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object log) {
                        handleVehicleList((FindAllVehicleBean) log);
                    }

                    // Errors are ignored, so the cards from the last successful load stay on
                    // screen.
                    @Override
                    public void onError(Throwable e) {

                    }

                    public void handleVehicleList(FindAllVehicleBean datas) {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Log.d("赵", gson.toJson(datas.getDatas()));
                        // Only a "1" code updates the cards; any other code leaves them unchanged.
                        if (datas.getCode().equals("1")) {//有数据

                            List<FindAllVehicleBean.DatasBean> list = datas.getDatas();

                            // Each vehicle is labeled by comparing its owner id with the signed-in
                            // user's id: a match gets the owner label, any other vehicle the user
                            // label.
                            for (int i = 0; i < list.size(); i++) {
                                if(DataManager.getInstance((Context) null).getUserId().equals(list.get(i).getUserId())){
                                    list.get(i).setHost("车主");
                                }else{
                                    list.get(i).setHost("使用者");
                                }
                            }
                            //最最后假数据
                            FindAllVehicleBean.DatasBean FindAllVehicleBean = new FindAllVehicleBean.DatasBean();
                            FindAllVehicleBean.setId("-1");
                            FindAllVehicleBean.setHost("");
                            FindAllVehicleBean.setEngineNumber("");
                            FindAllVehicleBean.setBrandId("-1");
                            FindAllVehicleBean.setBrand("");
                            FindAllVehicleBean.setModel("");
                            list.add(list.size(), FindAllVehicleBean);

                            // The shown list is replaced only when the lengths differ. For
                            // example, two vehicles plus the add card give 3; if 3 entries are
                            // already shown, the old cards stay even if their details changed.
                            if(list.size()!=vehicles.size()){
                                vehicles.clear();
                                vehicles.addAll(list);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
    }


    public void loadCollectCount() {
        // The request body is a raw map, and playlistType and source are sent as empty strings.
        HashMap maps = new HashMap<>();
        maps.put("userId", DataManager.getInstance(context).getUserId());
        maps.put("appId", DataManager.getInstance(context).getAppId());
        maps.put("collectionType", "SONG");
        maps.put("playlistType", "");
        maps.put("source", "");

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Logs the request parameters as JSON.
        Log.d("赵", gson.toJson(maps));
        ((ObservableSubscribeProxy) DataManager.getInstance(context).getMusicCount(maps).subscribeOn(Schedulers.io())//在IO线程中进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//回到主线程中 处理请求结果
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object log) {
                        handleCollectCount((MusicCountBean) log);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void handleCollectCount(MusicCountBean datas) {
                        if (datas.getCode().equals("1")) {
                            // Appending "" converts the count to text, so a null count shows as
                            // "null".
                            String countTemp = datas.getDatas() + "";
                            tvMineCollectCount.setText(countTemp);
                        } else {
                            // A code other than "1" shows the failure text in place of the count.
                            // A stream error shows nothing, because onError is empty.
                            tvMineCollectCount.setText("获取失败");
                        }
                    }
                });
    }




    public void updateMineTip() {
        // INVISIBLE keeps the badge's space in the layout when there is no update.
        boolean haveUpdate = DataManager.getInstance(context).hasUpdate();
        ivMineUpdateTip.setVisibility(haveUpdate ? View.VISIBLE : View.INVISIBLE);
    }
}
