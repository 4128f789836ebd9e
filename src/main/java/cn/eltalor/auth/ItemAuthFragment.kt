/*
 * Builds a list screen of the brackets bound to the signed-in account. onCreate reads the column
 * count from the arguments, and onCreateView chooses a list or grid. onCreateView then loads the
 * brackets once from BracketDatabaseManager and gives them to an ItemAuthRecyclerViewAdapter
 * together with the listener captured in onAttach. In the fragment lifecycle onAttach runs before
 * onCreateView, so the adapter receives the host activity as its listener. newInstance is how a
 * caller sets the column count.
 */
package cn.eltalor.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.eltalor.outsource.R
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.profile.frequency.BracketBean
import com.draroren.carassist.bt.profile.frequency.BracketDatabaseManager

/**
 * The signed-in user's bound brackets (the bracket table, with their authorisation state). The
 * host activity must implement [OnListFragmentInteractionListener]; a tap hands it the bracket.
 */
class ItemAuthFragment : Fragment() {

    /**
     * Number of grid columns. A value of 1 or less gives a vertical list, and 3, for example,
     * gives a three-column grid.
     */
    private var columnCount = 1

    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps its own reference to the value it
     * had when the view was created.
     */
    private var listener: OnListFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 when the fragment has no arguments. A bundle without the key gives 0,
        // which the layout choice below also treats as a list.
        columnCount = arguments?.getInt(ARG_COLUMN_COUNT) ?: 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_item_auth_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_item_auth)!!
        recyclerView.layoutManager = if (columnCount <= 1) {
            LinearLayoutManager(context)
        } else {
            GridLayoutManager(context, columnCount)
        }
        // Sets up the database manager with this fragment's context before the bracket query below
        // runs.
        BracketDatabaseManager.init(requireContext())
        val account = UserManager.user?.account
        // With no user or no account the list is empty and no query runs. The list is read only
        // here, so later changes to the table show only after the view is recreated.
        val brackets = if (account == null) emptyList() else BracketDatabaseManager.bondedBrackets(account)
        // The adapter gets the listener as it is now, which is the host activity because onAttach
        // has already run.
        recyclerView.adapter = ItemAuthRecyclerViewAdapter(brackets, listener)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            // A host that cannot receive taps makes the attach fail rather than letting taps go
            // nowhere.
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the fragment no longer holds the detached activity.
        listener = null
    }

    interface OnListFragmentInteractionListener {
        /**
         * Receives the row's view tag, which the adapter sets to the bound bracket.
         */
        fun onListFragmentInteraction(item: BracketBean?)
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * Stores the column count in the arguments bundle, so a fragment recreated by the system
         * reads the same value in onCreate.
         */
        @JvmStatic
        fun newInstance(columnCount: Int) = ItemAuthFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_COLUMN_COUNT, columnCount)
            }
        }
    }
}
