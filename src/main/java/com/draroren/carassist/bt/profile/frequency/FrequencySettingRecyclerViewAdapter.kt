/*
 * Shows the saved frequencies as a list followed by one extra "add" row, and forwards taps to an
 * OnFrequencySetListener. A tap on a saved row sends that frequency, and a long press removes it.
 * A long press on the add row saves the value currently selected in the activity.
 */
package com.draroren.carassist.bt.profile.frequency

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draroren.carassist.bt.profile.R

/**
 * [RecyclerView.Adapter] that can display a [FrequencyItem].
 */
class FrequencySettingRecyclerViewAdapter(
    private val mListener: FrequencyItemSettingFragment.OnFrequencySetListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Saved frequencies; null is treated as an empty list, leaving only the add row.
     */
    var mValues: MutableList<FrequencyItem>? = null

    /**
     * Reads the FrequencyItem that onBindViewHolder stored in the view's tag.
     */
    private val mOnClickListener = View.OnClickListener { v: View? ->
        val item = v?.tag as FrequencyItem
        mListener?.onFmSet(item.content)
    }

    private val mOnRemoveLongClickListener = View.OnLongClickListener { v: View? ->
        val item = v?.tag as FrequencyItem
        mListener?.onFrequencyRemove(item)
        true
    }

    private val mOnAddLongClickListener = View.OnLongClickListener {
        mListener?.onFrequencySet()
        true
    }

    // One extra slot at the end for the "add" item
    override fun getItemCount(): Int {
        return if (mValues == null) {
            1
        } else {
            mValues!!.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is the add row (type 1); all others are saved items (type 0).
        return if (position == itemCount - 1) {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return AddViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_frequencyitemsetting_add, parent, false
                )
            )
        } else {
            return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_frequencyitemsetting, parent, false
                )
            )
        }

    }

    override fun onBindViewHolder(holderItem: RecyclerView.ViewHolder, position: Int) {
        if (holderItem is ItemViewHolder) {
            // Position matches the list index because the add row always comes after every item.
            val item = mValues?.get(position)
            if (item != null) {
                holderItem.mContentView.text = item.content.toString()
                holderItem.itemView.tag = item
                holderItem.itemView.setOnClickListener(mOnClickListener)
                holderItem.itemView.setOnLongClickListener(mOnRemoveLongClickListener)
                // The item's selected flag picks which background drawable the row gets.
                if (item.selected) {
                    holderItem.itemView.setBackgroundResource(R.drawable.profile_btn_common)
                } else {
                    holderItem.itemView.setBackgroundResource(R.drawable.profile_fm_add)
                }
            }

        } else {
            holderItem.itemView.setOnLongClickListener(mOnAddLongClickListener)
            // The add row sits at position mValues.size, so it is hidden once five or more
            // frequencies are saved, e.g. five items put it at position 5.
            holderItem.itemView.visibility = if (position >= 5) View.GONE else View.VISIBLE
        }
    }


    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.tv_fm)
    }

    inner class AddViewHolder(mView: View) : RecyclerView.ViewHolder(mView)

}
