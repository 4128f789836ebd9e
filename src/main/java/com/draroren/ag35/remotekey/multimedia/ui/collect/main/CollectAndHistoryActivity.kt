/*
 * Shows the favorites-and-history screen, with a header that counts local music and the user's
 * collected "音乐" tracks, and a CollectHistoryFragment in R.id.fragmentLay that lists collected
 * playlists and stations. Pull-to-refresh asks the fragment to reload and recounts both numbers,
 * and onResume recounts them every time the screen returns. The local count needs storage access,
 * so onResume requests READ and WRITE_EXTERNAL_STORAGE when WRITE is missing.
 * onRequestPermissionsResult then either fills in the count or closes the screen. Two image
 * buttons open the play history and local music screens.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe
import com.draroren.ag35.remotekey.multimedia.ui.localmusic.LocalMusicActivity
import com.draroren.ag35.remotekey.multimedia.ui.localmusic.LocalMusicUtils
import com.draroren.ag35.remotekey.multimedia.ui.myhistory.MyPlayHistory
import com.draroren.ag35.remotekey.multimedia.utils.StatusBarUtil
import com.draroren.carassist.bt.common.user.UserManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import android.widget.TextView

class CollectAndHistoryActivity : BaseActivityWithFragment<Fragment>() {

    /**
     * Set in onCreate, either newly created or found again by tag after recreation.
     * Pull-to-refresh calls through it, so a null here skips the fragment reload without error.
     */
    private var collectFragment: CollectHistoryFragment? = null
    /**
     * Passed whole to requestPermissions, and onRequestPermissionsResult needs both entries
     * granted to keep the screen open.
     */
    var PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE")
    private val REQUEST_PERMISSION_CODE: Int = 1
    /**
     * Each of these getters calls findViewById on every access, and the !! throws a
     * NullPointerException if the inflated layout lacks that id.
     */
    private val refreshLay get() = findViewById<SmartRefreshLayout>(R.id.refreshLay)!!
    private val base_back get() = findViewById<android.view.View>(R.id.base_back)!!
    private val tvLocalNum get() = findViewById<TextView>(R.id.tvLocalNum)!!
    private val tvCollectNum get() = findViewById<TextView>(R.id.tvCollectNum)!!
    private val playHisToryImg get() = findViewById<android.view.View>(R.id.playHisToryImg)!!
    private val playCollectImg get() = findViewById<android.view.View>(R.id.playCollectImg)!!

    companion object {

        /**
         * Installs process-wide default creators for SmartRefreshLayout: a classic header with no
         * last-refresh time on a transparent and selected-color scheme, and a classic footer with
         * 20f drawables.
         */
        fun setSmartRefreshLayout() {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout -> //全局设置
                layout.setPrimaryColorsId(android.R.color.transparent,
                    R.color.base_colorSelected)//全局设置主题颜色
                ClassicsHeader(context).setEnableLastTime(false) //指定为经典Header
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout -> //指定为经典Footer

                ClassicsFooter(context).setDrawableSize(20f)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multimedia_activity_collect_and_history)
        //透明着色状态栏
        StatusBarUtil.setTranslucent(this)

        setSmartRefreshLayout()
        // Only pull-down refresh is used, and onLoadMore below does nothing.
        refreshLay.setEnableLoadMore(false)
        // After recreation the fragment is looked up by tag rather than created a second time. The
        // nullable cast yields null if no fragment carries that tag.
        if (savedInstanceState != null) {
            collectFragment = supportFragmentManager.findFragmentByTag("CollectAndHistoryActivity") as CollectHistoryFragment?
            addFragment(collectFragment, R.id.fragmentLay, false)
        } else {
            // The title string is stored in the fragment's "hint" argument.
            collectFragment = CollectHistoryFragment.newInstance("娱乐收藏")
            addFragment(collectFragment, R.id.fragmentLay, false)
        }

        setClickListener()

        base_back.setOnClickListener {
            finish()
        }

        refreshLay.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reloads the fragment's two collection sections, then recounts both header
                // numbers on the main thread.
                collectFragment?.refreshData()

                tvLocalNum.text = LocalMusicUtils.getmusicCount(this@CollectAndHistoryActivity).toString()
                // Counts the current user's collected "音乐" tracks, passing a null uuid when
                // UserManager has no user.
                tvCollectNum.text = CommTrackDaoOpe.queryAllByUserIdAndType(this@CollectAndHistoryActivity,
                    UserManager.user?.uuid,
                    "音乐").size.toString()

                //延迟一秒结束刷新
                val handler = Handler()
                // The refresh spinner stops after a fixed 1000 ms, whether or not the fragment's
                // asynchronous loads have finished.
                handler.postDelayed({
                    refreshLay?.finishRefresh()
                }, 1000)
            }

        })

    }

    /**
     * Called once from onCreate, and each button starts its target activity from the view's own
     * context.
     */
    fun setClickListener() {
        playHisToryImg.setOnClickListener {
            val intent = Intent(playHisToryImg.context, MyPlayHistory::class.java)
            playHisToryImg.context.startActivity(intent)
        }

        playCollectImg.setOnClickListener {
            val intent = Intent(playCollectImg.context, LocalMusicActivity::class.java)
            playCollectImg.context.startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both flags start at -1 and become 0 only for a granted result, so a missing or denied
        // entry stays at -1. For example, READ granted and WRITE denied gives 0 and -1, and the
        // screen finishes.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            var granted_READ_EXTERNAL_STORAGE = -1
            var granted_WRITE_EXTERNAL_STORAGE = -1
            for (i in 0 until permissions.size) {
                Log.i("MainActivity",
                    "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i])
                if (permissions[i] == "android.permission.READ_EXTERNAL_STORAGE") {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted_READ_EXTERNAL_STORAGE = 0
                    }
                }

                if (permissions[i] == "android.permission.WRITE_EXTERNAL_STORAGE") {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted_WRITE_EXTERNAL_STORAGE = 0
                    }
                }

            }
            if (granted_READ_EXTERNAL_STORAGE == 0 && granted_WRITE_EXTERNAL_STORAGE == 0) {
                //用户同意使用写
                tvLocalNum.text = LocalMusicUtils.getmusicCount(this).toString()

            } else {
                //用户不同意，关闭页面
                finish()
            }
        }
    }

    /**
     * Recounts collected tracks on every resume, so changes made on screens opened from here show
     * up on return.
     */
    override fun onResume() {
        super.onResume()
        tvCollectNum.text =
            CommTrackDaoOpe.queryAllByUserIdAndType(this,
                UserManager.user?.uuid,
                "音乐").size.toString()

        // Above API level 21 the WRITE permission is checked at runtime. If it is missing, the
        // request is made and the local count waits for onRequestPermissionsResult. At level 21
        // and below the count is read directly.
        if (Build.VERSION.SDK_INT > 21) {
            if (ActivityCompat.checkSelfPermission(this@CollectAndHistoryActivity,
                    "android.permission.WRITE_EXTERNAL_STORAGE") !== PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this@CollectAndHistoryActivity,
                    PERMISSIONS_STORAGE,
                    REQUEST_PERMISSION_CODE)
            } else {
                tvLocalNum.text = LocalMusicUtils.getmusicCount(this).toString()
            }
        } else {
            tvLocalNum.text = LocalMusicUtils.getmusicCount(this).toString()
        }
    }
}
