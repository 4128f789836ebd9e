/*
 * Carries one voice semantic result across Parcel boundaries: action and intent codes, a from
 * value, an end-session byte and an optional parameter map. The parcel constructor and
 * writeToParcel must handle the fields in the same order: action, intent, from, shouldEndSession,
 * parameters. The CREATOR companion rebuilds instances through that constructor and also holds the
 * parameter keys and the two from values.
 */
package com.draroren.carassist.bt.voice

import android.os.Parcel
import android.os.Parcelable

data class Semanteme(
    var action: Int = 0,
    var intent: Int = 0,
    var from: Int = SEMANTEME_FROM_ONLINE,
    var shouldEndSession: Byte = 0,//决定是否停止后续动作。(1:需要停止，0:不影响后续动作)
    var parameters: HashMap<String, Any?>? = null
) : Parcelable {

    /**
     * A map written as null by writeMap reads back as null, so parameters stays nullable after a
     * round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte(),
        parcel.readHashMap(HashMap::class.java.classLoader) as HashMap<String, Any?>?
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(action)
        dest.writeInt(intent)
        dest.writeInt(from)
        dest.writeByte(shouldEndSession)
        // Every map value must be a type Parcel can write, or writeToParcel throws.
        dest.writeMap(parameters)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<Semanteme> {

        override fun createFromParcel(parcel: Parcel): Semanteme {
            return Semanteme(parcel)
        }

        override fun newArray(size: Int): Array<Semanteme?> {
            return arrayOfNulls(size)
        }

        const val KEY_TYPE: String = "key_type"//type
        const val KEY_TEXT: String = "key_text"//text
        const val KEY_OBJECT: String = "key_object"//NAVI--导航对象

        /******MUSIC**************/
        const val KEY_SINGER: String = "key_singer"//歌手
        const val KEY_SONG: String = "key_song"//歌曲
        const val KEY_THEME: String = "key_theme"//歌曲主题
        const val KEY_STYLE: String = "key_style"//歌曲风格
        const val KEY_SCENE: String = "key_scene"//歌曲场景
        const val KEY_ALBUM: String = "key_album"//唱片
        const val KEY_LANGUAGE: String = "key_language"//歌曲语种
        /**
         * The constant name repeats KEY_ but its value does not, so callers must use the name as
         * declared.
         */
        const val KEY_KEY_MUSICAL_INSTRUMENTS: String = "key_musical_instruments"//乐器
        const val KEY_GENDER: String = "key_gender"//性别
        const val KEY_RANKING: String = "key_ranking"//歌曲排行
        /******MUSIC**************/

        /******WEATHER************/
        const val KEY_TIME: String = "key_time"//天气查询时间
        /**
         * KEY_TIME and KEY_WEATHER_TIME share a description but have different values, so an entry
         * stored under one is not found under the other.
         */
        const val KEY_WEATHER_TIME: String = "key_weather_time"//天气查询时间
        const val KEY_WEATHER_CITY: String = "key_weather_city"//天气查询城市
        /******WEATHER************/

        /********NAVI************/
        const val KEY_NAV_DESTINATION: String = "key_nav_destination"//NAVI--导航目的地
        /********NAVI************/

        /********GLOBAL************/
        const val KEY_MUSIC_SOURCE: String = "key_music_source"//GLOBAL--播放源
        const val KEY_CHAT: String = "key_chat"//GLOBAL--对话内容
        const val KEY_HTML_URL: String = "key_html_url"//GLOBAL--H5跳转地址
        const val KEY_BY_OFF_LINE: String = "key_by_off_line"//GLOBAL--是否离线
        /**
         * Unlike the other keys this value is uppercase, and map lookups are case-sensitive.
         */
        const val KEY_MULTIMEDIA: String =
            "KEY_MULTIMEDIA"//GLOBAL--多媒体 本地影音、手机上的图片视频、手机音乐。。。。
        const val KEY_CALL: String = "key_call"//GLOBAL--电话(拨打、接）
        /********GLOBAL**********/

        const val SEMANTEME_FROM_ONLINE = 0
        const val SEMANTEME_FROM_OFFLINE = 1
    }
}
