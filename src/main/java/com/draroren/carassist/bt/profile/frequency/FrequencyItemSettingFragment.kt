/*
 * Shows the frequencies stored for the current bracket in a three-column grid and passes user
 * actions to the host activity. A host that implements OnFrequencySetListener is captured in
 * onAttach and handed to the adapter built in onCreateView. refresh rebuilds the list with nothing
 * selected, while select marks entries matching a given frequency. Both read the list afresh from
 * BracketBluetoothUtils and replace the adapter's values whole.
 */
package com.draroren.carassist.bt.profile.frequency

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draroren.carassist.bt.profile.R
import kotlin.math.abs

/**
 * A fragment representing a list of Items.
 */
class FrequencyItemSettingFragment : Fragment() {

    private var columnCount = 3
    private var listener: OnFrequencySetListener? = null

    private var frequencySettingAdapter: FrequencySettingRecyclerViewAdapter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_frequencyitemsetting_list, container, false)

        // onAttach runs before onCreateView, so the adapter receives the host listener when the
        // host implements the interface.
        frequencySettingAdapter = FrequencySettingRecyclerViewAdapter(listener)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }

                addItemDecoration(GridSpacingItemDecoration(columnCount, 50, false))

                adapter = frequencySettingAdapter
            }

            // The list is filled only when the inflated root is itself a RecyclerView.
            refresh()
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFrequencySetListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun refresh() {
        // This is null when the fragment has no activity; the adapter is then emptied, just as for
        // a null list.
        var frequencyList = activity?.let {
            BracketBluetoothUtils.currentBracketFmGet(it)
        }

        if (frequencyList != null) {
            val newList = mutableListOf<FrequencyItem>()

            frequencyList.forEach {
                newList.add(FrequencyItem(it))
            }
            frequencySettingAdapter?.mValues = newList
            frequencySettingAdapter?.notifyDataSetChanged()
        } else {
            frequencySettingAdapter?.mValues = null
            frequencySettingAdapter?.notifyDataSetChanged()
        }
    }

    fun select(currentFm: Float) {
        var frequencyList = activity?.let {
            BracketBluetoothUtils.currentBracketFmGet(it)
        }
        if (frequencyList != null) {
            val newList = mutableListOf<FrequencyItem>()
            frequencyList.forEach {
                // An entry is selected when it lies within 0.001 of currentFm, so 98.1 matches a
                // stored 98.10001 but not 98.2; several close entries could all be marked.
                newList.add(FrequencyItem(it, abs(currentFm - it) < 0.001))
            }
            frequencySettingAdapter?.mValues = newList
            frequencySettingAdapter?.notifyDataSetChanged()
        } else {
            frequencySettingAdapter?.mValues = null
            frequencySettingAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Callbacks the host activity implements; this fragment only hands the reference to the
     * adapter.
     */
    interface OnFrequencySetListener {
        fun onFmSet(fm: Float)
        fun onFrequencySet()
        fun onFrequencyRemove(item: FrequencyItem)
    }
}
