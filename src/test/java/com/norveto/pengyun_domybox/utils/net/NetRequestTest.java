package com.norveto.pengyun_domybox.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.NewMyStudyBean;
import com.norveto.pengyun_domybox.bean.NewNetCourseBean;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Requests through the app's own NetRequest/RequestData reach the backend stand-in; DataParse reads its computed replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class NetRequestTest {
    private final String[] got = new String[4];
    private final NetRequest.ResponseBack back = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String json, int what) {
            got[what] = json;
        }

        @Override
        public void onResponseError(Object message, int what) {
            got[what] = "error";
        }
    };

    @Before
    public void stubs() throws Exception {
        Stubs.start();
    }

    @Test
    public void pagedListAndHttpsLoginThenFavourite() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RequestData.requestVipNetCourse(back, a, "1", null, null, null, null, -1, -1, 3);
        RequestData.requestVipNetCourse(back, a, "1", null, null, null, null, 3, 1, 0);
        assertTrue(Stubs.waitFor(() -> got[0] != null && got[3] != null, 10000));
        int all = ((List<?>) DataParse.getJsonNewList(got[3], NewNetCourseBean.class).get("data")).size();
        Map<String, Object> page = DataParse.getJsonNewList(got[0], NewNetCourseBean.class);
        assertEquals("10000", page.get("code"));
        assertTrue(all > 3);
        assertEquals(all, page.get("total_count"));
        assertEquals(Math.min(3, all - 3), ((List<?>) page.get("data")).size());

        VipRelationPhoneManager.getInstance().mobileLogin(a, "13800000000", "123456", false);
        assertTrue(Stubs.waitFor(() -> MyUserUtil.getInstance().isMobileLogin(a), 10000));
        String uid = MyUserUtil.getInstance().getUid(a);
        NetRequest.okhttpJsonPost2_6(back, "http://api.example/favorCourse", Collections.singletonMap("course_id", "103"), 1, a);
        assertTrue(Stubs.waitFor(() -> got[1] != null, 10000));
        assertEquals("10000", DataParse.getJsonNewList(got[1], null).get("code"));
        RequestData.getFavorCourseList(uid, null, 0, 10, a, back, 2);
        assertTrue(Stubs.waitFor(() -> got[2] != null, 10000));
        List<?> favs = (List<?>) DataParse.getJsonNewList(got[2], NewMyStudyBean.class).get("data");
        assertEquals("103", ((NewMyStudyBean) favs.get(0)).getId());
    }
}
