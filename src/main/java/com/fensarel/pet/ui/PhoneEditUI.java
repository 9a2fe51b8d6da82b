/*
 * Changes the account phone number in two rounds on one screen, switched by isOne. In the first
 * round the user requests a code for the current number, which is kept in oldPhone, and "done"
 * checks it with user.verifyPhone. On success the form is cleared for the new number. In the
 * second round a code is requested for the new number and "done" sends user.updatePhone with the
 * old number, the new number and the code, then closes the screen. A 60-second TimeCount keeps the
 * resend button disabled while it counts down, and mDialog stays up while each request runs.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class PhoneEditUI extends BaseUI implements View.OnClickListener {
	private ImageButton btn_back;

	private TextView tv_yanzhengma;
	private TextView tv_done;
	private EditText et_phone;
	private EditText et_yanzhengma;

	private String validate_code;// 验证码
	/**
	 * True during the first round (checking the current number); set false only after
	 * user.verifyPhone returns ret 200.
	 */
	private boolean isOne = true;
	private TimeCount time;
	/**
	 * Taken from the phone field when a code is requested in the first round; sent later as
	 * "ole_phone".
	 */
	private String oldPhone;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_edit_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));

		initUI();
		bindEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the timer no longer writes to this screen's views after it is
		// destroyed.
		time.cancel();
	}

	@Override
	protected void initUI() {
		mDialog = BaseDialogs.alertProgress(this);
		// 60000 ms in total, ticking every 1000 ms, so the resend button counts down in whole
		// seconds.
		time = new TimeCount(60000, 1000);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("更换手机号");

		tv_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
		tv_done = (TextView) findViewById(R.id.tv_done);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		// Only the code field is watched, so the "done" state is rechecked when the code changes,
		// not when only the phone changes.
		et_yanzhengma.addTextChangedListener(mWatcher);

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
	 * 手机号，验证码都不为空可点击
	 */
	public void isDone() {
		// Enables "done" and shows the selected look only when both trimmed fields hold text;
		// otherwise it disables it and shows the normal look.
		if (!TextUtils.isEmpty(et_phone.getText().toString().trim())
				&& !TextUtils.isEmpty(et_yanzhengma.getText().toString().trim())) {
			tv_done.setEnabled(true);
			tv_done.setBackgroundResource(R.mipmap.btn_next_selected);
			tv_done.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
		} else {
			tv_done.setEnabled(false);
			tv_done.setBackgroundResource(R.mipmap.btn_next_normal);
			tv_done.setTextColor(ContextCompat.getColor(this, R.color.black_666666));
		}
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		tv_done.setOnClickListener(this);
		tv_yanzhengma.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			overridePendingTransition(0, R.anim.out_from_right);
			break;
		case R.id.tv_done:// 完成
			String code = et_yanzhengma.getText().toString().trim();
			if (!StringUtils.isEmpty(code)) {
				// The code must match Config.codeMatch before any request; the round to run is
				// then chosen by isOne.
				if (code.matches(Config.codeMatch)) {
					mDialog.show();
					if (isOne) {// 第一次验证
						sendOne2Net();
					} else {// 第二次验证
						sendTwo2Net();
					}
				} else {// 验证码错误
					ToastUtils.showShort(this, "验证码错误，检查一下哦");
				}
			} else {// 验证码为空
				ToastUtils.showShort(this, "请输入验证码");
			}
			break;
		case R.id.tv_yanzhengma:// 获取验证码
			String phone = et_phone.getText().toString().trim();// 获取手机号
			if (!TextUtils.isEmpty(phone)) {
				if (phone.matches(Config.phoneMatch)) {
					// The countdown starts before the network check; getYanZhengMa cancels it if
					// there is no network or the request fails.
					time.start();
					mDialog.show();
					if (isOne) {// 第一次验证
						// Only the first round records the number; in the second round the field
						// holds the new number, and oldPhone keeps the first one.
						oldPhone = phone;
					}
					getYanZhengMa(phone);
				} else {
					ToastUtils.showShort(this, "手机号格式错误，检查下哦");
				}
			} else {
				ToastUtils.showShort(this, "请输入手机号");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 修改手机号
	 */
	private void sendTwo2Net() {
		Map<String, String> map = new HashMap<>();
		map.put("service", "user.updatePhone");
		// The key is sent exactly as "ole_phone"; the new number and code come from the current
		// fields.
		map.put("ole_phone", oldPhone);
		map.put("phone", et_phone.getText().toString().trim());
		map.put("code", et_yanzhengma.getText().toString().trim());

		mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				if (result.optInt("ret") == 200) {
					// Success closes the screen with no result set; a failure shows the server's
					// error, or the fallback text, and stays open.
					finish();
				} else {
					ToastUtils.showError(PhoneEditUI.this, result, "更改手机号失败,请重试");
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				ToastUtils.showShort(PhoneEditUI.this, getString(R.string.service_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {
				// Runs after success and error alike, so the progress dialog always closes.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

	}

	/**
	 * 更改手机号第一步，验证原手机号
	 */
	private void sendOne2Net() {
		Map<String, String> map = new HashMap<>();
		map.put("service", "user.verifyPhone");
		map.put("phone", et_phone.getText().toString().trim());
		map.put("code", et_yanzhengma.getText().toString().trim());

		mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				if (result.optInt("ret") == 200) {
					// Moves to the second round: the fields are emptied, the hints and button text
					// are changed, and the countdown is stopped so a code for the new number can
					// be requested at once.
					isOne = false;
					validate_code = "";
					et_phone.setHint("请输入新手机号");
					et_phone.setText("");
					et_yanzhengma.setHint("请输入验证码");
					et_yanzhengma.setText("");
					tv_yanzhengma.setText("获取验证码");
					tv_done.setText("完成");
					tv_done.setBackgroundResource(R.mipmap.btn_next_normal);
					tv_done.setTextColor(ContextCompat.getColor(PhoneEditUI.this, R.color.black_666666));
					time.cancel();
					// Cancelling the timer does not call onFinish, so the button is re-enabled
					// here by hand.
					tv_yanzhengma.setEnabled(true);
				} else {
					ToastUtils.showError(PhoneEditUI.this, result, "注册手机验证错误");
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				ToastUtils.showShort(PhoneEditUI.this, getString(R.string.service_error));
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getYanZhengMa(String phone) {
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<>();
			map.put("service", "user.sendCode");
			map.put("phone", phone);
			map.put("type", "update");

			mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {// 获取验证码
						@Override
						public void onSuccess(JSONObject result) {
							// A ret other than 200 means no code was sent, so the countdown is
							// stopped and the button reads "重新发送" at once.
							if (result.optInt("ret") != 200) {
								ToastUtils.showError(PhoneEditUI.this, result, "获取验证码失败");
								tv_yanzhengma.setEnabled(true);
								tv_yanzhengma.setText("重新发送");
								// CountDownTimer.cancel does not call onFinish, which is why the
								// text and the enabled state are reset by hand just above.
								time.cancel();
							}
						}

						@Override
						public void onError(Throwable throwable, boolean isOnCallback) {
							ToastUtils.showShort(PhoneEditUI.this, getString(R.string.service_error));
							tv_yanzhengma.setEnabled(true);
							tv_yanzhengma.setText("重新发送");
							time.cancel();
						}

						@Override
						public void onCancelled(Callback.CancelledException e) {

						}

						@Override
						public void onFinished() {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					});
		} else {
			// No request is made here, so no onFinished will close the dialog; it is closed and
			// the countdown stopped directly.
			mDialog.dismiss();
			time.cancel();
			ToastUtils.showShort(this, getString(R.string.net_error));
		}
	}

	/**
	 * 验证码定时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_yanzhengma.setText("重新发送");
			tv_yanzhengma.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_yanzhengma.setEnabled(false);
			// Integer division drops the fraction: 42500 ms left shows "42s".
			tv_yanzhengma.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Sends the hardware back key through btn_back so it uses the same finish and exit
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
