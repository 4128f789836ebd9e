/*
 * Walks the app's WeChat screens in one pass. The guide opens WechatMessageListActivity, which
 * shows AccessibilityGuidFragment while accessibility is off and WechatMessageItemFragment once
 * accessibility and notification access are on. With two stored messages listed, spoken and tapped
 * replies set the recipient in the process-wide WechatMessageStateManager, which is reset between
 * steps. The menu's sync starts WechatContactsSyncService, whose toast is checked after a
 * chat-list window is shown. Last, WechatSettingsActivity's rows toggle preferences that are read
 * back through WechatHelper.
 */
package com.draroren.carassist.wechat;

import static com.draroren.carassist.wechat.WechatTestSupport.node;
import static com.draroren.carassist.wechat.WechatTestSupport.say;
import static com.draroren.carassist.wechat.WechatTestSupport.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.carassist.bt.R;
import com.draroren.carassist.bt.profile.settings.WechatGuidActivity;
import com.draroren.carassist.bt.profile.settings.WechatHelper;
import com.draroren.carassist.bt.profile.settings.WechatSettingsActivity;
import com.draroren.carassist.bt.wechat.WechatMessageNotificationListenerService;
import com.draroren.carassist.wechat.database.DatabaseManager;
import com.draroren.carassist.wechat.message.WechatMessageItemFragment;
import com.draroren.carassist.wechat.message.WechatMessageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Guide → message list (or the accessibility guide), replying from the list by voice and by tap, settings, contact sync. */
@RunWith(RobolectricTestRunner.class)
public class WechatScreensTest {

    /**
     * Fragment transactions are committed through the main looper, so it is drained before the
     * fragment in fl_content is looked up.
     */
    private static Fragment shown(WechatMessageListActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void guideListSettingsAndSync() {
        Application app = WechatTestSupport.setUp(false);
        // Setup runs the guide through create, start and resume; the click only records the
        // started intent, which is read next from the activity's shadow.
        WechatGuidActivity guide = Robolectric.buildActivity(WechatGuidActivity.class).setup().get();
        guide.findViewById(R.id.ll_wechat_guid).performClick();
        Intent list = shadowOf(guide).getNextStartedActivity();
        assertEquals(WechatMessageListActivity.class.getName(), list.getComponent().getClassName());

        // Accessibility off: the guide to switch it on.
        ActivityController<WechatMessageListActivity> off = Robolectric.buildActivity(WechatMessageListActivity.class, list).setup();
        // With accessibility left off by setUp(false), the list screen shows the guide fragment
        // instead of the messages.
        assertTrue(shown(off.get()) instanceof AccessibilityGuidFragment);
        // The first activity is torn down before a second one is built from the same intent.
        off.pause().stop().destroy();

        // Accessibility and notification access on: the recent messages, newest first.
        WechatTestSupport.accessibility(app, true);
        // Notification access is granted by naming the listener service as package/class in this
        // secure setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + WechatMessageNotificationListenerService.class.getName());
        DatabaseManager.INSTANCE.saveWechatMessage("在吗", "王五", true, null);
        // Advancing the clock 5 ms between the saves gives the second message a later time, so 赵六
        // is the newest and sorts first, with 王五 second.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MILLISECONDS);
        DatabaseManager.INSTANCE.saveWechatMessage("到了", "赵六", true, null);
        WechatMessageListActivity activity = Robolectric.buildActivity(WechatMessageListActivity.class, list).setup().get();
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof WechatMessageItemFragment);
        RecyclerView rows = fragment.getView().findViewById(R.id.list);
        // Without a measure and layout pass the RecyclerView creates no view holders, and the tap
        // below would find none at position 1.
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        // One row per saved message: two.
        assertEquals(2, rows.getAdapter().getItemCount());

        // "回复第一个": the newest sender becomes the recipient.
        say("回复第一个");
        // Position 0 is the newest message, so 赵六 becomes the recipient and the state moves to
        // waiting for the reply text.
        assertEquals("state_wait_for_input", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertEquals("赵六", WechatMessageStateManager.INSTANCE.getFriendNameTobeSend());
        // "回复第九个": out of range, nothing chosen.
        WechatMessageStateManager.INSTANCE.changeState(WechatMessageStateManager.INSTANCE.getInitState(), null);
        // With only two rows the ninth has no match, so after the reset the state stays
        // state_init.
        say("回复第九个");
        assertEquals("state_init", WechatMessageStateManager.INSTANCE.getCurrentState().getName());

        // A tap on the second row: its sender is the recipient (not the previous one).
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 holds the older message, so the tap picks 王五.
        assertEquals("state_wait_for_input", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertEquals("王五", WechatMessageStateManager.INSTANCE.getFriendNameTobeSend());

        // The menu's sync starts the contact sync, which asks WeChat and reports the count.
        shadowOf(activity).clickMenuItem(R.id.action_sync_contacts);
        // Started services are recorded in order; earlier ones are skipped until the sync
        // service's intent turns up, and null ends the search.
        Intent sync = shadowOf(app).getNextStartedService();
        while (sync != null && !WechatContactsSyncService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(app).getNextStartedService();
        }
        assertTrue(sync != null);
        // Only create runs here with the recorded intent; no start command is delivered.
        Robolectric.buildService(WechatContactsSyncService.class, sync).create();
        // WeChat opens; the names of the rows its list shows come back.
        show(node(null, false, node("张三", true), node(null, true, node("李四:", false), node("明天见", false))));
        // The shown window has two clickable rows, one reading 张三 and one whose first text is 李四:,
        // and the toast reports that count, 2.
        assertEquals("开始同步2个联系人", ShadowToast.getTextOfLatestToast());

        // Settings: switching WeChat off disables the group switch and is stored.
        WechatSettingsActivity settings = Robolectric.buildActivity(WechatSettingsActivity.class).setup().get();
        Switch group = settings.findViewById(R.id.sw_wechat_group_message_enable);
        // A click on the row, not on the switch itself, toggles the group-message preference,
        // which then reads true.
        settings.findViewById(R.id.ll_wechat_group_message_enable).performClick();
        assertTrue(WechatHelper.INSTANCE.allGroupMessagesEnable(app));
        // Clicking the enable row turns the feature off; the stored flag reads false and the group
        // switch found earlier becomes disabled.
        settings.findViewById(R.id.ll_wechat_enable).performClick();
        assertFalse(WechatHelper.INSTANCE.wechatEnable(app));
        assertFalse(group.isEnabled());
    }
}
