/*
 * Shows the contact list and connects it to a shared CallPadView. onViewCreated adds a
 * ContactViewPage once READ_CONTACTS is granted, registers this fragment as the pad's callback,
 * and makes the fab toggle the pad. The pad callbacks show or hide the contact quick bar, filter
 * the list by the typed number, and place a call when CALL_PHONE is granted. Until the contact
 * page exists, every callback that uses it does nothing, because all of them use safe calls.
 */
package cn.eltalor.carassist.brackethome.yun.tel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.eltalor.carassist.brackethome.yun.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnOkButtonClickListener
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadControlCallback
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView
import com.draroren.carassist.bt.contacts.contactList.ContactViewPage
import com.draroren.carassist.bt.contacts.utils.PhoneUtils

class TelMainActivityFragment : Fragment(), CallPadControlCallback {

    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Stays null until READ_CONTACTS is granted, either in onViewCreated or in the permission
     * callback.
     */
    private var mContactPage: ContactViewPage? = null
    /**
     * Assigned in onViewCreated; onCallOut uses it, so that callback must not run before the view
     * is created.
     */
    private lateinit var mContext: Context

    override fun onHideCallPad() {
        mContactPage?.showContactQuickBar()
        // When the pad closes, this restores the quick bar and calls filterResult with null, the
        // counterpart of the filter set in onPhoneNumberChanged.
        mContactPage?.filterResult(null)
    }

    override fun onShowCallPad() {
        mContactPage?.hideContactQuickBar()
    }

    override fun onCallOut(phoneNumber: String?) {
        // The contact data is refreshed before the permission check, so it refreshes even when the
        // call cannot be placed.
        mContactPage?.refreshContactData()
        if (ActivityCompat.checkSelfPermission(this.requireContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            PhoneUtils.callPhone(mContext, phoneNumber, phoneNumber)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this.requireActivity(), Manifest.permission.CALL_PHONE)) {
            CommonDialog.show(parentFragmentManager, "需要拨打电话权限", "授予权限之后才能拨打电话",
                object : OnOkButtonClickListener {
                    override fun onOkClick() {
                        // Fragment.requestPermissions sends the result to this fragment's
                        // onRequestPermissionsResult, which handles only 0x07e2, so granting
                        // CALL_PHONE does not place the pending call; the user has to call out
                        // again.
                        requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 0x07e7)
                    }
                })
        } else {
            Toast.makeText(mContext, "需要拨打电话权限来打电话", Toast.LENGTH_LONG).show()
            mHandler.postDelayed({
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 0x07e7)
            }, 3_000)
        }
    }

    override fun onPhoneNumberChanged(phoneNumber: String?) {
        mContactPage?.filterResult(phoneNumber)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tel_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val flContent = view.findViewById<ViewGroup>(R.id.fl_content)!!
        // Stored here so the callbacks can use the context without calling requireContext.
        mContext = view.context
        if (ActivityCompat.checkSelfPermission(this.requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            mContactPage = ContactViewPage(this, layoutInflater)
            flContent.addView(mContactPage!!.view)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this.requireActivity(), Manifest.permission.READ_CONTACTS)) {
            CommonDialog.show(parentFragmentManager, "需要读取联系人权限", "授予权限之后才能显示联系人列表",
                object : OnOkButtonClickListener {
                    override fun onOkClick() {
                        requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0x07e2)
                    }
                })
        } else {
            Toast.makeText(mContext, "需要读取联系人权限来显示联系人列表", Toast.LENGTH_LONG).show()
            mHandler.postDelayed({
                // The fragment may be detached after 3000 ms, and a detached fragment's
                // requestPermissions throws IllegalStateException, so isAdded guards the call.
                if (isAdded) requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0x07e2)
            }, 3_000)
        }
        // getInstance returns the pad for this context, and registering this fragment as its
        // callback routes the pad's events into the overrides above.
        CallPadView.getInstance(view.context).setmarginBottom(0)
        CallPadView.getInstance(view.context).setCallPadControlCallBack(this)
        requireView().findViewById<FloatingActionButton>(R.id.fab)!!.setOnClickListener {
            // launchWhenResumed holds the toggle until the fragment is resumed, so a tap that
            // arrives while it is not resumed runs later instead of being lost.
            lifecycleScope.launchWhenResumed {
                CallPadView.getInstance(it.context).toggleCallPad()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant creates the contact page; if the view is already gone, the page is still
        // assigned to mContactPage but is not added to fl_content.
        if (requestCode == 0x07e2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mContactPage = ContactViewPage(this, layoutInflater)
                view?.findViewById<ViewGroup>(R.id.fl_content)?.addView(mContactPage!!.view)
            }
        }
    }
}
