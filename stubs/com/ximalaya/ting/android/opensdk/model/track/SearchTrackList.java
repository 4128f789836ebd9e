// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) page of track search results, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class SearchTrackList {
    private List<Track> tracks;

    public SearchTrackList(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
