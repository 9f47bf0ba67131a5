/*
 * Reports screen density, width and height for an Activity through one shared instance from
 * getInstance. Each query refills the same DisplayMetrics field before reading it. Every method
 * returns 0 when the activity is absent or finishing.
 */
package com.norveto.pengyun_domybox.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenUtils {
	private static Lock lock = new ReentrantLock();
	private static ScreenUtils screenUtils;
	private DisplayMetrics metric = new DisplayMetrics();

	public static ScreenUtils getInstance() {
		// Checks once outside the lock and again inside it, so a second thread waiting on the lock
		// does not build another instance.
		if (ValidateUtils.isNullStr(screenUtils)) {
			lock.lock();
			if (ValidateUtils.isNullStr(screenUtils))
				screenUtils = new ScreenUtils();
			lock.unlock();
		}
		return screenUtils;
	}

	public float getScreenDensity(Activity context) {
		float desity = 0;
		if (!ValidateUtils.isNullStr(context)&&!context.isFinishing()) {
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			desity = metric.density;
		}
		return desity;
	}

	/**
	 * 获取物理屏幕的宽度
	 *
	 * @return result 宽度
	 */
	public int getScreenWidth(Activity context) {
		int width = 0;
		if (!ValidateUtils.isNullStr(context)&&!context.isFinishing()) {
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			width = metric.widthPixels;
		}
		return width;
	}

	/**
	 * 获取物理屏幕的高度
	 *
	 * @return result 高度
	 */

	public int getScreenHeight(Activity context) {
		int height = 0;
		if (!ValidateUtils.isNullStr(context)&&!context.isFinishing()) {
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			height = metric.heightPixels;
		}
		return height;
	}
}
