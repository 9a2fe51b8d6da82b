/*
 * Report screen for a community post. The user picks one of five reasons, the last of which takes
 * free text, and submits it to community.tipoff with the post id from the dynamicId extra and the
 * current member id. onCreate runs initUI to find views, then bindEvent to wire the clicks and
 * preselect the first reason with performClick. All clicks go to onClick, where each reason row
 * calls clearStatus to reset every icon and the isOther flag before marking itself. Submitting
 * validates the choice, then tipoff shows a progress dialog, sends the request and closes the
 * screen on success.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 动态举报
 */
public class AreaDongtaiJubao extends BaseUI implements View.OnClickListener{

    private ImageButton btn_back;
    private TextView tv_title;
    /**
     * Fixed label of the chosen preset. When the fifth row is chosen it holds that row's label,
     * but the typed text is sent instead.
     */
    private String reason;

    private View ll_item01;
    private ImageView iv_icon01;
    private View ll_item02;
    private ImageView iv_icon02;
    private View ll_item03;
    private ImageView iv_icon03;
    private View ll_item04;
    private ImageView iv_icon04;
    private View ll_item05;
    private ImageView iv_icon05;
    private EditText et_content;
    private View tv_submit;
    private TextView tv_content;
    /**
     * Created on the first submit and reused for later ones.
     */
    private Dialog loadingDialog;
    /**
     * Id of the reported post, read from the launching intent in bindEvent.
     */
    private String dynamicId;
    /**
     * True only while the fifth row is selected; it decides whether reason or the typed text is
     * validated and sent.
     */
    private boolean isOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_dongtai_jubao);
        setImmersiveStatusBar(true,getResources().getColor(R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_item01 = findViewById(R.id.ll_item01);
        iv_icon01 = (ImageView) findViewById(R.id.iv_icon01);
        ll_item02 = findViewById(R.id.ll_item02);
        iv_icon02 = (ImageView) findViewById(R.id.iv_icon02);
        ll_item03 = findViewById(R.id.ll_item03);
        iv_icon03 = (ImageView) findViewById(R.id.iv_icon03);
        ll_item04 = findViewById(R.id.ll_item04);
        iv_icon04 = (ImageView) findViewById(R.id.iv_icon04);
        ll_item05 = findViewById(R.id.ll_item05);
        iv_icon05 = (ImageView) findViewById(R.id.iv_icon05);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = findViewById(R.id.tv_submit);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void bindEvent() {
        tv_title.setText("举报");
        dynamicId = getIntent().getStringExtra("dynamicId");
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        ll_item01.setOnClickListener(this);
        ll_item02.setOnClickListener(this);
        ll_item03.setOnClickListener(this);
        ll_item04.setOnClickListener(this);
        ll_item05.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Preselects the first reason, so reason is set from the start.
        ll_item01.performClick();
    }


    @Override
    public void onClick(View v) {
        String content;
        switch (v.getId()){
            case R.id.ll_item01:
                clearStatus();
                // The preset rows show tv_content and hide the text input.
                tv_content.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                iv_icon01.setImageResource(R.mipmap.btn_choose_selected);
                reason = "广告，灌水";
                break;
            case R.id.ll_item02:
                clearStatus();
                tv_content.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                iv_icon02.setImageResource(R.mipmap.btn_choose_selected);
                reason = "色情，暴力";
                break;
            case R.id.ll_item03:
                clearStatus();
                tv_content.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                iv_icon03.setImageResource(R.mipmap.btn_choose_selected);
                reason = "内容低俗";
                break;
            case R.id.ll_item04:
                clearStatus();
                tv_content.setVisibility(View.VISIBLE);
                et_content.setVisibility(View.GONE);
                iv_icon04.setImageResource(R.mipmap.btn_choose_selected);
                reason = "违法言论";
                break;
            case R.id.ll_item05:
                clearStatus();
                // The fifth row swaps the views, hiding tv_content and showing the input box.
                tv_content.setVisibility(View.GONE);
                et_content.setVisibility(View.VISIBLE);
                // Set after clearStatus, which resets it to false. Reversing the two lines would
                // lose the "other" state.
                isOther = true;
                iv_icon05.setImageResource(R.mipmap.btn_choose_selected);
                reason = "其他";
                break;
            case R.id.tv_submit:
                // For a preset, an empty reason shows a toast and stops before any request.
                if(!isOther && TextUtils.isEmpty(reason)){
                    ToastUtils.showShort(this,"请选择举报原因");
                    break;
                }
                // The text is trimmed, so input of only spaces counts as empty and is rejected
                // when isOther is set.
                content = et_content.getText().toString().trim();
                if(isOther && TextUtils.isEmpty(content)){
                    ToastUtils.showShort(this,"请输入举报原因");
                    break;
                }
                // content is passed for presets too; tipoff uses it only when isOther is true.
                tipoff(content);
                break;
            case R.id.btn_back:
                finish();
                break;
        }

    }

    /**
     * Resets every row to unselected, hides both views and clears isOther; each reason row calls
     * it before marking itself.
     */
    private void clearStatus(){
        isOther = false;
        tv_content.setVisibility(View.GONE);
        et_content.setVisibility(View.GONE);
        iv_icon01.setImageResource(R.mipmap.btn_choose_normal);
        iv_icon02.setImageResource(R.mipmap.btn_choose_normal);
        iv_icon03.setImageResource(R.mipmap.btn_choose_normal);
        iv_icon04.setImageResource(R.mipmap.btn_choose_normal);
        iv_icon05.setImageResource(R.mipmap.btn_choose_normal);
    }

    private void tipoff(String content){
        if (NetUtils.hasNetwork(this)) {
            // The dialog is built lazily and shown before the request starts.
            if(loadingDialog == null){
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.tipoff");
            // member_id comes from the current user info.
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("dynamic_id",dynamicId);
            // The typed text replaces the preset label when the fifth row is selected.
            if(isOther){
                map.put("reason", content);
            }else{
                map.put("reason", reason);
            }
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        // Success shows a toast and closes the screen; failure keeps the screen
                        // open with the input intact.
                        ToastUtils.showError(AreaDongtaiJubao.this, obt, "举报成功");
                        finish();
                    } else {
                        ToastUtils.showError(AreaDongtaiJubao.this, obt, "举报失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                   // Transport errors show the generic service error toast.
                   ToastUtils.showShort(AreaDongtaiJubao.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Dismissed in onFinished, which follows success, error or cancellation.
                    loadingDialog.dismiss();
                }
            });
        } else {
            // When offline, a toast is shown and no dialog or request is started.
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

}
