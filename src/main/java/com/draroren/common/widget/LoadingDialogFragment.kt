/*
 * Shows a small loading spinner as a dialog that the user cannot dismiss. show() removes any
 * earlier instance registered under a tag built from the activity, then shows a fresh one and
 * returns it so the caller can dismiss it. onViewCreated turns off both back-press and
 * outside-touch cancelling. onResume sizes the window to a loading_size square and makes its
 * background transparent.
 */
package com.draroren.common.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.draroren.carassist.bt.dialog.R

class LoadingDialogFragment : DialogFragment() {

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the square size and transparent background are applied
        // again each time the dialog returns.
        val loadingSize = resources.getDimensionPixelSize(R.dimen.loading_size)
        dialog?.window?.setLayout(loadingSize, loadingSize)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be shown as a dialog; if it is embedded as a plain view, dialog is
        // null and !! throws.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
    }

    companion object {
        fun show(activity: AppCompatActivity): DialogFragment {
            val fragmentManager = activity.supportFragmentManager
            // The tag includes the activity's toString, so separate activity instances normally
            // get separate tags and do not remove each other's dialogs.
            val tag = "d_loading.$activity"
            val bindDeviceDialogFragment = fragmentManager.findFragmentByTag(tag)
            if (bindDeviceDialogFragment != null) fragmentManager.beginTransaction().remove(bindDeviceDialogFragment)
                .commit()
            val loadingDialogFragment = LoadingDialogFragment()
            loadingDialogFragment.show(fragmentManager, tag)
            loadingDialogFragment.isCancelable = false
            return loadingDialogFragment
        }
    }

}
