/*
 * Shows a full-width dialog with a single picture, and turns a tap on that picture into a paid
 * order. A tap calls placeOrder, which requests an order over Retrofit and, on success, passes the
 * returned order info to aliPay. aliPay runs the payment on a worker thread and posts the result
 * map back through orderHandler. A matching status there notifies onPaySuccessListener and
 * dismisses the dialog. The orderPlace flag stops overlapping order requests, and onDestroyView
 * drops any pending result message.
 */
package com.draroren.carassist.bt.profile.reward.v

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.alipay.sdk.app.PayTask
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.http.Order
import com.draroren.carassist.bt.common.http.OrderPlaceResponse
import com.draroren.carassist.bt.common.http.OrderService
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.v.PayResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodePictureShowDialog : DialogFragment(), View.OnClickListener {

    companion object {
        const val TAG = "PictureShowDialog"

        /**
         * Any dialog already shown under the same tag is dismissed before a new one is shown, so a
         * repeated call replaces the earlier dialog instead of stacking a second one on top.
         */
        fun show(fragmentManager: FragmentManager): CodePictureShowDialog {
            val dialog = fragmentManager.findFragmentByTag("d_v_code_get") as CodePictureShowDialog?
            if (dialog != null) {
                dialog.dismiss()
            }
            val fragment = CodePictureShowDialog()
            fragment.show(fragmentManager, "d_v_code_get")
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        // If the activity is null, dm keeps its default zero fields and the width below becomes 0.
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val width = dm.widthPixels
        // Only the width is forced to the screen width; the height keeps the window's current
        // attribute, falling back to 0 when there is no dialog or window.
        val height = dialog?.window?.attributes?.height ?: 0
        dialog?.window?.setLayout(width, height)
        // Makes the window background transparent so only the inflated layout is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The let block runs only while the fragment is attached; a detached fragment throws here
        // instead of building a dialog.
        return activity?.let {
            // Use the Builder class for convenient dialog construction
            val builder = AlertDialog.Builder(it)

            val contentView = requireActivity().layoutInflater.inflate(R.layout.fragment_picture_show, null, false)
            // The whole content view is the tap target for ordering, while the close icon gets its
            // own listener, which routes its click to onClick.
            contentView.setOnClickListener {
                placeOrder()
            }
            contentView.findViewById<View>(R.id.iv_close).setOnClickListener(this@CodePictureShowDialog)
            contentView.findViewById<ImageView>(R.id.iv_picture).setImageResource(R.drawable.content_v_code_get)
            builder.setView(contentView)
            // Create the AlertDialog object and return it
            builder.create()

        } ?: throw IllegalStateException("Activity cannot be null")
    }

    interface OnPaySuccessListener {
        fun onPaySuccess()
    }

    var onPaySuccessListener: OnPaySuccessListener? = null
    /**
     * Set from the start of an order request until its callback runs, so taps in between return at
     * once.
     */
    private var orderPlace: Boolean = false

    private fun placeOrder() {
        if (orderPlace) return
        orderPlace = true
        // A new service is built on each order attempt.
        val service = RetrofitManager.createService(RetrofitManager.URL, OrderService::class.java)
        service.placeOrder().enqueue(object : Callback<OrderPlaceResponse> {
            override fun onResponse(call: Call<OrderPlaceResponse>, response: Response<OrderPlaceResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // The safe call means a null body never matches 0 or 10200 and falls to the
                    // last branch, whose toast then shows "null" as the code.
                    if (body?.code == 0) {
                        val order = body.data
                        if (order != null) {
                            aliPay(order)
                        } else {
                            Toast.makeText(requireContext(), "未知错误, 订单为空", Toast.LENGTH_LONG).show()
                        }
                    } else if (body?.code == 10200) {
                        // The dialog is dismissed first, then CommonDialog is shown with a title
                        // and message on the same fragment manager.
                        dismiss()
                        CommonDialog.show(
                            fragmentManager!!,
                            "提示",
                            "产品升级中，请稍候再试"
                        )
                    } else {
                        Toast.makeText(requireContext(), "服务器返回错误" + body?.code, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(requireContext(), "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                }
                // Cleared after every response outcome; aliPay runs on its own thread, so the flag
                // covers only the network request and not the payment.
                orderPlace = false
            }

            override fun onFailure(call: Call<OrderPlaceResponse>, t: Throwable) {
                orderPlace = false
                Toast.makeText(requireContext(), "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread and hands its result
     * map to orderHandler as a message with what = 0.
     */
    fun aliPay(order: Order) {
        object : Thread() {
            override fun run() {
                super.run()
                val alipay = PayTask(requireActivity())
                val result = alipay.payV2(order.orderInfo, true)
                val msg = Message()
                msg.what = 0
                msg.obj = result
                orderHandler.sendMessage(msg)
            }

        }.start()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this dialog, and
     * that thread is where payment results are processed.
     */
    private val orderHandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    val payResult = PayResult(msg.obj as Map<String, String?>)
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i(TAG, "Ali pay result $resultStatus")
                    // TextUtils.equals returns false for a null status, so any other or missing
                    // status leaves the dialog open without a message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccessListener?.onPaySuccess()
                        dismiss()
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes any payment result still queued, so it is not handled after the view is gone.
        orderHandler.removeCallbacksAndMessages(null)
    }

}
