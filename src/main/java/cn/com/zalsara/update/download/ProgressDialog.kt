/*
 * Non-cancelable dialog fragment that shows download progress as a bar and a one-decimal
 * percentage. The progress setter updates the views once onViewCreated has looked them up. show
 * adds the fragment only when it is not yet added; otherwise it resets progress to 0.
 */
package cn.com.zalsara.update.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.com.zalsara.update.R

class ProgressDialog : DialogFragment() {

    private var progressProgressBar: ProgressBar? = null
    private var percentTextView: TextView? = null

    /**
     * The bar gets the truncated value and the text keeps one decimal: 42.67 sets the bar to 42
     * and the text to "42.7%". Before the views exist, only the field is stored.
     */
    var progress = 0f
        set(value) {
            progressProgressBar?.progress = value.toInt()
            percentTextView?.text = String.format("%.1f%%", value)
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        setStyle(STYLE_NORMAL, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.dialog_loading, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressProgressBar = view.findViewById(R.id.progressBar)
        percentTextView = view.findViewById(R.id.percentTextView)
    }

    fun show(fragmentManager: FragmentManager) {
        if (!this.isAdded) {
            show(fragmentManager, "d_progress")
        } else
            progress = 0f
    }
}
