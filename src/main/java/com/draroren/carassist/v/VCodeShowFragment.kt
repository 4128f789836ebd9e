/*
 * Shows a dialog with a code string, a QR image of a URL, a link that opens that URL, and a close
 * button. show() puts both strings into the arguments bundle under fixed keys. onCreateDialog
 * reads them back to fill the inflated layout, and onClick reads the URL again when the link is
 * tapped. onStart then stretches the window to the display width on a transparent background.
 */
package com.draroren.carassist.v

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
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

class VCodeShowFragment : DialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "PictureShowDialog"

        fun show(vCode: String, apkUrl: String, f: FragmentManager) {
            VCodeShowFragment().run {
                val bundle = Bundle()
                bundle.putString("user_v_code", vCode)
                bundle.putString("v_apk_url", apkUrl)
                arguments = bundle
                // The fragment is added under the tag "d_v_code", not under TAG.
                show(f, "d_v_code")
            }
        }
    }

     /**
      * 修改dialog的尺寸，放大dialog显示区域的面积，来修改dialog的view的大小
      */
    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
         // With no attached activity, dm keeps its zero defaults, and the width passed below is 0.
         activity?.windowManager?.defaultDisplay?.getMetrics(dm)
         // Keeps the window's current height value and falls back to 0 only when the window or its
         // attributes are missing.
         dialog?.window?.setLayout(dm.widthPixels, dialog?.window?.attributes?.height ?: 0)
         dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
     }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The builder and the inflater both need an attached activity; without one this throws
        // IllegalStateException.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            inflater.inflate(R.layout.fragment_vcode_show, null, false).run {
                // Both views call onClick, which tells them apart by view id.
                findViewById<View>(R.id.tv_v_app_link).setOnClickListener(this@VCodeShowFragment)
                findViewById<View>(R.id.iv_close).setOnClickListener(this@VCodeShowFragment)
                //设置用户车辆绑定码并设置显示
                findViewById<TextView>(R.id.btn_vcode).text = arguments?.getString("user_v_code")
                //V插件链接地址，之后再生成二维码显示
                var vAppPlugUrl: String? = null
                // vAppPlugUrl stays null when the bundle has no URL.
                arguments?.getString("v_apk_url")?.let {
                    vAppPlugUrl = arguments?.getString("v_apk_url")
                }
                //根据该链接生成二维码到二维码显示imageview
                val barcodeEncoder = BarcodeEncoder()
                try {
                    // Encodes the URL as a 400 by 400 pixel QR bitmap. If encoding throws, the
                    // exception is dropped and the ImageView is left without this bitmap.
                    val bitmap: Bitmap? =
                        barcodeEncoder.encodeBitmap(vAppPlugUrl, BarcodeFormat.QR_CODE, 400, 400)
                    findViewById<ImageView>(R.id.qrCode).setImageBitmap(bitmap)
                } catch (e: Exception) {
                }
                // The inflated layout becomes the dialog's content; the second run then only
                // builds the dialog from the configured builder.
                builder.setView(this)
            }.run {
                builder.create()
            }
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Reads the URL from the arguments again and opens it with an ACTION_VIEW intent;
            // nothing happens when the key is absent.
            R.id.tv_v_app_link ->
                arguments?.let { bundle ->
                    bundle.getString("v_apk_url")?.let {
                        val uri = Uri.parse(it)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            R.id.iv_close -> dismiss()
        }
    }
}
