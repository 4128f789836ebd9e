/*
 * Bottom sheet that lets the user pick a navigation map type, mapping four option views to codes:
 * tv_nav_inner 0, tv_nav_gaode 1, tv_nav_baidu 2, tv_nav_tengxun 3. A click first reports the code
 * to onNavTypeChangeListener and then stores it through NavHelper.saveNavType. The last three
 * options do this only when MultimediaFTPutil.checkAPP accepts the matching package name.
 * Otherwise a CommonDialog prompt is shown and nothing is reported or saved. The sheet dismisses
 * itself after every click.
 */
package com.draroren.carassist.bt.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnOkButtonClickListener
import com.draroren.common.nav.NavHelper

class NavMapSelectDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * The caller sets this after newInstance. When it is null, a choice is still saved but no one
     * is notified. As a plain field it is not restored if the fragment is recreated.
     */
    var onNavTypeChangeListener: OnNavTypeChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.dialog_nav_select,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! asserts that the inflated dialog_nav_select layout contains each of the four
        // option ids.
        view.findViewById<TextView>(R.id.tv_nav_inner)!!.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_nav_gaode)!!.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_nav_baidu)!!.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_nav_tengxun)!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_nav_inner -> {
                onNavTypeChangeListener?.onNavTypeChange(0)
                NavHelper.saveNavType(requireContext(), 0)
            }

            R.id.tv_nav_gaode -> {
                // When the package check fails, a prompt opens with an empty OK handler and the
                // stored type stays unchanged.
                if (!(MultimediaFTPutil.checkAPP(context, "com.autonavi.minimap"))) {
                    // fragmentManager!! throws if the fragment is no longer attached when the
                    // click arrives.
                    CommonDialog.show(fragmentManager!!, "提示", "尚未安装高德地图", object : OnOkButtonClickListener {
                        override fun onOkClick() {
                        }
                    })
                } else {
                    onNavTypeChangeListener?.onNavTypeChange(1)
                    NavHelper.saveNavType(requireContext(), 1)
                }
            }

            R.id.tv_nav_baidu -> {
                if (!(MultimediaFTPutil.checkAPP(context, "com.baidu.BaiduMap"))) {
                    CommonDialog.show(fragmentManager!!, "提示", "尚未安装百度地图", object : OnOkButtonClickListener {
                        override fun onOkClick() {
                        }
                    })
                } else {
                    onNavTypeChangeListener?.onNavTypeChange(2)
                    NavHelper.saveNavType(requireContext(), 2)
                }
            }

            R.id.tv_nav_tengxun -> {
                if (!(MultimediaFTPutil.checkAPP(context, "com.tencent.map"))) {
                    CommonDialog.show(fragmentManager!!, "提示", "尚未安装腾讯地图", object : OnOkButtonClickListener {
                        override fun onOkClick() {
                        }
                    })
                } else {
                    onNavTypeChangeListener?.onNavTypeChange(3)
                    NavHelper.saveNavType(requireContext(), 3)
                }
            }

        }
        // This runs for every click, including the not-installed case, so the prompt is shown
        // through the fragment manager hosting this sheet while the sheet itself closes.
        dismiss()
    }

    interface OnNavTypeChangeListener {
        /**
         * choose is one of 0 to 3, the same code passed to NavHelper.saveNavType.
         */
        fun onNavTypeChange(choose: Int)
    }

    companion object {
        fun newInstance(): NavMapSelectDialogFragment = NavMapSelectDialogFragment()
    }
}
