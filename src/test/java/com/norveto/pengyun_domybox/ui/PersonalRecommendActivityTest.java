/*
 * Robolectric tests of the personal-recommendation grid against the Stubs backend. One checks that
 * clicking a loaded item opens the course detail for that item. The other checks that a batch lost
 * to the network is requested again. Both start the activity with a title and a content extra of
 * 1, then wait for the grid adapter to fill.
 */
package com.norveto.pengyun_domybox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.RecommendCourseBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonalRecommendActivityTest {
    @Test
    public void personalRecommendationsOpenTheCourse() throws Exception {
        Stubs.start();
        Intent in = new Intent().putExtra("title", "为你推荐").putExtra("content", "1");
        PersonalRecommendActivity rec = Robolectric.buildActivity(PersonalRecommendActivity.class, in).setup().get();
        GridView grid = rec.findViewById(R.id.personalRecommendGridId);
        // More than one item is needed because the click below uses position 1.
        assertTrue(Stubs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1, 10000));
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(rec).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The courseId extra must be the id of the bean at the clicked position.
        assertEquals(((RecommendCourseBean) grid.getAdapter().getItem(1)).getId(),
                next.getStringExtra("courseId"));
    }

    @Test
    public void aBatchLostToTheNetworkIsAskedForAgain() throws Exception {
        Stubs.start();
        // Touch mode is off so that views can take focus the way key navigation needs.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<PersonalRecommendActivity> screen = Robolectric.buildActivity(PersonalRecommendActivity.class,
                new Intent().putExtra("title", "为你推荐").putExtra("content", "1"));
        // batches of 6, so that the category's 9 courses take two
        ReflectionHelpers.setField(screen.get(), "page_size", 6);
        // The field is set before setup, so even the first request already asks for 6.
        GridView grid = screen.setup().get().findViewById(R.id.personalRecommendGridId);
        assertTrue(Stubs.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6, 10000));
        // Stubs.downOfflineThenAgain gets the grid and position 4. Afterwards the adapter must
        // hold 3 items, the 9 − 6 courses of the second batch, which arrive only if the request
        // lost while offline is made again.
        Stubs.downOfflineThenAgain(grid, 4);
        assertTrue(Stubs.waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
    }
}
