/*
 * Binds the header rows of the collected-items grid. Each header shows its title, shows a tip when
 * the section count is zero, and opens a full list screen from its more link.
 * CollectTitleViewHolder looks up its three TextViews once when it is built.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import c.a.a.c
import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectTitleBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.MusicCollectActivity
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.RadioCollectActivity

class CollectTitleBinder : c<CollectTitleBean, CollectTitleBinder.CollectTitleViewHolder>() {
    override fun a(inflater: LayoutInflater, parent: ViewGroup): CollectTitleViewHolder {
        // Inflated with attachToRoot false, so the RecyclerView attaches the view itself.
        return CollectTitleViewHolder(
            inflater.inflate(R.layout.multimedia_collect_item_titler, parent, false)
        )
    }

    override fun a(holder: CollectTitleViewHolder, item: CollectTitleBean) {
        holder.titleView.text = item.title
        // A count of 0 shows the tip, and any other count hides it. The more link is visible in
        // both cases.
        if(  item.count==0){
            holder.tipView.visibility=View.VISIBLE
            holder.moreView.visibility=View.VISIBLE
        }else{
            holder.tipView.visibility=View.GONE
            holder.moreView.visibility=View.VISIBLE
        }
        // 跳转页面
        holder.moreView.setOnClickListener{
            // A title equal to the literal checked here opens MusicCollectActivity, and any other
            // title opens RadioCollectActivity. The listener is set again on every bind, so it
            // uses the current item.
            if (item.title ==""){
                val intent = Intent(holder.tipView.context, MusicCollectActivity::class.java)
                holder.tipView.context.startActivity(intent)
            }else{
                val intent = Intent(holder.tipView.context, RadioCollectActivity::class.java)
                holder.tipView.context.startActivity(intent)
            }
        }
    }

    class CollectTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val moreView: TextView =itemView.findViewById<TextView>(R.id.tvMore)
        val tipView: TextView =itemView.findViewById<TextView>(R.id.tiptv)
        val titleView: TextView =itemView.findViewById<TextView>(R.id.tvTitle)
    }
}
