/*
 * Checks that a reply DataParse cannot parse yields null data and is posted to the stub backend's
 * logging endpoint.
 */
package com.norveto.pengyun_domybox.utils.parse;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveto.pengyun_domybox.Stubs;
import com.norveto.pengyun_domybox.bean.HomeBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataParseTest {
    @Test
    public void aReplyThatFailsToParseIsPostedToTheLogHost() throws Exception {
        Stubs.start();
        // The JSON lacks its closing brace, so parsing fails.
        assertNull(DataParse.getJsonNoList("{\"code\":\"10000\",\"data\":[1]", HomeBean.class).get("data"));
        // The record must reach the logging path, carry the key string and include the raw reply,
        // whose quotes arrive escaped.
        assertTrue(Stubs.waitFor(() -> backend.Backend.records("logging").stream()
                .anyMatch(r -> r.contains("//logging") && r.contains("YOUR_API_KEY") && r.contains("data\\\":[1]")), 5000));
    }
}
