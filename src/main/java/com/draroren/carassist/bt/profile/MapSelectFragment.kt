/*
 * Shows a bottom sheet of four map choices and records the one the user taps. Each row routes to
 * onClick, which turns it into a type code, reports that code to the optional
 * OnMapSelectedListener and then passes the same code to MapNavigator.setNavType. The three
 * non-default rows first ask MultimediaFTPutil.checkAPP about a package name; when it returns
 * false, a notice dialog is shown instead of selecting. The sheet dismisses itself after every
 * tap, so the listener must be set before the user picks.
 */
package com.draroren.carassist.bt.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil
import com.draroren.carassist.bt.dialog.CommonDialogFragment
import com.draroren.carassist.bt.dialog.ConfirmListener
import com.draroren.common.navigation.MapNavigator

class MapSelectFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * While null, a tap still updates MapNavigator but nobody is notified.
     */
    private var mapSelectedListener: OnMapSelectedListener? = null

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    fun setMapSelectedListener(listener: OnMapSelectedListener?) {
        this.mapSelectedListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map_select, container, false)
    }

    /**
     * All four rows share this fragment's onClick, so only the view id decides which map is
     * picked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_map_default).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_map_amap).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_map_baidu).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_map_tencent).setOnClickListener(this)
    }

    /**
     * Codes are default 0, amap 1, baidu 2 and tencent 3; a null or unknown view matches no branch
     * but still reaches dismiss.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_map_default -> {
                mapSelectedListener?.onMapSelected(0)
                MapNavigator.setNavType(requireContext(), 0)
            }
            R.id.tv_map_amap -> { // 高德
                if (!MultimediaFTPutil.checkAPP(context, "com.autonavi.minimap")) {
                    // When this branch runs, no code is stored and the earlier nav type stays;
                    // fragmentManager!! throws if the fragment is no longer attached.
                    CommonDialogFragment.show(
                        fragmentManager!!,
                        "提示",
                        "尚未安装高德地图",
                        AmapNotInstalledCallback()
                    )
                } else {
                    mapSelectedListener?.onMapSelected(1)
                    MapNavigator.setNavType(requireContext(), 1)
                }
            }
            R.id.tv_map_baidu -> { // 百度
                if (!MultimediaFTPutil.checkAPP(context, "com.baidu.BaiduMap")) {
                    CommonDialogFragment.show(
                        fragmentManager!!,
                        "提示",
                        "尚未安装百度地图",
                        BaiduNotInstalledCallback()
                    )
                } else {
                    mapSelectedListener?.onMapSelected(2)
                    MapNavigator.setNavType(requireContext(), 2)
                }
            }
            R.id.tv_map_tencent -> { // 腾讯
                if (!MultimediaFTPutil.checkAPP(context, "com.tencent.map")) {
                    CommonDialogFragment.show(
                        fragmentManager!!,
                        "提示",
                        "尚未安装腾讯地图",
                        TencentNotInstalledCallback()
                    )
                } else {
                    mapSelectedListener?.onMapSelected(3)
                    MapNavigator.setNavType(requireContext(), 3)
                }
            }
        }
        // Runs after every branch, including the not-installed ones, so the sheet closes even when
        // a notice dialog was just shown.
        this.dismiss()
    }

    /**
     * onConfirm has an empty body, so confirming the notice triggers nothing here.
     */
    class AmapNotInstalledCallback : ConfirmListener {
        override fun onConfirm() {
        }
    }

    class BaiduNotInstalledCallback : ConfirmListener {
        override fun onConfirm() {
        }
    }

    class TencentNotInstalledCallback : ConfirmListener {
        override fun onConfirm() {
        }
    }

    /**
     * Receives the same code that is passed to MapNavigator.setNavType.
     */
    interface OnMapSelectedListener {
        fun onMapSelected(type: Int)
    }

    companion object {
        /**
         * Takes no arguments, so the listener has to be set on the returned instance.
         */
        fun newInstance(): MapSelectFragment {
            return MapSelectFragment()
        }
    }

}
