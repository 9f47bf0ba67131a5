/*
 * Runs a login screen with three panes, one per radio-button menu item; whichever item gets focus
 * shows its pane and hides the other two. The phone-and-password pane gets its text from
 * KeyBoardActivity through startActivityForResult, and onActivityResult writes it back. The other
 * two panes show QR codes. onCreate makes one random topic, puts it in the login and register QR
 * codes and subscribes to it over MQTT. A message pushed on that topic reaches mMqttHandler
 * through a broadcast receiver, and a success status stores the binding and finishes the activity.
 * onDestroy drops the pending throttle message and closes both the subscription and the receiver.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.QRZXingBean;
import com.norveto.pengyun_domybox.mqtt.ChangeListener;
import com.norveto.pengyun_domybox.mqtt.MyBroad;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.BitmapUtils;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.manager.MQTTManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.parse.DataParse;

import java.util.Map;
import java.util.UUID;

/**
 * The activity is its own click, focus and key listener for every view it wires, so each callback
 * switches on the view id.
 */
public class LoginActivity extends BaseActivity
					      implements View.OnClickListener,
								     View.OnFocusChangeListener,
								     View.OnKeyListener {
	private RadioButton zhanghaoMenuBtn;
	public RadioButton yanzhengmaMenuBtn, zhaohuiPsdMenuBtn;
	private RelativeLayout zhanghaoRl, yanzhengmaRl, zhaohuiPsdRl;
	private ImageView loginQRImg, registerQRImg, findPsdQRImg;
	private Button zhanghaoBtn, zhanghaoLoginBtn, resetPasswordBtn;
	private TextView titleTxt, yanzhengmaHint;
	/**
	 * Holds this activity so that the anonymous listeners and the handler can pass it as the
	 * Context to the utility calls.
	 */
	private LoginActivity mMain = this;
	private VipRelationPhoneManager manager = VipRelationPhoneManager.getInstance();
	//mqtt
	private MQTTManager mqttManager = MQTTManager.getInstance();
	/**
	 * The listener and receiver returned by MQTTManager are kept so that closeMQTT can hand the
	 * same objects back.
	 */
	private ChangeListener changeListener;
	/**
	 * Set once in onCreate; the same value goes into the QR suffix and the MQTT subscription,
	 * which is how a scan is matched to this screen.
	 */
	private String topic = null;
	private MyBroad myBroad;

	private final int MENU_BOX_MOBILE_LOGIN = 0, MENU_MOBILE_REGISTER = 1,
					  MENU_RESET_PASSWORD = 2;
	/**
	 * Records the menu item that last had a focus change, whether gained or lost; the default
	 * branch of onFocusChange reads it.
	 */
	private int menuFlag = MENU_BOX_MOBILE_LOGIN;

	/**
	 * The throttle message uses the literal 3 and has no named constant.
	 */
	private final int QRCODE_LOGIN_REGISTER_WHAT = 1, REGISTER_VERIFY_CODE_WHAT = 2;

	/**
	 * Read from the intent and consumed once in setContent, then reset to false.
	 */
	private boolean buyNoHaveMobile = false, focusResetPassword = false;

	public Button zhanghaoPsdBtn;
	//注册dialog
	private Dialog registerDialog;
	private TextView title, content;
	private Button enterMiddleBtn, cancelBtn, enterBtn;

	private String mPhoneCode = null, psd = "";

	/**
	 * Lets only one login request through until handler message 3 sets it back to true.
	 */
	private boolean isFirst = true;

	//工具类
	protected MyUtils util = MyUtils.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		//UUID随机生成
		topic = UUID.randomUUID().toString();
		getIntentParams();
		// init must run before setListener and setContent, because those dereference the views it
		// looks up.
		init();
		setListener();
		setMQtt();
		setContent();
	}

	@Override
	protected void getIntentParams() {
		//读取跳转时传入的焦点参数
		Intent intent = getIntent();
		buyNoHaveMobile = intent.getBooleanExtra("buyNoHaveMobile", false);
		focusResetPassword = intent.getBooleanExtra("focusResetPassword", false);
	}

	@Override
	public void init() {
		zhanghaoMenuBtn = (RadioButton) findViewById(R.id.zhanghaomimaId);
		yanzhengmaMenuBtn = (RadioButton) findViewById(R.id.yanzhengmaId);
		zhaohuiPsdMenuBtn = (RadioButton) findViewById(R.id.zhaoHuiPsdId);

		zhanghaoRl = (RelativeLayout) findViewById(R.id.zhanghaoIncludeId);
		yanzhengmaRl = (RelativeLayout) findViewById(R.id.yanzhengmaIncludeId);
		zhaohuiPsdRl = (RelativeLayout) findViewById(R.id.zhaohuiPsdIncludeId);

		loginQRImg = (ImageView) findViewById(R.id.includeLoginId);

		zhanghaoBtn = (Button) findViewById(R.id.includeZHPhoneId);
		zhanghaoPsdBtn = (Button) findViewById(R.id.includeZHPsdId);
		zhanghaoLoginBtn = (Button) findViewById(R.id.includeZHLoginId);
		resetPasswordBtn = (Button) findViewById(R.id.resetPasswordId);


		registerQRImg = (ImageView) findViewById(R.id.includeRegisterId);

		titleTxt = (TextView) findViewById(R.id.includeTitleId);
		yanzhengmaHint = (TextView) findViewById(R.id.guanLianBottomHintId);

		//找回密码
		findPsdQRImg = (ImageView) findViewById(R.id.includeZhaoHuiPsdId);
	}

	@Override
	protected void setContent() {

		titleTxt.setText(getString(R.string.login));
		String text = getString(R.string.guanlianBottomHint);
		// The first call colours one substring with colorTxtYellow; each later call takes the
		// builder returned by the previous one plus the original text.
		SpannableStringBuilder ssb = util.getSpannableTextColor(mMain,
												text, getString(R.string.guanlianBottomHintRed),
												R.color.colorTxtYellow);
		ssb = util.getSpannableTextColor(mMain, ssb, text,
								  getString(R.string.guanlianBottomHintRed2));
		ssb = util.getSpannableTextColor(mMain, ssb, text,
								  getString(R.string.guanlianBottomHintRed3));
		ssb = util.getSpannableTextColor(mMain, ssb, text,
									 getString(R.string.guanlianBottomHintRed4));
		ssb = util.getSpannableTextColor(mMain, ssb, text,
								  getString(R.string.guanlianBottomHintRed5));
		yanzhengmaHint.setText(ssb);

		//创建二维码
		createQR();

		//判断是否要聚焦验证码菜单
		if(buyNoHaveMobile) {
			yanzhengmaMenuBtn.requestFocus();
			buyNoHaveMobile = false;
		}

		if(focusResetPassword) {
			zhaohuiPsdMenuBtn.requestFocus();
			focusResetPassword = false;
		}

		util.prohibitKeyBroad(this);

	}

	/**
	 * 初始化二维码
	 */
	private void createQR() {
		// The login and register codes share one suffix, so a scan of either reports on this
		// screen's topic, e.g. "?abc=<topic>&bcd=&type=UN_DomyBox&efg=".
		String abc = topic,
			   bcd = "",
			   efg = "";
		String type = "UN_DomyBox";
		String suffix = "?abc=" + abc + "&bcd=" + bcd + "&type=" + type + "&efg=" + efg;
		//初始化二维码
		//登录
		String loginURL = "https://m.edu-portal.example/userLogin.html" + suffix;
		Bitmap loginBitmap = BitmapUtils.getInstance().getQRBitmap(mMain, loginURL);
		loginQRImg.setImageBitmap(loginBitmap);
		//注册
		String registerURL = "https://m.edu-portal.example/userRegister.html" + suffix;
		Bitmap registerBitmap =	BitmapUtils.getInstance().getQRBitmap(mMain, registerURL);
		registerQRImg.setImageBitmap(registerBitmap);
		//找回密码
		String findPsd = "https://m.edu-portal.example/findPswTest.html" +
						 "?abc=" + UUID.randomUUID();
		Bitmap findPsdBitmap = BitmapUtils.getInstance().getQRBitmap(mMain,
																	 findPsd);
		findPsdQRImg.setImageBitmap(findPsdBitmap);
	}

	@Override
	public void setListener() {
		// yanzhengmaMenuBtn gets a focus listener but no key listener, so D-pad keys on it get
		// default handling.
		zhanghaoMenuBtn.setOnFocusChangeListener(this);
		yanzhengmaMenuBtn.setOnFocusChangeListener(this);
		zhaohuiPsdMenuBtn.setOnFocusChangeListener(this);

		// zhanghaoBtn is the only form button with a focus listener; its focus changes fall into
		// the default branch of onFocusChange.
		zhanghaoBtn.setOnFocusChangeListener(this);
		zhanghaoBtn.setOnClickListener(this);
		zhanghaoPsdBtn.setOnClickListener(this);
		zhanghaoLoginBtn.setOnClickListener(this);
		resetPasswordBtn.setOnClickListener(this);

		zhanghaoMenuBtn.setOnKeyListener(this);
		zhaohuiPsdMenuBtn.setOnKeyListener(this);
		zhanghaoBtn.setOnKeyListener(this);
		zhanghaoPsdBtn.setOnKeyListener(this);
		zhanghaoLoginBtn.setOnKeyListener(this);
		resetPasswordBtn.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.includeZHPhoneId:
				Intent intent0 = new Intent();
				String connect0 = zhanghaoBtn.getText().toString();
				// Request codes 33 and 34 and the flag strings "zhanghao" and "mima" must match
				// what onActivityResult checks.
				startResultBase(mMain, intent0, "手机号", connect0, "zhanghao", 33);
			break;
			case R.id.includeZHPsdId:
				Intent intent1 = new Intent();
				String connect1 = zhanghaoPsdBtn.getText().toString();
				startResultBase(mMain, intent1, "密码", connect1, "mima", 34);
			break;
			case R.id.includeZHLoginId:
				// Validation order is: phone non-empty, then exactly 11 characters starting with
				// "1", then password non-empty. For example "13800138000" passes, while
				// "23800138000" gets the format-error toast.
				mPhoneCode = zhanghaoBtn.getText().toString().trim();
				psd = zhanghaoPsdBtn.getText().toString().trim();
				if(!ValidateUtils.isNullStr(mPhoneCode)) {
					if(mPhoneCode.length() == 11 &&
					   "1".equals(mPhoneCode.substring(0, 1))) {
						if(!ValidateUtils.isNullStr(psd)) {
							// A press while isFirst is false is ignored silently; message 3,
							// posted 500 ms after the request, re-enables the button.
							if(isFirst) {
								isFirst = false;
								mPhoneCode = mPhoneCode.replace(" ", "");
								manager.mobileLogin(mMain, mPhoneCode, psd,
													true);
								//限制登录按钮再次按下
								mMqttHandler.sendEmptyMessageDelayed(3, 500);
							}
						} else {
							util.showToast(mMain, getString(R.string.shuRuPsd));
						}
					} else {
						util.showToast(mMain, getString(R.string.mobileFormatError));
					}
				} else {
					util.showToast(mMain, getString(R.string.shuRuPhone));
				}
			break;
			case R.id.resetPasswordId:
				zhaohuiPsdMenuBtn.requestFocus();
			break;
		}
	}

	//打开键盘
	public void startResultBase(Context context, Intent intent, String titleName,
								String content, String flag, int requestCode) {
		// The intent is supplied by the caller and filled in here. The cast means context must be
		// an Activity.
		intent.setClass(context, KeyBoardActivity.class);
		intent.putExtra("titleName", titleName);
		intent.putExtra("content", content);
		intent.putExtra("flag", flag);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing message 3 keeps the throttle reset from running on the handler after the
		// activity is destroyed.
		mMqttHandler.removeMessages(3);

		closeMQTT();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. Both the request code and the returned flag must match before
		// a button's text is replaced; codes 25, 32 and 35 pass the outer check but reach no
		// write.
		if(resultCode == RESULT_OK) {
			if(requestCode == 25 ||
			   requestCode == 32 ||
			   requestCode == 33 ||
			   requestCode == 34 ||
			   requestCode == 35) {
				String content = data.getStringExtra("content");
				String flag = data.getStringExtra("flag");
				if("zhanghao".equals(flag)) {
					if(requestCode == 33) {
						zhanghaoBtn.setText(content);
					}
				} else if("mima".equals(flag)) {
					if(requestCode == 34) {
						zhanghaoPsdBtn.setText(content);
					}
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// menuFlag changes on both focus gain and loss, while backgrounds and panes change only on
		// gain. Example: focus moves from zhanghaoMenuBtn to zhanghaoBtn. The loss sets menuFlag
		// to MENU_BOX_MOBILE_LOGIN, and zhanghaoBtn's gain hits the default branch, which gives
		// zhanghaoMenuBtn the line_short background.
		switch (v.getId()) {
			case R.id.zhanghaomimaId:
				menuFlag = MENU_BOX_MOBILE_LOGIN;
				if(hasFocus) {
					// mPhoneCode is cleared when the first two menus gain focus, but not the reset
					// menu.
					mPhoneCode = null;

					zhanghaoMenuBtn
							.setBackgroundResource(R.drawable.txt_short_checked);
					yanzhengmaMenuBtn
							.setBackgroundResource(R.drawable.txt_top_short_select);
					zhaohuiPsdMenuBtn
							.setBackgroundResource(R.drawable.txt_top_short_select);

					zhanghaoRl.setVisibility(View.VISIBLE);
					yanzhengmaRl.setVisibility(View.INVISIBLE);
					zhaohuiPsdRl.setVisibility(View.INVISIBLE);
				}
			break;
			case R.id.yanzhengmaId:
				menuFlag = MENU_MOBILE_REGISTER;
				if(hasFocus) {
					mPhoneCode = null;

					zhanghaoMenuBtn
							.setBackgroundResource(R.drawable.txt_top_short_select);
					yanzhengmaMenuBtn
							.setBackgroundResource(R.drawable.txt_short_checked);
					zhaohuiPsdMenuBtn
							.setBackgroundResource(R.drawable.txt_top_short_select);

					zhanghaoRl.setVisibility(View.INVISIBLE);
					yanzhengmaRl.setVisibility(View.VISIBLE);
					zhaohuiPsdRl.setVisibility(View.INVISIBLE);
				}
			break;
			case R.id.zhaoHuiPsdId:
				menuFlag = MENU_RESET_PASSWORD;
				if(hasFocus) {
					zhanghaoMenuBtn
							.setBackgroundResource(R.drawable.txt_top_short_select);
					yanzhengmaMenuBtn
							.setBackgroundResource(R.drawable.txt_top_short_select);
					zhaohuiPsdMenuBtn
							.setBackgroundResource(R.drawable.txt_short_checked);

					zhanghaoRl.setVisibility(View.INVISIBLE);
					yanzhengmaRl.setVisibility(View.INVISIBLE);
					zhaohuiPsdRl.setVisibility(View.VISIBLE);
				}
			break;
			default:
				if(menuFlag == MENU_BOX_MOBILE_LOGIN) {
					zhanghaoMenuBtn.setBackgroundResource(R.drawable.line_short);
				} else if(menuFlag == MENU_MOBILE_REGISTER) {
					yanzhengmaMenuBtn.setBackgroundResource(R.drawable.line_short);
				} else if(menuFlag == MENU_RESET_PASSWORD) {
					zhaohuiPsdMenuBtn.setBackgroundResource(R.drawable.line_short);
				}
			break;
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true consumes the key. LEFT is blocked on the first menu item and RIGHT on the
		// last, so focus cannot leave the menu row sideways. The form buttons block both
		// directions, so they move only vertically; every other key returns false.
		switch (v.getId()) {
			case R.id.zhanghaomimaId:
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {//左键
					return true;
				}
				break;
			case R.id.zhaoHuiPsdId:
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//右键
					return true;
				}
				break;
			case R.id.includeZHPhoneId:
			case R.id.includeZHPsdId:
			case R.id.includeZHLoginId:
			case R.id.resetPasswordId:
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//左右键
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Builds a new dialog on each call, reached through handler message REGISTER_VERIFY_CODE_WHAT.
	 * It is shown and sized only if the activity is not finishing.
	 */
	private void setRegisterDialog() {
		View view = LayoutInflater.from(mMain).inflate(R.layout.dialog_base, null);
		registerDialog = new Dialog(mMain, R.style.DialogTheme);
		registerDialog.setContentView(view);

		title = (TextView) view.findViewById(R.id.dialogTitleId);
		content = (TextView) view.findViewById(R.id.dialogContentId);
		enterMiddleBtn = (Button) view.findViewById(R.id.dialogCenterBtnId);
		cancelBtn = (Button) view.findViewById(R.id.dialogLeftBtnId);
		enterBtn = (Button) view.findViewById(R.id.dialogRightBtnId);

		title.setText("提　　示");

		enterMiddleBtn.setVisibility(View.GONE);
		enterBtn.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);

		String txt = "您的手机号已经是示例课堂账号，请勿重复注册。" + "\n" +
 				 	 "如果您忘记了密码，请使用密码找回功能找回密码";

		content.setText(txt);
		enterBtn.setText("找回密码");
		cancelBtn.setText("返　回");
		registerDialogListener();

		if (!mMain.isFinishing()){
			registerDialog.show();
			//设置弹出框长宽
			int width,height;
			// Integer division runs first. For example, 1920 px at 320 dpi gives 6 * 160 = 960, so
			// 412x263; at 240 dpi it gives 8 * 160 = 1280, so 549x350.
			int widthDp = util.getScreenWidth(mMain) /
					  util.getScreenDpi(mMain) * 160;
			if(widthDp >= 960 && widthDp < 1280) {
				width = 412;
	       		height = 263;
			} else if(widthDp >= 1280){
				width = 549;
	       		height = 350;
			} else {
				width = 549;
	       		height = 350;
			}
	       	util.setDialogWidth(mMain, registerDialog, width, height);
		}
	}

	private void closeRegisterDialog() {
		// Setting the field to null makes a second close a no-op, e.g. BACK after a button has
		// already closed it.
		if(!ValidateUtils.isNullStr(registerDialog)) {
			registerDialog.cancel();
			registerDialog = null;
		}
	}

	private void registerDialogListener() {
		registerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
					// Returning false still lets the dialog's default back handling run.
					case KeyEvent.KEYCODE_BACK:
						closeRegisterDialog();
					break;
				}
				// Returning false after closing lets the dialog still process BACK itself.
				return false;
			}
		});
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRegisterDialog();
				// The focus change after closing runs onFocusChange, which switches to the
				// reset-password pane.
				zhaohuiPsdMenuBtn.requestFocus();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRegisterDialog();
			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * UI calls here run on that thread.
	 */
	public Handler mMqttHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String res = null;
			switch (msg.what) {
				case QRCODE_LOGIN_REGISTER_WHAT://登录注册之二维码
					Log.e("XRG", "收到的消息是：" + msg.obj.toString().trim());
					res = msg.obj.toString().trim();
					// Each step guards against a null or empty value, so a message that fails to
					// parse leaves the screen unchanged.
					if(!ValidateUtils.isNullStr(res)) {
						Map<String, Object> map = DataParse.getZXingParse(res,
												 QRZXingBean.class);
						Object obj = map.get("data");
						if(!ValidateUtils.isNullStr(obj)) {
							QRZXingBean bean = (QRZXingBean) obj;
							if(!ValidateUtils.isNullStr(bean)) {
								String status = bean.getStatus();
								if(!ValidateUtils.isNullStr(status)) {
									//用户登录标识
									if("loginSuccess".equals(status)) {
										//绑定信息存储
										VipRelationPhoneManager.getInstance().
														   addMobileInfo(mMain, bean);
										util.showToast(mMain, "登录成功");
										finish();
										//注册标识
									} else if("registerSuccess".equals(
											  status)) {
										//绑定信息存储
										VipRelationPhoneManager.getInstance().
														   addMobileInfo(mMain, bean);
										finish();
									}
								}
							}
						}
					}
				break;
				case REGISTER_VERIFY_CODE_WHAT:
					setRegisterDialog();
					break;
				//限制登录按键单位时间短暂按下
				case 3:
					isFirst = true;
				break;
			}
		}
	};

	/**
	 * 下面开始连接mqtt服务
	 */
	private void setMQtt() {
		Log.i("XRG", "连接主题——————" + topic);
		//开启界面动态MQTT推送接收
		changeListener = mqttManager.setMQTT(changeListener, mMain, topic);
		//开启广播接收消息推送数据
		myBroad = mqttManager.openBroad(mMain, myBroad, mMqttHandler,
										QRCODE_LOGIN_REGISTER_WHAT);
	}

	/**
	 * Assigns the return values back, so the fields reflect whatever MQTTManager hands back after
	 * closing.
	 */
	private void closeMQTT() {
		//关闭mqtt订阅
		changeListener = mqttManager.closePageMQTT(changeListener);
		//关闭mqtt广播
		myBroad = mqttManager.closeBroad(mMain, myBroad);
	}
}
