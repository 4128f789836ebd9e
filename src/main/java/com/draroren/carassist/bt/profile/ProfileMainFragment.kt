/*
 * Builds the profile screen: it wires its rows to one click handler, shows the masked account and
 * chosen navigation app, and fills a card with the bracket's connection and authentication state.
 * onViewCreated binds views and, only when the device supports Bluetooth LE and Bluetooth is on,
 * registers with EventBus and may load an ad banner. onResume and posted OnAuthedEvent messages
 * both go through onAuthedEvent, which swaps the bracket card's content. onClick routes every tap
 * by view id to an activity, a dialog, an update check or the inherited reward calls, and
 * onDestroyView releases the banner and the EventBus registration.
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
import cn.com.zalsara.bluetooth.classic.BluetoothUtils
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.OnCheckListener
import com.evrirex.BracketBleHelper
import com.evrirex.OnAuthedEvent
import com.evrirex.meishuadv.AdvertisingHelper
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.CollectAndHistoryActivity
import com.draroren.carassist.bt.common.update.UpdateEntity
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.profile.frequency.FrequencyGuideActivity
import com.draroren.carassist.bt.profile.reward.RewardFragment
import com.draroren.carassist.bt.profile.settings.BracketSettingsActivity
import com.draroren.carassist.bt.profile.settings.SettingsActivity
import com.draroren.carassist.bt.profile.settings.WechatGuidActivity
import com.draroren.carassist.bt.profile.upgrade.UpdateDialogFragment
import com.draroren.carassist.bt.profile.upgrade.UpgradeFactory
import com.draroren.common.nav.NavHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the click listener for its own rows and for buttons inside the bracket layouts it
 * inflates later, so onClick must cover ids from several layouts.
 */
class ProfileMainFragment : RewardFragment(), View.OnClickListener {


    private var titleView: View? = null
    private var userAvatarImageView: ImageView? = null
    private var userNameTextView: TextView? = null
    private lateinit var settingTextView: TextView
    private var navNameTextView: TextView? = null
    private var btStatusTextView: TextView? = null
    private var bSettingTextView: TextView? = null
    private lateinit var bracketDescCardView: CardView

    data class BleStatusMessageRefresh(var refresh: Boolean)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_profile_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState);

        // The title row is also registered for clicks below and opens the personal information
        // screen.
        titleView = view.findViewById(R.id.ll_title)
        userAvatarImageView = view.findViewById(R.id.iv_user_avatar)
        userNameTextView = view.findViewById(R.id.tv_user_name)
        // Show the account with its middle characters masked
        val account = UserManager.user?.account
        if (account != null) {
            // Accounts shorter than 7 characters are shown as they are; longer ones keep the first
            // 3 and everything from index 7, so "abcdefghij" becomes "abc****hij".
            userNameTextView?.text = if (account.length < 7) account else account.substring(0, 3) + "****" + account.substring(7, account.length)
        }

        settingTextView = view.findViewById(R.id.tv_setting)
        settingTextView.setOnClickListener(this)

        bracketDescCardView = view.findViewById(R.id.cv_bracket_desc)
        view.findViewById<View>(R.id.tv_about).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_frequency_setting).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_check_update).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_faq).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_title).setOnClickListener(this)
        view.findViewById<View>(R.id.cv_nav_select).setOnClickListener(this)
        navNameTextView = view.findViewById(R.id.tv_nav_use)
        // Shows the stored navigation choice at once; the selection dialog updates the label later
        // through setNavTips.
        val choose = NavHelper.obtainNavType(requireContext())
        setNavTips(choose)

        view.findViewById<View>(R.id.cvMineCollect).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_wechat).setOnClickListener(this)
        // With no arguments, for example when not built by newInstance, the music bar stays
        // visible; it is hidden only when the flag is present and false.
        arguments?.let {
            if (!it.getBoolean(EXTRA_SHOW_MUSIC_BAR)) {
                view.findViewById<View>(R.id.ll_music).visibility = View.GONE
            }
        }

        // Both early returns skip EventBus registration and any ad setup, so on these devices the
        // bracket card is refreshed only from onResume.
        if (!BluetoothUtils.hasBluetoothLowEnergy(requireContext())) {
            return
        }

        if (!BluetoothUtils.bluetoothEnable()) {
            return
        }
        EventBus.getDefault().register(this)


        val tvAd = view.findViewById<TextView>(R.id.tv_ad)
        // The ad label starts hidden and is shown only after the banner callback reports it was
        // displayed.
        tvAd?.visibility = View.GONE

        var showOnPhone = false
        UserManager.user?.apply {
            showOnPhone = this.showAdv
        }
        // Ads load only for a logged-in user whose showAdv is true; with no user the flag stays
        // false.
        if (!showOnPhone) {
            return
        }

        AdvertisingHelper.showBanner(
            requireActivity(),
            view.findViewById(R.id.ad_container)
        ) {
            // The callback posts its work to the UI thread before changing the label's visibility.
            activity?.runOnUiThread {
                // The label is visible only when the result is exactly "shown" and personalized
                // ads are enabled; any other result hides it.
                if (it == "shown") {
                    if (AdvertisingHelper.hasEnablePersonalized()) {
                        tvAd?.visibility = View.VISIBLE
                    } else {
                        tvAd?.visibility = View.GONE
                    }
                } else {
                    tvAd?.visibility = View.GONE
                }
            }
        }
    }

    private fun setNavTips(choose: Int) {
        // Choices 1, 2 and 3 map to their own map-app labels; any other value, such as an unset
        // choice, gets the last label.
        navNameTextView?.text = when (choose) {
            1 -> "高德地图"
            2 -> "百度地图"
            3 -> "腾讯地图"
            else -> "内置地图"
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the bracket card on every return to the screen with the currently authenticated
        // device, so it is current even if no event arrived while paused.
        onAuthedEvent(OnAuthedEvent(BracketBleHelper.authedDevice))
    }

    /**
     * Delivered on the main thread because the handler inflates layouts and edits views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthedEvent(event: OnAuthedEvent) {
        var bracketDescView: View? = null
        // The card's content depends on whether any Bluetooth device is connected, which arrives
        // through this callback.
        BluetoothUtils.connectedDevice(requireActivity()) {
            if (it.isEmpty()) {
                // No connected device gives a layout whose add button opens the system Bluetooth
                // settings.
                bracketDescView = layoutInflater.inflate(R.layout.content_bracket_no_device, null)
                bracketDescView?.findViewById<View>(R.id.tv_bracket_add)
                    ?.setOnClickListener(this@ProfileMainFragment)
            } else {
                bracketDescView = layoutInflater.inflate(R.layout.content_bracket_has_device, null)
                bracketDescView?.findViewById<View>(R.id.tv_vcode_show)
                    ?.setOnClickListener(this@ProfileMainFragment)
                // These fields are reassigned on each inflate of the connected layout and keep the
                // views from the most recent one.
                bSettingTextView = bracketDescView?.findViewById(R.id.tv_bracket_settings)
                bSettingTextView?.setOnClickListener(this@ProfileMainFragment)
                btStatusTextView = bracketDescView?.findViewById(R.id.tv_bt_status)
                val btStatusImageView =
                    bracketDescView?.findViewById<ImageView>(R.id.iv_bracket_status)
                // Authentication state comes from the event alone: a null device means not
                // authenticated and shows the red status and disconnected icon.
                if (event.authedDevice == null) {
                    btStatusImageView?.setImageResource(R.drawable.profile_bracket_disconnected)
                    btStatusTextView?.text = "未认证"
                    btStatusTextView?.setTextColor(resources.getColor(android.R.color.holo_red_dark))
                } else {
                    btStatusImageView?.setImageResource(R.drawable.profile_bracket_connected)
                    btStatusTextView?.text = "已认证"
                    btStatusTextView?.setTextColor(resources.getColor(android.R.color.holo_blue_dark))
                }
            }
            // Clearing first keeps repeated refreshes from stacking layouts inside the card.
            bracketDescCardView.removeAllViews()
            bracketDescCardView.addView(bracketDescView)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_frequency_setting -> startActivity(
                Intent(
                    activity,
                    FrequencyGuideActivity::class.java
                )
            )
            R.id.tv_bracket_settings -> startActivity(
                Intent(
                    activity,
                    BracketSettingsActivity::class.java
                )
            )
            R.id.tv_bracket_add -> startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            R.id.tv_setting -> SettingsActivity.startActivity(this)
            R.id.tv_check_update -> checkUpdate()
            R.id.tv_about -> startActivity(Intent(activity, AboutActivity::class.java))
            // The FAQ row and the verification-code button both call methods inherited from
            // RewardFragment.
            R.id.tv_faq -> obtainRewardUrl()
            R.id.ll_title -> startActivity(Intent(activity, MineMyInformationActivity::class.java))
            R.id.cv_nav_select -> {
                val newInstance = NavMapSelectDialogFragment.Companion.newInstance()
                // The listener updates the label right away when the dialog reports a new
                // navigation type.
                newInstance.onNavTypeChangeListener = object :
                    NavMapSelectDialogFragment.OnNavTypeChangeListener {
                    override fun onNavTypeChange(choose: Int) {
                        setNavTips(choose)
                    }
                }
                newInstance.show(requireFragmentManager(), "d_nav_select")
            }
            R.id.cvMineCollect -> startActivity(
                Intent(
                    activity,
                    CollectAndHistoryActivity::class.java
                )
            )
            R.id.tv_wechat -> startActivity(Intent(activity, WechatGuidActivity::class.java))
            R.id.tv_vcode_show -> obtainReward()
        }
    }

    private fun checkUpdate() {
        activity?.let {
            Toast.makeText(it, "正在检查更新，请稍后", Toast.LENGTH_SHORT).show()
            UpgradeFactory.produce(it).checkUpdate(object : OnCheckListener {
                override fun onCheckListener(result: CheckResultData?) {
                    // An update is offered only when a result exists and its versionCode is
                    // greater than the installed one: server 12 against installed 11 opens the
                    // update dialog, while 11 against 11 falls to the else branch.
                    if (result != null && result.versionCode > it.packageManager.getPackageInfo(
                            it.packageName, 0
                        ).versionCode
                    ) {
                        val body = UpdateEntity()
                        body.isHasUpdate = true
                        body.updateContent = result.upgradeDesc
                        body.size = result.size
                        body.versionCode = result.versionCode
                        body.versionName = result.versionName
                        body.isForce = result.force
                        body.downloadUrl = result.downloadUrl
                        body.appStoreUrl = result.appStoreUrl
                        val dialogFragment = UpdateDialogFragment.newInstance(body)
                        dialogFragment.show(it.supportFragmentManager)
                    } else {
                        // A null result or one that is not newer still opens the same dialog,
                        // marked as having no update and showing the installed version.
                        val body = UpdateEntity()
                        val packageInfo = context?.packageManager?.getPackageInfo(it.packageName, 0)
                        body.isHasUpdate = false
                        body.updateContent = "已经是最新版本"
                        // If the package info cannot be read, versionCode 1 and versionName
                        // "1.0.0" are shown.
                        body.versionCode = packageInfo?.versionCode ?: 1
                        body.versionName = packageInfo?.versionName ?: "1.0.0"
                        UpdateDialogFragment.newInstance(body).show(it.supportFragmentManager)
                    }
                }

                // A failed check shows a long toast with the failure message and no dialog.
                override fun onCheckFailed(code: Int) {
                    showMsg("检测更新失败")
                }

            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the banner and unregisters from EventBus when the view goes away, undoing the
        // setup from onViewCreated.
        AdvertisingHelper.destroyBanner(requireActivity())
        EventBus.getDefault().unregister(this)
    }

    private fun showMsg(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }

    companion object {

        const val EXTRA_SHOW_MUSIC_BAR = "extra_show_music_bar"

        @JvmStatic
        fun newInstance(showMusicBar: Boolean = true): ProfileMainFragment {
            return ProfileMainFragment().also {
                val bundle = Bundle()
                bundle.putBoolean(EXTRA_SHOW_MUSIC_BAR, showMusicBar)
                it.arguments = bundle
            }
        }

        const val TAG = "ProfileMainFragment"
    }
}
