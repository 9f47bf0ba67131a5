/*
 * Runs a two-tab "my study" screen for in-progress and finished courses. Focusing a tab button
 * swaps that tab's fragment into the LiveContentId container and resets the fragment's grid
 * position. It can also send a reload message through the fragment's handler. The menu key opens a
 * delete-management dialog for the current fragment, and the confirm dialog's listener sends the
 * chosen delete to that fragment. The back key first returns a paged list to page 1 before the key
 * is passed to the base class.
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

public class MyStudyFragmentActivity extends BaseStudyFragmentActivity {

	public Button learningBtn;
	public Button finishedBtn;
	public TextView txtManage;

	/**
	 * Both fragments are created lazily on their tab's first focus and then reused on later
	 * switches, so their loaded state survives tab changes.
	 */
	private MyLearningFragment learningFragment;
	private MyStudyedFragment finishedFragment;

	/**
	 * firstTabNeedsReload and secondTabNeedsReload make the tabs alternate: each tab's focus
	 * handler re-arms the other, so every tab switch sends message 1 to the newly shown
	 * fragment's handler once.
	 */
	private boolean firstTabNeedsReload = true;
	private boolean secondTabNeedsReload = false;
	/**
	 * Set after a back press so that focus changes while the activity is closing do not swap in or
	 * reload any fragment.
	 */
	private boolean isBack = false;

	/**
	 * The order matters: init looks up the views and initContent fills them and assigns the
	 * fragment manager. Both run before initListener attaches the focus listener that swaps
	 * fragments.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_mystudy);

		init();
		initContent();
		initListener();
	};

	private Handler mHandler;

	@Override
	protected void getIntentParams() {

	}

	public void setHandler(Handler handler){
		mHandler = handler;
	}

	/**
	 * Requires mHandler to be set first, either by setHandler or by a tab's focus handler, which
	 * copies the shown fragment's handler into it.
	 */
	public void requestReload(){
		mHandler.sendEmptyMessage(1);
	}

	protected void init() {
		this.titleType = (TextView) this.findViewById(R.id.includeTitleId);
		this.myStudyRadioGroup = (RadioGroup) findViewById(R.id.myStudyRadioGroupId);

		this.learningBtn = (Button) findViewById(R.id.myStudyVipId);
		this.finishedBtn = (Button) findViewById(R.id.myStudyThemeId);
		this.contentId = (FrameLayout) findViewById(R.id.LiveContentId);
		this.txtManage = (TextView) findViewById(R.id.myStudyManageId);

		// 初始化 底部标题
		courseListBottomTxt = (TextView) findViewById(R.id.courseListBottomTxtId);
		courseListBottomFirstTxt = (TextView) findViewById(R.id.courseListBottomFirstTxtId);
		courseListBottomPage = (TextView) findViewById(R.id.courseListBottomPageId);
		courseListTopBeforeTxt = (TextView) findViewById(R.id.courseListTopBeforeTxtId);
		courseListBottomNextTxt = (TextView) findViewById(R.id.courseListBottomNextTxtId);
	}

	@Override
	protected void setContent() {

	}

	@Override
	protected void setListener() {

	}

	private void initContent() {

		this.titleType.setText(getString(R.string.my_study_title));
		this.learningBtn.setText(getString(R.string.my_study_title_learning));
		this.finishedBtn.setText(getString(R.string.my_study_title_finished));
		this.txtManage.setText(getString(R.string.my_study_record_manage));

		manager = this.getSupportFragmentManager();

	}

	private void initListener() {

		this.learningBtn.setOnFocusChangeListener(focusListener);
		this.finishedBtn.setOnFocusChangeListener(focusListener);

		// 初始化 delete confirm 按钮事件
		confirmDialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleteAction 1 deletes only the selected item; any other value clears the whole
				// list of whichever fragment is current.
				switch (v.getId()) {
				case R.id.confirmDeleteBtnId:
					closeConfirmDialog();
					if (currentFragment instanceof MyLearningFragment) {
						if (deleteAction == 1) {
							learningFragment.deleteSelectedItem();
						} else {
							learningFragment.deleteAll();
						}
					} else if (currentFragment instanceof MyStudyedFragment) {
						if (deleteAction == 1) {
							finishedFragment.deleteSelectedItem();
						} else {
							finishedFragment.deleteAll();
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

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.myStudyVipId:
				// Only a gained focus counts. isFragment, when set, suppresses exactly one switch,
				// because it is cleared below whatever the outcome.
				if (hasFocus && !isBack && !isFragment) {
					
					secondTabNeedsReload = true;
					
					if (learningFragment != null) {
						// Resets paging and grid positions so the reused fragment starts again at
						// its first item.
						learningFragment.isFirstLoading = true;
						learningFragment.mUpGridPosition = 0;
						learningFragment.lastPositionGridView = 0;
					}

					focusChange(learningBtn, finishedBtn);
					// Only a reused fragment hides the bottom page and next labels. A new fragment
					// leaves them as they are.
					if (learningFragment == null) {
						learningFragment = new MyLearningFragment();
					} else {
						// 底部翻页处理
						courseListBottomPage.setVisibility(View.INVISIBLE);
						courseListBottomNextTxt.setVisibility(View.INVISIBLE);
					}
					if (!isFinishing())
						traFragment(learningFragment, R.id.LiveContentId);
					
					if (firstTabNeedsReload) {
						// Takes the fragment's handler right after the transaction so that
						// requestReload sends message 1 to the tab now shown.
						mHandler = learningFragment.mHandler;
						requestReload();
						firstTabNeedsReload = false;
					}
				}
				// Cleared on every focus event for this button, even when no switch happened.
				isFragment = false ;
				break;
			case R.id.myStudyThemeId:
				if (hasFocus && !isBack && !isFragment) {
					
					firstTabNeedsReload = true ;
					
					if (finishedFragment != null) {
						finishedFragment.isFirstLoading = true;
						finishedFragment.mUpGridPosition = 0;
						finishedFragment.lastPositionGridView = 0;
					}
					
					focusChange(finishedBtn, learningBtn);
					if (finishedFragment == null) {
						finishedFragment = new MyStudyedFragment();
					} else {
						// 底部翻页处理
						courseListBottomPage.setVisibility(View.INVISIBLE);
						courseListBottomNextTxt.setVisibility(View.INVISIBLE);
					}
					if (!isFinishing())
						traFragment(finishedFragment, R.id.LiveContentId);
					
					// secondTabNeedsReload is set only when the learning tab was switched, so the
					// finished tab's first focus sends no message unless the learning tab came
					// first.
					if (secondTabNeedsReload) {
						mHandler = finishedFragment.mHandler;
						requestReload();
						secondTabNeedsReload = false;
					}
				}
				isFragment = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set only after the base class has handled the press.
		isBack = true ;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event is handled here. Auto-repeats of a held key fall through to
		// the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				String selectedItemId = null ;
				if (currentFragment instanceof MyLearningFragment) {
					// An empty list shows a toast and opens no dialog. The break then hands the
					// key to the base class.
					if (learningFragment == null || learningFragment.total_count <= 0) {
						util.showToast(this, getString(R.string.my_study_no_more_learning));
						break;
					}
					selectedItemId = learningFragment.getSelectedItemId();
				} else if (currentFragment instanceof MyStudyedFragment) {
					if (finishedFragment == null || finishedFragment.total_count <= 0) {
						util.showToast(this, getString(R.string.my_study_no_more_finished));
						break;
					}
					selectedItemId = finishedFragment.getSelectedItemId();
				}
				// selectedItemId stays null when neither fragment is current.
				showDeleteManageDialog(deleteDialogClickListener, selectedItemId);
				break;

			case KeyEvent.KEYCODE_BACK:
				if (currentFragment instanceof MyLearningFragment && learningFragment != null
						&& learningFragment.curPageActive > 0) {
					// For example, curPageActive 3 becomes 1 and the grid is refreshed. Returning
					// true consumes the key, so the activity stays open while curPageActive is
					// above zero.
					learningFragment.curPageActive = 1;
					learningFragment.notifyUpLoadGrid();
					return true;
				} else if (currentFragment instanceof MyStudyedFragment
						&& finishedFragment != null && finishedFragment.curPageActive > 0) {
					finishedFragment.curPageActive = 1;
					finishedFragment.notifyUpLoadGrid();
					return true;
				}
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
