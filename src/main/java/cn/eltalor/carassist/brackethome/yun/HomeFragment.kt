/*
 * Runs the home screen: a voice wakeup button, four shortcut buttons that open other screens, and
 * an embedded music player. Voice state comes in through a VoiceManager wakeup listener tied to
 * the view's lifetime. Bracket packets arrive over EventBus, registered for the whole fragment
 * lifetime, and can press the wakeup button as if it were tapped. A tap checks the overlay
 * permission, then asks VoiceManager for a manual wakeup and, on failure, either reports an error
 * or asks the host screen over local broadcasts for permissions. A long press toggles the stored
 * voice-wakeup setting and swaps the button image and hint.
 */
package cn.eltalor.carassist.brackethome.yun

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.eltalor.carassist.brackethome.yun.tel.TelMainActivity

import com.bumptech.glide.Glide
import com.evrirex.BracketBleHelper
import com.evrirex.OnIndicateDataEvent
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnOkButtonClickListener
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.company.CompanySettingsHelper
import com.draroren.carassist.bt.company.WakeupSettings
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.settings.SettingsUtil

import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment(), View.OnClickListener, View.OnLongClickListener {

  private var timer: Timer? = null

  private var tmpPause = false

  /**
   * Keeps the exact listener instance added in onViewCreated so that onDestroyView can remove the
   * same object.
   */
  private var wakeupListener: VoiceManager.OnWakeupListener? = null

  companion object {

    const val TAG = "HomeFragment"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registration lasts from onCreate to onDestroy, which is longer than the view exists.
    // Handlers run inside this wider window, so they check that the view exists.
    EventBus.getDefault().register(this)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_home, container, false)
  }

  /**
   * Set on every view creation from the current user's uuid, falling back to an empty string when
   * no user is logged in.
   */
  private lateinit var userId: String

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    userId = UserManager.user?.uuid.orEmpty()

    // Only the wakeup button gets a long-click handler; the four shortcut buttons below take taps
    // alone.
    requireView().findViewById<ImageView>(R.id.iv_home_wakeup).apply {
      setOnClickListener(this@HomeFragment)
      setOnLongClickListener(this@HomeFragment)
    }
    requireView().findViewById<ImageView>(R.id.tv_home_nav).setOnClickListener(this)
    requireView().findViewById<ImageView>(R.id.tv_home_music).setOnClickListener(this)
    requireView().findViewById<ImageView>(R.id.tv_home_tel).setOnClickListener(this)
    requireView().findViewById<ImageView>(R.id.tv_home_nearby).setOnClickListener(this)

    // replace rather than add, so a recreated view gets one player in f_music_player instead of
    // stacking copies.
    childFragmentManager.beginTransaction()
        ?.replace(R.id.f_music_player, MusicPlayFragment())
        ?.commit()

    // While voice is awake, the button shows the listening gif and the cover is dimmed. onSleep
    // clears the cover and restores the wakeup gif. The listener lives as long as the view.
    VoiceManager.addOnWakeupListener(object : VoiceManager.OnWakeupListener() {
      override fun onWakeup(): String? {
        Glide.with(this@HomeFragment).asGif().load(R.drawable.btn_listening).into(
            requireView().findViewById<ImageView>(
                R.id.iv_home_wakeup
            )
        )
        requireView().findViewById<FrameLayout>(R.id.coverLayout)
            .setBackgroundColor(Color.parseColor("#4D000000"))
        return null
      }

      override fun onSleep() {
        requireView().findViewById<FrameLayout>(R.id.coverLayout).background = null
        Glide.with(this@HomeFragment).asGif().load(R.drawable.btn_wakeup).into(
            requireView().findViewById<ImageView>(
                R.id.iv_home_wakeup
            )
        )
      }
    }.also { wakeupListener = it })
    // The button starts on the wakeup gif, the same image onSleep restores.
    Glide.with(this).asGif().load(R.drawable.btn_wakeup)
        .into(requireView().findViewById<ImageView>(R.id.iv_home_wakeup))

    showWakeupTips()
  }

  /**
   * Picks the wakeup word to suggest and writes it into the hint text, so it needs a view and a
   * context and throws if called without them.
   */
  fun showWakeupTips() {
    val settings = CompanySettingsHelper.obtainSettings(requireContext())
    // The preference file name joins the package name with the current company id, so each company
    // keeps its own choice; with no current company the id part is rendered as the text "null".
    val selectVoiceType: Int =
      requireActivity().getSharedPreferences(
          "${requireActivity().packageName}.${CompanySettingsHelper.getCurrentCompany(
              requireContext()
          )?.id}.companySettings", Context.MODE_PRIVATE
      )
          .getInt(
              "voice_select_item_position",
              -1
          )
          .let {
            // A stored position wins; without one (-1) the company wakeupStyle maps 2 to 1, 3 to
            // 2, and anything else, including missing settings, to 0.
            if (it != -1) {
              it
            } else {
              when (CompanySettingsHelper.obtainSettings(requireContext())?.wakeupStyle) {
                2 -> {
                  1
                }

                3 -> {
                  2
                }

                else -> {
                  0
                }
              }
            }
          }
    // tips stays empty unless a device is authorised. With settings present, only choice 0 fills
    // it, using the first wakeup entry's tip word, or the default phrase when the list is null or
    // empty. For example, wakeupStyle 3 gives choice 2 and leaves the hint empty. Missing settings
    // give the default phrase.
    var tips = ""
    BracketBleHelper.authedDevice?.apply {
      if (settings != null) {
        when (selectVoiceType) {
          0 -> {
            tips =
              settings.wakeupSettings?.takeIf(List<WakeupSettings>::isNotEmpty)
                  ?.run {
                    "请说“${get(0).wakeupWordTips}”"
                  }
                ?: "请说“你好小云”"
          }
        }
      } else {
        tips = "请说“你好小云”"
      }
    }
    requireView().findViewById<TextView>(R.id.tv_wake_up_tips)?.text = tips
  }

  /**
   * Whether location can be used. Reading it asks the main screen (local broadcasts) for the
   * missing location permission, or to open the location settings when the service is off.
   */
  val isLocationEnabled: Boolean
    get() {
      val context = requireContext()
      if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
          != PermissionChecker.PERMISSION_GRANTED) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_LOCATION_PERMISSIONS"))
        return false
      }
      val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
      if (!locationManager.isLocationEnabled) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("ACTION_LOCATION_SERVICE"))
        return false
      }
      return true
    }

  override fun onClick(v: View?) {
    when (v?.id) {
      // When the overlay permission is missing, the tap only shows a dialog whose OK opens the
      // system overlay settings for this package, and no wakeup is attempted.
      R.id.iv_home_wakeup -> {
        // Below Android M the overlay check is skipped and the wakeup runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !Settings.canDrawOverlays(requireActivity())) {
            CommonDialog.show(
                requireFragmentManager(),
                "提示",
                "为了友好显示语音识别内容，我们需要显示悬浮窗权限",
                object : OnOkButtonClickListener {
                  override fun onOkClick() {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).apply {
                      flags = Intent.FLAG_ACTIVITY_NEW_TASK
                      data = Uri.parse("package:${activity?.packageName}")
                    }
                    startActivity(intent)
                  }
                })
          } else {
            DiagnosisUtils.write(
                TAG,
                "手动唤醒"
            )
            // wakeupManual returns a Boolean; the block runs only when it returns false.
            VoiceManager.wakeupManual("你好啊").takeIf { !it }?.run {
              // If both microphone and phone-state permissions are granted, the failure cannot be
              // a permission problem, so an error dialog is shown instead of a permission request.
              if (PermissionChecker.checkSelfPermission(
                      this@HomeFragment.requireActivity(), Manifest.permission.RECORD_AUDIO
                  ) == PermissionChecker.PERMISSION_GRANTED
                  && PermissionChecker.checkSelfPermission(
                      this@HomeFragment.requireActivity(), Manifest.permission.READ_PHONE_STATE
                  ) == PermissionChecker.PERMISSION_GRANTED
              ) {
                CommonDialog.show(
                    parentFragmentManager,
                    "重要提示",
                    "唤醒失败，启动录音失败，请重启App"
                )
              } else {
                // The host screen is expected to receive this local broadcast and request the
                // missing audio permissions.
                LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(Intent("ACTION_RECORD_AUDIO_PERMISSIONS"))
              }
            }
          }
      }

      R.id.tv_home_nav -> {
        startActivity(Intent(activity, NavActivity::class.java))
      }

      // Opens the local MusicListActivity subclass with a hint extra.
      R.id.tv_home_music -> {
        Intent(activity, MusicListActivity::class.java)
            .apply { putExtra("hint", "音乐") }
            .run { startActivity(this) }
      }

      R.id.tv_home_tel -> {
        startActivity(Intent(activity, TelMainActivity::class.java))
      }

      R.id.tv_home_nearby -> {
        startActivity(Intent(activity, RadioListActivity::class.java))
      }
    }
  }

  override fun onLongClick(v: View?): Boolean {
    when (v?.id) {
      R.id.iv_home_wakeup -> {
        // The flag is flipped before it is read, so the branch below shows the state just switched
        // to.
        SettingsUtil.voiceWakeup = !SettingsUtil.voiceWakeup
        if (SettingsUtil.voiceWakeup) {
          Glide.with(this).asGif().load(R.drawable.btn_wakeup)
              .into(requireView().findViewById<ImageView>(R.id.iv_home_wakeup))
          requireView().findViewById<TextView>(R.id.tv_wake_up_tips)?.visibility = View.VISIBLE
        } else {
          requireView().findViewById<ImageView>(R.id.iv_home_wakeup)
              .setImageResource(R.drawable.btn_home_record_voice_disable)
          requireView().findViewById<TextView>(R.id.tv_wake_up_tips)?.visibility = View.GONE
        }
        // Returning true consumes the long press, so Android does not also deliver a click that
        // would trigger a wakeup.
        return true
      }

      else -> {}
    }
    return false
  }

  /**
   * Delivered on the main thread, so it can touch views, but it uses the nullable view because
   * events also arrive while no view exists.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onIndicateData(event: OnIndicateDataEvent) {
    val data = event.data
    // Only 4-byte packets are handled. The first three bytes must match exactly, and the fourth is
    // ignored.
    if (data.size != 4) {
      return
    }
    if (data[0] == (-91).toByte()) {
      if (data[1] == 0x10.toByte()) {
        if (data[2] == 0x01.toByte()) {
          // 支架唤醒车机语音助手
          view?.findViewById<ImageView>(R.id.iv_home_wakeup)?.performClick()
        }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Pairs with the add in onViewCreated.
    wakeupListener?.let { VoiceManager.removeOnWakeupListener(it) }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Pairs with the register call in onCreate, ending event delivery when the fragment itself is
    // destroyed.
    EventBus.getDefault().unregister(this)
  }
}
