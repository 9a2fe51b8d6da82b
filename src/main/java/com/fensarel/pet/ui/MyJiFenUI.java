/*
 * Shows the logged-in member's points total and a paged list of points records, with a link to the
 * points store. onCreate runs initUI to find views and set listeners, then bindEvent to attach the
 * adapter and fire the first request. Pull-down, pull-up and the message view's retry each set the
 * page field and call getdata. Its callback merges the parsed records into jList in place, and
 * nodata then chooses between showing the list or the message view. The callback reads page when
 * the response arrives, so page must be set before each getdata call.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.JiFenAdapter;
import com.fensarel.pet.bean.JiFenInfo;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的积分
 * 
 */
public class MyJiFenUI extends BaseUI implements View.OnClickListener {
	private ImageButton btn_back;
	private TextView tv_title;// 标题
	private PullToRefreshListView ptrg_base;
	private List<JiFenInfo> jList;
	private JiFenAdapter mAdapter;
	/**
	 * Page to request next; 1 means the response replaces jList, and any other value means it is
	 * appended.
	 */
	private int page = 1;
	private View base_progress;
	private ImageView progress_image;
	private NetMessageView view_base_netmessage;
	private TextView tv_jifen_count;
	private TextView tv_jifenshangcheng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_jifen_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this,
				R.color.transparent));
		// initUI must run first, because bindEvent uses the views it looks up.
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的积分");

		
		ptrg_base = (PullToRefreshListView) findViewById(R.id.ptrg_base);
		// BOTH enables pull-down to refresh and pull-up to load the next page.
		ptrg_base.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels = ptrg_base.getLoadingLayoutProxy(true,
				false);
		startLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());
		ILoadingLayout endLabels = ptrg_base
				.getLoadingLayoutProxy(false, true);
		endLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());
		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
		tv_jifen_count = (TextView) findViewById(R.id.tv_jifen_count);
		tv_jifenshangcheng = (TextView) findViewById(R.id.tv_jifenshangcheng);
		ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With page reset to 1, onSuccess clears jList before adding, so a refresh
				// replaces the records instead of duplicating them.
				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page number is derived by PageUtil from how many records are already
				// loaded.
				page = PageUtil.getPage(jList.size());
				getdata();
			}
		});
		view_base_netmessage
		.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {

			@Override
			public void onRefreshDeal() {
				// The spinner shown here is hidden again in the request's onFinished.
				view_base_netmessage.setVisibility(View.GONE);
				showLoading(base_progress, progress_image);
				page = 1;
				getdata();
			}
		});
	}

	@Override
	protected void bindEvent() {
		page = 1;
		btn_back.setOnClickListener(this);
		tv_jifenshangcheng.setOnClickListener(this);
		// The adapter holds this same list reference, and getdata only clears and adds to it in
		// place; assigning a new list would detach it from the adapter.
		if (jList == null) {
			jList = new ArrayList<JiFenInfo>();
		}
		mAdapter = new JiFenAdapter(this, jList);
		ptrg_base.setAdapter(mAdapter);
		showLoading(base_progress, progress_image);
		getdata();
	}

	private void getdata() {
		// Without a network no request is made, so onFinished never runs; the spinner is hidden
		// here directly and net_error is shown instead.
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("service", "user.intgeral");
			map.put("page", String.valueOf(page));
			// Requires the application to already hold the user's info, since member_id is read
			// from it.
			map.put("member_id",
					MyApplication.getInstance().getUserInfo().getMember_id());
			mCancelable = NetRestClient.post2Json(map,
					new Callback.CommonCallback<JSONObject>() {

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							// Any request error hides the whole list, even pages already loaded.
							ptrg_base.setVisibility(View.GONE);
							view_base_netmessage.setVisibility(View.VISIBLE);
							view_base_netmessage
									.showNetError(getString(R.string.service_error));
						}

						@Override
						public void onFinished() {
							// onFinished follows both success and error, so the spinner and the
							// pull indicator are reset in one place.
							hideLoading(base_progress, progress_image);
							ptrg_base.onRefreshComplete();
						}

						@Override
						public void onSuccess(JSONObject response) {
							// Only ret 200 counts as success; data.intgeral is the total shown
							// above the list, and data.logs is a JSON array string parsed into
							// JiFenInfo beans.
							if (response.optInt("ret") == 200) {
								JSONObject data = response.optJSONObject("data");
								String intgeral = data.optString("intgeral");
								tv_jifen_count.setText("我的总积分:"+intgeral+"分");
								String logs = data.optString("logs");
								List<JiFenInfo> jl = FastJsonTools.getBeans(
										logs, JiFenInfo.class);
								// For example, with page 3 and an empty logs array, the toast says
								// there is no more data and jList stays as it was.
								if (page == 1) {
									jList.clear();
								} else if (jl.size() < 1) {
									ToastUtils.showShort(MyJiFenUI.this, "暂无更多数据");
								}
								jList.addAll(jl);
								mAdapter.notifyDataSetChanged();
								nodata();
							} else {
								ptrg_base.setVisibility(View.GONE);
								view_base_netmessage.setVisibility(View.VISIBLE);
								view_base_netmessage
										.showNetError(getString(R.string.service_error));
							}
						}
					});
		} else {
			hideLoading(base_progress, progress_image);
			ptrg_base.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError(getString(R.string.net_error));
		}
	}
	/**
	 * Shows "暂无积分" instead of the list when jList is empty; otherwise it makes the list visible
	 * again, which undoes any earlier error view.
	 */
	private void nodata() {
		if (jList.size() < 1) {
			ptrg_base.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage
					.showEmpty("暂无积分");
		} else {
			ptrg_base.setVisibility(View.VISIBLE);
			view_base_netmessage.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		case R.id.tv_jifenshangcheng:
			startActivity(new Intent(this,JiFenStoreUI.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The hardware back key goes through btn_back, so it finishes with the same slide-out
	 * animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
