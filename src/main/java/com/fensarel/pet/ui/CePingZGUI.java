/*
 * Shows the signed-in member's application, loaded with service "user.apply" and the member_id
 * from the application's user info, or moves on to CePingSMUI when there is none. getdata posts
 * the request, and on a 200 answer parses the "apply" data into info. updateUI then spreads info
 * over the status, member and pet fields, and the image grid and edit link read it later. An
 * empty, "{}" or unparsable application starts CePingSMUI with abilily_status 0 and finishes this
 * screen. Editing opens AskCePingUI for a result, and a return with request code 0 runs getdata
 * again, so the shown data is reloaded from the server.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.ShenqingAdapter;
import com.fensarel.pet.bean.CePingzgInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.MemberInfo;
import com.fensarel.pet.bean.PetInfo;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.view.MyGridView;
import com.fensarel.pet.view.NetMessageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class CePingZGUI extends BaseUI implements View.OnClickListener{
    private TextView tv_title;
    private ImageButton btn_back;
    private NetMessageView view_base_netmessage;
    private View base_progress;
    private ImageView progress_image;
    private ScrollView scrollview_ceping_zg;
    private MyGridView mgv_ceping_zg;

    private TextView tv_sq_zhuangtai,tv_sq_xiugai,tv_liyou;
    private TextView tv_name,tv_mobile,tv_dizhi,tv_sex,tv_youshi;
    private TextView tv_cw_leixing,tv_cw_shengri,tv_cw_tizhong,tv_cw_xingbie,tv_cw_jueyu,tv_cw_guomin,
            tv_cw_zhuliang,tv_cw_lingshi,tv_cw_yundongliang;

    /**
     * Last parsed application: null until a successful load, and read by the grid click handler
     * and the edit link.
     */
    private CePingzgInfo info;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ceping_zg_ui);
        setImmersiveStatusBar(true,ContextCompat.getColor(this,R.color.transparent));
        initUI();
        bindEvent();
    }

    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("众测资格申请");
        mgv_ceping_zg = (MyGridView) findViewById(R.id.mgv_ceping_zg);

        tv_sq_zhuangtai = (TextView) findViewById(R.id.tv_sq_zhuangtai);
        tv_sq_xiugai = (TextView) findViewById(R.id.tv_sq_xiugai);
        tv_liyou = (TextView) findViewById(R.id.tv_liyou);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_dizhi = (TextView) findViewById(R.id.tv_dizhi);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_youshi = (TextView) findViewById(R.id.tv_youshi);

        tv_cw_leixing = (TextView) findViewById(R.id.tv_cw_leixing);
        tv_cw_shengri = (TextView) findViewById(R.id.tv_cw_shengri);
        tv_cw_tizhong = (TextView) findViewById(R.id.tv_cw_tizhong);
        tv_cw_xingbie = (TextView) findViewById(R.id.tv_cw_xingbie);
        tv_cw_jueyu = (TextView) findViewById(R.id.tv_cw_jueyu);
        tv_cw_guomin = (TextView) findViewById(R.id.tv_cw_guomin);
        tv_cw_zhuliang = (TextView) findViewById(R.id.tv_cw_zhuliang);
        tv_cw_lingshi = (TextView) findViewById(R.id.tv_cw_lingshi);
        tv_cw_yundongliang = (TextView) findViewById(R.id.tv_cw_yundongliang);

        scrollview_ceping_zg = (ScrollView) findViewById(R.id.scrollview_ceping_zg);
        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        // Retry from the error message: hide it, show the spinner and request the application
        // again.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getdata();
            }
        });

        mgv_ceping_zg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before info has loaded, or on an application without member data, do
                // nothing.
                if(info !=null){
                    if(info.getMember() !=null) {
                        List<ImageInfo> il = info.getMember().getImage();
                        Intent intent = new Intent(CePingZGUI.this, PhotoEditUI.class);
                        intent.putExtra("flag", 1);
                        intent.putExtra("index", position);
                        // The image list travels in the intent as a Serializable extra, so the
                        // cast needs the parsed list to be Serializable at runtime; index tells
                        // the photo screen which image was tapped.
                        intent.putExtra("image_urls", (Serializable) il);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_sq_xiugai.setOnClickListener(this);

        showLoading(base_progress, progress_image);
        getdata();
    }

    private void getdata() {
        if (NetUtils.hasNetwork(this)) {
            Map<String,String> map = new HashMap<String,String>();
            map.put("service","user.apply");
            // Needs a logged-in user, because getUserInfo() is dereferenced directly for
            // member_id.
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());

            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String apply = obt.optJSONObject("data").optString("apply");
                        LogUtil.e(apply);
                        // No application on the server: an empty string or a literal "{}" sends
                        // the user to CePingSMUI with status 0, and this screen finishes so that
                        // back does not return to an empty form.
                        if(StringUtils.isEmpty(apply) || apply.equals("{}")){
                            Intent intent = new Intent(CePingZGUI.this, CePingSMUI.class);
                            intent.putExtra("abilily_status", 0);
                            startActivity(intent);
                            finish();
                        }else {
                            // A parse that yields null is treated like no application and also
                            // leads to CePingSMUI.
                            info = FastJsonTools.getBean(apply, CePingzgInfo.class);
                            if (info != null) {
                                // The scroll view is made visible here, so a successful reload
                                // undoes an earlier error that hid it.
                                scrollview_ceping_zg.setVisibility(View.VISIBLE);
                                updateUI();
                            } else {
                                Intent intent = new Intent(CePingZGUI.this, CePingSMUI.class);
                                intent.putExtra("abilily_status", 0);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }else{
                        // A ret other than 200 hides the form and shows the service error; info
                        // keeps its previous value.
                        scrollview_ceping_zg.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    scrollview_ceping_zg.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    hideLoading(base_progress, progress_image);
                }
            });
        }else{
            hideLoading(base_progress, progress_image);
            scrollview_ceping_zg.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            // Without a network no request is made; the form is hidden and the message view shown
            // through showNetError() with no message argument.
            view_base_netmessage.showNetError();
        }
    }

    /**
     * Fills the screen from info, which must be non-null. The member part and the pet part are
     * each skipped when absent, so missing member data leaves the status, contact fields and grid
     * as they were.
     */
    private void updateUI(){
        MemberInfo memberInfo = info.getMember();
        if(memberInfo !=null){
            int apply_status = memberInfo.getApply_status();//审核状态 1=审核中 2=通过 3=不通过
            // Status 1 hides the edit link, so an application under review cannot be edited; 2 and
            // 3 show it. Values other than 1, 2 and 3 match no case and leave the status text,
            // colour, icon and edit controls unchanged.
            switch (apply_status){
                case 1:
                    tv_sq_zhuangtai.setText("审核中");
                    tv_sq_xiugai.setVisibility(View.GONE);
                    tv_liyou.setVisibility(View.GONE);
                    tv_sq_zhuangtai.setTextColor(ContextCompat.getColor(this,R.color.blue_815ae9));
                    BTDrawableUtils.setDrawable(this,R.mipmap.icon_shenhe,tv_sq_zhuangtai);
                    break;
                case 2:
                    tv_sq_zhuangtai.setText("已通过");
                    tv_sq_xiugai.setVisibility(View.VISIBLE);
                    tv_liyou.setVisibility(View.VISIBLE);
                    tv_liyou.setText("编辑认证资料，需要重新提交审核");
                    tv_sq_zhuangtai.setTextColor(ContextCompat.getColor(this,R.color.green_3fdaa4));
                    BTDrawableUtils.setDrawable(this,R.mipmap.icon_yitongguo,tv_sq_zhuangtai);
                    break;
                case 3:
                    tv_sq_zhuangtai.setText("未通过");
                    tv_sq_xiugai.setVisibility(View.VISIBLE);
                    tv_liyou.setVisibility(View.VISIBLE);
                    // A refused application shows the server's refusal reason in place of the
                    // fixed hint used for status 2.
                    tv_liyou.setText(memberInfo.getRefuse_reason());
                    tv_sq_zhuangtai.setTextColor(ContextCompat.getColor(this,R.color.red_e24f4f));
                    BTDrawableUtils.setDrawable(this,R.mipmap.icon_weitongguo,tv_sq_zhuangtai);
                    break;
            }

            tv_dizhi.setText(memberInfo.getAddress());
            tv_name.setText(memberInfo.getUser_name());
            tv_mobile.setText(memberInfo.getPhone());
            String sex = memberInfo.getSex();
            // Only the exact text "男" shows "男"; null, empty or any other value, such as "M", is
            // shown as "女".
            if(!StringUtils.isEmpty(sex) && sex.equals("男")){
                tv_sex.setText("男");
            }else{
                tv_sex.setText("女");
            }
            tv_youshi.setText(memberInfo.getVotes());

            List<ImageInfo> il = memberInfo.getImage();
            // The grid only gets an adapter when at least one image exists.
            if(il !=null && il.size() >0) {
                ShenqingAdapter adapter = new ShenqingAdapter(this, il);
                mgv_ceping_zg.setAdapter(adapter);
            }
        }

        // Pet data comes from getPat() independently of the member data, so it is filled even when
        // getMember() is null.
        PetInfo petInfo = info.getPat();
        if(petInfo !=null){
            tv_cw_leixing.setText(petInfo.getPet_category_name());
            tv_cw_shengri.setText(petInfo.getBirthday());
            tv_cw_tizhong.setText(petInfo.getWeight());
            String cw_sex = petInfo.getSex();
            if(!StringUtils.isEmpty(cw_sex) && cw_sex.equals("男")){
                tv_cw_xingbie.setText("男");
            }else{
                tv_cw_xingbie.setText("女");
            }

            String is_allergy = petInfo.getIs_allergy();
            // The yes/no fields follow one rule: only the exact text "是" shows "是", while null,
            // empty or anything else, for example "1", shows "否".
            if(!StringUtils.isEmpty(is_allergy) && is_allergy.equals("是")){
                tv_cw_guomin.setText("是");
            }else{
                tv_cw_guomin.setText("否");
            }

            String is_sterilization = petInfo.getIs_sterilization();
            if(!StringUtils.isEmpty(is_sterilization) && is_sterilization.equals("是")){
                tv_cw_jueyu.setText("是");
            }else{
                tv_cw_jueyu.setText("否");
            }

            tv_cw_zhuliang.setText(petInfo.getStaple());

            String eat_snacks = petInfo.getEat_snacks();
            if(!StringUtils.isEmpty(eat_snacks) && eat_snacks.equals("是")){
                tv_cw_lingshi.setText("是");
            }else{
                tv_cw_lingshi.setText("否");
            }

            tv_cw_yundongliang.setText(petInfo.getExercise());

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                CePingZGUI.this.overridePendingTransition(0, R.anim.out_from_right);
                break;
            // Opens the edit form with flag 1 and info as it stands, which is null before the
            // first successful load; request code 0 is what onActivityResult checks before
            // reloading.
            case R.id.tv_sq_xiugai://编辑
                Intent intent = new Intent(CePingZGUI.this, AskCePingUI.class);
                intent.putExtra("flag", 1);
                intent.putExtra("info", info);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from editing, whatever the form answers: the application may have been sent again,
        // so it is loaded anew.
        if (requestCode == 0) {
            showLoading(base_progress, progress_image);
            getdata();
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key goes through btn_back, so it finishes with the same exit animation as the
        // on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
