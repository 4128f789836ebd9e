/*
 * Collects feedback text and runs a simulated submit. A text watcher enables the submit view once
 * the input has at least two characters. onClick shows a progress dialog and posts a delayed
 * callback on mHandler that dismisses it, shows a toast and finishes. onDestroy clears that
 * handler so the callback cannot run after the activity is gone.
 */
package com.draroren.carassist.bt.profile

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import java.util.Random

class FeedbackActivity : AppCompatActivity(), View.OnClickListener {
    private var feedBackEditText: EditText? = null
    private var commitTextView: TextView? = null
    /**
     * Handler bound to the looper of the thread that creates the activity; it carries the delayed
     * submit callback and is emptied in onDestroy.
     */
    private val mHandler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        feedBackEditText = findViewById(R.id.et_feedback)
        commitTextView = findViewById(R.id.btn_feed_back)
        feedBackEditText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The length must be above 1, so a single character keeps the submit view
                    // disabled; a null Editable counts as 0.
                    commitTextView?.isEnabled = (s?.length ?: 0) > 1
                }
            }
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_feed_back -> {
                val pd = ProgressDialog.show(this, "正在提交", "")
                // The delay ranges from 0 to 1999 ms, since nextInt(2000) excludes 2000.
                val randomTime = Random().nextInt(2000).toLong()
                mHandler.postDelayed({
                    pd.dismiss()
                    Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show()
                    finish()
                }, randomTime)
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, so an unfinished submit
        // callback cannot dismiss the dialog or finish an activity that is already destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
