/*
 * Concrete study-screen base on top of BaseFragmentActivity. It gives empty bodies to the four
 * hooks, declares public views for the course-list and my-study screens that it never assigns, and
 * carries its own copy of the two-step delete flow. showDeleteManageDialog opens the choice
 * dialog; deleteDialogClickListener sets deleteAction to 1 or 0 and opens showConfirmDialog, whose
 * buttons report to confirmDialogClickListener, which subclasses must assign.
 */
package com.norveto.pengyun_domybox.ui.base;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;

public class BaseStudyFragmentActivity extends BaseFragmentActivity {
    /**
     * BaseFragmentActivity keeps its own private TAG for its lifecycle logs, so this field does
     * not change those logs.
     */
    protected String TAG = BaseStudyFragmentActivity.class.getSimpleName();
    public TextView courseListTopBeforeTxt;//课程列表界面时,上面的文字类型
    public TextView courseListBottomTxt;//课程列表界面时,底部的按钮文字
    /**
     * 课程列表底部的页数
     */
    public TextView courseListBottomPage;//课程列表界面时,底部的页数
    public TextView courseListBottomFirstTxt;//课程列表界面时,底部的左边按钮文字
    public TextView courseListBottomNextTxt;//课程列表界面时,底部的右边按钮文字
    //我的学习顶部的文字按钮
    public RadioGroup myStudyRadioGroup;

    /**
     * This class extends BaseFragmentActivity, not BaseActivity, so these fields are its own and
     * back only the dialog methods below.
     */
    protected Dialog deleteDialog;//删除学习记录 管理
    protected Dialog confirmDialog;//确认删除
    protected int deleteAction;//1. 删除所选条目，0. 删除全部

    /**
     * Empty bodies make the class concrete; nothing in the base calls these four hooks.
     */
    @Override
    protected void setContent() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getIntentParams() {

    }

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

        // Only null hides the 'delete selected' button.
        if (selectedItem == null) {
            deleteSelectedBtn.setVisibility(View.GONE);
        } else {
            deleteSelectedBtn.setVisibility(View.VISIBLE);
        }

        deleteDialog.setContentView(mView);

        if (!isFinishing()) {
            deleteDialog.show();
            int dialogWidth = 519;
            int dialogHeight = 391;
            // Example: a width of 1280 with getScreenDpi returning 160 gives 1280 / 160 * 160 =
            // 1280, the top band, so the size is 519 by 391, the same as any value below 960.
            int widthDp = util.getScreenWidth(this) / util.getScreenDpi(this) * 160;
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
        if (confirmDialog != null) {
            confirmDialog.cancel();
        }
        // The field is cleared even when there was nothing to cancel.
        confirmDialog = null;
    }

    /**
     * 显示确认框
     *
     * @param viewListener
     */
    protected void showConfirmDialog(View.OnClickListener viewListener) {
        // Replaces any open confirm dialog instead of stacking a second one.
        closeConfirmDialog();//先关闭dialog

        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_confirm, null);
        confirmDialog = new Dialog(this, R.style.DialogTheme2);

        TextView txtTitle = (TextView) mView.findViewById(R.id.confirmTitleTxtId);
        // Any deleteAction other than 1, including the default 0, gives the 'delete all' title.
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
            switch (v.getId()) {
                case R.id.deleteSelected: {//删除所选条目，其子类进行具体的操作和实现
                    // confirmDialogClickListener is read when the click happens, so a subclass can
                    // assign it after construction; if it is still null, the confirm buttons do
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
