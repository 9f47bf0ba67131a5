/*
 * Shows the about screen by binding its title and third text view, then filling them with a fixed
 * title and stored customer-service contact details.
 */
package com.norveto.pengyun_domybox.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.data.SharedData;

public class AboutActivity extends BaseActivity{

    private TextView titleType,aboutTxt_3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The views exist only after setContentView, and setContent writes to fields set here, so
        // this order must hold.
        init();
        setContent();
    }

    @Override
    public void init() {
        titleType = (TextView) findViewById(R.id.includeTitleId);
        aboutTxt_3 = (TextView) findViewById(R.id.aboutTxt_3);
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void setContent() {
        titleType.setText(getString(R.string.personal_about));

        String hotline = SharedData.readString(this,"kefuHotLine");
        String address = SharedData.readString(this,"kefuAddress");
        // Placeholders in the about_content3 format string are filled in order: hotline first,
        // then address.
        aboutTxt_3.setText(String.format(getString(R.string.about_content3),hotline,address));
    }

    @Override
    protected void getIntentParams() {

    }

}
