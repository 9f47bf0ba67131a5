/*
 * Shared helpers for an Android app: page counting and coloured page labels, request signing,
 * network and version checks, input format checks, a reusable custom toast, progress dialogs, a
 * device MAC lookup through a content provider, and sizing of views, dialogs and screen metrics.
 * Callers reach them through the single instance from getInstance; most methods are stateless and
 * work only on their arguments. Two fields hold state between calls: the toast reused by showToast
 * and the DisplayMetrics refilled by the getScreen* methods. setPageInfo combines two of the
 * getSpannableTextColor overloads to colour both numbers in one label.
 */
package com.norveto.pengyun_domybox.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevex.android.utils.MD5Tools;
import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyUtils {
	private static Lock lock = new ReentrantLock();
	private static volatile MyUtils util = null;
	/**
	 * Created on the first showToast call and reused after that; each call gives it a newly
	 * inflated view.
	 */
	private Toast mToast = null;
	/**
	 * Shared by getScreenWidth, getScreenHeight and getScreenDpi, each of which overwrites it
	 * before reading; the dialog-sizing methods fill their own local instance instead.
	 */
	private DisplayMetrics metric = new DisplayMetrics();

	/**
	 * Checks once before taking the lock and again under it, so that only one thread builds the
	 * instance. The field is volatile; unlock is not in a finally block.
	 */
	public static MyUtils getInstance() {
		if (ValidateUtils.isNullStr(util)) {
			lock.lock();
			if (ValidateUtils.isNullStr(util))
				util = new MyUtils();
			lock.unlock();
		}

		return util;
	}

	/**
	 * 总页数 意义：若是返回0.1页或1.1页 都表示返回2页了，只要大于1就记为2页，
	 * 公式：y=((x+(num-1))/num) 说明(x上限值,num分几组)(x+(num-1))/num 相当于 x/num*num>=x
	 * 页数有小数会变成页数的上限 即便x<num也会返回1页
	 * 
	 * @param pageSize 每页条数
	 * @param totalCount 总条数
	 * @return 总页数，参数无效时为1
	 */
	public int getPageCount(int pageSize, int totalCount) {
		// Rounds up: with pageSize=10 and totalCount=25 this gives 2 pages plus a remainder, so 3.
		// A zero or negative argument returns 1, never 0.
		int pageCount = 1;
		Log.d("XRG", "totalCount__" + totalCount);
		if (pageSize > 0 && totalCount > 0) {
			pageCount = totalCount / pageSize;
			pageCount = totalCount % pageSize > 0 ? pageCount + 1 : pageCount;
		}
		return pageCount;
	}

	/**
	 * 设置页码信息
	 * 
	 * @param curPageActive
	 * @param pageCount
	 * @param txtView
	 */
	public void setPageInfo(Context context, int curPageActive, int pageCount, TextView txtView) {
		// For page 2 of 12 this gives "第 2 页/共 12 页". The first call colours the first "2" after
		// "第 ". The second call colours the last "12". Using first and last occurrence means both
		// numbers are coloured even when they are equal, as in page 3 of 3.
		String txt = "第 " + curPageActive + " 页/共 " + pageCount + " 页";
		SpannableStringBuilder ssb = getSpannableTextColor(context, txt, curPageActive + "", R.color.colorTxtYellow);
		// Passes the builder from the previous step so both spans land on the same text; the
		// indices are taken from txt, which holds that same text.
		ssb = util.getSpannableTextColor(context, ssb, txt, pageCount + "", true);
		txtView.setText(ssb);
	}

	/**
	 * 用户登录和退出接口
	 * 
	 */
	public void appBeginOrEnd(Context context, String des) {
		// Sends nothing when the context check fails; des goes out as the form field "field1".
		if (!ValidateUtils.isNullStr(context)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("field1", des);
			NetRequest.okhttpFormPost(null, "http://api2.example/appBeginOrEnd", map, 0, context);
		}
	}

	/**
	 * 生成签名
	 * 
	 * @return
	 */
	public String genToken(Map<String, String> map, String HstKEY) {
		String result = "";
		try {
			// A null map throws here and falls through to the catch, which returns "".
			Set<String> keys = map.keySet();
			/* 所有参与传参的参数按照accsii排序(升序) */
			List<String> keyset = new ArrayList<String>(keys);
			// Natural String order compares UTF-16 code units, so upper-case keys sort before
			// lower-case ones.
			Collections.sort(keyset);

			StringBuffer strsb = new StringBuffer();
			for (String key : keyset) {
				String val = map.get(key);
				// A null value is appended as the text "null".
				strsb.append("&" + key + "=" + val);
			}
			// The key is appended straight after the last value with no separator. For {b=2, a=1}
			// and key K the string becomes "&a=1&b=2K"; the next line drops the leading "&" to
			// give "a=1&b=2K" before hashing.
			strsb.append(HstKEY);
			// MD5加密
			result = strsb.substring(1, strsb.length());
			result = MD5Tools.EncoderByMd5(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return 网络是否可用
	 */
	public boolean checkNet(Context activity) {
		boolean isNetAvailable;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断是否存在网络
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the result is false; otherwise it is the network's isAvailable
		// flag, which does not check isConnected the way netStatus does.
		if (ValidateUtils.isNullStr(networkInfo))
			isNetAvailable = false;
		else
			isNetAvailable = networkInfo.isAvailable();
		return isNetAvailable;
	}

	/** *验证验证码 */
	public boolean checkYZM(String str) {
		boolean result = false;
		String codeRegex = "[a-zA-Z0-9]{6,18}";
		if (TextUtils.isEmpty(str))
			result = false;
		else
			result = str.matches(codeRegex);
		return result;
	}

	public boolean getVip(Context context) {
		boolean mIsVip = false;
		String isMobileVip = SharedData.readString(context, "ismobilevip");
		// Only the exact stored string "1" counts; a missing value or any other text gives false.
		if ("1".equals(isMobileVip)) {
			mIsVip = true;
		}
		return mIsVip;
	}


	/**
	 * 获取当前网络类型（无线/有线），无网络或其他类型时返回null
	 * 
	 * @param context
	 */

	public String netStatus(Context context) {
		String netStatus = null;
		if (!ValidateUtils.isNullStr(context)) {
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络对象
			NetworkInfo info = conn.getActiveNetworkInfo();
			// The network must be present, available and connected. Any type other than Wi-Fi or
			// Ethernet, such as mobile data, leaves the result null, as does a failed context
			// check.
			if (info != null && info.isAvailable() && info.isConnected()) {
				int netType = info.getType();
				switch (netType) {
				case ConnectivityManager.TYPE_WIFI:
					netStatus = context.getApplicationContext().getResources().getString(R.string.wireless);
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					netStatus = context.getApplicationContext().getResources().getString(R.string.wired);
					break;
				}
			}
		}
		return netStatus;
	}

	/**
	 * 自定义Toast
	 * 
	 */
	public void showToast(Context context, String string) {
		if (!ValidateUtils.isNullStr(context)) {
			// 自定义布局加载
			View layout = LayoutInflater.from(context).inflate(R.layout.toast_my, null);// 取得布局的根VIEW
			// The toast layout must contain a TextView with this id, or the setText below throws.
			// A null or empty message leaves the layout's own text in place.
			TextView txtView = (TextView) layout.findViewById(R.id.toastTxtId);
			if (!ValidateUtils.isNullStr(string))
				txtView.setText(string);
			if (ValidateUtils.isNullStr(mToast)) {
				// Built on the application context rather than the passed one.
				mToast = new Toast(context.getApplicationContext());
			}
			// The offset of 50 is in pixels above the bottom edge.
			mToast.setGravity(Gravity.BOTTOM, 0, 50);
			mToast.setDuration(Toast.LENGTH_LONG);
			mToast.setView(layout);
			mToast.show();
		}
	}

	/**
	 * 获取版本号versionName
	 * 
	 * @param context
	 * @return 版本号
	 */
	public String getCurrentVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		String packName = context.getPackageName();
		String versionName = null;
		try {
			// Flag 0 asks for no extra package details; version fields are filled either way.
			PackageInfo packInfo = packageManager.getPackageInfo(packName, 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure versionName stays null.
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取版本号versionCode
	 * 
	 * @param context
	 * @return 版本号
	 */
	public int getCurrentVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		String packName = context.getPackageName();
		int versionCode = 0;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(packName, 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the method returns 0.
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 关闭progressDialog
	 * 
	 * @param progressSPDialog
	 * @return
	 */
	public CustomProgressDialog closeProgressDialog(CustomProgressDialog progressSPDialog) {
		if (progressSPDialog != null) {
			progressSPDialog.cancel();
		}
		// Always returns null, whether or not a dialog was given; assigning the result back clears
		// the caller's reference.
		return null;
	}

	/**
	 * 弹出progressDialog
	 * 
	 * @param progressSPDialog
	 * @param message
	 * @param context
	 * @return
	 */
	public CustomProgressDialog showProgressDialog(CustomProgressDialog progressSPDialog, CharSequence message,
			Activity context) {
		if (!ValidateUtils.isNullStr(context)) {
			// The message is applied only when the dialog is first created here; a dialog passed
			// in keeps whatever message it already had.
			if (progressSPDialog == null) {
				progressSPDialog = CustomProgressDialog.createDialog(context);
				progressSPDialog.setCanceledOnTouchOutside(false);
				if (!ValidateUtils.isNullStr(message))
					progressSPDialog.setMessage("" + message);
				else {
					progressSPDialog.setMessage("正在加载");
				}
			}
			// A finishing activity gets the dialog object back without showing it.
			if (!context.isFinishing())
				progressSPDialog.show();
		} else {
			// A failed context check discards any dialog passed in and returns null.
			progressSPDialog = null;
		}
		return progressSPDialog;
	}

	/** *验证手机号 */
	public boolean isMobileNO(String mobiles) {
		boolean result = false;
		// Accepts exactly 11 digits starting with 1; for example "13800000000" passes and
		// "1380000000" (10 digits) fails.
		String telRegex = "[1][0123456789]\\d{9}";// "[1]"代表第1位为数字1，"[0123456789]"代表第二位可以为0～9中的一个，"\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			result = false;
		else
			result = mobiles.matches(telRegex);
		return result;
	}

	/** *是否进入一键配置 */
	public boolean isEasyConfigOn(Context activity) {
		return SharedData.readBoolean(activity, "easyConfig");
	}

	/**
	 * 获取盒子mac
	 */
	public String getMac(Context activity, int type) {

		String mac = "";
		Cursor cursor = null;
		ContentResolver resolver = activity.getContentResolver();
		try {
			// Only the first row is read.
			cursor = resolver.query(Uri.parse("content://HiveViewAuthoritiesDataProvider/TABLE_DEVICE_INFO"), null,
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Type 1 reads the wlanMac column; every other value, including 2, reads the mac
				// column.
				if (type == 1) {
					mac = cursor.getString(cursor.getColumnIndex("wlanMac"));
				} else if (type == 2) {
					mac = cursor.getString(cursor.getColumnIndex("mac"));
				} else {
					mac = cursor.getString(cursor.getColumnIndex("mac"));
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing column whose index is -1, is logged and leaves mac
			// as "".
			Log.i("AA", "Get deviceInfo error !");
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mac;
	}

	/**
	 * 3.设置ForegroundColor(前景色) 参数： context 上下文， String string --关键字在string中int
	 * color--
	 * 目标字符串
	 * 
	 * @return
	 */
	public SpannableStringBuilder getSpannableTextColor(Context context, String string, String keyword, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(string);
		// Only the first occurrence is coloured. An empty keyword matches at 0 and gives an
		// empty span.
		if (string.contains(keyword)) {
			// color is a colour resource id, resolved through the context's resources.
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
			int spanStartIndex = string.indexOf(keyword);
			int spacEndIndex = spanStartIndex + keyword.length();
			// SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the end of the keyword take the
			// colour as well, while text inserted at its start does not.
			builder.setSpan(colorSpan, spanStartIndex, spacEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}

	/**
	 * 3.设置ForegroundColor(前景色) 参数： context 上下文， String string --关键字在string中int
	 * color--
	 * 目标字符串
	 * 
	 * @return
	 */
	public SpannableStringBuilder getSpannableTextColor(Context context, SpannableStringBuilder builder, String string,
			String keyword) {
		// A null builder is replaced by one built from string. A builder that is passed in must
		// already hold string's text, because the span indices come from string.
		if (ValidateUtils.isNullStr(builder))
			builder = new SpannableStringBuilder(string);
		if (string.contains(keyword)) {
			// This overload always uses colorTxtYellow and colours only the first occurrence.
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorTxtYellow));
			int spanStartIndex = string.indexOf(keyword);
			int spacEndIndex = spanStartIndex + keyword.length();
			builder.setSpan(colorSpan, spanStartIndex, spacEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}

	/**
	 * 3.设置ForegroundColor(前景色) 参数： context 上下文， String string --关键字在string中int
	 * color--
	 * 目标字符串 boolean lastindex--是否从最后一位开始算位置
	 * 
	 * @return
	 */
	public SpannableStringBuilder getSpannableTextColor(Context context, SpannableStringBuilder builder, String string,
			String keyword, boolean lastindex) {
		if (ValidateUtils.isNullStr(builder))
			builder = new SpannableStringBuilder(string);
		if (string.contains(keyword)) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.colorTxtYellow));
			int spanStartIndex;
			// With lastindex true, "1/11" and keyword "1" colours the final "1" at index 3 instead
			// of index 0.
			if (lastindex)
				spanStartIndex = string.lastIndexOf(keyword);
			else
				spanStartIndex = string.indexOf(keyword);

			int spacEndIndex = spanStartIndex + keyword.length();
			builder.setSpan(colorSpan, spanStartIndex, spacEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}

	/**
	 * outer for 循环
	 * 
	 * @param views
	 * @param visible
	 */
	public void setViewVisible(View[] views, int visible) {
		// Each element is used as is, so the array and every entry must be non-null.
		for (View v : views) {
			v.setVisibility(visible);
		}
	}

	/**
	 * 更改全部child
	 * 
	 * @param viewGroup
	 * @param visible
	 */
	public void setChildViewVisible(ViewGroup viewGroup, int visible) {
		// Only direct children change; views nested deeper keep their own visibility.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			final View child = viewGroup.getChildAt(i);
			child.setVisibility(visible);
		}
	}

	/**
	 * Renders the full stack trace as a string, then prints the trace of each cause in the chain
	 * in turn, from the nearest to the deepest.
	 */
	public String throwable2String(Throwable ex) {

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();

		return writer.toString();
	}

	/**
	 * width and height are in dp and are scaled to pixels by the display density. For example, 300
	 * dp at density 2.0 gives 600 px. A height of 0 keeps the window's current height. context
	 * must be an Activity because of the cast.
	 */
	public void setDialogWidth(Context context, Dialog dg, int width, int height) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (width * density); // 宽度
		if (height != 0)
			lp.height = (int) (height * density); // 高度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 获取物理屏幕的宽度
	 *
	 * @return result 宽度
	 */
	public int getScreenWidth(Activity context) {
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * 获取物理屏幕的高度
	 *
	 * @return result 高度
	 */

	public int getScreenHeight(Activity context) {
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels;
	}

	/**
	 * 获取物理屏幕的dpi
	 *
	 * @return result dpi
	 */
	public int getScreenDpi(Activity context) {
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.densityDpi;
	}

	public void setDialogScreen(Context context, Dialog dg, int width, int height) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sizes are set as given, in pixels or as layout constants, with no density scaling.
		lp.width = width; // 宽度
		lp.height = height; // 高度
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 处理软键盘，不处理点击空白处
	 */
	public void prohibitKeyBroad(Activity activity) {
		// Keeps the soft keyboard hidden when this window gains focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
