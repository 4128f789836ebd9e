/*
 * Binds a header row of the collection list. onCreateViewHolder inflates the title layout, and the
 * ViewHolder finds its three text views once. onBindViewHolder then fills them from a
 * CollectTitleBean on every bind. The more view opens either the music or the radio collection
 * screen, chosen by the item's title text.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectTitleBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.MusicCollectActivity
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.RadioCollectActivity

import me.drakeet.multitype.ItemViewBinder

/**
 * 我的收藏界面的自定义ViewHolder
 */

class TitlebarBinder  : ItemViewBinder<CollectTitleBean, TitlebarBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            ViewHolder(inflater.inflate(R.layout.multimedia_collect_item_titler, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: CollectTitleBean) {
        holder.tvTitle.text = item.title
        //判断是否有收藏
        if (item.count == 0){
            // A count of zero shows the tip view. Any other count, e.g. 3, hides it with GONE so
            // it takes no space. The more view stays visible in both branches.
            holder.tiptv.visibility = View.VISIBLE
            holder.tvMore.visibility = View.VISIBLE

        }else{
            holder.tiptv.visibility = View.GONE
            holder.tvMore.visibility = View.VISIBLE
        }

        // The listener is set again on every bind, so a recycled holder opens the screen for its
        // current item. Only the exact title 歌单收藏 opens MusicCollectActivity, and every other
        // title opens RadioCollectActivity.
        holder.tvMore.setOnClickListener({
            if (item.title == "歌单收藏"){
                val intent = Intent(holder.tiptv.context,MusicCollectActivity::class.java)
                holder.tiptv.context.startActivity(intent)
            }else{
                val intent = Intent(holder.tiptv.context,RadioCollectActivity::class.java)
                holder.tiptv.context.startActivity(intent)
            }

        })
    }

    /**
     * The !! makes a layout without one of these ids fail when the holder is created, not later
     * during a bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMore: TextView = itemView.findViewById(R.id.tvMore)!!
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)!!
        val tiptv: TextView = itemView.findViewById(R.id.tiptv)!!
    }

    interface Clickcallback{
        fun onClickcallback(item: CommTrackBean)
    }

    var clickcallback: Clickcallback? = null

}
