/*
 * Update prompt that shows a version string and gives the APK URL both as a 400×400 QR code and as
 * a download button. show stores both strings in the fragment arguments, and onCreateDialog and
 * onClick read them back from there, so they survive when the fragment is recreated. Download
 * passes the URL to whichever app handles ACTION_VIEW, and close dismisses the dialog.
 */
package com.draroren.carassist.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.zxing.BarcodeFormat
import com.draroren.carassist.bt.profile.R
import com.journeyapps.barcodescanner.BarcodeEncoder

class AppUpdateDialogFragment : DialogFragment(), View.OnClickListener {
    companion object {
        /**
         * Example: show("2.0", url, fm) puts "2.0" in the v_code view and encodes url into the QR
         * image.
         */
        fun show(vCode: String, apkUrl: String, f: FragmentManager) {
            val dialog = AppUpdateDialogFragment()
            val bundle = Bundle()
            bundle.putString("user_v_code", vCode)
            bundle.putString("v_apk_url", apkUrl)
            dialog.arguments = bundle
            dialog.show(f, "d_v_code")
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        val windowManager = activity?.windowManager
        windowManager?.defaultDisplay?.getMetrics(dm)
        // Same sizing as the purchase dialog: full display width, the window's current height
        // attribute, and a transparent background.
        dialog?.window?.apply { setLayout(dm.widthPixels, dialog?.window?.attributes?.height ?: 0) }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Transparent background
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        val builder = AlertDialog.Builder(activity)
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_app_update, null, false)
        view.findViewById<View>(R.id.download).setOnClickListener(this)
        view.findViewById<View>(R.id.close).setOnClickListener(this)
        val vCodeView = view.findViewById<TextView>(R.id.v_code)
        vCodeView.text = arguments?.getString("user_v_code")
        val apkUrl = arguments?.getString("v_apk_url")
        // Any encoding failure is swallowed and leaves the QR view empty, while the rest of the
        // dialog still shows.
        try {
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.encodeBitmap(apkUrl, BarcodeFormat.QR_CODE, 400, 400)
            val imageView = view.findViewById<ImageView>(R.id.qr_code)
            imageView.setImageBitmap(bitmap)
        } catch (e: Exception) {
        }
        builder.setView(view)
        return builder.create()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.download -> {
                val apkUrl = arguments?.getString("v_apk_url")
                // With no URL argument the button does nothing; otherwise the system picks the app
                // that opens the URI.
                if (apkUrl != null) {
                    val uri = Uri.parse(apkUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            }
            R.id.close -> dismiss()
        }
    }
}
