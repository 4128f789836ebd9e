/*
 * Shows a list of FrequencyItem entries followed by one extra footer row in a RecyclerView, and
 * passes taps on to the listener. Each item row shows its content as text. It also tags the view
 * with its item so the shared click handlers can read it back, and picks its background from the
 * selected flag. A tap reports the content, a long press reports the item, and a long press on the
 * footer asks for an add. setItems only stores the list and does not notify the adapter, so the
 * caller must trigger a refresh.
 */
package com.draroren.carassist.bt.profile.frequency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draroren.carassist.bt.profile.R

class FrequencyAdapter(
    private val listener: FrequencyItemSettingFragment.FrequencyItemListener? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null list counts as empty, so only the footer is shown.
     */
    private var items: List<FrequencyItem>? = null
    fun setItems(items: List<FrequencyItem>?) {
        this.items = items
    }

    /**
     * One listener serves every item row; it reads the item from the view tag set in
     * onBindViewHolder.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener {
        val item = it.tag as FrequencyItem
        listener?.onFrequencySet(item.content)
    }

    private val itemLongClickListener: View.OnLongClickListener = View.OnLongClickListener {
        val item = it.tag as FrequencyItem
        listener?.onItemSelected(item)
        true
    }
    private val footerLongClickListener: View.OnLongClickListener = View.OnLongClickListener {
        listener?.onAddRequested()
        true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Type 1 is the footer, which getItemViewType returns for the last position.
            1 -> FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.footer, parent, false)
            )

            else -> ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holderItem: RecyclerView.ViewHolder, position: Int) {
        when (holderItem) {
            is ItemViewHolder -> {
                val item = items?.get(position)
                item?.let {
                    holderItem.textView.text = it.content.toString()
                    holderItem.itemView.tag = it
                    holderItem.itemView.setOnClickListener(clickListener)
                    holderItem.itemView.setOnLongClickListener(itemLongClickListener)
                    if (it.selected) {
                        holderItem.itemView.setBackgroundResource(R.drawable.bg_selected)
                    } else {
                        holderItem.itemView.setBackgroundResource(R.drawable.bg_unselected)
                    }
                }
            }

            else -> with(holderItem.itemView)
            {
                this.setOnLongClickListener(footerLongClickListener)
                // The footer's position equals the item count, so with five items it sits at
                // position 5 and is hidden.
                this.visibility = if (position >= 5) View.GONE else View.VISIBLE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the footer: with 3 items, itemCount is 4 and position 3 gets
        // type 1.
        return if (position == itemCount - 1) 1 else 0
    }

    override fun getItemCount(): Int {
        // The extra row is the footer.
        return (items?.size ?: 0) + 1
    }

    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textView: TextView = itemView.findViewById(R.id.tv_fm)
    }

    inner class FooterViewHolder(mView: View) : RecyclerView.ViewHolder(mView)
}
