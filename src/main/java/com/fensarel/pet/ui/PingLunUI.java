/*
 * Shows a paged, pull-to-refresh list of comments fetched for the logged-in member, and lets the
 * user reply to one of them. onCreate calls initUI and then bindEvent, which creates the adapter
 * over pList and starts the first getdata request. Refresh, retry, load-more and a successful
 * reply all go back through getdata, which shares the page, pList and isNoMore fields. When a page
 * comes back empty, isNoMore is set and a message to mRefreshHandler turns off load-more. Adapter
 * callbacks open a reply dialog that posts through sendPl2Net, and a successful post reloads page
 * 1.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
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
import com.fensarel.pet.bean.PingLunInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.view.ReplyDialog;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的评论
 *
 */
public class PingLunUI extends BaseUI implements View.OnClickListener {
	private ImageButton btn_back;
	private TextView tv_title;
	private XRecyclerView recyclerview;
	private PingLunAdapter mAdapter;
	private View base_progress;
	private ImageView progress_image;
	private NetMessageView view_base_netmessage;
	private Dialog mDialog;


	/**
	 * Page numbers start at 1. Refresh, retry and a successful reply reset it to 1; load-more
	 * works it out from the number of rows already loaded.
	 */
	private int page = 1;
	/**
	 * The adapter holds this same list, so it is only cleared and appended in place. Replacing the
	 * list object would leave the adapter showing stale rows.
	 */
	private List<PingLunInfo> pList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = findViewById(R.id.btn_back);
		tv_title = findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("评论");
		recyclerview = findViewById(R.id.recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(linearLayoutManager);
		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
		recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				page = 1;
				isNoMore = false;
				recyclerview.setLoadingMoreEnabled(true);
				getdata();
			}

			@Override
			public void onLoadMore() {
				page = PageUtil.getPage(pList.size());
				// Once an empty page has set isNoMore, no request is sent. The handler shows the
				// no-more toast, turns off load-more and ends the footer's loading state.
				if (isNoMore) {
					mRefreshHandler.sendEmptyMessage(0);
				} else
					getdata();
			}
		});
		// The retry button on the error or empty view starts again from page 1 and shows the
		// full-screen spinner while the request runs.
		view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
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
		if (pList == null) {
			pList = new ArrayList<>();
		}
		// notifyDataSetChanged after each clear or addAll on pList is what updates the rows on
		// screen.
		mAdapter = new PingLunAdapter(this, mCallBack, 0, null, pList);
		recyclerview.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				String dynamicId = pList.get(position).getDynamic().getDynamic_id();
				Intent intent = new Intent(PingLunUI.this, AreaDongtaiDetail.class);
				intent.putExtra("dynamicId", dynamicId);
				startActivity(intent);
			}
		});
		showLoading(base_progress, progress_image);
		getdata();
	}

	private void getdata() {
		// With no network, no request is sent: the spinner is hidden and the message view shows
		// its network error in place of the list.
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("service", "msg.comment");
			map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
			map.put("page", String.valueOf(page));
			// The answer is read by the page it was asked for, which a later request may change.
			final int nowPage = page;
			mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject obt) {
					if (obt.optInt("ret") == 200) {
						String data = obt.optString("data");
						List<PingLunInfo> pl = FastJsonTools.getBeans(data, PingLunInfo.class);
						// Page 1 replaces the whole list. A later page that returns no items marks
						// the end; for example, if page 3 comes back as [], isNoMore becomes true
						// and load-more is turned off, and appending the empty result changes
						// nothing.
						if (nowPage == 1) {
							pList.clear();
						} else {
							if (pl.size() < 1) {
								isNoMore = true;
								mRefreshHandler.sendEmptyMessage(0);
							}
						}
						pList.addAll(pl);
						mAdapter.notifyDataSetChanged();
						// Runs after every successful load, so an empty first page switches to the
						// empty-state message.
						nodata();
					} else {
						// A ret other than 200 hides the list even when earlier pages are already
						// loaded.
						recyclerview.setVisibility(View.GONE);
						view_base_netmessage.setVisibility(View.VISIBLE);
						view_base_netmessage.showNetError(getString(R.string.service_error));
					}
				}

				@Override
				public void onError(Throwable throwable, boolean b) {
					recyclerview.setVisibility(View.GONE);
					view_base_netmessage.setVisibility(View.VISIBLE);
					view_base_netmessage.showNetError(getString(R.string.service_error));
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {
				}

				@Override
				public void onFinished() {
					// onFinished runs after both success and error, so the refresh indicator and
					// spinner are cleared either way.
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
	 * Switches between the list and the empty message based only on how many rows are held now.
	 */
	private void nodata() {
		if (pList.size() < 1) {
			recyclerview.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showEmpty("暂无评论");
		} else {
			recyclerview.setVisibility(View.VISIBLE);
			view_base_netmessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				// Plays the slide-out exit animation after the screen is finished.
				overridePendingTransition(0, R.anim.out_from_right);
				break;
		}
	}

	/**
	 * Takes the dynamic id and comment id from the tapped row; the comment id becomes the parent
	 * of the reply.
	 */
	private void showHuiFu(final int index) {
		final String dynamic_id = pList.get(index).getDynamic().getDynamic_id();
		final String pid = pList.get(index).getComment().getComment_id();
		String name = pList.get(index).getComment().getObserver_nickname();
		final ReplyDialog replyDialog = new ReplyDialog(PingLunUI.this);
		replyDialog.setHintText("回复" + name + "的评论...")
				.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is dismissed first and its content is read afterwards, so the
						// text still comes from the closed dialog.
						replyDialog.dismiss();
						String content = replyDialog.getContent();
						// The progress dialog is created on first use and reused for later
						// replies.
						if (mDialog == null) {
							mDialog = BaseDialogs.alertProgress(PingLunUI.this);
						}
						mDialog.show();
						sendPl2Net(dynamic_id, pid, content);
					}
				}).show();
	}

	private void sendPl2Net(String dynamic_id, String pid, String content) {
		Map<String, String> map = new HashMap<>();
		map.put("service", "community.addDynamicComment");
		map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("dynamic_id", dynamic_id);
		if (StringUtils.isEmpty(pid)) {
			// An empty comment id is sent as pid "0".
			map.put("pid", "0");
		} else {
			map.put("pid", pid);
		}
		map.put("content", content);
		mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject obt) {
				if (obt.optInt("ret") == 200) {
					// On success the paging state is reset and page 1 is reloaded, so the new
					// reply shows up even if the list had reached its end.
					isNoMore = false;
					recyclerview.setLoadingMoreEnabled(true);
					page = 1;
					getdata();
				} else {
					ToastUtils.showError(PingLunUI.this, obt, "评论失败，请重试");
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				ToastUtils.showShort(PingLunUI.this, getString(R.string.service_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
				// Closes the progress dialog whatever the outcome, including a cancelled request.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 回复和跳转主页的监听
	 */
	PingLunAdapter.PingLunCallBack mCallBack = new PingLunAdapter.PingLunCallBack() {
		@Override
		public void HuiFuCallBack(int position) {
			showHuiFu(position);
		}

		@Override
		public void Jump2ZhuYe(String member_Id) {
			Intent intent = new Intent(PingLunUI.this, AreaPersonHome.class);
			intent.putExtra("member_id", member_Id);
			startActivity(intent);
		}
	};

	/**
	 * Set when a page after the first returns no items. Cleared by pull-to-refresh and by a
	 * successful reply.
	 */
	private boolean isNoMore = false;

	private myHandler mRefreshHandler = new myHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through the back button, so it finishes the screen with the
		// same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, and holds the activity only through a WeakReference, so a queued message does not
	 * keep a destroyed screen alive. Once the activity has been collected, messages are ignored.
	 */
	private static class myHandler extends Handler {
		WeakReference<PingLunUI> mActivity;

		myHandler(PingLunUI activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PingLunUI activity = mActivity.get();
			if (activity != null) {
				if (msg.what == 0) {
					ToastUtils.showShort(activity, activity.getString(R.string.data_nomore));
					// Turns off load-more and ends the current load-more state. A pull-to-refresh
					// turns load-more back on.
					activity.recyclerview.setLoadingMoreEnabled(false);
					activity.recyclerview.refreshComplete();
				}
			}
		}
	}
}
