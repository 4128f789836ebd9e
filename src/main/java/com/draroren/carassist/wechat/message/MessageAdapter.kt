/*
 * Shows WechatMessage rows in a RecyclerView, each with a one-based index, the friend's nick, the
 * content, a time label and an avatar loaded from a file path. onCreateViewHolder inflates
 * item_wechat_message, and MessageViewHolder looks up the row's views once. onBindViewHolder fills
 * those views and stores the row's position in the item view's tag. A click reads that tag back in
 * onItemClick and passes the position, not the message, to the optional listener, which can map it
 * back with getMessage.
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

class MessageAdapter(
    private val context: Context,
    var mWechatMessages: List<WechatMessage>,
    private val listener: WechatMessageFragment.ItemSelectListener?
) :
    RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * A single listener instance is shared by every row; it can tell rows apart only because each
     * bind writes the row's position into itemView.tag.
     */
    private val clickListener = View.OnClickListener { onItemClick(it) }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = mWechatMessages[position]
        // The index is one-based, so position 0 shows "1".
        holder.indexView.text = (position + 1).toString()
        holder.nameView.text = message.friend?.nick
        holder.contentView.text = message.content
        // The timestamp is read as epoch milliseconds, the unit Date(Long) expects.
        val messageTime = Date(message.timestamp)
        val messageCalendar = Calendar.getInstance()
        messageCalendar.time = messageTime
        val currentCalendar = Calendar.getInstance()
        val yesterdayCalendar = Calendar.getInstance()
        yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1)
        // There are three cases. The same calendar day shows the time in the device's locale
        // format, and the previous day shows a fixed label. Any other day, including a future one,
        // shows the locale date format.
        when {
            // YEAR is compared along with DAY_OF_YEAR because day-of-year alone would treat the
            // same date one year earlier as today.
            messageCalendar[Calendar.YEAR] == currentCalendar[Calendar.YEAR] &&
                    messageCalendar[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR] -> {
                val timeFormat: java.text.DateFormat = DateFormat.getTimeFormat(holder.timeView.context)
                holder.timeView.text = timeFormat.format(messageTime)
            }
            // The day before today counts as yesterday, also across the turn of the year.
            messageCalendar[Calendar.YEAR] == yesterdayCalendar[Calendar.YEAR] &&
                    messageCalendar[Calendar.DAY_OF_YEAR] == yesterdayCalendar[Calendar.DAY_OF_YEAR] -> {
                holder.timeView.text = "昨天"
            }
            else -> {
                holder.timeView.text = DateFormat.getDateFormat(holder.timeView.context).format(messageTime)
            }
        }

        // A null friend or a null avatar clears the image, so a recycled holder does not keep the
        // previous row's picture.
        val avatar = message.friend?.avatar
        if (avatar != null) {
            holder.avatarView.setImageURI(Uri.fromFile(File(avatar)))
        } else {
            holder.avatarView.setImageBitmap(null)
        }

        // The tag is rewritten on every bind because holders are reused for other positions.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(clickListener)

        // Both branches set the background and both text colours, so a recycled view never keeps
        // the other state's styling.
        if (message.selected) {
            holder.indexView.background = context.resources.getDrawable(R.drawable.bg_selected)
            holder.indexView.setTextColor(Color.WHITE)
            holder.nameView.setTextColor(Color.parseColor("#FF38941D"))
        } else {
            holder.indexView.background = context.resources.getDrawable(R.drawable.bg_normal)
            holder.indexView.setTextColor(Color.parseColor("#FF12203D"))
            holder.nameView.setTextColor(Color.parseColor("#FF12203D"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wechat_message, parent, false)
        return MessageViewHolder(root)
    }

    override fun getItemCount(): Int = mWechatMessages.size

    fun getMessage(position: Int): WechatMessage = mWechatMessages[position]

    /**
     * Returns the position of the first message whose friend nick equals nick, or -1 if none does.
     * For nicks [A, B, A], "A" gives 0 and "C" gives -1. A message with a null friend never
     * matches a non-null nick.
     */
    fun indexOfNick(nick: String): Int {
        val filterBy = mWechatMessages.filter { it.friend?.nick == nick }
        if (filterBy.isEmpty()) {
            return -1
        }
        return mWechatMessages.indexOf(filterBy.first())
    }

    private fun onItemClick(v: View) {
        // The cast relies on onBindViewHolder having stored an Int position in the tag.
        val position = v.tag as Int
        listener?.onSelect(position)
    }

    inner class MessageViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private val rootView = mView
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
        val indexView: TextView = itemView.findViewById(R.id.index)
        val nameView: TextView = itemView.findViewById(R.id.item_name)
        val contentView: TextView = itemView.findViewById(R.id.content)
        val timeView: TextView = itemView.findViewById(R.id.tv_time)

        /**
         * Appends the row's content text, in quotes, to the default holder description.
         */
        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }
}
