/*
 * Fetches reward data from the server and picks how to present it: a verification-code view, a
 * picture dialog, or a contact list dialog. It can also download a reward image and store it in
 * the device gallery. obtainReward drives the main path. Its tips-picture dialog reports back
 * through onPaySuccess, which shows a record dialog inside the cooldown window or else plays a
 * rewarded ad; when that ad is closed, it stamps lastWatchTime and calls obtainReward again.
 * saveToGallery and onRequestPermissionsResult share rewardFileName, and obtainVCode polls a code
 * endpoint on a background thread at most three times.
 */
package com.draroren.carassist.bt.profile.reward

import android.Manifest
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.evrirex.meishuadv.AdvertisingHelper
import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.http.OrderService
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.http.RewardResponse
import com.draroren.carassist.bt.common.http.RewardUrlResponse
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.profile.reward.v.CodePictureShowDialog
import com.draroren.carassist.v.VCodeShowFragment
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Abstract base for screens that offer a reward. Subclasses start the flow through the protected
 * obtainReward or obtainRewardUrl. The fragment itself is the pay-success listener only for the
 * tips-image dialog; other dialogs get their own anonymous listeners.
 */
abstract class RewardFragment : Fragment(), PictureShowDialog.OnPaySuccessListener {
    /**
     * Main-thread handler used to post toasts from the download executor thread, where Retrofit
     * delivers saveToGallery's callbacks.
     */
    protected val mHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced by a timestamped PNG name on each saveToGallery call and read later by
     * saveBeforeQuinceTart and onRequestPermissionsResult. A second download started before a
     * permission answer changes which file the answer reopens.
     */
    protected var rewardFileName = "reward.jpg"
    /**
     * Cooldown window in seconds, set by obtainReward. While it is still 0 (no reward response
     * seen yet), the elapsed-time check in onPaySuccess can never be below it, so the ad always
     * plays.
     */
    private var watchDuration: Int = 0

    /**
     * Shows a loading dialog that both callbacks dismiss, then asks the server which reward form
     * to present.
     */
    protected fun obtainReward() {
        val progressDialog = ProgressDialog.show(requireContext(), "加载中", "")
        RetrofitManager.createService(RetrofitManager.URL, OrderService::class.java)
            .reward()
            .enqueue(object : Callback<RewardResponse> {
                override fun onResponse(
                    call: Call<RewardResponse>,
                    response: Response<RewardResponse>,
                ) {
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A null body or a non-zero code closes the dialog without any message.
                        // Only HTTP errors and transport failures produce a toast.
                        if (body != null && body.code == 0) {
                            // Branch order matters. A code object wins over everything, then
                            // tipsImgUrl, then rewardImgUrl, and otherwise the contact list is
                            // shown.
                            val code = body.data?.code
                            if (code != null) {
                                // A non-blank code with a null url shows nothing. A blank code
                                // opens a picture dialog whose success starts obtainVCode polling.
                                if (!code.code.isNullOrBlank()) {
                                    code.url?.let { VCodeShowFragment.show(code.code!!, it, childFragmentManager) }
                                } else {
                                    CodePictureShowDialog.show(requireFragmentManager())
                                        .onPaySuccessListener = object :
                                            CodePictureShowDialog.OnPaySuccessListener {
                                            override fun onPaySuccess() {
                                                obtainVCode()
                                            }
                                        }
                                }
                                // Returning here leaves watchDuration at its previous value for
                                // code responses.
                                return
                            }
                            // When the server omits watchDuration, the window becomes 10 * 60 =
                            // 600 seconds.
                            watchDuration = body.data?.watchDuration ?: 10 * 60
                            if (!body.data?.tipsImgUrl.isNullOrBlank()) {
                                // launchWhenResumed holds the dialog until the fragment is
                                // resumed, so a response arriving while paused does not show it
                                // right away.
                                lifecycleScope.launchWhenResumed {
                                    PictureShowDialog.show(requireFragmentManager(), body.data?.tipsImgUrl)
                                        .onPaySuccessListener = this@RewardFragment
                                }
                            } else if (!body.data?.rewardImgUrl.isNullOrBlank()) {
                                lifecycleScope.launchWhenResumed {
                                    PictureShowDialog.show(requireFragmentManager(), body.data?.rewardImgUrl)
                                        .onPaySuccessListener = object :
                                            PictureShowDialog.OnPaySuccessListener {
                                            override fun onPaySuccess() {
                                                // Reached only after the check above found
                                                // rewardImgUrl non-blank.
                                                saveToGallery(body.data?.rewardImgUrl!!)
                                            }
                                        }
                                }
                            } else {
                                // A null contact list becomes an empty list, so the dialog always
                                // receives a list.
                                val contactData = body.data?.contactData ?: ArrayList()
                                RewardShowDialog.show(requireFragmentManager(), contactData)
                            }
                        }
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "HTTP请求错误" + response.code(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<RewardResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(
                        requireContext(),
                        "未知错误" + t.localizedMessage,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Same request pattern as obtainReward, but with one outcome: show the returned image and save
     * it to the gallery on pay success. A non-zero body code is dropped without a message.
     */
    protected fun obtainRewardUrl() {
        val progressDialog = ProgressDialog.show(requireContext(), "加载中", "")
        RetrofitManager.createService(RetrofitManager.URL, OrderService::class.java)
            .rewardUrl()
            .enqueue(object : Callback<RewardUrlResponse> {
                override fun onResponse(
                    call: Call<RewardUrlResponse>,
                    response: Response<RewardUrlResponse>,
                ) {
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null && body.code == 0) {
                            lifecycleScope.launchWhenResumed {
                                val url = body.data?.url
                                // A null url is still passed to the dialog; the success handler
                                // below then does nothing.
                                PictureShowDialog.show(requireFragmentManager(), url)
                                    .onPaySuccessListener = object :
                                        PictureShowDialog.OnPaySuccessListener {
                                        override fun onPaySuccess() {
                                            url?.let { saveToGallery(it) }
                                        }
                                    }
                            }
                        }
                    } else {
                        Toast.makeText(
                            requireContext(),
                            "HTTP请求错误" + response.code(),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onFailure(call: Call<RewardUrlResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    Toast.makeText(
                        requireContext(),
                        "未知错误" + t.localizedMessage,
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * Downloads url into the app's external Pictures folder, then publishes it to the shared image
     * collection. A dedicated single-thread executor receives the Retrofit callbacks, so file I/O
     * and bitmap decoding run off the main thread, and all UI work goes through mHandler.
     */
    internal fun saveToGallery(url: String) {
        // For example, the name becomes "reward-" plus the current milliseconds plus ".png", so
        // each download gets its own file.
        rewardFileName = "reward-${System.currentTimeMillis()}.png"
        val callbackExecutor = Executors.newSingleThreadExecutor()
        Retrofit.Builder()
            .baseUrl(RetrofitManager.URL)
            .callbackExecutor(callbackExecutor)
            .build()
            .create(OrderService::class.java)
            .download(url)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>,
                ) {
                    // Each call builds its own executor, so each callback shuts it down once its
                    // single response has arrived.
                    callbackExecutor.shutdown()
                    if (!response.isSuccessful) {
                        mHandler.post {
                            Toast.makeText(
                                context,
                                "下载失败,Http code" + response.code(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        return
                    }
                    val externalFilesDir =
                        requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    // The raw bytes land here first and are decoded from this file before being
                    // republished.
                    val destFile = File(externalFilesDir, rewardFileName)
                    // mkdir creates only the last folder level.
                    destFile.parentFile?.takeIf { !it.exists() }?.mkdir()
                    // A missing body returns quietly before any stream is opened.
                    val responseBody = response.body() ?: return
                    val inputStream = responseBody.byteStream()
                    val total = responseBody.contentLength()
                    var current = 0L
                    var outputStream: BufferedOutputStream? = null
                    try {
                        outputStream = BufferedOutputStream(FileOutputStream(destFile))
                        var len: Int
                        val buffer = ByteArray(8192)
                        while (inputStream.read(buffer, 0, buffer.size).apply { len = this } != -1) {
                            outputStream.write(buffer, 0, len)
                            current += len
                            // Progress feeds only the verbose log. For example, 4096 of 16384
                            // bytes logs 25.
                            val progress = current * 100.0 / total
                            Log.v(TAG, "当前已下载" + progress.toInt() + "%")
                        }
                        outputStream.flush()
                        val bitmap = BitmapFactory.decodeFile(destFile.absolutePath)
                        // Below Android 10 the gallery write needs WRITE_EXTERNAL_STORAGE. If it
                        // is denied, request code 1 is asked for, and the save continues in
                        // onRequestPermissionsResult, which reopens the file by rewardFileName.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(
                                    requireActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) == PackageManager.PERMISSION_DENIED
                            ) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    1
                                )
                            } else {
                                // Runs on the download executor thread, so only the toast is
                                // posted to the main thread.
                                saveBeforeQuinceTart(bitmap)
                                mHandler.post {
                                    Toast.makeText(
                                        requireContext(),
                                        "已经保存到相册",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        } else {
                            // Insert a pending MediaStore entry, write the image, then publish it
                            val resolver = requireActivity().applicationContext.contentResolver
                            // IS_PENDING set to 1 keeps the new entry hidden from other apps until
                            // the update below clears it.
                            val insert = resolver.insert(
                                MediaStore.Images.Media.getContentUri(
                                    MediaStore.VOLUME_EXTERNAL_PRIMARY
                                ), ContentValues().apply {
                                    put(MediaStore.MediaColumns.DISPLAY_NAME, rewardFileName)
                                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                                })
                            // A null uri means the provider refused the insert; the downloaded
                            // file stays in app storage only.
                            if (insert == null) {
                                mHandler.post {
                                    Toast.makeText(
                                        requireContext(),
                                        "保存到相册失败，请稍后再试",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                // The decoded bitmap is re-encoded as PNG. PNG is lossless, so the
                                // quality value of 100 has no effect.
                                resolver.openFileDescriptor(insert, "w", null).use {
                                    val psm = FileOutputStream(it?.fileDescriptor)
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, psm)
                                    psm.close()
                                }
                                // Setting IS_PENDING to 0 publishes the finished entry.
                                resolver.update(insert, ContentValues().apply {
                                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                                }, null, null)

                                mHandler.post {
                                    Toast.makeText(
                                        requireContext(),
                                        "已经保存到相册",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            }
                        }
                    } catch (e: IOException) {
                        Log.e(TAG, "下载失败", e)
                        mHandler.post {
                            Toast.makeText(context, "下载失败" + e.localizedMessage, Toast.LENGTH_LONG).show()
                        }
                    } finally {
                        // Each close has its own try, so a failing input close still lets the
                        // output stream close.
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                            Log.e(TAG, "any error", e)
                        }

                        try {
                            outputStream?.close()
                        } catch (e: IOException) {
                            Log.e(TAG, "any error", e)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callbackExecutor.shutdown()
                    mHandler.post {
                        Toast.makeText(
                            context,
                            "下载失败" + t.localizedMessage,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
    }

    /**
     * Used only below Android 10. It rewrites the bitmap as PNG over the same app-storage file,
     * then has insertImage copy that file into the shared image collection under rewardFileName as
     * its title. It may run on the download thread or the main thread, which is why the failure
     * toast is posted.
     */
    private fun saveBeforeQuinceTart(bitmap: Bitmap) {
        val externalFilesDir =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val destFile = File(externalFilesDir, rewardFileName)
        val compress = FileOutputStream(destFile).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        }
        // When compress reports failure, the gallery insert is skipped.
        if (!compress) {
            mHandler.post {
                Toast.makeText(activity, "无法保存到相册", Toast.LENGTH_LONG).show()
            }
            return
        }
        MediaStore.Images.Media.insertImage(
            requireActivity().contentResolver,
            destFile.absolutePath,
            rewardFileName,
            null
        )
    }

    /**
     * Continues a save that paused for the storage permission requested with code 1, re-decoding
     * the file the download already wrote.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted storage request (code 1) continues the save.
        if (requestCode != 1 || grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) return
        val externalFilesDir =
            requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val destFile = File(externalFilesDir, rewardFileName)
        val bitmap = BitmapFactory.decodeFile(destFile.absolutePath)
        saveBeforeQuinceTart(bitmap)
        mHandler.post {
            Toast.makeText(requireContext(), "已经保存到相册", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val TAG = "RewardFragment"
        /**
         * Shared by every RewardFragment instance in the process and held only in memory. It stays
         * null until a rewarded ad is closed, and while it is null no cooldown applies.
         */
        var lastWatchTime: Long? = null

    }

    /**
     * Called when the tips-image dialog reports success. Inside the cooldown the record dialog is
     * shown instead of an ad. For example, with watchDuration 600 and lastWatchTime 120000 ms ago,
     * 120 < 600 shows the record dialog; after 600 seconds the ad plays again.
     */
    override fun onPaySuccess() {
        lastWatchTime?.let {
            // Elapsed milliseconds are converted to Int before dividing down to whole seconds.
            if (((System.currentTimeMillis() - it).toInt() / 1000) < watchDuration) {
                val fragmentManager = requireFragmentManager()
                RewardRecordDialog.show(fragmentManager)
                return
            }
        }
        val activity = requireActivity()
        // An empty id is passed when no user is signed in.
        val suuid = UserManager.user?.uuid ?: ""
        // The ad callback reports a state string. "ok" reports the reward to the server, "close"
        // stamps the time and fetches the reward again, and any other state shows a failure toast.
        AdvertisingHelper.showRewarded(activity, suuid) { state: String ->
            if (state == "ok") {
                RetrofitManager.createService(RetrofitManager.URL, OrderService::class.java)
                    .reportReward()
                    .enqueue(object : Callback<BaseResponse> {
                        override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>,
                        ) {
                            if (response.isSuccessful) {
                                // A successful report shows no message.
                                response.body()?.code
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    "HTTP请求错误" + response.code(),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                            Toast.makeText(
                                requireContext(),
                                "未知错误" + t.localizedMessage,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
            } else {
                if (state == "close") {
                    // The time is stamped before obtainReward, so a later onPaySuccess within the
                    // new window reaches the record dialog.
                    lastWatchTime = System.currentTimeMillis()
                    obtainReward()
                } else Toast.makeText(this@RewardFragment.activity, "加载失败，请稍后再试", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * One thread per fragment, so two obtainVCode calls poll one after the other rather than in
     * parallel.
     */
    private val vCodePool = Executors.newSingleThreadExecutor()
    /**
     * Polls the code endpoint with blocking calls on vCodePool while a loading dialog is shown.
     * The first attempt that yields a non-null code ends the loop.
     */
    internal fun obtainVCode() {
        val activity = requireActivity()
        val progressDialog = ProgressDialog.show(activity, "加载中", "")
        // These locals are written on the pool thread and read in the final runOnUiThread block,
        // which is queued only after the loop ends.
        var retry = 0
        var code: String? = null
        var url: String? = null
        vCodePool.execute {
            while (retry < 3) {
                // Every attempt counts, errors included, so a failing server ends the poll too.
                retry++
                try {
                    val execute = RetrofitManager.createService(
                        RetrofitManager.URL,
                        OrderService::class.java
                    )
                        .vCode()
                        .execute()
                    if (execute.isSuccessful) {
                        val body = execute.body()
                        // A null body or a non-zero code shows a toast and counts as a spent
                        // attempt.
                        if (body == null || body.code != 0) {
                            activity.runOnUiThread {
                                Toast.makeText(
                                    requireContext(),
                                    "服务器返回错误" + body?.code,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            code = body.data?.code
                            url = body.data?.url
                            // A found code breaks out before the sleep. A null url does not keep
                            // the loop going, but it stops the code view from showing.
                            if (code != null) {
                                break
                            }
                        }
                    } else {
                        activity.runOnUiThread {
                            Toast.makeText(
                                requireContext(),
                                "HTTP请求错误" + execute.code(),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    // The wait runs only after a response without a code. An exception skips it,
                    // so the next attempt starts at once. For example, three replies without a
                    // code take about 9 seconds in total.
                    Thread.sleep(3 * 1000)
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        Toast.makeText(
                            requireContext(),
                            "未知错误" + e.localizedMessage,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            // The dialog always closes once the loop ends. The code view appears only when both
            // code and url arrived.
            activity.runOnUiThread {
                progressDialog.dismiss()
                if (code != null && url != null)
                    VCodeShowFragment.show(code!!, url!!, childFragmentManager)
            }
        }
    }
}
