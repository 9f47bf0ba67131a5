/*
 * Runs a TV-style screen, driven by D-pad keys, with three tabs: phone login, buying a VIP card,
 * and activating a card by code and password. onCreate makes a random topic, binds the views and
 * listeners, opens the MQTT link when no phone is logged in, and then requests the card-type list.
 * The topic is encoded in the login QR code, and MQTT messages about it arrive in mMqttHandler.
 * Each network reply goes through mResponse, which routes it by its what code. A purchase goes
 * through PayManager, then a payment SDK, then an order query. vipCardParse fills mVipCardMap, and
 * onLineBuy reads it.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.QRZXingBean;
import com.norveto.pengyun_domybox.bean.VipCardBean;
import com.norveto.pengyun_domybox.mqtt.ChangeListener;
import com.norveto.pengyun_domybox.mqtt.MyBroad;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.BitmapUtils;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.manager.InitWorkManager;
import com.norveto.pengyun_domybox.utils.manager.MQTTManager;
import com.norveto.pengyun_domybox.utils.manager.PayManager;
import com.norveto.pengyun_domybox.utils.manager.VipManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click, focus and key listener for its views, so setListener passes
 * mMain to every registration.
 */
public class OpenVipActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,View.OnKeyListener {

	/**小米支付应用ID**/
	private static final long MI_APP_ID = 0L;

	private final String TAG = OpenVipActivity.class.getSimpleName();
	/**
	 * Alias of this, used inside the anonymous callbacks where a bare this would be the inner
	 * object.
	 */
	private OpenVipActivity mMain = this;
	private VipManager vipManager = VipManager.getInstance();
	private VipRelationPhoneManager relationManager = VipRelationPhoneManager.getInstance();
	/**
	 * A per-screen dialog manager, used for the "login needed" dialog and closed by
	 * dialogClickListener's cancel.
	 */
	private BaseDialogManager dialogManager = new BaseDialogManager();
	private MQTTManager mqttManager = MQTTManager.getInstance();

	private RadioButton userLoginMenuBtn;
	private RelativeLayout userLoginLayout,includeLoginLayout,vipPurchaseLayout,vipActivateLayout;
	private TextView titleTxt,loggedInTxt,vipPurchaseAgreeBtn,vipActivateAgreeBtn,guanLianTopHint;
	private ImageView loginQRImg;
	private Button zhanghaoBtn,zhanghaoLoginBtn,resetPasswordBtn;
	public Button zhanghaoPsdBtn;
	private TextView yanzhengmaHint;
	private ImageView vipCardMonthImg, vipCardYearImg;
	private TextView vipCardYearDays,vipCardMonthDays;//有效天数
	private TextView vipCardYearPrice, vipCardMonthPrice;
	private Button vipCardCodeBtn,vipCardPasswordBtn,vipCardActivateBtn;
	/**
	 * A fresh UUID for each activity instance. createQR puts it in the login URL, and setMQtt
	 * passes the same string to mqttManager.setMQTT, so a scan on a phone is tied to this screen.
	 */
	private String topic = null;
	private ChangeListener changeListener;
	private MyBroad myBroad;

	protected MyUtils util = MyUtils.getInstance();
	private CustomProgressDialog progressDialog;

	/**菜单flag**/
	private final int MENU_BOX_MOBILE_LOGIN = 0,MENU_VIP_CARD_PURCHASE = 1,MENU_VIP_CARD_ACTIVATE = 2;
	/**menu 选中flag**/
	private int menuFlag = MENU_BOX_MOBILE_LOGIN;

	/**
	 * The purchase and activation tab buttons; together with userLoginMenuBtn they form the three
	 * tabs handled in onFocusChange.
	 */
	public RadioButton vipPurchaseMenuBtn,vipActivateMenuBtn;
	/**网络请求what**/
	private final int VIP_CARD_TYPE_WHAT = 1,VIP_CARD_ACTIVATE_WHAT = 2,ORDER_INFO_WHAT = 4,USER_INFO_WHAT = 6;
	
	/**会员购买**/
	private VipCardBean mVipBean;
	/**
	 * The last card list parsed by vipCardParse; mVipCardMap is filled from it.
	 */
	private List<VipCardBean> mVipCardlist;
	/**
	 * Card beans keyed by their typeId string. Entries pile up across responses, and a later bean
	 * with the same id replaces the earlier one. The month and year tiles look up keys "7" and
	 * "8".
	 */
	private Map<String,VipCardBean> mVipCardMap = new HashMap<>();
	/**
	 * The card type of the last onLineBuy call, so userParse can repeat that purchase.
	 */
	private int mCardTypeId = 0;

	/**会员卡是否激活过*/
	private boolean isActivated = false;
	/**支付信息查询次数**/
	private int mRetryCount = 2;
	/**
	 * The order id last passed to getPurchaseOrderInfo; againRequest queries it again.
	 */
	private String mPurchaseId = "";
	private String mPhoneCode = null,mPassword = "";
	/**
	 * Blocks a second login submit. The login click clears it, and message 3, posted 500 ms later,
	 * sets it back.
	 */
	private boolean isFirst = true;
	/**
	 * Equals VIP_CARD_TYPE_WHAT, but the two never clash: this one goes only to mMqttHandler and
	 * the other only to mResponse.
	 */
	private final int QRCODE_LOGIN_REGISTER_WHAT = 1;

	/**
	 * 144 is for PayTypeActivity and 146 for DangBeiPayActivity; both differ from the keyboard
	 * codes 33, 34, 36 and 37. onActivityResult's parameter shadows this field, so it reads
	 * this.requestCode.
	 */
	private final int requestCode = 144,dangBeiRequestCode = 146;
	private ThirdPayProxy thirdPayProxy = ThirdPayProxy.instance(this);
	private PayManager payManager = new PayManager();

	/**
	 * The order matters. topic must exist before setMQtt subscribes and before onStart builds the
	 * QR code. init must bind the views before setListener and setContent touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_vip);
		topic = UUID.randomUUID().toString();
		getIntentParams();
		init();
		setListener();
		setMQtt();
		setContent();
	}

	/**
	 * Runs each time the screen becomes visible. This rechecks the login state, for example after
	 * returning from LoginActivity, and rebuilds the QR bitmap while no phone is logged in.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InitWorkManager.getInstance().initWork(mMain);
		isVisibleLogin();
	}


	@Override
	protected void getIntentParams() {

	}

	/**
	 * Binds every view field; all later methods expect these to be non-null.
	 */
	@Override
	public void init() {
		userLoginMenuBtn = (RadioButton) findViewById(R.id.zhanghaomimaId);
		vipPurchaseMenuBtn = (RadioButton) findViewById(R.id.vipCardPurchaseId);
		vipActivateMenuBtn = (RadioButton) findViewById(R.id.vipCardActivateId);
		userLoginLayout = (RelativeLayout) findViewById(R.id.zhanghaoIncludeId);
		includeLoginLayout = (RelativeLayout) findViewById(R.id.includeLoginRlId);
		vipPurchaseLayout = (RelativeLayout) findViewById(R.id.vipPurchaseIncludeId);
		vipActivateLayout = (RelativeLayout) findViewById(R.id.vipActivateIncludeId);

		titleTxt = (TextView) findViewById(R.id.includeTitleId);
		loggedInTxt = (TextView) findViewById(R.id.personalLoginTxtHintId);
		guanLianTopHint = (TextView) findViewById(R.id.guanLianTopHintId);
		loginQRImg = (ImageView) findViewById(R.id.includeLoginId);
		zhanghaoBtn = (Button) findViewById(R.id.includeZHPhoneId);
		zhanghaoPsdBtn = (Button) findViewById(R.id.includeZHPsdId);
		zhanghaoLoginBtn = (Button) findViewById(R.id.includeZHLoginId);
		resetPasswordBtn = (Button) findViewById(R.id.resetPasswordId);
		yanzhengmaHint = (TextView) findViewById(R.id.guanLianBottomHintId);

		vipCardYearImg = (ImageView) findViewById(R.id.includeVipCardPurchaseYearId);
		vipCardMonthImg = (ImageView) findViewById(R.id.includeVipCardPurchaseMonthId);
		vipPurchaseAgreeBtn = (TextView) findViewById(R.id.includeVipPurchaseAgreeId);
		vipCardYearDays = (TextView) findViewById(R.id.includeVipCardYearDaysId);
		vipCardMonthDays = (TextView) findViewById(R.id.includeVipCardMonthDaysId);
		vipCardYearPrice = (TextView) findViewById(R.id.includeVipYearPriceId);
		vipCardMonthPrice = (TextView) findViewById(R.id.includeVipMonthPriceId);

		vipCardCodeBtn = (Button) findViewById(R.id.includeVipCardCodeId);
		vipCardPasswordBtn = (Button) findViewById(R.id.includeVipCardPasswordId);
		vipCardActivateBtn = (Button) findViewById(R.id.includeVipCardActivateId);
		vipActivateAgreeBtn = (TextView) findViewById(R.id.includeVipActivateAgreeId);
	}

	/**
	 * Starts the card-type request, whose reply vipCardParse handles. Focusing the activation tab
	 * fires onFocusChange, which shows the activation layout.
	 */
	@Override
	protected void setContent() {
		getVipCardTypeList(mMain);
		vipActivateMenuBtn.requestFocus();
		menuFlag = MENU_VIP_CARD_ACTIVATE;
		titleTxt.setText(getString(R.string.openVip));
		util.prohibitKeyBroad(this);
	}

	/**
	 * 手机是否绑定 判断界面显示
	 */
	public void isVisibleLogin(){
		// Logged in: the stored "mobile" value is shown after the label. Not logged in: the
		// highlighted hint is shown and a QR code is drawn.
		if(MyUserUtil.getInstance().isMobileLogin(mMain)){
            // setChildViewVisible is given GONE for both login layouts. includeLoginLayout itself
            // is then made visible again below, so that container stays shown.
            util.setChildViewVisible(userLoginLayout,View.GONE);
            util.setChildViewVisible(includeLoginLayout,View.GONE);
            String mobile = SharedData.readString(mMain,"mobile");
            loggedInTxt.setText(getString(R.string.personal_login_phone_number) + mobile);
            loggedInTxt.setVisibility(View.VISIBLE);
            includeLoginLayout.setVisibility(View.VISIBLE);
        } else {
            loggedInTxt.setVisibility(View.GONE);
            String text = getString(R.string.guanlianBottomHint);
            // Builds one SpannableStringBuilder in which five substrings of the same hint text get
            // highlighted. Each call builds on the previous result, and only the first call passes
            // the colour.
            SpannableStringBuilder ssb = util.getSpannableTextColor(mMain, text,
					getString(R.string.guanlianBottomHintRed), R.color.colorTxtYellow);
			ssb = util.getSpannableTextColor(mMain, ssb, text,
					getString(R.string.guanlianBottomHintRed2));
			ssb = util.getSpannableTextColor(mMain, ssb, text,
					getString(R.string.guanlianBottomHintRed3));
			ssb = util.getSpannableTextColor(mMain, ssb, text,
					getString(R.string.guanlianBottomHintRed4));
			ssb = util.getSpannableTextColor(mMain, ssb, text,
					getString(R.string.guanlianBottomHintRed5));
            yanzhengmaHint.setText(ssb);
            guanLianTopHint.setVisibility(View.VISIBLE);
			createQR();
        }
	}

	/**
	 * 创建二维码
	 */
	private void createQR() {
		String type = "UN_DomyBox";
		String bcd = "";
		String efg = "";
		// abc carries the topic; bcd and efg are empty and type is fixed.
		String urlParam = "?abc="+topic+"&bcd="+bcd+"&type="+type+"&efg="+efg;
		String loginURL = "https://m.vipcloud.example/userLogin.html"+urlParam;
		Bitmap loginBitmap = BitmapUtils.getInstance().getQRBitmap(mMain,loginURL);
		loginQRImg.setImageBitmap(loginBitmap);
	}


	@Override
	public void setListener() {
		// Only the tabs and four content views get focus listeners. The content views reach the
		// default branch of onFocusChange.
		userLoginMenuBtn.setOnFocusChangeListener(mMain);
		vipPurchaseMenuBtn.setOnFocusChangeListener(mMain);
		vipActivateMenuBtn.setOnFocusChangeListener(mMain);
		zhanghaoBtn.setOnFocusChangeListener(mMain);

		vipCardYearImg.setOnFocusChangeListener(mMain);
		vipCardMonthImg.setOnFocusChangeListener(mMain);
		vipCardCodeBtn.setOnFocusChangeListener(mMain);

		zhanghaoBtn.setOnClickListener(mMain);
		zhanghaoPsdBtn.setOnClickListener(mMain);
		zhanghaoLoginBtn.setOnClickListener(mMain);
		resetPasswordBtn.setOnClickListener(mMain);
		vipCardYearImg.setOnClickListener(mMain);
		vipCardMonthImg.setOnClickListener(mMain);
		vipPurchaseAgreeBtn.setOnClickListener(mMain);
		vipCardCodeBtn.setOnClickListener(mMain);
		vipCardPasswordBtn.setOnClickListener(mMain);
		vipCardActivateBtn.setOnClickListener(mMain);
		vipActivateAgreeBtn.setOnClickListener(mMain);


		// All three tabs and every control get the key listener, so onKey can stop left/right
		// D-pad moves at the edges.
		userLoginMenuBtn.setOnKeyListener(mMain);
		vipPurchaseMenuBtn.setOnKeyListener(mMain);
		vipActivateMenuBtn.setOnKeyListener(mMain);
		zhanghaoBtn.setOnKeyListener(mMain);
		zhanghaoPsdBtn.setOnKeyListener(mMain);
		zhanghaoLoginBtn.setOnKeyListener(mMain);
		resetPasswordBtn.setOnKeyListener(mMain);
		vipCardYearImg.setOnKeyListener(mMain);
		vipCardMonthImg.setOnKeyListener(mMain);
		vipPurchaseAgreeBtn.setOnKeyListener(mMain);
		vipCardCodeBtn.setOnKeyListener(mMain);
		vipCardPasswordBtn.setOnKeyListener(mMain);
		vipCardActivateBtn.setOnKeyListener(mMain);
		vipActivateAgreeBtn.setOnKeyListener(mMain);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The phone, password, card-code and card-password fields open KeyBoardActivity with codes
		// 33, 34, 36 and 37. onActivityResult writes the typed text back into the matching button.
		case R.id.includeZHPhoneId:
			Intent intent0 = new Intent();
			String connect0 = zhanghaoBtn.getText().toString();
			startResultBase(mMain, intent0, "手机号", connect0, "zhanghao", 33);
			break;
		case R.id.includeZHPsdId:
			Intent intent1 = new Intent();
			String connect1 = zhanghaoPsdBtn.getText().toString();
			startResultBase(mMain, intent1, "密码", connect1, "mima", 34);
			break;
		case R.id.includeVipCardCodeId:
			String userId = MyUserUtil.getInstance().getUid(mMain);
			// A uid that is null or "0" counts as not logged in. The login dialog is shown and the
			// keyboard does not open.
			if(userId == null || "0".equals(userId)){
				dialogManager.baseDialog(mMain,dialogClickListener,getString(R.string.titleHint),getString(R.string.loginNeed),getString(R.string.login),getString(R.string.button_cancel),true);
				break;
			}
			Intent intent4 = new Intent();
			String connect4 = vipCardCodeBtn.getText().toString();
			startResultBase(mMain, intent4, "激活卡卡号", connect4, "zhanghao", 36);
			break;
		case R.id.includeVipCardPasswordId:
			String userId5 = MyUserUtil.getInstance().getUid(mMain);
			if(userId5 == null || "0".equals(userId5)){
				dialogManager.baseDialog(mMain,dialogClickListener,getString(R.string.titleHint),getString(R.string.loginNeed),getString(R.string.login),getString(R.string.button_cancel),true);
				break;
			}
			Intent intent5 = new Intent();
			String connect5 = vipCardPasswordBtn.getText().toString();
			startResultBase(mMain, intent5, "激活卡密码", connect5, "mima", 37);
			break;
		case R.id.resetPasswordId:
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("focusResetPassword",true);
			startActivity(intent);
			break;
		// The check order is: phone not empty, then format, then password not empty. Each failure
		// shows its own toast.
		case R.id.includeZHLoginId:
			mPhoneCode = zhanghaoBtn.getText().toString().trim();
			mPassword = zhanghaoPsdBtn.getText().toString().trim();
			if(!ValidateUtils.isNullStr(mPhoneCode)){
				// Only the length and the first character are checked. A trimmed value of 11
				// characters starting with '1' passes. Inner spaces count toward the length,
				// because they are removed only after this check.
				if(mPhoneCode.length() == 11 && "1".equals(mPhoneCode.substring(0,1))){
					if(ValidateUtils.isNullStr(mPassword)){
						util.showToast(mMain,getString(R.string.shuRuPsd));
						break;
					}
					// mobileLogin runs only while isFirst is true. Message 3 on mMqttHandler, 500
					// ms later, allows the next attempt.
					if(isFirst){
						isFirst = false;
						mPhoneCode = mPhoneCode.replace(" ","");
						relationManager.mobileLogin(mMain,mPhoneCode,mPassword,true);
						mMqttHandler.sendEmptyMessageDelayed(3,500);
					}
				} else {
					util.showToast(mMain,getString(R.string.mobileFormatError));
				}
			} else {
				util.showToast(mMain,getString(R.string.shuRuPhone));
			}
			break;
		case R.id.includeVipPurchaseAgreeId:
		case R.id.includeVipActivateAgreeId:
			startActivity(new Intent(this,AgreementActivity.class));
			break;
		case R.id.includeVipCardPurchaseMonthId:
			// Clears the activation flag and resets the retry budget to 2, so userParse repeats a
			// purchase and the order polling starts fresh.
			isActivated = false;
			mRetryCount = 2;
			onLineBuy(7);
			break;
		case R.id.includeVipCardPurchaseYearId:
			isActivated = false;
			mRetryCount = 2;
			onLineBuy(8);
			break;
		case R.id.includeVipCardActivateId:
			// Marks activation as the last action, so a USER_INFO_WHAT reply runs vipCardActivate
			// again.
			isActivated = true;
			vipCardActivate();
			break;
		default:
			break;
		}
	}


	/**会员卡信息查询*/
	private void getVipCardTypeList(Context context ){
		if(util.checkNet(context)){
			Map<String,Object> map = new HashMap<>();
			map.put("index",0);
			map.put("limit", 3);
			NetRequest.okhttpJsonPost(mResponse, "https://api.vipcloud.example/interface/EduInterface.php",map,VIP_CARD_TYPE_WHAT,"getVipCardTypeList","Common");
		}else{
			util.showToast(context, "网络在开小差,请检查网络!");
		}
	}
	/**会员购买--判断是否登录以及支付方式**/
	private void onLineBuy(int cardTypeId) {
		mCardTypeId = cardTypeId;
		String userId = MyUserUtil.getInstance().getUid(mMain);
		if(userId == null || "0".equals(userId)){
			dialogManager.baseDialog(mMain,dialogClickListener,getString(R.string.titleHint),getString(R.string.loginNeed),getString(R.string.login),getString(R.string.button_cancel),true);
		} else {
			String channel = "SHAFA";
			// This branch opens PayTypeActivity for result 144, and RESULT_OK on that code
			// finishes this activity.
			if("DEFAULT".equals(channel) || "QIPO".equals(channel) || ValidateUtils.isNullStr(channel)){
				String cardTypeKey = String.valueOf(cardTypeId);
				if(mVipCardMap.containsKey(cardTypeKey)){
					mVipBean = mVipCardMap.get(cardTypeKey);
					String price = mVipBean.getValue();
					Intent intent = new Intent();
					intent.setClass(mMain, PayTypeActivity.class);
					intent.putExtra("typeId", "" + cardTypeId);
					intent.putExtra("typeName", mVipBean.getTypeName());
					intent.putExtra("price", price);
					startActivityForResult(intent,requestCode);
				}
			} else if("XIAOMI".equals(channel)) {
            	// This branch turns off preview on the pay proxy before creating the order, and
            	// passes "30" instead of "0".
            	thirdPayProxy.setUsePreview(false);
				String cardTypeKey = String.valueOf(cardTypeId);
				if(mVipCardMap.containsKey(cardTypeKey)){
					mVipBean = mVipCardMap.get(cardTypeKey);
					String price = mVipBean.getValue();
					payManager.addPurchaseOrder(this,shaFaOrderCallBack,price,cardTypeKey,"30");
				}
			} else if("SHAFA".equals(channel)) {
				String cardTypeKey = String.valueOf(cardTypeId);
				if(mVipCardMap.containsKey(cardTypeKey)){
					mVipBean = mVipCardMap.get(cardTypeKey);
					String price = mVipBean.getValue();
					payManager.addPurchaseOrder(this,shaFaOrderCallBack,price,cardTypeKey,"0");
				}
			} else if("DANGBEI".equals(channel) || "YUNOS".equals(channel)){
				String cardTypeKey = String.valueOf(cardTypeId);
				if(mVipCardMap.containsKey(cardTypeKey)){
					mVipBean = mVipCardMap.get(cardTypeKey);
					String price = mVipBean.getValue();
					payManager.addPurchaseOrder(this,shaFaOrderCallBack,price,cardTypeKey,"0");
				}
			}
		}
	}

	/**
	 * Called once PayManager has created the order. It reads the same channel constant as
	 * onLineBuy, so the order goes on to the matching payment path; here that is shafaParse.
	 */
	private PayManager.OrderCallBack shaFaOrderCallBack = new PayManager.OrderCallBack() {
		@Override
		public void onOrderPaseSuccess(String purchaseId) {
			String channel = "SHAFA";
			if("XIAOMI".equals(channel)) {
				xiaomiParse(purchaseId);
			} else if("SHAFA".equals(channel)) {
				shafaParse(purchaseId);
			} else if("DANGBEI".equals(channel)
					|| "YUNOS".equals(channel)){
				dangbeiParse(purchaseId);
			}
		}
	};

	/**
	 * The price string is parsed as a float, multiplied by 100 and cast to int, which drops any
	 * fraction: "12.5" gives 1250. On success the order is queried through PayManager; errors are
	 * only logged.
	 */
	private void xiaomiParse(final String purchaseId){
		String name = "";
		int mPrice = 0;
		if(!ValidateUtils.isNullStr(mVipBean)) {
            name = mVipBean.getTypeName();
			String price = mVipBean.getValue();
			if(price != null && price != ""){
				float price1 = Float.parseFloat(price);
				mPrice = (int)(price1*100);
			}

        }
		thirdPayProxy.createOrderAndPay(MI_APP_ID, purchaseId,
				name, mPrice, "激活" + name, null, new PayCallback() {
					@Override
					public void onSuccess(PayOrder payOrder) {
						Log.i(TAG, "payorder:" + payOrder.toString());
						payManager.getPurchaseOrderInfo(OpenVipActivity.this,mGetPurchaseOrderInfoCallBack,purchaseId);

					}
					@Override
					public void onError(int code, String message) {
						Log.i(TAG, "code:" + code + ",message:" + message);
					}
				});
	}

	/**
	 * Expects mVipBean to have been set by onLineBuy. purchaseId is sent as the custom data so the
	 * server can match the payment. If the price does not parse, dPrice stays null and no price is
	 * set.
	 */
	private void shafaParse(final String purchaseId){
		Log.d("订单","purchaseId"+purchaseId);
		PayInfo payInfo = new PayInfo();
		JSONObject object = new JSONObject();
		try {
			object.put("purchaseId",""+purchaseId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//设置请求应用服务端的透传信息
		payInfo.setCustomData(object);
		//设置商品名称
		payInfo.setName(mVipBean.getTypeName());
		//设置购买数量
		payInfo.setQuantity(1);
		Double dPrice = null;
		try{
			dPrice = Double.parseDouble(mVipBean.getValue());
		} catch(NumberFormatException e){
			System.out.println("浮点型转换错误");

		}
		if(!ValidateUtils.isNullStr(dPrice)) {
			payInfo.setPrice(dPrice);
		}
		//设置客服信息
		String qq = "QQ群："+ SharedData.readString(this,"kefuQQ");
		String mobile = "电话："+SharedData.readString(this,"kefuHotLine");
		payInfo.setExtras("收款信息：示例课堂", qq, "微信客服：example_kefu", mobile);
		// Only status 11 (paid) leads on, by querying the order. Status 2 also shows a toast, and
		// all other statuses are only logged.
		TVPayment.create(payInfo, new TVPayment.Callback() {
			@Override
			public void onStatusChanged(int status, PayInfo info) {
				switch (status) {
					case 1://订单创建成功
						Log.d("创建订单", "订单创建成功 " + info.getCallbackOrderID());
						break;
					case 2://订单创建失败
						Log.d("创建订单", "订单创建失败");
						Toast.makeText(OpenVipActivity.this, "订单创建失败", Toast.LENGTH_SHORT).show();
						break;
					case 12://支付失败
						Log.d("支付结束", "支付失败 订单号 " + info.getCallbackOrderID());
						break;
					case -1://用户取消
						Log.d("支付结束", "订单取消: 订单号 " + info.getCallbackOrderID());
						break;
					case 11://支付成功
						Log.d("支付结束", "支付成功 订单号" + info.getCallbackOrderID());
						payManager.getPurchaseOrderInfo(OpenVipActivity.this,mGetPurchaseOrderInfoCallBack,purchaseId);
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * Passes the card id, name, price and order id to DangBeiPayActivity, using empty strings if
	 * mVipBean is null. onActivityResult reads the outcome under request code 146.
	 */
	private void dangbeiParse(String purchaseId){
		String id = "";
		String name = "";
		String price = "";
		if(!ValidateUtils.isNullStr(mVipBean)) {
            id = mVipBean.getTypeId();
            name = mVipBean.getTypeName();
			price = mVipBean.getValue();
        }
		Intent intent = new Intent();
		intent.setClass(this, DangBeiPayActivity.class);
		intent.putExtra("PID", id);
		intent.putExtra("Pname", name);
		intent.putExtra("Pprice", price);
		intent.putExtra("Pdesc", name);
		intent.putExtra("Pchannel", "dangbei_store");
		intent.putExtra("order",purchaseId );
		startActivityForResult(intent, dangBeiRequestCode);
	}

	private PayManager.GetPurchaseOrderInfoCallBack mGetPurchaseOrderInfoCallBack = new PayManager.GetPurchaseOrderInfoCallBack() {
		@Override
		public void onBuySuccess() {
		}
	};
	/**激活会员卡*/
	private void vipCardActivate(){
		String cardCode = vipCardCodeBtn.getText().toString().trim();
		String cardPassword = vipCardPasswordBtn.getText().toString().trim();
		if(ValidateUtils.isNullStr(cardCode) || ValidateUtils.isNullStr(cardPassword)){
            util.showToast(mMain,"卡号或密码为空");
            return;
        }
		String userId = MyUserUtil.getInstance().getUid(mMain);
		if(userId == null || "0".equals(userId)){
			dialogManager.baseDialog(mMain,dialogClickListener,getString(R.string.titleHint),getString(R.string.loginNeed),getString(R.string.login),getString(R.string.button_cancel),true);
			return;
		}
		vipCardActivateRequest(mMain,cardCode,cardPassword,mResponse,VIP_CARD_ACTIVATE_WHAT);
	}

	/**会员卡激活**/
	private void vipCardActivateRequest(Context context,String card,String psd,NetRequest.ResponseBack mResponse,int what){
		if(util.checkNet(context)){
			Map<String,Object> map = new HashMap<>();
			// The userId sent here is the stored "mobileuserId", while vipCardActivate checks
			// login through MyUserUtil's uid.
			String userId = SharedData.readString(context,"mobileuserId");
			map.put("userId",userId);
			map.put("vipCardId",card);
			map.put("passWord",psd);
			map.put("channel",1);
			NetRequest.okhttpJsonPost(mResponse, "https://api.vipcloud.example/interface/EduInterface.php",map,what,"vipActivation","Common");
		}else{
			util.showToast(context, "网络在开小差,请检查网络!");
		}
	}

	/**
	 * context must be an Activity, because of the cast below. KeyBoardActivity gets back the
	 * title, the current text and the flag, and returns content and flag.
	 */
	public void startResultBase(Context context,Intent intent,String titleName,String content ,String flag,int requestCode){
		intent.setClass(context, KeyBoardActivity.class);
		intent.putExtra("titleName", titleName);
		intent.putExtra("content", content);
		intent.putExtra("flag", flag);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the MQTT listener and broadcast receiver that setMQtt opened.
		closeMQTT();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity closes the progress dialog first. A null data Intent skips all
		// handling below.
		closeProgressDialog();
		super.onActivityResult(requestCode, resultCode, data);
		if(!ValidateUtils.isNullStr(data)){
			if(resultCode == RESULT_OK && requestCode == this.requestCode){
				finish();
			}
			// For 146, "back" selects the outcome: 1 queries the order "Out_trade_no", 2 and 3 are
			// only logged.
			if(resultCode == RESULT_OK && requestCode == dangBeiRequestCode){
				Bundle bundle = data.getExtras();
				int back = bundle.getInt("back");
				String purchaseId = bundle.getString("Out_trade_no");
				switch (back){
					case 1:
						payManager.getPurchaseOrderInfo(this,mGetPurchaseOrderInfoCallBack,purchaseId);
						break;
					case 2:
						Log.i(TAG,"支付失败："+purchaseId);
						break;
					case 3:
						Log.i(TAG,"支付信息获取失败: "+purchaseId);
						break;
				}
			}
			// The flag and the request code together choose the field. For example, code 36 with
			// "zhanghao" fills the card-code button, and 37 with "mima" fills the card password.
			if(resultCode == RESULT_OK) {
				if (requestCode == 33 || requestCode == 34
						|| requestCode == 36 || requestCode == 37) {
					String content = data.getStringExtra("content");
					String flag = data.getStringExtra("flag");
					if ("zhanghao".equals(flag)) {
						if (requestCode == 33) {
							zhanghaoBtn.setText(content);
						} else if (requestCode == 36) {
							vipCardCodeBtn.setText(content);
						}
					} else if ("mima".equals(flag)) {
						if (requestCode == 34) {
							zhanghaoPsdBtn.setText(content);
						} else if (requestCode == 37) {
							vipCardPasswordBtn.setText(content);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.zhanghaomimaId:
			menuFlag = MENU_BOX_MOBILE_LOGIN;
			if(hasFocus){
				// Clears the cached phone number whenever the login or purchase tab gains focus.
				mPhoneCode = null;
				userLoginMenuBtn.setBackgroundResource(R.drawable.txt_short_checked);
				vipPurchaseMenuBtn.setBackgroundResource(R.drawable.txt_top_short_select);
				vipActivateMenuBtn.setBackgroundResource(R.drawable.txt_top_short_select);
				userLoginLayout.setVisibility(View.VISIBLE);
				isVisibleLogin();
				vipPurchaseLayout.setVisibility(View.INVISIBLE);
				vipActivateLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.vipCardPurchaseId:
			menuFlag = MENU_VIP_CARD_PURCHASE;
			if(hasFocus){
				mPhoneCode = null;
				userLoginMenuBtn.setBackgroundResource(R.drawable.txt_top_short_select);
				vipPurchaseMenuBtn.setBackgroundResource(R.drawable.txt_short_checked);
				vipActivateMenuBtn.setBackgroundResource(R.drawable.txt_top_short_select);
				userLoginLayout.setVisibility(View.INVISIBLE);
				vipPurchaseLayout.setVisibility(View.VISIBLE);
				vipActivateLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.vipCardActivateId:
			menuFlag = MENU_VIP_CARD_ACTIVATE;
			if(hasFocus){
				userLoginMenuBtn.setBackgroundResource(R.drawable.txt_top_short_select);
				vipPurchaseMenuBtn.setBackgroundResource(R.drawable.txt_top_short_select);
				vipActivateMenuBtn.setBackgroundResource(R.drawable.txt_short_checked);
				userLoginLayout.setVisibility(View.INVISIBLE);
				vipPurchaseLayout.setVisibility(View.INVISIBLE);
				vipActivateLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Reached from the four content views with focus listeners, whatever hasFocus is. It gives
		// the tab recorded in menuFlag the line_short background.
		default:
			if(menuFlag == MENU_BOX_MOBILE_LOGIN) {
				userLoginMenuBtn.setBackgroundResource(R.drawable.line_short);
			} else if(menuFlag == MENU_VIP_CARD_PURCHASE) {
				vipPurchaseMenuBtn.setBackgroundResource(R.drawable.line_short);
			} else if(menuFlag == MENU_VIP_CARD_ACTIVATE) {
				vipActivateMenuBtn.setBackgroundResource(R.drawable.line_short);
			}
			break;
		}
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()){
			case R.id.zhanghaomimaId:
			case R.id.includeVipCardPurchaseYearId:
				if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return true;
				break;
			case R.id.vipCardActivateId:
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true;
				break;
			case R.id.includeVipCardCodeId:
			case R.id.includeVipCardPasswordId:
			case R.id.includeVipCardActivateId:
			case R.id.includeVipActivateAgreeId:
			case R.id.includeVipPurchaseAgreeId:
			case R.id.includeZHPhoneId:
			case R.id.includeZHPsdId:
			case R.id.includeZHLoginId:
			case R.id.resetPasswordId:
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)return true;
				break;
			default:break;
		}
		return false;
	}

	/**
	 * OK focuses the login tab, whose onFocusChange shows the login layout, and then the phone
	 * field, but only while no phone is logged in. Cancel closes the dialog.
	 */
	private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {
		@Override
		public void onOkClick(View v) {
			if(!MyUserUtil.getInstance().isMobileLogin(mMain)){
				userLoginMenuBtn.requestFocus();
				zhanghaoBtn.requestFocus();
			}
		}
		@Override
		public void onCancleClick(View v) {
			if(!ValidateUtils.isNullStr(dialogManager)){
				dialogManager.closeBaseDialog();
			}
		}
	};

	/**
	 * Subscribes only when no phone is logged in. Broadcasts are delivered to mMqttHandler with
	 * what QRCODE_LOGIN_REGISTER_WHAT. The returned handles are kept for closeMQTT.
	 */
	private void setMQtt(){
		if(!MyUserUtil.getInstance().isMobileLogin(mMain)){
			changeListener = mqttManager.setMQTT(changeListener,mMain,topic);
			myBroad = mqttManager.openBroad(mMain,myBroad,mMqttHandler,QRCODE_LOGIN_REGISTER_WHAT);
		}
	}

	public void closeMQTT(){
		// Mirrors setMQtt: closes what it opened, also when a login happened meanwhile.
		if(!ValidateUtils.isNullStr(changeListener)){
			// Both close calls return the handle to store back into the fields.
			changeListener = mqttManager.closePageMQTT(changeListener);
			myBroad = mqttManager.closeBroad(mMain,myBroad);
		}
	}
	/**
	 * A Handler built with no Looper argument binds to the thread that creates the activity, the
	 * main thread, so UI updates here run on the main thread. It handles what 1 (MQTT login
	 * messages) and 3 (re-allow login).
	 */
	public Handler mMqttHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case QRCODE_LOGIN_REGISTER_WHAT:
					Log.e("XRG","收到的消息是："+msg.obj.toString().trim());
					String res = msg.obj.toString().trim();
					if(!ValidateUtils.isNullStr(res)){
						// Parses the message's "data" into a QRZXingBean. "loginSuccess" saves the
						// phone info, shows a toast and refreshes the login view;
						// "registerSuccess" only saves the info.
						Object data = DataParse.getZXingParse(res,QRZXingBean.class).get("data");
						if(!ValidateUtils.isNullStr(data)){
							QRZXingBean bean = (QRZXingBean) data;
							if(!ValidateUtils.isNullStr(bean)){
								String status = bean.getStatus();
								if(!ValidateUtils.isNullStr(status)){
									if("loginSuccess".equals(status)){//手机登录
										VipRelationPhoneManager.getInstance().addMobileInfo(mMain,bean);
										util.showToast(mMain,"登录成功");
										isVisibleLogin();
									} else if("registerSuccess".equals(status)){//手机注册
										VipRelationPhoneManager.getInstance().addMobileInfo(mMain,bean);
									}
								}
							}
						}
					}
					break;
				case 3://允许再次点击登录
					isFirst = true;
					break;
			}
		}};

	/**void 初始化progressDialog*/
	private void createProgressDialog(Context context) {
		// Shows the dialog only if the activity is not finishing.
		progressDialog = CustomProgressDialog.createDialog(context);
		if (progressDialog != null && !isFinishing()) {
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		}
	}

	/**void 关闭progressDialog*/
	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		// Cleared after cancel, so a second call does nothing.
		progressDialog = null;
	}
	/**查看会员卡是否激活成功**/
	public void vipActivateParse(String res,boolean isOnLine){
		closeProgressDialog();
		if(!ValidateUtils.isNullStr(res)){
			Map<String,Object> map;
			if(isOnLine){
				map = DataParse.getJsonNoClass(res,"status","vipDays");
			} else {
				map = DataParse.getJsonNoClass(res,"vipDays");
			}
			Object code = map.get("code");
			if(!ValidateUtils.isNullStr(code)){
				String strCode = (String)code;
				// Worked case: an online reply with code "2002" and data {status:"3",
				// vipDays:"30"} stores "30" as vipdays and "1" as ismobilevip, clears both card
				// fields and shows the end dialog. With status "2" it calls againRequest instead.
				if("2002".equals(strCode)){//充值成功
					String days = null;
					Object data = map.get("data");
					if(isOnLine) {
						if(ValidateUtils.isNullStr(data)) {
							againRequest();
							return;
						}
						Map<String,String> dataMap = (Map<String,String>)data;
						if(!"3".equals(dataMap.get("status"))) {
							againRequest();
							return;
						}
						days = dataMap.get("vipDays");
					}
					if(!ValidateUtils.isNullStr(data)){
						if(!isOnLine) {
							days = (String)data;
						}
						SharedData.addString(mMain, "vipdays",days);//添加VIP天数
						SharedData.addString(mMain,"ismobilevip","1");//标记为VIP
						vipCardCodeBtn.setText("");
						vipCardPasswordBtn.setText("");
						vipManager.setVipBuyDialogEnd(mMain,false);
					}
				} else if("2005".equals(strCode)){
					util.showToast(mMain,"激活卡卡号或密码错误");
				} else if("3001".equals(strCode)){
					util.showToast(mMain,"该卡已激活");
					vipManager.setShiBaiDialog(mMain,"激活失败，您的卡号已被激活过，请联系您的购卡渠道",0);
				} else {
					vipManager.setShiBaiDialog(mMain,"操作失败,请联系客服\n客服电话: "+ SharedData.readString(this,"kefuHotLine"),0);
					util.showToast(mMain,"操作失败,请联系客服");
				}
			}
		} else {
			util.showToast(mMain,"服务器连接失败");
		}
	}

	/**
	 * 重复请求查看支付结果
	 */
	private void againRequest(){
		if(mRetryCount >= 0){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			createProgressDialog(mMain);
			getPurchaseOrderInfo(mMain,mPurchaseId, ORDER_INFO_WHAT);
			mRetryCount--;
		} else {
			vipManager.setShiBaiDialog(mMain,"支付成功。如果VIP天数未增加，\n请重启应用后查看或联系客服"+SharedData.readString(this,"kefuHotLine"),1);
			closeProgressDialog();
		}
	}


	public void getPurchaseOrderInfo(Context context , String purchaseId ,int what) {//购买后查看 支付结果
		// The id is stored before the network check, so a later retry uses it even if this attempt
		// had no network.
		this.mPurchaseId = purchaseId;
		Map<String,Object> map = new HashMap<>();
		if(util.checkNet(context)) {
			String userId= MyUserUtil.getInstance().getUid(mMain);
			map.put("userId",userId);
			map.put("purchaseId",purchaseId);
			NetRequest.okhttpJsonPost(mResponse, "https://api.vipcloud.example/interface/EduInterface.php",map,what,"getPurchaseOrderInfo","Common");
		}else{
			closeProgressDialog();
			util.showToast(context, "网络在开小差,请检查网络!");
		}
	}


	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {//通用 网络请求
		@Override
		public void onResponseSuccess(String jsonString, int what) {
			// The dialog is closed before parsing, because vipActivateParse may start a retry that
			// opens a new dialog, and that dialog must stay open.
			closeProgressDialog();
			switch (what) {
				case VIP_CARD_TYPE_WHAT://查询会员卡种类
					vipCardParse(jsonString);
					break;
				case VIP_CARD_ACTIVATE_WHAT://激活会员卡
					vipActivateParse(jsonString,false);
					break;
				case ORDER_INFO_WHAT://查询订单支付结果
					vipActivateParse(jsonString,true);
					break;
				case USER_INFO_WHAT:
					userParse(jsonString);
					break;
				default:
					break;
			}
		}
		
		@Override
		public void onResponseError(Object object, int what) {
			closeProgressDialog();
			// An error also closes the login progress dialog held by relationManager.
			util.closeProgressDialog(relationManager.progressDialog);
		}
	};


	/**
	 * Ignores the reply and repeats the last user action: activation if isActivated, otherwise a
	 * purchase of mCardTypeId.
	 */
	private void userParse(String res){
		if(isActivated){
			vipCardActivate();
		} else {
			onLineBuy(mCardTypeId);
		}
	}
	/**
	 * Keys every card by typeId, then fills the month tile from "7" and the year tile from "8".
	 * For example, validDays "30" and value "25" show "30天" and the symbol string followed by
	 * "25". Empty fields leave their text unchanged.
	 */
	private void vipCardParse(String res){
		if(!ValidateUtils.isNullStr(res)){
			Object data = DataParse.getJsonList(res,VipCardBean.class).get("data");
			if(!ValidateUtils.isNullStr(data)){
				mVipCardlist = (List<VipCardBean>)data;
				if(!ValidateUtils.isNullStr(mVipCardlist)){
					for(VipCardBean bean:mVipCardlist){
                        mVipCardMap.put(bean.getTypeId(),bean);
					}
					String symbol = getString(R.string.symbol);
					String days;
					String price;
					String monthId = String.valueOf(7);
					if(mVipCardMap.containsKey(monthId)){
						VipCardBean cardBean = mVipCardMap.get(monthId);
						days = cardBean.getValidDays();
						if(!ValidateUtils.isNullStr(days)){
                            vipCardMonthDays.setText(days+"天");
                        }
						price = cardBean.getValue();
						if(!ValidateUtils.isNullStr(price)){
							vipCardMonthPrice.setText(symbol+price);
						}
					}

					String yearId = String.valueOf(8);
					if(mVipCardMap.containsKey(yearId)){
						VipCardBean cardBean = mVipCardMap.get(yearId);
						days = cardBean.getValidDays();
						if(!ValidateUtils.isNullStr(days)){
                            vipCardYearDays.setText(days+"天");
                        }
						price = cardBean.getValue();
						if(!ValidateUtils.isNullStr(price)){
                            vipCardYearPrice.setText(symbol+price);
                        }
					}
				}
			}
		}
	}

	/**
	 * Sends a "buy_vip" analytics event through MobclickAgent, with the stored mobileUserId, the
	 * order details and purchaseId.
	 */
	private void statPurchaseEvent(String orderId,String purchaseId){
		HashMap<String,String> map = new HashMap<>();
		String mobileUserId = SharedData.readString(mMain,"mobileuserId");
		map.put("mobileUserId",mobileUserId);
		if(!ValidateUtils.isNullStr(orderId)){
			map.put("orderId",orderId);
		} else {
			map.put("json",orderId);
		}
		map.put("purchaseId",purchaseId);
		MobclickAgent.onEvent(mMain,"buy_vip",map);
	}
	
}
