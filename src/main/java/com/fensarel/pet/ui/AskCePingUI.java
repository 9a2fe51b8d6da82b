/*
 * An Android screen that collects a pet's type, birth month, sex, sterilization, allergy, staple
 * food, chew-snack habit, weight and exercise, then posts them to the server. onCreate runs
 * initUI, initData and bindEvent in that order; when the intent's "flag" is 1, initData reads a
 * serialized CePingzgInfo and updateUI prefills the views and fields. The type comes back from
 * PetLeiXingUI through onActivityResult, and weight and exercise come from a bottom picker dialog.
 * isNext enables the next button from the type label and staple text, and sent2Net turns the
 * screen's state into request parameters before opening AskInfoUI.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.CePingzgInfo;
import com.fensarel.pet.bean.PetInfo;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.PickerView;
import com.fensarel.pet.view.PickerView.onSelectListener;
import com.fensarel.pet.view.TimeSelector;
import com.fensarel.pet.view.TimeSelector.ResultHandler;
import com.fensarel.pet.view.TimeSelector.SCROLLTYPE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 宠物信息页
 */
public class AskCePingUI extends BaseUI implements OnClickListener {

	private ImageButton btn_back;
	private TextView tv_title;
	private LinearLayout ll_leixing;
	private LinearLayout ll_shengri;
	private LinearLayout ll_tizhong;
	private LinearLayout ll_yundong;
	private TextView tv_leixing;
	private TextView tv_shengri;
	private TextView tv_tizhong;
	private TextView tv_nv;
	private TextView tv_nan;
	private TextView tv_weijueyu;
	private TextView tv_yijueyu;
	private TextView tv_buguomin;
	private TextView tv_guomin;
	private TextView tv_buwei;
	private TextView tv_wei;
	private EditText et_zhuliang;
	private TextView tv_next;
	private TextView tv_yundong;

	private TimeSelector timeSelector;
	private Dialog mDialog;

	// 判断是否绝育 是否过敏 是否磨牙 默认否
	private boolean IsGirl = true;
	/**
	 * Each flag is changed together with its pair of option drawables in onClick and updateUI, and
	 * sent2Net reads only the flags, so the highlighted option and the flag must always be updated
	 * as a pair.
	 */
	private boolean IsJueYu = false;
	private boolean IsGuoMin = false;
	private boolean IsLingShi = false;

	/**
	 * These hold the picker labels, such as "2.5kg" or "1.5小时/天". They stay empty until a picker
	 * confirms or updateUI fills them, and sent2Net then falls back to the visible label text.
	 */
	private String tiZhong = "";
	private String yunDong = "";
	/**
	 * Both lists are filled in initData and handed to the PickerView in showSelectDialog: index 0
	 * uses the weight list and index 1 the exercise list.
	 */
	private List<String> mDataTZList;
	private List<String> mDataYDList;

	/**
	 * Only read from the intent when flag is 1; otherwise it stays null, updateUI is skipped and
	 * no row_id is sent.
	 */
	private CePingzgInfo info;
	/**
	 * A value of 1 makes this screen load info, keep stored picker values, send row_id and forward
	 * flag and info to AskInfoUI.
	 */
	private int flag;
	/**
	 * Set by updateUI or onActivityResult and sent as pet_category_id; isNext checks the type
	 * label, not this value.
	 */
	private String category_id = "";
	/**
	 * Only set by updateUI; bindEvent uses it to seed the time selector.
	 */
	private String birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_ceping_ui);
		setImmersiveStatusBar(true,
				ContextCompat.getColor(this, R.color.transparent));
		initUI();
		initData();
		bindEvent();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call for ll_leixing; a cancelled or
		// empty result leaves the type unchanged.
		if(resultCode==RESULT_OK&&requestCode==0){
			if(data!=null){
				String name=data.getStringExtra("name");
				// 宠物类型ID
				 category_id=data.getStringExtra("category_id");
				tv_leixing.setText(name);
				// The type label is one of the two conditions in isNext, so the button state is
				// recomputed here.
				isNext();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		
			// The back key goes through btn_back's click so it finishes with the same exit
			// animation; returning true consumes the key.
			btn_back.performClick();
			result = true;
			break;
	
		default:
			result = super.onKeyDown(keyCode, event);
			break;
			
		}
		return result;
	}

	private void initData() {
		// The progress dialog is shown in onClick before sent2Net and dismissed in the request's
		// onFinished.
		mDialog = BaseDialogs.alertProgress(this);
		flag = getIntent().getIntExtra("flag", 0);
		if(flag==1){
			info=(CePingzgInfo) getIntent().getSerializableExtra("info");
		}
		mDataTZList = new ArrayList<String>();
		mDataYDList = new ArrayList<String>();
		// 准备体重伸缩轮的
		for (int i = 0; i <= 100; i++) {
			// i runs from 0 to 100, giving 101 labels in 0.5 kg steps: i=0 gives "0.0kg" (the
			// picker's default) and i=5 gives "2.5kg".
			mDataTZList.add(String.valueOf(i * 0.5) + "kg");
		}
		//准备运动伸缩轮的
		for (int i = 1; i <= 48; i++) {
			// i runs from 1 to 48: i=1 gives "0.5小时/天", which is the picker's default, and i=48
			// gives "24.0小时/天".
			mDataYDList.add(String.valueOf(i * 0.5) + "小时/天");
		}
		if (info != null) {
			updateUI();
		}
		
	}

	/**
	 * For each yes/no value, only the exact string "是" selects yes; null, empty or any other text
	 * falls to no. Likewise, only "男" selects male and anything else selects female. If getPat
	 * returns null, nothing is prefilled.
	 */
	private void updateUI() {
		PetInfo p=info.getPat();
		if(p!=null){
			tv_leixing.setText(p.getPet_category_name());
			
			category_id=p.getPet_category_id();
			birthday=p.getBirthday();
			tv_shengri.setText(p.getBirthday());
			String sex=p.getSex();
			if(!StringUtils.isEmpty(sex)){
				if(sex.equals("男")){
					IsGirl=false;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_nan);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_nv);
				}else{
					IsGirl=true;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_nv);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_nan);
				}
			}else{
				IsGirl=true;
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_nv);
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_nan);
			}
			
			String is_sterilization=p.getIs_sterilization();
			if(!StringUtils.isEmpty(is_sterilization)){
				if(is_sterilization.equals("是")){
					IsJueYu=true;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_yijueyu);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_weijueyu);
				}else{
					IsJueYu=false;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_weijueyu);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_yijueyu);
				}
			}else{
				IsJueYu=false;
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_weijueyu);
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_yijueyu);
			}
			
			String is_allergy=p.getIs_allergy();
			if(!StringUtils.isEmpty(is_allergy)){
				if(is_allergy.equals("是")){
					IsGuoMin=true;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_guomin);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_buguomin);
				}else{
					IsGuoMin=false;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_buguomin);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_guomin);
				}
			}else{
				IsGuoMin=false;
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_buguomin);
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_guomin);
			}
			
			// Setting the text fires the staple TextWatcher, which runs isNext; the type label is
			// already filled above, so the button can become enabled here.
			et_zhuliang.setText(p.getStaple());
			
			String eat_snacks=p.getEat_snacks();
			if(!StringUtils.isEmpty(eat_snacks)){
				if(eat_snacks.equals("是")){
					IsLingShi=true;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_wei);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_buwei);
				}else{
					IsLingShi=false;
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_buwei);
					BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_wei);
				}
			}else{
				IsLingShi=false;
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_buwei);
				BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_wei);
			}
			
			tv_yundong.setText(p.getExercise());
			// Storing these in the fields lets sent2Net send the prefilled weight and exercise
			// even if the pickers are never opened.
			yunDong=p.getExercise();
			
			tv_tizhong.setText(p.getWeight());
			tiZhong=p.getWeight();
		}
		
	}

	@Override
	protected void initUI() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("宠物信息");
		ll_leixing = (LinearLayout) findViewById(R.id.ll_leixing);
		ll_shengri = (LinearLayout) findViewById(R.id.ll_shengri);
		ll_tizhong = (LinearLayout) findViewById(R.id.ll_tizhong);
		ll_yundong = (LinearLayout) findViewById(R.id.ll_yundong);
		tv_leixing = (TextView) findViewById(R.id.tv_leixing);
		tv_shengri = (TextView) findViewById(R.id.tv_shengri);
		tv_tizhong = (TextView) findViewById(R.id.tv_tizhong);
		tv_nv = (TextView) findViewById(R.id.tv_nv);
		tv_nan = (TextView) findViewById(R.id.tv_nan);
		tv_weijueyu = (TextView) findViewById(R.id.tv_weijueyu);
		tv_yijueyu = (TextView) findViewById(R.id.tv_yijueyu);
		tv_buguomin = (TextView) findViewById(R.id.tv_buguomin);
		tv_guomin = (TextView) findViewById(R.id.tv_guomin);
		tv_buwei = (TextView) findViewById(R.id.tv_buwei);
		tv_wei = (TextView) findViewById(R.id.tv_wei);
		et_zhuliang = (EditText) findViewById(R.id.et_zhuliang);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_yundong = (TextView) findViewById(R.id.tv_yundong);

		et_zhuliang.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isNext();

			}
		});

	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		ll_leixing.setOnClickListener(this);
		ll_shengri.setOnClickListener(this);
		ll_tizhong.setOnClickListener(this);
		ll_yundong.setOnClickListener(this);
		tv_nv.setOnClickListener(this);
		tv_nan.setOnClickListener(this);
		tv_guomin.setOnClickListener(this);
		tv_buguomin.setOnClickListener(this);
		tv_yijueyu.setOnClickListener(this);
		tv_weijueyu.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_wei.setOnClickListener(this);
		tv_buwei.setOnClickListener(this);

		// 初始化时间控件
		timeSelector = new TimeSelector(AskCePingUI.this,
				new ResultHandler() {
					@Override
					public void handle(String time) {
						
						// Keeps the first seven characters and swaps '-' for '.', so "YYYY-MM-DD
						// ..." becomes "YYYY.MM". Only the label changes; the birthday field is
						// not updated, and sent2Net reads the label.
						String nowTime=time.substring(0, 7).replace("-", ".");
						tv_shengri.setText(nowTime);
					}
				}, "1970-01-01", TimeUtils.getNowTime()); // 获取当前时间 暂时不提供未来时间的选择功能

		// With a stored birthday, its '.' separators are turned back into '-' for the selector;
		// otherwise the first seven characters of the current time (year and month) are used.
		if (flag == 1 && !StringUtils.isEmpty(birthday)) {
			timeSelector.setDate(birthday.replace(".", "-"));
		} else {
			timeSelector.setDate(TimeUtils.getNowTime().substring(0, 7));
		}

		// 只允许选年月日
		timeSelector.setScrollUnit(SCROLLTYPE.YEAR, SCROLLTYPE.MONTH,
				SCROLLTYPE.DAY);
	}

	/**
	 * The button is enabled only when both the type label and the trimmed staple text are
	 * non-empty. Birthday, weight and exercise are not checked, so they can be sent empty.
	 */
	public void isNext() {
		if (tv_leixing != null
				&& !TextUtils.isEmpty(tv_leixing.getText().toString().trim())
				&& !TextUtils.isEmpty(et_zhuliang.getText().toString()
						.trim())) {
			tv_next.setEnabled(true);
			tv_next.setBackgroundResource(R.mipmap.btn_next_selected);
			tv_next.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
			
		} else {
			tv_next.setEnabled(false);
			tv_next.setBackgroundResource(R.mipmap.btn_next_normal);
			tv_next.setTextColor(ContextCompat.getColor(this, R.color.black_888888));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The custom exit animation must be set right after finish to replace the default
			// transition.
			finish();
			 overridePendingTransition(0, R.anim.out_from_right);
			break;

		case R.id.tv_next:
			//  申请宠物资格
			if (NetUtils.hasNetwork(AskCePingUI.this)) {
				mDialog.show();
				sent2Net();
			} else {
				ToastUtils.showShort(AskCePingUI.this,
						getString(R.string.net_error));
			}

			break;
		case R.id.ll_leixing:
			// 选择宠物类型
			Intent intent = new Intent(AskCePingUI.this,
					PetLeiXingUI.class);
			 // The request code 0 is what onActivityResult checks for.
			 startActivityForResult(intent, 0);
			break;
		case R.id.ll_shengri:
			timeSelector.show();

			break;
		case R.id.ll_tizhong:
			showSelectDialog(0);

			break;
		case R.id.tv_nv:
			IsGirl = true;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_nv);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_nan);
			break;
		case R.id.tv_nan:
			IsGirl = false;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_nan);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_nv);
			break;
		case R.id.tv_weijueyu:
			IsJueYu = false;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_weijueyu);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_yijueyu);

			break;
		case R.id.tv_yijueyu:
			IsJueYu = true;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_yijueyu);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_weijueyu);

			break;
		case R.id.tv_buguomin:
			IsGuoMin = false;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_buguomin);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_guomin);
		
			break;
		case R.id.tv_guomin:
			IsGuoMin = true;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_guomin);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_buguomin);
	
			break;
		case R.id.tv_buwei:
			IsLingShi = false;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_buwei);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_wei);

			break;
		case R.id.tv_wei:
			IsLingShi = true;
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_selected, tv_wei);
			BTDrawableUtils.setDrawable(AskCePingUI.this, R.mipmap.btn_choose_normal, tv_buwei);

			break;
		case R.id.ll_yundong:
			showSelectDialog(1);

			break;
		}
	}

	/**
	 * Builds the parameter map from the flags, fields and labels, then posts it as JSON. The
	 * yes/no flags become "是"/"否" and the sex flag becomes "女"/"男".
	 */
	private void sent2Net() {
		Map<String, String> map = new HashMap<String, String>();
		// 申请宠物资格
		map.put("service", "home.petAbility");
		map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
		// 宠物类型ID
		map.put("pet_category_id",category_id);
		// 生日
		map.put("birthday", tv_shengri
				.getText().toString().trim().replace("-", "/"));
		// 是否为女生
		if (IsGirl) {
			map.put("sex", "女");
		} else {
			map.put("sex", "男");
		}
		// 体重
		if(StringUtils.isEmpty(tiZhong)){
			// An empty field falls back to the label text, which covers a label filled without the
			// field being set.
			tiZhong= tv_tizhong.getText().toString().trim();
		}
		map.put("weight", tiZhong);
		// 是否绝育
		if (IsJueYu) {
			map.put("is_sterilization", "是");
		} else {
			map.put("is_sterilization", "否");
		}
		// 是否过敏
		if (IsGuoMin) {
			map.put("is_allergy", "是");
		} else {
			map.put("is_allergy", "否");
		}
		// 主粮
		map.put("staple", et_zhuliang.getText()
				.toString().trim());

		// 是否磨牙零食
		if (IsLingShi) {
			map.put("eat_snacks", "是");

		} else {
			map.put("eat_snacks", "否");
		}
		// 运动
		if(StringUtils.isEmpty(yunDong)){
			yunDong= tv_yundong.getText().toString().trim();
		}
		map.put("exercise", yunDong);

		// row_id is added only when both conditions hold; it is read from the pet inside info.
		if (flag == 1&&info!=null) {
			map.put("row_id", info.getPat().getId());
		}
		// The request handle is kept in mCancelable so the request can be cancelled later.
		mCancelable=NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject json) {
				// On ret 200, AskInfoUI is opened (with flag and info forwarded when flag is 1)
				// and this screen finishes; any other ret shows the server's error with a fallback
				// message.
				if (json.optInt("ret") == 200) {
					// 成功
					Intent intent = new Intent(
							AskCePingUI.this,
							AskInfoUI.class);
					if (flag == 1) {
						intent.putExtra("flag", 1);
						intent.putExtra("info", info);
					}

					startActivity(intent);
					finish();
				} else {
					ToastUtils.showError(AskCePingUI.this, json, "申请宠物资格失败");
				}

			}
			
			@Override
			public void onFinished() {
				// onFinished runs after success, error or cancel alike, so this is the one place
				// the progress dialog is dismissed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			
			@Override
			public void onError(Throwable error, boolean isOnCallback) {
				// Network or parse failures only show a toast; the form keeps its values for
				// another try.
				ToastUtils.showShort(AskCePingUI.this,
						getString(R.string.service_error));
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
		

	}

	/**
	 * index 0 edits weight and index 1 edits exercise. The dialog is bottom-aligned, uses the full
	 * screen width and has its own animation style.
	 */
	private void showSelectDialog(final int index) {
		final Dialog selectorDialog = new Dialog(this, R.style.time_dialog);
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.item_ask_dialog, null);
		selectorDialog.setContentView(view);
		Window window = selectorDialog.getWindow();
		// 设置显示动画
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		int width = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
		lp.width = width;
		lp.windowAnimations = R.style.timepopwindow_anim_style;
		window.setAttributes(lp);

		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		PickerView pv_selected = (PickerView) view
				.findViewById(R.id.pv_selected);
		// The wheel's value is held here until confirm; a cancelled dialog keeps the old one.
		final String[] selected = {index == 0 ? tiZhong : yunDong};

		switch (index) {
		case 0:
			pv_selected.setData(mDataTZList);
			// When flag is 1, the stored value is preselected even if it is empty; otherwise an
			// empty value falls back to the first list entry, "0.0kg".
			if(flag==1){
				// 如果是修改保持原状
				pv_selected.setSelected(tiZhong);
			}else{
				if(!StringUtils.isEmpty(tiZhong)){
					pv_selected.setSelected(tiZhong);
				}else{
					pv_selected.setSelected("0.0kg");
				}
				
			}
			
			
			break;
		case 1:
			pv_selected.setData(mDataYDList);
			// Same rule as for weight, with "0.5小时/天" as the fallback default.
			if(flag==1){
				// 如果是修改保持原状
				pv_selected.setSelected(yunDong);
			}else{
				if(!StringUtils.isEmpty(yunDong)){
					pv_selected.setSelected(yunDong);
				}else{
					pv_selected.setSelected("0.5小时/天");
				}
			}
			
			break;

		}

		// Cancel only dismisses the dialog, so the scrolled value in selected is discarded.
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});

		pv_selected.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {

				// Runs on every wheel scroll, not only on confirm.
				selected[0] = text;
			}
		});

		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm stores the wheel's value in the field and its label.
				if (index == 0) {
					// If the wheel was never scrolled, selected still holds the field's previous
					// value, so confirming rewrites that value unchanged.
					tiZhong = selected[0];
					tv_tizhong.setText(tiZhong);
				} else if (index == 1) {
					yunDong = selected[0];
					tv_yundong.setText(yunDong);
				}
				selectorDialog.dismiss();
			}
		});

		// A new dialog is built on each call, so the list and preselection always reflect the
		// current fields.
		selectorDialog.show();
	}

}
