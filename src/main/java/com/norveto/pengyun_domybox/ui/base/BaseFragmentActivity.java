/*
 * Abstract base for screens that host fragments, with the same logging, analytics and one-shot
 * StatisticsBroad receiver as BaseActivity; it shares the static OtherConstant.mRandom with that
 * class. Its main job is switching fragments. traFragment hides the current or listed fragments,
 * shows or adds the target under its class simple name as a tag, records it in currentFragment,
 * and commits while allowing state loss. The focusChange and selectedChange methods move a
 * highlight background from one or more buttons to a target. Unlike BaseActivity, onCreate calls
 * no hook, and onSaveInstanceState saves nothing.
 */
package com.norveto.pengyun_domybox.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.broadcastreceiver.StatisticsBroad;
import com.norveto.pengyun_domybox.utils.manager.StatisticsBroadManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;
import java.util.UUID;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private String TAG = BaseFragmentActivity.class.getSimpleName();
    protected MyUtils util = MyUtils.getInstance();
    protected MyUserUtil userUtil = MyUserUtil.getInstance();
    /**
     * Set when the field is initialised. Every traFragment call starts a new transaction from this
     * manager and keeps it in transaction.
     */
    protected FragmentManager manager = this.getSupportFragmentManager();
    protected FragmentTransaction transaction;
    /**
     * Holds the fragment last passed to either traFragment; the single-fragment version hides it
     * on the next switch.
     */
    public Fragment currentFragment;
    public boolean isFragment = false;//默认false 是Activity页面 true就是Fragment页面
    protected FrameLayout contentId;//内容布局,所有fragment都是在此基础上变化的。
    protected TextView titleType;//二级界面顶部的标题

    private boolean isRegisteredBroad = false;//是否已注册广播
    private final int REGISTER_STATISTICSBROAD_WHAT = 1;//注册广播
    private StatisticsBroad statisticsBroad;

    /**
     * Same one-shot flow as BaseActivity: the first message unregisters the receiver, and a string
     * that isNullStr does not flag is passed to util.appBeginOrEnd.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_STATISTICSBROAD_WHAT: {
                    Log.e("XRG", "收到广播___Fragment__" + getClass().getSimpleName());
                    unregisterBroadReceiver(statisticsBroad);//取消注册广播
                    Object obj = msg.obj;

                    if (!ValidateUtils.isNullStr(obj)) {//如果随机值为null,则不执行
                        Log.e("XRG", "处理广播___Fragment__" + getClass().getSimpleName());
                        String mRandom = (String) obj;
                        util.appBeginOrEnd(BaseFragmentActivity.this, mRandom);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Nothing is called here, so subclasses must call getIntentParams, init, setContent and
        // setListener themselves.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        if (!isFinishing()) {
            if (ValidateUtils.isNullStr(statisticsBroad)) {//如果没有创建对象，就创建
                statisticsBroad = new StatisticsBroad(handler, REGISTER_STATISTICSBROAD_WHAT);
            }
            if (!isRegisteredBroad) {//注册时，如果没有注册，就注册
                StatisticsBroadManager.getInstance().registerBroad(this, statisticsBroad);
                isRegisteredBroad = true;
            }
        }
        if (ValidateUtils.isNullStr(OtherConstant.mRandom)) {//如果是第一次进入，则产生一个随机字符串
            OtherConstant.mRandom = UUID.randomUUID().toString();
            util.appBeginOrEnd(this, OtherConstant.mRandom);
        }
    }

    @Override
    protected void onPause() {
        // Unlike BaseActivity, there is no onPageStart/onPageEnd pair here, only the
        // MobclickAgent.onPause/onResume calls.
        super.onPause();
        Log.i(TAG, "onPause");
        //友盟统计
        MobclickAgent.onPause(this);

        //小米统计
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        //友盟统计
        MobclickAgent.onResume(this);

        //小米统计
        MiStatInterface.recordPageStart(this, getClass().getSimpleName());

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestory");
        unregisterBroadReceiver(statisticsBroad);//取消注册广播
    }

    /**
     * 取消注册广播
     *
     * @param statisticsBroad
     */
    private void unregisterBroadReceiver(StatisticsBroad statisticsBroad) {
        // This flag lets onDestroy run after the handler has already unregistered the receiver
        // without unregistering it a second time.
        if (isRegisteredBroad) {
            isRegisteredBroad = false;//取消注册广播时,将isRegisteredBroad设置为false
            this.unregisterReceiver(statisticsBroad);//如果已注册广播,取消注册广播
        }
    }

    /**
     * 为屏幕界面设置内容 最重要的方法，用于new 所有的界面控件
     */
    protected abstract void setContent();

    /**
     * 一些变量的初始化 注意不要做屏幕设置 比如通知为null 默认进度为0等 ，而不要对屏幕进行屏幕设置 屏幕设置是在 setContent()里面完成的
     */
    protected abstract void init();

    /**
     * 添加监听器
     */
    protected abstract void setListener();

    /**
     * 获取传递过来的参数
     */
    protected abstract void getIntentParams();

    /**
     * 切换fragment页面 兼容3.0以下 2.3版本
     *
     * @param traFragment  目标Fragment页面
     * @param frameLayoutId 切换内容的父容器
     */
    protected void traFragment(Fragment traFragment, int frameLayoutId) {
        transaction = manager.beginTransaction();
        //先将当前界面隐藏
        if (currentFragment != null) {
            // If traFragment is already currentFragment, it is hidden here and shown again below
            // in the same transaction, so it ends up visible.
            transaction.hide(currentFragment);
        }

        // The tag is the class simple name, so any added fragment of the same class matches, and
        // it is the passed instance that gets shown. A fragment already added under another tag
        // matches neither branch, so it is neither added nor shown.
        if (manager.findFragmentByTag(traFragment.getClass().getSimpleName()) != null) {//查找fragment是否已添加
            transaction.show(traFragment);// 如果fragment已经存在则将其显示
        } else if (!traFragment.isAdded()) {
            transaction.add(frameLayoutId, traFragment, traFragment.getClass()
                    .getSimpleName());// 添加fragment的时候 最好用Tag标签函数参数传递Fragment的名字
        }
        currentFragment = traFragment;
        // commitAllowingStateLoss lets the switch go through even after onSaveInstanceState has
        // run.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 切换fragment页面 兼容3.0以下 2.3版本
     *
     * @param traFragmentArray 需要隐藏的Fragments
     * @param traFragment     目标Fragment页面
     * @param frameLayoutId    切换内容的父容器
     */
    protected void traFragment(Fragment[] traFragmentArray, Fragment traFragment, int frameLayoutId) {
        // Unlike the single-fragment version, the previous currentFragment is hidden only if it is
        // in the array.
        transaction = manager.beginTransaction();
        Log.i("XXGG", "mingzi =====" + traFragment.getClass().getSimpleName());
        //先将其他界面隐藏
        for (Fragment currentFragment : traFragmentArray) {
            // The loop variable hides the currentFragment field. Null entries and the target
            // itself are skipped, so the target is never hidden here.
            if (currentFragment != null && currentFragment != traFragment) {
                transaction.hide(currentFragment);
            }
        }
        if (manager.findFragmentByTag(traFragment.getClass().getSimpleName()) != null) {//查找fragment是否已添加
            transaction.show(traFragment);// 如果fragment已经存在则将其显示
        } else if (!traFragment.isAdded()) {
            transaction.add(frameLayoutId, traFragment, traFragment.getClass()
                    .getSimpleName());// 添加fragment的时候 最好用Tag标签函数参数传递Fragment的名字
        }
        currentFragment = traFragment;
        transaction.commitAllowingStateLoss();
    }

    /**
     * 点击客厅游戏，会员我的选中变化时，另一个文字的样式
     */
    protected void focusCompoundDrawables(Button selectChange, Button selectBefore) {
        // android.R.color.transparent is passed as the bottom drawable resource on both buttons,
        // and only selectChange gets 32 px of drawable padding.
        selectBefore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.color.transparent);
        selectChange.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.color.transparent);
        selectChange.setCompoundDrawablePadding(32);
    }

    /**
     * 盒子选中变化时,2个nav之间发生改变
     *
     * @param target 要选中的Button
     * @param before 选中前的Button
     */
    public void focusChange(Button target, Button before) {
        // When called with exactly two buttons, Java picks this overload over the varargs one.
        target.setBackgroundResource(R.drawable.txt_short_checked);
        before.setBackgroundResource(android.R.color.transparent);
        target.requestFocus();
    }

    /**
     * 盒子选中变化时,1个nav上面 多个nav下面
     *
     * @param target 要选中的Button
     * @param before 选中前的Button
     */
    public void focusChange(Button target, List<Button> before) {
        target.setBackgroundResource(R.drawable.txt_short_checked);
        // A null or empty list only skips the clearing; target still gets the background and
        // focus.
        if (!ValidateUtils.isNullStr(before) && before.size() > 0) {
            for (int i = 0; i < before.size(); i++) {
                before.get(i).setBackgroundResource(android.R.color.transparent);
            }
        }
        target.requestFocus();
    }

    /**
     * 盒子选中变化时,1个nav上面 多个nav下面
     *
     * @param target 要选中的Button
     * @param before 选中前的Button
     */
    public void focusChange(Button target, Button... before) {
        target.setBackgroundResource(R.drawable.txt_short_checked);
        // Only a null array is guarded; every element must be non-null.
        if (before != null) {
            for (int i = 0; i < before.length; i++) {
                before[i].setBackgroundResource(android.R.color.transparent);
            }
        }
        target.requestFocus();
    }

    /**
     * 盒子选中游戏中心分类和类型变化时
     *
     * @param target 要选中的Button
     * @param before 选中前的Button
     */
    public void selectedChange(Button target, Button before) {
        // Same swap as focusChange, but it uses line_short and does not move focus.
        target.setBackgroundResource(R.drawable.line_short);
        before.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * 盒子选中游戏中心分类和类型变化时
     *
     * @param target 要选中的Button
     * @param before 选中前的Button
     */
    public void selectedChange(Button target, Button... before) {
        target.setBackgroundResource(R.drawable.line_short);
        if (before != null) {
            for (int i = 0; i < before.length; i++) {
                before[i].setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * 不保存界面状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

}
