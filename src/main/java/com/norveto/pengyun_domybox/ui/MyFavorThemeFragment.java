/*
 * Shows the user's favourite themes as a paged grid driven by D-pad keys, inside the host
 * MyCollectFragmentActivity. The server is asked for batches of `limit` items, which pile up in
 * allBeanList; setGridData cuts out one page of `pageSize` items for the adapter. DOWN on the
 * lower row moves to the next page, fetching a new batch once local items run out. UP on the top
 * row goes back a page, or hands focus to the host's buttons on the first page. The paging
 * counters (index, page, curPageActive, total_count) are shared by the key listener, the response
 * callback and rollBackBatch. The delete calls use the same callback and end by reloading from the
 * first batch.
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

public class MyFavorThemeFragment extends BaseFragment {

	private MyCourseGridView grid = null;
	int flag = 1;
	/**
	 * Position of the selected item within the current page; reLoad sets it back to -1.
	 */
	public int mUpGridPosition = -1;
	private MyStudyAdapter gridAdapter = null;
	private BaseFragmentActivity mActivity;
	private CustomProgressDialog progressDialog;

	/**
	 * Counts the batches asked for so far and is passed as the request's index; it goes up by one
	 * per extra batch.
	 */
	private int index = 0;
	private int limit = 36;
	private int page = 1;
	/**
	 * Stays -1 until a successful list response replaces it with the server's total.
	 */
	public int total_count = -1;
	/**
	 * Zero-based number of the page on screen; that page shows items curPageActive*pageSize up to
	 * the next pageSize of allBeanList.
	 */
	public int curPageActive = 0;
	/**
	 * Six items with the key listener's three columns gives two rows, so positions 0-2 are the top
	 * row and 3-5 the bottom row.
	 */
	private int pageSize = 6;
	private int fromIndex = 0, toIndex = 0;
	private List<NewMyStudyBean> allBeanList = new ArrayList<NewMyStudyBean>();
	/**
	 * Set by setGridData to a subList view of allBeanList for the page on screen.
	 */
	private List<NewMyStudyBean> curBeanList = new ArrayList<NewMyStudyBean>();
	protected Map<String, String> portMap = new HashMap<String, String>();

	/**
	 * These codes are used both as Handler message codes and as request tags given to
	 * mResponseBack.
	 */
	private final int LIVE_COURSE_WHAT = 0x01;
	private final int DELETE_COURSE_WHAT = 0x02;
	private final int DELETE_ALL_COURSE_WHAT = 0x03;
	private final int GRID_UP_DOWN_WHAT = 0x09;
	private MyUtils util = MyUtils.getInstance();
	/**
	 * Set while a fresh page has not been touched, so the grid's first selection event does not
	 * call the adapter's highlight refresh.
	 */
	public boolean isFirstLoading = true;
	/**
	 * Set by reLoad so that a later 0x05 message also refreshes the adapter.
	 */
	private boolean isReLoad = false;
	/**
	 * Column (0-2) to select again after a page turn, or -1 for none; setGridData posts
	 * GRID_UP_DOWN_WHAT only for 0-2.
	 */
	private int pageTurnColumn = -1;

	/**
	 * onAttach hands this Handler to the host activity, so messages can come from there as well as
	 * from this fragment.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIVE_COURSE_WHAT:
				reLoad();
				break;
			// Picks the same column on the new page, or the nearest item if the page is short.
			case GRID_UP_DOWN_WHAT:
				if (!ValidateUtils.isNullStr(curBeanList) && grid != null) {
					int size = curBeanList.size();
					Log.i("GGG", "进入上下选择Handler" + "---size-----"+size+"------pageTurnColumn------" + pageTurnColumn);
					// Any column 0-2 exists when the page has three or more items. With two items,
					// column 2 falls back to item 1, and with one item the selection is item 0.
					if (size >= 3) {
						grid.setSelection(pageTurnColumn);
					} else if (size == 2 && (pageTurnColumn == 2 || pageTurnColumn == 1)) {
						grid.setSelection(1);
					}else if(size == 1 || (size == 2 && pageTurnColumn == 0)){
						grid.setSelection(0);
					}
					grid.requestFocus();
				}
				// Cleared so later redraws without a page turn do not post another reselection.
				pageTurnColumn = -1;
				break;
			// Sent from the DOWN key when the last page is shown and the server reports no more
			// items.
			case 0x05:
				if (isReLoad) {
					isReLoad = false;
					if (gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
				}
				if (mActivity != null)
					util.showToast(mActivity, "暂无更多课程");

				break;
			}
		}
	};

	private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(String response, int what) {
			// LIVE_COURSE_WHAT is the list request issued by request(); the delete responses reload
			// the list from scratch.
			switch (what) {
			case LIVE_COURSE_WHAT:
				parseJson(response);
				break;
			case DELETE_COURSE_WHAT:
				util.closeProgressDialog(progressDialog);
				reLoad();
				break;
			case DELETE_ALL_COURSE_WHAT:
				util.closeProgressDialog(progressDialog);
				reLoad();
			}
		}

		@Override
		public void onResponseError(Object object, int what) {
			util.closeProgressDialog(progressDialog);
			if (what == LIVE_COURSE_WHAT) {
				rollBackBatch();
			}
			util.showToast(mActivity, "请求失败");

		}
	};

	private AdapterView.OnItemClickListener clickListerer = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The switch keeps the listener tied to the favourites grid id.
			switch (parent.getId()) {
			case R.id.grid_super_teacher_en:
				openTheme(gridAdapter, position);
				break;
			}
		}
	};

	public String selectedCourseId;
	private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			case R.id.grid_super_teacher_en:
				mUpGridPosition = position;
				// Skips the adapter's highlight refresh once, for the selection event that follows
				// a fresh load.
				if(isFirstLoading)
				isFirstLoading = false;
				else
				gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
				
				// Cached here; it is null unless the adapter reports that it is focused.
				selectedCourseId = getSelectedItemId();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	public int lastPositionGridView = 0;
	private View.OnFocusChangeListener focuseListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.grid_super_teacher_en:
				isFirstLoading = false;
				// isOnkeyUP is true when UP from the top row of the first page sent focus to the
				// host's buttons. In that case the highlight is not restored and the host's
				// selectedChange is skipped.
				if(!isOnkeyUP){
					// With both positions at 0, item 0 is selected and highlighted directly.
					// Otherwise the grid's current selection is recorded and highlighted again if
					// it matches mUpGridPosition.
					if(lastPositionGridView == 0 && mUpGridPosition == 0 ){
						grid.setSelection(0);
						gridAdapter.notifyDataSetChanged(true, 0);
					}else{
						lastPositionGridView = grid.getSelectedItemPosition();
						if(mUpGridPosition == lastPositionGridView){
							gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
						}
					}
					mUpGridPosition = lastPositionGridView;
					MyCollectFragmentActivity activity = (MyCollectFragmentActivity)getActivity();
					if(activity != null){
						activity.selectedChange(activity.themeBtn, activity.vipBtn);	
					}
				}
				// Reset here so only the focus change caused by that one UP key is skipped.
				isOnkeyUP = false;
				mActivity.isFragment = true;
				break;
			}
		}
	};

	// 上下左右四个方向键
	private boolean isOnkeyUP = false;
	/**
	 * Only the first ACTION_DOWN of a press is handled, so holding a key turns at most one page.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int columnCount = 3;
				if (event.getRepeatCount() == 0) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						if (mUpGridPosition <= (columnCount - 1)) {
							isOnkeyUP = true;
							// Earlier pages are always already in allBeanList, so going back needs
							// no request. For example, UP at position 1 keeps column 1.
							if (curPageActive > 0) {
								pageTurnColumn = mUpGridPosition%3;    //翻页后保持所在列
								notifyUpLoadGrid();
								// Consuming the key stops the grid from moving focus on its own.
								return true;
							}else{
								MyCollectFragmentActivity activity = (MyCollectFragmentActivity)getActivity();
								if(activity != null){
									activity.focusChange(activity.themeBtn, activity.vipBtn);	
								}
								// Passes false and the position to the adapter's two-argument
								// notifyDataSetChanged as focus moves to the host's buttons.
								if(!ValidateUtils.isNullStr(gridAdapter))
								gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (mUpGridPosition > (columnCount - 1) && !ValidateUtils.isNullStr(allBeanList)) {
							// Start of the next page. For example, with curPageActive 5 and one
							// batch of 36 items, fromIndex is 36 and equals the list size, so
							// another batch is needed if total_count is above 36.
							fromIndex = (curPageActive + 1) * pageSize;
							int size = allBeanList.size();
							if (fromIndex >= size) {
								// Every local item has been paged through but the server reports
								// more, so fetch the next batch; the new page is drawn from
								// parseJson once it arrives, or rollBackBatch takes the step
								// back if it does not.
								if (size < total_count) {
									// 本地数据已翻完,请求下一批
									index++;
									curPageActive++;
									// For example, position 4 gives (4-3)%3 = 1, so column 1 stays
									// selected on the new page.
									pageTurnColumn = (mUpGridPosition - columnCount)%3;  //翻页后保持所在列
									// curPageActive was already moved forward, so parseJson's
									// notifyDownLoadGrid draws the new page once the batch
									// arrives.
									updateGridViewData(index, limit);
									page++;
								} else {
									// 没有更多课程
									mHandler.removeMessages(0x05);
									mHandler.sendEmptyMessage(0x05);
								}
							} else {
								curPageActive++;
								pageTurnColumn = (mUpGridPosition - columnCount)%3;  //翻页后保持所在列
								notifyDownLoadGrid();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// RIGHT on the last item of the page is consumed so it goes no further.
						int selectPosition = grid.getSelectedItemPosition();
						if (selectPosition == (gridAdapter.getCount() - 1)) {
							return true;
						}
						break;
                    }
				}
			}
			
			// Any key not consumed above falls through to the grid's normal handling.
			return false;
		}
		
	};

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (MyCollectFragmentActivity) activity;
		((MyCollectFragmentActivity) mActivity).setHandler(mHandler);
	}

	@Override
	protected void getParams() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mystudy, null);
		init(v);
		setContent();
		setListener();
		return v;
	}

	@Override
	public void init(View v) {
		// The host's paging labels stay hidden until setGridData draws the first page.
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		grid = (MyCourseGridView) v.findViewById(R.id.grid_super_teacher_en);
		context.courseListBottomPage.setVisibility(View.INVISIBLE);
		context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
		context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
		context.courseListBottomTxt.setVisibility(View.INVISIBLE);
		context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setContent() {
		// The adapter is built in its COLLECT_INT mode.
		gridAdapter = new MyStudyAdapter(mActivity, MyStudyAdapter.COLLECT_INT);
		grid.setAdapter(gridAdapter);
	}

	@Override
	public void setListener() {
		// All four listeners go on the single grid, which is why each one switches on the grid's
		// id.
		grid.setOnItemClickListener(clickListerer);
		grid.setOnItemSelectedListener(selectedListener);
		grid.setOnFocusChangeListener(focuseListener);
		grid.setOnKeyListener(keyListener);
	}

	/**
	 * Empties the adapter and the local list and sets the paging counters back to the first batch
	 * before requesting it. total_count goes back to -1 until the reply.
	 */
	private void reLoad() {
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if(context != null){
			context.courseListBottomPage.setVisibility(View.INVISIBLE);
			context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
		}
		isReLoad = true;
		if(!ValidateUtils.isNullStr(gridAdapter))
		gridAdapter.removeAll();
		allBeanList.clear();
		mUpGridPosition = - 1;
		curPageActive = 0;
		index = 0;
		page = 1;
		total_count = -1;
		updateGridViewData(index, limit);
	}

	private void request(int index, int limit) {
		// Without a network no request is sent, so the batch step is taken back at once.
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog,
					getString(R.string.loading), mActivity);
			String uid = MyUserUtil.getInstance().getUid(mActivity);
			// The uid comes from MyUserUtil, and the second argument is passed as null.
			RequestData.getFavorThemeList(uid,null, index, limit, mActivity,
					mResponseBack, LIVE_COURSE_WHAT);
		} else {
			rollBackBatch();
			util.showToast(mActivity, "网络在开小差,请检查网络!");
		}
	}

	/**
	 * Takes back the DOWN key's step to the next batch (index above 0) when that batch does not
	 * arrive, so the grid's page and a later DOWN key ask for the same batch again.
	 */
	private void rollBackBatch() {
		// With index 0 there is no batch step to undo; the first batch after reLoad leaves the
		// counters alone.
		if (index > 0) {
			index--;
			curPageActive--;
			page--;
		}
	}

	private void parseJson(String str) {
		// The progress dialog is closed before parsing, whatever the outcome.
		util.closeProgressDialog(progressDialog);
		if (!ValidateUtils.isNullStr(str)) {
			Map<String, Object> map = DataParse.getJsonNewList(str,
					NewMyStudyBean.class);
			String code = (String) map.get("code");
			// The list is read only when the response code is "10000". Any other code takes the
			// batch step back and shows the no-more-themes message.
			if ("10000".equals(code)) {
				total_count = (Integer) map.get("total_count");
				if (!ValidateUtils.isNullStr(map.get("data"))) {
					List<NewMyStudyBean> beanList = (List<NewMyStudyBean>) map
							.get("data");
					if (!ValidateUtils.isNullStr(beanList)
							&& beanList.size() > 0) {
						// New items are appended after those already held, so the indexes of
						// earlier pages do not change.
						allBeanList.addAll(beanList);
						notifyDownLoadGrid();
					} else {
						rollBackBatch();
						util.showToast(
								getActivity(),
								getString(R.string.my_collect_no_more_themes));
					}
				}
			} else {
				rollBackBatch();
				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
				util.showToast(getActivity(),
						getString(R.string.my_collect_no_more_themes));
			}
		} else {
			rollBackBatch();
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
			util.showToast(getActivity(), "请求失败");
		}
	}

	private void updateGridViewData(int index, int limit) {
		request(index, limit);
	}

	private void openTheme(MyStudyAdapter adapter, int position) {
		NewMyStudyBean bean = adapter.getItem(position);
		if (!ValidateUtils.isNullStr(bean)) {
			String themeId = bean.getId();
			startActivity(themeId);
		}
	}

	private void startActivity(String themeId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ThemeActivity.class);
		intent.putExtra("themeId", themeId);
		startActivity(intent);
	}

	public void notifyDownLoadGrid() {
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if (context != null) {
			setGridData();
			// The page total comes from util.getPageCount with the page size and the server total.
			int allPage = util.getPageCount(pageSize, total_count);
			int cur = curPageActive + 1;
			util.setPageInfo(mActivity, cur, allPage, context.courseListBottomPage);
			// The next label is hidden once the pages up to this one cover the total. For example,
			// total_count 10 on page 2 gives 12 >= 10, so it is hidden.
			if (pageSize * cur >= total_count) {
				context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			} else {
				context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	public void notifyUpLoadGrid() {
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if (context != null) {
			// This method moves back a page itself, whereas the DOWN key moves curPageActive
			// forward before calling notifyDownLoadGrid.
			curPageActive--;
			setGridData();
			int cur = curPageActive + 1;
			int allPage = util.getPageCount(pageSize, total_count);
			util.setPageInfo(mActivity, cur, allPage, context.courseListBottomPage);
			if (pageSize * (cur) >= total_count) {
				context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			} else {
				context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setGridData() {
		Log.i("XXX", "进入setGridData---------pageTurnColumn----------"+pageTurnColumn);
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if(context != null){
			// For example, curPageActive 2 gives fromIndex 12 and toIndex 18. If only 15 items are
			// held, toIndex is clipped to 15 and the page shows 3 items.
			fromIndex = curPageActive * pageSize;
			toIndex = fromIndex + pageSize;
			if (!ValidateUtils.isNullStr(allBeanList)) {
				int size = allBeanList.size();
				toIndex = toIndex > size ? size : toIndex;
			}
			curBeanList = allBeanList.subList(fromIndex, toIndex);
			if (!ValidateUtils.isNullStr(gridAdapter)) {
				gridAdapter.removeAll();
				gridAdapter.addData(curBeanList);
				if (pageTurnColumn == 0 || pageTurnColumn == 1 || pageTurnColumn == 2) {
					// The reselection runs 100 ms after the adapter has been refilled with the new
					// page.
					mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);//调用设置Grid的选中的Item
				}
			}
			// Past the first page the host's radio group gives way to the previous-page and
			// first-page labels.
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
		// 清除子FragmentManager的引用,避免分离后继续持有
		try {
			// The field is looked up by name on the support Fragment class. If it is not there,
			// detaching ends in a RuntimeException.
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

	public String getSelectedItemId() {
		String themeId = null;
		// Returns null when nothing is selected, when there is no adapter, or when the adapter
		// does not report focus.
		if(mUpGridPosition >= 0 && gridAdapter != null && gridAdapter.isFocused()){
			NewMyStudyBean bean = gridAdapter.getItem(mUpGridPosition);
			if(bean != null){
				themeId = bean.getId();
			}
		}
		return themeId;
	}
	
	public void deleteSelectedItem(){
		String uid = MyUserUtil.getInstance().getUid(mActivity);
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.submiting), mActivity);
			// The id comes from getSelectedItemId, so it is null unless the grid holds a focused
			// selection. A successful reply reaches mResponseBack as DELETE_COURSE_WHAT and
			// reloads the list.
			RequestData.deleteSelectedFavorCourse(uid, "1", getSelectedItemId(), mActivity, mResponseBack, DELETE_COURSE_WHAT);
		} else {
			util.showToast(mActivity, "网络在开小差,请检查网络!");
		}
	}
	
	public void deleteAll(){
		String uid = MyUserUtil.getInstance().getUid(mActivity);
		// Same flow as deleteSelectedItem with no item id. Without a network only a toast is
		// shown, and the paging state is left as it was.
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.submiting), mActivity);
			RequestData.deleteAllFavorCourse(uid, "1", mActivity, mResponseBack, DELETE_ALL_COURSE_WHAT);
		} else {
			util.showToast(mActivity, "网络在开小差,请检查网络!");
		}
	}

}
