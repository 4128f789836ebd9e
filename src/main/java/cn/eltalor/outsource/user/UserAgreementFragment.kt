/*
 * Shows the user agreement or the privacy policy: newInstance stores an index in the arguments,
 * and onViewCreated uses it to choose the title and the URL loaded into a WebView added to the
 * root layout; onDestroy blanks, detaches and destroys it.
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

class UserAgreementFragment : Fragment() {
    companion object {
        fun newInstance(index:Int): UserAgreementFragment {
            val fragment = UserAgreementFragment()
            val args = Bundle(1)
            args.putInt("index", index)
            fragment.arguments = args
            return fragment
        }
    }

    private var webView: WebView? = null;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key gives 0, but null arguments give null, which falls to the privacy-policy
        // branch.
        val index = arguments?.getInt("index", 0)

        val tv: TextView = requireView().findViewById(R.id.agreement_title)
        tv.text = when (index) {
            0 -> {
                getString(R.string.user_agreement_title)
            }
            else -> {
                getString(R.string.privacy_policy_title)
            }
        }

        context?.let{
            // Built from the application context and added to the inflated root, which must be a
            // ViewGroup.
            webView = WebView(it.applicationContext)
            (view as ViewGroup).addView(webView)

            webView?.loadUrl(when (index) {
                0 -> it.getString(R.string.user_agreement_url)
                else -> it.getString(R.string.privacy_policy_url)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        // The parent is the fragment's root, so removeAllViews also removes the title.
        val parent: ViewGroup = webView?.parent as ViewGroup
        parent.removeAllViews()
        webView?.destroy()
    }
}
