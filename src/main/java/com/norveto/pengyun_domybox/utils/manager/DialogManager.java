/*
 * Resizes a Dialog's window, either in density-independent units scaled by the screen density or
 * in raw pixel values. The context must be an Activity, because both methods cast it to read the
 * display metrics.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * @describe设置弹出框比例的工具类
 * 
 */
public class DialogManager {

	private static DialogManager instance = null;
	private static Lock lock = new ReentrantLock();
	private DisplayMetrics metric = new DisplayMetrics();
	
	/**
	 * Lazily creates the shared instance, checking again under the lock so that racing first calls
	 * still create only one.
	 */
	public static DialogManager getInstance() {
		if (instance == null) {
			lock.lock();
			if (instance == null) {
				instance = new DialogManager();
			}
			lock.unlock();
		}
		return instance;
	}
	
	/**
	 * 
	 * @describe设置弹出框的宽度和高度（按屏幕密度换算）
	 */
	public void setDialogWidth(Context context, Dialog dg, int witdth, int height) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Sizes are given in dp and converted here; for example, width 300 at density 2.0 becomes
		// 600 pixels.
		float density = metric.density;
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (witdth * density);
		// A height of 0 leaves the window's current height in place, so callers can set only the
		// width.
		if (height != 0) {
			lp.height = (int) (height * density);
		}
		dialogWindow.setAttributes(lp);
	}
	
	public void setDialogScreen(Context context, Dialog dg, int witdth, int height) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		Window dialogWindow = dg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Unlike setDialogWidth, both values are used as-is in pixels and are not scaled by
		// density.
		lp.width = witdth;
		lp.height = height;
		dialogWindow.setAttributes(lp);
	}
}
