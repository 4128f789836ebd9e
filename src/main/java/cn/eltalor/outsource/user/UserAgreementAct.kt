/*
 * Hosts the UserAgreement fragment in the content area, passing along the "index" extra given to
 * start. The fragment transaction is queued as an idle handler, so it runs only once the main
 * looper has no pending messages.
 */
package cn.eltalor.outsource.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import cn.eltalor.outsource.R

class UserAgreementAct : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "index" extra defaults to 0, which selects the disclaimer.
        Looper.myQueue().addIdleHandler {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.base_open_enter, R.anim.base_open_exit,
                    R.anim.base_close_enter, R.anim.base_close_exit
                )
                .replace(
                    android.R.id.content,
                    UserAgreement.newInstance(
                        intent.getIntExtra("index", 0)
                    )
                )
                .commitAllowingStateLoss()
            // Returning false removes this idle handler after its first run, so the fragment is
            // added once per onCreate.
            false
        }
    }

    companion object {
        /**
         * Opens the agreement page: index 0 is the disclaimer, any other value the privacy policy.
         */
        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, UserAgreementAct::class.java).putExtra("index", index))
        }
    }
}
