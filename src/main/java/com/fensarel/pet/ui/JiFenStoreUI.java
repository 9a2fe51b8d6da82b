/*
 * Lists goods in a pull-to-refresh grid, fetched page by page with goods.integralMall, and shows
 * the integral total returned with each response. The refresh handlers, the retry handler and
 * onActivityResult each set page and then call getdata. getdata sends page with the request and
 * checks it again on success to decide between replacing and appending gList. gList is handed to
 * the adapter once and is afterwards only cleared or appended to, followed by
 * notifyDataSetChanged. Tapping an item opens JFStoreDeailsUI, and a RESULT_OK from it reloads
 * from page 1.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.JiFenStoreAdapter;
import com.fensarel.pet.bean.GoodInfo;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

public class JiFenStoreUI extends BaseUI implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;
	private TextView tv_jifen_count;
	private PullToRefreshGridView prgv_jifen;
	private View base_progress;
	private ImageView progress_image;
	private NetMessageView view_base_netmessage;
	/**
	 * Created once in bindEvent and given to the adapter; later responses only clear and append to
	 * it.
	 */
	private List<GoodInfo> gList;
	private JiFenStoreAdapter mAdapter;
	/**
	 * Pages start at 1, and page 1 means the list is replaced rather than appended to.
	 */
	private int page = 1;
	/**
	 * Taken from the latest successful response and null before one arrives; it is forwarded to
	 * the detail screen.
	 */
	private String integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_store_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("积分商城");
		tv_jifen_count = (TextView) findViewById(R.id.tv_jifen_count);
		prgv_jifen = (PullToRefreshGridView) findViewById(R.id.prgv_jifen);

		// BOTH enables pull-down to reload and pull-up to load more.
		prgv_jifen.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout startLabels_jifen = prgv_jifen
				.getLoadingLayoutProxy(true, false);
		// The last-updated labels are set once here and are not changed after later refreshes.
		startLabels_jifen.setLastUpdatedLabel(TimeUtils.friendlyTime());
		ILoadingLayout endLabels_jifen = prgv_jifen.getLoadingLayoutProxy(false,
				true);
		endLabels_jifen.setLastUpdatedLabel(TimeUtils.friendlyTime());
		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

		prgv_jifen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page = 1;
				getdata();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The next page number is derived from the number of items already loaded.
				page = PageUtil.getPage(gList.size());
				getdata();
			}
		});
		view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
			@Override
			public void onRefreshDeal() {
				// The retry hides the message and restarts from page 1 with the loading view
				// shown.
				view_base_netmessage.setVisibility(View.GONE);
				page = 1;
				showLoading(base_progress, progress_image);
				getdata();
			}
		});
		prgv_jifen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(JiFenStoreUI.this, JFStoreDeailsUI.class);
				// The position indexes gList directly, and integral is the value from the last
				// response.
				intent.putExtra("goods_id", gList.get(position).getGoods_id());
				intent.putExtra("integral", integral);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
	}


	@Override
	protected void bindEvent() {
		page = 1;
		btn_back.setOnClickListener(this);

			if (gList == null) gList = new ArrayList<GoodInfo>();
		mAdapter = new JiFenStoreAdapter(this, gList);
		prgv_jifen.setAdapter(mAdapter);

		// The loading view is hidden again in onFinished or in the no-network branch.
		showLoading(base_progress, progress_image);
		getdata();
	}

	private void getdata() {
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<>();
			map.put("service", "goods.integralMall");
			// member_id is sent only when a user is logged in.
			map.put("page", String.valueOf(page));
			if (MyApplication.getInstance().isLogin()) {
				map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
			}
			mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {

				@Override
				public void onCancelled(CancelledException e) {

				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					prgv_jifen.setVisibility(View.GONE);
					view_base_netmessage.setVisibility(View.VISIBLE);
					view_base_netmessage.showNetError(getString(R.string.service_error));
				}

				@Override
				public void onFinished() {
					hideLoading(base_progress, progress_image);
					// Ends the pull animation, whichever way the request turned out.
					prgv_jifen.onRefreshComplete();
				}

				@Override
				public void onSuccess(JSONObject response) {

					if (response.optInt("ret") == 200) {

						JSONObject json = response.optJSONObject("data");
						// The displayed total is overwritten on every successful page.
						integral = json.optString("integral");
						tv_jifen_count.setText("我的总积分：" + integral + "分");

						String goods = json.optString("goods");
						List<GoodInfo> goodInfos = FastJsonTools.getBeans(goods, GoodInfo.class);
						// Page 1 clears the list so a refresh replaces it. A later page appends,
						// and an empty later page, such as page 2 returning 0 items, shows a toast
						// and leaves the list unchanged.
						if (page == 1) {
							gList.clear();
						} else {
							if (goodInfos.size() < 1)
								ToastUtils.showShort(JiFenStoreUI.this, "暂无更多数据");
						}
						gList.addAll(goodInfos);
						mAdapter.notifyDataSetChanged();
						// Switches between the grid and the empty-state message according to the
						// list's new size.
						nodata();
					} else {
						prgv_jifen.setVisibility(View.GONE);
						view_base_netmessage.setVisibility(View.VISIBLE);
						view_base_netmessage.showNetError(getString(R.string.service_error));
					}
				}
			});
		} else {
			// No request is made, so the loading view is hidden here.
			hideLoading(base_progress, progress_image);
			prgv_jifen.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError();
		}
	}

	/**
	 * Shows the empty state when no goods are loaded. Otherwise the grid becomes visible and the
	 * message is hidden, which also clears an earlier error display.
	 */
	private void nodata() {
		if (gList.size() < 1) {
			prgv_jifen.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showEmpty("没有积分商品");
		} else {
			prgv_jifen.setVisibility(View.VISIBLE);
			view_base_netmessage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				JiFenStoreUI.this.overridePendingTransition(0, R.anim.out_from_right);
				break;

			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key goes through btn_back, so it uses the same exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed exchange in the detail screen changes the point total, so the data is
		// fetched again from page 1.
		if (resultCode == RESULT_OK && requestCode == 0) {
			page = 1;
			showLoading(base_progress, progress_image);
			getdata();
		}
	}
}
