package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AdbootActivityTest {
    @Before
    public void stubs() throws Exception {
        Stubs.start();
    }

    @Test
    public void splashDoesItsChoresThenCountsDownToHome() throws Exception {
        AdbootActivity splash = Robolectric.buildActivity(AdbootActivity.class).setup().get();
        assertTrue(Stubs.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedData.readString(splash, "kefuHotLine").isEmpty());
        assertTrue(SharedData.readBoolean(splash, "easyConfig"));
    }
}
