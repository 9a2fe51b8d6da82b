/*
 * Shows the signed-in member's likes ("赞") as a paged XRecyclerView list loaded from the
 * "msg.praise" service. The first load, pull-to-refresh, load-more and the retry button on the net
 * message view each set `page` and then call getdata(). Its callback replaces the list for page 1
 * or appends for later pages, then refreshes the adapter and chooses between the list and the
 * empty or error view. zList is shared by the adapter and the item click listener, so it is
 * created once and changed in place. An empty later page sets isNoMore, and handler message 0
 * turns load-more off; pull-to-refresh turns it back on.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.PingLunAdapter;
import com.fensarel.pet.bean.ZanInfo;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 点赞
 */

public class ZanUI extends BaseUI implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;

	/**
	 * Backing list given to the adapter; it is cleared and appended to but never reassigned, so
	 * the adapter keeps reading the same object.
	 */
	private List<ZanInfo> zList;
	/**
	 * 1-based page number sent with the next request; page 1 means the list is rebuilt rather than
	 * extended.
	 */
	private int page = 1;

	private PingLunAdapter mPadapter;

	private XRecyclerView recyclerview;

	// 加载中的圆形进度条
	private View base_progress;
	// progress Image
	private ImageView progress_image;
	// have no net then this view show
	private NetMessageView view_base_netmessage;
	// 评论对话框
	private View dialog_huifu;

	/**
	 * Set when a page after the first comes back with no items; onLoadMore then skips the request
	 * and only posts message 0.
	 */
	private boolean isNoMore = false;

	/**
	 * The handler holds the activity through a weak reference, so a message delivered after the
	 * activity is collected does nothing.
	 */
	private myHandler mRefreshHandler = new myHandler(this);

	// 使用静态的内部类，避免内存泄漏
	private static class myHandler extends Handler {
		WeakReference<ZanUI> mActivity;

		myHandler(ZanUI activity) {
			mActivity = new WeakReference<ZanUI>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ZanUI activity = mActivity.get();
			// 处理消息
			if (activity != null) {
				// Message 0 means the end of the data: it shows a toast, disables further
				// load-more and ends the footer's loading state so it stops spinning.
				switch (msg.what) {
				case 0:
					ToastUtils.showShort(activity,
							activity.getString(R.string.data_nomore));
					activity.recyclerview.setLoadingMoreEnabled(false);
					activity.recyclerview.refreshComplete();
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("赞");

		recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(linearLayoutManager);

		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
		dialog_huifu = findViewById(R.id.dialog_huifu);

		// Retry from the error or empty view hides that view, restarts at page 1 and shows the
		// full-screen progress, which getdata's onFinished or no-network branch hides again.
		view_base_netmessage
				.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
					@Override
					public void onRefreshDeal() {
						view_base_netmessage.setVisibility(View.GONE);
						page = 1;
						showLoading(base_progress, progress_image);
						getdata();
					}
				});

		recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				page = 1;
				// A pull-to-refresh clears the end-of-data flag and turns load-more back on, so
				// later load-more attempts ask the server again.
				isNoMore = false;
				recyclerview.setLoadingMoreEnabled(true);
				getdata();
			}

			@Override
			public void onLoadMore() {
				// The next page number is worked out from how many items are already held, so it
				// follows the list contents rather than a count of requests.
				page = PageUtil.getPage(zList.size());
				// Once the end is known, no request is sent, so no onFinished will run; message 0
				// ends the loading footer instead.
				if(isNoMore){
					mRefreshHandler.sendEmptyMessage(0);
				}else{
					getdata();
				}
			}
		});
	}

	@Override
	protected void bindEvent() {
		// initUI must already have run, since this method uses btn_back and recyclerview found
		// there.
		page = 1;
		btn_back.setOnClickListener(this);
		// Created only if absent; the adapter built below receives this same list instance.
		if (zList == null) {
			zList = new ArrayList<>();
		}
		mPadapter = new PingLunAdapter(this, mCallBack, 1, zList,null);
		recyclerview.setAdapter(mPadapter);

		mPadapter.setOnItemClickLitener(new OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				// The position indexes zList directly, so the list and the adapter must stay in
				// step. An entry without its post, which the row shows as optional, opens nothing.
				if (zList.get(position).getRecord() == null) {
					return;
				}
				String dynamicId = zList.get(position).getRecord()
						.getDynamic_id();
				Intent intent = new Intent(ZanUI.this,
						AreaDongtaiDetail.class);
				intent.putExtra("dynamicId", dynamicId);
				startActivity(intent);
			}
		});
		// Only the first load shows the full-screen progress; later loads rely on the list's own
		// refresh and load-more indicators.
		showLoading(base_progress, progress_image);
		getdata();
	}

	/**
	 * 网络请求获取数据
	 */
	private void getdata() {
		// With no network no request is made, so the progress is hidden here and the error view
		// shown straight away.
		if (NetUtils.hasNetwork(ZanUI.this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("service", "msg.praise");
			// Reads the member id from the application's user info, which must already be set when
			// this screen loads data.
			map.put("member_id", MyApplication.getInstance().getUserInfo()
					.getMember_id());
			map.put("page", String.valueOf(page));
			// The answer is read by the page it was asked for, which a later request may change.
			final int nowPage = page;
			mCancelable = NetRestClient.post2Json(map,
					new Callback.CommonCallback<JSONObject>() {
						@Override
						public void onSuccess(JSONObject obt) {
							// Only ret 200 counts as success; any other value hides the list and
							// shows the service error, leaving the items already held untouched.
							if (obt.optInt("ret") == 200) { // 请求成功
								String data = obt.optString("data");
								List<ZanInfo> zl = FastJsonTools.getBeans(data,
										ZanInfo.class);
								// Page 1 replaces the list; an empty later page marks the end. For
								// example, page 3 returning an empty array sets isNoMore, posts
								// message 0 and appends nothing. An empty page 1 leaves the list
								// empty, and nodata() then shows the empty view.
								if (nowPage == 1) {
									zList.clear();
								} else if (zl.size() < 1) {
									isNoMore = true;
									mRefreshHandler.sendEmptyMessage(0);
								}
								zList.addAll(zl);
								mPadapter.notifyDataSetChanged();
								nodata();
							} else {
								recyclerview.setVisibility(View.GONE);
								view_base_netmessage
										.setVisibility(View.VISIBLE);
								view_base_netmessage
										.showNetError(getString(R.string.service_error));
							}
						}

						@Override
						public void onError(Throwable throwable,
								boolean isOnCallback) {
							// A request failure is handled the same way as a non-200 answer.
							recyclerview.setVisibility(View.GONE);
							view_base_netmessage.setVisibility(View.VISIBLE);
							view_base_netmessage
									.showNetError(getString(R.string.service_error));
						}

						@Override
						public void onCancelled(CancelledException e) {
						}

						@Override
						public void onFinished() {
							// onFinished runs after either success or error, so the refresh or
							// load-more footer and the progress view are reset in both cases.
							recyclerview.refreshComplete();
							hideLoading(base_progress, progress_image);
						}
					});
		} else {
			hideLoading(base_progress, progress_image);
			recyclerview.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError();
		}
	}

	/**
	 * 根据集合内容来显示不同的界面
	 */
	private void nodata() {
		// An empty list swaps the recycler view for the message view with the text "暂无点赞";
		// otherwise the list is shown and the message view hidden.
		if (zList.size() < 1) {
			recyclerview.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showEmpty("暂无点赞");
		} else {
			recyclerview.setVisibility(View.VISIBLE);
			view_base_netmessage.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击后回调
	 */
	PingLunAdapter.PingLunCallBack mCallBack = new PingLunAdapter.PingLunCallBack() {

		@Override
		public void HuiFuCallBack(int position) {

		}

		@Override
		public void Jump2ZhuYe(String id) {
			// Opens the profile screen for the member id the adapter passes when a user is tapped.
			Intent intent = new Intent(ZanUI.this, AreaPersonHome.class);
			intent.putExtra("member_id", id);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:

			ZanUI.this.finish();
			// The slide-out animation is set right after finish() so it applies to this screen's
			// exit.
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the back button, so both ways out share the same finish and
		// animation; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
