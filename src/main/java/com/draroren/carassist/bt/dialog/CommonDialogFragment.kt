/*
 * Shows a confirm/cancel dialog by inflating a layout into an AlertDialog, and keeps its title and
 * content across recreation through the saved instance state. Callers use the companion show,
 * which removes any fragment already under the shared tag, sets up a new instance with text,
 * listeners and the cancel flag, and shows it. Either button dismisses the dialog, but only
 * confirm notifies the confirm listener. The dismiss listener fires when the view is destroyed.
 * Listeners are never saved, so a dialog the framework recreates has none.
 */
package com.draroren.carassist.bt.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class CommonDialogFragment : DialogFragment(), View.OnClickListener {

    private var confirmListener: ConfirmListener? = null
    private var dismissListener: DismissListener? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    /**
     * Title and content are held in fields so the setters work before the views exist;
     * onCreateDialog copies them onto the views.
     */
    private var title: String = ""
    private var content: CharSequence = ""

    fun setConfirmListener(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }

    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    fun setTitle(title: String) {
        this.title = title
        // Before onCreateDialog, titleView is null and this only stores the value; afterwards it
        // also updates the visible text.
        titleView?.text = title
    }

    fun setContent(content: CharSequence) {
        this.content = content
        contentView?.text = content
    }

    /**
     * A subclass layout must contain btn_confirm, because its click listener is set without a null
     * check; tv_title and tv_content may be absent.
     */
    open fun getLayoutId(): Int {
        return R.layout.dialog_common
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val layoutInflater = activity!!.layoutInflater
        val view = layoutInflater.inflate(getLayoutId(), null)
        builder.setView(view)
        // 确定按钮
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener(this)
        // 取消按钮
        arguments?.let {
            // A missing key defaults to true. If arguments is null altogether, the cancel button
            // stays visible but gets no click listener.
            if (it.getBoolean(KEY_USE_CANCEL, true)) {
                view.findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
            } else {
                view.findViewById<View>(R.id.btn_cancel).visibility = View.GONE
            }
        }
        titleView = view.findViewById<TextView>(R.id.tv_title)
        contentView = view.findViewById<TextView>(R.id.tv_content)
        // Saved values replace the fields only on recreation; on first creation the values from
        // the setters are used.
        savedInstanceState?.let {
            title = it.getString(KEY_TITLE, title)
            content = it.getCharSequence(KEY_CONTENT, content)
        }
        titleView?.text = title
        contentView?.text = content
        return builder.create()
    }

    /**
     * Only the text is saved here; the cancel flag survives because it travels in arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
        outState.putCharSequence(KEY_CONTENT, content)
    }

    /**
     * onDestroyView runs before onDetach, so the dismiss listener still fires before both
     * listeners are cleared here.
     */
    override fun onDetach() {
        super.onDetach()
        confirmListener = null
        dismissListener = null
    }

    override fun onClick(view: View?) {
        // The dialog is dismissed before the confirm callback runs; cancel does nothing beyond the
        // dismiss.
        dismiss()
        when (view?.id) {
            R.id.btn_confirm -> confirmListener?.onConfirm()
            R.id.btn_cancel -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs on every view teardown, including one caused by a configuration change, not
        // only on a user dismiss.
        dismissListener?.onDismiss()
    }

    companion object {
        private const val KEY_USE_CANCEL = "use_cancel"
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val DIALOG_TAG = "common_dialog"
        fun show(
            fragmentManager: FragmentManager, title: String, content: String,
            confirmListener: ConfirmListener? = null,
            dismissListener: DismissListener? = null,
            useCancel: Boolean = true
        ) {
            // 查到当前窗口先删除再显示一个新窗口。
            val dialog = fragmentManager.findFragmentByTag(DIALOG_TAG)
            // Removing the fragment found under the same tag means a second call replaces the
            // first dialog instead of stacking on it.
            if (dialog != null) {
                fragmentManager.beginTransaction().remove(dialog).commit()
            }

            val commonDialogFragment = CommonDialogFragment().apply {
                setTitle(title)
                setContent(content)
                val args = Bundle()
                // The flag goes in arguments so it survives recreation, while title and content go
                // through the saved state.
                args.putBoolean(KEY_USE_CANCEL, useCancel)
                arguments = args
                setConfirmListener(confirmListener)
                setDismissListener(dismissListener)
            }

            if (commonDialogFragment.isAdded) {
                commonDialogFragment.dismiss()
            } else {
                // Showing under DIALOG_TAG is what lets the next call find and remove this dialog.
                commonDialogFragment.show(fragmentManager, DIALOG_TAG)
            }
        }
    }
}
