/*
 * Shows the member's favorites in a paged pull-to-refresh list whose rows swipe open to offer
 * deletion. Loading follows the same flow as the points screen: initUI and bindEvent set things
 * up, and getdata fills sList in place, with nodata choosing between the list and the message
 * view. The adapter is given sList, the set of open swipe rows and mCallBack. Through that
 * callback a row opens the details screen, and confirming a delete calls deleteShoucang, which
 * removes the row locally once the server answers with ret 200. Open rows are closed and dropped
 * from the set when a touch scroll starts or a delete is cancelled.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.ShouCangAdapter;
import com.fensarel.pet.bean.ShouCangInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.view.SwipeListLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的收藏
 * 
 */
public class MyShouCangUI extends BaseUI implements View.OnClickListener {
	private ImageButton btn_back;
	private TextView tv_title;// 标题
	private PullToRefreshListView ptrg_base;
	private List<ShouCangInfo> sList;
	private ShouCangAdapter mAdapter;
	/**
	 * Swipe rows shared with the adapter; the activity closes every row in this set and removes it
	 * when a touch scroll starts or when cancelCallBack runs.
	 */
	private Set<SwipeListLayout> sets = new HashSet<SwipeListLayout>();
	/**
	 * Page to request next; 1 makes onSuccess replace sList, and any other value appends to it.
	 */
	private int page = 1;
	private View base_progress;
	private ImageView progress_image;
	private NetMessageView view_base_netmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide every view id looked up in initUI.
		setContentView(R.layout.caogao_ui);// 草稿
		setImmersiveStatusBar(true, ContextCompat.getColor(this,
				R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("我的收藏");

		ptrg_base = (PullToRefreshListView) findViewById(R.id.ptrg_base);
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
		ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the response replace the list instead of appending to it.
				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is derived by PageUtil from the number of favorites already
				// loaded.
				page = PageUtil.getPage(sList.size());
				getdata();
			}
		});
		view_base_netmessage
				.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {

					@Override
					public void onRefreshDeal() {
						page = 1;
						view_base_netmessage.setVisibility(View.GONE);
						showLoading(base_progress, progress_image);
						getdata();
					}
				});
	}

	@Override
	protected void bindEvent() {
		page = 1;
		btn_back.setOnClickListener(this);
		if (sList == null) {
			sList = new ArrayList<ShouCangInfo>();
		}
		// mCallBack is a field initializer, so it is already set when the activity is constructed,
		// before onCreate reaches this line.
		mAdapter = new ShouCangAdapter(this, sList, sets, mCallBack);
		ptrg_base.setAdapter(mAdapter);
		ptrg_base.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only the start of a finger-driven scroll closes open rows; fling and idle states
				// leave them open.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (sets.size() > 0) {
						for (SwipeListLayout s : sets) {
							s.setStatus(SwipeListLayout.Status.Close, true);
							sets.remove(s);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		showLoading(base_progress, progress_image);
		getdata();
	}

	/**
	 * 数据加载
	 */
	private void getdata() {
		// With no network, the spinner is hidden here because onFinished will not run, and the
		// message view's no-argument error is shown.
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("service", "user.collection");
			// Requires user info to be present in the application, since member_id is read from
			// it.
			map.put("member_id",
					MyApplication.getInstance().getUserInfo().getMember_id());
			map.put("page", String.valueOf(page));
			mCancelable = NetRestClient.post2Json(map,
					new Callback.CommonCallback<JSONObject>() {

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							ptrg_base.setVisibility(View.GONE);
							view_base_netmessage.setVisibility(View.VISIBLE);
							view_base_netmessage
									.showNetError(getString(R.string.service_error));
						}

						@Override
						public void onFinished() {
							// onFinished follows both success and error, so the pull indicator and
							// the spinner are always reset.
							ptrg_base.onRefreshComplete();
							hideLoading(base_progress, progress_image);
						}

						@Override
						public void onSuccess(JSONObject response) {
							if (response.optInt("ret") == 200) {
								JSONObject data = response.optJSONObject("data");
								// data.collection is a JSON array string that is parsed into
								// ShouCangInfo beans.
								String collection = data
										.optString("collection");
								List<ShouCangInfo> sl = FastJsonTools.getBeans(
										collection, ShouCangInfo.class);
								// For example, on page 2 with an empty collection array, the toast
								// reports no more data and sList is left unchanged.
								if (page == 1) {
									sList.clear();
								} else if (sl.size() < 1) {
									ToastUtils.showShort(MyShouCangUI.this, "暂无更多数据");
								}
								sList.addAll(sl);
								mAdapter.notifyDataSetChanged();
								nodata();
							} else {
								// A non-200 ret shows the server's msg text, whereas a transport
								// error shows the generic service_error string.
								ptrg_base.setVisibility(View.GONE);
								view_base_netmessage.setVisibility(View.VISIBLE);
								view_base_netmessage.showNetError(response
										.optString("msg"));
							}
						}
					});

		} else {
			hideLoading(base_progress, progress_image);
			ptrg_base.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError();
		}
	}

	private void nodata() {
		// Shows "暂无收藏" when the list is empty; otherwise it restores the list and hides the
		// message view.
		if (sList.size() < 1) {
			ptrg_base.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage
					.showEmpty("暂无收藏");
		} else {
			view_base_netmessage.setVisibility(View.GONE);
			ptrg_base.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Row actions raised by the adapter, with positions indexing sList; they line up because the
	 * adapter was built over this same list.
	 */
	ShouCangAdapter.shouCangCallBack mCallBack = new ShouCangAdapter.shouCangCallBack() {

		@Override
		public void jump(int position) {
			String report_id = sList.get(position).getReport_id();
			Intent intent = new Intent(MyShouCangUI.this, CePingDetailsUI.class);
			intent.putExtra("report_id", report_id);
			startActivity(intent);
		}

		@Override
		public void confirmCallBack(final int position) {
			if (NetUtils.hasNetwork(MyShouCangUI.this)) {
				// The progress dialog is created on the first delete and reused; deleteShoucang's
				// onFinished dismisses it.
				if (mDialog == null) {
					mDialog = BaseDialogs.alertProgress(MyShouCangUI.this);
				}
				mDialog.show();
				// The dialog is shown before the request starts, so mDialog is never null when
				// onFinished dismisses it.
				deleteShoucang(position);
			} else {
				ToastUtils.showShort(MyShouCangUI.this,
						getString(R.string.net_error));
			}
		}

		@Override
		public void cancelCallBack(int position) {
			// Closes all open rows, not only the one at position.
			if (sets.size() > 0) {
				for (SwipeListLayout s : sets) {
					s.setStatus(SwipeListLayout.Status.Close, true);
					sets.remove(s);
				}
			}
		}
	};
	private Dialog mDialog;

	private void deleteShoucang(final int position) {
		// The same position is used again in onSuccess to remove the row, so sList must keep its
		// order while the delete is pending.
		String collection_id = sList.get(position).getCollection_id();
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "user.delCollection");
		map.put("member_id",
				MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("collection_id", collection_id);
		mCancelable = NetRestClient.post2Json(map,
				new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onCancelled(Callback.CancelledException cex) {

					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						ToastUtils.showShort(MyShouCangUI.this,
								getString(R.string.service_error));
					}

					@Override
					public void onFinished() {
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(JSONObject response) {
						if (response.optInt("ret") == 200) {
							// The row is removed locally rather than reloaded; removing the only
							// favorite leaves size 0, so nodata shows "暂无收藏".
							sList.remove(position);
							mAdapter.notifyDataSetChanged();
							nodata();
						} else {
							// ToastUtils.showError is given the response along with fallback text
							// for the failure message.
							ToastUtils.showError(MyShouCangUI.this, response,
									"删除地址失败");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		default:
			break;
		}
	}

	/**
	 * The hardware back key goes through btn_back, so it gets the same finish animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
