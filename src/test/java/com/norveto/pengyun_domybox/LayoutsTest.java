package com.norveto.pengyun_domybox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout inflates with the app's theme; the main screens hold the views their code casts to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class LayoutsTest {
    private static final String[] KEY_VIEWS = {
            "activity_fragment_main mainMenuId RadioGroup mainRecommendId RadioButton mainFrameLayoutId FrameLayout mainPhoneLoginId Button",
            "fragment_recommend recommendRecyclerViewId RecyclerView",
            "item_fg_recommend itemFgRecommendImgId SimpleDraweeView",
            "fragment_personal_center personalLoginRlId RelativeLayout personalVersionTxtId TextView",
            "activity_course_detail courseDetailCollectBtnId Button courseDetailVideosGridViewId MyCourseGridView courseDetailCourseImgId SimpleDraweeView",
    };

    @Test
    public void everyLayoutInflatesAndMainScreensHoldTheirViews() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context c = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        Map<String, View> views = new HashMap<>();
        for (Field f : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) {
                continue;
            }
            FrameLayout root = new FrameLayout(c);
            LayoutInflater.from(c).inflate(f.getInt(null), root, true);
            views.put(f.getName(), root);
        }
        for (String line : KEY_VIEWS) {
            String[] w = line.split(" ");
            for (int i = 1; i < w.length; i += 2) {
                View v = views.get(w[0]).findViewById(R.id.class.getField(w[i]).getInt(null));
                assertNotNull(w[0] + "/" + w[i], v);
                assertTrue(w[0] + "/" + w[i] + " is " + v.getClass(), isA(v.getClass(), w[i + 1]));
            }
        }
    }

    private static boolean isA(Class<?> k, String simpleName) {
        return k != null && (k.getSimpleName().equals(simpleName) || isA(k.getSuperclass(), simpleName));
    }
}
