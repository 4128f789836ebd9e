/*
 * Shows a list of brackets as rows of fragment_item_auth. onCreateViewHolder inflates a row and
 * caches its three text views. onBindViewHolder fills those views and stores the bracket as the
 * row's tag. One shared click listener reads that tag back to tell the fragment's listener which
 * bracket was tapped. setMValues swaps the data without notifying RecyclerView.
 */
package cn.eltalor.auth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.eltalor.outsource.R
import com.draroren.carassist.bt.profile.frequency.BracketBean
import com.draroren.carassist.bt.profile.frequency.BracketDatabaseManager

/**
 * Shows brackets (name, address, authorisation state); a tap goes to the listener.
 */
class ItemAuthRecyclerViewAdapter(
    private var mValues: List<BracketBean>,
    private val mListener: ItemAuthFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<ItemAuthRecyclerViewAdapter.ViewHolder>() {

    /**
     * One listener is shared by every row. It takes the item from the tapped view's tag rather
     * than from a captured position, so a recycled row reports what it currently shows. With no
     * listener, taps do nothing.
     */
    private val mOnClickListener = View.OnClickListener { v ->
        mListener?.onListFragmentInteraction(v.tag as BracketBean?)
    }

    /** Replaces the list; the caller notifies the change. */
    fun setMValues(values: List<BracketBean>) {
        mValues = values
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_item_auth, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes a position below getItemCount, which is mValues.size, as long as the
        // list is not replaced without a notify call.
        val item = mValues[position]
        holder.nameView.text = item.name
        holder.macView.text = item.mac
        // Turns the stored auth state into a label: authenticated, failed authentication, or not
        // yet authenticated. The last label covers every other value, such as a bracket that was
        // never checked.
        holder.authView.text = when (item.auth) {
            BracketDatabaseManager.STATUS_AUTHED -> "已鉴权"
            BracketDatabaseManager.STATUS_UNAUTHED -> "未通过鉴权"
            else -> "未鉴权"
        }
        // The tag is reset on every bind, so a tap reports this position's bracket and not the
        // row's earlier one.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener(mOnClickListener)
    }

    override fun getItemCount(): Int = mValues.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row layout must contain all three ids; if one is missing, creating the holder
         * throws.
         */
        val nameView: TextView = view.findViewById(R.id.tv_item_auth_name)!!
        val macView: TextView = view.findViewById(R.id.tv_item_auth_mac)!!
        val authView: TextView = view.findViewById(R.id.tv_item_auth_state)!!
    }
}
