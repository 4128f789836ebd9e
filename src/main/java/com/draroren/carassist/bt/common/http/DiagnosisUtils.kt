/*
 * Appends log lines to a diagnosis file in the app's external documents folder, each with a
 * timestamp and a tag and sometimes a stack trace. init must run first: it sets up the file
 * references, deletes any old log and starts a background HandlerThread. write queues each append
 * on that thread, so callers never block and entries land in the order they were posted. Before
 * init, write does nothing; destroy drops queued entries and stops the thread.
 */
package com.draroren.carassist.bt.common.http

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.System.lineSeparator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DiagnosisUtils {
    private const val TAG = "DiagnosisUtils"

    var diagnosisFile: File? = null
    var pcmFile: File? = null
    /**
     * Includes milliseconds; inside this object it is only used on the write thread.
     */
    var sfDateTime: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA)
    private var writeHandler: Handler? = null
    private var writeThread: HandlerThread? = null

    fun init(context: Context) {
        diagnosisFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "diagnosis.info"
        )
        // Each init starts a new log, so the previous session's entries are lost.
        if (diagnosisFile?.exists() == true) {
            diagnosisFile?.delete()
        }

        pcmFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "petal_original.pcm"
        )
        pcmFile?.deleteOnExit()

        writeThread = HandlerThread("t_diagnosis").apply {
            start()
        }
        writeHandler = writeThread?.looper?.let { Handler(it) }
    }

    fun writePhoneInfo() {
        write(TAG, "platform：Android")
        write(TAG, "phone-brand：" + Build.BRAND)
        write(TAG, "phone-model：" + Build.MODEL)
        write(TAG, "phone-board：" + Build.BOARD)
        write(TAG, "phone-incremental：" + Build.VERSION.INCREMENTAL)
        write(TAG, "os-version：" + Build.VERSION.RELEASE)
        write(TAG, "app-version：" + RetrofitManager.appVersion)
    }

    /**
     * The trailing separator is added only when missing. For example, write("A", "hi") appends
     * "<timestamp> A hi" and a line break, and then a stack trace if e is given; the file is
     * reopened in append mode and closed for every entry.
     */
    fun write(tag: String, message: String, e: Throwable? = null) {
        if (diagnosisFile == null) return
        writeHandler?.post {
            val appendStr = message.let { it -> if (it.endsWith(lineSeparator())) it else it + lineSeparator() }
            FileWriter(diagnosisFile!!, true).use {
                val info = StringBuilder().apply {
                    append(sfDateTime.format(Date()), " $tag ", appendStr)
                    e?.let {
                        it -> append(throwableToString(it))
                    }
                }
                it.write(info.toString())
                it.flush()
            }
        }
    }

    /**
     * Turns the full printStackTrace output, including causes, into one string.
     */
    @Throws(IOException::class)
    fun throwableToString(ex: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        ex.printStackTrace(pw)
        pw.close()
        return sw.use { sw.toString() }
    }

    fun destroy() {
        // Removing queued messages first means quitSafely has no pending writes left to run.
        writeHandler?.removeCallbacksAndMessages(null)
        writeThread?.quitSafely()
    }
}
