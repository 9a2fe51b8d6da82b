/*
 * Shows the details of one goods item, chosen by the goods_id and integral Intent extras, and lets
 * the user pick a count and start an exchange. Startup shows a loading view and posts a
 * goods.detail request. A ret of 200 fills the screen through updateView, and any other outcome
 * replaces the scroll view with the message view. The info field holds the parsed item, and the
 * share and exchange handlers do nothing while it is null. An exchange posts order.cart and opens
 * ConfirmUI, and a RESULT_OK from there is passed back to this screen's own caller.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.banner.BannerBean;
import com.fensarel.pet.banner.BannerM;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.PeiSongInfo;
import com.fensarel.pet.bean.SpecInfo;
import com.fensarel.pet.utils.ArithUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ShareUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.MyScrollView;
import com.fensarel.pet.view.NetMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

public class JFStoreDeailsUI extends BaseUI implements View.OnClickListener {

	private ImageView iv_banner, iv_back, iv_zhuanfa,progress_image;
	private RelativeLayout rl_top;
	private TextView tv_need_jifen, tv_name, tv_des, tv_guige, tv_jian,
			tv_number, tv_jia, tv_lijiduihuan;
	private WebView web_shangping;
	/**
	 * Both values come from the launching Intent; integral is the budget the exchange check
	 * compares against, and it is also forwarded to ConfirmUI.
	 */
	private String goods_id, integral;
	private ArrayList<BannerBean> bannerList;

	private static JFStoreDeailsUI mActivity;

	/**
	 * Returns the most recently created instance, set in onCreate. It is null until one has been
	 * created, and again once that one is destroyed.
	 */
	public static JFStoreDeailsUI getInstance() {
		return mActivity;
	}

	private BannerM banner_store_details;
	private View base_progress;
	private NetMessageView view_base_netmessage;
	private MyScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jf_store_details_ui);
		mActivity = this;
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		initUI();
		// initUI must run first: bindEvent attaches listeners to the views it looks up and starts
		// the request that reads goods_id.
		bindEvent();
	}

	@Override
	protected void initUI() {
		goods_id = getIntent().getStringExtra("goods_id");
		integral = getIntent().getStringExtra("integral");
		scrollview= (MyScrollView) findViewById(R.id.scrollview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_zhuanfa = (ImageView) findViewById(R.id.iv_zhuanfa);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_need_jifen = (TextView) findViewById(R.id.tv_need_jifen);
		tv_guige = (TextView) findViewById(R.id.tv_guige);
		tv_jian = (TextView) findViewById(R.id.tv_jian);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_jia = (TextView) findViewById(R.id.tv_jia);
		tv_lijiduihuan = (TextView) findViewById(R.id.tv_lijiduihuan);
		banner_store_details = (BannerM) findViewById(R.id.banner_store_details);
		base_progress = findViewById(R.id.base_progress);
		progress_image=(ImageView) findViewById(R.id.progress_image);
		view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
		web_shangping = (WebView) findViewById(R.id.web_shangping);
		WebSettings webSettings=web_shangping.getSettings();
		// JavaScript is enabled for the detail page that updateView loads into this view.
		webSettings.setJavaScriptEnabled(true);
		rl_top= (RelativeLayout) findViewById(R.id.rl_top);
		// The top bar starts fully transparent, and the scroll listener below raises its alpha.
		rl_top.setAlpha(0);
		// fade the top bar in while scrolling
		scrollview.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				// The fade distance is read from a dimension on the first scroll and cached in
				// scrollHeight. With a height of 600 px, scrollY 300 gives alpha 0.5 and scrollY
				// 900 is clamped to 1. A negative ratio leaves the alpha unchanged.
				if(scrollHeight<=0)scrollHeight=getResources().getDimension(R.dimen.base_614);
				float alpha = scrollY / scrollHeight;
				if (!(alpha < 0)) {
					if (alpha < 1) {
						rl_top.setAlpha(alpha);
					} else {
						rl_top.setAlpha(1);
					}
				}
			}
		});
	}
	/**
	 * A value of 0 means the fade distance has not been loaded yet.
	 */
	private float scrollHeight=0;
	@Override
	protected void bindEvent() {
		iv_back.setOnClickListener(this);
		iv_zhuanfa.setOnClickListener(this);
		tv_jia.setOnClickListener(this);
		tv_jian.setOnClickListener(this);
		tv_lijiduihuan.setOnClickListener(this);
		// The loading view stays up until the request's onFinished runs, or until the no-network
		// branch hides it.
		showLoading(base_progress,progress_image);
		getdata();
	}

	private void getdata() {
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("service", "goods.detail");
			map.put("goods_id", goods_id);
			// The request handle is kept in mCancelable.
			mCancelable = NetRestClient.post2Json(map,
					new CommonCallback<JSONObject>() {

						@Override
						public void onCancelled(CancelledException e) {

						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							// The content is hidden and a service-error message shown; the loading
							// view is hidden in onFinished.
							scrollview.setVisibility(View.GONE);
							view_base_netmessage.setVisibility(View.VISIBLE);
							view_base_netmessage
									.showNetError(getString(R.string.service_error));
						}

						@Override
						public void onFinished() {

							hideLoading(base_progress,progress_image);
						}

						@Override
						public void onSuccess(JSONObject response) {
							// Only ret 200 counts as success. If the data cannot be parsed into a
							// GoodInfo, the screen is left without content and without an error
							// message.
							if (response.optInt("ret") == 200) {

								String data = response.optString("data");
								// The item is stored in a field so that the share and exchange
								// handlers can read it later.
								info = FastJsonTools.getBean(data, GoodInfo.class);
								if (info != null) {
									updateView(info);
								}
							} else {
								scrollview.setVisibility(View.GONE);
								view_base_netmessage
										.setVisibility(View.VISIBLE);
								view_base_netmessage
										.showNetError(getString(R.string.service_error));
							}
						}
					});
		} else {
			// No request is made here, so the loading view has to be hidden directly.
			hideLoading(base_progress,progress_image);
			scrollview.setVisibility(View.GONE);
			view_base_netmessage.setVisibility(View.VISIBLE);
			view_base_netmessage.showNetError(getString(R.string.net_error));
		}
	}

	/**
	 * Stays null until a detail response parses successfully.
	 */
	private GoodInfo info;

	private void updateView(GoodInfo info) {

		List<ImageInfo> images = info.getImages();
		// When there are images, each file name becomes one banner entry with empty first and
		// second fields, and the rotating banner replaces the static image.
		if (images != null && images.size() > 0) {
			banner_store_details.setVisibility(View.VISIBLE);
			iv_banner.setVisibility(View.GONE);
			bannerList = new ArrayList<BannerBean>();
			for (int i = 0; i < images.size(); i++) {
				BannerBean bannerBean = new BannerBean("", "",
						images.get(i).getFile_name());
				bannerList.add(bannerBean);
			}

			// The item click listener is empty, so tapping a banner slide does nothing.
			if (banner_store_details != null) {
				// 设置资源
				banner_store_details.setBannerBeanList(bannerList)
						// 设置监听
						.setOnItemClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
							}
						})
						// 启动轮播
						.show();
			}

		} else {
			// With no images, the banner is hidden and a default background is shown instead.
			banner_store_details.setVisibility(View.GONE);
			iv_banner.setVisibility(View.VISIBLE);
			iv_banner.setBackgroundResource(R.mipmap.bg_default_heng);
		}
		List<SpecInfo> specs = info.getAttr();
		// Only the first spec is shown, formatted as key:value; a key of "size" with value "L"
		// gives "size:L".
		if (specs != null && specs.size() > 0) {
			tv_guige.setText(specs.get(0).getAttr_key() + ":"
					+ specs.get(0).getAttr_val());
		} else {
			tv_guige.setText("");
		}
		tv_name.setText(info.getGoods_name());
		// The description row is hidden entirely when the intro is empty.
		if (StringUtils.isEmpty(info.getIntro())) {
			tv_des.setVisibility(View.GONE);
		} else {
			tv_des.setVisibility(View.VISIBLE);
			tv_des.setText(info.getIntro());
		}
		tv_need_jifen.setText(info.getIntgeral_price());
		// The goods_detail URL is shown here and is also the link used when sharing.
		web_shangping.loadUrl(info.getGoods_detail());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		case R.id.tv_jian:     // 商品数量减
			// The count never drops below 1. From 3 it becomes 2, while from 1 the toast appears
			// and the count stays at 1.
			int num1 = Integer
					.valueOf(tv_number.getText().toString().trim());
			if (num1 - 1 <= 0) {
				ToastUtils.showShort(JFStoreDeailsUI.this, "选择商品数量不能小于1件");
				return;
			} else {
				int number = num1 - 1;
				tv_number.setText(number + "");
			}
			break;
		case R.id.tv_jia:    // 商品数量加

			// No upper bound is applied here; the exchange button's integral check limits the
			// count instead.
			int num2 = Integer
					.valueOf(tv_number.getText().toString().trim());
			int number = num2 + 1;
			tv_number.setText(number + "");
			break;
		case R.id.iv_zhuanfa:

			// Sharing sends the detail URL, the name, the first image's file name (or an empty
			// string if there are no images) and the intro.
			if (info != null) {
				String url = info.getGoods_detail();
				String title = info.getGoods_name();
				List<ImageInfo> list = info.getImages();
				String img = "";
				if (list != null && list.size() > 0) {
					img = list.get(0).getFile_name();
				}
				String des = info.getIntro();
				ShareUtils.showShareDialog(this, url, title, img, des);
			}
			break;
		case R.id.tv_lijiduihuan:
			// The total is the price times the count. A price of 50 with a count of 3 gives 150,
			// which is refused when integral is 120 and accepted when it is 200. A total equal to
			// integral is allowed.
			if(info!=null){
				double all = ArithUtils.stringToDouble(info.getIntgeral_price())
						* ArithUtils.stringToInt(tv_number.getText().toString().trim());
				double self_inte=ArithUtils.stringToDouble(integral);
				if(all>self_inte){
					ToastUtils.showShort(JFStoreDeailsUI.this, "所需积分不足，请减少商品数量");
					return;
				}
				// The progress dialog is created once and reused; it is dismissed in getDeliverys'
				// onFinished.
				if(mDialog==null) {
					mDialog=BaseDialogs.alertProgress(JFStoreDeailsUI.this);
				}
				mDialog.show();
				getDeliverys(info.getGoods_id());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key goes through iv_back, so it gets the same finish and exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iv_back.performClick();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	private Dialog mDialog;
	/**
	 * Reads member_id from the application's user info, so it relies on a logged-in user.
	 */
	private void getDeliverys(String goods_id){
		Map<String,String> map=new HashMap<>();
		map.put("service","order.cart");
		map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("goods_id",goods_id);
		mCancelable=NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				ToastUtils.showShort(JFStoreDeailsUI.this,getString(R.string.service_error));
			}

			@Override
			public void onFinished() {
				if (mDialog!=null&&mDialog.isShowing())mDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Only the first delivery option is passed on, together with the item, integral,
				// count and flag 0. An empty list opens nothing, and the dialog is still
				// dismissed.
				if(jsonObject.optInt("ret")==200){
					JSONObject data=jsonObject.optJSONObject("data");
					String deliverysJson=data.optString("deliverys");
					List<PeiSongInfo> deliverys=FastJsonTools.getBeans(deliverysJson,PeiSongInfo.class);
					if(deliverys!=null&&deliverys.size()>0){
						Intent intent=new Intent(JFStoreDeailsUI.this,ConfirmUI.class);
						intent.putExtra("peiSongInfo",deliverys.get(0));
						intent.putExtra("info",info);
						intent.putExtra("integral",integral);
						intent.putExtra("count",tv_number.getText().toString().trim());
						intent.putExtra("flag",0);
						startActivityForResult(intent,0);
					}
				}else{
					// The error toast takes its text from the response, falling back to the given
					// message.
					ToastUtils.showError(JFStoreDeailsUI.this,jsonObject,"获取配送方式失败");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static field is cleared only if it still points at this instance, so a newer
		// instance's reference survives an older one's destruction.
		if (mActivity == this) {
			mActivity = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the ConfirmUI launch. Its success is relayed as RESULT_OK, which makes
		// JiFenStoreUI reload its list.
		if(resultCode==RESULT_OK&&requestCode==0){
			setResult(RESULT_OK);
			finish();
		}
	}
}
