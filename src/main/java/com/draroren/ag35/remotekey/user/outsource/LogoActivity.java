/*
 * Splash screen that, once the main thread idles, looks up a login source on a background thread
 * and routes the user onward. With no source, it waits 500 ms and opens GuideActivity or
 * UserActivity depending on a boolean preference. With a source, it runs the login on the main
 * thread. On a matching result code it saves the returned account data and opens a URI intent;
 * otherwise it opens UserActivity. Failures show a dialog offering retry or exit. Each success
 * path ends in launchTarget, which hides the loading bar and finishes this activity.
 */
package com.draroren.ag35.remotekey.user.outsource;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import c.a.b.b_2;
import c.a.g_2;

import com.StringDecoder;
import com.draroren.ag35.remotekey.base.data.DataManager;
import com.draroren.ag35.remotekey.base.data.bean.PhoneLoginBean;
import com.draroren.ag35.remotekey.user.R;
import com.draroren.ag35.remotekey.user.UserActivity;
import com.uber.autodispose.c_2;

public class LogoActivity extends AppCompatActivity {
    /**
     * Held in a field so onBackPressed can remove the same delayed callback that
     * fetchLoginInBackground posts.
     */
    private Runnable jumpRunnable;
    private final long delayMillis = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_logo);
        jumpRunnable = this::jumpToNextScreen;
        scheduleLoginCheck();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels a pending delayed jump, so leaving the splash with back does not later open
        // another screen.
        getWindow().getDecorView().removeCallbacks(jumpRunnable);
    }

    private void jumpToNextScreen() {
        SharedPreferences preferences = getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), MODE_PRIVATE);
        // The flag defaults to true when nothing is stored, so a first run with no saved value
        // goes to GuideActivity.
        boolean isFirst = preferences.getBoolean(StringDecoder.decode(new byte[]{}, ""), true);
        Intent intent = isFirst ? new Intent(this, GuideActivity.class) : new Intent(this, UserActivity.class);
        launchTarget(intent);
    }

    private String getStartAction() {
        return getIntent() == null ? null : getIntent().getAction();
    }

    private void launchTarget(Intent intent) {
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        String action = getStartAction();
        if (!TextUtils.isEmpty(action)) {
            // The entry action is passed along as an extra rather than as the new intent's action,
            // so the target intent keeps its own action.
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), action);
        }
        startActivity(intent);
        finish();
    }

    private void scheduleLogin(g_2<PhoneLoginBean> phoneLoginSingle) {
        // Posting runs requestLogin on the main thread, because this method is reached from the
        // background fetch as well as from the retry button.
        getWindow().getDecorView().post(() -> this.requestLogin(phoneLoginSingle));
    }

    private void requestLogin(g_2<PhoneLoginBean> phoneLoginBeanSingle) {
        // A null argument means a retry from the error dialog, so the login source is fetched
        // again from DataManager.
        if (phoneLoginBeanSingle == null) {
            phoneLoginBeanSingle = DataManager.getInstance(LogoActivity.this).getLoginSingle();
        }
        // The chain is given showLoading, handleLoginResult and showLoginError as its callbacks.
        phoneLoginBeanSingle.b(c.a.h.a_2.b())
                .a(c.a.a.b.a_2.a())
                .c(this::showLoading)
                .f()
                .a(c_2.a(com.uber.autodispose.android.lifecycle.a_2.a(LogoActivity.this)))
                .a(this::handleLoginResult, this::showLoginError);
    }

    private void showLoading(b_2 disposable) throws Exception {
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
    }

    private void handleLoginResult(PhoneLoginBean phoneLoginBean) throws Exception {
        // Only a result code equal to the expected value counts as success. Any other code still
        // moves on to UserActivity, but without saving login data.
        if (TextUtils.equals(phoneLoginBean.getCode(), StringDecoder.decode(new byte[]{}, ""))) {
            PhoneLoginBean.DatasBean data = phoneLoginBean.getDatas();
            DataManager.getInstance(null).saveLoginInfo(data.getToken(),
                    data.getServiceToken(), data.getServiceRefreshToken(), data.getPhone(),
                    data.getUserId(), data.getUserName(), data.getHeadImageUrl());
            final Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
            // The data URI is built by joining four string resources in this order: scheme,
            // separator, host and path prefix.
            intent.setData(Uri.parse(getString(com.draroren.ag35.remotekey.user.R.string.base_scheme)
                    + getString(com.draroren.ag35.remotekey.user.R.string.base_separator)
                    + getString(com.draroren.ag35.remotekey.user.R.string.base_host)
                    + getString(com.draroren.ag35.remotekey.user.R.string.base_path_prefix)));
            launchTarget(intent);
        } else {
            launchTarget(new Intent(LogoActivity.this, UserActivity.class));
        }
    }

    private void showLoginError(Throwable throwable) throws Exception {
        findViewById(R.id.loading_bar).setVisibility(View.GONE);
        new AlertDialog.Builder(LogoActivity.this)
                .setMessage(throwable.getMessage() + StringDecoder.decode(new byte[]{}, ""))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, ""), this::retryLogin)
                .setNegativeButton(StringDecoder.decode(new byte[]{}, ""), this::exitApp)
                .setCancelable(false)
                .show();
    }

    private void retryLogin(DialogInterface dialogInterface, int i) {
        scheduleLogin(null);
    }

    private void exitApp(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void scheduleLoginCheck() {
        Looper.myQueue().addIdleHandler(this::startLoginFlow);
    }

    private boolean startLoginFlow() {
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        // Use an asynchronous main-thread scheduler
        c.a.a.a.a_2.a(callable -> c.a.a.b.a_2.a(Looper.getMainLooper(), true));
        // The DataManager lookup runs off the main thread. Its outcome comes back through a
        // delayed post or through scheduleLogin.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this::fetchLoginInBackground);
        return false;
    }

    private void fetchLoginInBackground() {
        g_2<PhoneLoginBean> login = DataManager.getInstance(this).getLoginSingle();
        if (login == null) {
            // With no login source, the activity jumps to the guide or home screen after 500 ms.
            getWindow().getDecorView().postDelayed(jumpRunnable, delayMillis);
        } else {
            scheduleLogin(login);
        }
    }
}
