/*
 * Handles the account-deletion request result. The waiting dialog is dismissed first; code 0 then
 * finishes AccountDeleteActivity with RESULT_OK. Other codes show the server's desc in a dialog,
 * and HTTP errors or failures show a toast.
 */
package com.draroren.carassist.bt.profile

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.draroren.carassist.bt.dialog.CommonDialogFragment
import com.draroren.carassist.bt.net.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteAccountCallback(
    private val dialog: DialogFragment,
    private val activity: AccountDeleteActivity
) : Callback<BaseResponse> {
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        dialog.dismiss()
        if (response.isSuccessful) {
            val resp = response.body()
            val code = resp?.code
            if (code == 0) {
                // RESULT_OK is what the activity's caller receives as its result.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                // A null body or null desc falls back to the generic unknown-error text.
                val desc = resp?.desc ?: "未知错误"
                CommonDialogFragment.show(activity.supportFragmentManager, "提示", desc)
            }
        } else {
            Toast.makeText(activity, "HTTP请求错误" + response.code(), Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        dialog.dismiss()
        Toast.makeText(activity, "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
    }
}
