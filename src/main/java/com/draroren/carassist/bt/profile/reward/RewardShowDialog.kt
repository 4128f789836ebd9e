/*
 * Lists contact entries passed in as a parcelable list, one row each with a title, its content and
 * a copy button that puts the content on the clipboard. The companion show method chooses between
 * two outcomes: an empty list shows a plain CommonDialog message instead, and a non-empty list is
 * stored in the arguments and read back in onCreateDialog. The header shows today's date in the
 * device's date format.
 */
package com.draroren.carassist.bt.profile.reward

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.http.ContactData
import com.draroren.carassist.bt.profile.R
import java.util.Date

/**
 * 显示QQ群
 */
class RewardShowDialog : DialogFragment(), View.OnClickListener {

    companion object {
        fun show(fragmentManager: FragmentManager, contactData: ArrayList<ContactData>) {
            // An empty list never creates this dialog, so only a non-empty list reaches
            // onCreateDialog through this method.
            if (contactData.isEmpty()) {
                CommonDialog.show(fragmentManager, "提示", "恭喜你成为小云助手永久会员")
            } else {
                val newDialog = RewardShowDialog()
                val bundle = Bundle()
                bundle.putParcelableArrayList("contact_data", contactData)
                newDialog.arguments = bundle
                newDialog.show(fragmentManager, "d_qq_group_show")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Full screen width with the current height kept, or 0 without attributes; the transparent
        // background leaves only the inflated layout's own background visible.
        dialog?.window?.setLayout(dm.widthPixels, dialog?.window?.attributes?.height?: 0);
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.dialog_reward_show, null, false)
            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
            view.findViewById<TextView>(R.id.tv_date).text = DateFormat.getDateFormat(context).format(
                Date()
            )
            val llQQGroup = view.findViewById<LinearLayout>(R.id.ll_qq_groups)
            // Clears any children the layout defines, so only the generated rows remain.
            llQQGroup.removeAllViews()
            val contactData = arguments?.getParcelableArrayList<ContactData>("contact_data")
            if (contactData != null) {
                // Fetched once from the application context and shared by every row's copy
                // listener.
                val clipboardManager = ContextCompat.getSystemService(requireContext().applicationContext,
                    ClipboardManager::class.java)
                for (i in 0 until contactData.size) {
                    val qqGroupView = inflater.inflate(R.layout.content_qq_group, null, false)
                    val titleTextView = qqGroupView.findViewById<TextView>(R.id.tv_title)
                    val contentTextView = qqGroupView.findViewById<TextView>(R.id.tv_content)
                    // title and content are captured fresh on each iteration, so each copy button
                    // copies its own row's content.
                    val title = contactData[i].title
                    val content = contactData[i].content
                    titleTextView.text = title
                    contentTextView.text = content
                    qqGroupView.findViewById<TextView>(R.id.tv_copy)
                            .setOnClickListener {
                                // Copied as plain text under the label contact_content, and a
                                // toast follows each tap.
                                val clipData = ClipData.newPlainText("contact_content", content)
                                clipboardManager?.setPrimaryClip(clipData)
                                Toast.makeText(requireContext(), "已复制", Toast.LENGTH_LONG).show()
                            }
                    llQQGroup.addView(qqGroupView)
                }
            }
            builder.setView(view)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> dismiss()
        }
    }
}
