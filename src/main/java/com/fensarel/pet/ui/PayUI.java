/*
 * Payment-method screen whose option taps only switch panels, with no payment request in this
 * code. Tapping tv_zhifubao or tv_weixin hides ll_zhifufangshi and shows ll_zhifuchenggong. From
 * that panel tv_fanhui_shouye clears the activity stack except MainUI, and tv_chakan_dingdan opens
 * MyDingDanUI.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.R;

public class PayUI extends BaseUI implements View.OnClickListener {

	private ImageButton btn_back;
	private TextView    tv_title;
	private TextView    tv_dingdanjine;
	private TextView    tv_zhifubao;
	private TextView    tv_weixin;
	private LinearLayout ll_zhifufangshi;
	private LinearLayout ll_zhifuchenggong;
	private TextView    tv_fanhui_shouye;
	private TextView    tv_chakan_dingdan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_ui);
		setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("支付方式");
		tv_dingdanjine = (TextView) findViewById(R.id.tv_dingdanjine);
		tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		ll_zhifufangshi = (LinearLayout) findViewById(R.id.ll_zhifufangshi);
		ll_zhifuchenggong = (LinearLayout) findViewById(R.id.ll_zhifuchenggong);
		tv_fanhui_shouye = (TextView) findViewById(R.id.tv_fanhui_shouye);
		tv_chakan_dingdan = (TextView) findViewById(R.id.tv_chakan_dingdan);
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		tv_weixin.setOnClickListener(this);
		tv_zhifubao.setOnClickListener(this);
		tv_fanhui_shouye.setOnClickListener(this);
		tv_chakan_dingdan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				overridePendingTransition(0, R.anim.out_from_right);
				break;
			// Both payment options have the same effect: the method panel is swapped for the
			// ll_zhifuchenggong panel.
			case R.id.tv_zhifubao:
				ll_zhifufangshi.setVisibility(View.GONE);
				ll_zhifuchenggong.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_weixin:
				ll_zhifufangshi.setVisibility(View.GONE);
				ll_zhifuchenggong.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_fanhui_shouye:
				// activityManager comes from BaseUI; it is asked to clear the stack except MainUI.
				activityManager.clearStackExcept(MainUI.class);
				break;
			case R.id.tv_chakan_dingdan:
				// This screen is not finished, so backing out of MyDingDanUI returns here.
				startActivity(new Intent(this,MyDingDanUI.class));
				break;
		}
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
