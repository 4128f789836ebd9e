/*
 * Shows the home fragment once the main thread first goes idle after creation. About 600 ms later
 * it checks connectivity and shows a message dialog when there is no usable network. The idle
 * handler and the delayed post keep both steps out of onCreate itself.
 */
package com.draroren.ag35.remotekey.user;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.StringDecoder;
import com.draroren.ag35.remotekey.user.ui.home.UserHomeFragment;

public class UserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler returns false, which removes it from the queue, so the fragment is added
        // only on the first idle pass.
        Looper.myQueue().addIdleHandler(this::showHomeFragment);
    }

    private boolean showHomeFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(com.draroren.ag35.remotekey.user.R.anim.base_open_enter,
                        com.draroren.ag35.remotekey.user.R.anim.base_open_exit,
                        com.draroren.ag35.remotekey.user.R.anim.base_close_enter,
                        com.draroren.ag35.remotekey.user.R.anim.base_close_exit)
                .replace(android.R.id.content, new UserHomeFragment())
                .commit();
        // This is the delay before the network check. showNetworkDialog returns early if the
        // activity has since started finishing or been destroyed, because a dialog needs a live
        // window.
        getWindow().getDecorView().postDelayed(this::showNetworkDialog, 600);
        return false;
    }

    private void showNetworkDialog() {
        if (isFinishing() || isDestroyed()) return;
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(StringDecoder.decode(new byte[]{}, ""));
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null result means there is no active network at all. An active but unavailable network
        // gets the same dialog.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            new AlertDialog.Builder(this)
                    .setMessage(StringDecoder.decode(new byte[]{}, ""))
                    .show();
        }
    }
}
