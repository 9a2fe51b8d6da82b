/*
 * Shows an evaluation application screen in one of two modes, chosen by the intent's "flag" extra.
 * With flag 0 it loads an existing application by "assess_id" through home.applyDetail and shows
 * its status, address and goods. With flag 1 it takes a CePingInfo from the intent, lets the user
 * pick an address through MyAddressUI and type a reason, then submits through home.assessApply.
 * initUI must run before initData and bindEvent, because it reads flag and binds the views both of
 * them use. canNext recomputes the submit button's state when the reason text or the chosen
 * address changes, and isNext also decides whether leaving asks for confirmation.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AddressInfo;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class RequestCPUI extends BaseUI implements View.OnClickListener{
	
	//顶部
	private ImageButton btn_back;
	private TextView tv_title,tv_name,tv_phone,tv_address,tv_sp_name,tv_label,tv_state,tv_beizhu,
	                 tv_shenqing_liyou,tv_request_commot,tv_label1;
	private RelativeLayout rl_request_noaddress,rl_request_address,rl_request_state;//收获地址
	private ImageView iv_photo;
	private EditText et_request_youshi;
	private LinearLayout ll_before_shenqing,ll_after_shenqing;//申请前，申请后
	private ScrollView scrollview_requestcp;
	private View base_progress;
	private ImageView progress_image;
	private NetMessageView view_base_netmessage;
	
	/**
	 * Created on the first submit and reused after that; the submit callback's onFinished
	 * dismisses it.
	 */
	private Dialog mDialog;
	/**
	 * Address returned by MyAddressUI. It is null until the user picks one, and the submit click
	 * does nothing while it is null.
	 */
	private AddressInfo info;
	/**
	 * Set from the intent only in flag 1 mode; in flag 0 mode it stays null, so the submit click
	 * does nothing.
	 */
	private CePingInfo ceping_info;
	/**
	 * Read from the intent only in flag 0 mode, where it tells home.applyDetail which application
	 * to return.
	 */
	private String assess_id;
	/**
	 * Mode from the intent extra "flag", default 0. Any value other than 0 or 1 makes initData and
	 * bindEvent skip all mode-specific setup.
	 */
	private int flag=0;
	
	
	@Override
	protected void onCreate(Bundle base) {
		super.onCreate(base);
		setContentView(R.layout.request_cp_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
		// Order matters: initUI sets flag and the view fields that initData and bindEvent then
		// read, and bindEvent starts the first load.
		initUI();
		initData();
		bindEvent();
	}
	
	private void initData(){
		// Flag 0 views an application already made, so the address and status rows show, and the
		// scroll content stays hidden until the detail request succeeds.
		if(flag==0){
			assess_id=getIntent().getStringExtra("assess_id");
			scrollview_requestcp.setVisibility(View.GONE);
			rl_request_noaddress.setVisibility(View.GONE);
			rl_request_address.setVisibility(View.VISIBLE);
			rl_request_state.setVisibility(View.VISIBLE);
			ll_after_shenqing.setVisibility(View.VISIBLE);
			ll_before_shenqing.setVisibility(View.GONE);
		}else if(flag==1){
			ceping_info=(CePingInfo)getIntent().getSerializableExtra("ceping_info");
			scrollview_requestcp.setVisibility(View.VISIBLE);
			rl_request_noaddress.setVisibility(View.VISIBLE);
			rl_request_address.setVisibility(View.GONE);
			rl_request_state.setVisibility(View.GONE);
			ll_after_shenqing.setVisibility(View.GONE);
			ll_before_shenqing.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initUI() {
		// Read here rather than in initData because initData and bindEvent both branch on it after
		// initUI returns.
		flag=getIntent().getIntExtra("flag", 0);
		btn_back=(ImageButton)findViewById(R.id.btn_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("测评申请");
		
		tv_name=(TextView)findViewById(R.id.tv_name);
		scrollview_requestcp=(ScrollView)findViewById(R.id.scrollview_requestcp);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_sp_name=(TextView)findViewById(R.id.tv_sp_name);
		tv_state=(TextView)findViewById(R.id.tv_state);
		tv_beizhu=(TextView)findViewById(R.id.tv_beizhu);
		tv_shenqing_liyou=(TextView)findViewById(R.id.tv_shenqing_liyou);
		tv_request_commot=(TextView)findViewById(R.id.tv_request_commot);
		tv_label=(TextView)findViewById(R.id.tv_label);
		tv_label1=(TextView)findViewById(R.id.tv_label1);
		rl_request_noaddress=(RelativeLayout)findViewById(R.id.rl_request_noaddress);
		rl_request_address=(RelativeLayout)findViewById(R.id.rl_request_address);
		rl_request_state=(RelativeLayout)findViewById(R.id.rl_request_state);
		iv_photo=(ImageView)findViewById(R.id.iv_photo);
		et_request_youshi=(EditText)findViewById(R.id.et_request_youshi);
		ll_before_shenqing=(LinearLayout)findViewById(R.id.ll_before_shenqing);
		ll_after_shenqing=(LinearLayout)findViewById(R.id.ll_after_shenqing);
		
		//显示进度
		base_progress = findViewById(R.id.base_progress);
		progress_image = (ImageView) findViewById(R.id.progress_image);
		//网络异常点击事件
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
		// Retrying from the network error view hides that view and repeats the detail request with
		// the loading spinner shown.
		view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
					@Override
					public void onRefreshDeal() {
						view_base_netmessage.setVisibility(View.GONE);
						showLoading(base_progress, progress_image);
						getdata();
					}
				});
		//输入框监听
		et_request_youshi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluates the submit button after every edit of the reason text.
				canNext();
			}
		});
	}
	//判断输入框是否填全
	public boolean isNext(){
		// True only when the address row is visible and the name, address and reason texts are all
		// non-blank after trimming; for example, a chosen address with a reason of only spaces
		// gives false.
		boolean isnext=false;
		if(rl_request_address.getVisibility()==View.VISIBLE&&!TextUtils.isEmpty(tv_name.getText().toString().trim())&&
				!TextUtils.isEmpty(tv_address.getText().toString().trim())&&
				!TextUtils.isEmpty(et_request_youshi.getText().toString().trim())){
			isnext=true;
		}
		return isnext;
	}
	
	public void canNext(){//判断申请测评
		// When the form is complete the button is enabled with the selected background and darker
		// text; otherwise it is disabled with the normal background and lighter text.
		if(isNext()){		
			tv_request_commot.setEnabled(true);
			tv_request_commot.setBackgroundResource(R.mipmap.btn_next_selected);
			tv_request_commot.setTextColor(ContextCompat.getColor(RequestCPUI.this,R.color.black_333333));//字体颜色
		}else{
			tv_request_commot.setEnabled(false);
			tv_request_commot.setBackgroundResource(R.mipmap.btn_next_normal);
			tv_request_commot.setTextColor(ContextCompat.getColor(RequestCPUI.this,R.color.black_888888));//字体颜色
		}
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		rl_request_noaddress.setOnClickListener(this);
		rl_request_address.setOnClickListener(this);
		tv_request_commot.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		
		// Flag 0 loads the saved application from the server; flag 1 fills the goods block from
		// the intent's data without any request.
		if(flag ==0){
			showLoading(base_progress, progress_image);
			getdata();
		}else if(flag == 1){
			updateView(ceping_info);
		}
	}
	//更新独立测评
	private void updateView(CePingInfo ceping_info) {
		// A null info, null goods or empty image list is skipped and leaves the layout's defaults
		// in place; only the first image is ever shown.
		if(ceping_info!=null){			
			GoodInfo goodInfo = ceping_info.getGoods();

			if (goodInfo != null) {
				List<ImageInfo> iList = goodInfo.getImages();
				if (iList != null && iList.size() > 0) {			
					ImageLoader.getInstance().displayImage(iList.get(0).getFile_name(), iv_photo);// 商品图片
				}		
				tv_sp_name.setText(goodInfo.getGoods_name()); // 商品名字

				tv_label.setText(ceping_info.getGoods_category());
				tv_label1.setText(ceping_info.getGrowth_label()); // 标签封装
			}
		}
	}
	
	
	private void getdata(){
		// Without a network no request is sent, so the spinner is hidden here directly and the
		// network error message is shown instead.
		if (NetUtils.hasNetwork(this)) {
			// 申请测评详情接口
			Map<String,String> map=new HashMap<String,String>();
			map.put("service", "home.applyDetail");
			map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());
			map.put("assess_id",assess_id);
			
			// The returned handle is kept in mCancelable for the base class. onFinished hides the
			// spinner after both success and error.
			mCancelable=NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject json) {
					// A ret of 200 means success. The "apply" object inside "data" is parsed into
					// a CePingInfo, and a null parse result is treated like a server error.
					if (json.optInt("ret") == 200) {
						JSONObject data = json.optJSONObject("data");
						String apply = data.optString("apply");
						CePingInfo cePingInfo = FastJsonTools.getBean(apply, CePingInfo.class);

						if (cePingInfo != null) {						
							scrollview_requestcp.setVisibility(View.VISIBLE);
							updateUI(cePingInfo);							
						} else {
							scrollview_requestcp.setVisibility(View.GONE);							
							view_base_netmessage.setVisibility(View.VISIBLE);
							view_base_netmessage.showNetError(getString(R.string.service_error));							
						}
					} else {
						scrollview_requestcp.setVisibility(View.GONE);
						view_base_netmessage.setVisibility(View.VISIBLE);
						view_base_netmessage.showNetError(getString(R.string.service_error));
					}
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					scrollview_requestcp.setVisibility(View.GONE);
					view_base_netmessage.setVisibility(View.VISIBLE);
					view_base_netmessage.showNetError(getString(R.string.service_error));
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {
				}

				@Override
				public void onFinished() {
					hideLoading(base_progress, progress_image);
				}
			});
		} else {
			hideLoading(base_progress, progress_image);
			scrollview_requestcp.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError(getString(R.string.net_error));
		}
	}
	
	private void updateUI(CePingInfo cePingInfo){		
		// 申请状态 1申请中 2成功 3失败
		int apply_status = cePingInfo.getApply_status();
		switch (apply_status) {
		case 1:
			tv_state.setText("审核中");
			tv_beizhu.setVisibility(View.GONE);
			tv_state.setTextColor(ContextCompat.getColor(this,R.color.blue_815ae9));
			break;
		case 2:			
			tv_state.setText("已通过");
			tv_beizhu.setVisibility(View.VISIBLE);
			tv_state.setTextColor(ContextCompat.getColor(this,R.color.green_3fdaa4));
			break;
		case 3:			
			tv_state.setText("未通过");
			if (StringUtils.isEmpty(cePingInfo.getRefuse_reason())) {
				tv_beizhu.setVisibility(View.GONE);
			} else {
				tv_beizhu.setVisibility(View.VISIBLE);
				tv_beizhu.setText("(" + cePingInfo.getRefuse_reason()+ ")");
			}
			tv_state.setTextColor(ContextCompat.getColor(this,R.color.red_e24f4f));
			break;
		}

		// 地址信息
		AddressInfo aInfo = cePingInfo.getAddress();
		// Joins only the province, city and area, whereas onActivityResult also appends the street
		// address.
		if(aInfo!=null){
			tv_name.setText("收货人：" + aInfo.getConsignee());		
			tv_phone.setText(aInfo.getPhone());
			tv_address.setText(aInfo.getProvince_name()+ aInfo.getCity_name()+ aInfo.getArea_name());
		}	

		// 商品封面图片
		ImageLoader.getInstance().displayImage(cePingInfo.getCover_img(), iv_photo);
		tv_sp_name.setText(cePingInfo.getTitle()); // 商品名字
		tv_label.setText(cePingInfo.getGoods_category()); // 标签
		tv_shenqing_liyou.setText(cePingInfo.getApply_reason()); // 申请理由
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// Back asks for confirmation only when isNext reports a complete form; choosing cancel
			// keeps the screen open.
			if(isNext()){//显示提示
				BaseDialogs.showTwoBtnDialog(RequestCPUI.this, "是否放弃订单编辑?", "", new BaseDialogs.DialogClickListener() {					
					@Override
					public void confirm() {
						RequestCPUI.this.finish();
						RequestCPUI.this.overridePendingTransition(0,R.anim.out_from_right);
					}					
					@Override
					public void cancel() {
						
					}
				});
				
			}else{
				RequestCPUI.this.finish();
				RequestCPUI.this.overridePendingTransition(0,R.anim.out_from_right);
			}
			break;
		case R.id.rl_request_address: case R.id.rl_request_noaddress://点击地址管理
			// The address can be changed only in a mode other than 0. MyAddressUI receives the
			// current address, if there is one, and flag 1, and its result comes back to
			// onActivityResult with request code 0.
			if(flag!=0){
				Intent intent=new Intent(RequestCPUI.this,MyAddressUI.class);
				if(info!=null){
					intent.putExtra("info", info);
				}
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 0);
				
			}
			break;
		case R.id.tv_request_commot:
		// 判断输入信息是否正确
			if (info != null && ceping_info!=null&&!StringUtils.isEmpty(ceping_info.getAssess_id())) {
				if (NetUtils.hasNetwork(this)) {
					// 申请测评 显示对话框					
					if(mDialog==null){
						mDialog=BaseDialogs.alertProgress(this);
					}
					mDialog.show();
					sendRequest2Net();					
				} else {
					ToastUtils.showShort(RequestCPUI.this,getString(R.string.net_error));
				}
			}
			break;
		}		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The hardware back key goes through the back button, so it gets the same confirmation
		// check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Callers must make sure info and ceping_info are non-null, as the click handler does, because
	 * both are read to build the parameters.
	 */
	private void sendRequest2Net(){
		// 申请测评 接口
		Map<String,String> map=new HashMap<String,String>();
		map.put("service", "home.assessApply");
		map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("assess_id",ceping_info.getAssess_id());
		map.put("address_id",info.getAddress_id());
		map.put("apply_reason",et_request_youshi.getText().toString().trim());
		mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject json) {
				// On success RESULT_OK is set before finishing so the calling screen can react. A
				// non-200 ret passes the response and a fallback message to ToastUtils.showError.
				if (json.optInt("ret") == 200) {
					setResult(RESULT_OK);
					RequestCPUI.this.finish();
				} else {
					ToastUtils.showError(RequestCPUI.this, json, "申请测评失败，请重试");
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				ToastUtils.showShort(RequestCPUI.this,getString(R.string.service_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {
				// Runs when the request ends; the null and isShowing checks skip a dialog that is
				// already closed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);			
		// Handles only the address picker's result (request code 0) with data. The picked address
		// replaces info and brings the address row into view.
		if(resultCode==RESULT_OK&&requestCode==0&&data!=null){
			info=(AddressInfo) data.getSerializableExtra("info");
			rl_request_address.setVisibility(View.VISIBLE);
			rl_request_noaddress.setVisibility(View.GONE);
			tv_name.setText("收货人："+info.getConsignee());
			tv_phone.setText(info.getPhone());
			tv_address.setText(info.getProvince_name()+ info.getCity_name()+ info.getArea_name()+info.getAddress());
			// The reason may have been typed before the address was chosen.
			canNext();
		}
	}
}
