// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) announcer (the voice of a track), with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {
    private long announcerId;
    private String nickname;
    private String avatarUrl;

    public Announcer() {
    }

    public Announcer(long announcerId, String nickname, String avatarUrl) {
        this.announcerId = announcerId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public long getAnnouncerId() {
        return announcerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
