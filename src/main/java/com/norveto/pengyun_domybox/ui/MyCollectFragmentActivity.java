/*
 * Shows the user's collected courses and themes as two tabs whose buttons, on gaining focus, swap
 * a course or theme fragment into one content frame. On a switch between tabs, the activity resets
 * the grid position of the fragment it shows, points the shared mHandler at that fragment's
 * handler and sends it message 1 to reload. The two reload flags arm each other, so each tab
 * reloads once after a visit to the other. The menu key opens a delete dialog for the current tab,
 * and the back key first returns a paged fragment to page 1.
 */
package com.norveto.pengyun_domybox.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.ui.base.BaseStudyFragmentActivity;

public class MyCollectFragmentActivity extends BaseStudyFragmentActivity {
	/**
	 * True at start, so the first course-tab focus also reloads; a theme-tab focus sets it again.
	 */
	private boolean firstTabNeedsReload = true;
	/**
	 * Set only by a course-tab switch, so the theme tab reloads once per switch from courses.
	 */
	private boolean secondTabNeedsReload = false;
	/**
	 * Set after back is pressed so that focus changes while the screen closes no longer swap
	 * fragments.
	 */
	private boolean isBack = false;
	private MyVipFragment vipFragment;
	private MyFavorThemeFragment themeFragment;
	public Button vipBtn,themeBtn;
	public TextView txtManage;//管理按钮
	private Handler mHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_mystudy);
		// Views must be found in init before initContent sets their text and initListener attaches
		// listeners to them.
		init();
		initContent();
		initListener();
	}
	@Override
	protected void setListener() {
		
	}

	@Override
	protected void setContent() {

	}
	@Override
	protected void getIntentParams() {

	}
	
	/**
	 * @Description 注册handler
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * @Description 向当前handler发送消息1
	 */
	public void requestReload() {
		// mHandler must already be set, through setHandler or a tab switch, or this call throws a
		// NullPointerException.
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	protected void init() {
		this.titleType = (TextView)findViewById(R.id.includeTitleId);
		this.myStudyRadioGroup = (RadioGroup)findViewById(R.id.myStudyRadioGroupId);
		this.vipBtn = (Button)findViewById(R.id.myStudyVipId);
		this.themeBtn = (Button)findViewById(R.id.myStudyThemeId);
		this.contentId = (FrameLayout)findViewById(R.id.LiveContentId);
		this.txtManage = (TextView) findViewById(R.id.myStudyManageId);
		this.courseListBottomTxt = (TextView) findViewById(R.id.courseListBottomTxtId);
		this.courseListBottomFirstTxt = (TextView) findViewById(R.id.courseListBottomFirstTxtId);
		this.courseListBottomPage = (TextView) findViewById(R.id.courseListBottomPageId);
		this.courseListTopBeforeTxt = (TextView) findViewById(R.id.courseListTopBeforeTxtId);
		this.courseListBottomNextTxt = (TextView)findViewById(R.id.courseListBottomNextTxtId);
	}

	private void initContent() {
		this.titleType.setText(getString(R.string.my_collect_title));
		this.vipBtn.setText(getString(R.string.my_collect_title_course));//收藏课程
		this.themeBtn.setText(getString(R.string.my_collect_title_theme));//专题
		this.txtManage.setText(this.getString(R.string.my_collect_record_manage));
		this.manager = getSupportFragmentManager();

	}

	private void initListener(){
		this.vipBtn.setOnFocusChangeListener(this.focusListener);
		this.themeBtn.setOnFocusChangeListener(this.focusListener);
		// The dialog is closed before deleting; deleteAction 1 removes only the selected item and
		// any other value removes all items of the tab in view.
		this.confirmDialogClickListener = new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.confirmDeleteBtnId:
					closeConfirmDialog();
					if(currentFragment instanceof MyVipFragment) {//课程
						if(deleteAction==1){
							vipFragment.deleteSelectedItem();
						}else{
							vipFragment.deleteAll();
						}
					}else if(currentFragment instanceof MyFavorThemeFragment){//专题
						if(deleteAction==1){
							themeFragment.deleteSelectedItem();
						}else{
							themeFragment.deleteAll();
						}
					}
					break;
				case R.id.cancelDeleteBtnId:
					closeConfirmDialog();
					break;
				}
			}
		};
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isBack = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press is handled here; key repeats go straight to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 ) {
			switch ( event.getKeyCode() ) {
			case KeyEvent.KEYCODE_BACK:
				// 不在第一页时返回第一页，否则交给默认处理
				if (currentFragment instanceof MyVipFragment) {
					if(vipFragment!=null){
						// Any page above 0 is reset to 1 and the key is consumed, e.g. on page 3,
						// back shows page 1 instead of leaving; with page 0 or no fragment it
						// falls through to the default back handling.
						if(vipFragment.curPageActive>0){
							vipFragment.curPageActive=1;
							vipFragment.notifyUpLoadGrid();
							return true;
						}
					}

				}else if(currentFragment instanceof MyFavorThemeFragment){
					if(themeFragment!=null){
						if(themeFragment.curPageActive>0){
							themeFragment.curPageActive=1;
							themeFragment.notifyUpLoadGrid();
							return true;
						}
					}
				}
				break;
				
			case KeyEvent.KEYCODE_MENU:
				// Stays null if neither tab fragment is current, and the dialog is then opened
				// with a null id.
				String courseId = null;
				if (currentFragment instanceof MyVipFragment) {
					if (vipFragment != null && vipFragment.total_count > 0) {
						courseId = vipFragment.getSelectedItemId();
					} else {
						// With no items the toast replaces the dialog; break still leads to the
						// default key handling below.
						util.showToast(this, getString(R.string.my_collect_no_more_courses));
						break;
					}
				} else if (currentFragment instanceof MyFavorThemeFragment) {
					if (themeFragment != null && themeFragment.total_count > 0) {
						courseId = themeFragment.getSelectedItemId();
					} else {
						util.showToast(this, getString(R.string.my_collect_no_more_themes));
						break;
					}
				}
				showDeleteManageDialog(deleteDialogClickListener,courseId);
				break;
			default:
				break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	//监听
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch(v.getId()){
			case R.id.myStudyVipId://收藏课程
				
				// A focus event that arrives while isFragment is true is ignored; the flag is
				// cleared at the end of this case, so only one event is skipped.
				if(hasFocus && !isBack){
					if (!isFragment) {
						secondTabNeedsReload = true;
						// Clearing the remembered grid positions makes a reused fragment start
						// again from its first item.
						if (vipFragment != null) {
							vipFragment.isFirstLoading = true;
							vipFragment.mUpGridPosition = 0;
							vipFragment.lastPositionGridView = 0;
						}
						focusChange(vipBtn,	themeBtn);
						if(vipFragment==null){
							vipFragment = new MyVipFragment();
						}else{
							// A reused fragment has its page number and next-page label hidden
							// until its reload shows them again.
							courseListBottomPage
							.setVisibility(View.INVISIBLE);// 最初重置下一页
					courseListBottomNextTxt
							.setVisibility(View.INVISIBLE);// 最初重置下一页

						}
						// No fragment transaction is started while the activity is finishing.
						if(!isFinishing()){
						traFragment(vipFragment, R.id.LiveContentId);
						}
						if (firstTabNeedsReload) {
							// Only the first course-tab focus after a theme-tab visit
							// (firstTabNeedsReload true) points mHandler at the course fragment's
							// handler and sends message 1; later course focuses just swap the
							// fragment.
							mHandler = vipFragment.mHandler;
							requestReload();
							firstTabNeedsReload = false;
						}
					}
				}
				// Cleared whether or not the button gained focus.
				isFragment = false;
				break;
			case R.id.myStudyThemeId://收藏主题
				
				if(hasFocus && !isBack){
					if (!isFragment) {
					// Arms the one-time reload of the course tab for the next switch back to it.
					firstTabNeedsReload = true;
					if (themeFragment != null) {
						themeFragment.isFirstLoading = true;
						themeFragment.mUpGridPosition = 0;
						themeFragment.lastPositionGridView = 0;
					}
					// Gives the focused look to the theme button and removes it from the course
					// button, mirroring the course case.
					focusChange(themeBtn, vipBtn);
					if(themeFragment==null){
						themeFragment = new MyFavorThemeFragment();
					}else{
						courseListBottomPage
						.setVisibility(View.INVISIBLE);// 最初重置下一页
				courseListBottomNextTxt
						.setVisibility(View.INVISIBLE);// 最初重置下一页

					}
					if(!isFinishing()){
					traFragment(themeFragment, R.id.LiveContentId);
					}
					if (secondTabNeedsReload) {
						// secondTabNeedsReload is set only by a course-tab focus, so the theme
						// handler gets message 1 once after each course-to-theme switch.
						mHandler = themeFragment.mHandler;
						requestReload();
						secondTabNeedsReload = false;
					}
				}
				}
				isFragment = false;
				break;
			}
		}
	};
	
	
}
