/*
 * Adapter that shows each track's title and announcer in a list row and reports row clicks to an
 * optional listener. The superclass c_2 calls b to inflate a row holder and a to fill it from a
 * CommTrackBean. The click handler set in a reads the shared listener field only when a click
 * happens.
 */
package com.draroren.ag35.remotekey.multimedia.ui.localmusic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import c.a.a.c_2
import com.draroren.ag35.remotekey.multimedia.AppResources
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean

class LocalMusicAdapter : c_2<CommTrackBean, LocalMusicAdapter.TrackViewHolder>() {
    interface OnTrackClickListener {
        fun onTrackClick(bean: CommTrackBean)
    }

    class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.findViewById(AppResources.IdRes.itemMainlay)
        private val cover: ImageView = itemView.findViewById(AppResources.IdRes.ivCover)
        val subtitleView: TextView = itemView.findViewById(AppResources.IdRes.tvExplain)
        val titleView: TextView = itemView.findViewById(AppResources.IdRes.tvMname)
    }

    private var listener: OnTrackClickListener? = null

    protected override fun b(layoutInflater: LayoutInflater, viewGroup: ViewGroup): TrackViewHolder {
        // Passing false for attachToRoot leaves attaching the row to the list itself.
        return TrackViewHolder(layoutInflater.inflate(AppResources.LayoutIds.multimedia_localmusic_item, viewGroup, false))
    }

    protected override fun a(viewHolder: TrackViewHolder, bean: CommTrackBean) {
        viewHolder.titleView.text = bean.trackTitle
        // Each literal "<unknown>" is replaced, matching case exactly; a null announcer gives null
        // text, which the TextView shows as empty.
        viewHolder.subtitleView.text = bean.announcerName?.replace("<unknown>", "位置", false)
        // Binding sets a new click handler each time, so a reused holder reports the bean it now
        // shows.
        viewHolder.container.setOnClickListener { onItemClicked(bean, it) }
    }

    private fun onItemClicked(commTrackBean: CommTrackBean, view: View) {
        // The listener is read at click time, so one set after binding still gets the click; with
        // none set, the click is ignored.
        getListener()?.onTrackClick(commTrackBean)
    }

    fun getListener(): OnTrackClickListener? {
        return listener
    }

    fun setListener(onTrackClickListener: OnTrackClickListener?) {
        listener = onTrackClickListener
    }
}
