/*
 * Binds a list of WechatMessage rows into RecyclerView items that show a 1-based index, the
 * friend's nick, the content, a day-relative time and an avatar, and it highlights rows whose
 * selected flag is set. One click listener, built in init, is shared by every item.
 * onBindViewHolder stores each row's position in the item view's tag, and that listener reads it
 * back and forwards it to the optional listener. wechatMessage and wechatMessageIndex let callers
 * look up rows by position or by nick.
 */
package com.draroren.carassist.wechat.message

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.wechat.database.WechatMessage

import java.io.File
import java.util.Calendar
import java.util.Date

class WechatMessageItemRecyclerViewAdapter(
    val context: Context,
    var mWechatMessages: List<WechatMessage>,
    private val mListener: WechatMessageItemFragment.OnWechatMessageItemClickListener? = null
) : RecyclerView.Adapter<WechatMessageItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * One instance serves all rows and depends on onBindViewHolder having put an Int position into
     * each item view's tag.
     */
    private val mOnClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val position = v.tag as Int
            // When no listener was passed in, clicks are received but do nothing.
            mListener?.onWechatMessageItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself, while passing
        // parent still applies its layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_wechatmessageitem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = mWechatMessages[position]
        // Position 0 shows "1".
        holder.mIndexView.text = (position + 1).toString()
        holder.mNameView.text = message.friend?.nick
        holder.mContentView.text = message.content

        // The timestamp is read as epoch milliseconds.
        val date = Date(message.timestamp)
        val chatDate = Calendar.getInstance()
        chatDate.time = date
        val tody = Calendar.getInstance()
        val yesterday = Calendar.getInstance()
        // Comparing both YEAR and DAY_OF_YEAR keeps year boundaries right: a chat on Dec 31 viewed
        // on Jan 1 matches yesterday's year and day.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        // Today shows the time, yesterday a label, anything older the date
        if (chatDate.get(Calendar.YEAR) == tody.get(Calendar.YEAR)
            && chatDate.get(Calendar.DAY_OF_YEAR) == tody.get(Calendar.DAY_OF_YEAR)) {
            // This time format follows the device's 12/24-hour setting.
            holder.mTimeView.text = DateFormat.getTimeFormat(holder.mTimeView.context).format(date)
        } else if (chatDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
            && chatDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            holder.mTimeView.text = "昨天"
        } else {
            // Timestamps later than today also reach this branch and show a date.
            holder.mTimeView.text = DateFormat.getDateFormat(holder.mTimeView.context).format(date)
        }
        val avatar = message.friend?.avatar
        if (avatar != null) {
            holder.mAvatarView.setImageURI(Uri.fromFile(File(avatar)))
        } else {
            // Holders are recycled, so the image must be cleared here or a previous row's avatar
            // would stay visible.
            holder.mAvatarView.setImageBitmap(null)
        }
        with(holder.itemView) {
            // The tag is set again on every bind because a recycled view may now stand for a
            // different position.
            tag = position
            setOnClickListener(mOnClickListener)
        }

        // Both branches set all three styles, so a recycled holder never keeps the other state's
        // look.
        if (message.selected) {
            holder.mIndexView.setBackground(context.resources.getDrawable(R.drawable.bg_wechat_message_index))
            holder.mIndexView.setTextColor(Color.WHITE)
            holder.mNameView.setTextColor(Color.parseColor("#FF38941D"))
        } else {
            holder.mIndexView.setBackground(context.resources.getDrawable(R.drawable.bg_wechat_message_index_no_selected))
            holder.mIndexView.setTextColor(Color.parseColor("#FF12203D"))
            holder.mNameView.setTextColor(Color.parseColor("#FF12203D"))
        }
    }

    override fun getItemCount(): Int = mWechatMessages.size

    /**
     * An out-of-range index throws IndexOutOfBoundsException.
     */
    fun wechatMessage(index: Int): WechatMessage = mWechatMessages[index]

    fun wechatMessageIndex(nick: String): Int {
        // This scans the whole list for messages whose friend nick equals nick. It returns the
        // index of the first match or -1, so with nicks [A, B, A], "A" gives 0 and "C" gives -1.
        val tmpFriend = mWechatMessages.filter { item -> item.friend?.nick == nick }
        return if (tmpFriend.isEmpty()) -1 else mWechatMessages.indexOf(tmpFriend.first())
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Each id must exist in the inflated layout, or the !! throws while the holder is created.
         */
        val mAvatarView: ImageView = mView.findViewById(R.id.iv_avatar)!!
        val mIndexView: TextView = mView.findViewById(R.id.index)!!
        val mNameView: TextView = mView.findViewById(R.id.item_name)!!
        val mContentView: TextView = mView.findViewById(R.id.content)!!
        val mTimeView: TextView = mView.findViewById(R.id.tv_time)!!

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }

}
