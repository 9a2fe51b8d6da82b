/*
 * Second registration step: collects an avatar, a nickname and a gender, then passes them to
 * ZhuCe3UI as the extras "name", "path" and "isNv". If the intent carries a LoginInfo under "info"
 * from a third-party login, its avatar, nickname and gender prefill the form, and its avatar URL
 * is used when no photo is picked. Picking a photo opens PhotoUI, and its result sets `path` to a
 * local file path. A static reference to the live instance lets the final registration step finish
 * this screen.
 */
package com.fensarel.pet.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.LoginInfo;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 注册2
 * */

public class ZhuCe2UI extends BaseUI implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;

	private ImageView iv_camera;
	private EditText et_username;
	private TextView tv_next;

	/**
	 * Avatar location passed on: a local file path returned by PhotoUI, or the third-party avatar
	 * URL when none was picked.
	 */
	private String path;
	/**
	 * Sent to PhotoUI each time it opens; nothing in this class adds to it.
	 */
	private ArrayList<String> paths = new ArrayList<>();
	private LoginInfo info;
	private boolean isNv = true; // 是否是女

	private TextView tv_zhuce_nv;
	private TextView tv_zhuce_nan;

	/**
	 * Points at the most recently created instance; onDestroy clears it only if it still points to
	 * this one, so destroying an older instance cannot wipe a newer one's reference.
	 */
	private static ZhuCe2UI mYActivity;
	public static ZhuCe2UI getInstance() {
		return mYActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce2_ui);
		mYActivity = this;
		setImmersiveStatusBar(true,getResources().getColor(R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mYActivity == this) {
			mYActivity = null;
		}
	}

	@Override
	protected void initUI() {
		info = (LoginInfo) getIntent().getSerializableExtra("info");
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("注册");

		tv_zhuce_nv = (TextView) findViewById(R.id.tv_zhuce_nv);
		tv_zhuce_nan = (TextView) findViewById(R.id.tv_zhuce_nan);
		tv_next = (TextView) findViewById(R.id.tv_next);

		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		et_username = (EditText) findViewById(R.id.et_username);

		if (info != null) {
			// 第三方登陆信息
			ImageLoader.getInstance().displayImage(info.getAvatar(), iv_camera);
			et_username.setText(info.getNickname());
			String gender = info.getGender();
			// Only the exact value "男" selects male; a null, empty or any other gender falls
			// through to female, matching the default of isNv.
			if (!StringUtils.isEmpty(gender) && gender.equals("男")) { // 当是男的时候
				isNv = false;
				// The two options swap selected and normal drawables so exactly one shows as
				// chosen.
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_selected,tv_zhuce_nan);
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_normal,tv_zhuce_nv);
			} else {
				isNv = true;
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_selected,tv_zhuce_nv);
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_normal,tv_zhuce_nan);
			}
		}
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_zhuce_nv.setOnClickListener(this);
		tv_zhuce_nan.setOnClickListener(this);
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

			ZhuCe2UI.this.finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;

		case R.id.tv_next:
			// Without third-party info a picked avatar is required; with it, the info avatar fills
			// in when none was picked, so the step can go on without choosing a photo.
			if (info == null) {
				if (StringUtils.isEmpty(path)) {
					ToastUtils.showShort(ZhuCe2UI.this, "头像不可为空哦");
					break;
				}
			}else{
				if (StringUtils.isEmpty(path)) {
					path = info.getAvatar();
				}
			}
			// The nickname is trimmed before checking, so whitespace alone counts as empty; it
			// must then match Config.nameMatch, which the toast describes as 2 to 12 digits,
			// letters or Chinese characters.
			String name = et_username.getText().toString().trim();
			if (StringUtils.isEmpty(name)) {
				ToastUtils.showShort(ZhuCe2UI.this, "昵称不可为空哦");
				break;
			}
			if (!name.matches(Config.nameMatch)) {
				ToastUtils.showShort(ZhuCe2UI.this, "昵称为2-12数字字母以及汉字");
				break;
			}
			Intent intent = new Intent(ZhuCe2UI.this, ZhuCe3UI.class);
			intent.putExtra("name", name);
			intent.putExtra("path", path);
			intent.putExtra("isNv", isNv);
			startActivity(intent);
			break;

		case R.id.iv_camera:
			String[] permArray = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
			};
			// The picker opens only when both storage-write and camera permissions are granted;
			// the value 8 is passed with them to isPermissionsAllGranted, and nothing opens here
			// when it returns false.
			boolean result = isPermissionsAllGranted(permArray, 8);
			if (result) {
				Intent mSelectImgUI = new Intent(ZhuCe2UI.this, PhotoUI.class);
				// PhotoUI is opened with flag 2 and request code 0, the code that onActivityResult
				// matches.
				mSelectImgUI.putExtra("flag", 2);
				mSelectImgUI.putExtra("paths", paths);
				startActivityForResult(mSelectImgUI, 0);
				overridePendingTransition(R.anim.in_from_right, 0);
			}
			break;

		case R.id.tv_zhuce_nv:
			if (!isNv) { // 当前是男
				isNv = true;
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_selected,tv_zhuce_nv);
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_normal,tv_zhuce_nan);
			}
			break;

		case R.id.tv_zhuce_nan:
			if (isNv) { // 当前是女
				isNv = false;
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_selected,tv_zhuce_nan);
				BTDrawableUtils.setDrawable(this,R.mipmap.btn_choose_normal,tv_zhuce_nv);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					if (data != null) {
						path = data.getStringExtra("path");
						ImageLoader.getInstance().displayImage("file://" + path, iv_camera);
					}
					break;
			}
		}
	}
}
