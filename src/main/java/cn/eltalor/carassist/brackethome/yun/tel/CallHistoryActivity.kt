/*
 * Shows the call-log list in the fl_content container once READ_CALL_LOG is granted, and asks for
 * that permission first when it is not. onCreate sets up the toolbar, then takes one of three
 * paths: show the list at once, show a dialog whose OK button requests the permission, or show a
 * toast and request after a delay. A grant comes back through onRequestPermissionsResult, which
 * calls show for the matching request code. The call pad callbacks are all empty, so call pad
 * events do nothing on this screen.
 */
package cn.eltalor.carassist.brackethome.yun.tel

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import cn.eltalor.carassist.brackethome.yun.R
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnOkButtonClickListener
import com.draroren.carassist.bt.common.util.StatusBarUtil
import com.draroren.carassist.bt.contacts.callHistory.CallHistoryViewPage
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadControlCallback

class CallHistoryActivity : AppCompatActivity(), CallPadControlCallback {
    /**
     * Bound to the main looper so the delayed permission request below runs on the UI thread.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#5168E0"))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // With the home icon hidden and the title empty, the toolbar shows only the custom back
        // arrow.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setTitle("")
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_back)
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            show()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)) {
            CommonDialog.show(
                this@CallHistoryActivity.supportFragmentManager,
                "需要读取通话记录权限",
                "授予权限之后才能显示通话记录列表",
                object : OnOkButtonClickListener {
                    override fun onOkClick() {
                        ActivityCompat.requestPermissions(this@CallHistoryActivity, arrayOf(Manifest.permission.READ_CALL_LOG), 0x07e2)
                    }
                }
            )
        } else {
            Toast.makeText(this, "需要读取通话记录权限来显示通话记录列表", Toast.LENGTH_LONG).show()
            // The request waits 3000 ms so the long toast is visible before the system permission
            // dialog covers it.
            mHandler.postDelayed({
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CALL_LOG), 0x07e2)
            }, 3_000)
        }
    }

    /**
     * Each call builds a new CallHistoryViewPage and adds its view to fl_content; it is reached
     * either from onCreate or from a successful grant.
     */
    private fun show() {
        val callHistory = CallHistoryViewPage(this, layoutInflater)
        findViewById<ViewGroup>(R.id.fl_content)!!.addView(callHistory.view)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the code sent by this activity is handled; a denial or an empty result array, such
        // as a cancelled request, leaves the content area empty.
        if (requestCode == 0x07e2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * This activity takes no action on call pad events, so all four callbacks are empty.
     */
    override fun onShowCallPad() {
        //NO-OP
    }

    override fun onHideCallPad() {
        //NO-OP
    }

    override fun onCallOut(phoneNumber: String?) {
        //NO-OP
    }

    override fun onPhoneNumberChanged(phoneNumber: String?) {
        //NO-OP
    }
}
