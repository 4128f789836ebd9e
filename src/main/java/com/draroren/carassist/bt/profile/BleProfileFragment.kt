/*
 * Builds the profile screen and keeps its bracket card in step with the Bluetooth connection
 * state. onViewCreated binds the menu rows and sends every click to onClick, which opens
 * activities or dialogs, starts an update check, or requests a code from OrderApi.
 * onBleConnectEvent rebuilds the card from the event's status and the brackets stored for the
 * cached user. It is called from EventBus events, onResume and onHiddenChanged. EventBus
 * registration happens at the end of onViewCreated only when BLE is supported and classic
 * Bluetooth is enabled, and onDestroyView unregisters.
 */
package com.draroren.carassist.bt.profile

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.CollectAndHistoryActivity
import com.draroren.carassist.dialog.AlipayDialogFragment
import com.draroren.carassist.dialog.AppUpdateDialogFragment
import com.draroren.carassist.bt.base.update.UpdateInfo
import com.draroren.carassist.bt.net.ApiClient
import com.draroren.carassist.bt.net.OrderApi
import com.draroren.carassist.bt.net.VCodeResponse
import com.draroren.carassist.bt.profile.frequency.BracketBean
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils
import com.draroren.carassist.bt.profile.frequency.BracketDatabaseManager
import com.draroren.carassist.bt.profile.frequency.FrequencyGuideActivity
import com.draroren.carassist.bt.profile.settings.BracketSettingsActivity
import com.draroren.carassist.bt.profile.settings.SettingsActivity
import com.draroren.carassist.bt.profile.settings.WechatGuidActivity
import com.draroren.carassist.bt.profile.update.UpdateDialogFragment
import com.draroren.carassist.bt.profile.update.UpdateManagerHolder
import com.draroren.carassist.bt.user.UserCache
import com.draroren.carassist.bt.voice.common.WebviewActivity
import cn.com.zalsara.bluetooth.ble.BleManager
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.CheckResultListener
import com.draroren.common.navigation.MapNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**个人页**/
class BleProfileFragment : Fragment(), View.OnClickListener {
    private var mapImageView: ImageView? = null
    private var headerView: View? = null
    private var phoneTextView: TextView? = null
    /**
     * Reassigned on every onBleConnectEvent call that inflates the added-bracket layout, so it
     * points into the card's latest content.
     */
    private var bracketTextView: TextView? = null
    /**
     * Set in the same branch as bracketTextView; the authorization callback writes through this
     * field, not through a local view.
     */
    private var authStatusView: TextView? = null
    private var mapTextView: TextView? = null
    /**
     * lateinit, so reading it before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var settingTextView: TextView
    /**
     * Container whose single child is replaced on each onBleConnectEvent call.
     */
    private lateinit var bracketDescCardView: CardView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * Every clickable row uses this fragment as its listener, so onClick must handle each id
     * registered here.
     */
    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headerView = view.findViewById(R.id.layout_user_info)
        mapImageView = view.findViewById(R.id.iv_map)

        phoneTextView = view.findViewById(R.id.tv_phone)
        // Masks the cached account by keeping the first three characters and everything from index
        // 7, e.g. "abcdefghijk" becomes "abc****hijk". A missing user or account leaves the
        // layout's text unchanged.
        UserCache.getCachedUser()?.account?.let {
            phoneTextView?.text = "${it.substring(0, 3)}****${it.substring(7)}"
        }

        settingTextView = view.findViewById(R.id.tv_setting)
        settingTextView.setOnClickListener(this)

        // 支架描述卡片
        bracketDescCardView = view.findViewById(R.id.cv_bracket_desc)

        view.findViewById<android.view.View>(R.id.item_about).setOnClickListener(this)
        view.findViewById<android.view.View>(R.id.item_frequency_guide).setOnClickListener(this)
        view.findViewById<android.view.View>(R.id.item_check_update).setOnClickListener(this)
        view.findViewById<android.view.View>(R.id.item_skill).setOnClickListener(this)
        view.findViewById<android.view.View>(R.id.layout_user_info).setOnClickListener(this)

        view.findViewById<android.view.View>(R.id.item_nav_select).setOnClickListener(this)
        mapTextView = view.findViewById<TextView>(R.id.tv_nav_map)
        // Sets the label from the stored navigation type. Later changes arrive through the
        // MapSelectFragment listener in onClick.
        updateMapLabel(MapNavigator.getNavType(requireContext()))

        view.findViewById<android.view.View>(R.id.item_collect).setOnClickListener(this)

        view.findViewById<android.view.View>(R.id.item_wechat_guide).setOnClickListener(this)

        // Bundle.getBoolean returns false for a missing key, so any non-null arguments without the
        // flag also hide the bar. The bar stays only when arguments are null or the flag is true.
        if (arguments?.getBoolean(EXTRA_SHOW_MUSIC_BAR) == false) {
            view.findViewById<android.view.View>(R.id.layout_music_bar).isVisible = false
        }
        // Returning here skips registration, so the card is then refreshed only by onResume and
        // onHiddenChanged, never by events.
        if (!BleManager.isBleSupported() || !BleManager.isClassicEnabled()) {
            return
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Types 1, 2 and 3 get their own fixed labels; any other value, including 0, shows the
     * built-in map label.
     */
    private fun updateMapLabel(navType: Int){
        mapTextView?.text = when(navType) {
            1 -> "高德地图"
            2 -> "百度地图"
            3 -> "腾讯地图"
            else -> "内置地图"
        }
    }

    /**
     * Ignores the event's payload and replays the current connection state through
     * onBleConnectEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleStatusMessageRefresh(ev: BleStatusMessageRefresh) {
        onBleConnectEvent(
            BleManager.BleStatusEvent(
                null,
                BleManager.getConnectionState()
            )
        )
    }

    /**
     * Discards the previous card content and inflates a new layout each time. Brackets are looked
     * up by the cached user's uuid, with an empty string when no user is cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBleConnectEvent(msg: BleManager.BleStatusEvent) {
        val user = UserCache.getCachedUser()
        val uuid = user?.uuid ?: ""
        val brackets: List<BracketBean>? = BracketDatabaseManager.getBracketsByUid(uuid)
        // 蓝牙状态
        val state = BleManager.getConnectionState()
        // Reads the live state separately from msg.bleStatus. MTU is set to 0 only when that state
        // is 400 and no brackets are stored.
        if (state == 400) {
            if (brackets.isNullOrEmpty()) {
                BleManager.setMtu(0)
            }
        }
        // Status 0 or 500 always gives the empty layout, even with stored brackets. Any other
        // status gives the added layout only when at least one bracket exists. For example, status
        // 200 with an empty list still shows the empty layout.
        val view = when (msg.bleStatus) {
            0, 500 ->
                layoutInflater.inflate(R.layout.layout_bracket_empty, null)
            else -> if (brackets.isNullOrEmpty()) { // 未添加支架
                layoutInflater.inflate(R.layout.layout_bracket_empty, null)
            } else { // 已添加支架
                layoutInflater.inflate(R.layout.layout_bracket_added, null)
            }
        }
        // Repeats the branch conditions of the first when so that listeners are looked up only in
        // the layout that was actually inflated.
        when (msg.bleStatus) {
            0, 500 -> view.findViewById<android.view.View>(
                R.id.btn_bluetooth_settings
            ).setOnClickListener(this)
            else -> if (brackets.isNullOrEmpty()) { // 未添加支架
                view.findViewById<android.view.View>(R.id.btn_bluetooth_settings).setOnClickListener(this)
            } else { // 已添加支架
                // Each rebuild sends a new request. The button is shown only once
                // VisibleOnSuccessCallback sees a successful reply with body code 0.
                view.findViewById<android.view.View>(R.id.btn_v_code).apply {
                    setOnClickListener(this@BleProfileFragment)
                    ApiClient.createService(ApiClient.getBaseUrl(), OrderApi::class.java)
                        .fetchVCode()
                        .enqueue(VisibleOnSuccessCallback(this))
                }
                bracketTextView = view.findViewById(R.id.tv_bracket_settings)
                bracketTextView?.setOnClickListener(this)
                authStatusView = view.findViewById(R.id.tv_auth_status)
                val drawableView: ImageView = view.findViewById(R.id.iv_bracket_status)
                // Only status 200 picks the connected image; every other status that reaches here
                // shows the disconnected one.
                if (msg.bleStatus == 200) {
                    drawableView.setImageResource(R.drawable.ic_bracket_connected)
                    val drawable = resources.getDrawable(R.drawable.ic_status_connected)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                } else {
                    drawableView.setImageResource(R.drawable.ic_bracket_disconnected)
                    val drawable = resources.getDrawable(R.drawable.ic_status_disconnected)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                }
                // The result updates authStatusView through the field, so a later rebuild makes
                // this callback write to the newer view.
                BracketBluetoothUtils.checkAuthorized(activity) {
                    if (it) {
                        authStatusView?.text = "已认证"
                        authStatusView?.setTextColor(resources.getColor(android.R.color.holo_blue_dark))
                    } else {
                        authStatusView?.text = "未认证"
                        authStatusView?.setTextColor(resources.getColor(android.R.color.holo_red_dark))
                    }
                }
            }
        }
        // Removing first keeps exactly one child in the card.
        bracketDescCardView.removeAllViews()
        bracketDescCardView.addView(view)
    }

    /**
     * When shown again through show/hide, the card is rebuilt from the current state, because
     * onResume is not called in that case.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onBleConnectEvent(BleManager.BleStatusEvent(null, BleManager.getConnectionState()))
        }
    }

    /**
     * Rebuilds the card on every resume so it reflects changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        onBleConnectEvent(
            BleManager.BleStatusEvent(
                null,
                BleManager.getConnectionState()
            )
        ) // 刷新UI
    }

    /**
     * Dispatches by view id. A null view or an unlisted id does nothing.
     */
    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.item_collect -> startActivity(Intent(activity, CollectAndHistoryActivity::class.java))
            // The selection listener updates the label as soon as a map is chosen, without
            // rereading MapNavigator.
            R.id.item_nav_select -> MapSelectFragment.newInstance().apply {
                setMapSelectedListener(object : MapSelectFragment.OnMapSelectedListener{
                    override fun onMapSelected(type: Int) {
                        updateMapLabel(type)
                    }
                })
            }.show(fragmentManager!!, "d_nav_select")
            R.id.item_check_update -> checkUpdate()
            R.id.item_about -> startActivity(Intent(activity, AboutActivity::class.java))
            R.id.item_frequency_guide -> startActivity(Intent(activity, FrequencyGuideActivity::class.java))
            R.id.item_skill -> WebviewActivity.launch(
                this,
                getString(R.string.skill_url),
                "技能"
            )
            R.id.tv_setting -> SettingsActivity.launch(this)
            R.id.layout_user_info -> {
                startActivity(Intent(activity, MineMyInformationActivity::class.java))
            }

            R.id.btn_bluetooth_settings -> startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            R.id.tv_bracket_settings -> startActivity(Intent(activity, BracketSettingsActivity::class.java))
            // A tap sends a fresh request handled by ProfileApiCallback, which may open dialogs,
            // unlike the visibility-only callback used when the card is built.
            R.id.btn_v_code -> {
                ApiClient.createService(ApiClient.getBaseUrl(), OrderApi::class.java)
                    .fetchVCode()
                    .enqueue(ProfileApiCallback())
            }
            R.id.item_wechat_guide -> {
                startActivity(Intent(activity, WechatGuidActivity::class.java))
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it shows a toast and then starts
     * an asynchronous check.
     */
    private fun checkUpdate() {
        activity?.let {
            Toast.makeText(it, "正在检查更新，请稍后", Toast.LENGTH_SHORT).show()
            UpdateManagerHolder.getManager(it).check(object : CheckResultListener {
                override fun onResult(result: CheckResultData?) {
                    // The result can arrive after the fragment has detached; in that case it
                    // returns without showing anything.
                    val host = activity ?: return
                    // Only a strictly greater remote versionCode opens the update dialog. Remote
                    // 12 against installed 12 goes to the else branch.
                    if (result != null && result.versionCode > host.packageManager.getPackageInfo(
                            host.packageName,
                            0
                        ).versionCode
                    ) {
                        val updateInfo = UpdateInfo()
                        updateInfo.hasUpdate = true
                        updateInfo.upgradeDesc = result.upgradeDesc
                        updateInfo.size = result.size
                        updateInfo.versionCode = result.versionCode
                        updateInfo.versionName = result.versionName
                        updateInfo.force = result.isForce
                        updateInfo.downloadUrl = result.downloadUrl
                        updateInfo.appStoreUrl = result.appStoreUrl
                        val updateDialog = UpdateDialogFragment.newInstance(updateInfo)
                        updateDialog.showDialog(activity?.supportFragmentManager)
                    } else {
                        // Also covers a null result. It shows the same dialog with hasUpdate
                        // false, falling back to 1 and "1.0.0" when package info is unavailable.
                        val updateInfo = UpdateInfo()
                        val packageInfo = context?.packageManager?.getPackageInfo(
                            activity?.packageName, 0
                        )
                        updateInfo.hasUpdate = false
                        updateInfo.upgradeDesc = "已经是最新版本"
                        updateInfo.versionCode = packageInfo?.versionCode ?: 1
                        updateInfo.versionName = packageInfo?.versionName ?: "1.0.0"
                        val updateDialog = UpdateDialogFragment.newInstance(updateInfo)
                        updateDialog.showDialog(activity?.supportFragmentManager)
                    }
                }

                // The error code is not shown; every failure gives the same message.
                override fun onError(code: Int) {
                    showToast("检测更新失败")
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun showToast(s: String) {
        Toast.makeText(activity, s, Toast.LENGTH_LONG).show()
    }

    /**
     * Posting this makes a registered fragment redraw its card; the refresh value is not read.
     */
    data class BleStatusMessageRefresh(
        var refresh: Boolean
    )

    /**
     * Handles the response to a tap on the v-code button and chooses which dialog, if any, to
     * open.
     */
    inner class ProfileApiCallback : AlipayDialogFragment.PayResultListener, Callback<VCodeResponse> {
        override fun onResponse(call: Call<VCodeResponse>, response: Response<VCodeResponse>) {
            // Drops the reply once the fragment has detached, since requireContext and
            // childFragmentManager need an attached fragment.
            if (!isAdded) return
            if (response.isSuccessful) {
                val body = response.body()
                // Dialogs open only for body code 0 and while state is not yet saved. Showing them
                // after onSaveInstanceState would throw. A null body or a non-zero code does
                // nothing.
                if (body != null && body.code == 0 && !isStateSaved) {
                    val code = body.data?.code
                    val url = body.data?.url
                    // A null code opens AlipayDialogFragment with this callback as its listener. A
                    // code together with a url opens AppUpdateDialogFragment. A code with a null
                    // url shows nothing.
                    if (code == null) {
                        val newOrder = AlipayDialogFragment()
                        newOrder.setListener(this)
                        newOrder.show(childFragmentManager, "d_v_code_get")
                    } else if (url != null) {
                        AppUpdateDialogFragment.show(code, url, childFragmentManager)
                    }
                }
            } else {
                // A non-2xx HTTP status is shown with its numeric code appended.
                Toast.makeText(
                    requireContext(),
                    "HTTP请求错误" + response.code(),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        override fun onFailure(call: Call<VCodeResponse>, t: Throwable) {
            if (!isAdded) return
            Toast.makeText(
                requireContext(),
                "未知错误" + t.localizedMessage,
                Toast.LENGTH_LONG
            ).show()
        }

        override fun onPaySuccess() {
        }
    }

    /**
     * Holds the button and makes it visible only on HTTP success with body code 0. Failures and
     * other codes leave it as inflated.
     */
    private class VisibleOnSuccessCallback(private val view: android.view.View) :
        Callback<VCodeResponse> {
        override fun onResponse(call: Call<VCodeResponse>, response: Response<VCodeResponse>) {
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.code == 0) {
                    view.isVisible = true
                }
            }
        }

        override fun onFailure(call: Call<VCodeResponse>, thr: Throwable) {}
    }

    companion object {
        const val EXTRA_SHOW_MUSIC_BAR = "extra_show_music_bar"

        /**
         * Stores the flag in arguments so it survives fragment recreation; onViewCreated reads it
         * back.
         */
        fun newInstance(showMusicBar: Boolean): BleProfileFragment {
            val fragment = BleProfileFragment()
            val args = Bundle()
            args.putBoolean(EXTRA_SHOW_MUSIC_BAR, showMusicBar)
            fragment.arguments = args
            return fragment
        }
    }
}
