/*
 * Purchase dialog that places an order with the server and then pays for it through the Alipay
 * SDK. A tap on the content view calls submitPurchase, which enqueues the order request and calls
 * pay when the order comes back. pay runs the SDK on a worker thread and posts the result map to
 * payHandler, which notifies listener and closes the dialog on success.
 */
package com.draroren.carassist.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.alipay.sdk.app.PayTask
import com.draroren.carassist.bt.dialog.CommonDialogFragment
import com.draroren.carassist.bt.net.ApiClient
import com.draroren.carassist.bt.net.Order
import com.draroren.carassist.bt.net.OrderApi
import com.draroren.carassist.bt.net.OrderResponse
import com.draroren.carassist.bt.profile.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AlipayDialogFragment : DialogFragment(), View.OnClickListener {
    /**
     * Called only when the result status is 9000, and only if it is set before payment finishes.
     */
    var listener: PayResultListener? = null

    companion object {

    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        val windowManager = activity?.windowManager
        windowManager?.defaultDisplay?.getMetrics(dm)
        // Stretches the window to the full display width and keeps the window's current height
        // attribute, or 0 when the window or its attributes are missing.
        dialog?.window?.apply { setLayout(dm.widthPixels, dialog?.window?.attributes?.height ?: 0) }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Transparent background
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_purchase, null, false)
        // The whole inflated view acts as the buy button; only the close view has a handler of its
        // own.
        view.setOnClickListener { submitPurchase() }
        view.findViewById<View>(R.id.close).setOnClickListener(this)
        val builder = AlertDialog.Builder(activity)
        builder.setView(view)
        return builder.create()
    }

    private var requesting = false
    private fun submitPurchase() {
        // Ignores taps while an order request is pending. Both onResponse and onFailure clear the
        // flag, so any outcome allows buying again.
        if (requesting) return
        requesting = true
        val api = ApiClient
                .createService(ApiClient.baseUrl, OrderApi::class.java)
        api.placeOrder().enqueue(object : Callback<OrderResponse> {
            override fun onResponse(call: Call<OrderResponse>, response: Response<OrderResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // Code 0 with an order starts payment, and 10200 closes this dialog and shows
                    // a notice dialog instead. Any other code, including a null body, puts the
                    // code in a toast, for example "服务器返回错误null".
                    when (body?.code) {
                        0 -> {
                            val order = body.data
                            if (order != null) {
                                pay(order)
                            } else {
                                Toast.makeText(requireContext(), "未知错误, 订单为空", Toast.LENGTH_LONG).show()
                            }
                        }
                        10200 -> {
                            dismiss()
                            CommonDialogFragment.show(fragmentManager!!, "提示", "产品升级中，请稍候再试")
                        }
                        else -> Toast.makeText(requireContext(), "服务器返回错误" + body?.code, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(requireContext(), "HTTP请求错误" + response.code(), Toast.LENGTH_LONG).show()
                }
                requesting = false
            }

            override fun onFailure(call: Call<OrderResponse>, t: Throwable) {
                requesting = false
                Toast.makeText(requireContext(), "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
            }
        })
    }


    fun pay(order: Order) {
        // payV2 waits until the payment finishes, so it runs on its own thread. The result goes
        // back through payHandler, so the listener call and dismiss happen on the handler's
        // thread.
        val payRunnable = object : Thread() {
            override fun run() {
                super.run()
                val alipay = PayTask(requireActivity())
                val result: Map<String, String> = alipay.payV2(order.orderInfo, true)

                val msg = Message()
                msg.what = 0
                msg.obj = result
                payHandler.sendMessage(msg)
            }
        }

        payRunnable.start()
    }

    /**
     * Built with no Looper argument, so it handles messages on the Looper of the thread that
     * constructs the fragment. It only acts on what = 0, the pay result.
     */
    private var payHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                0 -> {
                    val result = msg?.obj as Map<String?, String?>
                    val payResult = PayResult(result)

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    val resultInfo = payResult.resultStatus
                    Log.i("PictureShowDialog", "Ali pay result $resultInfo")
                    // 判断resultStatus 为9000则代表支付成功
                    if (resultInfo == "9000") {
                        listener?.onPaySuccess()
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pay result that is still queued, so handleMessage does not call the listener or
        // dismiss after the view is gone.
        payHandler.removeCallbacksAndMessages(null)
    }

    interface PayResultListener {
        fun onPaySuccess()
    }
}
