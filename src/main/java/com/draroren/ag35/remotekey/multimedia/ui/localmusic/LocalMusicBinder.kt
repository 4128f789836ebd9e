/*
 * Binds each CommTrackBean to a row of the local-music item layout, showing the track title and
 * the announcer name, and passes row taps to clickcallback. The owner sets clickcallback before
 * registering this binder with the adapter; while it is null, taps do nothing.
 */
package com.draroren.ag35.remotekey.multimedia.ui.localmusic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean

import me.drakeet.multitype.ItemViewBinder

class LocalMusicBinder : ItemViewBinder<CommTrackBean, LocalMusicBinder.ViewHolder>() {
    var clickcallback: Clickcallback?=null
    interface Clickcallback{
        fun onClickcallback(item:CommTrackBean)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.multimedia_localmusic_item, parent,false);
        return ViewHolder(view);
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CommTrackBean) {
        holder.tvMname.text=item.trackTitle
        // "<unknown>" is swapped for a fixed label; a null announcerName makes the text null,
        // which a TextView shows as empty.
        holder.tvExplain.text= item.announcerName?.replace("<unknown>","位置")
        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemMainlay.setOnClickListener {
           clickcallback?.onClickcallback(item)
        }
    }

    /**
     * Views are looked up once per holder, and the !! makes construction throw if an id is missing
     * from the layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val ivCover: ImageView=itemView.findViewById(R.id.ivCover)!!
         val tvMname: TextView=itemView.findViewById(R.id.tvMname)!!
         val tvExplain: TextView=itemView.findViewById(R.id.tvExplain)!!
        val itemMainlay: ConstraintLayout=itemView.findViewById(R.id.itemMainlay)!!
    }


}
