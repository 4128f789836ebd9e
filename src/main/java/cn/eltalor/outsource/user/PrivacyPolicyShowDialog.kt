/*
 * Shows a privacy policy dialog that can't be cancelled, with its text passed in through the
 * fragment arguments, and reports the user's agree or disagree choice to the hosting activity. The
 * companion show method puts the content in the Bundle under "pp_content" and turns off
 * cancelling, and onCreateDialog reads it back from there. onAttach must run before either button
 * is tapped, because that is where the host is cast to the listener interface.
 */
package cn.eltalor.outsource.user

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.eltalor.outsource.R

class PrivacyPolicyShowDialog : DialogFragment() {

    fun interface OnAgreementClickListener {

        fun onAgreementClick(agree: Boolean)
    }

    private var onAgreementClickListener: OnAgreementClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement OnAgreementClickListener; any other host makes this cast
        // throw a ClassCastException when the fragment attaches.
        onAgreementClickListener = context as OnAgreementClickListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val maskView = inflater.inflate(R.layout.dialog_privacy_policy_show, null)
            // Each button dismisses the dialog first and then reports its choice: true for agree,
            // false for disagree.
            maskView.findViewById<View>(R.id.tv_agree)!!.setOnClickListener {
                dismiss()
                onAgreementClickListener?.onAgreementClick(true)
            }
            maskView.findViewById<View>(R.id.tv_disagree)!!.setOnClickListener {
                dismiss()
                onAgreementClickListener?.onAgreementClick(false)
            }

            val tvContent = maskView.findViewById<TextView>(R.id.tv_content)!!
            // LinkMovementMethod lets clickable spans in the content respond to taps, and the
            // transparent highlight hides the tint drawn over a tapped link.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.highlightColor = Color.TRANSPARENT

            val content = arguments?.getCharSequence("pp_content")
            tvContent.text = content

            builder.setView(maskView)
            val dialog = builder.create()
            // Together with isCancelable = false, set in show, this keeps the dialog open until
            // one of the two buttons is tapped.
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {

        fun show(fragmentManager: FragmentManager, content: CharSequence) {
            PrivacyPolicyShowDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence("pp_content", content)
                }
                isCancelable = false
            }.show(fragmentManager, "d_show_pp")
        }
    }
}
