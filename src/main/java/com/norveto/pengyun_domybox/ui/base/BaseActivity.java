/*
 * Abstract base for plain activities. It logs each lifecycle step and reports page start and end
 * through MobclickAgent and MiStatInterface. In onStart it registers a StatisticsBroad receiver,
 * which is removed on its first message or in onDestroy; that receiver posts to the handler, which
 * hands the received string to util.appBeginOrEnd. onStart also seeds the static
 * OtherConstant.mRandom, which every screen shares. Subclasses supply getIntentParams and can reuse a
 * two-step delete flow: showDeleteManageDialog, then deleteDialogClickListener, then
 * showConfirmDialog, whose buttons report to the subclass's confirmDialogClickListener.
 */
package com.norveto.pengyun_domybox.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.broadcastreceiver.StatisticsBroad;
import com.norveto.pengyun_domybox.utils.manager.StatisticsBroadManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.UUID;

public abstract class BaseActivity extends Activity {

    private String TAG = BaseActivity.class.getSimpleName();
    protected MyUtils util = MyUtils.getInstance();

    /**
     * True only between the registerBroad call in onStart and the next unregisterBroadReceiver
     * call. This keeps registration from repeating, and it keeps unregisterReceiver from running
     * on a receiver that is not registered, which Android rejects with IllegalArgumentException.
     */
    private boolean isRegisteredBroad = false;//是否已注册广播
    private final int REGISTER_STATISTICSBROAD_WHAT = 1;//注册广播
    private StatisticsBroad statisticsBroad;

    protected Dialog deleteDialog;//删除学习记录 管理
    /**
     * showConfirmDialog reads this to pick the title: 1 gives the 'delete selected' text, and any
     * other value gives the 'delete all' text.
     */
    protected int deleteAction;//1. 删除所选条目，0. 删除全部
    protected Dialog confirmDialog;//确认删除

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, the main thread, and the receiver's messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_STATISTICSBROAD_WHAT: {
                    Log.e("XRG", "收到广播___Activity__" + getClass().getSimpleName());
                    // The receiver is unregistered before the value is checked, so each
                    // registration handles at most one message; the flag is now false, so the next
                    // onStart registers it again.
                    unregisterBroadReceiver(statisticsBroad);//取消注册广播
                    Object obj = msg.obj;

                    if (!ValidateUtils.isNullStr(obj)) {//如果随机值为null,则不执行
                        Log.e("XRG", "处理广播___Activity__" + getClass().getSimpleName());
                        String mRandom = (String) obj;
                        util.appBeginOrEnd(BaseActivity.this, mRandom);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        // getIntentParams runs right after super.onCreate. This class never calls init, setContent or
        // setListener, so subclasses decide their order.
        getIntentParams();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
        // A finishing activity gets no receiver, but the random-string check below still runs.
        if (!isFinishing()) {
            if (ValidateUtils.isNullStr(statisticsBroad)) {//如果没有创建对象，就创建
                statisticsBroad = new StatisticsBroad(handler, REGISTER_STATISTICSBROAD_WHAT);
            }
            if (!isRegisteredBroad) {//注册时，如果没有注册，就注册
                StatisticsBroadManager.getInstance().registerBroad(this, statisticsBroad);
                isRegisteredBroad = true;
            }
        }
        // OtherConstant.mRandom is static, so only the first screen to start while it is empty
        // makes a UUID and reports it. Later screens of this class or of BaseFragmentActivity find
        // it set and skip this block.
        if (ValidateUtils.isNullStr(OtherConstant.mRandom)) {//如果是第一次进入，则产生一个随机字符串
            OtherConstant.mRandom = UUID.randomUUID().toString();
            util.appBeginOrEnd(this, OtherConstant.mRandom);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG,"onResume");

        //友盟统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Paired with the calls in onPause, both keyed by the runtime subclass name, so a subclass
        // that overrides either method must call super.
        MobclickAgent.onResume(this);

        //小米统计
        MiStatInterface.recordPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG,"onPause");

        //友盟统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

        //小米统计
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG,"onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        unregisterBroadReceiver(statisticsBroad);//取消注册广播
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
    }

    /**
     * 取消注册广播
     * @param statisticsBroad
     */
    private void unregisterBroadReceiver(StatisticsBroad statisticsBroad) {
        if (isRegisteredBroad) {
            isRegisteredBroad = false;//取消注册广播时,将isRegisteredBroad设置为false
            this.unregisterReceiver(statisticsBroad);//如果已注册广播,取消注册广播
        }
    }

    /**
     * 获取启动界面传递的参数
     */
    protected abstract void getIntentParams();

    /**
     * 一些变量的初始化 注意不要做屏幕设置 比如通知为null 默认进度为0等 ，而不要对屏幕进行屏幕设置 屏幕设置是在 setContent()里面完成的
     */
    protected abstract void init();

    /**
     * 为屏幕界面设置内容 最重要的方法，用于new 所有的界面控件
     */
    protected abstract void setContent();

    /**
     * 添加监听器
     */
    protected abstract void setListener();

    /**
     * 弹出删除选择框
     *
     * @param viewListener
     * @param selectedItem 有选中课程的时候不要传null
     */
    protected void showDeleteManageDialog(View.OnClickListener viewListener, String selectedItem) {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_study_manage, null);

        deleteDialog = new Dialog(this, R.style.DialogTheme2);

        Button deleteSelectedBtn = (Button) mView.findViewById(R.id.deleteSelected);
        Button deleteAllBtn = (Button) mView.findViewById(R.id.deleteAll);

        if (viewListener != null) {
            deleteSelectedBtn.setOnClickListener(viewListener);
            deleteAllBtn.setOnClickListener(viewListener);
        }

        // Only null hides the 'delete selected' button; any non-null string shows it.
        if (selectedItem == null) {
            deleteSelectedBtn.setVisibility(View.GONE);
        } else {
            deleteSelectedBtn.setVisibility(View.VISIBLE);
        }

        deleteDialog.setContentView(mView);

        // While the activity is finishing, the dialog is built but never shown or sized.
        if (!isFinishing()) {
            deleteDialog.show();
            int dialogWidth = 519;
            int dialogHeight = 391;
            // Example: a width of 1920 with getScreenDpi returning 320 gives 1920 / 320 * 160 =
            // 960, which lands in the first band and sizes the dialog to 389 by 289.
            int widthDp = util.getScreenWidth(this) / util.getScreenDpi(this) * 160;
            // Only the 960 to 1279 band changes the size. Values below 960 keep the 519 by 391
            // defaults, which match the 1280-and-above branch.
            if (widthDp >= 960 && widthDp < 1280) {
                dialogWidth = 389;
                dialogHeight = 289;
            } else if (widthDp >= 1280) {
                dialogWidth = 519;
                dialogHeight = 391;
            }
            util.setDialogWidth(this, deleteDialog, dialogWidth, dialogHeight);
        }
    }

    /**
     * 关闭确认框
     */
    protected void closeConfirmDialog() {
        // cancel() runs only on an existing dialog, and the field is cleared either way, so a
        // repeated call has nothing to close.
        if (confirmDialog != null) {
            confirmDialog.cancel();
        }
        confirmDialog = null;
    }

    /**
     * 显示确认框
     *
     * @param viewListener
     */
    protected void showConfirmDialog(View.OnClickListener viewListener) {
        // Closing first means only one confirm dialog is tracked; a second call replaces it
        // instead of stacking another.
        closeConfirmDialog();//先关闭dialog

        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confirm, null);
        confirmDialog = new Dialog(this, R.style.DialogTheme2);

        TextView txtTitle = (TextView) mView.findViewById(R.id.confirmTitleTxtId);
        if (deleteAction == 1) {//删除选择的条目
            txtTitle.setText(getString(R.string.confirm_delete_selected));
        } else {//全部删除
            txtTitle.setText(getString(R.string.confirm_delete_all));
        }

        Button confirmBtn = (Button) mView.findViewById(R.id.confirmDeleteBtnId);
        Button cancelBtn = (Button) mView.findViewById(R.id.cancelDeleteBtnId);

        if (viewListener != null) {
            confirmBtn.setOnClickListener(viewListener);
            cancelBtn.setOnClickListener(viewListener);
        }

        confirmDialog.setContentView(mView);
        if (!isFinishing()) {
            confirmDialog.show();
            int dialogWidth = 519;
            int dialogHeight = 391;
            int widthDp = util.getScreenWidth(this) / util.getScreenDpi(this) * 160;
            if (widthDp >= 960 && widthDp < 1280) {
                dialogWidth = 389;
                dialogHeight = 289;
            } else if (widthDp >= 1280) {
                dialogWidth = 519;
                dialogHeight = 391;
            }
            util.setDialogWidth(this, confirmDialog, dialogWidth, dialogHeight);
        }
    }

    /**
     * 删除记录点击事件
     */
    protected View.OnClickListener deleteDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view id, so it acts only on the two buttons of
            // dialog_study_manage; any other id does nothing.
            switch (v.getId()) {
                case R.id.deleteSelected: {//删除所选条目，其子类进行具体的操作和实现
                    // The choice dialog is dismissed before the confirm dialog opens.
                    // confirmDialogClickListener is read at click time, so a subclass may assign
                    // it any time before the click; if it is still null, the confirm buttons do
                    // nothing.
                    deleteDialog.dismiss();
                    deleteAction = 1;
                    //弹出确认框
                    showConfirmDialog(confirmDialogClickListener);
                }
                break;
                case R.id.deleteAll: {//删除全部
                    deleteDialog.dismiss();

                    deleteAction = 0;
                    //弹出确认框
                    showConfirmDialog(confirmDialogClickListener);
                }
                break;
            }
        }
    };

    /**
     * 删除记录确认点击事件（子类实现或调用）
     */
    protected View.OnClickListener confirmDialogClickListener;
}
