/*
 * Lets the user bind a vehicle by picking a province prefix from a spinner and typing a
 * six-character plate. onCreate sets up the input: the plate is upper-cased and capped at six
 * characters, Done or Enter hides the keyboard and cursor, a touch shows the cursor again, and the
 * spinner stores its choice in province. onClick routes the back and bind views. bindVehicle
 * checks the length, shows a progress dialog and sends a map of the user id, province plus plate
 * and an intent extra through DataManager. The reply is handled on the main thread, and a matching
 * code leads to a non-cancelable dialog that closes the screen.
 */
package com.draroren.ag35.remotekey.user.vehicle

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import io.reactivex.functions.Consumer

import com.StringDecoder
import com.google.android.material.snackbar.Snackbar
import com.draroren.ag35.remotekey.base.data.DataManager
import com.draroren.ag35.remotekey.base.data.bean.CommonBean
import com.draroren.ag35.remotekey.user.R

import android.widget.EditText
import android.widget.Spinner

/**
 * 绑定车辆
 */
class BindVehicleAct: AppCompatActivity(){
    /**
     * The getter calls findViewById on every access instead of caching the view.
     */
    private val edit_licence_plate: EditText get() = findViewById(R.id.edit_licence_plate)!!
    private val spinner_province: Spinner get() = findViewById(R.id.spinner_province)!!
    /**
     * Only the spinner listener sets this, and bindVehicle reads it, so the spinner must have
     * reported a selection before a bind or the lateinit access throws.
     */
    private lateinit var province:String
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_v_bind_act)
        //设置新车牌输入
        edit_licence_plate.apply {
            // AllCaps upper-cases typed letters and LengthFilter rejects anything past six
            // characters, so the length check in bindVehicle can only fail on short input.
            filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(6))
        }
        edit_licence_plate.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Matches the soft keyboard's Done action or a hardware Enter press. Returning
                // true consumes this event and every other editor action too.
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event?.action == KeyEvent.ACTION_DOWN && event?.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // 隐藏键盘
                    hideSoftKeyboard()
                    edit_licence_plate.isCursorVisible = false
                }
                return true
            }
        })
        //监听触摸 显示光标
        edit_licence_plate.setOnTouchListener(object :View.OnTouchListener{
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Only ACTION_DOWN restores the cursor. Returning false lets the EditText still
                // handle the touch, so focus and caret placement keep working.
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    edit_licence_plate.isCursorVisible = true
                }
                return false
            }
        })

        spinner_province.onItemSelectedListener = object :AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Adapter items are cast to String, and the chosen text becomes the prefix of the
                // submitted plate.
                province = spinner_province.adapter.getItem(position) as String
            }
        }
    }
    /**
     * Dispatches by view id: back finishes the Activity, bind starts the request, and other ids
     * are ignored.
     */
    fun onClick(view: View){
        when(view.id){
            R.id.base_back ->finish()
            R.id.v_bind ->bindVehicle()
        }
    }
    private fun bindVehicle(){
        val plate=edit_licence_plate.text
        // For example, "A12" has length 3, so a snackbar is shown and nothing is sent. Only
        // exactly six characters pass, because the filter allows no more.
        if (plate.length<6){
            val text=StringDecoder.decode(byteArrayOf(), "")
            Snackbar.make(edit_licence_plate, text, Snackbar.LENGTH_SHORT).show()
            return
        }
        // The dialog stays up until handleResult or handleError dismisses it.
        val dialog=ProgressDialog.show(this, null, StringDecoder.decode(byteArrayOf(), ""))
        val map=mutableMapOf<String, String?>()
        map[StringDecoder.decode(byteArrayOf(), "")]=DataManager.getInstance(null).id
        map[StringDecoder.decode(byteArrayOf(), "")]=province+ plate
        map[StringDecoder.decode(byteArrayOf(), "")]=intent.getStringExtra(StringDecoder.decode(byteArrayOf(), ""))
        // The request runs on the io scheduler and its callbacks on the main thread. AutoDispose
        // ends the subscription with the Activity lifecycle, so callbacks never reach a destroyed
        // screen.
        val req=DataManager.getInstance(null).bindVehicle(map).
                subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .`as`(com.uber.autodispose.AutoDispose.autoDisposable<CommonBean>(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
        fun handleResult(b:CommonBean){
            dialog.dismiss()
            // Any other code only dismisses the progress dialog, and no message is shown.
            if (b.code!=StringDecoder.decode(byteArrayOf(), "")){
                return
            }
            // Not cancelable, so the user must press the button, which finishes the Activity.
            AlertDialog.Builder(this@BindVehicleAct).setMessage(StringDecoder.decode(byteArrayOf(), ""))
                    .setPositiveButton(StringDecoder.decode(byteArrayOf(), "")){ _, _ ->
                        finish()
                    }
                    .setCancelable(false).show()
        }
        fun handleError(e:Throwable){
            dialog.dismiss()
            // Shows the throwable's message in a plain dialog and leaves the screen open for
            // another attempt.
            AlertDialog.Builder(this@BindVehicleAct).setMessage(e.message).show()
        }
        req.subscribe(Consumer<CommonBean>{handleResult(it)},Consumer<Throwable>{handleError(it)})
    }
    private fun hideSoftKeyboard() {
        // The service name comes from StringDecoder, and the result is cast to InputMethodManager.
        val imm = getSystemService(StringDecoder.decode(byteArrayOf(), "")) as InputMethodManager
        imm.hideSoftInputFromWindow((edit_licence_plate).getWindowToken(), 0)
    }
}
