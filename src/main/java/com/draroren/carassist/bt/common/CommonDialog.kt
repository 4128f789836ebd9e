/*
 * Reusable alert dialog with a title, tips text, an optional icon, an OK button and an optional
 * cancel control. The companion show() sets the title and tips on a new instance and passes the
 * cancel flag, icon and OK text through arguments. onCreateDialog inflates getLayout(), routes
 * clicks to onClick and copies the stored values into the views. Both listeners are cleared on
 * detach, so the fragment does not hold them after it leaves its host.
 */
package com.draroren.carassist.bt.common

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class CommonDialog : DialogFragment(),
    View.OnClickListener {
    private var titleTextView: TextView? = null
    private var tipsTextView: TextView? = null
    private var iconImageView: ImageView? = null
    var onDismissListener: OnCommonDialogDismissListener? = null
    var onOkButtonClickListener: OnOkButtonClickListener? = null

    /**
     * The setter stores the value for onCreateDialog and also updates the view if it already
     * exists, so the title can change while the dialog is showing.
     */
    var title: String = ""
        set(value) {
            field = value
            titleTextView?.text = value
        }

    var tips: CharSequence = ""
        set(value) {
            field = value
            tipsTextView?.text = value
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(getLayout(), null)
        builder.setView(view)
        val okBtn = view.findViewById<TextView>(R.id.tv_ok)!!
        okBtn.setOnClickListener(this)
        // If the text is missing or blank, the layout's own label stays. show() passes an empty
        // string by default, so the label is kept unless a caller supplies text.
        val okText = arguments?.getString("ok_text")
        if (okText != null && okText.isNotBlank()) {
            okBtn.text = okText
        }
        // Cancel defaults to enabled. When it is disabled, the cancel view is hidden and
        // isCancelable is set to false, so back presses and outside taps do not close the dialog.
        arguments?.let {
            if (it.getBoolean("use_cancel", true)) {
                view.findViewById<View>(R.id.iv_cancel)!!.setOnClickListener(this)
            } else {
                view.findViewById<View>(R.id.iv_cancel)!!.visibility = View.GONE
                isCancelable = false
            }
        }
        titleTextView = view.findViewById<TextView>(R.id.tv_title)
        // A value of 0 means no icon. Any positive resource id shows the icon, and otherwise the
        // icon view is hidden.
        val icon = arguments?.getInt("icon", 0) ?: 0
        iconImageView = view.findViewById<ImageView>(R.id.iv_icon)
        if (icon > 0) {
            iconImageView?.setImageResource(icon)
            iconImageView?.visibility = View.VISIBLE
        }else{
            iconImageView?.visibility = View.GONE
        }
        tipsTextView = view.findViewById<TextView>(R.id.tv_tips)
        titleTextView?.text = title
        tipsTextView?.text = tips
        return builder.create()
    }

    /**
     * Subclasses may return another layout. It must contain tv_ok, and also iv_cancel whenever
     * arguments are set, or the !! lookups throw.
     */
    open fun getLayout(): Int {
        return R.layout.fragment_unbind_dialog
    }

    override fun onDetach() {
        super.onDetach()
        onOkButtonClickListener = null
        onDismissListener = null
    }

    /**
     * Every click dismisses the dialog first. Only the OK view then calls the OK listener, so
     * cancel just closes.
     */
    override fun onClick(v: View?) {
        dismiss()
        when (v?.id) {
            R.id.tv_ok -> onOkButtonClickListener?.onOkClick()
        }
    }

    /**
     * The dismiss listener fires when the view is torn down, however the dialog was closed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onDismissListener?.onCommonDialogDismiss()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun show(
            fragmentManager: FragmentManager,
            title: String,
            content: String,
            onOkButtonClickListener: OnOkButtonClickListener? = null,
            onDismissListener: OnCommonDialogDismissListener? = null,
            useCancel: Boolean = true,
            @DrawableRes icon: Int = 0,
            okText: String = ""
        ) {
            // A dialog already shown under the shared tag is removed, so the new one takes its
            // place.
            val fragment = fragmentManager.findFragmentByTag("common_dialog")
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
            val commonDialog = CommonDialog()
            commonDialog.title = title
            commonDialog.tips = content
            val bundle = Bundle()
            bundle.putBoolean("use_cancel", useCancel)
            bundle.putInt("icon", icon)
            bundle.putString("ok_text", okText)
            commonDialog.arguments = bundle
            commonDialog.onOkButtonClickListener = onOkButtonClickListener
            commonDialog.onDismissListener = onDismissListener
            if (commonDialog.isAdded) {
                commonDialog.dismiss()
            } else {
                commonDialog.show(fragmentManager, "common_dialog")
            }
        }
    }
}
