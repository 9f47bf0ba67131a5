/*
 * Shows one message dialog at a time for an activity through a shared instance from getInstance,
 * and picks its buttons and follow-up actions from an integer flag. baseDialog builds and fills
 * the view, then calls setBaseDialogListener to wire the back key and the three buttons. It shows
 * and sizes the dialog only if the activity is not finishing. The flag and dialog live in fields,
 * so the listeners act on the flag of the latest call and closeBaseDialog cancels only the latest
 * dialog.
 */
package com.norveto.pengyun_domybox.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.LoginActivity;
import com.norveto.pengyun_domybox.ui.Vip7Activity;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 弹出框工具类
 */
public class DialogUtils {
	
	public static DialogUtils dialogUtils = null;
	private static Lock lock = new ReentrantLock();
	private MyUtils utils = MyUtils.getInstance();

	private Dialog dialog;
	private TextView titleTxt;//标题
	private TextView contentTxt;//弹出框内容
	private Button enterBtn, baseLeftBtn, baseRightBtn;//弹出框按钮
	private RelativeLayout baseBottomRl;//底部按钮
	private int dialogFlag;
	
	/**
	 * The instance is checked once without the lock and again while holding it, so concurrent
	 * first calls create only one instance.
	 */
	public static DialogUtils getInstance(){
		if(ValidateUtils.isNullStr(dialogUtils)){
			lock.lock();
			if(ValidateUtils.isNullStr(dialogUtils)){
				dialogUtils = new DialogUtils();
			}
			lock.unlock();
		}
		return dialogUtils;
	}
	
	public boolean baseDialog(Activity activity, CharSequence title, String content, CharSequence btnTxt, int flag){
		if(!ValidateUtils.isNullStr(activity)){
			dialogFlag = flag;
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_contact, null);
            dialog = new Dialog(activity, R.style.DialogTheme);
            titleTxt = (TextView)view.findViewById(R.id.contactTitleId);
            contentTxt = (TextView)view.findViewById(R.id.contactHintConId);
            enterBtn = (Button)view.findViewById(R.id.contactBtnCancelId);
			baseBottomRl = (RelativeLayout)view.findViewById(R.id.baseBottomRlId);
			baseLeftBtn = (Button)view.findViewById(R.id.baseLeftBtnId);
			baseRightBtn = (Button)view.findViewById(R.id.baseRightBtnId);
			// Flag 3 shows the two-button row with the back string on the left and
			// R.string.zhaoHuiPsd on the right; every other flag shows only the enter button.
			if(flag == 3){
				baseBottomRl.setVisibility(View.VISIBLE);
				enterBtn.setVisibility(View.INVISIBLE);
				baseLeftBtn.setText(activity.getString(R.string.back));
				baseRightBtn.setText(activity.getString(R.string.zhaoHuiPsd));
			} else {
				baseBottomRl.setVisibility(View.GONE);
				enterBtn.setVisibility(View.VISIBLE);
			}
            
            if(!ValidateUtils.isNullStr(title)){
            	titleTxt.setText(title);
            }
           
            if(!ValidateUtils.isNullStr(content)){
            	// Content is parsed as HTML, so tags in it render as formatting; empty content
            	// falls back to the contactMobile string with the saved kefuHotLine value.
            	contentTxt.setText(Html.fromHtml(content));
            } else {
            	String txt = String.format(activity.getString(R.string.contactMobile), 
            			SharedData.readString(activity, "kefuHotLine"));
            	contentTxt.setText(txt);
            }
        
			// An empty btnTxt gives the enter button the ok string; with flag 3 that button is
			// hidden anyway.
			if(!ValidateUtils.isNullStr(btnTxt)){
            	enterBtn.setText(btnTxt);
            } else {
            	enterBtn.setText(activity.getString(R.string.ok));
            }
			
			// This has to run after the dialog is created and the buttons are found, since it sets
			// listeners on both.
			setBaseDialogListener(activity);

            dialog.setContentView(view);
			// If the activity is finishing, the dialog is built but never shown and the method
			// returns false, so true means it was shown. Sizing follows the width-in-dp rule, e.g.
			// 1920/320*160 = 960 gives 352 by 210.
			if(!ValidateUtils.isNullStr(activity) && !activity.isFinishing()){
				dialog.show();
				int width = 536, height = 336;
				int widthDp = utils.getScreenWidth(activity) / utils.getScreenDpi(activity) * 160;
				if(widthDp >= 960 && widthDp < 1280){
					width = 352;
					height = 210;
				} else if(widthDp >= 1280){
					width = 536;
					height = 336;
				}
				utils.setDialogWidth(activity, dialog, width, height);
				return true;
			}
		}
		return false;
	}

    private void setBaseDialogListener(final Activity context){
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						closeBaseDialog();
						// Back always closes the dialog; with flag 6 and a Vip7Activity it also
						// finishes that activity.
						if(dialogFlag == 6 && context instanceof Vip7Activity){
							context.finish();
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
    	enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBaseDialog();

				// The enter button closes the dialog first, then acts by flag. Flag 1 focuses
				// yanzhengmaMenuBtn, and flag 0 clears and focuses zhanghaoPsdBtn; both act only
				// in LoginActivity. Flag 5 opens LoginActivity with buyNoHaveMobile set to true,
				// and flag 6 finishes Vip7Activity. Other flags only close the dialog.
				if(dialogFlag == 1){
					if(context != null && context instanceof LoginActivity){
						((LoginActivity)context).yanzhengmaMenuBtn.requestFocus();
                	}
				} else if(dialogFlag == 0){
					if(context != null && context instanceof LoginActivity){
                		((LoginActivity)context).zhanghaoPsdBtn.setText("");
                		((LoginActivity)context).zhanghaoPsdBtn.requestFocus();
                	}
				} else if(dialogFlag == 5){
					if(!ValidateUtils.isNullStr(context) && !context.isFinishing()){
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("buyNoHaveMobile", true);
						context.startActivity(intent);
					}
				} else if(dialogFlag == 6){
					if(context instanceof Vip7Activity){
						context.finish();
					}
				}
			}
		});

		baseLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeBaseDialog();
			}
		});

		baseRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button of the flag 3 layout moves focus to zhaohuiPsdMenuBtn in
				// LoginActivity, while the left button only closes the dialog.
				closeBaseDialog();
				if(context != null && context instanceof LoginActivity){
					((LoginActivity)context).zhaohuiPsdMenuBtn.requestFocus();
				}
			}
		});
    }
	
	//关闭弹出框
	public void closeBaseDialog(){
		// Clearing the field makes a repeated call do nothing.
		if(dialog != null){
			dialog.cancel();
			dialog = null;
		}
	}
}
