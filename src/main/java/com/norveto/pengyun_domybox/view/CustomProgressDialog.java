package com.norveto.pengyun_domybox.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;

/**
 * 加载进度框：转圈进度条和提示文字
 */
public class CustomProgressDialog extends Dialog {
    private TextView messageTxt;

    private CustomProgressDialog(Context context) {
        super(context, R.style.DialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        messageTxt = new TextView(context);
        messageTxt.setTextColor(Color.WHITE);
        layout.addView(messageTxt);
        setContentView(layout);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void setMessage(String message) {
        messageTxt.setText(message);
    }
}
