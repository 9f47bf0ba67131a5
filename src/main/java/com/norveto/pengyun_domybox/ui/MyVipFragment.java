/*
 * Shows the user's VIP favourite courses in a remote-driven grid of six per page, fetching them in
 * batches of 36 and slicing the accumulated list into pages. The host MyCollectFragmentActivity
 * receives this fragment's Handler on attach and owns the paging labels that this code shows and
 * hides. D-pad presses move between pages: up from the top row goes back a page or hands focus to
 * the tab buttons, and down from the bottom row either draws the next loaded page or requests
 * another batch, which parseJson appends before redrawing. The counters index, curPageActive and
 * page advance before a fetch, and rollBackBatch steps them back when the fetch brings nothing.
 * After a page turn, a delayed handler message selects the same column on the new page.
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

/**VIP课堂**/
public class MyVipFragment extends BaseFragment{

	private BaseFragmentActivity mActivity;
	//VIP grid
	private MyCourseGridView grid = null;

	/**
	 * Adapter type passed in setContent is MyStudyAdapter.COLLECT_INT, not this field.
	 */
	int flag = 1;
	/**
	 * Position of the selected cell within the current page, or -1 when nothing is selected; the
	 * key handler reads positions 0 to 2 as the top row and 3 and up as the bottom row.
	 */
	public int mUpGridPosition = -1;
	public String selectedCourseId;
	private MyStudyAdapter gridAdapter = null;

	/**
	 * Batch counter passed to the list request; reLoad resets it to 0, the down key raises it
	 * before each extra fetch, and rollBackBatch lowers it again.
	 */
	private int index = 0;
	/**
	 * Items asked for per request; 36 is six pages of pageSize items.
	 */
	private int limit = 36;
	private int page = 1;

	/**
	 * The server's total item count from the last successful list response; it stays -1 until the
	 * first one arrives.
	 */
	public int total_count = -1;
	/**
	 * Zero-based index of the page shown; page p covers allBeanList items p*pageSize up to
	 * p*pageSize+pageSize.
	 */
	public int curPageActive = 0;
	private int pageSize = 6; // 初始化每页展示数据条数
	private int fromIndex = 0;
	private int toIndex = 0;
	/**
	 * Every item loaded so far across batches, in arrival order; only reLoad clears it.
	 */
	private List<NewMyStudyBean> allBeanList = new ArrayList<NewMyStudyBean>();
	/**
	 * The current page's slice of allBeanList; the page-turn handler reads its size.
	 */
	private List<NewMyStudyBean> curBeanList = new ArrayList<NewMyStudyBean>();

	protected Map<String, String> portMap = new HashMap<String, String>();
	/**
	 * Request codes sent with each call and matched in mResponseBack to route the response.
	 */
	private final int LIVE_COURSE_WHAT = 1;
	private final int DELETE_COURSE_WHAT = 2;
	private final int DELETE_ALL_COURSE_WHAT = 3;
	private final int GRID_UP_DOWN_WHAT=9;

	private CustomProgressDialog progressDialog;
	private MyUtils util = MyUtils.getInstance();
	/**
	 * True until the first item selection, which skips the highlight repaint; the focus listener
	 * also clears it.
	 */
	public boolean isFirstLoading = true;
	/**
	 * Set by reLoad so that a later end-of-list message also repaints the emptied adapter, once.
	 */
	private boolean isReLoad = false;
	private int pageTurnColumn=-1; //翻页后需要选中的列(0~2),-1表示不处理
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Fails with a ClassCastException if the host is not a MyCollectFragmentActivity; every
		// later cast of mActivity relies on this.
		mActivity = (MyCollectFragmentActivity) activity;
		// 将从Fragment传递过来的数据给UI Handler更新
		((MyCollectFragmentActivity) mActivity).setHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mystudy, null);
		// init must run first, because setContent and setListener both use the grid it finds.
		init(v);
		setContent();
		setListener();
		return v;
	}

	/**
	 * Runs on the main thread. Message 1 reloads from scratch, message 5 reports the end of the
	 * list, and GRID_UP_DOWN_WHAT restores the column after a page turn.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					reLoad();
					break;
				case 5:
					if (isReLoad) {
						isReLoad = false;
						if (gridAdapter != null){
							gridAdapter.notifyDataSetChanged();
						}
					}
					if (mActivity != null) {
						util.showToast(mActivity, "暂无更多课程");
					}
					break;
				case GRID_UP_DOWN_WHAT:
					if (!ValidateUtils.isNullStr(curBeanList) && grid != null) {
						int size = curBeanList.size();
						Log.i("GGG","进入上下选择Handler---size-----"+size+"------pageTurnColumn------"+pageTurnColumn);
						// Example: on a page of 2 items with pageTurnColumn 2, position 1 is
						// selected as the nearest existing cell; on a page of 1 item with column 1
						// or 2, no selection is set and the grid only requests focus.
						if (size >= 3) {
							grid.setSelection(pageTurnColumn);
						} else if (size == 2 && (pageTurnColumn == 2 || pageTurnColumn == 1)) {
							grid.setSelection(1);
						} else if ((size == 2 || size == 1) && pageTurnColumn == 0) {
							grid.setSelection(0);
						}
						grid.requestFocus();
					}
					// Reset so that later setGridData calls that are not page turns post no
					// selection message.
					pageTurnColumn=-1;
					break;
			}
		}
	};

	@Override
	protected void getParams() {

	}

	@Override
	public void init(View v) {
		// Paging labels start hidden; setGridData shows them once a page is drawn.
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
		// The adapter starts empty; in this class only reLoad requests data, so the grid stays
		// empty until it runs.
		gridAdapter = new MyStudyAdapter(mActivity, MyStudyAdapter.COLLECT_INT);
		grid.setAdapter(gridAdapter);
	}

	@Override
	public void setListener() {
		grid.setOnItemClickListener(clickListerer);
		grid.setOnItemSelectedListener(selectedListener);
		grid.setOnFocusChangeListener(focuseListener);
		grid.setOnKeyListener(keyListener);
	}

	private void reLoad(){
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if (context != null) {
			context.courseListBottomPage.setVisibility(View.INVISIBLE);
			context.courseListTopBeforeTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomTxt.setVisibility(View.INVISIBLE);
			context.courseListBottomFirstTxt.setVisibility(View.INVISIBLE);
		}
		isReLoad = true;
		if (!ValidateUtils.isNullStr(gridAdapter)){
			gridAdapter.removeAll();
		}
		allBeanList.clear();
		mUpGridPosition = -1;
		curPageActive = 0;
		index = 0;
		page = 1;
		total_count = -1;
		// index is 0 here, so if this first fetch fails, rollBackBatch leaves the counters alone.
		updateGridViewData(index, limit);
	}

	/**
	 * Shared callback for list loads and both kinds of delete; the what code picks the branch.
	 */
	private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {

		@Override
		public void onResponseSuccess(String response, int what) {
			switch (what) {
				case LIVE_COURSE_WHAT:
					parseJson(response);
					break;
				case DELETE_COURSE_WHAT:
					//删除已选定项后刷新界面
					util.closeProgressDialog(progressDialog);
					// After a delete, the list is rebuilt from the first batch rather than patched
					// locally.
					reLoad();
					break;
				case DELETE_ALL_COURSE_WHAT:
					//删除所有项后刷新界面
					util.closeProgressDialog(progressDialog);
					reLoad();
					break;
				default:
					break;
			}
		}

		@Override
		public void onResponseError(Object object, int what) {
			util.closeProgressDialog(progressDialog);
			util.showToast(mActivity, "请求失败");
			// Only a list load advanced the counters, so only it is rolled back; a failed delete
			// just closes the dialog and shows the toast.
			if (what == LIVE_COURSE_WHAT) {
				rollBackBatch();
			}
		}
	};

	private void request(int index,int limit) {
		// Without a network no request is made, and the counters that the down key advanced are
		// stepped back at once.
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(
					progressDialog,
					getString(R.string.loading),
					mActivity);
			String uid = MyUserUtil.getInstance().getUid(mActivity);
			RequestData.getFavorCourseList(uid, null, index,limit, mActivity, mResponseBack, LIVE_COURSE_WHAT);
		} else {
			util.showToast(mActivity, "网络在开小差,请检查网络!");
			rollBackBatch();
		}
	}

	/**
	 * Undoes the down key's advance to a batch that brought nothing, so the next press asks for
	 * the same batch again.
	 */
	private void rollBackBatch() {
		// Example: pressing down on page 5 with 36 items loaded sets index 1, curPageActive 6 and
		// page 2, and a failed fetch returns them to 0, 5 and 1. At index 0 the batch came from
		// reLoad, which advanced nothing.
		if (index > 0) {
			index--;
			curPageActive--;
			page--;
		}
	}

	private void parseJson(String str) {
		util.closeProgressDialog(progressDialog);
		List<NewMyStudyBean> beanList;
		if (!ValidateUtils.isNullStr(str)) {
			Map<String, Object> map = DataParse.getJsonNewList(str,
					NewMyStudyBean.class);
			String code = (String) map.get("code");
			// total_count is updated only for the success code "10000".
			if ("10000".equals(code)) {
				total_count = (Integer) map.get("total_count");
				if (!ValidateUtils.isNullStr(map.get("data"))) {
					beanList = (List<NewMyStudyBean>) map.get("data");
					if (!ValidateUtils.isNullStr(beanList) && beanList.size() > 0) {
						// The appended items give the page the down key moved to some data, and
						// notifyDownLoadGrid draws it.
						allBeanList.addAll(beanList);
						notifyDownLoadGrid();
					} else {
						// An empty batch means nothing lies beyond what is loaded, so the page
						// advance is undone.
						rollBackBatch();
						util.showToast(getActivity(),getString(R.string.my_collect_no_more_courses));
					}
				}
			} else {
				rollBackBatch();
				if (gridAdapter != null){
					gridAdapter.notifyDataSetChanged();
				}
				util.showToast(getActivity(),getString(R.string.my_collect_no_more_courses));
			}
		} else {
			rollBackBatch();
			if (gridAdapter != null){
				gridAdapter.notifyDataSetChanged();
			}
			util.showToast(getActivity(),"请求失败");
		}
	}

	private void updateGridViewData(int index,int limit){
		request(index,limit);
	}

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
					// Each selection updates the stored position and the selected course id, even
					// when the repaint is skipped.
					mUpGridPosition = position;
					if (isFirstLoading) {
						isFirstLoading = false;
					} else {
						// The adapter's two-argument notifyDataSetChanged gets true here, and
						// false when the up key leaves the grid.
						gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
					}
					// This is null unless the adapter reports focus; see getSelectedItemId.
					selectedCourseId = getSelectedItemId();
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Grid selection recorded on the last focus change that the up key did not cause.
	 */
	public int lastPositionGridView=0;
	private View.OnFocusChangeListener focuseListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs both when the grid gains focus and when it loses it, since hasFocus is not
			// checked.
			switch (v.getId()) {
				case R.id.grid_super_teacher_en:
					isFirstLoading = false;
					// When the up key moved focus out of the grid, the stored position and the tab
					// state are left alone; the flag is cleared below in either case.
					if (!isOnkeyUP) {
						if (lastPositionGridView == 0 && mUpGridPosition == 0) {
							grid.setSelection(0);
							gridAdapter.notifyDataSetChanged(true,0);
						} else {
							lastPositionGridView = grid.getSelectedItemPosition();
							if (mUpGridPosition == lastPositionGridView) {
								gridAdapter.notifyDataSetChanged(true, mUpGridPosition);
							}
						}
						mUpGridPosition = lastPositionGridView;
						MyCollectFragmentActivity activity = (MyCollectFragmentActivity) getActivity();
						if (activity != null) {
							activity.selectedChange(activity.vipBtn,activity.themeBtn);
						}
					}
					isOnkeyUP = false;
					//把当前处于Fragment的标志设置为true
					mActivity.isFragment = true;
					break;
			}
		}
	};

	/**
	 * Set by the up key just before focus leaves the grid, so the focus listener skips its
	 * selection logic once.
	 */
	private boolean isOnkeyUP = false;
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the first press counts; held-key repeats fall through and return false.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP: {
						// Positions 0 to 2 form the top row of the three-column page.
						if (mUpGridPosition < 3) {
							isOnkeyUP = true;
							if (curPageActive > 0) {
								// Example: position 2 on page 3 sets column 2, shows page 2, and
								// then selects that page's position 2.
								pageTurnColumn = mUpGridPosition % 3;
								notifyUpLoadGrid();
								return true;
							} else {
								MyCollectFragmentActivity activity = (MyCollectFragmentActivity) getActivity();
								if (activity != null) {
									// On the first page, the up key leaves the grid for the tab
									// buttons; the event is not consumed, so false is returned
									// below.
									activity.focusChange(activity.vipBtn,activity.themeBtn);
								}
								if (!ValidateUtils.isNullStr(gridAdapter)){
									gridAdapter.notifyDataSetChanged(false, mUpGridPosition);
								}
							}
						}
					}
					break;

					case KeyEvent.KEYCODE_DPAD_DOWN: {
						if (mUpGridPosition > 2 && !ValidateUtils.isNullStr(allBeanList)) {
							// Example: curPageActive 5 gives fromIndex 36; with 36 items loaded
							// and total_count 50 a new batch is fetched, and with 42 items loaded
							// page 6 is drawn from memory.
							fromIndex = (curPageActive + 1) * pageSize;
							int size = allBeanList.size();
							if (fromIndex >= size) {
								if (size < total_count) {
									// The counters advance before the asynchronous request;
									// parseJson draws the page on success, and rollBackBatch
									// undoes them on failure.
									index++;
									curPageActive++;
									// Example: position 4 gives column (4 - 3) % 3 = 1.
									pageTurnColumn = (mUpGridPosition - 3) % 3;
									updateGridViewData(index, limit);
									page++;
								} else {
									// Clearing queued copies first means that presses faster than
									// the handler show one toast, not several.
									mHandler.removeMessages(5);
									mHandler.sendEmptyMessage(5);
								}
							} else {
								curPageActive++;
								pageTurnColumn = (mUpGridPosition - 3) % 3;
								notifyDownLoadGrid();
							}
						}
					}
					break;

					case KeyEvent.KEYCODE_DPAD_RIGHT:
						int selectPosition = grid.getSelectedItemPosition();
						// On the last item the right key is consumed, so focus stays in the grid.
						if (selectPosition == gridAdapter.getCount() - 1) {
							return true;
						}
						break;
				}
			}
			return false;
		}
	};

	private void openCourse(MyStudyAdapter adapter, int position) {
		NewMyStudyBean bean = adapter.getItem(position);
		String courseId;
		String cName;
		int type;
		// Nothing opens when the adapter has no item at the clicked position.
		if (!ValidateUtils.isNullStr(bean)) {
			courseId = bean.getId();
			cName = bean.getCategory_name();
			type = bean.getType();
			startActivity(courseId, type,cName);
		}
	}

	private void startActivity(String courseId, int type, String cName) {
		Intent intent = new Intent();
		intent.setClass(mActivity, CourseDetailActivity.class);
		intent.putExtra("isLogin", true);
		intent.putExtra("courseId", courseId);
		intent.putExtra("vipType", cName);
		// The category name is sent under the key vipType, and isTheme is false only for type 1.
		if (type == 1){
			intent.putExtra("isTheme", false);
		} else {
			intent.putExtra("isTheme", true);
		}
		startActivity(intent);
	}

	/**
	 * 表格控件GridView 下面的“上一页”“第一页”“下一页”按钮对应的逻辑
	 **/
	public void notifyDownLoadGrid() {
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if (context != null) {
			setGridData();
			int allPage = util.getPageCount(pageSize, total_count);
			int cur = curPageActive + 1;
			util.setPageInfo(mActivity, cur, allPage,context.courseListBottomPage);
			// Example: total_count 14 and curPageActive 2 give cur 3, and 6 * 3 = 18 >= 14 hides
			// the next-page label.
			if (pageSize * cur >= total_count) {
				context.courseListBottomNextTxt
						.setVisibility(View.INVISIBLE);
			} else {
				context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	public void notifyUpLoadGrid() {
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if (context != null) {
			// Steps back a page before slicing; the up key calls this only when curPageActive > 0.
			curPageActive--;
			setGridData();
			int cur = curPageActive + 1;
			int allPage = util.getPageCount(pageSize, total_count);
			util.setPageInfo(mActivity, cur, allPage,context.courseListBottomPage);
			if (pageSize * cur >= total_count) {
				context.courseListBottomNextTxt.setVisibility(View.INVISIBLE);
			} else {
				context.courseListBottomNextTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setGridData() {
		Log.i("XXX", "进入setGridData---------pageTurnColumn----------" + pageTurnColumn);
		MyCollectFragmentActivity context = (MyCollectFragmentActivity) mActivity;
		if (context != null) {
			// Example: curPageActive 2 with 14 items loaded gives fromIndex 12 and toIndex 18,
			// clamped to 14, so the page shows items 12 and 13.
			fromIndex = curPageActive * pageSize;
			toIndex = fromIndex + pageSize;
			if (!ValidateUtils.isNullStr(allBeanList)) {
				int size = allBeanList.size();
				if (toIndex <= size) {
					toIndex = toIndex;
				} else {
					toIndex = size;
				}
			}
			// subList returns a view backed by allBeanList, not a copy.
			curBeanList = allBeanList.subList(fromIndex, toIndex);
			if (!ValidateUtils.isNullStr(gridAdapter)) {
				gridAdapter.removeAll();
				gridAdapter.addData(curBeanList);
				// A selection message is posted only after a page turn has set a column; the 100
				// ms delay makes it run after this method returns.
				if (pageTurnColumn == 0 || pageTurnColumn == 1 || pageTurnColumn == 2) {
					mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);
				}
			}
			// Later pages swap the radio group for the back and first-page labels, and page 0
			// shows the radio group again.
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
			// Sets the support Fragment's private child manager field to null through reflection
			// after detach; if the field is missing or cannot be set, the error is rethrown
			// unchecked.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取我的收藏里面选中项的ID
	 **/
	public String getSelectedItemId(){
		String selecteditemId = null;
		// Returns null when nothing is selected, when there is no adapter, or when the adapter
		// does not report focus, so callers get null in those cases.
		if (mUpGridPosition >= 0){
			if (gridAdapter != null){
				if (gridAdapter.isFocused()){
					NewMyStudyBean selecteditem = gridAdapter.getItem(mUpGridPosition);
					if (selecteditem != null){
						selecteditemId = selecteditem.getId();
					}
				}
			}
		}
		return selecteditemId;
	}

	/**
	 * 删除我的收藏里面选中的Item
	 **/
	public void deleteSelectedItem(){
		String uid = MyUserUtil.getInstance().getUid(mActivity);
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog,
					getResources().getString(R.string.submiting),
					mActivity);

			// The id sent may be null, as getSelectedItemId shows; on success the list reloads
			// from the first batch.
			RequestData.deleteSelectedFavorCourse(uid,"2",getSelectedItemId(), mActivity, mResponseBack,
					DELETE_COURSE_WHAT);
		}else{
			util.showToast(mActivity,"网络在开小差,请检查网络!");
		}
	}

	/**
	 * 删除我的收藏 VIP 所有的课程
	 **/
	public void deleteAll(){
		String uid = MyUserUtil.getInstance().getUid(mActivity);
		if (util.checkNet(mActivity)) {
			progressDialog = util.showProgressDialog(progressDialog,
					getResources().getString(R.string.submiting),
					mActivity);

			// Clears every VIP favourite in one request; success triggers reLoad, the same as a
			// single delete.
			RequestData.deleteAllFavorCourse(uid,"2", mActivity, mResponseBack,
					DELETE_ALL_COURSE_WHAT);
		}else{
			util.showToast(mActivity,"网络在开小差,请检查网络!");
		}
	}
}
