/*
 * Turns a voice-search broadcast into playback. onReceive reads an optional Song list and thirteen
 * string query extras. A non-empty list is played straight away when the source is "广播" or "音乐".
 * No query terms at all leads to PlayerProxy.playSongs(). Otherwise the terms go to
 * PlayerProxy.play, whose callback falls back to the list or to playSongs() when the result code
 * is not 1. rawPlay maps each Song into a CommTrackBean and hands the whole batch to
 * PlayerProxy.playSongs.
 */
package com.draroren.multimedia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.voice.common.Song

class VoiceSongReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The list is nullable, and every branch checks it with isNullOrEmpty before use, so both
        // a missing extra and an empty list skip the direct-play paths.
        val songs: ArrayList<Song>? = intent.getParcelableArrayListExtra("value_extra")
        val song = intent.getStringExtra("key_song") ?: ""
        val singer = intent.getStringExtra("key_singer") ?: ""
        val language = intent.getStringExtra("key_language") ?: ""
        val type = intent.getStringExtra("key_type") ?: ""
        val style = intent.getStringExtra("key_style") ?: ""
        val album = intent.getStringExtra("key_album") ?: ""
        val gender = intent.getStringExtra("key_gender") ?: ""
        val theme = intent.getStringExtra("key_theme") ?: ""
        val ranking = intent.getStringExtra("key_ranking") ?: ""
        val obj = intent.getStringExtra("key_object") ?: ""
        val instruments = intent.getStringExtra("key_musical_instruments") ?: ""
        val time = intent.getStringExtra("key_time") ?: ""
        val scene = intent.getStringExtra("key_scene") ?: ""
        // A missing source counts as "音乐", so a non-empty song list sent without a source extra is
        // still played directly.
        val source = intent.getStringExtra("key_music_source") ?: "音乐"

        if (!songs.isNullOrEmpty() && source == "广播") {
            rawPlay(songs)
        }
        else if (!songs.isNullOrEmpty() && source == "音乐") {
            rawPlay(songs)
        }
        // 没有任何查询条件时直接播放
        else if (song.isEmpty() && singer.isEmpty() && language.isEmpty() && type.isEmpty() && style.isEmpty() && album.isEmpty()
            && gender.isEmpty() && theme.isEmpty() && ranking.isEmpty() && obj.isEmpty() && instruments.isEmpty() && time.isEmpty() && scene.isEmpty()
        ) {
            // Reached only when all thirteen terms are empty and the list did not qualify for
            // direct play.
            PlayerProxy.playSongs()
        } else {
            // Empty terms still leave their separating spaces, and trim only strips the ends. With
            // only singer "A" and song "B" the query becomes "A B", while singer "A" plus theme
            // "T" gives "A  T" with two spaces.
            PlayerProxy.play(
                "$album $singer $song $theme $style $type $language $ranking $obj $instruments $gender $time $scene".trim(),
                source,
                true
            ) { code ->
                if (code != 1) {
                    //播放语音查询中附带的歌曲
                    if (!songs.isNullOrEmpty()) {
                        // A non-empty list only reaches this point when the source was neither
                        // "广播" nor "音乐".
                        rawPlay(songs)
                    } else {
                        PlayerProxy.playSongs()
                    }
                }
            }
        }
    }

    internal fun rawPlay(songs: MutableList<Song>) {
        val trackers = mutableListOf<CommTrackBean>()
        for (s in songs) {
            val tack = CommTrackBean()
            // The id depends only on the path, so songs with the same path get the same id, and
            // userandTrackId below reuses it.
            tack.id = Utils.makeNegativeIntegerId(s.path).toString()
            //判断是否为电台节目
            val isFM = s.path?.endsWith(".m3u8") == true
            if (isFM) {
                tack.type = "电台"
                tack.albumId = "radioSearch"
            } else {
                tack.type = "音乐"
                tack.albumId = "search"
            }
            tack.source = "思必驰"
            tack.trackTitle = s.title ?: ""
            tack.tackWebUrl = s.path ?: ""
            tack.announcerName = s.singer ?: ""
            tack.trackCoverUrlSmall = s.cover ?: ""
            tack.albumCoverUrlSmall = ""
            tack.albumTitle = s.subTitle ?: ""
            // The current user is read once per song and stored on each track.
            val user = UserManager.user
            tack.userId = user?.uuid
            tack.userandTrackId = tack.userId + "|" + tack.id
            trackers.add(tack)
        }
        PlayerProxy.playSongs(trackers)
    }
}
