/*
 * Shows one vehicle passed in through the launching intent and lets its owner share access to it,
 * revoke other users' access, or unbind it. After the first layout the activity loads the
 * vehicle's main user, then the list of sub-users, and fills a swipeable container with one row
 * per sub-user before animating the card in. The shared `mainUser` field decides which actions are
 * allowed: sharing, revoking and unbinding only proceed when its phone equals the phone stored in
 * `DataManager`. Unbinding uses a dialog whose captcha request, countdown and submit calls all
 * share one `CompositeDisposable`, so closing the dialog cancels every one of them. Network and
 * bitmap work runs on RxJava schedulers, and AutoDispose ties it to the activity lifecycle.
 */
package com.draroren.ag35.remotekey.user.vehicle

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import io.reactivex.Observable
import io.reactivex.Single

import com.StringDecoder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.draroren.ag35.remotekey.base.R as BaseR
import com.draroren.ag35.remotekey.base.data.DataManager
import com.draroren.ag35.remotekey.base.data.bean.CaptchaBean
import com.draroren.ag35.remotekey.base.data.bean.CommonBean
import com.draroren.ag35.remotekey.base.data.bean.FindAllUsersBean
import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean
import com.draroren.ag35.remotekey.base.data.bean.FindMainUserBean
import com.draroren.ag35.remotekey.user.R
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers


import java.util.concurrent.TimeUnit

class VehicleInfoAct : AppCompatActivity(), View.OnClickListener {

    /**
     * Each of these getters calls findViewById on every access and does not cache the view; `!!`
     * throws if the id is missing from the layout.
     */
    private val v_v: View get() = findViewById(R.id.v_v)!!
    private val v_root: View get() = findViewById(R.id.v_root)!!
    private val v_loading: View get() = findViewById(R.id.v_loading)!!
    private val v_unbind: View get() = findViewById(R.id.v_unbind)!!
    private val v_v_container: CancelGrantLayout get() = findViewById(R.id.v_v_container)!!
    private val v_v_txt_host: TextView get() = findViewById(R.id.v_v_txt_host)!!
    private val v_v_txt_license_plate: TextView get() = findViewById(R.id.v_v_txt_license_plate)!!
    private val v_option_txt_brand: TextView get() = findViewById(R.id.v_option_txt_brand)!!
    private val v_option_txt_model: TextView get() = findViewById(R.id.v_option_txt_model)!!
    private val v_option_txt_date: TextView get() = findViewById(R.id.v_option_txt_date)!!
    private val v_option_txt_mileage: TextView get() = findViewById(R.id.v_option_txt_mileage)!!
    private val v_option_txt_city: TextView get() = findViewById(R.id.v_option_txt_city)!!
    private val v_option_txt_vin: TextView get() = findViewById(R.id.v_option_txt_vin)!!
    private val v_option_txt_engine: TextView get() = findViewById(R.id.v_option_txt_engine)!!

    /**
     * The launching intent must carry the vehicle under the decoded key, otherwise the cast throws
     * on first access.
     */
    private val vehicle: FindAllVehicleBean.DatasBean by lazy {
        intent.getParcelableExtra<Parcelable>(StringDecoder.decode(byteArrayOf(), "")) as FindAllVehicleBean.DatasBean
    }

    /**
     * These lateinit fields belong to the unbind dialog and are only assigned in showUnbindDialog,
     * so nothing may touch them before that dialog has been opened.
     */
    private lateinit var captchaInput: EditText
    private lateinit var captchaPresenter: CompositeDisposable
    private lateinit var confirmButton: Button
    private lateinit var cancelButton: Button
    /**
     * Holds the code returned by the captcha request; the typed input must equal it before confirm
     * is enabled, and submitUnbind sends it.
     */
    private var captchaCode: String? = null
    private lateinit var resendView: TextView
    private lateinit var unbindProgress: View
    private lateinit var infoView: TextView

    /**
     * Built once by showShareDialog and reused on later shares, along with the two views looked up
     * inside it.
     */
    private var shareDialog: Dialog? = null
    private var progressView: View? = null
    private var shareImage: ImageView? = null
    private var mainUser: FindMainUserBean.DatasBean? = null

    /**
     * Time of the last unbind tap, including tapped-but-ignored ones, used to debounce
     * showUnbindDialog.
     */
    private var lastClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, BaseR.color.base_colorAccent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setContentView(R.layout.user_vehicle_info_act)
        // The card starts invisible at zero scale; playEnterAnimation grows it only after the
        // sub-users load successfully.
        v_v.scaleX = 0f
        v_v.scaleY = 0f
        // Defers the network load until the main queue first goes idle after onCreate; returning
        // false removes the handler, so the load runs once per creation.
        Looper.myQueue().addIdleHandler {
            loadHostInfo()
            return@addIdleHandler false
        }
        bindVehicleInfo()
    }

    private fun bindVehicleInfo() {
        v_v_txt_license_plate.text = vehicle.licensePlate
        v_option_txt_brand.text = vehicle.brand
        v_option_txt_model.text = vehicle.model
        v_option_txt_date.text = vehicle.departureTime
        v_option_txt_mileage.text = vehicle.drivingMileage
        v_option_txt_city.text = vehicle.area
        v_option_txt_vin.text = vehicle.vin
        v_option_txt_engine.text = vehicle.engineNumber
    }

    /**
     * Receives the sub-user list on the main thread as the final consumer of loadHostInfo's chain.
     */
    private inner class SubUserConsumer : Consumer<FindAllUsersBean> {

        override fun accept(t: FindAllUsersBean) {
            showSubUsers(t)
        }

        /**
         * Hands the sub-user's userId to cancelGrant together with the clicked view's parent,
         * which cancelGrant removes from the container once the server confirms.
         */
        inner class CancelClickListener(private val bean: FindAllUsersBean.DatasBean) :
            View.OnClickListener {
            override fun onClick(view: View) {
                cancelGrant(bean.userId, view.parent as View)
            }
        }

        private fun showSubUsers(bean: FindAllUsersBean) {
            v_loading.visibility = View.GONE
            // Only a response whose code equals the decoded success constant builds rows; anything
            // else shows its message in a dialog and the card stays hidden.
            if (StringDecoder.decode(byteArrayOf(), "") == bean.code) {
                for (user in bean.datas) {
                    // The main user also appears in the list but gets no row of their own; while
                    // mainUser is still null, no entry is skipped.
                    if (user.phone == mainUser?.phone) {
                        continue
                    }
                    val view = layoutInflater.inflate(
                        R.layout.user_v_info_item_subuser,
                        v_v_container, false
                    )
                    // Shows the phone's first three characters and its characters from index 7 on,
                    // placed into a decoded format string.
                    view.findViewById<TextView>(R.id.v_info_item_subuser)!!.text =
                        String.format(
                            StringDecoder.decode(byteArrayOf(), ""),
                            user.phone.substring(0, 3),
                            user.phone.substring(7)
                        )
                    // Each row starts shifted 78dp to the right.
                    val offset =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78f, resources.displayMetrics)
                    val cancel: TextView = view.findViewById(R.id.v_info_item_cancel)!!
                    view.translationX = offset
                    // Inserting at index 1 keeps child 0 in place and puts each new row above the
                    // rows added before it, so rows appear in reverse list order.
                    v_v_container.addView(view, 1)
                    // only the main user may revoke the grants of the sub users
                    if (DataManager.getInstance(null).phone == mainUser?.phone) {
                        v_v_container.enableSwipe()
                        cancel.setOnClickListener(CancelClickListener(user))
                    }
                }
                // Runs once, after all rows are added, and only on the success branch.
                playEnterAnimation()
            } else {
                AlertDialog.Builder(this@VehicleInfoAct).setMessage(bean.msg).show()
            }
        }
    }

    private fun playEnterAnimation() {
        // Pivot at the right edge and vertical middle. The card starts half the root's width to
        // the right and one card height up, then springs back to scale 1 at its own place over
        // 1400 ms.
        v_v.pivotX = v_v.width.toFloat()
        v_v.pivotY = (v_v.height shr 1).toFloat()
        v_v.translationX = (v_root.width shr 1).toFloat()
        v_v.translationY = -v_v.height.toFloat()
        v_v.animate().setInterpolator(OvershootInterpolator())
            .setDuration(1400L)
            .scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).start()
    }

    private fun loadHostInfo() {
        DataManager.getInstance(this).findMainUser(null, vehicle.vin)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(Consumer<FindMainUserBean> {
                // Takes the first entry as the main user. It runs on the main thread because it
                // writes to views and to the mainUser field read by onClick.
                mainUser = it.datas[0]
                // The unbind control is enabled only when the signed-in phone is the main user's.
                if (mainUser?.phone == DataManager.getInstance(null).phone) {
                    v_unbind.isEnabled = true
                }
                v_v_txt_host.text =
                    String.format(
                        StringDecoder.decode(byteArrayOf(), ""),
                        mainUser?.phone?.substring(0, 3),
                        mainUser?.phone?.substring(7)
                    )
            })
            .observeOn(Schedulers.io())
            .flatMap(Function<FindMainUserBean, Single<FindAllUsersBean>> {
                // The sub-user request depends on the main-user call only for ordering; it uses
                // the vehicle's VIN again, not anything from that result.
                DataManager.getInstance(this).findAllUsers(vehicle.vin)
            })
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(Consumer<Disposable> {
                // Sits downstream of subscribeOn, so it runs on the subscribing (main) thread and
                // can touch the view safely.
                v_loading.visibility = View.VISIBLE
            })
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<SingleSubscribeProxy<FindAllUsersBean>>(
                autoDisposable(from(this))
            )
            .subscribe(SubUserConsumer(), Consumer<Throwable> {
                // An error from either request lands here, which hides the spinner and shows the
                // throwable's message.
                v_loading.visibility = View.GONE
                AlertDialog.Builder(this).setMessage(it.message).show()
            })
    }

    /**
     * A modal progress dialog blocks further taps until the request ends; both the success and
     * error paths dismiss it.
     */
    private fun cancelGrant(grantId: String, view: View) {
        val dialog = ProgressDialog.show(this, null, StringDecoder.decode(byteArrayOf(), ""))
        DataManager.getInstance(null).cancelVehicleGrant(grantId, vehicle.vin, vehicle.appId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<SingleSubscribeProxy<CommonBean>>(
                autoDisposable(from(this))
            )
            .subscribe({
                dialog.dismiss()
                if (StringDecoder.decode(byteArrayOf(), "") == it.code) {
                    // Removes the row only on the success code; any other code leaves the row and
                    // shows the server message.
                    v_v_container.removeView(view)
                } else {
                    Snackbar.make(
                        v_v_container,
                        it.msg,
                        BaseTransientBottomBar.LENGTH_LONG
                    ).show()
                }
            }, {
                dialog.dismiss()
                Snackbar.make(
                    v_v_container,
                    "${it.message}",
                    BaseTransientBottomBar.LENGTH_LONG
                ).show()
            })
    }

    private fun loadShareQrCode() {
        // Concatenates decoded separators with the main user's id, the VIN and the app id. onClick
        // only calls this when mainUser is non-null, so the id is never the text "null" there.
        val content = "${StringDecoder.decode(byteArrayOf(), "")}${mainUser?.userId}${StringDecoder.decode(byteArrayOf(), "")}${vehicle.vin}${StringDecoder.decode(byteArrayOf(), "")}${vehicle.appId}"
        // Requested bitmap size: 144dp converted to pixels for the current screen density.
        val dp =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144f, resources.displayMetrics)
            .toInt()
        // The callable runs on the computation scheduler; a null Bitmap or an error closes the
        // share dialog instead of showing an image.
        Single.fromCallable(ShareQrCodeCallable(content, dp))
            .subscribeOn(Schedulers.computation())
            .doOnSubscribe(Consumer<Disposable> {
                // Runs on the subscribing thread and receives the subscription's Disposable, which
                // the dialog's negative button uses to abandon the pending bitmap work.
                showShareDialog(it)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<SingleSubscribeProxy<Bitmap?>>(
                autoDisposable(from(this))
            )
            .subscribe({
                showShareImage(it)
            }, {
                shareDialog?.dismiss()
            })
    }

    /**
     * Negative-button handler of the share dialog; disposing stops delivery of a bitmap still
     * being produced.
     */
    private inner class ShareClickListener(private val disposable: Disposable)

        : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            disposable.dispose()
        }
    }

    private fun showShareDialog(disposable: Disposable) {
        val dialog = shareDialog
        // First call builds the non-cancelable dialog and keeps references to its spinner and
        // image. Later calls show the same dialog again and switch it back to the loading state.
        if (dialog == null) {
            val newDialog = AlertDialog.Builder(this)
                .setView(R.layout.user_v_info_dlg_share)
                .setTitle(StringDecoder.decode(byteArrayOf(), ""))
                .setNegativeButton(
                    StringDecoder.decode(byteArrayOf(), ""),
                    ShareClickListener(disposable)
                )
                .setCancelable(false)
                .show()
            shareDialog = newDialog
            progressView = newDialog.findViewById(R.id.loading_bar)
            shareImage = newDialog.findViewById(R.id.share_img)
        } else {
            if (!dialog.isShowing)
                dialog.show()
            progressView?.visibility = View.VISIBLE
            shareImage?.visibility = View.GONE
        }
    }

    private fun showShareImage(bitmap: Bitmap?) {
        if (bitmap != null) {
            progressView?.visibility = View.GONE
            shareImage?.visibility = View.VISIBLE
            // If the image view was not found, the Elvis branch closes the dialog rather than
            // leaving a spinner that never ends.
            shareImage?.setImageBitmap(bitmap) ?: shareDialog?.dismiss()
        } else {
            shareDialog?.dismiss()
        }
    }

    private fun showUnbindDialog() {
        val current = System.currentTimeMillis()
        val delta = current - lastClickTime
        lastClickTime = current
        // Taps less than 1000 ms apart are ignored. Ignored taps also reset the timer, so steady
        // rapid tapping keeps being ignored; the very first tap always passes because
        // lastClickTime starts at 0.
        if (delta < 1000L) return
        // Each opening gets a fresh container, and the dismiss listener clears it, cancelling the
        // countdown and any captcha or unbind request started from this dialog.
        captchaPresenter = CompositeDisposable()
        val dialog = AlertDialog.Builder(this)
            .setTitle(StringDecoder.decode(byteArrayOf(), ""))
            .setView(R.layout.user_v_info_dlg_unbind)
            .setNegativeButton(StringDecoder.decode(byteArrayOf(), ""), null)
            .setPositiveButton(StringDecoder.decode(byteArrayOf(), ""), null)
            .setCancelable(false)
            .show().apply {
                setOnDismissListener {
                    captchaPresenter.clear()
                }
            }
        // The buttons are built with null listeners and given their own click listeners after
        // show(), so tapping confirm no longer closes the dialog automatically and the code
        // decides when to dismiss it.
        cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        confirmButton.setOnClickListener {
            // The confirm button has two modes, chosen by its label. When the label equals the
            // decoded constant, the dialog closes and the activity finishes. Otherwise both
            // buttons are locked and the captcha is submitted.
            if (confirmButton.text == StringDecoder.decode(byteArrayOf(), "")) {
                dialog.dismiss()
                finish()
            } else {
                it.isEnabled = false
                cancelButton.isEnabled = false
                infoView.text = ""
                submitUnbind()
            }
        }
        // Stays disabled until the typed text matches captchaCode.
        confirmButton.isEnabled = false
        resendView = dialog.findViewById(R.id.unbind_captcha)!!
        resendView.setOnClickListener {
            // The resend control stays disabled and grey until resetResendView runs, either when
            // the countdown ends or when the captcha request fails.
            it.isEnabled = false
            resendView.setTextColor(Color.GRAY)
            infoView.text = ""
            startCaptchaCountdown()
        }
        infoView = dialog.findViewById(R.id.unbind_info)!!
        unbindProgress = dialog.findViewById(R.id.unbind_loading)!!
        captchaInput = dialog.findViewById(R.id.unbind_edit)!!
        captchaInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the field only clears the message; it leaves confirm in whatever state
                // it was.
                if (s?.length == 0) {
                    infoView.text = ""
                    return
                }
                // If no captcha has arrived, captchaCode is null, the safe call yields null rather
                // than true, and the mismatch message is shown.
                if (captchaCode?.equals(s?.toString()) == true) {
                    infoView.text = ""
                    confirmButton.isEnabled = true
                } else {
                    infoView.text = StringDecoder.decode(byteArrayOf(), "")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun submitUnbind() {
        DataManager.getInstance(null).unbindVehicle(captchaCode, vehicle.vin)
            .subscribeOn(Schedulers.io()).doOnSubscribe(Consumer<Disposable> {
                captchaPresenter.add(it)
                unbindProgress.visibility = View.VISIBLE
            }).observeOn(AndroidSchedulers.mainThread())
            .`as`<SingleSubscribeProxy<CommonBean>>(autoDisposable(from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({
                unbindProgress.visibility = View.INVISIBLE
                // Confirm is re-enabled on every outcome. After a success it is relabelled, so its
                // next tap takes the finish branch of its click listener.
                confirmButton.isEnabled = true
                if (StringDecoder.decode(byteArrayOf(), "") == it.code) {
                    confirmButton.text = StringDecoder.decode(byteArrayOf(), "")
                    infoView.text = StringDecoder.decode(byteArrayOf(), "")
                    infoView.setTextColor(ContextCompat.getColor(this, BaseR.color.base_colorAccent))
                } else {
                    infoView.text = it.msg
                    // On a failed code or an error, cancel is unlocked again so the user can close
                    // the dialog or retry.
                    cancelButton.isEnabled = true
                }
            }, {
                unbindProgress.visibility = View.INVISIBLE
                confirmButton.isEnabled = true
                cancelButton.isEnabled = true
                infoView.text = it.message
            })
    }

    private fun startCaptchaCountdown() {
        // Emits 0 through 120, the first value immediately and then one per second on the
        // computation scheduler, so the label counts down from 120 to 0 in about two minutes.
        Observable.intervalRange(0L, 121L, 0L, 1L, TimeUnit.SECONDS)
            .doOnSubscribe(Consumer<Disposable> { countdown ->
                captchaPresenter.add(countdown)
                // The captcha request starts at the moment the countdown is subscribed; both
                // disposables go into the dialog's container.
                DataManager.getInstance(null).commonCaptcha(StringDecoder.decode(byteArrayOf(), ""))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(Consumer<Disposable> { request ->
                        captchaPresenter.add(request)
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`<SingleSubscribeProxy<CaptchaBean>>(autoDisposable(from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe({ res ->
                        if (res.code == StringDecoder.decode(byteArrayOf(), "")) {
                            // Only a success code stores the captcha; the countdown keeps running
                            // so the user cannot request another one before it ends.
                            captchaCode = res.datas
                        } else {
                            // Clearing the container disposes the running countdown along with the
                            // request, and the resend control is reset at once.
                            captchaPresenter.clear()
                            resetResendView()
                            infoView.text = res.msg
                        }
                    }, { error ->
                        captchaPresenter.clear()
                        resetResendView()
                        infoView.text = error.message
                    })
            })
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<ObservableSubscribeProxy<Long>>(
                autoDisposable(from(this, Lifecycle.Event.ON_DESTROY))
            )
            .subscribe({
                // Example: after 30 ticks it = 30, so 90 goes into the decoded format; the final
                // tick, it = 120, gives 0 and resets the control.
                val count = 120 - it
                if (count <= 0) {
                    resetResendView()
                } else {
                    resendView.text = String.format(StringDecoder.decode(byteArrayOf(), ""), count)
                }
            })
    }

    /**
     * Puts the resend control back to its clickable state, with the decoded label and the accent
     * color.
     */
    private fun resetResendView() {
        resendView.isEnabled = true
        resendView.text = StringDecoder.decode(byteArrayOf(), "")
        resendView.setTextColor(ContextCompat.getColor(this, BaseR.color.base_colorAccent))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_back -> finish()
            R.id.v_share -> {
                // Share does nothing until loadHostInfo has set mainUser. A user who is not the
                // main user only gets a message dialog.
                if (mainUser != null) {
                    val phone = mainUser?.phone
                    if (phone == DataManager.getInstance(null).phone) {
                        loadShareQrCode()
                    } else {
                        AlertDialog.Builder(this)
                            .setMessage(StringDecoder.decode(byteArrayOf(), ""))
                            .show()
                    }
                }
            }
            R.id.v_unbind -> showUnbindDialog()
        }
    }
}
