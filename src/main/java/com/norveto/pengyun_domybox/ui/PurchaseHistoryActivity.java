/*
 * Shows the signed-in user's purchase records in a grid. setContent opens a loading dialog and,
 * only when a uid is stored, posts a "getUserOrderInfo" request; the callback closes the dialog
 * and passes the response to purchaseHistoryParse. Parsed records are appended to
 * purchaseHistoryBeanList, which is created in setContent before the request goes out, and are
 * shown through an adapter built on the first non-empty result.
 */
package com.norveto.pengyun_domybox.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.PurchaseHistoryBean;
import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.adapter.PurchaseHistoryAdapter;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;
import com.norveto.pengyun_domybox.view.MyCourseGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseHistoryActivity extends BaseActivity {

	/**
	 * Activity reference used as the Context for the dialog, user lookup and adapter.
	 */
	private PurchaseHistoryActivity mMain = PurchaseHistoryActivity.this;
	private TextView titleType;
	private MyCourseGridView purchaseHistoryGrid;

	/**
	 * Request code echoed back by NetRequest to route the response to purchaseHistoryParse.
	 */
	private final int PURCHASE_HISTORY_LIST_WHAT = 1;
	private CustomProgressDialog progressDialog = null;
	private PurchaseHistoryAdapter purchaseHistoryAdapter;
	private List<PurchaseHistoryBean> purchaseHistoryBeanList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_history);
		// setContent must run after init, since it writes to the title view found there.
		init();
		setContent();
		setListener();
	}

	@Override
	protected void getIntentParams() {
	}

	@Override
	protected void init() {
		titleType = (TextView) findViewById(R.id.includeTitleId);
		purchaseHistoryGrid = (MyCourseGridView) findViewById(R.id.purchaseHistoryGridId);
	}

	@Override
	protected void setListener() {
		purchaseHistoryGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	@Override
	protected void setContent() {
		titleType.setText(getString(R.string.purchase_histroy_name));
		//	加载框
		progressDialog = util.showProgressDialog(progressDialog, getResources().getString(R.string.loading), mMain);
		// Created before the request so the response handler always has a list to append to.
		purchaseHistoryBeanList = new ArrayList<PurchaseHistoryBean>();
		//	请求购买记录
		String uid = MyUserUtil.getInstance().getUid(mMain);
		// getUid gives "0" when no uid is stored, so the request always goes out and its reply closes
		// the loading dialog.
		if (!ValidateUtils.isNullStr(uid)) {
			String url = "http://api.school.example/interface/EduInterface.php";
			Map<String, Object> map = new HashMap<>();
			map.put("userId", uid);
			NetRequest.okhttpJsonPost(mLessonResponseBack, url, map, PURCHASE_HISTORY_LIST_WHAT, "getUserOrderInfo", "User");
		}
	}

	private NetRequest.ResponseBack mLessonResponseBack = new NetRequest.ResponseBack() {
		@Override
		public void onResponseSuccess(String response, int what) {
			// The returned dialog reference is stored so later calls see its updated state.
			progressDialog = util.closeProgressDialog(progressDialog);
			switch (what) {
			case PURCHASE_HISTORY_LIST_WHAT:
				purchaseHistoryParse(response);
				break;
			}
		}

		@Override
		public void onResponseError(Object object, int what) {
			progressDialog = util.closeProgressDialog(progressDialog);
		}
	};

	private void purchaseHistoryParse(String res) {
		if (!ValidateUtils.isNullStr(res)) {
			Map<String, Object> map = DataParse.getJsonList(res, PurchaseHistoryBean.class);
			Object code = map.get("code");
			// "2002" is the only code treated as a successful order list; any other code leaves
			// the grid unchanged.
			if ("2002".equals(code)) {
				Object objData = map.get("data");
				if (!ValidateUtils.isNullStr(objData)) {
					purchaseHistoryBeanList.addAll((List<PurchaseHistoryBean>) objData);
					if (!ValidateUtils.isNullStr(purchaseHistoryBeanList) && purchaseHistoryBeanList.size() > 0) {
						// The adapter is built only once and only while the activity is not
						// finishing; later results refresh the existing adapter, which holds the
						// same list that was appended to.
						if (ValidateUtils.isNullStr(purchaseHistoryAdapter) && !isFinishing()) {
							purchaseHistoryAdapter = new PurchaseHistoryAdapter(mMain, purchaseHistoryBeanList);
							purchaseHistoryGrid.setAdapter(purchaseHistoryAdapter);
						} else if (purchaseHistoryAdapter != null) purchaseHistoryAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	}
}
