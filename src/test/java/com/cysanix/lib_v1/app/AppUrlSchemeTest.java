package com.cysanix.lib_v1.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obdanex.assistant.ui.ShowWebPageActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUrlSchemeTest {

    @Test
    public void linkCallsItsHandlerWithDecodedValuesOrAnswersFalse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppActivities.setCurrentActivity(activity);
        // The target URL holds '?', '&', '=' and non-ASCII text, so it has to be encoded to travel
        // as one query value. The URL extra checks that decoding gives it back exactly.
        String url = "http://a.example/p?x=1&y=职位";
        assertTrue(AppUrlScheme.parserAppNativeURI(activity, "job51book://home/show_webpage?url="
                + URLEncoder.encode(url, "UTF-8") + "&title=" + URLEncoder.encode("招聘 快讯", "UTF-8")));
        // The web page intent is taken from the queue here, so the later null check covers only
        // the three false cases.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowWebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("URL"));
        assertEquals("招聘 快讯", page.getStringExtra("title"));

        // show_article needs articleid: its handler answers false and opens nothing
        assertFalse(AppUrlScheme.parserAppNativeURI(activity, "job51book://home/show_article?topicid=3"));
        assertFalse(AppUrlScheme.parserAppNativeURI(activity, "job51book://home/no_such_page?a=1"));
        // A known host and path still count for nothing under the http scheme.
        assertFalse(AppUrlScheme.isAppNativeURI("http://home/show_article?articleid=3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
