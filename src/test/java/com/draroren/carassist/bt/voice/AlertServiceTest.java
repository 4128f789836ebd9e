/*
 * Checks that AlertService shows each of its overlays as a single window. The static helpers start
 * the service with an intent, and the test hands that intent to the service itself through
 * startCommand with rising start ids. After each command exactly one view must be attached to the
 * window manager, so a new overlay replaces the one before it. Overlay permission is granted first
 * so the service may add windows.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordaza.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

/** The voice tips bar, the WeChat message card and the contact picker as overlay windows. */
@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

    private View onlyWindow(AlertService service) {
        android.view.WindowManager wm = (android.view.WindowManager) service.getApplicationContext()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        // Reads the views held by the shadow window manager; any count other than one fails the
        // test.
        java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static Intent next(Application app) {
        Intent i = Shadows.shadowOf(app).getNextStartedService();
        // Started-service intents addressed to other classes are skipped until one for
        // AlertService turns up; null means no such intent was started.
        while (i != null && !AlertService.class.getName().equals(i.getComponent().getClassName())) {
            i = Shadows.shadowOf(app).getNextStartedService();
        }
        return i;
    }

    @Test
    public void tipsCardAndPicker() {
        Application app = VoiceTestSupport.app();
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<AlertService> controller = Robolectric.buildService(AlertService.class).create();

        AlertService.showVoiceTips(app, "导航去公司", null, 0xffffffff);
        Intent show = next(app);
        controller.withIntent(show).startCommand(0, 1);
        View tips = onlyWindow(controller.get());
        assertEquals("导航去公司", ((TextView) tips.findViewById(R.id.tv_content)).getText().toString());

        AlertService.showWechatMessageTips(app, "张三", "晚上一起吃饭", null, null, true, false);
        controller.withIntent(next(app)).startCommand(0, 2);
        View card = onlyWindow(controller.get());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_income_message).getVisibility());

        // The hide command is delivered before the picker is shown, so the message card is gone
        // and the picker is the only window.
        AlertService.hideWechatips(app);
        controller.withIntent(next(app)).startCommand(0, 3);
        AlertService.showWechatContacts(app, new ArrayList<>(Arrays.asList("张三", "张三丰")));
        controller.withIntent(next(app)).startCommand(0, 4);
        View picker = onlyWindow(controller.get());
        android.view.ViewGroup list = picker.findViewById(R.id.ll_contacts_content);
        // One row for each name passed in, which is two here.
        assertEquals(2, list.getChildCount());
        // Choosing the second row must send a broadcast with ACTION_WECHAT_SEND_CONTACTS; the
        // check only asks that some broadcast with that action was sent.
        list.getChildAt(1).performClick();
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> AlertService.ACTION_WECHAT_SEND_CONTACTS.equals(i.getAction())));
    }
}
