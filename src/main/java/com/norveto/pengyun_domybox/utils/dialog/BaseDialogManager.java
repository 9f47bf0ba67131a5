/*
 * Shows a one- or two-button message dialog for an activity context and reports the pressed button
 * through a DialogClickListener. baseDialog builds the view, wires the buttons and the back key,
 * fills title and content, then shows the dialog and sizes it by screen width. Each button closes
 * the dialog before calling back, and the back key calls onCancleClick with a null view. The
 * dialog and listener fields are replaced on each call, so closeBaseDialog and the callbacks act
 * on the most recent dialog only.
 */
package com.norveto.pengyun_domybox.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;

/**
 * 弹出框管理类
 */
public class BaseDialogManager {

    private Dialog dialog;
    private TextView titleTxt;//标题
    private TextView contentTxt;//弹出框内容
    private Button enterBtn, baseLeftBtn, baseRightBtn;//弹出框按钮
    /**
     * Stored by baseDialog and called by both the button listener and the back-key listener below.
     */
    private DialogClickListener dialogClickListener;
    private RelativeLayout baseBottomRl;//底部按钮

    /**
     * 基础弹出框
     * @param context 上下文
     * @param dialogClickListener 点击事件监听
     * @param title 标题
     * @param content 内容（为空时显示客服电话）
     * @param okTxt 确定文本
     * @param cancelTxt 取消文本
     * @param isCancel true 为两个按钮（左键确定，右键取消），false 为单按钮
     */
    public boolean baseDialog(Context context, DialogClickListener dialogClickListener,
                              CharSequence title, String content,
                              CharSequence okTxt, CharSequence cancelTxt, boolean isCancel){
        if(!ValidateUtils.isNullStr(context)){
            this.dialogClickListener = dialogClickListener;
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact, null);
            dialog = new Dialog(context, R.style.DialogTheme);
            titleTxt = (TextView)view.findViewById(R.id.contactTitleId);
            contentTxt = (TextView)view.findViewById(R.id.contactHintConId);
            baseBottomRl = (RelativeLayout)view.findViewById(R.id.baseBottomRlId);
            baseLeftBtn = (Button)view.findViewById(R.id.baseLeftBtnId);
            baseRightBtn = (Button)view.findViewById(R.id.baseRightBtnId);
            enterBtn = (Button)view.findViewById(R.id.contactBtnCancelId);
            // Two-button mode hides the single button and shows the bottom row with okTxt on the
            // left and cancelTxt on the right; single mode shows only the enter button with okTxt,
            // and cancelTxt goes unused.
            if(isCancel){
                enterBtn.setVisibility(View.GONE);
                baseBottomRl.setVisibility(View.VISIBLE);
                baseLeftBtn.setOnClickListener(onClickListener);
                baseRightBtn.setOnClickListener(onClickListener);
                baseLeftBtn.setText(okTxt);
                baseRightBtn.setText(cancelTxt);
            } else {
                enterBtn.setVisibility(View.VISIBLE);
                baseBottomRl.setVisibility(View.GONE);
                enterBtn.setOnClickListener(onClickListener);
                enterBtn.setText(okTxt);
            }

            dialog.setOnKeyListener(onKeyListener);
            titleTxt.setText(title);

            if(!ValidateUtils.isNullStr(content)){
                contentTxt.setText(content);
            } else {
                // Empty content falls back to the contactMobile string with the saved kefuHotLine
                // value filled in.
                String txt = String.format(context.getString(R.string.contactMobile), SharedData.readString(context, "kefuHotLine"));
                contentTxt.setText(txt);
            }

            dialog.setContentView(view);
            dialog.show();
            int width = 536, height = 336;
            MyUtils utils = MyUtils.getInstance();
            // The context must be an Activity, since it is cast here. Integer division runs before
            // the multiply: width 1920 at dpi 320 gives 1920/320*160 = 960, a 352 by 210 dialog;
            // at dpi 240 it gives 8*160 = 1280, so 536 by 336; results under 960 keep the 536 by
            // 336 default.
            int widthDp = utils.getScreenWidth((Activity)context) / utils.getScreenDpi((Activity)context) * 160;
            if(widthDp >= 960 && widthDp < 1280){
                width = 352;
                height = 210;
            } else if(widthDp >= 1280){
                width = 536;
                height = 336;
            }
            utils.setDialogWidth(context, dialog, width, height);
        }
        return false;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button closes the dialog before its callback, so a callback that opens a new
            // dialog through this manager is not cancelled by it; the left button and the single
            // button both report onOkClick, and only the right button reports onCancleClick.
            switch (v.getId()){
                case R.id.baseLeftBtnId:
                    closeBaseDialog();
                    dialogClickListener.onOkClick(v);
                    break;
                case R.id.baseRightBtnId:
                    closeBaseDialog();
                    dialogClickListener.onCancleClick(v);
                    break;
                case R.id.contactBtnCancelId:
                    closeBaseDialog();
                    dialogClickListener.onOkClick(v);
                    break;
            }
        }
    };

    /**
     * 按键事件监听
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The listener must have been set by baseDialog first. Only the key-down
                    // counts, so one press cancels once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialogClickListener.onCancleClick(null);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the back key to the dialog's own handling after the callback.
            return false;
        }
    };

    //关闭弹出框
    public void closeBaseDialog(){
        // Clearing the field makes a repeated call do nothing.
        if(dialog != null){
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * 弹出框点击事件监听
     */
    public interface DialogClickListener{
        void onCancleClick(View view);
        void onOkClick(View view);
    }


}
