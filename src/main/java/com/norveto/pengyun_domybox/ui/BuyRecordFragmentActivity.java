/*
 * Fragment-based activity whose init, setContent, getIntentParams and setListener hooks are all
 * empty, so it adds nothing to BaseFragmentActivity.
 */
package com.norveto.pengyun_domybox.ui;

import com.norveto.pengyun_domybox.ui.base.BaseFragmentActivity;

public class BuyRecordFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void init() {

    }

    @Override
    protected void setContent() {

    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void setListener() {

    }
}
