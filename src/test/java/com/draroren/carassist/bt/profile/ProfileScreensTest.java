/*
 * Drives the profile area's screens under Robolectric against a test server started once for the
 * class, and checks what each tap opens. Most tests build an activity, click a view and read the
 * next started activity through started(), which also removes that entry from the queue, so the
 * clicks and their checks must stay in step. Tests that show account data sign in first, so the
 * page and the information screen show the signed-in account with its number masked.
 */
package com.draroren.carassist.bt.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.eltalor.carassist.TestServer;

import com.draroren.carassist.bt.ProfileActivity;
import com.draroren.carassist.bt.profile.frequency.FrequencyGuideActivity;
import com.draroren.carassist.bt.profile.frequency.FrequencySettingActivity;
import com.draroren.carassist.bt.profile.bracket.help.LoudspeakerGuideActivity;
import com.draroren.carassist.bt.profile.settings.BracketSettingsActivity;
import com.draroren.carassist.bt.profile.settings.SettingsActivity;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.common.WebviewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Profile page, settings, about, feedback, my information, bracket settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /** Signs 13800000001 in on the app's login screen. */
    static void signIn() throws InterruptedException {
        TestServer.signIn("13800000001", "pass1234");
    }

    /**
     * Gives the class name for an explicit intent and the action for an implicit one, such as the
     * Bluetooth settings intent, so both kinds compare as plain strings; null means nothing was
     * started since the last call.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : (next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
    }

    private static ProfileActivity profile() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Runs the work the page posts to the main looper during setup, so views filled in later,
        // such as the user name, hold their values before the test reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String userName(ProfileActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void profilePage() throws Exception {
        signIn();
        ProfileActivity activity = profile();
        // Of the eleven-digit account number only the first three and the last four digits stay
        // visible, and the middle four become asterisks.
        assertEquals("138****0001", userName(activity));
        // no bracket connected: the card offers to add one, which opens the Bluetooth settings
        activity.findViewById(R.id.tv_bracket_add).performClick();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, started(activity));
        activity.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(activity));
        // The title row, not a separate button, leads to the information screen.
        activity.findViewById(R.id.ll_title).performClick();
        assertEquals(MineMyInformationActivity.class.getName(), started(activity));
        activity.findViewById(R.id.tv_frequency_setting).performClick();
        assertEquals(FrequencyGuideActivity.class.getName(), started(activity));
        // turned (recreated), the page is shown once, not twice over
        ProfileActivity turned = Robolectric.buildActivity(ProfileActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fl_content)).getChildCount());
    }

    @Test
    public void settings() throws Exception {
        signIn();
        ProfileActivity activity = profile();
        activity.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), started(activity));
        // Only proves that the settings screen can be created and set up without throwing; nothing
        // on it is checked.
        Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @Test
    public void about() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.versionTextView)).getText().toString().startsWith("版本号："));
        about.findViewById(R.id.userAgreementView).performClick();
        assertEquals(WebviewActivity.class.getName(), started(about));
        // The diagnosis entry starts hidden; a long press on the feedback row reveals it, while a
        // short press on the same row opens the feedback screen.
        assertEquals(View.GONE, about.findViewById(R.id.diagnosisView).getVisibility());
        about.findViewById(R.id.feedBackView).performLongClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.diagnosisView).getVisibility());
        about.findViewById(R.id.feedBackView).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(about));
    }

    @Test
    public void feedback() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        View send = feedback.findViewById(R.id.btn_feed_back);
        // One character leaves the send button disabled and two enable it, so the minimum length
        // lies between one and two characters.
        text.setText("好");
        assertFalse(send.isEnabled());
        text.setText("很好");
        assertTrue(send.isEnabled());
        send.performClick();
        // Sending goes through the test server; two seconds of main-looper time let the answer
        // arrive and the screen close itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void myInformation() throws Exception {
        signIn();
        MineMyInformationActivity info = Robolectric.buildActivity(MineMyInformationActivity.class).setup().get();
        assertEquals("138****0001", ((TextView) info.findViewById(R.id.etPhoneNumber)).getText().toString());
        assertEquals("测试用户", ((TextView) info.findViewById(R.id.nick_name)).getText().toString());
        info.findViewById(R.id.up_telephone_number).performClick();
        assertEquals(PersonalInformationActivity.class.getName(), started(info));
        info.findViewById(R.id.view_delete_account).performClick();
        assertEquals(AccountDeleteActivity.class.getName(), started(info));
        Switch announce = info.findViewById(R.id.sw_voice_incoming_phone);
        // Turning the switch on and then off checks that the last change, not the first, is what
        // VoiceManager ends up holding.
        announce.setChecked(true);
        announce.setChecked(false);
        assertFalse(VoiceManager.INSTANCE.getVoiceIncomingPhone());
    }

    @Test
    public void bracketSettings() {
        BracketSettingsActivity settings = Robolectric.buildActivity(BracketSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_fm_settings).performClick();
        assertEquals(FrequencyGuideActivity.class.getName(), started(settings));
        settings.findViewById(R.id.ll_bluetooth_loudspeaker).performClick();
        assertEquals(LoudspeakerGuideActivity.class.getName(), started(settings));

        // Each guide is built on its own, because started() only reports which activity was asked
        // for and does not launch it.
        FrequencyGuideActivity guide = Robolectric.buildActivity(FrequencyGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_frequency_adjust).performClick();
        assertEquals(FrequencySettingActivity.class.getName(), started(guide));
        guide.findViewById(R.id.tv_open_bt_setting).performClick();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, started(guide));

        LoudspeakerGuideActivity speaker = Robolectric.buildActivity(LoudspeakerGuideActivity.class).setup().get();
        speaker.findViewById(R.id.tv_open_bt_setting).performClick();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, started(speaker));
    }
}
