/*
 * Screen for changing the signed-in user's password. Edits to either field go through mWatcher to
 * isDone, which enables the done button only when both trimmed fields are non-empty. A tap on done
 * checks both values against Config.passwordMatch and checks the network, then shows a progress
 * dialog and calls changePassWord. That call posts the user.updatepwd request; on success it
 * stores the new password in shared preferences and closes the screen. The eye icons switch each
 * field between masked and visible text, and the hardware back key is routed through the back
 * button.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 修改密码
 */
public class PassWordEditUI extends BaseUI implements View.OnClickListener {

	private ImageButton               btn_back;
	private TextView                  tv_title;
	private EditText                  et_new_password;
	private EditText                  et_old_password;
	private ImageView                 iv_new_switcn;
	private ImageView                 iv_old_switcn;
	private TextView                  tv_done;
	/**
	 * Visibility flags for the two fields, flipped by the eye icons; false means the next tap will
	 * reveal the text.
	 */
	private boolean                   old_is_show = false;
	private boolean                   new_is_show = false;
	/**
	 * Created on the first submit and reused after that; onFinished dismisses it whatever the
	 * request's outcome.
	 */
	private Dialog                    mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_edit_ui);
		// 设置状态栏沉浸
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		initUI();
		// initUI must run first because bindEvent attaches listeners to the views that initUI
		// looks up.
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("密码修改");
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		iv_old_switcn = (ImageView) findViewById(R.id.iv_old_switcn);
		iv_new_switcn = (ImageView) findViewById(R.id.iv_new_switcn);
		tv_done = (TextView) findViewById(R.id.tv_done);
		// One watcher serves both fields, so an edit in either one re-checks the button state.
		et_new_password.addTextChangedListener(mWatcher);
		et_old_password.addTextChangedListener(mWatcher);
	}

	TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			isDone();
		}
	};

	/**
	 * Only the trimmed text counts. For example, old "abc" with new "   " trims the new value to
	 * empty, so the button is disabled and greyed. Until the first edit the button keeps whatever
	 * state the layout gives it.
	 */
	public void isDone() {
		if (TextUtils.isEmpty(et_new_password.getText().toString().trim())||TextUtils.isEmpty(et_old_password.getText().toString().trim())) {
			tv_done.setEnabled(false);
			tv_done.setBackgroundResource(R.mipmap.btn_next_normal);
			tv_done.setTextColor(getResources().getColor(R.color.black_666666));
		} else {
			tv_done.setBackgroundResource(R.mipmap.btn_next_selected);
			tv_done.setTextColor(getResources().getColor(R.color.black_333333));
			tv_done.setEnabled(true);

		}
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		iv_new_switcn.setOnClickListener(this);
		iv_old_switcn.setOnClickListener(this);
		tv_done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				overridePendingTransition(0, R.anim.out_from_right);
				break;
			case R.id.tv_done:
				String old_word = et_old_password.getText().toString().trim();
				String new_word = et_new_password.getText().toString().trim();
				// String.matches must match the whole trimmed string. The old password is checked
				// first, so at most one format toast appears per tap.
				if (!old_word.matches(Config.passwordMatch)) {
					ToastUtils.showShort(this, "旧密码不符合已定格式");
					break;
				}
				if (!new_word.matches(Config.passwordMatch)) {
					ToastUtils.showShort(this, "新密码不符合已定格式");
					break;
				}
				if (NetUtils.hasNetwork(this)) {
					// The dialog is created lazily so that repeated submits reuse one instance.
					if (mDialog == null) {
						mDialog = BaseDialogs.alertProgress(this);
					}
					mDialog.show();
					changePassWord(old_word, new_word);
				} else {
					ToastUtils.showShort(this, getString(R.string.net_error));
				}
				break;
			case R.id.iv_old_switcn:
				if (!old_is_show) {
					old_is_show = true;
					// The visible-password variation shows the characters and the password
					// variation masks them; TYPE_CLASS_TEXT is kept in both cases.
					et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					iv_old_switcn.setImageResource(R.mipmap.icon_password_ming);
				} else {
					old_is_show = false;
					et_old_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					iv_old_switcn.setImageResource(R.mipmap.icon_password_an);
				}
				break;
			case R.id.iv_new_switcn:
				if (!new_is_show) {
					new_is_show = true;
					et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					iv_new_switcn.setImageResource(R.mipmap.icon_password_ming);
				} else {
					new_is_show = false;
					et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					iv_new_switcn.setImageResource(R.mipmap.icon_password_an);
				}
				break;
		}
	}

	/**
	 * 修改密码
	 *
	 * @param old_word 旧密码
	 * @param new_word 新密码
	 */
	private void changePassWord(String old_word, final String new_word) {

		// The member id comes from the application's current user info, so a user must already be
		// loaded when this runs.
		Map<String, String> map = new HashMap<>();
		map.put("service", "user.updatepwd");
		map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
		map.put("old_password", old_word);
		map.put("new_password", new_word);

		// The request handle is kept in the inherited mCancelable field.
		mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject obt) {
				// Only ret 200 counts as success; any other value is shown through showError
				// together with the server's response object.
				if (obt.optInt("ret") == 200) {
					ToastUtils.showShort(PassWordEditUI.this, "修改密码成功");
					// The trimmed new password replaces the stored "userPassWord" value.
					SPUtils.putSharePre(PassWordEditUI.this, "userPassWord", new_word);
					PassWordEditUI.this.finish();
				} else {
					ToastUtils.showError(PassWordEditUI.this, obt, "修改密码失败");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ToastUtils.showShort(PassWordEditUI.this, getString(R.string.service_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after success, error or cancellation, so the progress
				// dialog is closed in every case.
				mDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_back.performClick();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
