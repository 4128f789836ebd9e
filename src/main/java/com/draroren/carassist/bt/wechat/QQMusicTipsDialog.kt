/*
 * Shows a tips dialog in which the text between the first full-width parentheses of the content is
 * colored red. The companion show method first removes any dialog already added under the same
 * tag. It then creates a new dialog and sets its title, the span-styled tips, its listeners and a
 * use_cancel argument before showing it. getLayout supplies the layout.
 */
package com.draroren.carassist.bt.wechat

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.FragmentManager
import com.draroren.carassist.bt.R
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnCommonDialogDismissListener
import com.draroren.carassist.bt.common.OnOkButtonClickListener

class QQMusicTipsDialog : CommonDialog(), View.OnClickListener {

    override fun getLayout(): Int {
        return R.layout.dialog_qq_music_tips
    }

    companion object {
        /**
         * JvmOverloads gives Java callers versions that leave out the trailing parameters, which
         * then take the defaults null, null and true.
         */
        @JvmStatic
        @JvmOverloads
        fun show(fragmentManager: FragmentManager, title: String, content: String, onOkButtonClickListener: OnOkButtonClickListener? = null, onDismissListener: OnCommonDialogDismissListener? = null, useCancel: Boolean = true) {
            // This removes an earlier dialog shown under the same tag before the new one is added
            // with that tag.
            val fragment = fragmentManager.findFragmentByTag("common_qq_music_dialog")
            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .remove(fragment)
                        .commit()
            }
            val commonDialog = QQMusicTipsDialog()
            commonDialog.title = title
            val spanString = SpannableString(content)
            // Highlight the text between the full-width parentheses
            val spanStart = content.indexOf("（") + 1
            val spanEnd = content.indexOf("）")
            // indexOf returns -1 when a bracket is missing, which makes spanStart 0 and fails the
            // check. For "A（B）", spanStart is 2 and spanEnd is 3, so only "B" turns red. An empty
            // pair gives equal bounds and an empty span.
            if (spanStart > 0 && spanEnd >= spanStart) {
                spanString.setSpan(
                    ForegroundColorSpan(Color.RED),
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            commonDialog.tips = spanString
            val bundle = Bundle()
            // useCancel reaches the dialog through its arguments Bundle rather than through a
            // field.
            bundle.putBoolean("use_cancel", useCancel)
            commonDialog.arguments = bundle
            commonDialog.onOkButtonClickListener = onOkButtonClickListener
            commonDialog.onDismissListener = onDismissListener
            if (commonDialog.isAdded) {
                commonDialog.dismiss()
            } else {
                commonDialog.show(fragmentManager, "common_qq_music_dialog")
            }
        }
    }
}
