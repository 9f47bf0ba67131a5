/*
 * Creates a purchase order for the plan passed in the Intent, asks for a QR-code URL for the
 * chosen pay type, shows it as a bitmap, and then polls the order status until it reports paid.
 * Each request goes through NetRequest with its own what code, and mResponse sends each reply to a
 * parse method that chains the next request. methodName records the last request so that, after a
 * token refresh (reply code 5001), tokenParse can reissue it. Polling runs through the handler
 * with delayed GET_ORDER_INFO messages, isFinish stops it, and isBuySuccess decides what the
 * dialog buttons do.
 */
package com.norveto.pengyun_domybox.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.TokenBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.BitmapUtils;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.manager.RefreshTokenManager;
import com.norveto.pengyun_domybox.utils.manager.VipRelationPhoneManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.MyTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 创建订单并显示支付二维码，随后轮询订单状态，支付成功后提示成为VIP用户
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = PayActivity.class.getSimpleName();

	private PayActivity mMain = this;

	// 二维码图片
	private ImageView QRImg;
	// 支付类型txt
	private TextView payTitleTxt, orderNumberTxt, priceTxt;
	// 商品名称
	private MyTextView tradeNameTxt;
	// 更换其他支付方式
	private Button otherPaywayBtn;

	// 支付方式
	private String payway = "";
	private String typeId = "";
	private String typeName = "";
	private String price = "";

	// 订单号
	private String purchaseId;

	/**
	 * The what codes tag each request so that mResponse can route the reply, and so that
	 * onResponseError can tell a failed status poll from a failed order or QR request.
	 */
	private final int BUY_ORDER = 0x1;

	private final int REFRESH_TOKEN_WHAT = 0x2;
	private final int CODE_URL_WHAT = 0x3;
	private final int ORDER_INFO_WHAT = 0x4;

	// 轮询委托码
	private final int GET_ORDER_INFO = 0x5;

	// 请求标记
	private String methodName = "";

	// dialog工具类
	private BaseDialogManager dialogManager = new BaseDialogManager();

	// 轮询停止标记
	private boolean isFinish = false;
	// 购买标记
	private boolean isBuySuccess = false;
	// 轮询等待时长毫秒
	private int delayMillis = 1000;
	// 计数
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		getIntentParams();
		init();
		// Must run after getIntentParams, because it sends price, typeId and payway from the
		// Intent. It must also run after init, because the reply sets orderNumberTxt.
		addPurchaseOrder();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the labels are refilled each time the screen becomes visible
		// again.
		setContent();
	}

	@Override
	protected void getIntentParams() {
		Intent intent = getIntent();
		payway = intent.getStringExtra("payway");
		typeId = intent.getStringExtra("typeId");
		typeName = intent.getStringExtra("typeName");
		price = intent.getStringExtra("price");
	}

	@Override
	public void init() {
		payTitleTxt = (TextView) this.findViewById(R.id.payTitleId);
		QRImg = (ImageView) this.findViewById(R.id.payQRZXingId);
		tradeNameTxt = (MyTextView) this.findViewById(R.id.payTradeNameId);
		orderNumberTxt = (TextView) this.findViewById(R.id.payOrderNumberId);
		priceTxt = (TextView) this.findViewById(R.id.payPriceId);
		otherPaywayBtn = (Button) this.findViewById(R.id.payOtherPaywayId);
	}

	@Override
	protected void setContent() {
		String title = "";
		// Payway codes 25 and 34 show the WeChat hint, and 24 and 33 show the Alipay hint. Any
		// other code leaves the title empty.
		if ("25".equals(payway) || "34".equals(payway)) {
			title = getResources().getString(R.string.wxpayHint);
		} else if ("24".equals(payway) || "33".equals(payway)) {
			title = getResources().getString(R.string.alipayHint);
		}
		payTitleTxt.setText(title);
		tradeNameTxt.setText("商品名称：" + typeName);
		priceTxt.setText("支付金额：" + price + "元");
	}

	@Override
	public void setListener() {
		otherPaywayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payOtherPaywayId:
			payway = "";
			typeId = "";
			typeName = "";
			price = "";
			// Setting isFinish makes the handler skip any queued poll and makes orderInfoParse
			// drop a status reply that is still in flight. No result is set, so PayTypeActivity
			// stays open for another choice.
			isFinish = true;
			this.finish();
			break;
		}
	}

	/** 发起次级订单 */
	private void addPurchaseOrder() {
		// Recorded before sending so that a 5001 reply leads tokenParse to replay this order
		// request.
		methodName = "addPurchaseOrder";
		Map<String, Object> map = new HashMap<>();
		String userId = SharedData.readString(mMain, "mobileuserId");
		String accessToken = SharedData.readString(mMain, "accessToken");
		map.put("userId", userId);
		map.put("access_token", accessToken);
		map.put("terminal", 1);
		map.put("price", price);
		map.put("typeId", typeId);
		map.put("payType", payway);
		NetRequest.okhttpJsonPost(mResponse, "https://api.edu-service.example/interface/EduInterface.php",
				map, BUY_ORDER, "addPurchaseOrder", "Common");
	}

	/** 次级订单答复解析 */
	private void buyOrderParse(String res) {
		// An empty reply is ignored. 2002 with data gives the purchaseId, 5001 triggers a token
		// refresh, 5002 opens the login-expired dialog, and any other code shows a toast.
		if (!ValidateUtils.isNullStr(res)) {
			Map<String, Object> map = DataParse.getJsonNoClass(res, "purchaseId");
			Object code = map.get("code");
			if ("2002".equals(code)) {
				Object data = map.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					purchaseId = (String) data;
					orderNumberTxt.setText("订单编号：" + purchaseId);
					// The pay type picks the QR endpoint. A payway outside the four known codes
					// requests no QR, so the screen shows only the order number.
					if ("25".equals(payway) || "34".equals(payway)) {
						getQrCodeUrl("getWxpayQrCodeUrl");
					} else if ("24".equals(payway) || "33".equals(payway)) {
						getQrCodeUrl("getAlipayQrCodeUrl");
					}
				}
			} else if ("5001".equals(code)) {
				// The refresh reply comes back as REFRESH_TOKEN_WHAT to tokenParse, which reissues
				// the request named in methodName with the new token.
				RefreshTokenManager.refreshToken(mMain, mResponse,
						REFRESH_TOKEN_WHAT);
			} else if ("5002".equals(code)) {
				String titleStr = getString(R.string.titleHint);
				String contentStr = getString(R.string.loginExpired);
				String cancleStr = getString(R.string.button_cancel);
				String okStr = getString(R.string.loginAgain);
				dialogManager.baseDialog(mMain, dialogClickListener, titleStr,
						contentStr, okStr, cancleStr, true);
			} else {
				util.showToast(mMain, "订单获取失败");
			}
		}
	}

	/** 刷新Token解析 */
	private void tokenParse(String res) {
		String titleStr = getString(R.string.titleHint);
		String contentStr = getString(R.string.loginInvalid);
		String cancleStr = getString(R.string.button_cancel);
		String okStr = getString(R.string.loginAgain);
		if (!ValidateUtils.isNullStr(res)) {
			Map<String, Object> map = DataParse.getJsonNoList(res,
					TokenBean.class);
			Object code = map.get("code");
			if ("2002".equals(code)) {
				Object data = map.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					TokenBean bean = (TokenBean) data;
					if (!ValidateUtils.isNullStr(bean)) {
						SharedData.addString(mMain, "accessToken",
								bean.getAccess_token());
						SharedData.addString(mMain, "refreshToken",
								bean.getRefresh_token());

						// 再次请求
						if ("addPurchaseOrder".equals(methodName)) {
							methodName = "";
							addPurchaseOrder();
						} else if ("getWxpayQrCodeUrl".equals(methodName)) {
							methodName = "";
							getQrCodeUrl("getWxpayQrCodeUrl");
						} else if ("getAlipayQrCodeUrl".equals(methodName)) {
							methodName = "";
							getQrCodeUrl("getAlipayQrCodeUrl");
						} else if ("getPurchaseOrderInfo".equals(methodName)) {
							methodName = "";
							getPurchaseOrderInfo();
						}
					}
				}
			} else if ("5003".equals(code)) {
				if (!ValidateUtils.isNullStr(dialogManager)) {
					dialogManager.closeBaseDialog();
				}
				dialogManager.baseDialog(mMain, dialogClickListener, titleStr,
						contentStr, okStr, cancleStr, true);
			}
		}
	}

	/** 获取二维码的URL解析 */
	private void codeUrlParse(String res) {
		if (!ValidateUtils.isNullStr(res)) {
			Map<String, Object> map = DataParse.getJsonNoClass(res, "codeUrl");
			Object code = map.get("code");
			if ("2002".equals(code)) {
				Object data = map.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					String codeUrl = (String) data;
					// The first status poll starts only after a QR URL arrives, so a failed QR
					// request never starts polling.
					createQR(codeUrl);
					// 首次轮询订单状态
					getPurchaseOrderInfo();
				}
			} else if ("5001".equals(code)) {
				RefreshTokenManager.refreshToken(mMain, mResponse,
						REFRESH_TOKEN_WHAT);
			} else if ("5002".equals(code)) {
				String titleStr = getString(R.string.titleHint);
				String contentStr = getString(R.string.loginExpired);
				String cancleStr = getString(R.string.button_cancel);
				String okStr = getString(R.string.loginAgain);
				dialogManager.baseDialog(mMain, dialogClickListener, titleStr,
						contentStr, okStr, cancleStr, true);
			}
		}
	}

	/** 委托订单详情解析 */
	private void orderInfoParse(String res) {
		// Once the activity has been closed or destroyed, late replies are dropped and no further
		// poll is scheduled.
		if (isFinish) {
			return;
		}
		String titleHint = getString(R.string.titleHint);
		if (!ValidateUtils.isNullStr(res)) {
			Map<String, Object> map = DataParse.getJsonNoClass(res, "status", "vipDays");
			Object code = map.get("code");
			// A reply without a code returns without rescheduling, which ends polling.
			if (ValidateUtils.isNullStr(code)) {
				return;
			}
			String mCode = (String) code;
			if ("2002".equals(mCode)) {
				Object data = map.get("data");
				if (!ValidateUtils.isNullStr(data)) {
					@SuppressWarnings("unchecked")
					Map<String, String> dataMap = (Map<String, String>) data;
					if (!ValidateUtils.isNullStr(dataMap) && dataMap.size() > 0) {
						// data is reused to hold the status string; the success branch below then
						// tests that value, not the map it held before.
						data = dataMap.get("status");
					}
					// Status "3", with vipDays also present (size above 1), counts as paid. The
					// VIP days and ismobilevip "1" are stored, isBuySuccess is set, and a dialog
					// with only an OK button is shown. Any other status schedules another poll
					// after delayMillis.
					if ("3".equals(dataMap.get("status")) && dataMap.size() > 1) {
						String days = dataMap.get("vipDays");
						if (!ValidateUtils.isNullStr(data)) {
							SharedData.addString(mMain, "vipdays", days);
							SharedData.addString(mMain, "ismobilevip", "1");
							isBuySuccess = true;
							dialogManager.baseDialog(mMain, dialogClickListener, titleHint,
									"恭喜您成为VIP用户\n从即日起,VIP专区课程畅享", "确　定", null, false);
						}
					} else {
						handler.sendEmptyMessageDelayed(GET_ORDER_INFO, delayMillis);
					}
				} else {
					handler.sendEmptyMessageDelayed(GET_ORDER_INFO, delayMillis);
				}
			} else if ("5001".equals(code)) {
				// After the refresh, tokenParse calls getPurchaseOrderInfo again, which resumes
				// the polling loop. A 5002 reply schedules no further poll.
				RefreshTokenManager.refreshToken(mMain, mResponse, REFRESH_TOKEN_WHAT);
			} else if ("5002".equals(code)) {
				String contentStr = getString(R.string.loginExpired);
				String cancleStr = getString(R.string.button_cancel);
				String okStr = getString(R.string.loginAgain);
				dialogManager.baseDialog(mMain, dialogClickListener, titleHint, contentStr,
						okStr, cancleStr, true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any queued poll. isFinish also covers a status request that is already in
		// flight.
		handler.removeMessages(GET_ORDER_INFO);
		isFinish = true;
		isBuySuccess = false;
	}

	// 生成二维码
	private void createQR(String url) {
		Bitmap codeBitmap = BitmapUtils.getInstance().getQRBitmap(mMain, url);
		QRImg.setImageBitmap(codeBitmap);
	}

	/**
	 * 获取二维码URL
	 * 
	 * @param method
	 *            接口名 微信:getWxpayQrCodeUrl;支付宝:getAlipayQrCodeUrl
	 */
	private void getQrCodeUrl(String method) {
		// Storing the method name lets a token refresh reissue the same endpoint. portName stays
		// empty for any other name.
		methodName = method;
		Map<String, Object> map = new HashMap<>();
		String accessToken = SharedData.readString(mMain, "accessToken");
		map.put("purchaseId", purchaseId);
		map.put("price", price);
		map.put("access_token", accessToken);
		map.put("type", typeId);
		map.put("terminal", 1);
		map.put("payType", payway);
		String portName = "";
		if ("getWxpayQrCodeUrl".equals(methodName)) {
			portName = "getWxpayQrCodeUrl";
		} else if ("getAlipayQrCodeUrl".equals(methodName)) {
			portName = "getAlipayQrCodeUrl";
		}
		NetRequest.okhttpJsonPost(mResponse, "https://api.edu-service.example/interface/EduInterface.php",
				map, CODE_URL_WHAT, portName, "Common");
	}

	/** 请求委托订单 */
	public void getPurchaseOrderInfo() {
		methodName = "getPurchaseOrderInfo";
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id comes from MyUserUtil here, while addPurchaseOrder reads mobileuserId from
		// SharedData.
		String userId = MyUserUtil.getInstance().getUid(mMain);
		String accessToken = SharedData.readString(mMain, "accessToken");
		map.put("userId", userId);
		map.put("purchaseId", purchaseId);
		map.put("access_token", accessToken);
		NetRequest.okhttpJsonPost(mResponse,
				"https://cloud.edu-service.example/interface/EduInterface.php", map, ORDER_INFO_WHAT,
				"getPurchaseOrderInfo", "Common");
	}

	/** 网络请求返回体 */
	private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
		@Override
		public void onResponseSuccess(String jsonString, int what) {
			switch (what) {
			case BUY_ORDER: // 次级订单
				buyOrderParse(jsonString);
				break;
			case REFRESH_TOKEN_WHAT: // 刷新Token
				tokenParse(jsonString);
				break;
			case CODE_URL_WHAT: // 获取二维码的URL
				codeUrlParse(jsonString);
				break;
			case ORDER_INFO_WHAT: // 查询委托订单是否成功
				orderInfoParse(jsonString);
				break;
			}
		}

		@Override
		public void onResponseError(Object object, int what) {
			// A failed status query keeps polling; a failed order or QR-code request is told.
			if (what == ORDER_INFO_WHAT) {
				handler.sendEmptyMessageDelayed(GET_ORDER_INFO, delayMillis);
			} else if (what == BUY_ORDER || what == CODE_URL_WHAT) {
				util.showToast(mMain, "订单获取失败");
			}
		}
	};

	/**
	 * Without a Looper argument, the Handler binds to the thread that builds the activity, so
	 * polls and their requests start on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_ORDER_INFO:
				if (!isFinish) {
					// Each poll increments count. After 5000 polls at 1000 ms, about 83 minutes
					// plus request time, the interval widens to 3000 ms.
					count++;
					if (count > 5000) {
						delayMillis = 3000;
					}
					getPurchaseOrderInfo();
				}
				break;
			}
		}
	};

	// 监听左上角的返回键为支付类型界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Finishes without setting a result, so PayTypeActivity does not close. onDestroy then
			// stops polling.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {

		@Override
		public void onOkClick(View v) {
			// 回调
			if (isBuySuccess) {
				// The RESULT_OK goes back to PayTypeActivity, which forwards it to its own caller
				// and closes.
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// 退出登陆，并跳登陆
				VipRelationPhoneManager
						.getInstance().exitLoginClick(mMain, null);

				Intent intent = new Intent();
				intent.setClass(mMain, LoginActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onCancleClick(View v) {
			// After a successful purchase, cancel only closes the dialog. Otherwise the user is
			// also logged out.
			if (!isBuySuccess) {
				// 退出登陆
				VipRelationPhoneManager
						.getInstance().exitLoginClick(mMain, null);
			}
			if (!ValidateUtils.isNullStr(dialogManager)) {
				dialogManager.closeBaseDialog();
			}
		}
	};
}
