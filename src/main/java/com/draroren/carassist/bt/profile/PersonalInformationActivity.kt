/*
 * Shows the signed-in user's account and the serial numbers of the devices bound to it. onCreate
 * styles the toolbar and status bar, then appends the account from UserManager.user, using an
 * empty string when there is no user. It then starts queryBondDevices, which calls the HTTP
 * service in a lifecycleScope coroutine and fills the devices view. A non-zero response code or a
 * thrown exception shows a toast and closes the screen. onClick copies the text of both views to
 * the clipboard as one plain-text clip.
 */
package com.draroren.carassist.bt.profile

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.common.util.StatusBarUtil
import com.draroren.carassist.http.HttpService

import kotlinx.coroutines.launch

class PersonalInformationActivity : AppCompatActivity(), View.OnClickListener {
    private var loadingProgressBar: ProgressBar? = null
    private var accountTextView: TextView? = null
    private var devicesTextView: TextView? = null
    /**
     * Clipboard service from the application context, looked up once in onCreate; it stays null if
     * the lookup returns nothing.
     */
    private var cm: ClipboardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_information)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val statusBarColor = Color.parseColor("#0055FF")
        StatusBarUtil.setColor(this, statusBarColor)
        // The action bar uses a colour computed by StatusBarUtil.calculateStatusColor from the
        // same base colour and the value 112, not the base colour itself.
        supportActionBar?.setBackgroundDrawable(ColorDrawable(StatusBarUtil.calculateStatusColor(statusBarColor, 112)))

        cm = ContextCompat.getSystemService(applicationContext, ClipboardManager::class.java)
        loadingProgressBar = findViewById(R.id.pb_loading)
        devicesTextView = findViewById(R.id.tv_devices)
        accountTextView = findViewById(R.id.tv_account)
        val user = UserManager.user
        val account = user?.account ?: ""
        // append keeps any text the layout already put in the view, so the account follows that
        // text.
        accountTextView?.append(account)
        // An empty account is still sent to the server, and the response decides what is shown.
        queryBondDevices(account)
    }

    private fun queryBondDevices(account: String) {
        // The coroutine is tied to the activity lifecycle: it is cancelled when the activity is
        // destroyed, and its view updates run on the main thread.
        lifecycleScope.launch {
            try {
                loadingProgressBar?.visibility = View.VISIBLE
                val httpService = RetrofitManager.createService(RetrofitManager.URL, HttpService::class.java)
                val response = httpService.queryBondDevices(account)
                if (response.code == 0) {//成功
                    val serialNumbers = StringBuilder()
                    // Each serial number is followed by the separator; for example, A1 and B2
                    // build "A1、B2、".
                    response.data?.activatedDevices?.forEach {
                        serialNumbers.append(it.serialNumber)
                        serialNumbers.append("、")
                    }
                    // With at least one device the trailing separator is dropped, giving "A1、B2".
                    // With no devices or a null list the builder is empty, so "无" is shown
                    // instead.
                    if (!serialNumbers.isBlank()) {
                        serialNumbers.deleteCharAt(serialNumbers.length - 1)
                    } else {
                        serialNumbers.append("无")
                    }
                    devicesTextView?.append(serialNumbers)
                    // The progress bar is hidden only on this path, because the failure paths
                    // finish the activity.
                    loadingProgressBar?.visibility = View.GONE
                } else {//失败finish
                    Toast.makeText(
                        this@PersonalInformationActivity,
                        response.desc,
                        Toast.LENGTH_LONG
                    )
                        .show()
                    finish()
                }
            } catch (e: Exception) {
                // Errors thrown while creating the service or making the request end up here and
                // close the screen, showing the exception message.
                e.printStackTrace()
                Toast.makeText(
                    this@PersonalInformationActivity,
                    e.localizedMessage,
                    Toast.LENGTH_LONG
                )
                    .show()
                finish()
            }
        }
    }


    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PersonalInformationActivity::class.java))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_copy -> {
                val mClipData =
                    ClipData.newPlainText("person-info", "${accountTextView?.text}\n${devicesTextView?.text}")
                cm?.setPrimaryClip(mClipData)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and just finishes this
            // activity.
            android.R.id.home -> {
                finish()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
