/*
 * Lets a user reset their login password over HTTP, but only while at least one classic Bluetooth
 * device is connected. Connected devices are listed, and their addresses are sent as serial
 * numbers along with the phone number, an image captcha and the new password. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reruns refreshConnectedDevices
 * on each classic ACL connect or disconnect, which rebuilds connectedDevices and
 * connectedBlueDeviceSize. Text watchers and the device refresh both call checkResetButtonEnable,
 * so the reset button follows all four conditions. A captcha request shows the returned image on
 * the captcha view, and a successful reset hands the phone back to the caller and finishes.
 */
package cn.eltalor.outsource

import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.zalsara.bluetooth.classic.BluetoothUtils
import cn.eltalor.auth.ItemAuthFragment
import cn.eltalor.auth.ItemAuthRecyclerViewAdapter

import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.profile.frequency.BracketBean
import com.draroren.carassist.http.CaptchaResponse
import com.draroren.carassist.http.DeviceResetPasswordRequest
import com.draroren.carassist.http.HttpService
import com.draroren.common.widget.LoadingDialogFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordResetActivity : AppCompatActivity(), View.OnClickListener,
        ItemAuthFragment.OnListFragmentInteractionListener {

    companion object {
        /**
         * Launches the screen for a result. The phone passed here under "reset_phone" is read back
         * in onCreate to prefill the phone field, and on success the caller gets RESULT_OK with
         * the submitted number under "reset_account".
         */
        fun start(activity: Activity, phone: String, requestCode: Int) {
            Intent(activity, PasswordResetActivity::class.java).let {
                it.putExtra("reset_phone", phone)
                activity.startActivityForResult(it, requestCode)
            }
        }
    }

    /**
     * Devices shown in the list, whose mac values become the serial numbers in a reset request.
     * The list is rebuilt from scratch on each refresh, and every entry has auth set to 0.
     */
    private val connectedDevices = mutableListOf<BracketBean>()
    /**
     * Count from the last device lookup. Only checkResetButtonEnable reads it, while onClick
     * checks connectedDevices instead.
     */
    private var connectedBlueDeviceSize = 0
    private var tipsTextView: TextView? = null

    private val bluetoothStateChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val device: BluetoothDevice? = intent?.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            // Only devices reported as DEVICE_TYPE_CLASSIC trigger a refresh. LE or dual-mode
            // devices, or a missing device extra (null type), are ignored.
            when (intent?.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    /**
                     * 蓝牙设备连接
                     */
                    if (device?.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) refreshConnectedDevices()
                }

                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    /**
                     * 蓝牙设备断开
                     */
                    if (device?.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) refreshConnectedDevices()
                }
            }
        }
    }
    private var cm: ClipboardManager? = null
    private var myAdapter: ItemAuthRecyclerViewAdapter? = null
    private var captchaEditText: EditText? = null
    private var phoneEditText: EditText? = null
    private var passwordEditText: EditText? = null
    private var getVerificationTextView: TextView? = null
    /**
     * Enabled only while the phone field is non-empty. After a captcha loads, it shows the captcha
     * image as its background with its text cleared.
     */
    var getCaptchaTextView: TextView? = null
    /**
     * Hidden in onCreate and made visible only once a captcha image has loaded.
     */
    var refreshCaptchaTextView: TextView? = null
    private var resetButton: Button? = null
    private var service: HttpService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)
        with(findViewById<Toolbar>(R.id.toolbar)!!) { //设置toolbar标题
            title = ""
            setSupportActionBar(this)
            setNavigationOnClickListener { finish() }
        }
        // Used only by onListFragmentInteraction to copy a device address.
        cm = ContextCompat.getSystemService(applicationContext, ClipboardManager::class.java)
        with(IntentFilter()) {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            // Registered here and unregistered in onDestroy. The two calls must stay paired,
            // because unregistering a receiver that was never registered throws.
            registerReceiver(bluetoothStateChangeReceiver, this)
        }
        tipsTextView = findViewById(R.id.tv_tips)
        with(findViewById<RecyclerView>(R.id.rv_connected_devices)!!) {
            layoutManager = LinearLayoutManager(this@PasswordResetActivity)
            // Starts empty; refreshConnectedDevices later supplies the real list through
            // setMValues.
            myAdapter = ItemAuthRecyclerViewAdapter(emptyList(), this@PasswordResetActivity)
            adapter = myAdapter
        }
        captchaEditText = findViewById(R.id.user_login_captcha)
        getCaptchaTextView = findViewById(R.id.tv_get_captcha)
        refreshCaptchaTextView = findViewById<TextView>(R.id.tv_reverification)?.apply {
            visibility = View.GONE
        }
        getVerificationTextView = findViewById(R.id.tv_get_verification)
        phoneEditText = findViewById<EditText>(R.id.user_login_phone_content)?.apply {
            // The prefilled number is set before the watcher is added. So it does not run
            // checkResetButtonEnable or change the captcha view's enabled state.
            setText(intent.getStringExtra("reset_phone"))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    checkResetButtonEnable()
                    getCaptchaTextView?.isEnabled = s?.isNotEmpty() ?: false
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
        passwordEditText = findViewById(R.id.et_password)
        resetButton = findViewById(R.id.btn_reset_password)
        service = RetrofitManager.createService(RetrofitManager.URL, HttpService::class.java)
        captchaEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkResetButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        passwordEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkResetButtonEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // Initial lookup, so the tip, the list and the button state reflect devices already
        // connected when the screen opens.
        refreshConnectedDevices()
    }

    private fun refreshConnectedDevices() {
        // Cleared before the lookup so the callback's loop rebuilds the list instead of appending
        // to stale entries.
        connectedDevices.clear()
        BluetoothUtils.connectedDevice(this@PasswordResetActivity) {
            if (it.isEmpty()) {
                tipsTextView?.text = "在重置登录密码之前，请您先连接小云合法的蓝牙设备\n\n" +
                        "您尚未连接任何设备，无法找回密码"
            } else {
                tipsTextView?.text = "在重置登录密码之前，请您先连接小云合法的蓝牙设备\n\n" +
                        "当前已连接${it.size}个蓝牙设备"
            }
            // Stored before checkResetButtonEnable so the button reflects the new count. With zero
            // devices the button stays disabled whatever the fields contain.
            connectedBlueDeviceSize = it.size
            checkResetButtonEnable()
            for (device in it) {
                val bracketBean = BracketBean()
                bracketBean.name = device.name
                bracketBean.mac = device.address
                bracketBean.auth = 0
                connectedDevices.add(bracketBean)
            }
            // Hands the adapter the same mutable list, then notifyDataSetChanged redraws every
            // row.
            myAdapter?.setMValues(connectedDevices)
            myAdapter?.notifyDataSetChanged()
        }
    }

    private fun checkResetButtonEnable() {
        // Enabled only when all four conditions hold, for example two connected devices plus a
        // non-blank phone, captcha and password. A field holding only spaces counts as blank.
        resetButton?.isEnabled = connectedBlueDeviceSize > 0
                && !phoneEditText?.text.isNullOrBlank()
                && !captchaEditText?.text.isNullOrBlank()
                && !passwordEditText?.text.isNullOrBlank()
    }

    override fun onListFragmentInteraction(item: BracketBean?) {
        // Copies the tapped device's mac under the label "device-id"; a null item yields a clip
        // with null text.
        cm?.setPrimaryClip(ClipData.newPlainText("device-id", item?.mac))
        Toast.makeText(this, "已复制", Toast.LENGTH_LONG).show()
    }

    private fun captcha(phone: String) {
        // The loading dialog is dismissed at the start of both callbacks, so any completed request
        // closes it, whether it succeeded or failed.
        val loadingDialog = LoadingDialogFragment.show(this@PasswordResetActivity)
        service?.captcha(phone)?.enqueue(object : Callback<CaptchaResponse> {
            override fun onFailure(call: Call<CaptchaResponse>, t: Throwable) {
                loadingDialog.dismiss()
                Toast.makeText(this@PasswordResetActivity, "未知错误${t.localizedMessage}", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<CaptchaResponse>, response: Response<CaptchaResponse>) {
                loadingDialog.dismiss()
                // Three outcome layers: a transport failure goes to onFailure, a non-2xx status
                // shows the HTTP code, and a 2xx body is branched on its code field.
                when (response.isSuccessful) {
                    true -> {
                        val body = response.body()
                        when (body?.code) {
                            0 -> {
                                val data = body.data
                                // 去掉 data URI 前缀后解码图片
                                val substring = data?.captcha?.substring(22)
                                // The remaining text is Base64-decoded and turned into a bitmap,
                                // which is drawn as the captcha view's background.
                                val decode = Base64.decode(substring, Base64.DEFAULT)
                                val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                                val drawable = BitmapDrawable(this@PasswordResetActivity.resources, bitmap)
                                getCaptchaTextView?.background = drawable
                                getCaptchaTextView?.text = ""
                                refreshCaptchaTextView?.visibility = View.VISIBLE
                            }
                            // Code 100 is reported as a phone format error. Any other code,
                            // including a null body, falls to the generic message that shows the
                            // code.
                            100 -> Toast.makeText(this@PasswordResetActivity, "手机号码格式错误", Toast.LENGTH_LONG).show()
                            else -> Toast.makeText(this@PasswordResetActivity, "服务器返回错误${body?.code}，请稍后再试", Toast.LENGTH_LONG).show()
                        }
                    }
                    else -> Toast.makeText(this@PasswordResetActivity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    private fun reset(phone: String, serialNumbers: List<String>, captcha: String, newPassword: String) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it until one
        // of the callbacks runs.
        val progressDialog = ProgressDialog.show(this@PasswordResetActivity, "正在请求", "", true, false)
        service?.resetPassword(DeviceResetPasswordRequest(phone, serialNumbers, captcha, newPassword))?.
        enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(this@PasswordResetActivity, "未知错误${t.localizedMessage}", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                progressDialog.dismiss()
                when (response.isSuccessful) {
                    true -> {
                        val body = response.body()
                        when (body?.code) {
                            0 -> {
                                Toast.makeText(this@PasswordResetActivity, "新密码设置成功", Toast.LENGTH_SHORT).show()
                                // Returns the submitted phone under "reset_account" with RESULT_OK
                                // before closing.
                                setResult(Activity.RESULT_OK, Intent().apply { putExtra("reset_account", phone) })
                                finish()
                            }
                            // Captcha and registration problems get toasts, while the
                            // device-authentication, frozen-device and 24-hour reset-limit codes
                            // open a CommonDialog with an error title.
                            2001 -> Toast.makeText(this@PasswordResetActivity, "图形验证码不正确", Toast.LENGTH_LONG).show()
                            2101 -> Toast.makeText(this@PasswordResetActivity, "图形验证码已过期，请重新获取", Toast.LENGTH_LONG).show()
                            1100 -> Toast.makeText(this@PasswordResetActivity, "用户尚未注册", Toast.LENGTH_LONG).show()
                            3000 -> CommonDialog.show(supportFragmentManager, "错误", "必须连接已经通过鉴权的蓝牙设备")
                            8100 -> CommonDialog.show(supportFragmentManager, "错误", "设备已被冻结，暂时无法使用")
                            2210 -> CommonDialog.show(supportFragmentManager, "错误", "24小时之内只允许重置密码3次")
                            else -> Toast.makeText(this@PasswordResetActivity, "服务器返回错误${body?.code}，请稍后再试", Toast.LENGTH_LONG).show()
                        }
                    }
                    else -> Toast.makeText(this@PasswordResetActivity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_get_captcha -> {
                // Spaces, hyphens and dots are stripped first, so "138-0000-0000" shrinks to 11
                // digits and passes. The result must be 11 characters long, start with 1 and
                // contain digits only.
                val phone = phoneEditText?.text.toString().replace(" ", "").replace("-", "").replace(".", "")
                when {
                    phone.isBlank() -> {
                        Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                    phone.length != 11 || !phone.startsWith("1") || !TextUtils.isDigitsOnly(phone) -> {
                        Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show()
                        return
                    }
                    else -> {
                        captcha(phone)
                    }
                }
            }
            R.id.btn_reset_password -> {
                // The text is taken as typed: separators are not stripped, and only the length and
                // the leading 1 are checked. This exact value is what the request sends and what
                // is returned on success.
                val phone = phoneEditText?.text.toString()
                when {
                    phone.isBlank() -> {
                        Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                    phone.length != 11 || !phone.startsWith("1") -> {
                        Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                when {
                    // Each field is checked in turn, and the first blank one stops with its own
                    // toast, so only one message shows per tap.
                    captchaEditText?.text.toString().isBlank() -> {
                        Toast.makeText(this, "图形验证码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                when {
                    passwordEditText?.text.toString().isBlank() -> {
                        Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // Checked against the list itself, because the request needs at least one mac to
                // send as a serial number.
                if (connectedDevices.isEmpty()) {
                    Toast.makeText(this, "必须至少连接一个小云合法蓝牙设备", Toast.LENGTH_SHORT).show()
                    return
                }
                val serialNumbers = mutableListOf<String>()
                // Each connected device's mac becomes one serial number, in list order.
                connectedDevices.forEach { serialNumbers.add(it.mac) }
                val captcha = captchaEditText?.text.toString()
                reset(phone, serialNumbers, captcha, passwordEditText?.text.toString())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 100 with RESULT_OK is forwarded; this screen then ends with
            // RESULT_OK but no extras.
            100 -> if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops broadcast-driven refreshes once the activity is destroyed.
        unregisterReceiver(bluetoothStateChangeReceiver)
    }

}
