/*
 * Shows the user's reward progress fetched from the order service and counts down any remaining
 * rest period once per second. Creating the dialog calls obtainReward, which shows a progress
 * dialog, requests the reward data and sets up the refresh button according to whether contact
 * data came back. If more videos are still needed, the dialog posts itself as a Runnable on
 * mHandler, and run keeps reposting until the rest period has passed. obtainReward and onDismiss
 * both clear pending callbacks, so at most one countdown is queued and none outlives the dialog.
 */
package com.draroren.carassist.bt.profile.reward

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.draroren.carassist.bt.common.http.OrderService
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.http.RewardResponse
import com.draroren.carassist.bt.profile.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 激励记录Dialog
 */
class RewardRecordDialog : DialogFragment(), Runnable {

    companion object {
        fun show(fragmentManager: FragmentManager) {
            val dialog = (fragmentManager.findFragmentByTag("d_reward_record") as RewardRecordDialog?)
            dialog?.dismiss()
            RewardRecordDialog().show(fragmentManager, "d_reward_record")
        }
    }

    /**
     * Length of the required rest period in seconds, taken from the response or 600 by default.
     */
    private var watchDuration: Int = 0
    private var currentCount: Int = 0
    private var left: Int = 0
    private var recordSummaryTextView: TextView? = null
    private var refreshTextView: TextView? = null
    /**
     * Drives the once-per-second countdown in run.
     */
    private val mHandler = Handler()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.dialog_reward_record, null, false)
            view?.findViewById<View>(R.id.iv_close)?.setOnClickListener {
                dismiss()
            }
            refreshTextView = view.findViewById(R.id.tv_refresh_record)
            refreshTextView?.visibility = View.GONE
            recordSummaryTextView = view.findViewById(R.id.tv_record_desc)
            obtainReward()
            builder.setView(view)
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Stretches the window to the full screen width while keeping its current height, or 0 if
        // the window has no attributes.
        dialog?.window?.setLayout(dm.widthPixels, dialog?.window?.attributes?.height?: 0);
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    private fun obtainReward() {
        // Stops the countdown from an earlier request, so a refresh does not leave two runnables
        // updating the same text.
        mHandler.removeCallbacksAndMessages(null)
        val progressDialog = ProgressDialog.show(requireContext(), "加载中", "")
        RetrofitManager.createService(RetrofitManager.URL, OrderService::class.java)
                .reward()
                .enqueue(object : Callback<RewardResponse> {
                    override fun onResponse(call: Call<RewardResponse>, response: Response<RewardResponse>) {
                        progressDialog.dismiss()
                        if (response.isSuccessful) {
                            val body = response.body()
                            // Only code 0 updates the dialog; any other code just closes the
                            // progress dialog.
                            if (body?.code == 0) {
                                refreshTextView?.visibility = View.VISIBLE
                                val contactData = body.data?.contactData
                                // With no contact data the button re-runs this request; otherwise
                                // it becomes a claim button that passes the non-empty list to
                                // RewardShowDialog, which therefore always builds its list view
                                // from this call.
                                if (contactData.isNullOrEmpty()) {
                                    refreshTextView?.setOnClickListener {
                                        obtainReward()
                                    }
                                } else {
                                    refreshTextView?.text = "领取奖励"
                                    refreshTextView?.setOnClickListener {
                                        RewardShowDialog.show(requireFragmentManager(), contactData)
                                        dismiss()
                                    }
                                }
                                currentCount = body.data?.count?: 0
                                // needCount defaults to 3, so count 1 with no needCount gives left
                                // 2, while count 3 or more gives 0 or less and shows the claimable
                                // message.
                                left = (body.data?.needCount?: 3) - currentCount
                                if (left <= 0) {
                                    recordSummaryTextView?.text =
                                            "您已经观看了" + currentCount + "个视频\n" +
                                                    "可以领取奖励"
                                } else {
                                    watchDuration = body.data?.watchDuration?: 10 * 60
                                    mHandler.post(this@RewardRecordDialog)
                                }
                            }
                        } else {
                            Toast.makeText(requireContext(), "HTTP请求错误" + response.code(), Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onFailure(call: Call<RewardResponse>, t: Throwable) {
                        progressDialog.dismiss()
                        Toast.makeText(requireContext(), "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
                    }

                })
    }

    override fun run() {
        // Seconds elapsed since RewardFragment.lastWatchTime, from the millisecond difference
        // divided by 1000.
        val watchedDuration = ((System.currentTimeMillis() - RewardFragment.lastWatchTime!!).toInt() / 1000)
        // Once the rest period is over, the countdown stops reposting and the button just closes
        // the dialog.
        if (watchedDuration >= watchDuration) {
            recordSummaryTextView?.text = "您已经观看了" + currentCount + "个视频，" +
                    "距离获得奖励还剩" + left + "个视频"
            refreshTextView?.text = "继续观看"
            refreshTextView?.setOnClickListener {
                dismiss()
            }
        } else {
            recordSummaryTextView?.text = "您已经观看了" + currentCount + "个视频，" +
                    "距离获得奖励还剩" + left + "个视频\n" +
                    "请您休息" + toReadableTime(watchDuration - watchedDuration) + "后再继续观看"
            // Example: with watchDuration 600 and 125 seconds elapsed, 475 seconds remain and show
            // as 7 minutes 55 seconds, then the check repeats a second later.
            mHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Up to 60 inclusive the value stays in seconds; above that it becomes minutes plus the
     * remainder, so 60 gives 60 seconds and 125 gives 2 minutes 5 seconds.
     */
    private fun toReadableTime(time: Int): String {
        return if (time <= 60) {
            "$time" + "秒"
        } else {
            "${time / 60}" + "分${time - (time / 60) * 60}秒"
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the countdown so run no longer fires after the dialog is gone.
        mHandler.removeCallbacksAndMessages(null)
    }
}
