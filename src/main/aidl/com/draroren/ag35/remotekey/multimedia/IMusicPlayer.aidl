// IMusicPlayer.aidl
package com.draroren.ag35.remotekey.multimedia;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayerListener;

interface IMusicPlayer {
    void playTrack(in CommTrackBean track, String action, String param);
    void action(int action, String param);
    void playTrackList(in List<CommTrackBean> tracks, String action, String param);
    void addMorePlayTrackList(in List<CommTrackBean> tracks);
    void removePlayTrack(in CommTrackBean track);
    void removePlayTrackALL();
    List<CommTrackBean> cureentTrackPlayList();
    CommTrackBean cureentTrack();
    void registerListener(IMusicPlayerListener listener);
    void unregisterListener(IMusicPlayerListener listener);
}
