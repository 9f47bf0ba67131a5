/*
 * Shows the user's in-progress courses as six-item grid pages that a remote's D-pad turns. The
 * pages are cut from allBeanList, which grows one server batch at a time. The key listener turns
 * pages, or past the last fetched item asks RequestData for the next batch. mResponseBack passes
 * that reply to parseJson, which appends it and draws the page through notifyDownLoadGrid and
 * setGridData. After a key-driven page turn, mHandler restores the selected column. Deletes and
 * message 1 on mHandler, which onAttach gives to the host, reset all paging state through reLoad
 * and refetch from the first batch.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.NewMyStudyBean;
import com.norveto.pengyun_domybox.ui.base.BaseFragment;
import com.norveto.pengyun_domybox.ui.base.BaseFragmentActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.MyStudyAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyCourseGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在学习
 */
public class MyLearningFragment extends BaseFragment {
	/**
	 * Host activity set in onAttach; most methods cast it to MyStudyFragmentActivity to reach its
	 * paging views.
	 */
	private BaseFragmentActivity mActivity;
	private MyCourseGridView grid = null;
	int flag = 1;
	/**
	 * Selected grid position on the current page, 0 to 5, or -1 after reLoad; the key listener
	 * treats positions below 3 as the top row and 3 to 5 as the bottom row.
	 */
	public int mUpGridPosition = -1;
	private MyStudyAdapter gridAdapter = null;
	/**
	 * Batch number sent with each list request; the down key raises it by one per requested batch
	 * and rollBackBatch lowers it again.
	 */
	private int index = 0;// 数据加载cursor。初始0
	/**
	 * Items requested per batch; six pages of pageSize each.
	 */
	private int limit = 36;
	private int page = 1;
	/**
	 * Record count the server reports, -1 until the first good reply; the down key compares it
	 * with allBeanList's size to decide whether another batch exists.
	 */
	public int total_count = -1;
	/**
	 * Zero-based page shown; page p covers allBeanList items p*6 up to, but not including, p*6+6.
	 */
	public int curPageActive = 0;
	private int pageSize = 6;

	private int fromIndex = 0;
	private int toIndex = 0;
	/**
	 * Every fetched item in server order, across all batches since the last reLoad.
	 */
	private List<NewMyStudyBean> allBeanList = new ArrayList<NewMyStudyBean>();
	/**
	 * A subList view of allBeanList for the page shown, not a copy.
	 */
	private List<NewMyStudyBean> curBeanList = new ArrayList<NewMyStudyBean>();
	protected Map<String, String> portMap = new HashMap<String, String>();
	private final int LIVE_COURSE_WHAT = 1;
	private final int DELETE_COURSE_WHAT = 2;
	private final int DELETE_ALL_COURSE_WHAT = 3;
	private final int GRID_UP_DOWN_WHAT = 9;
	private MyUtils util = MyUtils.getInstance();
	public String selectedCourseId;
	/**
	 * Lets the first selection after loading skip the adapter refresh in selectedListener.
	 */
	public boolean isFirstLoading = true;
	/**
	 * Set by reLoad so that message 5 redraws the emptied grid once.
	 */
	private boolean isReLoad = false;
	private int pageTurnPosition = -1;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIVE_COURSE_WHAT:
				reLoad();
				break;
			case GRID_UP_DOWN_WHAT:
				if (ValidateUtils.isNullStr(curBeanList)
						|| grid == null) {
					pageTurnPosition = -1;
					break;
				}
				int size = curBeanList.size();
				Log.i("GGG", "进入上下选择Handler---size-----" + size + "------pageTurnPosition------" + pageTurnPosition);
				// With three or more items, the old column exists on the new page (the up key's
				// bottom-row position too, as every page before the last is full). With fewer
				// items, the column is clamped to the last item that exists. For example, column 2
				// on a two-item page selects position 1.
				if (size >= 3) {
					grid.setSelection(pageTurnPosition);
				} else if (size == 2 && (pageTurnPosition == 2 || pageTurnPosition == 1)) {
					grid.setSelection(1);
				} else if (size == 1 || (size == 2 && pageTurnPosition == 0)) {
					grid.setSelection(0);
				}
				grid.requestFocus();
				pageTurnPosition = -1;
				break;
			// Posted by the down key when every record the server counts is already loaded.
			case 5:
				if (isReLoad) {
					isReLoad = false;
					if (gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
				}
				if (mActivity != null) {
					util.showToast(mActivity, "暂无更多学习记录");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The what code says which request replied: the list fetch or one of the two deletes.
	 */
	private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(String response, int what) {
			switch (what) {
			case LIVE_COURSE_WHAT:
				parseJson(response);
				break;
			case DELETE_COURSE_WHAT:
				// A successful delete reloads from the first batch so the grid drops the removed
				// course.
				util.closeProgressDialog(progressDialog);
				reLoad();
				break;
			case DELETE_ALL_COURSE_WHAT:
				util.closeProgressDialog(progressDialog);
				reLoad();
				break;
			default:
				break;
			}

		}

		@Override
		public void onResponseError(Object data, int what) {
			// Each failure closes the dialog; only a failed list fetch undoes the page step, since
			// the deletes changed no paging state.
			util.closeProgressDialog(progressDialog);
			if (what == LIVE_COURSE_WHAT) {
				rollBackBatch();
			}
		}

	};
	private CustomProgressDialog progressDialog;
	private AdapterView.OnItemClickListener clickListerer = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.grid_super_teacher_en:
				openCourse(gridAdapter, position);
				break;
			}
		}

	};
	private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			switch (parent.getId()) {
			case R.id.grid_super_teacher_en:

				mUpGridPosition = position;

				// Both branches still record the position; only the adapter refresh is skipped the
				// first time.
				if (isFirstLoading) {
					isFirstLoading = false;
				} else {
					gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
				}
				// Null unless a position is selected and the adapter reports focus, as
				// getSelectedItemId checks.
				selectedCourseId = getSelectedItemId();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};
	public int lastPositionGridView = 0;
	/**
	 * Runs on both gaining and losing focus.
	 */
	private View.OnFocusChangeListener focuseListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.grid_super_teacher_en:
				isFirstLoading = false;
				// 上下选择不刷新ListView
				if (!isOnkeyUP) {
					// With both at 0 the grid is forced to item 0 and refreshed there; otherwise
					// the grid's own selection is read back and mUpGridPosition follows it.
					if (lastPositionGridView == 0 && mUpGridPosition == 0) {
						grid.setSelection(0);
						gridAdapter.notifyDataSetChanged(true, 0);
					} else {
						lastPositionGridView = grid
								.getSelectedItemPosition();
						if (mUpGridPosition == lastPositionGridView) {
							gridAdapter.notifyDataSetChanged(true,
									mUpGridPosition);
						}
					}
					mUpGridPosition = lastPositionGridView;
					MyStudyFragmentActivity activity = (MyStudyFragmentActivity) mActivity;
					if (activity != null) {
						activity.selectedChange(activity.learningBtn,
								activity.finishedBtn);
					}
				}
				// Cleared on every focus change, so only the focus change right after an up key
				// skips the refresh.
				isOnkeyUP = false;
				mActivity.isFragment = true;
				break;
			}

		}

	};
	private boolean isOnkeyUP = false;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Attaching to any other activity throws ClassCastException here.
		mActivity = ((MyStudyFragmentActivity) activity);
		((MyStudyFragmentActivity) mActivity).setHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must find grid before setContent gives it the adapter, and setListener wires
		// listeners that use both.
		View v = inflater.inflate(R.layout.fragment_mystudy, null);
		init(v);
		setContent();
		setListener();
		return v;
	}

	@Override
	protected void getParams() {

	}

	@Override
	public void init(View v) {
		MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
		grid = (MyCourseGridView) v.findViewById(R.id.grid_super_teacher_en);
		// Paging views start hidden; setGridData shows them once a page is drawn.
		context.courseListBottomPage.setVisibility(View.INVISIBLE);
		context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
		context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
		context.courseListBottomTxt.setVisibility(View.INVISIBLE);
		context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setContent() {
		gridAdapter = new MyStudyAdapter(mActivity, MyStudyAdapter.STUDY_INT);
		grid.setAdapter(gridAdapter);
	}

	@Override
	public void setListener() {
		grid.setOnItemClickListener(clickListerer);
		grid.setOnItemSelectedListener(selectedListener);
		grid.setOnFocusChangeListener(focuseListener);
		grid.setOnKeyListener(keyListener);
	}

	/**
	 * Empties the grid and every paging field, then fetches batch 0 of 36; the reply reaches
	 * parseJson, which draws page 0.
	 */
	private void reLoad() {
		MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
		if (context != null) {
			context.courseListBottomPage.setVisibility(View.INVISIBLE);
			context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
		}
		isReLoad = true;
		if (!ValidateUtils.isNullStr(gridAdapter)) {
			gridAdapter.removeAll();
		}
		allBeanList.clear();
		mUpGridPosition = -1;
		curPageActive = 0;
		index = 0;// 数据加载index
		page = 1;
		total_count = -1;
		updateGridViewData(index, limit);
	}

	/**
	 * Success needs code 10000 and a non-empty data list, which is appended and then drawn at
	 * curPageActive; every other path rolls back the page step and shows a toast.
	 */
	private void parseJson(String str) {
		util.closeProgressDialog(progressDialog);
		if (!ValidateUtils.isNullStr(str)) {
			Map<String, Object> map = DataParse.getJsonNewList(str,
					NewMyStudyBean.class);
			String code = (String) map.get("code");
			if ("10000".equals(code)) {
				// Unboxes an Integer; any other type stored under total_count throws
				// ClassCastException.
				total_count = (int) map.get("total_count");
				if (!ValidateUtils.isNullStr(map.get("data"))) {
					List<NewMyStudyBean> beanList = (List<NewMyStudyBean>) (map
							.get("data"));
					if (!ValidateUtils.isNullStr(beanList)
							&& beanList.size() > 0) {
						allBeanList.addAll(beanList);

						notifyDownLoadGrid();
					} else {
						rollBackBatch();
						util.showToast(getActivity(), getString(R.string.my_study_no_more_learning));
					}
				} else {
					rollBackBatch();
					util.showToast(getActivity(), getString(R.string.my_study_no_more_learning));
				}
			} else {
				rollBackBatch();
				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
				util.showToast(getActivity(), getString(R.string.my_study_no_more_learning));
			}
		} else {
			rollBackBatch();
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
			util.showToast(getActivity(), "请求失败");
		}
	}

	/**
	 * Takes back the down key's step to the next batch (index above 0) when that batch does not
	 * arrive, so the page shown and a later down key ask for the same batch again.
	 */
	private void rollBackBatch() {
		// Index 0 is the first batch, which no key step produced, so nothing is undone. For
		// example, if the down key moved index to 1 and curPageActive from 5 to 6, a failed reply
		// returns them to 0 and 5.
		if (index > 0) {
			index--;
			curPageActive--;
			page--;
		}
	}

	/**
	 * Parameters shadow the fields. The reply comes back to mResponseBack under LIVE_COURSE_WHAT.
	 */
	private void updateGridViewData(int index, int limit) {
		progressDialog = util.showProgressDialog(progressDialog,
				getString(R.string.loading), getActivity());
		int type = 0;
		String userId = MyUserUtil.getInstance().getUid(mActivity);
		RequestData.getLearnedCourseList(userId, "", type, index, limit,
				getActivity(), mResponseBack, LIVE_COURSE_WHAT);
	}

	private void openCourse(MyStudyAdapter adapter, int position) {
		// A null item is skipped, so the click does nothing.
		NewMyStudyBean bean = adapter.getItem(position);
		if (!ValidateUtils.isNullStr(bean)) {
			String courseId = bean.getId();
			String cName = bean.getCategory_name();
			int type = bean.getType();
			startActivity(courseId, type, cName);
		}
	}

	private void startActivity(String courseId, int type, String cName) {
		Intent intent = new Intent();
		intent.setClass(mActivity, CourseDetailActivity.class);
		intent.putExtra("isLogin", true);
		intent.putExtra("courseId", courseId);
		intent.putExtra("vipType", cName);
		// Type 1 opens with isTheme false; every other type opens with isTheme true.
		if (type == 1) {
			intent.putExtra("isTheme", false);
		} else {
			intent.putExtra("isTheme", true);
		}
		startActivity(intent);
	}

	/**
	 * Draws curPageActive as set by the caller and updates the page label.
	 */
	public void notifyDownLoadGrid() {
		final MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
		if (context != null) {
			setGridData();
			final int allPage = util.getPageCount(pageSize, total_count);
			final int cur = curPageActive + 1;
			util.setPageInfo(mActivity, cur, allPage,
					context.courseListBottomPage);
			// Hides the next-page view once this page reaches total_count. For example, with
			// total_count 40 on page 7 (curPageActive 6), 6*7 = 42 >= 40 hides it.
			if (pageSize * cur >= total_count) {
				context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			} else {
				context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Steps back one page before drawing; the up key only calls this when curPageActive is above
	 * 0.
	 */
	public void notifyUpLoadGrid() {
		final MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
		if (context != null) {
			curPageActive--;
			setGridData();
			final int cur = curPageActive + 1;
			final int allPage = util.getPageCount(pageSize, total_count);
			util.setPageInfo(mActivity, cur, allPage,
					context.courseListBottomPage);
			if (pageSize * cur >= total_count) {
				context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			} else {
				context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setGridData() {
		Log.i("XXX", "进入setGridData---------pageTurnPosition----------" + pageTurnPosition);
		MyStudyFragmentActivity context = (MyStudyFragmentActivity) mActivity;
		if (context != null) {
			// Pages are six items wide (pageSize) and are cut from allBeanList, which can hold
			// several fetched batches of up to 36 items (limit). toIndex is clamped to the list
			// size so the last page can be shorter.
			fromIndex = curPageActive * pageSize;
			toIndex = fromIndex + pageSize;
			if (!ValidateUtils.isNullStr(allBeanList)) {
				int size = allBeanList.size();
				toIndex = toIndex > size ? size : toIndex;
			}
			// fromIndex is not clamped, so curPageActive must point at a page whose first item is
			// already in allBeanList.
			curBeanList = allBeanList.subList(fromIndex, toIndex);
			if (!ValidateUtils.isNullStr(gridAdapter)) {
				gridAdapter.removeAll();
				gridAdapter.addData(curBeanList);
				// pageTurnPosition holds the grid position to land on after a page change: 0 to 2 (top
				// row) after a down key, 3 to 5 (bottom row) after an up key. -1 means the page
				// change did not come from an up or down key.
				if (pageTurnPosition >= 0) {
					mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);
				}
			}
			// Later pages swap the radio group for courseListTopBeforeTxt, courseListBottomTxt and
			// courseListBottomFirstTxt; page 0 does the reverse.
			if (curPageActive > 0) {
				context.myStudyRadioGroup.setVisibility(View.INVISIBLE);
				context.courseListTopBeforeTxt.setVisibility(View.VISIBLE);
				context.courseListBottomTxt.setVisibility(View.VISIBLE);
				context.courseListBottomFirstTxt.setVisibility(View.VISIBLE);
			} else {
				context.myStudyRadioGroup.setVisibility(View.VISIBLE);
				context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
				context.courseListBottomTxt.setVisibility(View.INVISIBLE);
				context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
			}
			context.courseListBottomPage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when nothing is selected, the adapter is absent, or the adapter reports the
	 * grid unfocused.
	 */
	public String getSelectedItemId() {
		String id = null;
		if (mUpGridPosition >= 0 && gridAdapter != null && gridAdapter.isFocused()) {
			NewMyStudyBean bean = gridAdapter
					.getItem(mUpGridPosition);
			if (bean != null) {
				id = bean.getId();
			}
		}
		return id;
	}
	/**
	 * The id comes from getSelectedItemId and can be null; a successful reply reloads the list.
	 */
	public void deleteSelectedItem() {
		String uid = MyUserUtil.getInstance().getUid(mActivity);
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog,
					getResources().getString(R.string.submiting), mActivity);
			RequestData.deleteSelectedVipCourse(uid,"1", getSelectedItemId(),mActivity,
					mResponseBack, DELETE_COURSE_WHAT);
		} else {
			util.showToast(mActivity, "网络在开小差,请检查网络!");
		}

	}
	
	/**
	 * Removes every course in the list, then reloads on success.
	 */
	public void deleteAll() {
		String uid = MyUserUtil.getInstance().getUid(mActivity);
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog,
					getResources().getString(R.string.submiting), mActivity);
			RequestData.deleteAllVipCourse(uid,"1",mActivity,
					mResponseBack, DELETE_ALL_COURSE_WHAT);
		} else {
			util.showToast(mActivity, "网络在开小差,请检查网络!");
		}

	}

	/* 监听键盘事件 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		// Only ACTION_DOWN is handled; returning true consumes the key, and false lets the grid
		// move its selection itself.
		public boolean onKey(View V, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int selectPosition;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if (mUpGridPosition < 3) {
						isOnkeyUP = true;
						if (curPageActive > 0) {
							// Keeps the column. For example, position 1 lands on position 4, the
							// previous page's bottom row.
							pageTurnPosition = mUpGridPosition % 3 + 3;
							notifyUpLoadGrid();
							return true;
						} else {
							// On page 0 the up key from the top row moves focus to the tab buttons
							// and refreshes the adapter with false.
							MyStudyFragmentActivity activity = (MyStudyFragmentActivity) getActivity();
							if (activity != null) {
								activity.focusChange(activity.learningBtn,
										activity.finishedBtn);
							}
							if (!ValidateUtils.isNullStr(gridAdapter)) {
								gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					selectPosition = grid.getSelectedItemPosition();
					// Right on the last item is consumed, so the selection stays put.
					if (selectPosition == gridAdapter.getCount() - 1) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Only the bottom row turns the page; down from the top row is left to the
					// grid.
					if (mUpGridPosition <= 2
							|| ValidateUtils.isNullStr(allBeanList)) {
						break;
					} else {
						// For example, on page 0 fromIndex is 6; if allBeanList holds 8 items,
						// page 1 is drawn from memory without a request.
						fromIndex = (curPageActive + 1) * pageSize;
						int size = allBeanList.size();
						if (fromIndex < size) {
							curPageActive++;
							// Maps the bottom row onto the next page's top row in the same column;
							// for example, 5 becomes (5 - 3) % 3 = 2.
							pageTurnPosition = (mUpGridPosition - 3) % 3;
							notifyDownLoadGrid();
						} else {
							// More records exist on the server than have been fetched, so the next
							// batch is requested. curPageActive moves ahead now, and parseJson
							// then shows that page through notifyDownLoadGrid, or rollBackBatch
							// takes the step back if the batch does not arrive.
							if (size < total_count) {
								index = index + 1;// 下一次加载数据
								curPageActive++;// 加载后指向下一页
								pageTurnPosition = (mUpGridPosition - 3) % 3;
								updateGridViewData(index, limit);
								page++;
							} else {
								// Removing first keeps repeated presses from queueing several
								// toasts.
								mHandler.removeMessages(5);
								mHandler.sendEmptyMessage(5);
							}
						}
					}
					break;
				}
			}
			return false;
		}
	};

}
