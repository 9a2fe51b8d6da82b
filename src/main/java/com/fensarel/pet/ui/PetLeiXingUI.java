/*
 * Picker for a pet category, with separate dog and cat tabs. The isDog flag chooses the pid sent
 * in the pet.category request, the list that the response fills and the list a grid tap reads.
 * Every array in the response's data object is parsed into PetSYInfo items, appended to that list
 * and sorted, then pushed to the grid adapter and the letter indicator. A tab that already has
 * data is shown from memory, and an empty one is fetched again. Tapping a grid item returns its
 * name and category_id with RESULT_OK and finishes.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.PetLXAdapter;
import com.fensarel.pet.bean.PetSYInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.ListViewLetterIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class PetLeiXingUI extends BaseUI implements View.OnClickListener {

	private ImageButton                 btn_back;

	private TextView                    tv_title;

	private TextView                    tv_dog;

	private TextView                    tv_cat;

	private ImageView                   iv_dog;

	private ImageView                   iv_cat;

	private GridView                    gv_pet;

	private ListViewLetterIndicator     lli_pet;

	/**
	 * Starts true, so the first load and the first grid contents are the dog list.
	 */
	private boolean                     isDog = true;

	private Dialog                      mDialog;

	private PetLXAdapter                mAdapter;

	/**
	 * Created in bindEvent and then filled in place, so the adapter and the indicator can be given
	 * these same references.
	 */
	private List<PetSYInfo>             dogList;    // 狗的数据

	private List<PetSYInfo>             catList;    // 猫的数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pet_leixing_ui);
		// 设置状态栏沉浸
		setImmersiveStatusBar(true,ContextCompat.getColor(this,R.color.transparent));
		initUI();
		bindEvent();
	}

	@Override
	protected void initUI() {
		// The dialog is created here because bindEvent shows it right after initUI returns.
		mDialog = BaseDialogs.alertProgress(this);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("测评申请");
		tv_dog = (TextView) findViewById(R.id.tv_dog);
		tv_cat = (TextView) findViewById(R.id.tv_cat);
		iv_dog = (ImageView) findViewById(R.id.iv_dog);
		iv_cat = (ImageView) findViewById(R.id.iv_cat);
		gv_pet = (GridView) findViewById(R.id.gv_pet);
		lli_pet = (ListViewLetterIndicator) findViewById(R.id.lli_pet);
		// position indexes whichever list matches the current tab, so the adapter must show that
		// same list.
		gv_pet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if (isDog) {
					intent.putExtra("name", dogList.get(position).getName());
					intent.putExtra("category_id", dogList.get(position).getCategory_id());
				} else {
					intent.putExtra("name", catList.get(position).getName());
					intent.putExtra("category_id", catList.get(position).getCategory_id());
				}
				setResult(RESULT_OK, intent);
				PetLeiXingUI.this.finish();
			}
		});
	}

	@Override
	protected void bindEvent() {
		btn_back.setOnClickListener(this);
		iv_dog.setOnClickListener(this);
		iv_cat.setOnClickListener(this);
		// Both lists exist before the adapter is built, so a tab switch never touches a null list.
		if (dogList == null) {
			dogList = new ArrayList<>();
		}
		if (catList == null) {
			catList = new ArrayList<>();
		}
		mAdapter = new PetLXAdapter(this, dogList);
		gv_pet.setAdapter(mAdapter);
		lli_pet.setData(gv_pet, dogList);
		// Starts the initial dog load behind the progress dialog.
		mDialog.show();
		getdata();
	}

	/**
	 * 获取宠物列表
	 */
	private void getdata() {
		if (NetUtils.hasNetwork(this)) {
			Map<String, String> map = new HashMap<>();
			map.put("service", "pet.category");
			// pid "2" is sent for the dog tab and "1" for the cat tab.
			if (isDog) {
				map.put("pid", "2");
			} else {
				map.put("pid", "1");
			}
			mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject obt) {
					if (obt.optInt("ret") == 200) {
						// The org.json response is parsed again with Gson so that the entries of
						// "data" can be iterated as key/value pairs; each value is handed to
						// FastJsonTools as a JSON array of PetSYInfo.
						JsonParser jsonParser = new JsonParser();
						JsonObject jsonObject = jsonParser.parse(obt.toString()).getAsJsonObject();
						JsonObject dataObject = jsonObject.getAsJsonObject("data");
						Set<Map.Entry<String, JsonElement>> data = dataObject.entrySet();
						Iterator<Map.Entry<String, JsonElement>> iterator = data.iterator();
						// Clearing first means a repeated load replaces entries instead of
						// duplicating them.
						if (isDog) {
							dogList.clear();
						} else {
							catList.clear();
						}
						while (iterator.hasNext()) {
							Map.Entry<String, JsonElement> entry = iterator.next();
							List<PetSYInfo> petSYInfos = FastJsonTools.getBeans(entry.getValue().toString(), PetSYInfo.class);
							// Null or empty groups are skipped. For example, data
							// {"A":[a1,a2],"B":[b1]} gives a sorted list of 2 after A and a sorted
							// list of 3 after B, and the adapter and indicator are refreshed after
							// each group.
							if (petSYInfos != null && petSYInfos.size() > 0) {
								if (isDog) {
									dogList.addAll(petSYInfos);
									// Collections.sort relies on PetSYInfo's natural ordering.
									Collections.sort(dogList);
									mAdapter.updateList(dogList);
									lli_pet.setData(gv_pet, dogList);
								} else {
									catList.addAll(petSYInfos);
									Collections.sort(catList);
									mAdapter.updateList(catList);
									lli_pet.setData(gv_pet, catList);
								}
							}
						}
					} else {
						ToastUtils.showError(PetLeiXingUI.this, obt, "获取宠物类型失败");
					}
				}

				@Override
				public void onError(Throwable throwable, boolean b) {
					ToastUtils.showShort(PetLeiXingUI.this, getString(R.string.service_error));
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {

				}

				@Override
				public void onFinished() {
					// The isShowing check keeps a dialog that is already closed from being
					// dismissed again.
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		} else {
			// With no network the request is not sent at all; the dialog is closed and the
			// service_error toast is shown.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			ToastUtils.showShort(PetLeiXingUI.this, getString(R.string.service_error));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				overridePendingTransition(0, R.anim.out_from_right);
				break;
			case R.id.iv_dog:
				isDog = true;
				iv_dog.setImageResource(R.mipmap.icon_pet_dog_selected);
				tv_dog.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
				iv_cat.setImageResource(R.mipmap.icon_pet_cat_normal);
				tv_cat.setTextColor(ContextCompat.getColor(this, R.color.black_888888));
				// A fetch happens only when this tab's list is empty. The update below shows the
				// list at once, and the callback refreshes it when data arrives.
				if (dogList.size() <= 0) {
					mDialog.show();
					getdata();
				}
				mAdapter.updateList(dogList);
				lli_pet.setData(gv_pet, dogList);
				break;
			case R.id.iv_cat:
				isDog = false;
				iv_dog.setImageResource(R.mipmap.icon_pet_dog_normal);
				tv_dog.setTextColor(ContextCompat.getColor(this, R.color.black_888888));
				iv_cat.setImageResource(R.mipmap.icon_pet_cat_selected);
				tv_cat.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
				if (catList.size() <= 0) {
					mDialog.show();
					getdata();
				}
				mAdapter.updateList(catList);
				lli_pet.setData(gv_pet, catList);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.btn_back.performClick();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
