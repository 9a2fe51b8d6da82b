/*
 * Final registration step: the user picks dog or cat, and "完成" sends the nickname, gender, pet
 * type and avatar URL to the "user.set" service. A local avatar path is first uploaded to OSS by
 * sentPic2Net, whose success callback builds the public URL and passes it to sendData2net; an http
 * or https path skips the upload. The progress dialog is shown before either branch and dismissed
 * on upload failure or when the user.set request finishes. On success it opens MainUI, then
 * finishes the earlier login and registration screens through their static getInstance references,
 * and finally itself.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 注册3
 * */

public class ZhuCe3UI extends BaseUI implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;
	private TextView tv_wancheng;

	private ImageView iv_dog;
	private ImageView iv_cat;

	private Dialog mDialog;

	/**
	 * Dog is preselected; the two image views toggle it and swap their selected and normal images
	 * so one shows as chosen.
	 */
	private boolean isDog = true; // 是否是狗

	private String name;
	private String path;
	private boolean isNv = true; // 是否是女

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce3_ui);
		setImmersiveStatusBar(true,getResources().getColor(R.color.transparent));
		initUI();
		// initData must run before any click, since it creates mDialog and reads the values that
		// onClick and sendData2net use.
		initData();
		bindEvent();
	}

	private void initData(){
		mDialog = BaseDialogs.alertProgress(this);
		name = getIntent().getStringExtra("name");
		path = getIntent().getStringExtra("path");
		// A missing "isNv" extra defaults to true, the same as the field's default.
		isNv = getIntent().getBooleanExtra("isNv", true);
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("注册");

		tv_wancheng = (TextView) findViewById(R.id.tv_wancheng);
		iv_dog = (ImageView) findViewById(R.id.iv_dog);
		iv_cat = (ImageView) findViewById(R.id.iv_cat);
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		iv_dog.setOnClickListener(this);
		iv_cat.setOnClickListener(this);
		tv_wancheng.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:

			ZhuCe3UI.this.finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;

		case R.id.iv_dog:
			if (!isDog) {
				isDog = true;
				iv_dog.setImageResource(R.mipmap.bg_dog_selected);
				iv_cat.setImageResource(R.mipmap.bg_cat_normal);
			}
			break;

		case R.id.iv_cat:
			if (isDog) {
				isDog = false;
				iv_dog.setImageResource(R.mipmap.bg_dog_normal);
				iv_cat.setImageResource(R.mipmap.bg_cat_selected);
			}
			break;

		case R.id.tv_wancheng:
			if (NetUtils.hasNetwork(ZhuCe3UI.this)) {
				mDialog.show();
				if (!StringUtils.isEmpty(path)) {
					if (path.contains("http://") || path.contains("https://")) { // 在网上
						sendData2net(path);
					} else { // 本地图片
						sentPic2Net();
					}
				}
			} else {
				ToastUtils.showShort(ZhuCe3UI.this,
						getString(R.string.net_error));
			}
			break;
		}
	}

	/**
	 * 上传头像到OSS
	 */
	private void sentPic2Net() {
		// The object key is built from the current time in milliseconds and the member id, for
		// example "imageFile/" + millis + "_" + member_id + ".jpg".
		String objectname = "imageFile/" + System.currentTimeMillis()
				+ "_" + SPUtils.getSharePreStr(ZhuCe3UI.this, Config.MEMBER_ID) + ".jpg";
		ObjectMetadata objectMeta = new ObjectMetadata();
		objectMeta.setContentType("image/jpeg");
		// The client uses 15-second connect and socket timeouts, at most 5 concurrent requests and
		// 2 retries after a failure.
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
				Config.OSS_KEY_ID, Config.OSS_KEY_SECRET);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		OSS oss = new OSSClient(getApplicationContext(), Config.OSS_NEI_URL,
				credentialProvider, conf);
		// Uploads the local file at path to the bucket under objectname, with the JPEG content
		// type set in the metadata.
		PutObjectRequest put = new PutObjectRequest(Config.OSS_BUCKET,
				objectname, path);
		put.setMetadata(objectMeta);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request,
								   long currentSize, long totalSize) {
			}
		});
		oss.asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest putObjectRequest,
										  PutObjectResult putObjectResult) {
						// The public URL is the show-URL prefix plus the same object key used for
						// the upload, so it names the file just stored.
						String path_url = Config.OSS_SHOW_URL + objectname;
						sendData2net(path_url);
					}

					@Override
					public void onFailure(PutObjectRequest putObjectRequest,
										  ClientException clientException,
										  ServiceException serviceException) {
						// On upload failure the dialog is dismissed here, because sendData2net,
						// whose onFinished normally does this, is never reached.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						ToastUtils.showShort(ZhuCe3UI.this, "上传头像失败，请重试");
					}
				});
	}

	/**
	 * 发送数据给服务器
	 */
	private void sendData2net(String path_url) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("service", "user.set");
		map.put("member_id", SPUtils.getSharePreStr(ZhuCe3UI.this, Config.MEMBER_ID));
		map.put("nickname", name);
		// Gender is sent as "女" or "男", and pet_category as "1" for dog and "2" for cat.
		if (isNv) {
			map.put("sex", "女");
		} else {
			map.put("sex", "男");
		}
		if (isDog) {
			map.put("pet_category", "1");
		} else {
			map.put("pet_category", "2");
		}
		map.put("avatar", path_url);
		mCancelable = NetRestClient.post2Json(map,
				new Callback.CommonCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject obt) {
						if (obt.optInt("ret") == 200) { // 请求成功
							if (isDog) {
								SPUtils.putSharePre(ZhuCe3UI.this, "pet_category", "2");
							} else {
								SPUtils.putSharePre(ZhuCe3UI.this, "pet_category", "1");
							}
							Intent intent = new Intent(ZhuCe3UI.this,
									MainUI.class);
							startActivity(intent);
							// Each earlier screen is finished only if its static instance is still
							// set.
							if (LoginUI.getInstance() != null) {
								LoginUI.getInstance().finish();
							}
							if (ZhuCeUI.getInstance() != null) {
								ZhuCeUI.getInstance().finish();
							}
							if (ZhuCe2UI.getInstance() != null) {
								ZhuCe2UI.getInstance().finish();
							}
							ZhuCe3UI.this.finish();
						} else {
							// A non-200 answer is shown through ToastUtils.showError, with text
							// saying the nickname is taken as a fallback; the screen stays open so
							// the user can try again.
							ToastUtils.showError(ZhuCe3UI.this,
									obt,"昵称已被占用，重新换个吧");
						}
					}

					@Override
					public void onError(Throwable throwable,
										boolean isOnCallback) {
						ToastUtils.showShort(ZhuCe3UI.this, "注册设置失败，请重试");
					}

					@Override
					public void onCancelled(CancelledException e) {
					}

					@Override
					public void onFinished() {
						// onFinished runs after success or error alike, so the dialog is closed in
						// both cases.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});
	}
}
