/*
 * Holds one track's metadata and playback state, and lets it pass between processes or components
 * as a Parcelable. writeToParcel writes the ten fields in declaration order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.draroren.carassist.bt.voice.common

import android.os.Parcel
import android.os.Parcelable

data class Song(
    var title: String?
    , var path: String?
    , var subTitle: String?= null
    , var singer: String?= null
    , var type: String = ""
    , var icon: String?= null
    , var cover: String?= null
    , var collect: Boolean = false
    , var id: String?= ""
    , var playStatus: Int = 0
) :Parcelable{
    /**
     * Reads must mirror writeToParcel exactly, with ten values in the same order. A null type
     * becomes an empty string to fit its non-null declaration, and collect is rebuilt from an int
     * where any non-zero value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()?:"",
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()!=0,
        parcel.readString(),
        parcel.readInt()
    )


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            dest.writeString(title)
            dest.writeString(path)
            dest.writeString(subTitle)
            dest.writeString(singer)
            dest.writeString(type)
            dest.writeString(icon)
            dest.writeString(cover)
            dest.writeInt(if (collect) 1 else 0)
            dest.writeString(id)
            dest.writeInt(playStatus)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Song> {
        override fun createFromParcel(parcel: Parcel): Song {
            return Song(parcel)
        }

        override fun newArray(size: Int): Array<Song?> {
            return arrayOfNulls(size)
        }
    }

}
