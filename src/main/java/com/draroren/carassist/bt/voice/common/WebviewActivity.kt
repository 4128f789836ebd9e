/*
 * Shows a web page inside the app. launch builds an Intent carrying a URL and an optional title.
 * WebviewActivity reads both extras, puts the title into its own TextView and passes the URL to a
 * WebviewFragment through the fragment's arguments. The fragment configures its WebView, loads the
 * URL, hides a progress bar when a page finishes and keeps link navigation in the same view. The
 * activity and the fragment both check for an empty URL, show a toast and close the activity.
 */
package com.draroren.carassist.bt.voice.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.lordaza.voice.R

class WebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val toolBar = findViewById<Toolbar>(R.id.my_toolbar)
        // The toolbar's built-in title is blanked because the title is shown in the separate
        // tv_actionbar_title view.
        toolBar.title = ""
        setSupportActionBar(toolBar)
        toolBar.setNavigationOnClickListener { finish() }
        val url = intent?.getStringExtra(EXTRA_WEB_URL)
        // A missing or empty URL extra ends the activity before any fragment is added.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "无法加载数据", Toast.LENGTH_LONG).show()
            finish()
        } else {
            val title = intent?.getStringExtra(EXTRA_WEB_TITLE) ?: ""
            findViewById<TextView>(R.id.tv_actionbar_title).text = title
            val fragment = WebviewFragment()
            // The URL travels through the fragment's arguments, so the fragment reads it in
            // onViewCreated rather than from the activity's intent.
            val args = Bundle()
            args.putString(EXTRA_WEB_URL, url)
            fragment.arguments = args
            supportFragmentManager.beginTransaction()
                .add(R.id.rl_content, fragment)
                .commit()
        }
    }

    companion object {
        const val EXTRA_WEB_URL="extra_web_url"
        const val EXTRA_WEB_TITLE="extra_web_title"
        @JvmOverloads
        fun launch(context: Context, url: String, title:String="") {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra(EXTRA_WEB_URL, url)
            intent.putExtra(EXTRA_WEB_TITLE, title)
            // Starting an activity from a non-Activity context, such as an application or service
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmOverloads
        fun launch(fragment: Fragment, url: String, title:String="") {
            val intent = Intent(fragment.context, WebviewActivity::class.java)
            intent.putExtra(EXTRA_WEB_URL, url)
            intent.putExtra(EXTRA_WEB_TITLE, title)
            // Starting through the fragment routes the call through its host activity, so no task
            // flag is added here.
            fragment.startActivity(intent)
        }
    }

    class WebviewFragment : Fragment() {
        private var myWebView:WebView ?=null
        private var loadingProgressBar: ProgressBar? = null
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_webview, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            myWebView = view.findViewById(R.id.wv_web)
            loadingProgressBar = view.findViewById(R.id.pb_web_loading)
            // Every setting and the later loadUrl go through safe calls, so a layout without
            // wv_web leaves nothing configured or loaded instead of throwing.
            val webSettings = myWebView?.settings
            webSettings?.javaScriptEnabled = true
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webSettings?.setDomStorageEnabled(true)
            webSettings?.setAllowFileAccess(true)
            webSettings?.loadsImagesAutomatically = true
            webSettings?.databaseEnabled = true
            myWebView?.webViewClient = MyWebViewClient()
            val url = arguments?.getString(EXTRA_WEB_URL)
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getActivity(), "无法加载数据", Toast.LENGTH_LONG).show()
                getActivity()?.finish()
            } else myWebView?.loadUrl(url!!)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Destroying the WebView here releases it along with the fragment's view, although
            // myWebView still refers to the destroyed instance afterward.
            myWebView?.destroy()
        }

        inner class MyWebViewClient : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bar is only ever hidden and never shown again, so later navigations have no
                // visible loading indicator.
                loadingProgressBar?.visibility = View.GONE
            }

            /**
             * Loading the URL into the same view and returning true keeps clicked links inside
             * this WebView instead of passing them to another app.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Default handling cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error)
            }
        }
    }
}
