/*
 * Lets the member type a shipping address and sends it to the address service, either as a new
 * entry or as a change to an existing one. onCreate sets the layout, initUI reads flag and info
 * from the Intent and finds the views, and bindEvent wires the clicks and fills the fields when
 * editing. Saving trims and checks each field in turn, checks the network, shows a progress dialog
 * and posts; the reply decides between closing with RESULT_OK and a toast.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AddressInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 新增 / 编辑收货地址。MyAddressUI 以 flag 0 打开为新增（user.addAddress），以 flag 1 和 info
 * (AddressInfo) 打开为编辑（user.editAddress，带 address_id）；保存成功后以 RESULT_OK 返回。
 */
public class EditAddressUI extends BaseUI implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView tv_title;
    private EditText et_consignee, et_phone, et_province, et_city, et_area, et_address;
    private TextView tv_save;

    /**
     * A missing extra defaults to 0, so an Intent without flag opens the add form.
     */
    private int flag;  //0 新增  1 编辑
    private AddressInfo info;
    /**
     * Created on the first valid save and reused for later ones; saveAddress's onFinished
     * dismisses it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address_ui);
        // Transparent status bar: content is drawn beneath it, and on Android 6.0 and later its
        // icons turn dark.
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run first: bindEvent sets listeners on the views and reads flag and info
        // that initUI fills.
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        flag = getIntent().getIntExtra("flag", 0);
        // May be null even with flag 1; bindEvent and saveAddress then both treat the screen as
        // adding.
        info = (AddressInfo) getIntent().getSerializableExtra("info");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText(flag == 1 ? "编辑收货地址" : "新增收货地址");

        et_consignee = (EditText) findViewById(R.id.et_consignee);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_area = (EditText) findViewById(R.id.et_area);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // 编辑时填入原地址
        if (flag == 1 && info != null) {
            et_consignee.setText(info.getConsignee());
            et_phone.setText(info.getPhone());
            et_province.setText(info.getProvince_name());
            et_city.setText(info.getCity_name());
            et_area.setText(info.getArea_name());
            et_address.setText(info.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // Runs after finish so the screen slides out with out_from_right; the back key
                // reaches this same branch.
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_save:
                // Collects trimmed input into a fresh AddressInfo, so surrounding spaces never
                // reach the service and a field of only spaces counts as empty.
                AddressInfo address = new AddressInfo();
                address.setConsignee(et_consignee.getText().toString().trim());
                address.setPhone(et_phone.getText().toString().trim());
                address.setProvince_name(et_province.getText().toString().trim());
                address.setCity_name(et_city.getText().toString().trim());
                address.setArea_name(et_area.getText().toString().trim());
                address.setAddress(et_address.getText().toString().trim());
                // Checks stop at the first failure with its own toast; no request is sent until
                // every check passes.
                if (TextUtils.isEmpty(address.getConsignee())) {
                    ToastUtils.showShort(this, "请输入收货人");
                    break;
                }
                if (TextUtils.isEmpty(address.getPhone())) {
                    ToastUtils.showShort(this, "请输入联系电话");
                    break;
                }
                // Runs only after the empty check, so Config.phoneMatch never sees an empty phone;
                // input that fails it stops the save.
                if (!address.getPhone().matches(Config.phoneMatch)) {
                    ToastUtils.showShort(this, "您输入的手机格式不正确");
                    break;
                }
                // One message covers province, city and area together, so any one of them empty
                // blocks the save.
                if (TextUtils.isEmpty(address.getProvince_name()) || TextUtils.isEmpty(address.getCity_name())
                        || TextUtils.isEmpty(address.getArea_name())) {
                    ToastUtils.showShort(this, "请输入所在省份、城市和区县");
                    break;
                }
                if (TextUtils.isEmpty(address.getAddress())) {
                    ToastUtils.showShort(this, "请输入详细地址");
                    break;
                }
                // Without a network only a toast is shown and the dialog is never opened.
                if (NetUtils.hasNetwork(this)) {
                    if (mDialog == null) {
                        mDialog = BaseDialogs.alertProgress(this);
                    }
                    mDialog.show();
                    saveAddress(address);
                } else {
                    ToastUtils.showShort(this, getString(R.string.net_error));
                }
                break;
        }
    }

    /**
     * 保存地址：新增走 user.addAddress，编辑走 user.editAddress 并带上 address_id
     */
    private void saveAddress(AddressInfo address) {
        Map<String, String> map = new HashMap<>();
        // Editing needs both flag 1 and info, since address_id comes from info; otherwise the same
        // fields go to user.addAddress.
        if (flag == 1 && info != null) {
            map.put("service", "user.editAddress");
            map.put("address_id", info.getAddress_id());
        } else {
            map.put("service", "user.addAddress");
        }
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("consignee", address.getConsignee());
        map.put("phone", address.getPhone());
        map.put("province_name", address.getProvince_name());
        map.put("city_name", address.getCity_name());
        map.put("area_name", address.getArea_name());
        map.put("address", address.getAddress());

        // Kept in mCancelable so BaseUI's onDestroy cancels the request if the screen closes
        // before the reply.
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // ret 200 is the only success; RESULT_OK then lets the opening screen see that the
                // save succeeded before this one closes.
                if (obt.optInt("ret") == 200) {
                    ToastUtils.showShort(EditAddressUI.this, "保存地址成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any other ret passes the reply and the fixed text to ToastUtils.showError
                    // and keeps the form open for another try.
                    ToastUtils.showError(EditAddressUI.this, obt, "保存地址失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(EditAddressUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this once the request ends, whatever the outcome, so the dialog
                // closes after success and error alike.
                mDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through btn_back so both ways out use the same slide animation;
        // returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
