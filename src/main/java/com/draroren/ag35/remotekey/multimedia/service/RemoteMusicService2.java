/*
 * Answers music, radio and program browsing requests that reach this service through the Router.
 * getItemsMusic and getItemsRadio return a fixed four-entry top menu for a top-level id, and
 * otherwise split a pipe-separated id such as XMLY_PROGRAM|album|123 into three parts and dispatch
 * it. buildPlayList turns those parts into a recvMusicList envelope (modecode, source, nType,
 * parent id). A loader then fetches items from the Ximalaya open SDK or from DataManager's
 * collection endpoints, converts them to CommTrackBean or CommAlbumBean, fills the envelope with
 * fillTrackItems or fillAlbumItems, passes the JSON to the callback and stores the list in
 * trackCache or albumCache. The strID written into each item is itself a request id, so picking a
 * station leads to loadSchedules and picking an album leads to loadTracks. onCreate registers the
 * service with the Router and subscribes to XiMaPlayManager's subject, and onDestroy undoes both.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.draroren.ag35.remotekey.base.data.DataManager;
import com.draroren.ag35.remotekey.base.data.bean.AllByRadioTypeBean;
import com.draroren.ag35.remotekey.base.data.bean.MusicFindBean;
import com.draroren.ag35.remotekey.multimedia.MusicplayerUtil;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.RecvQPlayMusicList;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.CollectAndHistoryActivity;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean;
import com.draroren.ag35.remotekey.multimedia.ui.myhistory.MyPlayHistory;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.multimedia.utils.SPUtils;
import com.draroren.ag35.remotekey.multimedia.utils.ToolUtil;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.callbacks.GetItemsMusicCallback;
import com.draroren.ag35.remotekey.router.callbacks.GetRadioUrlCallback;
import com.draroren.ag35.remotekey.router.interfaces.RouterMusic;
import com.draroren.ag35.remotekey.router.interfaces.RouterMusicControl;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service implementing RouterMusic. Apart from getRecentlyPlayedItem, its answers arrive
 * later through GetItemsMusicCallback: SDK loads reply from the SDK's callback, and collection
 * loads reply on the main thread through RxJava.
 */
public class RemoteMusicService2 extends Service implements RouterMusic  {
    MusicplayerUtil multimediaManager;
    /**
     * Playback manager obtained with the application context in onCreate; its static subject feeds
     * integerObserver.
     */
    XiMaPlayManager playbackController;
    MusicNotifyListener musicNotifyListener;
    /**
     * Converted track lists from the most recent loads. Radio and collection lists are keyed by
     * the full parent id, for example XMLY_RADIO|tap|1. Schedules are keyed by
     * <prefix>|<kind>|schedule and album tracks by <prefix>|<kind>|song, so a later load under the
     * same key replaces the earlier list.
     */
    HashMap<String,List<CommTrackBean> > trackCache = new HashMap<>();
    /**
     * Album lists from loadAlbums and from album-shaped collection results, keyed by the full
     * parent id; since the page number is not part of the key, page 2 of a tag replaces page 1.
     */
    HashMap<String,List<CommAlbumBean> > albumCache = new HashMap<>();
    /**
     * Last nType passed to loadTracks, which that method also sends as the request's count.
     */
    int pageSize;

    /**
     * The system creates the service through this no-argument constructor; all setup happens in
     * onCreate.
     */
    public RemoteMusicService2() {
    }

    /**
     * Starts the collection and history screen from the service context and returns at once; it
     * takes no result back.
     */
    @Override
    public void openMyCollection() {
        // 打开我的收藏页面
        Intent intent = new Intent(this, CollectAndHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果在Service里启动Activity，则需加上这行代码
        RemoteMusicService2.this.startActivity(intent);
    }

    /**
     * Same launch pattern as openMyCollection, for the play history screen.
     */
    @Override
    public void openRecentlyPlayedItem() {
        // 打开播放历史页面
        Intent intent = new Intent(this, MyPlayHistory.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果在Service里启动Activity，则需加上这行代码
        RemoteMusicService2.this.startActivity(intent);
    }

    @Override
    public String getRecentlyPlayedItem() {
        List<CommTrackBean> usertrackList = new ArrayList<CommTrackBean>();
        // Reads the play history rows for the user id DataManager holds now. The title of the
        // first row the query returns is reported, and 暂无记录 (no record) is returned when the list
        // is empty.
        usertrackList = CommTrackDaoOpe.queryAllByUserId(RemoteMusicService2.this, DataManager.getInstance(RemoteMusicService2.this).getUserId());
        if (usertrackList.size() > 0) {
            return usertrackList.get(0).getTrackTitle();
        } else {
            return "暂无记录";
        }

    }

    /**
     * Returns the canned top-level menu JSON for a module id, or the empty string for any other
     * id. Callers take the empty string as the signal to parse the id as a PREFIX|kind|value
     * request instead.
     */
    public String getDefaultPlaylistJson(String id){
        String returnStr = "";
        // Radio top menu: three category entries whose strID ends in 1, 2 or 3, plus a 收藏
        // (collection) entry. When an entry is picked its strID comes back as a request;
        // dispatchQPlayList sends 1 to 3 to loadRadios as radio_type, and 收藏 to loadCollection.
        String strJsonRadio =  "{" +
                "\"modecode\":2,"+
                "\"SignalName\":\"recvMusicList\","+
                "\"type\":0,"+
                "\"source\":2,"+
                "\"args\":{" +
                "\"nCount\":4," +
                "\"nType\":1," +
                "\"nPageIndex\":1," +
                "\"strParentID\":\"XMLY_RADIO\"," +
                "\"vLists\":[" +
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_RADIO|tap|1\","+
                "\"strName\":\"国家台\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_RADIO|tap|2\","+
                "\"strName\":\"地方台\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_RADIO|tap|3\","+
                "\"strName\":\"网络台\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_RADIO|tap|收藏\","+
                "\"strName\":\"收藏\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "}"+
                "]}}" ;

        // Music top menu. Each tap entry reaches loadAlbums with the third part of its strID as
        // tag_name, which can differ from the shown strName (欧美 is sent for 榜单). The last entry
        // uses kind album, so loadCollection maps it to the SONG collection type.
        String strJsonMusic = "{" +
                "\"modecode\":1,"+
                "\"SignalName\":\"recvMusicList\","+
                "\"type\":0,"+
                "\"source\":0,"+
                "\"args\":{" +
                "\"nCount\":4," +
                "\"nType\":1," +
                "\"nPageIndex\":1," +
                "\"strParentID\":\"XMLY_MUSIC\"," +
                "\"vLists\":[" +
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_MUSIC|tap|精品\","+
                "\"strName\":\"精品推荐\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_MUSIC|tap|欧美\","+
                "\"strName\":\"榜单\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_MUSIC|tap|新歌\","+
                "\"strName\":\"热门推荐\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_MUSIC|album|收藏\","+
                "\"strName\":\"收藏\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "}"+
                "]}}" ;

        // Program top menu, built the same way. Its tap entries become tag_name for category 12 in
        // loadAlbums, and its album-kind 收藏 entry maps to the RADIO_PROGRAM collection type in
        // loadCollection.
        String strJsonProgram = "{" +
                "\"modecode\":2,"+
                "\"SignalName\":\"recvMusicList\","+
                "\"type\":0,"+
                "\"source\":3,"+
                "\"args\":{" +
                "\"nCount\":4," +
                "\"nType\":1," +
                "\"nPageIndex\":1," +
                "\"strParentID\":\"XMLY_PROGRAM\"," +
                "\"vLists\":[" +
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_PROGRAM|tap|德云社\","+
                "\"strName\":\"德云社\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_PROGRAM|tap|评书大全\","+
                "\"strName\":\"评书大全\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_PROGRAM|tap|小品大全\","+
                "\"strName\":\"小品大全\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "},"+
                "{" +
                "\"nDuration\":-1,"+
                "\"strID\":\"XMLY_PROGRAM|album|收藏\","+
                "\"strName\":\"收藏\","+
                "\"strArtist\":\"\","+
                "\"strAlbum\":\"\","+
                "\"strPicID\":\"\""+
                "}"+
                "]}}" ;

        // Either a prefix or a bare source number picks a menu: 0 gives music, 2 radio and 3
        // program, matching the source value inside each JSON. Any other id, 1 included, leaves
        // returnStr empty.
        switch(id) {
            case "XMLY_MUSIC": {
                returnStr = strJsonMusic;
                break;
            }case "XMLY_RADIO":
            case "2": {
                returnStr = strJsonRadio;
                break;
            }case "XMLY_PROGRAM":
            case "3": {
                returnStr = strJsonProgram;
                break;
            }case "0": {
                returnStr = strJsonMusic;
                break;
            }
        }
        return returnStr;
    }

    /**
     * Here the count argument, not id, carries the request. It selects the canned menu or is split
     * into PREFIX|kind|value, while id is only used to look up a province code.
     */
    @Override
    public void getItemsRadio(String id, String count, int nPageIndex,int nType,final GetItemsMusicCallback callBack){
        String getDefaultPlaylistJson = getDefaultPlaylistJson(count);//电台音乐三个模块音源都进入这个方法，对于三个主模块，第一次进入返回的列表不是查找到的，是默认的，因此需要如此操作。

        if(getDefaultPlaylistJson.equals("")){
            final String strRequest = count;
            final String[] strResult = strRequest.split("\\|");
            LogUtil.log("Lena", ""+strResult.length);
            // A request that does not split into exactly three parts, such as XMLY_RADIO|tap, gets
            // no callback at all.
            if(strResult.length == 3){
                String provinceCode = CarSong2CommTrack.getProvinceCode(id);

                // The province code is stored under provinceCodeValue before dispatch, so it is
                // saved whether or not the later SDK call succeeds. It is then passed on to
                // loadRadios, which only sends it when it is non-empty.
                SPUtils.put(RemoteMusicService2.this, "provinceCodeValue", provinceCode);
                dispatchQPlayList(provinceCode,strResult,nPageIndex,nType,callBack);
            }
        }else {
            try {
                // The canned string is parsed on each call; if a JSONException occurs it is only
                // printed and the callback is not called.
                JSONObject jsonObject = new JSONObject(getDefaultPlaylistJson);
                callBack.onGetItemsMusic(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getItemsMusic(String id, int nPageIndex,int nType,GetItemsMusicCallback callBack) {
        String getDefaultPlaylistJson = getDefaultPlaylistJson(id);//电台音乐三个模块音源都进入这个方法，对于三个主模块，第一次进入返回的列表不是查找到的，是默认的，因此需要如此操作。

        if(getDefaultPlaylistJson.equals("")){
            final String strRequest = id;
            final String[] strResult = strRequest.split("\\|");
            // dispatchMusicRequest only handles the XMLY_MUSIC and XMLY_PROGRAM prefixes, so a
            // three-part XMLY_RADIO id sent through this method gets no reply.
            if(strResult.length == 3){
                dispatchMusicRequest(strResult,nPageIndex,nType,callBack);
            }
        }else {
            // Same canned-menu path as in getItemsRadio, but keyed here by id.
            try {
                JSONObject jsonObject = new JSONObject(getDefaultPlaylistJson);
                callBack.onGetItemsMusic(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void searchQPlay(String key,GetItemsMusicCallback callBack) {
       // Passes the key and callback straight through to onSearchResult.
       onSearchResult(key, callBack);
    }

    /**
     * Routes a split radio or program request to its loader, and the first matching test wins. For
     * radio the order is category number 1 to 3, then 收藏, then kind radio. Other prefixes, and
     * part combinations that match no branch, return without any callback.
     */
    public void dispatchQPlayList(final String provinceCode,final String[] strRequest,final int nPageIndex,final int nType,final GetItemsMusicCallback callBack){

        final RecvQPlayMusicList recvQPlayMusicList = buildPlayList(false,strRequest,nPageIndex);//传入第一个参数表明是否是Q play列表

        LogUtil.log("Lena", strRequest[0]);
        if (strRequest[0].equals("XMLY_RADIO")) {
            // Sets the default page size on the shared CommonRequest instance to nType before any
            // radio load. loadRadios passes no count of its own, and the setting stays on that
            // instance for requests made after this one.
            CommonRequest.getInstanse().setDefaultPagesize(nType);

            if (strRequest[2].equals("1") ||strRequest[2].equals("2")||strRequest[2].equals("3")  ) {//国家台、地方台、网络台
                loadRadios(provinceCode, recvQPlayMusicList,callBack);
            } else if(strRequest[2].equals("收藏")){
                loadCollection(recvQPlayMusicList,callBack);
            }else if(strRequest[1].equals("radio")){
                // Kind radio marks a station entry built by fillTrackItems, whose third part is
                // the station id; loadSchedules uses that id.
                loadSchedules(recvQPlayMusicList,callBack);
            }

        } else if (strRequest[0].equals("XMLY_PROGRAM")) {
            if(strRequest[2].equals("收藏")){
                loadCollection(recvQPlayMusicList,callBack);
            }else if(strRequest[1].equals("tap")){
                loadAlbums(recvQPlayMusicList, nPageIndex, nType, callBack);
            }else if(strRequest[1].equals("album")){
                loadTracks(recvQPlayMusicList, nPageIndex, nType, callBack);
            }

        }
    }

    /**
     * Music-side counterpart of dispatchQPlayList for XMLY_MUSIC and XMLY_PROGRAM. A third part of
     * 收藏 goes to loadCollection. Otherwise kind tap goes to loadAlbums, with the value as a tag
     * name, and kind album goes to loadTracks, with the value as an album id.
     */
    public void dispatchMusicRequest(String[] strRequest,final int nPageIndex,final int nType,final GetItemsMusicCallback callBack){
        final RecvQPlayMusicList recvQPlayMusicList = buildPlayList(false,strRequest,nPageIndex);//传入第一个参数表明是否是Q play列表
        if (strRequest[0].equals("XMLY_MUSIC")) {
            LogUtil.log("Lena1", strRequest[2]);
            if(strRequest[2].equals("收藏")){
                loadCollection(recvQPlayMusicList,callBack);
            }else{
                if(strRequest[1].equals("tap"))
                    loadAlbums(recvQPlayMusicList, nPageIndex, nType, callBack);
                else if(strRequest[1].equals("album"))
                    loadTracks(recvQPlayMusicList, nPageIndex,  nType, callBack);
            }
        } else if (strRequest[0].equals("XMLY_PROGRAM")) {
            if(strRequest[2].equals("收藏")){
                loadCollection(recvQPlayMusicList,callBack);
            }else if(strRequest[1].equals("tap")){
                loadAlbums(recvQPlayMusicList, nPageIndex, nType, callBack);
            }else if(strRequest[1].equals("album")){
                loadTracks(recvQPlayMusicList, nPageIndex, nType, callBack);
            }
        }
    }

    /**
     * Builds the reply envelope for a split request. For example, XMLY_RADIO, tap, 2 gives
     * modecode 2, source 2, nType 3 and strParentID XMLY_RADIO|tap|2, while XMLY_MUSIC, album, 99
     * gives modecode 1, source 0 and nType 1. Loaders and fill methods split strParentID again
     * rather than receiving the parts directly.
     */
    public RecvQPlayMusicList buildPlayList(boolean qplay,String[] strParentID,int nPageIndex) {
        RecvQPlayMusicList recvQPlayMusicList = new RecvQPlayMusicList();
        if(strParentID.length == 3){

            if (strParentID[0].equals("XMLY_RADIO")) {
                recvQPlayMusicList.setModecode(2);
                recvQPlayMusicList.setSource(2);

            } else if (strParentID[0].equals("XMLY_MUSIC")) {
                recvQPlayMusicList.setModecode(1);
                recvQPlayMusicList.setSource(0);
            } else if (strParentID[0].equals("XMLY_PROGRAM")) {
                recvQPlayMusicList.setModecode(2);
                recvQPlayMusicList.setSource(3);
            }
            recvQPlayMusicList.setSignalName("recvMusicList");
            // type is 1 only for a Q play list. Every call in this class passes false, so the
            // envelopes built here carry type 0.
            recvQPlayMusicList.setType(qplay ? 1 : 0);

            RecvQPlayMusicList.ArgsBean args = new RecvQPlayMusicList.ArgsBean();

            // nType tells fillTrackItems and fillAlbumItems how to form each item's strID: 3 is a
            // station list, 2 an album list, 1 a track list, 4 a schedule list and 5 a search. A
            // kind outside these cases leaves nType unset.
            switch( strParentID[1]){
                case "tap": {
                    // Kind tap means a station list under XMLY_RADIO, but an album list under the
                    // other two prefixes.
                    if (strParentID[0].equals("XMLY_RADIO")) {
                        args.setnType(3);
                    } else {
                        args.setnType(2);
                    }
                    break;
                }case  "radio": {
                    args.setnType(4);
                    break;
                }case  "album": {
                     args.setnType(1);
                    break;
                }case  "search": {
                     args.setnType(5);
                    break;
                }case  "radioSearch": {
                     args.setnType(5);
                    break;
                }
            }


            args.setNPageIndex(nPageIndex);
            // Joining the three parts again gives back the request id, for example
            // XMLY_MUSIC|tap|精品, and the cache keys are built from it.
            args.setStrParentID(strParentID[0] + "|" + strParentID[1]+ "|" + strParentID[2]);

            recvQPlayMusicList.setArgs(args);

        }
        else{
            // Single-part ids: search and radiosSearch both get source 4 and nType 5, and keep
            // just that word as parent id. For any other shape the envelope is returned with no
            // args set.
            if(strParentID[0].equals("search")){
                recvQPlayMusicList.setModecode(1);
                recvQPlayMusicList.setSource(4);
                recvQPlayMusicList.setSignalName("recvMusicList");
                recvQPlayMusicList.setType(qplay ? 1 : 0);

                RecvQPlayMusicList.ArgsBean args = new RecvQPlayMusicList.ArgsBean();
                args.setnType(5);
                args.setNPageIndex(nPageIndex);
                args.setStrParentID(strParentID[0] );
                recvQPlayMusicList.setArgs(args);
            }else if(strParentID[0].equals("radiosSearch")){
                recvQPlayMusicList.setModecode(2);
                recvQPlayMusicList.setSource(4);
                recvQPlayMusicList.setSignalName("recvMusicList");
                recvQPlayMusicList.setType(qplay ? 1 : 0);

                RecvQPlayMusicList.ArgsBean args = new RecvQPlayMusicList.ArgsBean();
                args.setnType(5);
                args.setNPageIndex(nPageIndex);
                args.setStrParentID(strParentID[0] );
                recvQPlayMusicList.setArgs(args);
            }
        }

        return recvQPlayMusicList;
    }

    /**
     * Copies each track into a vLists entry and sets nCount to the list size, so an empty input
     * gives an empty page with nCount 0. strID depends on nType: for 3 it is <prefix>|radio|<track
     * id>, for example XMLY_RADIO|radio|123, which a later request routes to loadSchedules. For 1
     * and 4 it is the track's play URL, and other values leave it unset.
     */
    public RecvQPlayMusicList fillTrackItems(RecvQPlayMusicList recvQPlayMusicList,List<CommTrackBean> cacheList){
        List<RecvQPlayMusicList.ArgsBean.VListsBean> vLists = new ArrayList<>();
        RecvQPlayMusicList.ArgsBean.VListsBean vListsBean;
        for (int i = 0; i < cacheList.size(); i++) {
            vListsBean = new RecvQPlayMusicList.ArgsBean.VListsBean();
            vListsBean.setStrAlbum(cacheList.get(i).getAlbumTitle());
            vListsBean.setStrPicID(cacheList.get(i).getTrackCoverUrlSmall());
            vListsBean.setStrName(cacheList.get(i).getTrackTitle());
            vListsBean.setStrArtist(cacheList.get(i).getAnnouncerName());
            vListsBean.setNDuration(cacheList.get(i).getDuration());
            // The parent id is split again for each item; only its first part is used, as the
            // prefix of station strIDs.
            String[] typeList = recvQPlayMusicList.getArgs().getStrParentID().split("\\|");

            if (recvQPlayMusicList.getArgs().getnType() == 3) {  //电台
                vListsBean.setStrID(typeList[0] + "|" + "radio" + "|" + cacheList.get(i).getId());
                // Station entries also carry the stream URL, so the list itself holds what is
                // needed to play them.
                vListsBean.setCureetRadioPlayUrl(cacheList.get(i).getTackWebUrl());
            } else if (recvQPlayMusicList.getArgs().getnType() == 1) {  //具体音频
                vListsBean.setStrID(cacheList.get(i).getTackWebUrl());
            }else if (recvQPlayMusicList.getArgs().getnType() == 4) {  //电台节目
                vListsBean.setStrID(cacheList.get(i).getTackWebUrl());
                // Schedule entries replace the album text with the slot's time span, written as
                // <startTime>-<endTime>, and set the name again from the track title.
                vListsBean.setStrAlbum(cacheList.get(i).getStartTime()+"-"+cacheList.get(i).getEndTime());
                vListsBean.setStrName(cacheList.get(i).getTrackTitle());
            }
            vLists.add(vListsBean);
        }
        recvQPlayMusicList.getArgs().setVLists(vLists);
        recvQPlayMusicList.getArgs().setNCount(vLists.size());
        return recvQPlayMusicList;
    }


    /**
     * Album counterpart of fillTrackItems: the title fills both strAlbum and strName, the artist
     * is empty and the duration is -1, as in the menu entries. Only nType 2 gets a strID,
     * <prefix>|album|<album id> such as XMLY_PROGRAM|album|456, which dispatch sends to loadTracks
     * as album_id 456.
     */
    public RecvQPlayMusicList fillAlbumItems(RecvQPlayMusicList recvQPlayMusicList,List<CommAlbumBean> cacheList){
        List<RecvQPlayMusicList.ArgsBean.VListsBean> vLists = new ArrayList<>();
        RecvQPlayMusicList.ArgsBean.VListsBean vListsBean;
        for (int i = 0; i < cacheList.size(); i++) {
            vListsBean = new RecvQPlayMusicList.ArgsBean.VListsBean();
            vListsBean.setStrAlbum(cacheList.get(i).getAlbuTmitle());
            vListsBean.setStrPicID(cacheList.get(i).getCoverUrlSmall());
            vListsBean.setStrName(cacheList.get(i).getAlbuTmitle());
            vListsBean.setStrArtist("");
            vListsBean.setNDuration(-1);
            String[] typeList = recvQPlayMusicList.getArgs().getStrParentID().split("\\|");

            if (recvQPlayMusicList.getArgs().getnType() == 2) {  //专辑
                vListsBean.setStrID(typeList[0] + "|" + "album" + "|" + cacheList.get(i).getId());
            }

            vLists.add(vListsBean);
        }
        recvQPlayMusicList.getArgs().setVLists(vLists);
        recvQPlayMusicList.getArgs().setNCount(vLists.size());

        return recvQPlayMusicList;
    }

    /**
     * Fetches stations for the category in the third part of the parent id (1, 2 or 3 from the
     * radio menu) and answers with a station track list. page is always 1, and the page size comes
     * from dispatchQPlayList.
     */
    public void loadRadios(String code,final RecvQPlayMusicList recvQPlayMusicList,final GetItemsMusicCallback callBack) {
        final String radioType = recvQPlayMusicList.getArgs().getStrParentID().split("\\|")[2];
        Map<String, String> param = new HashMap<>();
        param.put("radio_type", radioType);
        // The province code is added only when it is non-null and non-empty; otherwise the
        // province_code parameter is left out.
        if(code!=null && !code.equals(""))
            param.put("province_code", code);
        param.put("page", "1");
        // On error nothing is logged and the callback is not called, so the caller gets no reply.
        CommonRequest.getRadios(param, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList radioList) {
                onRadiosLoaded(radioList);
            }

            @Override
            public void onError(int i, String s) {
            }

            public void onRadiosLoaded(RadioList radioList) {
                List<CommTrackBean> trackList = new ArrayList<>();
                // A null or empty station list still gets a reply, with an empty vLists and nCount
                // 0, because the JSON is built after this check.
                if (radioList != null && radioList.getRadios() != null &&
                        radioList.getRadios().size() != 0) {
                    for (Radio radio : radioList.getRadios()) {
                        // Each station becomes a CommTrackBean tagged with the current user id, a
                        // source label and the category, from which fillTrackItems reads the id
                        // and stream URL.
                        trackList.add(CarSong2CommTrack.fromRadioToCommTrack(radio, DataManager.getInstance(RemoteMusicService2.this).getUserId(),"喜马拉雅",radioType));
                    }
                }
                LogUtil.log("Lena", "testlist size:" + trackList.size());
                JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillTrackItems(recvQPlayMusicList,trackList));
                if(jsonObject!=null)
                    callBack.onGetItemsMusic(jsonObject);
                // The cache is written after the reply has been sent, under the full parent id.
                trackCache.put(recvQPlayMusicList.getArgs().getStrParentID(), trackList);
            }
        });
    }

    /**
     * 获取电台下的电台节目列表
     */
    public void loadSchedules(final RecvQPlayMusicList recvQPlayMusicList, final GetItemsMusicCallback callBack) {
        // Expects XMLY_RADIO|radio|<station id>; the third part is sent as radio_id.
        String[] radioInfo = recvQPlayMusicList.getArgs().getStrParentID().split("\\|");
        final String radioId = radioInfo[2];
        Map<String, String> param = new HashMap<>();
        param.put("radio_id", radioId);

        CommonRequest.getSchedules(param, new IDataCallBack<ScheduleList>() {
            @Override
            public void onSuccess(ScheduleList scheduleList) {
                onSchedulesLoaded(scheduleList);
            }

            @Override
            public void onError(int i, String s) {
                // Errors are only logged; the caller gets no reply.
                Log.d("KaiDiantaiHistory", "onError " + i + ", " + s);
            }

            public void onSchedulesLoaded(ScheduleList scheduleList) {
                List<CommTrackBean> trackList = new ArrayList<>();
                // Unlike loadRadios, a null result or a null schedule list gets no reply at all.
                if (scheduleList != null && scheduleList.getmScheduleList() != null) {
                    trackList.clear();
                    String userId = DataManager.getInstance(RemoteMusicService2.this).getUserId();
                    CommTrackBean t;
                    // The current time is read once, so every schedule in this reply is compared
                    // against the same instant.
                    Long timeNow = new Date().getTime();
                    for (int i = 0; i < scheduleList.getmScheduleList().size(); i++) {

                        Schedule schedule = (Schedule) scheduleList.getmScheduleList().get(i);
                        // The schedule's start time is parsed with ToolUtil.getTimeByHH_mm and
                        // passed to the converter along with the current time.
                        Long endTime = ToolUtil.getTimeByHH_mm(schedule.getStartTime());

                        t = CarSong2CommTrack.fromSchedule2CommTrack(timeNow,endTime,userId, schedule, schedule.getRelatedProgram().getBackPicUrl(), "", radioId);
                        LogUtil.log("Kai",t.getId()+"||" +t.getAlbumId());
                        // An entry is kept only if its start time is non-empty, its duration is
                        // not -1 and its parsed time is earlier than now. For example, a parsed
                        // value of 1000 against a now of 2000 is kept, and 3000 is dropped.
                        if(t.getStartTime()!=null&&!t.getStartTime().equals("")&&t.getDuration()!=-1 && endTime <timeNow){
                            trackList.add(t);
                        }
                    }
                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillTrackItems(recvQPlayMusicList,trackList));

                    if(jsonObject!=null)
                        callBack.onGetItemsMusic(jsonObject);
                    // Cached under XMLY_RADIO|radio|schedule, the same key for every station, so
                    // each station's schedules replace the last station's.
                    trackCache.put(radioInfo[0]+"|"+radioInfo[1]+"|"+"schedule", trackList);
                }
            }
        });
    }

    /**
     * 加载音频列表
     */
    public void loadTracks(final RecvQPlayMusicList recvQPlayMusicList,  int nPageIndex,  int nType, final GetItemsMusicCallback callBack) {
        pageSize = nType;
        String[] type = recvQPlayMusicList.getArgs().getStrParentID().split("\\|");
        String musicType = type[0];
        String tagName = type[2];
        LogUtil.log("Kaialbum|",tagName);
        Map<String, String> map = new HashMap<>();
        // album_id is the third part of the parent id, and nType is sent as the count. For
        // example, page 2 with nType 20 sends page "2" and count "20".
        map.put("album_id", tagName);
        map.put("page", "" + nPageIndex);
        map.put("count", "" + nType);

        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                onTracksLoaded(trackList);
            }

            @Override
            public void onError(int i, String s) {
                // Errors are only logged; no reply is sent.
                Log.d("KaiXimaTrack", "onError " + i + ", " + s);

            }

            public void onTracksLoaded(TrackList trackListData) {
                List<CommTrackBean> trackList = new ArrayList<>();

                // A null or empty track list gets no reply, because both the JSON and the cache
                // write are inside this check.
                if (trackListData != null && trackListData.getTracks() != null &&
                        trackListData.getTracks().size() != 0) {

                    String userId = DataManager.getInstance(RemoteMusicService2.this).getUserId();
                    for (Track track : trackListData.getTracks()) {
                        CommTrackBean br = new CommTrackBean();
                        br.setUserId(userId);
                        br.setId(track.getDataId() + "");
                        br.setSource("喜马拉雅");
                        // Joins the user id and track id with a pipe; user u1 and track 77 give
                        // u1|77.
                        br.setUserandTrackId(br.getUserId() + "|" + br.getId());
                        br.setAlbumCoverUrlSmall(track.getAlbum().getCoverUrlMiddle());
                        br.setAlbumId(track.getAlbum().getAlbumId() + "");
                        br.setAlbumTitle(track.getAlbum().getAlbumTitle());
                        br.setAnnouncerName(track.getAnnouncer().getNickname());
                        br.setAvatarUrl(track.getAnnouncer().getAvatarUrl());
                        br.setTrackTitle(track.getTrackTitle());
                        br.setTrackCoverUrlSmall(track.getCoverUrlMiddle());
                        br.setCanDownload(track.isCanDownload() ? "1" : "0");

                        // The type and tab labels follow the prefix; any other prefix leaves both
                        // unset.
                        if (musicType.equals("XMLY_MUSIC")) {
                            br.setType("音乐");
                            br.setTapname("音乐");
                        } else if (musicType.equals("XMLY_PROGRAM")) {
                            br.setType("广播");
                            br.setTapname("广播");
                        }

                        br.setTackWebUrl(track.getDownloadUrl());
                        br.setDuration(track.getDuration());
                        br.setIsPlay(0);
                        br.setAnnouncerID(track.getAnnouncer().getAnnouncerId()+"");
                        // Tracks without a download URL are dropped. For nType 1 that URL becomes
                        // the item's strID in fillTrackItems.
                        if(br.getTackWebUrl()!=null&&br.getTackWebUrl().length() > 0)
                            trackList.add(br);

                    }
                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillTrackItems(recvQPlayMusicList,trackList));
                    if(jsonObject!=null)
                        callBack.onGetItemsMusic(jsonObject);
                    // Cached under <prefix>|album|song, so the last page loaded for any album
                    // replaces the earlier one.
                    trackCache.put(type[0]+"|"+type[1]+"|"+"song", trackList);
                }
            }
        });
    }

    /**
     * 加载专辑列表
     */

    public void loadAlbums(final RecvQPlayMusicList recvQPlayMusicList, int nPageIndex,  int nType, final GetItemsMusicCallback callBack) {
        // 加载分类对应的专辑
        String musicType = recvQPlayMusicList.getArgs().getStrParentID().split("\\|")[0];

        // The third part is a tag name taken from a menu entry, such as 评书大全 for
        // XMLY_PROGRAM|tap|评书大全.
        String tagName = recvQPlayMusicList.getArgs().getStrParentID().split("\\|")[2];
        Map<String, String> map = new HashMap<>();
        if (musicType.equals("XMLY_MUSIC")) {
            map.put("category_id", "2");//音乐类型 2表示音乐 12表示广播
        } else if (musicType.equals("XMLY_PROGRAM")) {
            map.put("category_id", "12");//音乐类型 2表示音乐 12表示广播
        }
        map.put("tag_name", tagName);
        // calc_dimension is fixed at 1. page and count come from the caller, with nType used as
        // the count.
        map.put("calc_dimension", 1 + "");
        map.put("page", nPageIndex + "");
        map.put("count", nType + "");

        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumListData) {
                onAlbumsLoaded(albumListData);
            }

            @Override
            public void onError(int i, String s) {
                // Errors are logged only; no reply is sent.
                Log.e("KaiXimaAlbum", "onError " + i + ", " + s);
            }

            public void onAlbumsLoaded(AlbumList albumListData) {
                List<CommAlbumBean> albumList = new ArrayList<>();
                // A null or empty album list gets no reply and no cache write.
                if (albumListData != null && albumListData.getAlbums() != null &&
                        albumListData.getAlbums().size() != 0) {
                    String userId = DataManager.getInstance(RemoteMusicService2.this).getUserId();
                    for (Album album : albumListData.getAlbums()) {
                        CommAlbumBean br = new CommAlbumBean();
                        if (musicType.equals("XMLY_MUSIC")) {
                            br.setType("音乐");
                            br.setTapname("音乐");
                        } else if (musicType.equals("XMLY_PROGRAM")) {
                            br.setType("广播");
                            br.setTapname("广播");
                        }
                        br.setAlbumTitle(album.getAlbumTitle());
                        br.setAlbumInfo(album.getAlbumIntro());
                        br.setCoverUrlSmall(album.getCoverUrlMiddle());
                        br.setIncludeTrackCount(album.getIncludeTrackCount()+"");
                        br.setIfFinished(album.getIsFinished()+"");
                        br.setCanDownload(album.isCanDownload()?"1":"0");
                        br.setIsPaid(album.isPaid()?"1":"0");
                        br.setSpeakerIntro(album.getSpeakerIntro());
                        br.setAlbumScore(album.getAlbumScore());
                        // Turns the play count into ten-thousands with two decimals, cut off by
                        // integer division. For 1234567: times 100 is 123456700, divided by 10000
                        // is 12345, and divided by 100.0 gives 123.45.
                        br.setPlayCount(album.getPlayCount() * 100L / 10000L / 100.0 + "");
                        br.setId(album.getId() + "");
                        br.setUserId(userId);
                        br.setSource("喜马拉雅");
                        br.setUserAndAlbumId(br.getUserId() + "|" + br.getId());
                        albumList.add(br);
                    }
                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillAlbumItems(recvQPlayMusicList,albumList));
                    if(jsonObject!=null)
                        callBack.onGetItemsMusic(jsonObject);
                    // Keyed by the full parent id, so a new page for the same tag replaces the
                    // previous page.
                    albumCache.put(recvQPlayMusicList.getArgs().getStrParentID(), albumList);
                }

            }
        });
    }
    /**
     * 加载"我喜欢"列表
     */
    public void loadCollection(final RecvQPlayMusicList recvQPlayMusicList, final GetItemsMusicCallback callBack) {

        // 加载"我喜欢"列表
        String[] type = recvQPlayMusicList.getArgs().getStrParentID().split("\\|");
        // The prefix and kind decide typeName, which picks both the endpoint and the collection
        // type. Music tap maps to 歌单, music album to 音乐, program tap to 专辑, program album to 音频,
        // radio tap to 电台 and radio radio to 音频.
        String tagName = type[2];
        String typeName = "";
        String typeidName = "";
        LogUtil.log("Lena2",recvQPlayMusicList.getArgs().getStrParentID());

        if (type[0].equals("XMLY_MUSIC")) {
            if(type[1].equals("tap")) {
                typeName = "歌单";
            }else if(type[1].equals("album")){
                typeName = "音乐";
            }
        } else if (type[0].equals("XMLY_PROGRAM")) {
            if(type[1].equals("tap")) {
                typeName = "专辑";
            }else if(type[1].equals("album")){
                typeName = "音频";
            }
        }else if(type[0].equals("XMLY_RADIO")) {
            if(type[1].equals("tap")) {
                typeName = "电台";
            }else if(type[1].equals("radio")){
                typeName = "音频";
            }
        }
        // Any prefix containing XMLY gives the source ximalaya, and every prefix that reaches this
        // method through the dispatchers contains it.
        if(type[0].contains("XMLY")){
            typeidName = "ximalaya";
        }else {
            typeidName = "";
        }
        // itemType is the label returned for that source; it is compared below with the source
        // labels to decide whether the result is built as tracks or as albums.
        String itemType = CarSong2CommTrack.getAPPString(typeidName);

        // 音乐 and 歌单 use the music collection endpoint, and 电台, 专辑 and 音频 use the radio endpoint.
        // An empty typeName sends no request and gives no reply.
        if(typeName.equals("音乐") || typeName.equals("歌单")){
            HashMap<String, String> collectionTrackTasks = new HashMap<>();
            collectionTrackTasks.put("userId",DataManager.getInstance((Context) null).getUserId());
            collectionTrackTasks.put("appId", DataManager.getInstance((Context) null).getAppId());
            collectionTrackTasks.put("source", typeidName);
            if(typeName.equals("音乐")){
                collectionTrackTasks.put("collectionType", "SONG");
            }else if(typeName.equals("歌单")){
                collectionTrackTasks.put("collectionType", "PLAYLIST");
            }

            final String finalTypeName = typeName;
            // The request runs on the io scheduler and the result is observed on the main thread,
            // so the callback and the cache write happen there.
            DataManager.getInstance(this).getMusicCollections(collectionTrackTasks)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MusicFindBean>( ) {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(MusicFindBean o) {
                            onMusicFindLoaded(o);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        public void onMusicFindLoaded(MusicFindBean musicFindBean) {
                            List<CommTrackBean> trackList = new ArrayList<>();
                            List<CommAlbumBean> albumList = new ArrayList<>();

                            LogUtil.log("Lena2",""+itemType +"||"+finalTypeName);
                            Gson gson=new Gson();
                            // Only a response code of 1 is handled; any other code ends without a
                            // reply.
                            if (musicFindBean.getCode().equals("1")) {
                                String userId = DataManager.getInstance(RemoteMusicService2.this).getUserId();
                                // The result becomes tracks for 音乐, or for 电台 and 音频 when itemType
                                // equals one of the listed source labels. Anything else, 歌单
                                // included, is built as albums.
                                if(finalTypeName.equals("音乐") ||
                                        (itemType.equals("喜马拉雅") && finalTypeName.equals("电台"))||
                                        (itemType.equals("喜马拉雅") && finalTypeName.equals("音频"))||
                                        (itemType.equals("思必驰") && finalTypeName.equals("电台"))){

                                    LogUtil.log("Lena2",gson.toJson(musicFindBean));
                                    for (int i = 0; i < musicFindBean.getDatas().size(); i++) {
                                        MusicFindBean.DatasBean datasBean= (MusicFindBean.DatasBean) musicFindBean.getDatas().get(i);
                                        // Each item is serialised with Gson and read back as a
                                        // CollectItemBean, matching fields by name, then converted
                                        // to a CommTrackBean. Items without a play URL are
                                        // dropped.
                                        CommTrackBean trackBean= CarSong2CommTrack.commTrackBeanFromCollectItemBean(userId, gson.fromJson(gson.toJson(datasBean), CollectItemBean.class));
                                        if(trackBean.getTackWebUrl()!=null&&trackBean.getTackWebUrl().length()>0)
                                            trackList.add(trackBean);
                                    }

                                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillTrackItems(recvQPlayMusicList,trackList));
                                    if(jsonObject!=null&&callBack!=null)
                                        callBack.onGetItemsMusic(jsonObject);
                                    // Keyed by the full parent id, for example
                                    // XMLY_MUSIC|album|收藏.
                                    trackCache.put(type[0]+"|"+type[1]+"|"+ type[2], trackList);
                                }else{
                                    LogUtil.log("Lena2",gson.toJson(musicFindBean));

                                    for (int i = 0; i < musicFindBean.getDatas().size(); i++) {
                                        MusicFindBean.DatasBean datasBean= (MusicFindBean.DatasBean) musicFindBean.getDatas().get(i);
                                        LogUtil.log("Lena2",gson.toJson(datasBean));
                                        // Album entries go through the same Gson round trip but
                                        // are not filtered by URL.
                                        CommAlbumBean album= CarSong2CommTrack.CommAlbumBeanFromCollectItemBean(userId, gson.fromJson(gson.toJson(datasBean), CollectItemBean.class));
                                        albumList.add(album);
                                    }
                                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillAlbumItems(recvQPlayMusicList,albumList));
                                    if(jsonObject!=null&&callBack!=null)
                                        callBack.onGetItemsMusic(jsonObject);
                                    albumCache.put(type[0]+"|"+type[1]+"|"+ type[2], albumList);
                                }
                            }
                        }
            });
        }
        else if(typeName.equals("电台") || typeName.equals("专辑") || typeName.equals("音频")) {
                // radioType is sent empty, and collectionType follows typeName: 电台 gives
                // RADIO_ONLINE_BROADCAST, 专辑 gives RADIO_ALBUM and 音频 gives RADIO_PROGRAM.
                HashMap<String, String> collectionRadioTasks=new HashMap<>();
                collectionRadioTasks.put("userId",DataManager.getInstance((Context) null).getUserId());
                collectionRadioTasks.put("appId", DataManager.getInstance((Context) null).getAppId());
                collectionRadioTasks.put("source",typeidName);
                collectionRadioTasks.put("radioType", "");
                if(typeName.equals("电台")){
                    collectionRadioTasks.put("collectionType", "RADIO_ONLINE_BROADCAST");
                }else if(typeName.equals("专辑")){
                    collectionRadioTasks.put("collectionType", "RADIO_ALBUM");
                }else if(typeName.equals("音频")){
                    collectionRadioTasks.put("collectionType", "RADIO_PROGRAM");
                }
                LogUtil.log("Lena2", new Gson().toJson(collectionRadioTasks));
                final String finalTypeName1 = typeName;
                // Same threading as the music request: the work runs on io and the result is
                // delivered on the main thread.
                DataManager.getInstance(this).getRadioCollections(collectionRadioTasks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllByRadioTypeBean>() {
                    @Override
                    public void onNext(AllByRadioTypeBean allByRadioTypeBean) {
                        onRadioTypeLoaded(allByRadioTypeBean);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                    public void onRadioTypeLoaded(AllByRadioTypeBean allByRadioTypeBean) {

                            // Only a response code of 1 is handled; any other code gets no reply.
                            if (allByRadioTypeBean.getCode().equals("1")) {
                                List<CommTrackBean> trackList = new ArrayList<>();
                                List<CommAlbumBean> albumList = new ArrayList<>();
                                String userId = DataManager.getInstance(RemoteMusicService2.this).getUserId();
                                // Same track-or-album test as in the music branch. 音乐 cannot reach
                                // this branch, so 电台 and 音频 become tracks only for a matching
                                // itemType, and 专辑 always becomes albums.
                                if(finalTypeName1.equals("音乐") ||
                                        (itemType.equals("喜马拉雅") && finalTypeName1.equals("电台"))||
                                        (itemType.equals("喜马拉雅") && finalTypeName1.equals("音频"))||
                                        (itemType.equals("思必驰") && finalTypeName1.equals("电台"))){
                                    for (int i = 0; i < allByRadioTypeBean.getDatas().size(); i++) {
                                        AllByRadioTypeBean.DatasBean datasBean= (AllByRadioTypeBean.DatasBean) allByRadioTypeBean.getDatas().get(i);
                                        // A new Gson is made for each conversion; the round trip
                                        // copies the response item's fields onto CollectItemBean
                                        // by name.
                                        CommTrackBean trackBean= CarSong2CommTrack.commTrackBeanFromCollectItemBean(userId, new Gson().fromJson(new Gson().toJson(datasBean), CollectItemBean.class));
                                        if(trackBean.getTackWebUrl()!=null&&trackBean.getTackWebUrl().length()>0)
                                            trackList.add(trackBean);
                                    }
                                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillTrackItems(recvQPlayMusicList,trackList));
                                    if(jsonObject!=null&&callBack!=null)
                                        callBack.onGetItemsMusic(jsonObject);
                                    trackCache.put(type[0]+"|"+type[1]+"|"+ type[2], trackList);
                                }else{
                                    for (int i = 0; i < allByRadioTypeBean.getDatas().size(); i++) {
                                        AllByRadioTypeBean.DatasBean datasBean= (AllByRadioTypeBean.DatasBean) allByRadioTypeBean.getDatas().get(i);
                                        CommAlbumBean album= CarSong2CommTrack.CommAlbumBeanFromCollectItemBean(userId, new Gson().fromJson(new Gson().toJson(datasBean), CollectItemBean.class));
                                        albumList.add(album);

                                    }
                                    JSONObject jsonObject =CarSong2CommTrack.getJSONObject(fillAlbumItems(recvQPlayMusicList,albumList));
                                    if(jsonObject!=null&&callBack!=null)
                                        callBack.onGetItemsMusic(jsonObject);
                                    albumCache.put(type[0]+"|"+type[1]+"|"+ type[2], albumList);
                                }

                                }

                        }

                });
            }
        }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder with no methods; the service's RouterMusic methods
        // are reached through its Router registration instead.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service as the RouterMusic implementation before the rest of the setup
        // runs.
        Router.register(this);
        multimediaManager = MusicplayerUtil.getInstance();

        musicNotifyListener = new MusicNotifyListener();
        // The control service may not be present. The listener is attached only when the Router
        // returns one; otherwise the null state is logged.
        RouterMusicControl routerMusicControl = Router.getService(RouterMusicControl.class);
        if (routerMusicControl != null)
            routerMusicControl.setMusicNotifyListener(musicNotifyListener);
        else
            LogUtil.log("Kai", "routerMusicControl is null=" + (routerMusicControl == null));

        playbackController = XiMaPlayManager.getInstance(this.getApplicationContext());
        // The observer must exist before the subscribe call below. Its onSubscribe stores the
        // Disposable that onDestroy later disposes.
        integerObserver = createIntegerObserver();
        // Values from XiMaPlayManager's subject are delivered to the observer on the main thread.
        XiMaPlayManager.getcommTrackBeanPublishSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(integerObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Router.unregister(this);
        // integerDisposable stays null if onSubscribe never ran, hence the check.
        if (integerDisposable != null)
            integerDisposable.dispose();
    }

    /**
     * Empty body, so search requests that come through searchQPlay never get a callback.
     */
    public void onSearchResult(String result,GetItemsMusicCallback callBack) {

    }

    /**
     * 搜索并播放媒体: the search the voice path makes (MultimediaFTPutil), by type ("音乐", "电台",
     * "广播") for widgetName. Nothing in the app calls it through the router today.
     */
    @Override
    public void searchMedia(String source, String type, String widgetName) {
        // A new MultimediaFTPutil is made for each call with the application context. The result
        // code and message are only logged, and nothing is returned to the router caller.
        new MultimediaFTPutil(getApplicationContext()).getSearchlist(widgetName, type, new MultimediaFTPutil.ResponseCallBack() {
            @Override
            public void CallBack(int code, String msg) {
                LogUtil.log("searchMedia", code + "|" + msg);
            }
        }, true);
    }

    /**
     * Observer subscribed in onCreate to XiMaPlayManager's Integer subject.
     */
    Observer<Integer> integerObserver;
    /**
     * Subscription handle set in the observer's onSubscribe and disposed in onDestroy.
     */
    Disposable integerDisposable;


    /**
     * Set on the RouterMusicControl (the car link) when one is registered; no class of this app
     * registers one, so these notifications never arrive and are not acted on.
     */
    public class MusicNotifyListener implements com.draroren.ag35.remotekey.router.listeners.MusicNotifyListener {
        @Override
        public void onPauseMusic() {
        }

        @Override
        public void onResumeMusic() {
        }

        @Override
        public void onPlayMusic(String source, String fileName) {
        }

        @Override
        public void getMusicUrl(String source, String isPlay, GetRadioUrlCallback callback) {
        }

        @Override
        public void onConnectStateChanged(boolean connected) {
        }

        @Override
        public void onStoreMusic(boolean storeResult, int state, String name) {
        }

        @Override
        public void onVoiceSearchList(JSONObject result) {
        }
    }

    /**
     * Builds the observer for the play manager's subject. Only onSubscribe has an effect, storing
     * the Disposable; onIntegerReceived and the error and completion handlers are empty.
     */
    private Observer<Integer> createIntegerObserver() {
        return new Observer<Integer>() {
            @Override
            public void onNext(Integer integer) {
                onIntegerReceived(integer);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Storing the handle here is what lets onDestroy stop delivery from the subject.
                integerDisposable = disposable;
            }

            public void onIntegerReceived(Integer integer) {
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
     * Binder returned by onBind; it declares no members.
     */
    public class LocalBinder extends Binder {

    }

}
