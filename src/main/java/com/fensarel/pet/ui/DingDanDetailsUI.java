/*
 * Shows one order's details and keeps a live payment countdown while the order is unpaid. onCreate
 * builds the views, then bindEvent starts the "order.detail" request. On success, updateUI fills
 * the header, goods list and footer from the parsed OrderDetailsInfo. It also sets order_status,
 * which drives the countdown. The static myHandler reschedules itself once a second while
 * order_status is 0. onPause removes its pending messages and onResume restarts them, so the
 * countdown only runs while the screen is visible. Tapping the title or the logistics row opens
 * DingDanWLUI with the same order id.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.DingDanDetailsAdapter;
import com.fensarel.pet.bean.AddressInfo;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.OrderDetailsInfo;
import com.fensarel.pet.utils.ArithUtils;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.view.NetMessageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 订单详情
 */
public class DingDanDetailsUI extends BaseUI implements View.OnClickListener{
	
	/**
	 * Parsed from the order's create_time and subtracted from System.currentTimeMillis(), so it is
	 * treated as epoch milliseconds; it marks the start of the 600-second payment window.
	 */
	private long startTime;//订单创建时间
	/**
	 * -1 until the order has loaded, so the countdown checks pass only for a loaded unpaid order
	 * (0).
	 */
	private int order_status = -1;//订单状态
	
	/**
	 * Carries only message code 1, one countdown tick, which re-posts itself every second while
	 * the order is unpaid.
	 */
	private myHandler mRefreshHandler = new myHandler(DingDanDetailsUI.this);//倒计时刷新
	
	private TextView tv_shijian,tv_dizhi,tv_dd_bianhao,tv_dd_zhuangtai,tv_name,tv_phone,tv_address,
	                 tv_kuaidifs,tv_liuyan,tv_jine,tv_yunfei,tv_shifukuan,tv_title;//订单编号、状态、地址、物流方式、商品金额、运费、实付款、标题
	
	private TextView tv_caozuo1,tv_caozuo2,tv_caozuo3;//操作按钮
	
	private ImageButton btn_back;//返回按钮
	private PullToRefreshListView ptrg_base;//商品列表、
	private View base_progress,view_dd_wuliu;//loading、物流分割线
	private ImageView progress_image;//loading动画
	private NetMessageView view_base_netmessage;//网络错误提示view
	
	private RelativeLayout rl_dd_wuliu,rl_request_address,rl_dingdan_details;//物流信息、收货人信息、订单详情
	
	/**
	 * Read from the launching intent and sent both in the detail request and to the logistics
	 * screen.
	 */
	private String order_id;//订单ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan_details_ui);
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
		tv_title.setText("订单详情");
		
		ptrg_base = (PullToRefreshListView)findViewById(R.id.ptrg_base);
		// The list only hosts the header, goods rows and footer, so pull-to-refresh is turned off.
		ptrg_base.setMode(PullToRefreshBase.Mode.DISABLED);
		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView)findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView)findViewById(R.id.view_base_netmessage);
		
		// The header and footer are inflated apart from the content view and attached to the list,
		// so their child views must be found through headView and footView, not the activity.
		View headView = LayoutInflater.from(this).inflate(R.layout.headview_dingdan_details_ui, null, false);
		View footView = LayoutInflater.from(this).inflate(R.layout.footview_dingdan_details_ui, null, false);
		
		tv_dd_bianhao = (TextView)headView.findViewById(R.id.tv_dd_bianhao);
		tv_dd_zhuangtai = (TextView)headView.findViewById(R.id.tv_dd_zhuangtai);
		rl_request_address = (RelativeLayout)headView.findViewById(R.id.rl_request_address);
		tv_name = (TextView)headView.findViewById(R.id.tv_name);
		tv_address = (TextView)headView.findViewById(R.id.tv_address);
		tv_phone = (TextView)headView.findViewById(R.id.tv_phone);
		rl_dd_wuliu = (RelativeLayout)headView.findViewById(R.id.rl_dd_wuliu);
		tv_dizhi = (TextView)headView.findViewById(R.id.tv_dizhi);
		tv_shijian = (TextView)headView.findViewById(R.id.tv_shijian);
		view_dd_wuliu = headView.findViewById(R.id.view_dd_wuliu);
		
		tv_kuaidifs = (TextView)footView.findViewById(R.id.tv_kuaidifs);
		tv_liuyan = (TextView)footView.findViewById(R.id.tv_liuyan);
		tv_jine = (TextView)footView.findViewById(R.id.tv_jine);
		tv_yunfei = (TextView)footView.findViewById(R.id.tv_yunfei);
		tv_shifukuan = (TextView)footView.findViewById(R.id.tv_shifukuan);
		
		tv_caozuo1 = (TextView)findViewById(R.id.tv_caozuo1);
		tv_caozuo2 = (TextView)findViewById(R.id.tv_caozuo2);
		tv_caozuo3 = (TextView)findViewById(R.id.tv_caozuo3);
		rl_dingdan_details = (RelativeLayout)findViewById(R.id.rl_dingdan_details);
		
		// Headers and footers are added here, before updateUI calls setAdapter, because older
		// ListView versions require that order.
		ptrg_base.getRefreshableView().addHeaderView(headView);
		ptrg_base.getRefreshableView().addFooterView(footView);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 待付款发送计时message
		if(order_status == 0 && mRefreshHandler != null){
			mRefreshHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing every pending code-1 message breaks the self-rescheduling chain; onResume
		// restarts it.
		if(mRefreshHandler != null)//移除倒计时消息
			mRefreshHandler.removeMessages(1);
	}

	@Override
	protected void bindEvent() {
		// 查看物流
		tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DingDanDetailsUI.this, DingDanWLUI.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
			}
		});
		btn_back.setOnClickListener(this);
		tv_caozuo1.setOnClickListener(this);
		tv_caozuo2.setOnClickListener(this);
		rl_dd_wuliu.setOnClickListener(this);
		
		// The loading indicator is hidden again in onFinished or in the offline branch of getdata.
		showLoading(base_progress,progress_image);
		getdata();
	}
	
	/**
	 * Posts the "order.detail" service with the current member id and order id. Every failure path
	 * hides the list and action bar and shows the error view instead.
	 */
	private void getdata(){
		
		if (!NetUtils.hasNetwork(this)) {
			hideLoading(base_progress,progress_image);
			ptrg_base.setVisibility(View.GONE);
			rl_dingdan_details.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError();
			return;
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("service", "order.detail");
		map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("order_id",order_id);
		mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ptrg_base.setVisibility(View.GONE);
				rl_dingdan_details.setVisibility(View.GONE);
				view_base_netmessage.setVisibility(View.VISIBLE);
				view_base_netmessage.showNetError(getString(R.string.service_error));
			}

			@Override
			public void onFinished() {
				hideLoading(base_progress,progress_image);
			}

			@Override
			public void onSuccess(JSONObject result) {
				// Only ret 200 with a parsable order bean fills the page; other codes and a null
				// bean share the same service-error state.
				if (result.optInt("ret") == 200) {
					String order = result.optJSONObject("data").optString("order");
					OrderDetailsInfo oInfo = FastJsonTools.getBean(order, OrderDetailsInfo.class);
					if(oInfo != null){
						rl_dingdan_details.setVisibility(View.VISIBLE);
						updateUI(oInfo);  //订单详情操作更新界面
					}else{
						ptrg_base.setVisibility(View.GONE);
						rl_dingdan_details.setVisibility(View.GONE);
						view_base_netmessage.setVisibility(View.VISIBLE);
						view_base_netmessage.showNetError(getString(R.string.service_error));
					}
				}else{
					ptrg_base.setVisibility(View.GONE);
					rl_dingdan_details.setVisibility(View.GONE);
					view_base_netmessage.setVisibility(View.VISIBLE);
					view_base_netmessage.showNetError(getString(R.string.service_error));
				}
			}
		});
	}
	/**
	 * Stores order_status first so that onResume and the handler see the new state. The switch
	 * then picks the status label, button texts and visibilities. The fields below the switch are
	 * filled for every status.
	 */
	private void updateUI(OrderDetailsInfo oInfo) {
		int source = oInfo.getSource();//订单来源
		order_status = oInfo.getOrder_status();
		switch (order_status) {
		case 0: //未付款
			// Starts the tick chain; the fixed 600-second text set below is a placeholder until
			// the first tick writes the real remaining time.
			mRefreshHandler.sendEmptyMessage(1);//倒计时
			startTime = ArithUtils.stringToLong(oInfo.getCreate_time());
			tv_caozuo3.setText("支付倒计时：" + ArithUtils.getTime(600));
			tv_dd_zhuangtai.setText("待付款");
			tv_caozuo2.setVisibility(View.VISIBLE);
			tv_caozuo3.setVisibility(View.VISIBLE);
			tv_caozuo3.setTextColor(Color.parseColor("#333333"));
			tv_caozuo1.setText("支付");
			tv_caozuo2.setText("取消订单");
			break;
		case 1: //已付款待发货
			tv_dd_zhuangtai.setText("待发货");
			// A paid order awaiting shipment hides the whole bottom action bar, so it shows no
			// buttons.
			rl_dingdan_details.setVisibility(View.GONE);
			break;
		case 2: //待收货
			rl_dd_wuliu.setVisibility(View.VISIBLE);
			view_dd_wuliu.setVisibility(View.VISIBLE);
			rl_request_address.setVisibility(View.VISIBLE);
			tv_dd_zhuangtai.setText("待收货");
			tv_caozuo3.setVisibility(View.GONE);
			tv_caozuo2.setVisibility(View.GONE);
			tv_caozuo1.setText("确认收货");
			break;
		case 3: //已签收
			rl_request_address.setVisibility(View.VISIBLE);
			rl_dd_wuliu.setVisibility(View.VISIBLE);
			view_dd_wuliu.setVisibility(View.VISIBLE);
			tv_dd_zhuangtai.setText("订单完成");
			tv_caozuo3.setVisibility(View.VISIBLE);
			tv_caozuo2.setVisibility(View.GONE);
			tv_caozuo3.setText("退货客服电话：400-000-0000");
			tv_caozuo3.setTextColor(Color.parseColor("#888888"));
			tv_caozuo1.setText("删除订单");
			break;
		case 4: //订单取消
			tv_dd_zhuangtai.setText("订单取消");
			tv_caozuo3.setVisibility(View.GONE);
			tv_caozuo2.setVisibility(View.GONE);
			tv_caozuo1.setText("删除订单");
			break;

		// Other status values leave the layout's default visibilities and only fill the shared
		// fields below.
		default:
			break;
		}
		
		tv_dd_bianhao.setText("订单编号：" + oInfo.getOrder_number());//订单编号
		
		List<GoodInfo> gl = oInfo.getGoods();//商品列表
		// A missing or empty goods list leaves no adapter set.
		if (gl != null && gl.size() >0) {
			ptrg_base.setAdapter(new DingDanDetailsAdapter(this, gl, source));
		}
		
		AddressInfo addressInfo = oInfo.getAddress();//地址信息
		// The receiver block is only written when the response includes an address.
		if (addressInfo != null) {
			tv_name.setText("收货人：" + addressInfo.getConsignee());
			tv_phone.setText(addressInfo.getPhone());
			tv_address.setText(addressInfo.getAddress());
		}
		
		
		tv_liuyan.setText(oInfo.getOrder_msg());//订单留言
		tv_kuaidifs.setText(oInfo.getDelivery_way());//物流方式
		
		// Source 2 orders are shown in points. actual_pay is rounded to a whole number and
		// shipping is shown as 0; for example "12.6" displays as "13积分" in both amount fields.
		if (source == 2) {
			tv_jine.setText(Math.round(ArithUtils.stringToDouble(oInfo.getActual_pay())) + "积分");//商品金额
			tv_yunfei.setText("0");//运费
			tv_shifukuan.setText(Math.round(ArithUtils.stringToDouble(oInfo.getActual_pay())) + "积分");//实付款
		}else{
			tv_jine.setText("￥" + oInfo.getActual_pay());//商品金额
			tv_yunfei.setText("￥" + oInfo.getDelivery_price());//运费
			// The cash total is a float sum: delivery "10.00" plus payment "5.50" gives 15.5,
			// shown as "￥15.5".
			tv_shifukuan.setText("￥" + (ArithUtils.stringToFloat(oInfo.getDelivery_price()) + ArithUtils.stringToFloat(oInfo.getActual_pay())));//实付款
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		// The logistics row passes the same order id to the logistics screen as the title tap
		// does.
		case R.id.rl_dd_wuliu://物流信息
			Intent intent = new Intent(DingDanDetailsUI.this, DingDanWLUI.class);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;
		// The hardware back key is routed through btn_back so it gets the same finish and exit
		// animation, and the event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			isOk = true;
		}else{
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}
	
	/**
	 * Static, with a weak reference, so that delayed messages still queued after the screen closes
	 * do not keep the activity alive; a cleared reference drops the tick.
	 */
	private static class myHandler extends Handler {
		WeakReference<DingDanDetailsUI> mActivity;

		myHandler(DingDanDetailsUI activity) {
			mActivity = new WeakReference<DingDanDetailsUI>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DingDanDetailsUI activity = mActivity.get();
			if (activity != null) {
				// Stops the chain as soon as the status is no longer unpaid.
				if (msg.what == 1 && activity.order_status == 0) {
					long cha = System.currentTimeMillis() - activity.startTime;
					// Example: 125,500 ms elapsed gives (600000 - 125500) / 1000 = 474 seconds
					// left.
					long leftSecond = (600*1000 - cha)/1000;
					// Once ten minutes have passed, the end text is shown, but the next line still
					// reschedules the tick.
					if(leftSecond < 0){
						activity.tv_caozuo3.setVisibility(View.VISIBLE);
						activity.tv_caozuo3.setText("倒计时结束");
					}else{
						activity.tv_caozuo3.setVisibility(View.VISIBLE);
						activity.tv_caozuo3.setText("支付倒计时：" + ArithUtils.getTime((int)leftSecond));
					}
					activity.mRefreshHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	}

}
