/*
 * Checks that a voice result carrying a page URL launches WebviewActivity, which sets its title
 * and loads that URL. VoiceManager is initialised and its queued work drained. A Semanteme with a
 * key_html_url parameter then goes to onNluResult. The intent recorded by the shadow application
 * is used to build the activity, whose title view and shadow WebView are read.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.draroren.carassist.bt.voice.common.WebviewActivity;
import com.lordaza.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** The "open skill page" voice result opens WebviewActivity on the page's URL. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void skillPageOpens() {
        Application app = VoiceTestSupport.app();
        VoiceManager.INSTANCE.init(app, null, null);
        // Drains work queued by init before a result is delivered.
        ShadowLooper.idleMainLooper();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("key_html_url", "https://api.example/xiaoyun/skills");
        // Only the URL parameter is set, and the test expects it to reach the WebView unchanged.
        VoiceManager.INSTANCE.onNluResult(new Semanteme(10020001, -1, 0, (byte) 0, parameters));
        ShadowLooper.idleMainLooper();

        // The shadow application records started activities instead of launching them; this takes
        // the next one recorded.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent hands its extras to the activity, and setup runs
        // create, start and resume so the views exist.
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
        assertEquals("技能", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
        WebView web = activity.findViewById(R.id.wv_web);
        // The shadow WebView remembers the last URL passed to it, which must be the parameter as
        // given.
        assertEquals("https://api.example/xiaoyun/skills", shadowOf(web).getLastLoadedUrl());
    }
}
