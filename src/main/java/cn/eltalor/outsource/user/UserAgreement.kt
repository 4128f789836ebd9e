/*
 * Shows one of two agreements as a web page under a title, choosing between them by the "index"
 * argument set in newInstance. onViewCreated sets the title and adds a WebView, built from the
 * application context, to the root view. onDestroy blanks that WebView, detaches it and destroys
 * it.
 */
package cn.eltalor.outsource.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.eltalor.outsource.R
import kotlin.jvm.JvmStatic

class UserAgreement : Fragment() {

    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.user_agreement_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val index = arguments?.getInt("index")
        // 设置标题
        requireView().let { v ->
            v.findViewById<TextView>(R.id.txt_title)!!.let {
                // Index 0 selects the disclaimer title and URL, and any other value selects the
                // privacy ones; the same test is repeated for the URL below. A null arguments
                // Bundle gives a null index and so the privacy pages, while getInt returns 0 for a
                // missing key, which selects the disclaimer.
                it.text = if (index != null && index == 0) {
                    getString(R.string.user_disclaimer_agreement)
                } else {
                    getString(R.string.user_privacy_agreement)
                }
            }
        }

        context?.let { c ->
            webView = WebView(c.applicationContext)
            (view as ViewGroup).addView(webView)
            webView?.loadUrl(if (index != null && index == 0) {
                c.getString(R.string.user_disclaimer_url)
            } else {
                c.getString(R.string.user_privacy_url)
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)// 加载空数据让WebView退出
        (webView?.parent as ViewGroup).removeAllViews()
        webView?.destroy()
    }

    companion object {

        @JvmStatic
        fun newInstance(index: Int) = UserAgreement().apply {
            arguments = Bundle(1).apply {
                putInt("index", index)
            }
        }
    }
}
