/*
 * Shows the signed-in member's pets in a vertical pull-to-refresh list, loaded from the server
 * with the "pet.list" service, and opens MyInfoUI either to edit a tapped pet or to add a new one.
 * onCreate finds the views in initUI and then wires listeners and the adapter in bindEvent, which
 * starts the first load. getdata refills the one pList that the adapter also holds, and nodata
 * then switches between the list and the empty placeholder. Every path that can change the data (a
 * returned edit or add, pull-to-refresh, retry after an error) ends in getdata.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.PetAdapter;
import com.fensarel.pet.bean.PetInfo;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class PetUI extends BaseUI implements View.OnClickListener {
	private ImageButton btn_back;
	private ImageButton btn_right1;

	private View base_progress;
	private ImageView progress_image;
	private NetMessageView view_base_netmessage;

	private XRecyclerView recyclerview;
	private PetAdapter mAdapter;
	/**
	 * Shared with mAdapter: getdata clears and refills this same instance rather than replacing
	 * it, so the adapter sees the new rows after notifyDataSetChanged.
	 */
	private List<PetInfo> pList;
	/**
	 * Placeholder shown instead of the list when the member has no pets; it holds tv_add_chongwu.
	 */
	private LinearLayout ll_nochongwu;

	private TextView tv_add_chongwu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		// initUI must run first, because bindEvent uses the views it finds and starts the first
		// request.
		initUI();
		bindEvent();

	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right1 = (ImageButton) findViewById(R.id.btn_right1);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("宠物");
		btn_right1.setImageResource(R.mipmap.btn_add_chongwu);

		ll_nochongwu = (LinearLayout) findViewById(R.id.ll_nochongwu);
		recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
		// The whole list comes back in one response, so load-more is off and onLoadMore below
		// stays empty.
		recyclerview.setLoadingMoreEnabled(false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerview.setLayoutManager(linearLayoutManager);

		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

		tv_add_chongwu = (TextView) findViewById(R.id.tv_add_chongwu);
		// Retry from the error view: it hides itself, shows the spinner and reloads.
		view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
			@Override
			public void onRefreshDeal() {
				view_base_netmessage.setVisibility(View.GONE);
				showLoading(base_progress, progress_image);
				getdata();
			}
		});

		recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				getdata();
			}

			@Override
			public void onLoadMore() {

			}
		});

	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		btn_right1.setOnClickListener(this);
		tv_add_chongwu.setOnClickListener(this);

		// Keeps any list already present so the adapter and the callbacks share one instance.
		if (pList == null) {
			pList = new ArrayList<>();
		}
		mAdapter = new PetAdapter(this, pList);
		recyclerview.setAdapter(mAdapter);
		mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// The tapped pet goes to MyInfoUI with flag 2 and request code 1, which
				// onActivityResult turns into a reload.
				PetInfo info = pList.get(position);
				Intent intent = new Intent(PetUI.this, MyInfoUI.class);
				intent.putExtra("info", info);
				intent.putExtra("flag", 2);
				startActivityForResult(intent, 1);
			}
		});
		// The first load shows the full-screen spinner; onFinished hides it again.
		showLoading(base_progress, progress_image);
		getdata();
	}

	/**
	 * Fetches the list only when a network is present; with none it shows the net_error message at
	 * once and sends nothing.
	 */
	private void getdata() {
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<>();
			map.put("service", "pet.list");
			map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
			mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {// 获取宠物列表
				@Override
				public void onSuccess(JSONObject result) {
					// Only ret 200 counts as success; any other code is shown the same way as a
					// transport error.
					if (result.optInt("ret") == 200) {
						// 解析实体类
						String data = result.optString("data");
						LogUtil.e(data);
						List<PetInfo> beans = FastJsonTools.getBeans(data, PetInfo.class);
						// Cleared before adding, so a null or empty "data" leaves an empty list
						// and nodata shows the placeholder.
						pList.clear();
						if (beans != null && beans.size() > 0) {
							pList.addAll(beans);
						}
						mAdapter.notifyDataSetChanged();
						nodata();
					} else {
						// Failures hide the list and show the retry view, whose refresh listener
						// calls getdata again.
						recyclerview.setVisibility(View.GONE);
						view_base_netmessage.setVisibility(View.VISIBLE);
						view_base_netmessage.showNetError(getString(R.string.service_error));
					}
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					recyclerview.setVisibility(View.GONE);
					view_base_netmessage.setVisibility(View.VISIBLE);
					view_base_netmessage.showNetError(getString(R.string.service_error));
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {

				}

				// Runs after both success and error, so the spinner and the pull-to-refresh header
				// are reset on either outcome.
				@Override
				public void onFinished() {
					hideLoading(base_progress, progress_image);
					recyclerview.refreshComplete();
				}
			});
		} else {
			hideLoading(base_progress, progress_image);
			recyclerview.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError(getString(R.string.net_error));
		}
	}

	/**
	 * Non-empty list: show the list and the add button in the title bar. Empty list: hide both and
	 * show the placeholder, which has its own add button.
	 */
	private void nodata() {
		if (pList != null && pList.size() > 0) {
			recyclerview.setVisibility(View.VISIBLE);
			btn_right1.setVisibility(View.VISIBLE);
			ll_nochongwu.setVisibility(View.GONE);
		} else {
			recyclerview.setVisibility(View.GONE);
			btn_right1.setVisibility(View.GONE);
			ll_nochongwu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		case R.id.btn_right1:
		// Both add buttons open MyInfoUI with flag 1 and request code 0.
		case R.id.tv_add_chongwu:
			Intent intent = new Intent(this, MyInfoUI.class);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the child reports RESULT_OK for one of the two requests started here;
		// a cancelled edit leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0 || requestCode == 1) {
				showLoading(base_progress, progress_image);
				getdata();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Sends the hardware back key through btn_back so it finishes with the same exit
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
