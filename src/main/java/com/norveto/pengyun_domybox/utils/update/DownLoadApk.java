/*
 * Shows an upgrade prompt, downloads the new APK on a worker thread and hands it to the system
 * installer. downLoadDialog must be called first; its confirm button opens the progress dialog,
 * which starts downApkRunnable on a new thread. That thread writes the file under destination,
 * stores the percentage in progress and posts message codes to handler. The handler updates the
 * progress view on the thread that built this object, installs when the download ends and closes
 * the dialog on failure. The context is cast to Activity in several places, so it must be one.
 */
package com.norveto.pengyun_domybox.utils.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.view.CircularProgressBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 新版本下载安装及升级提示框信息
 */

public class DownLoadApk {
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs DownLoadApk,
	 * which must have a Looper (normally the UI thread); the worker only sends codes and all view
	 * work happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				mProgress.setProgress(100);
				// apkFile was assigned by the worker before it sent DOWN_OVER.
				defaultInstall(apkFile);
				break;
			case DOWN_ERROR:
				cancelDownloadDialog();
				util.showToast(context, "下载失败");
				break;
			}
		}
	};

	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(webUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				
				int length = conn.getContentLength();
				// A missing or zero Content-Length (getContentLength gives -1 when unknown) is
				// treated as a failure, since the percentage divides by it.
				if(length > 0){
					is = conn.getInputStream();
					File file = new File(destination);
					if(!file.exists()){
						file.mkdirs();
					}
					
					String apkFileName = url.getFile();
					int nIndex = apkFileName.lastIndexOf("/");
					apkFileName = apkFileName.substring(nIndex+1);
					apkFile = new File(destination + apkFileName);
					fos = new FileOutputStream(apkFile);
					
					int count = 0;
					byte[] buffer = new byte[2048];
					int numread;
					while (true) {
						numread = is.read(buffer);
						count += numread;
						// Percentage of bytes read so far, e.g. 1,024,000 of 2,048,000 gives 50;
						// the float cast keeps the division from truncating to 0 before the
						// multiply.
						progress = (int) (((float) count / length) * 100);
						handler.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at end of stream, which ends the loop and triggers
						// installation.
						if (numread <= 0) {
							handler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buffer, 0, numread);
						// Checked after each write; leaving here sends no DOWN_OVER, so nothing is
						// installed.
						if (interceptFlag) {
							break;
						}
					}
				} else {
					handler.sendEmptyMessage(DOWN_ERROR);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			} finally{
				// Runs on success and failure alike so the file, stream and connection are
				// released; a close failure is only logged.
				try {
					if(fos != null)
						fos.close();
					if(is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(conn != null)
					conn.disconnect();
			}
		}
	};

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private String webUrl;								//网址地址
	private String destination;							//安装目的地址
	private String updateContent = null;					//升级内容
	private String versionName = null;					//版本名称
	
	private boolean interceptFlag = false;				//用于取消升级包下载过程的变量
	/**
	 * Set once in the constructor; storage mounted later is not seen.
	 */
	private boolean isSdcardMounted = false;						//SD判断状态
	private LayoutInflater inflater;
	private Context context;
	private Dialog downloadDialog;						//下载升级对话框
	private int progress;								//下载百分比
	private CircularProgressBarView mProgress;
	private Dialog updateHintDialog;						//更新提示对话框
	private TextView updateContentTxt;
	private Button updateBtn;							//确认按钮
	private Button cancelUpdateBtn;						//取消按钮
	private File apkFile;
	private MyUtils util = MyUtils.getInstance();
		
	//构造函数
	public DownLoadApk(String webUrl, String destination, Context context,
			   String updateContent,String versionName) {
		this.webUrl = webUrl;
		this.destination = destination;
		this.context = context;
		this.updateContent = updateContent;
		this.versionName = versionName;
		isSdcardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		inflater = LayoutInflater.from(context);
	}
	
	// 显示升级提示框
	public void downLoadDialog(boolean isForceUpdate) { 
		View view = inflater.inflate(R.layout.dialog_upgrade, null);
		
		updateHintDialog = new Dialog(context, R.style.DialogTheme);
		updateContentTxt = (TextView)view.findViewById(R.id.dialogUpgradeContentId);
		updateBtn = (Button)view.findViewById(R.id.dialogUpgradeLeftBtnId);
		cancelUpdateBtn = (Button)view.findViewById(R.id.dialogUpgradeRightBtnId);
		
		// Html.fromHtml turns the <br/> into a line break and toString drops the styling, so
		// updateContent may carry simple HTML.
		String updateTxt = " 版本号:" + versionName + "<br/>" + updateContent;
		//显示更新内容
		updateContentTxt.setText(Html.fromHtml(updateTxt).toString());
		//判断更新类型：true：强制更新，false：普通更新
		if (isForceUpdate) {
			// Forced update: the back key and outside taps cannot close the prompt and the cancel
			// button is hidden, leaving only the upgrade button.
			updateHintDialog.setCancelable(false);
			cancelUpdateBtn.setVisibility(View.GONE);
		} else {
			updateHintDialog.setCancelable(true);
			cancelUpdateBtn.setVisibility(View.VISIBLE);
			cancelUpdateBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelUpdateDialog();
				}
			});
		}
		
		//开始下载更新APK，无网络时提示
		updateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!ValidateUtils.isNullStr(context)
						&& util.checkNet(context)) {
					showDownloadDialog();
				} else {
					if (!ValidateUtils.isNullStr(context)) {
						util.showToast(context, "暂无网络，请稍后更新");
					}
					// Without network the prompt becomes closable even for a forced update; it is
					// dismissed just below in either case.
					updateHintDialog.setCancelable(true);
				}
				cancelUpdateDialog();
			}
		});

		// 自适应对话框大小
		updateHintDialog.setContentView(view);
		// The cast requires context to be an Activity; nothing is shown once that activity is
		// finishing.
		if (!((Activity) context).isFinishing()) {
			updateHintDialog.show();
			int width = 676;
			int height = 400;
			if (context != null) {
				int screenWidth = util.getScreenWidth((Activity) context);
				int screenDpi = util.getScreenDpi((Activity) context);
				// Integer steps, e.g. width 1920 at 320 dpi gives 1920/320*160 = 960, choosing
				// 507x300; below 960 the 676x400 default stays.
				int widthDp = screenWidth / screenDpi * 160;
				
				if (widthDp >= 960 && widthDp < 1280) {
					width = 507;
					height = 300;
				} else if (widthDp >= 1280) {
					width = 676;
					height = 400;
				}
			}
			util.setDialogWidth(context, updateHintDialog, width, height);
		}
	}
	
	// 取消更新提示框
	private void cancelUpdateDialog() {
		// 判断Dialog不为空，上下文不为空，Activity未结束时销毁Dialog并置空
		if (!ValidateUtils.isNullStr(updateHintDialog) && !ValidateUtils.isNullStr(context)) {
			// The dialog is dismissed and cleared only while the activity is alive; otherwise the
			// reference is kept.
			if (!((Activity) context).isFinishing()) {
				updateHintDialog.dismiss();
				updateHintDialog = null;
			}
		}
	}
	
	// 显示下载更新进度
	private void showDownloadDialog() {
		View view = inflater.inflate(R.layout.activity_apk_progress, null);
		downloadDialog = new Dialog(context, R.style.DialogTheme);
		mProgress = (CircularProgressBarView) view.findViewById(R.id.idCircularProBar);
		mProgress.setProgress(0);
		
		// Without external storage no download starts and the user can close the dialog; with it
		// the thread starts before the dialog is shown and the dialog cannot be cancelled.
		if (!isSdcardMounted) {
			downloadDialog.setCancelable(true);
			util.showToast(context, "SD卡未找到,请取消下载");
		} else {
			downloadDialog.setCancelable(false);
			downloadApk();
		}

		// 进度框铺满屏幕
		if (!ValidateUtils.isNullStr(context)) {
			if (!((Activity) context).isFinishing()) {
				downloadDialog.setContentView(view);
				downloadDialog.show();
				
				int width = util.getScreenWidth((Activity) context);
				int height = util.getScreenHeight((Activity) context);
				util.setDialogScreen(context, downloadDialog, width, height);
			}
		}
	}

	// 关闭下载更新对话框
	private void cancelDownloadDialog() {
		// 判断Dialog不为空，上下文不为空，Activity未结束时销毁Dialog并置空
		if (!ValidateUtils.isNullStr(downloadDialog) && !ValidateUtils.isNullStr(context)) {
			if (!((Activity) context).isFinishing()) {
				downloadDialog.dismiss();	
				downloadDialog = null;
			}
		}
	}
	
	/**
	 * Each call starts a new thread running the same runnable and sharing the same fields.
	 */
	private void downloadApk() {
		new Thread(downApkRunnable).start();
	}

	//安装新的apk文件
	public void defaultInstall(File file)
	{     
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");   
		context.startActivity(intent);  
		// Ends this app's process right after handing the file to the installer.
		android.os.Process.killProcess(android.os.Process.myPid());
	} 
	
}
