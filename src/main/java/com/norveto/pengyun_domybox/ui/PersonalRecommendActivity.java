/*
 * Shows personalised course recommendations in a grid of six cells per screen page, three per row
 * going by the key arithmetic, and pages through them with the remote's d-pad. Courses arrive from
 * the server in batches of 48 and are appended to allBeanList, and setGridData cuts the current
 * screen page out of that list for the adapter. Pressing down on the lower row moves forward a
 * page, first requesting the next batch if the loaded items run out but total_count says more
 * exist; pressing up on the upper row moves back. The cursor's column is kept in pageTurnColumn so
 * the Handler can reselect the matching cell after the grid redraws.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.RecommendCourseBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.RecommendCourseAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalRecommendActivity extends BaseActivity{

	private final String TAG = PersonalRecommendActivity.class.getSimpleName();
	
	private TextView titleType;
	private GridView recommendGrid;
	private TextView personalRecommendTopBeforeTxt;
	private TextView personalRecommendBottomNextTxt;
	private TextView personalRecommendBottomPage;
	private LinearLayout personalRecommendLayout;
	
	private PersonalRecommendActivity mContext = this;
	private String recommendTitle;
	private String content;

	private RecommendCourseAdapter dataAdapter;
	
	//	网络请求
	private CustomProgressDialog progressDialog;

	// 请求页码号
	private int page_number = 0;// 从 “0” 开始
	/**
	 * Number of courses asked for per request; one batch fills eight screen pages of pageSize
	 * items.
	 */
	private int page_size = 48;
	/**
	 * Server-reported total, -1 until the first successful response; it decides whether a further
	 * batch is requested and whether the "next" hint shows.
	 */
	private int total_count = -1;
	
	// 从0开始，当前显示的页
	public int curPageActive = 0;
	// 每页显示个数
	private int pageSize = 6;
	// 从这个下标截取
	private int fromIndex = 0;
	private int toIndex = 0;
	
	/**
	 * Every course received so far, in arrival order; later batches are appended, never replaced.
	 */
	private List<RecommendCourseBean> allBeanList = new ArrayList<RecommendCourseBean>();
	/**
	 * View of allBeanList for the page on screen, replaced on every setGridData call.
	 */
	private List<RecommendCourseBean> curBeanList = new ArrayList<RecommendCourseBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_recommend);
		// Intent extras must be read before setContent, which uses the title and sends content
		// with the request.
		getIntentParams();
		init();
		setListener();
		setContent();
	}
	
	@Override
	protected void getIntentParams() {
		Intent intent = getIntent();
		recommendTitle = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
	}

	@Override
	protected void init() {
		titleType = (TextView) findViewById(R.id.includeTitleId);
		recommendGrid = (GridView) findViewById(R.id.personalRecommendGridId);
		personalRecommendTopBeforeTxt = (TextView) findViewById(R.id.personalRecommendTopBeforeTxtId);
		personalRecommendBottomNextTxt = (TextView) findViewById(R.id.personalRecommendBottomNextTxtId);
		personalRecommendBottomPage = (TextView) findViewById(R.id.personalRecommendBottomPageId);
		personalRecommendLayout = (LinearLayout) findViewById(R.id.personalRecommendLayoutId);
	}

	@Override
	protected void setListener() {
		recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				startCourseDetailActivity(position);
			}
		});
		recommendGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				mUpGridPosition = position;
				if (!ValidateUtils.isNullStr(dataAdapter)) {
					dataAdapter.notifyDataSetChanged(true,mUpGridPosition);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		recommendGrid.setOnKeyListener(onKeyListener);
	}

	@Override
	protected void setContent() {
		titleType.setText(recommendTitle == null ? "推荐标题" : recommendTitle);
		requestPersonalRecommend();
	}
	
	//	进入课程详情
	private void startCourseDetailActivity(int position){
		if (!ValidateUtils.isNullStr(dataAdapter)) {
			RecommendCourseBean bean = dataAdapter.getItem(position);
			if (bean != null) {
				String id = bean.getId();
				Intent intent = new Intent();
				intent.setClass(mContext, CourseDetailActivity.class);
				intent.putExtra("courseId", id);
				startActivity(intent);
			}
		}
	}

//	网络请求：请求个性推荐列表
	private void requestPersonalRecommend(){
		// The dialog is closed in the response callback, on success or error.
		progressDialog = util.showProgressDialog(progressDialog, getString(R.string.loading), mContext);
		Map<String, String> map = new HashMap<String, String>();
		Log.e(TAG, "start request personal recommend list");
		map.put("parentIdentityId", MyUserUtil.getInstance().getParentIdentityId(mContext));
		map.put("identityId", MyUserUtil.getInstance().getIdentityId(mContext));
		// page_number counts server batches, not screen pages; it is only advanced by the down key
		// once every loaded item has been shown.
		map.put("page_number", page_number + "");
		map.put("page_size", page_size + "");
		map.put("content", content);
		String url = String.format("http://api2.school.example/getRecommendList/%s", "1");
		// PERSONAL_RECOMMEND_COURSE_WHAT is echoed back in the callback so the response can be
		// routed to recommendListParse.
		NetRequest.okhttpFormPost(mResponseBack, url, map, PERSONAL_RECOMMEND_COURSE_WHAT, mContext);
	}

	private NetRequest.ResponseBack mResponseBack = new NetRequest.ResponseBack() {
		@Override
		public void onResponseSuccess(String response, int what) {
			switch (what) {
				case PERSONAL_RECOMMEND_COURSE_WHAT:
					util.closeProgressDialog(progressDialog);
					recommendListParse(response);
					break;
			}
		}

		@Override
		public void onResponseError(Object object, int what) {
			util.closeProgressDialog(progressDialog);
			Log.e(TAG, "个性推荐列表请求错误____" + what + "____" + object.toString());
			rollBackBatch();
		}
	};

	/**
	 * Undoes the down key's advance to a batch that brought nothing, so the next press asks for
	 * the same batch again.
	 */
	private void rollBackBatch() {
		if (page_number > 0) {
			page_number--;
			curPageActive--;
		}
	}

	//	解析个性推荐列表数据
	private final int PERSONAL_RECOMMEND_COURSE_WHAT = 1;
	/**
	 * Only code "10000" counts as success; it sets total_count from the response and appends the
	 * batch, while an empty batch or any other code rolls the page back and shows the
	 * no-more-courses toast.
	 */
	private void recommendListParse(String res) {
		util.closeProgressDialog(progressDialog);
		if (!ValidateUtils.isNullStr(res)) {
			Map<String, Object> map = DataParse.getJsonNewList(res, RecommendCourseBean.class);
			String code = (String) map.get("code");
			if ("10000".equals(code)) {
				total_count = (int) map.get("total_count");
				Object objData = map.get("data");
				if (!ValidateUtils.isNullStr(objData)) {
					List<RecommendCourseBean> courseList = (List<RecommendCourseBean>) objData;
					if (courseList.size() > 0) {
						allBeanList.addAll(courseList);
						notifyDownLoadGrid();
					} else {
						rollBackBatch();
						util.showToast(this, getString(R.string.my_collect_no_more_courses));
					}
				}
			} else {
				rollBackBatch();
				if (dataAdapter != null)dataAdapter.notifyDataSetChanged();
				util.showToast(this, getString(R.string.my_collect_no_more_courses));
			}
		}
	}

	// 向下移动
	public void notifyDownLoadGrid() {
		// curPageActive has already been advanced by the caller; the "next" hint hides once this
		// page reaches total_count, e.g. total 50 on page 9 gives 6 * 9 = 54 >= 50.
		setGridData();
		int allPage = util.getPageCount(pageSize, total_count);
		int cur = curPageActive + 1;
		util.setPageInfo(mContext, cur, allPage, personalRecommendBottomPage);
		if ((pageSize * (cur)) >= total_count) {
			personalRecommendBottomNextTxt.setVisibility(View.INVISIBLE);
		} else personalRecommendBottomNextTxt.setVisibility(View.VISIBLE);
	}

	// 向上移动
	public void notifyUpLoadGrid() {
		// Stepping back never needs a network call because earlier pages are always still in
		// allBeanList.
		curPageActive--;
		setGridData();
		int cur = curPageActive + 1;
		int allPage = util.getPageCount(pageSize, total_count);
		util.setPageInfo(mContext, cur, allPage, personalRecommendBottomPage);
		if ((pageSize * (cur)) >= total_count) {
			personalRecommendBottomNextTxt.setVisibility(View.INVISIBLE);
		} else personalRecommendBottomNextTxt.setVisibility(View.VISIBLE);
	}

	private void setGridData() {
		Log.i("XXX", "进入setGridData---------pageTurnColumn----------"+ pageTurnColumn);
		// Slice bounds for the current page: page 2 gives fromIndex 12 and toIndex 18, clipped to
		// the list size, so 15 loaded items give 12..15.
		fromIndex = curPageActive * pageSize;
		toIndex = fromIndex + pageSize;
		if (!ValidateUtils.isNullStr(allBeanList)) {
			int size = allBeanList.size();
			toIndex = (toIndex <= size) ? toIndex : size;
		}
		curBeanList = allBeanList.subList(fromIndex, toIndex);
		if (!ValidateUtils.isNullStr(dataAdapter)) {
			dataAdapter.removeAll();
			dataAdapter.addData(curBeanList);
			// The delayed message lets the adapter's new items reach the grid before the selection
			// is restored; it is only sent on a key-driven page change, when pageTurnColumn holds a
			// column 0 to 2.
			if (pageTurnColumn == 0 || pageTurnColumn == 1 || pageTurnColumn == 2) mHandler.sendEmptyMessageDelayed(GRID_UP_DOWN_WHAT, 100);
		} else {
			// The first load only creates the adapter, so no selection is restored then.
			dataAdapter = new RecommendCourseAdapter(curBeanList, mContext);
			recommendGrid.setAdapter(dataAdapter);
		}
		if (curPageActive > 0) {
			personalRecommendTopBeforeTxt.setVisibility(View.VISIBLE);
			personalRecommendTopBeforeTxt.setText(getString(R.string.beforePage));
			personalRecommendLayout.setVisibility(View.VISIBLE);
		} else {
			personalRecommendTopBeforeTxt.setVisibility(View.INVISIBLE);
			personalRecommendLayout.setVisibility(View.INVISIBLE);
		}
		personalRecommendBottomPage.setVisibility(View.VISIBLE);
	}

	/**
	 * Message code for restoring the grid selection after a page change.
	 */
	private final int GRID_UP_DOWN_WHAT = 9;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GRID_UP_DOWN_WHAT:// 上下按键选中
					if (!ValidateUtils.isNullStr(curBeanList) && recommendGrid != null) {
						int size = curBeanList.size();
						Log.i("GGG", "进入上下选择Handler---size-----" + size+ "------pageTurnColumn------" + pageTurnColumn);
						// A full row keeps the same column; a short last page falls back to the
						// last or first cell, e.g. two items and column 2 selects cell 1.
						if (size >= 3) recommendGrid.setSelection(pageTurnColumn);
						else if (size == 2 && (pageTurnColumn == 2 || pageTurnColumn == 1)) recommendGrid.setSelection(1);
						else if ((size == 2 || size == 1) && pageTurnColumn == 0) recommendGrid.setSelection(0);
						recommendGrid.requestFocus();
					}
					// Reset so that later data loads do not move the selection again.
					pageTurnColumn = -1;
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Last selected grid position, 0 to 5 within the page, or -1 before anything is selected.
	 */
	private int mUpGridPosition = -1;
	/**
	 * Column (0 to 2) to reselect after paging, or -1 when no selection is pending.
	 */
	private int pageTurnColumn = -1;
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {// 监听grid的上下按键
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the first press is handled, so a held key does not skip several pages.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				switch (v.getId()) {
				case R.id.personalRecommendGridId:
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// Positions 3 to 5 are the lower row; down from the upper row is left to
						// the grid's own navigation.
						if (mUpGridPosition > 2 && !ValidateUtils.isNullStr(allBeanList)) {
							// Start of the next page; if it lies beyond the loaded items, another
							// batch is needed.
							fromIndex = (curPageActive + 1) * pageSize;
							int size = allBeanList.size();
							if (fromIndex >= size) {
								if (size < total_count) {
									page_number++;
									curPageActive++;
									// Maps lower-row positions 3, 4, 5 to columns 0, 1, 2 for the
									// Handler.
									pageTurnColumn = (mUpGridPosition - 3) % 3;
									requestPersonalRecommend();
								} else if (mContext != null)
									util.showToast(mContext, getString(R.string.my_collect_no_more_courses));
							} else {
								curPageActive++;
								pageTurnColumn = (mUpGridPosition - 3) % 3;
								notifyDownLoadGrid();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						if (mUpGridPosition < 3) {
							if (curPageActive > 0) {
								// Upper-row positions 0, 1, 2 are already the column numbers.
								pageTurnColumn = (mUpGridPosition) % 3;
								notifyUpLoadGrid();
							}
							// Up from the upper row is consumed even on the first page, so focus
							// stays in the grid.
							return true;
						}
						break;
					}
					break;
				}
			}
			return false;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					if (curPageActive > 0) {
						// Set to 1 because notifyUpLoadGrid decrements before drawing, so back
						// from any later page lands on page 0; on page 0 back falls through to the
						// default behaviour.
						curPageActive = 1;
						notifyUpLoadGrid();
						return true;
					}
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
