/*
 * Shows a progress dialog that the user cannot dismiss, with a bar and a percentage label.
 * setProgress always stores the value but only updates views that already exist. The views are
 * bound in onViewCreated, so a value set earlier is not shown until the next setProgress call.
 * showDialog shows the fragment once, and on a repeat call while it is added it resets progress to
 * zero instead.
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

class ProgressDialogFragment : DialogFragment() {

    private var progress = 0f

    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    fun setProgress(progress: Float) {
        this.progress = progress
        // toInt truncates, so 99.9 puts the bar at 99.
        this.progressBar?.progress = this.progress.toInt()
        // In the default locale, 7.5 is shown as "7.5%".
        this.progressText?.text = "%.1f%%".format(this.progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        setStyle(0, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_progress, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progress_bar)
        progressText = view.findViewById(R.id.progress_text)
    }

    fun showDialog(fragmentManager: FragmentManager) {
        if (isAdded) {
            setProgress(0f)
        } else {
            show(fragmentManager, "d_progress")
        }
    }

}
