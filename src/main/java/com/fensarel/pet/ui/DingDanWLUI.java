/*
 * Shows the shipping progress of one order. bindEvent creates the shared list and adapter, then
 * calls getdata, which posts the "order.logistics" request. Pulling the list down calls getdata
 * again. On success, updateView writes the status, waybill number and carrier into a list header
 * and replaces the list contents. Network and service failures hide the list and show an error
 * view.
 */
package com.fensarel.pet.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.WuLiuAdapter;
import com.fensarel.pet.bean.LogisticsInfo;
import com.fensarel.pet.bean.WuLiuInfo;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 订单物流
 */
public class DingDanWLUI extends BaseUI implements View.OnClickListener{
	
	private WuLiuAdapter mAdapter;//物流Adapter
	/**
	 * The same list instance is held by mAdapter, so updateView changes it in place rather than
	 * replacing it.
	 */
	private List<WuLiuInfo> wList;//物流Info
	private TextView tv_kd_state,tv_kd_bianhao,tv_kd_from,tv_title;//物流状态、运单编号、承运来源、标题
	private ImageButton btn_back;//返回按钮
	private PullToRefreshListView ptrg_base;//物流列表、
	private View base_progress;//loading、
	private ImageView progress_image;//loading动画
	private NetMessageView view_base_netmessage;//网络错误提示view
	private String order_id;//订单ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliu_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		order_id = getIntent().getStringExtra("order_id");
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("物流详情");
		
		ptrg_base = (PullToRefreshListView)findViewById(R.id.ptrg_base);
		// Pulling down from the top repeats the same request as the first load.
		ptrg_base.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getdata();
			}
		});
		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView)findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView)findViewById(R.id.view_base_netmessage);
		
		// The header with status, waybill number and carrier scrolls together with the tracking
		// entries.
		View headView = LayoutInflater.from(this).inflate(R.layout.head_wuliu_ui, null, false);
		
		tv_kd_state = (TextView)headView.findViewById(R.id.tv_kd_state);
		tv_kd_bianhao = (TextView)headView.findViewById(R.id.tv_kd_bianhao);
		tv_kd_from = (TextView)headView.findViewById(R.id.tv_kd_from);
		
		ptrg_base.getRefreshableView().addHeaderView(headView);
		
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		// The list is created once, before the adapter, so the adapter and updateView work on the
		// same object.
		if (wList == null) {
			wList = new ArrayList<WuLiuInfo>();
		}
		mAdapter = new WuLiuAdapter(this, wList);
		ptrg_base.setAdapter(mAdapter);
		showLoading(base_progress,progress_image);
		getdata();
	}	
	
	/**
	 * When offline, the network error is shown without sending a request; otherwise the order id
	 * is posted with the current member id.
	 */
	private void getdata(){
		if (!NetUtils.hasNetwork(this)) {
			hideLoading(base_progress,progress_image);
			ptrg_base.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError();
			return;
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("service", "order.logistics");
		map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("order_id",order_id);
		mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ptrg_base.setVisibility(View.GONE);
				view_base_netmessage.setVisibility(View.VISIBLE);
				view_base_netmessage.showNetError(getString(R.string.service_error));
			}

			@Override
			public void onFinished() {
				hideLoading(base_progress,progress_image);
				// Runs after both success and error, so it clears both the spinner and the
				// pull-to-refresh indicator.
				ptrg_base.onRefreshComplete();
			}

			@Override
			public void onSuccess(JSONObject result) {
				if (result.optInt("ret") == 200) {
					String logistics = result.optJSONObject("data").optString("logistics");
					LogisticsInfo info = FastJsonTools.getBean(logistics, LogisticsInfo.class);
					// A null bean leaves the screen unchanged and shows no error.
					if(info != null){
						updateView(info);   //更新物流信息
					}
				}else{
					ptrg_base.setVisibility(View.GONE);
					view_base_netmessage.setVisibility(View.VISIBLE);
					view_base_netmessage.showNetError(getString(R.string.service_error));
				}
			}
		});
	}
	
	private void updateView(LogisticsInfo info) {
		tv_kd_bianhao.setText("运单编号：" + info.getNu());
		
		// The state code string picks the label; an unlisted code keeps the previous label.
		switch (info.getState()) {
		case "0":
			tv_kd_state.setText("在途中");
			break;
		case "1":
			tv_kd_state.setText("已揽收");
			break;
		case "2":
			tv_kd_state.setText("疑难");
			break;
		case "3":
			tv_kd_state.setText("已签收");
			break;
		case "4":
			tv_kd_state.setText("退签");
			break;
		case "5":
			tv_kd_state.setText("同城派送中");
			break;
		case "6":
			tv_kd_state.setText("退回");
			break;

		default:
			break;
		}
		
		tv_kd_from.setText("承运来源：" + info.getLogistics_company());
		
		List<WuLiuInfo> wl = info.getData();
		// A missing or empty entry list keeps the earlier entries; a non-empty one replaces them
		// in place.
		if(wl != null && wl.size() > 0){
			wList.clear();
			wList.addAll(wl);
		}
		mAdapter.notifyDataSetChanged();
	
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;
		// Back goes through btn_back so it gets the same finish and exit animation, and the event
		// is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			isOk = true;
		}else{
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}
}
