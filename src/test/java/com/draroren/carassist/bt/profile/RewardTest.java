/*
 * Checks the purchase flow of the reward dialog: a signed-in user taps the code picture, an order
 * is placed with the test server, and payment goes through PayTask, whose answer PaidAlipay
 * decides. Unpaid is the default and is reset after each test, so only a test that calls
 * PaidAlipay.pay() sees the dialog report payment.
 */
package com.draroren.carassist.bt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.eltalor.carassist.TestServer;

import com.alipay.sdk.app.PaidAlipay;
import com.alipay.sdk.app.PayTask;
import com.draroren.carassist.bt.common.http.RetrofitManager;
import com.draroren.carassist.bt.common.http.TokenUtil;
import com.draroren.carassist.bt.profile.reward.v.CodePictureShowDialog;
import com.draroren.carassist.v.PayResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Rewards and purchase: the order is placed, the billing stand-in answers unpaid, nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @After
    public void unpaid() {
        // Without this reset, a paid state set by one test would carry over into the next test run
        // in this class.
        PaidAlipay.reset();
    }

    /** Signs in on the server stand-in and keeps the token, as the login screen does. */
    private static void signIn() throws Exception {
        // Calls the same sign-in endpoint the login screen uses, so later requests from the dialog
        // carry a valid token.
        HttpURLConnection c = (HttpURLConnection) new URL(RetrofitManager.INSTANCE.getURL()
                + "/xiaoyun/api/user/app/sign/?account=13800000001&password=pass1234").openConnection();
        c.setRequestMethod("PUT");
        // Opening and closing the output stream sends the PUT with an empty body before the
        // response is read.
        c.setDoOutput(true);
        c.getOutputStream().close();
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The token is read from data.token in the JSON answer, and it is set only after
            // TokenUtil has been initialised with the application.
            TokenUtil.INSTANCE.init(RuntimeEnvironment.getApplication());
            TokenUtil.INSTANCE.setToken(answer.getJSONObject("data").getString("token"));
        }
    }

    private static boolean buy() throws Exception {
        signIn();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CodePictureShowDialog dialog = CodePictureShowDialog.Companion.show(host.getSupportFragmentManager());
        // Lets the dialog fragment attach and build its views before getDialog() is used.
        ShadowLooper.idleMainLooper();
        final boolean[] paid = new boolean[1];
        dialog.setOnPaySuccessListener(() -> paid[0] = true);
        View picture = dialog.getDialog().findViewById(R.id.iv_picture);
        ((View) picture.getParent()).performClick();
        TestServer.await(() -> paid[0]);
        // let a late answer arrive too
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return paid[0];
    }

    @Test
    public void unpaidOrderUnlocksNothing() throws Exception {
        assertFalse(buy());
        PayResult result = new PayResult(new PayTask(null).payV2("order", true));
        // Calling PayTask directly shows its raw answer in the unpaid state: the status that
        // PayResult parses from it is 6001.
        assertEquals("6001", result.getResultStatus());
    }

    @Test
    public void paidOrderReportsPayment() throws Exception {
        PaidAlipay.pay();
        assertTrue(buy());
    }
}
