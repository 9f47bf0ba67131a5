// Stand-in for the DangBei pay SDK's pay screen (DangBeiPayActivity): finishes at once with
// back=2 (pay failed) for the order; never paid (back=1) unless a test sets paid.
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
    /** Set only by tests: the next payments answer paid. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("back", paid ? 1 : 2);
        data.putExtra("Out_trade_no", getIntent().getStringExtra("order"));
        setResult(RESULT_OK, data);
        finish();
    }
}
