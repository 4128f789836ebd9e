/*
 * Shows the signed-in user's profile screen: a masked phone number, the nickname, a voice pick-up
 * choice, a switch for announcing incoming calls by voice, and portrait capture through the
 * TakePhoto library. The spinner saves its position in per-company preferences and sends a local
 * broadcast. The switch needs READ_CALL_LOG (request code 10, handled in
 * onRequestPermissionsResult) and then Do Not Disturb access, checked in checkDnd and, if missing,
 * watched through a one-shot receiver. onActivityResult sends request 400 to the logout path and
 * every other code to TakePhoto. onDestroy removes any pending dismiss callback and any receiver
 * still registered.
 */
package com.draroren.carassist.bt.profile

import android.Manifest
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnCommonDialogDismissListener
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.company.CompanySettingsHelper
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.settings.SettingsUtil
import com.draroren.common.widget.LoadingDialogFragment as LoadingDialog

import java.io.File

import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.app.TakePhotoImpl
import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler

class MineMyInformationActivity: AppCompatActivity(), View.OnClickListener {

	companion object {
		private const val TAG = "MineMyInformationActivi"
		private const val IMAGE_REQUEST_CODE = 12345
		private const val RESULT_REQUEST_CODE = 10000
	}

	internal var mNotificationManager: NotificationManager? = null
	private var telephoneNumber: TextView? = null
	var file: File? = null
	var test: File? = null
	private var takePhoto: TakePhoto? = null
	private var nickName: TextView? = null
	private var information:LinearLayout? = null
	private var head: ImageView? = null
	private var imageUri:  Uri ?= null
	private var sharedPreferences: SharedPreferences? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs before setContentView because it creates TakePhoto and hands it the saved state
		// before any result can arrive.
		setTakePhoto(savedInstanceState)
		setContentView(R.layout.mine_activity_my_information)
		val am = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
		// The voice pick-up row is hidden by default and shown only when Bluetooth SCO audio can
		// be used outside a call.
		if (am.isBluetoothScoAvailableOffCall) {
			findViewById<View>(R.id.ll_voice_pick_up).visibility = View.VISIBLE
		}
		
		telephoneNumber  = findViewById(R.id.etPhoneNumber)
		wakeupTypeSpinner = findViewById(R.id.sp_wakeup_type)
		voiceIncomingPhoneSwitch = findViewById(R.id.sw_voice_incoming_phone)
		nickName = findViewById(R.id.nick_name)
		head = findViewById(R.id.head)
		information = findViewById(R.id.information)
		// With no user or account an empty string is passed, which replace shows unchanged.
		replace(UserManager.user?.account ?: "")
		nickName?.text = UserManager.user?.nickName
		mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val sharedPreferences = getSharedPreferences(packageName + '.' + CompanySettingsHelper.getCurrentCompany(this)?.id + ".companySettings", Context.MODE_PRIVATE)
		// -1 means no choice has been saved yet; the company's wakeupStyle then picks the index: 2
		// gives 1, 3 gives 2, anything else gives 0.
		var wakeStyle = sharedPreferences?.getInt("voice_select_item_position", -1)?: -1
		if (wakeStyle == -1) {
			wakeStyle = when (CompanySettingsHelper.obtainSettings(this)?.wakeupStyle) {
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
		// Spinner also reports this initial selection to the listener, so the check against the
		// saved or default position below keeps it from saving and broadcasting.
		wakeupTypeSpinner?.setSelection(wakeStyle)
		wakeupTypeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(
				parent: AdapterView<*>?,
				view: View?,
				position: Int,
				id: Long
			) {
				// Reads the preference again on each selection, so the comparison uses the last
				// saved position rather than the value read in onCreate.
				var defaultId = sharedPreferences!!.getInt("voice_select_item_position", -1)
				if (defaultId == -1) {
					defaultId = when (CompanySettingsHelper.obtainSettings(this@MineMyInformationActivity)?.wakeupStyle) {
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
				if (defaultId == position) return
				sharedPreferences?.edit()
					?.putInt("voice_select_item_position", position)?.apply()
				// Receivers registered for this action get the new spinner position in the extra.
				LocalBroadcastManager.getInstance(this@MineMyInformationActivity)
					.sendBroadcast(Intent("ACTION_VOICE_SOURCE_CHANGE").apply {
						putExtra("EXTRA_VOICE_SOURCE_CHANGE", position)
					})
				AlertDialog.Builder(this@MineMyInformationActivity)
					.setMessage("切换拾音需要几秒钟时间，请勿频繁切换，如无法使用，请重启APP")
					.also { it.setCancelable(false) }
					.setPositiveButton(android.R.string.ok) { di, w ->
						di?.dismiss()
						// The loading dialog is dismissed after 8000 ms by mHandler; onDestroy
						// clears that callback if the screen closes first.
						val fragment = LoadingDialog.show(this@MineMyInformationActivity)
						mHandler.postDelayed({
							fragment.dismiss()
						}, 8000)
					}
					.show().setCanceledOnTouchOutside(false)
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

		}
		// Setting isChecked in code also runs this listener, so the resets made elsewhere pass
		// through the unchecked branch.
		voiceIncomingPhoneSwitch?.setOnCheckedChangeListener { _, isChecked ->
			if (isChecked) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					// When the permission is missing, it is requested only after the explanation
					// dialog is dismissed; the answer comes back under code 10.
					if (ContextCompat.checkSelfPermission(this@MineMyInformationActivity, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_DENIED) {
						CommonDialog.show(supportFragmentManager,
								"提示",
								("使用语音报号，需要获取读取通话记录权限"),
								onOkButtonClickListener = null,
								onDismissListener = object :OnCommonDialogDismissListener{
									override fun onCommonDialogDismiss() {
										ActivityCompat.requestPermissions(this@MineMyInformationActivity, arrayOf(android.Manifest.permission.READ_CALL_LOG), 10)
									}
								})
					} else {
						checkDnd()
					}
				} else {
					checkDnd()
				}
			} else {
				VoiceManager.voiceIncomingPhone = false
				SettingsUtil.enableVoiceIncomingPhone = false
			}
		}
	}

	override fun onResume() {
		super.onResume()
		setVoiceIncomingStatus()
	}

	/**
	 * Below API 23 there is no Do Not Disturb access to check, so the flags are enabled at once.
	 */
	private fun checkDnd() {
		var dndStatus = true
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			dndStatus = mNotificationManager?.isNotificationPolicyAccessGranted == true
		}
		Log.d(TAG, "Do Not Disturb:$dndStatus")
		if (dndStatus) {
			SettingsUtil.enableVoiceIncomingPhone = true
			VoiceManager.voiceIncomingPhone = true
		} else {
			CommonDialog.show(supportFragmentManager,
				"提示",
				"使用语音报号，需要获取修改“勿扰”权限",
				onOkButtonClickListener = null,
				onDismissListener = object : OnCommonDialogDismissListener {
					override fun onCommonDialogDismiss() {
						// Any receiver left from an earlier prompt is removed first, so at most
						// one is registered.
						dndReceiver?.let { unregisterReceiver(it) }
						dndReceiver = object : BroadcastReceiver() {
							override fun onReceive(context: Context?, intent: Intent?) {
								// Unregisters itself on the first change, so it reacts only once
								// per prompt.
								unregisterReceiver(this)
								dndReceiver = null
								val dnd =
									mNotificationManager?.isNotificationPolicyAccessGranted == true
								Log.d(TAG, "Do Not Disturb Change to:$dnd")
								if (dnd) {
									VoiceManager.voiceIncomingPhone = true
									SettingsUtil.enableVoiceIncomingPhone = true
								} else {
									VoiceManager.voiceIncomingPhone = false
									// Unchecking the switch runs its listener, which also clears
									// SettingsUtil.enableVoiceIncomingPhone.
									voiceIncomingPhoneSwitch?.isChecked = false
								}
							}
						}
						registerReceiver(dndReceiver, IntentFilter(NotificationManager.ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED))
						startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
					}
				})
		}
	}


	private var wakeupTypeSpinner: Spinner? = null
	private var voiceIncomingPhoneSwitch: Switch? = null
	private var dndReceiver: BroadcastReceiver? = null
	val mHandler = Handler(Looper.getMainLooper())

	/**
	 * The switch is on only if the saved setting is on and Do Not Disturb access is still granted,
	 * so access revoked in system settings shows as off on resume.
	 */
	private fun setVoiceIncomingStatus() {
		val dndStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mNotificationManager?.isNotificationPolicyAccessGranted == true
		} else {
			true
		}
		voiceIncomingPhoneSwitch?.isChecked = SettingsUtil.enableVoiceIncomingPhone && dndStatus
	}
	fun replace(phone: String) { //设置手机号码的 中间数据
		// For example "13812345678" becomes "138****5678"; strings shorter than 7 characters are
		// shown as they are.
		telephoneNumber?.text = if (phone.length < 7) phone else phone.substring(0, 3) + "****" + phone.substring(7)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.Fragment_back -> { //返回
				finish()
			}
			R.id.up_telephone_number -> { //个人信息
				PersonalInformationActivity.start(this)
			}
			R.id.mine_back -> { //退出登录
				// The intent is limited to this app's package and carries extra_logout = true.
				startActivity(Intent(Intent.ACTION_VIEW).apply {
					setPackage(packageName)
					putExtra("extra_logout", true)
					data = Uri.parse("outsource://com.draroren.outsource/mainactivity")
				})
			}
			R.id.view_delete_account -> {
				// Request code 400 is checked in onActivityResult; RESULT_OK from that screen
				// starts the same logout intent as mine_back.
				startActivityForResult(Intent(this, AccountDeleteActivity::class.java),400)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == 400) {
			if (resultCode == RESULT_OK) {
				startActivity(Intent(Intent.ACTION_VIEW).apply {
					setPackage(packageName)
					putExtra("extra_logout", true)
					this.data = Uri.parse("outsource://com.draroren.outsource/mainactivity")
				})
			}
		} else {
			// All other request codes belong to TakePhoto's pick and crop flows.
			getTakePhoto()!!.onActivityResult(requestCode, resultCode, data)
		}
	}

	private fun showMsg(msg: String?) {
		Snackbar.make(information!!, msg!!, Snackbar.LENGTH_LONG).show()
	}

	private fun updatePortrait(portrait: String) {
		val options: RequestOptions = RequestOptions()
		// Glide is not started for an activity that is already finishing.
		if (!this.isFinishing) {
			Glide.with(this).load(portrait).apply(options).into(head!!)
		}
	}

	var myTakeResultListener: MyTakeResultListener? = null
	var invokeParam: InvokeParam? = null
	var size = 0
	var cropOptions: CropOptions? = null

	/**
	 * 设置图片
	 * @param savedInstanceState
	 */
	fun setTakePhoto(savedInstanceState: Bundle?) {
		myTakeResultListener = MyTakeResultListener()
		getTakePhoto()!!.onCreate(savedInstanceState)
		// The capture target is a fixed file in the external cache, so each capture overwrites the
		// last one.
		file = File(externalCacheDir, "output_image.jpg")
		imageUri = Uri.fromFile(file)
		val point = arrayOf(
			resources.displayMetrics.widthPixels,
			resources
				.displayMetrics.heightPixels
		)
		// The crop is a square as wide as the shorter screen side, e.g. 1080 for a 1080 x 2340
		// display.
		size = Math.min(point[0], point[1])
		cropOptions = CropOptions.Builder()
			.setOutputX(size)
			.setOutputY(size)
			.setWithOwnCrop(false)
			.create()
	}
	fun getTakePhoto(): TakePhoto? {
		if (takePhoto == null) {
			// Created once. Every TakePhoto call first goes through this handler, which checks the
			// permissions that method needs.
			takePhoto = TakePhotoInvocationHandler.of(object : TakePhotoInvocationHandler.InvokeListener {
				override fun invoke(param: InvokeParam): PermissionManager.TPermissionType {
					val type = PermissionManager.checkPermission(TContextWrap.of(this@MineMyInformationActivity), param
						.method
					)
					if (PermissionManager.TPermissionType.WAIT == type) {
						// A WAIT result means permissions were requested; the call is saved so
						// handlePermissionsResult can continue it later.
						invokeParam = param
					}
					return type
				}
			}).bind(TakePhotoImpl(this, myTakeResultListener)) as TakePhoto
		}
		// Runs on every getTakePhoto call, keeping compression on with a limit of 512000 bytes.
		takePhoto!!.onEnableCompress(
			CompressConfig.Builder()
				.setMaxSize(512000)
				.create(), true
		)
		return takePhoto
	}

	override fun onRequestPermissionsResult(
			requestCode: Int,
			permissions: Array<String>,
			grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Every permission result is first passed to TakePhoto's PermissionManager with the saved
		// invokeParam; code 10 is then handled here.
		val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
		PermissionManager.handlePermissionsResult(
			this, type, invokeParam,
			myTakeResultListener
		)

		if (requestCode == 10) {
			// An empty result array, as when the request is cancelled, counts as a denial.
			if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkDnd()
			} else {
				VoiceManager.voiceIncomingPhone = false
				voiceIncomingPhoneSwitch?.isChecked = false
			}
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// TakePhoto writes its state into the bundle before the activity does.
		getTakePhoto()!!.onSaveInstanceState(outState)
		super.onSaveInstanceState(outState)
	}

	inner class MyTakeResultListener:TakePhoto.TakeResultListener {
		override fun takeSuccess(result: TResult) {
			Log.i(TAG, "takeSuccess：" + result.image.compressPath)
			test = File(result.image.compressPath)
			// The compressed file is decoded into the head view only if it exists on disk.
			if (test!!.exists()) {
				val bitmap = BitmapFactory.decodeFile(result.image.compressPath)
				head!!.setImageBitmap(bitmap)
			}
		}

		override fun takeFail(result: TResult, msg: String) {
			Log.i(TAG, "takeFail:$msg")
		}

		override fun takeCancel() {
			Log.i(TAG, "take photo Cancel")
		}
	}
	override fun onDestroy() {
		super.onDestroy()
		// Removes the pending loading-dialog dismiss, and unregisters the Do Not Disturb receiver
		// if settings never reported a change.
		mHandler.removeCallbacksAndMessages(null)
		dndReceiver?.let { unregisterReceiver(it) }
		dndReceiver = null
	}
}
