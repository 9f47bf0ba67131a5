/*
 * Robolectric tests that the splash screen always ends by starting MainFragmentActivity. The first
 * test lets the stubbed backend answer and checks that the splash stores a hotline string and the
 * easyConfig flag in SharedData. The second test checks that the splash still reaches the home
 * screen when its ad or article requests fail. It does this once fully offline, and once with the
 * seeded splash ad edited in place.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.google.gson.JsonObject;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * A landscape 960x540 dp xhdpi screen, with a paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AdbootActivityTest {
    @Before
    public void stubs() throws Exception {
        // Runs before each test, so each test starts with the stubs up and online.
        Stubs.start();
    }

    @Test
    public void splashDoesItsChoresThenCountsDownToHome() throws Exception {
        AdbootActivity splash = Robolectric.buildActivity(AdbootActivity.class).setup().get();
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line still
        // returns it. The 20 s limit leaves room for the countdown.
        assertTrue(Stubs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // These two values come from the splash's chores, so both asserts fail if it skipped
        // straight to home.
        assertFalse(SharedData.readString(splash, "kefuHotLine").isEmpty());
        assertTrue(SharedData.readBoolean(splash, "easyConfig"));
    }

    @Test
    public void failedAdOrArticleRequestsStillLeadHome() throws Exception {
        // Offline from the start, so every request the splash makes fails. The finally block puts
        // the stubs back online even when an assert throws.
        Stubs.offline(null);
        try {
            AdbootActivity splash = Robolectric.buildActivity(AdbootActivity.class).setup().get();
            assertTrue(Stubs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000));
            assertEquals(MainFragmentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Stubs.online();
        }
        // an article ad that counts down: OK on it while its article can't be had, then the countdown goes on
        JsonObject seed = ReflectionHelpers.getStaticField(Class.forName("backend.Store"), "seed");
        JsonObject ad = seed.getAsJsonObject("ads").getAsJsonObject("splash");
        ad.addProperty("content_type", 6);
        try {
            AdbootActivity splash = Robolectric.buildActivity(AdbootActivity.class).setup().get();
            // Waits until the ad's entry overlay is shown before going offline, so the ad itself
            // loads and only the article request fails.
            assertTrue(Stubs.waitFor(() -> splash.findViewById(R.id.dialogIntoAdRlId).getVisibility() == View.VISIBLE, 5000));
            Stubs.offline(null);
            splash.findViewById(R.id.dialogIntoAdImgId).performClick();
            // A longer limit than above, since home comes only once the countdown resumes after
            // the failed article.
            assertTrue(Stubs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
            assertEquals(MainFragmentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Stubs.online();
            ad.addProperty("content_type", 0);
        }
    }
}
