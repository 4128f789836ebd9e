/*
 * Shows a picture in a dialog, loading the image with Glide from a URL passed through the fragment
 * arguments. The companion show method dismisses any dialog already under the same tag and returns
 * the new instance, on which a host can then set onPaySuccessListener. Tapping the root view
 * reports success through that listener and closes the dialog, while the close icon only closes
 * it.
 */
package com.draroren.carassist.bt.profile.reward

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.draroren.carassist.bt.profile.R

class PictureShowDialog : DialogFragment(), View.OnClickListener {

    /**
     * Held only as an instance field, not in the arguments, so it must be set on the instance that
     * show returns and is not restored if the fragment is recreated.
     */
    var onPaySuccessListener: OnPaySuccessListener? = null

    interface OnPaySuccessListener {
        fun onPaySuccess()
    }

    companion object {
        fun show(fragmentManager: FragmentManager, tipsImgUrl: String?) : PictureShowDialog {
            val dialog = (fragmentManager.findFragmentByTag("d_reword_video_get") as PictureShowDialog?)
            dialog?.dismiss()
            val newDialog = PictureShowDialog()
            val bundle = Bundle()
            bundle.putString("tips_img_url", tipsImgUrl)
            newDialog.arguments = bundle
            newDialog.show(fragmentManager, "d_reword_video_get")
            return newDialog
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        // A transparent window background leaves only the inflated layout's own background visible
        // around the picture.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.fragment_picture_show, null, false)
            // Any tap on the root view counts as success: the listener, if set, runs first and
            // then the dialog closes.
            view.setOnClickListener {
                onPaySuccessListener?.onPaySuccess()
                dismiss()
            }
            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
            Glide.with(requireContext())
                .load(arguments?.getString("tips_img_url"))
                .into(view.findViewById<ImageView>(R.id.iv_picture))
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
