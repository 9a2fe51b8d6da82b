/*
 * Shows one product trial's details, looked up by the "assess_id" extra, plus the button that
 * starts an application for it. bindEvent shows a progress dialog and calls getdata, which posts
 * home.assessDetail. On a ret of 200 it parses data.assess into info and calls updateUI, which
 * fills the labels, banner, spec text and web view from info and its goods. The click handlers
 * read the shared info field and do nothing that needs it until a load has filled it. The same
 * fetch runs again when the update broadcast arrives and when RequestCPUI returns RESULT_OK for
 * request code 0.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.banner.BannerBean;
import com.fensarel.pet.banner.BannerM;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.SpecInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 测评详情——商品
 */
public class CePingDetailsPingUI extends BaseUI implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView tv_title;
    private Dialog mDialog;

    /**
     * Parsed trial from the last successful fetch; it is null until then, so updateUI and onClick
     * check it before use.
     */
    private CePingInfo info;
    /**
     * Read once in initUI and sent unchanged with every fetch.
     */
    private String assess_id;

    private TextView tv_name, tv_des, tv_shichangjia, tv_shuliang, tv_jifen, tv_shuoming, tv_chengzhangqi,
            tv_zhonglei, tv_guige, tv_people_count, tv_chakan;
    private BannerM banner_cpdetails;

    private ArrayList<BannerBean> bannerList;
    private WebView web_shangpin;

    // 更新UI
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDialog.show();
            getdata();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cepingdetails_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        // The dialog is created here because bindEvent and the receiver call show on it; onCreate
        // runs initUI before bindEvent, so it exists first.
        mDialog = BaseDialogs.alertProgress(this);

        assess_id = getIntent().getStringExtra("assess_id");

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("众测详情");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_shichangjia = (TextView) findViewById(R.id.tv_shichangjia);
        tv_shuliang = (TextView) findViewById(R.id.tv_shuliang);
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        tv_shuoming = (TextView) findViewById(R.id.tv_shuoming);
        tv_chengzhangqi = (TextView) findViewById(R.id.tv_chengzhangqi);
        tv_zhonglei = (TextView) findViewById(R.id.tv_zhonglei);
        tv_guige = (TextView) findViewById(R.id.tv_guige);
        tv_people_count = (TextView) findViewById(R.id.tv_people_count);
        tv_chakan = (TextView) findViewById(R.id.tv_chakan);

        banner_cpdetails = (BannerM) findViewById(R.id.banner_cpdetails);

        web_shangpin = (WebView) findViewById(R.id.web_shangpin);
        // The goods detail URL that updateUI loads into this view runs with JavaScript enabled.
        web_shangpin.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_shuoming.setOnClickListener(this);
        tv_zhonglei.setOnClickListener(this);
        tv_chengzhangqi.setOnClickListener(this);
        tv_chakan.setOnClickListener(this);
        mDialog.show();
        getdata();
    }

    /**
     * 请求数据
     */
    private void getdata() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "home.assessDetail");
        // Guests send no member_id; the rest of the request is the same.
        if (MyApplication.getInstance().isLogin())
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("assess_id", assess_id);
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // Only a ret of 200 parses and redraws. Any other ret leaves info and the screen
                // as they were and shows no message, while onFinished still closes the dialog.
                if (obt.optInt("ret") == 200) {
                    String assess = obt.optJSONObject("data").optString("assess");
                    info = FastJsonTools.getBean(assess, CePingInfo.class);
                    updateUI();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Transport failures only show a toast, and the previously loaded info stays on
                // screen.
                ToastUtils.showShort(CePingDetailsPingUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, closing the dialog opened before each
                // getdata call; the check skips a dialog that is already gone.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Goods fields are only touched when info has goods, while the intro, applicant count and
     * button are set from info itself. When a reload returns no images, the banner keeps its
     * earlier content. When it returns no goods, the web view keeps its earlier content.
     */
    private void updateUI() {
        if (info != null) {
            GoodInfo goodInfo = info.getGoods();
            if (goodInfo != null) {
                tv_name.setText(goodInfo.getGoods_name());
                if (StringUtils.isEmpty(info.getIntro())) {
                    tv_des.setVisibility(View.GONE);
                } else {
                    tv_des.setVisibility(View.VISIBLE);
                    tv_des.setText(goodInfo.getIntro());
                }
                tv_zhonglei.setText(info.getGoods_category());
                tv_chengzhangqi.setText(info.getGrowth_label());

                List<ImageInfo> images = goodInfo.getImages();
                if (images != null && images.size() > 0) {
                    bannerList = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        // Only the image file name is passed; the two empty strings fill the other
                        // BannerBean arguments. Item clicks do nothing.
                        BannerBean bean = new BannerBean("", "", images.get(i).getFile_name());
                        bannerList.add(bean);
                    }
                    if (banner_cpdetails != null) {
                        banner_cpdetails.setBannerBeanList(bannerList)
                                .setOnItemClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }
                }

                List<SpecInfo> specs = goodInfo.getAttr();
                // A null or empty spec list clears the text, so a reload does not keep specs from
                // an earlier load.
                if (specs != null && specs.size() > 0) {
                    String attr = getStringAttr(specs);
                    tv_guige.setText(attr);
                } else {
                    tv_guige.setText("");
                }

                // "市场价：￥" is five characters and the span covers 0 to 4, so only "市场价：" turns
                // gray. For example, a price of "99" gives "市场价：￥99", with the currency sign and
                // digits left in the view's own color.
                String shichangjia = "市场价：￥".concat(goodInfo.getMarket_price());
                SpannableStringBuilder builder = new SpannableStringBuilder(shichangjia);
                ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.black_666666));
                builder.setSpan(graySpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_shichangjia.setText(builder);

                // "所需积分：" is exactly five characters, so span 0 to 5 grays the whole label and
                // leaves the points value in the default color; the same holds for "提供数量：" below.
                String suoxujifen = "所需积分：".concat(goodInfo.getUse_intgeral());
                SpannableStringBuilder builder1 = new SpannableStringBuilder(suoxujifen);
                builder1.setSpan(graySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_jifen.setText(builder1);

                String shuliang = "提供数量：".concat(info.getGoods_num());
                SpannableStringBuilder builder2 = new SpannableStringBuilder(shuliang);
                builder2.setSpan(graySpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_shuliang.setText(builder2);

                web_shangpin.loadUrl(goodInfo.getGoods_detail());
            }
            // Set after the goods block, this intro from info decides tv_des's final text and
            // visibility whenever info is non-null, whatever the goods block set.
            String intro = info.getIntro();
            if (StringUtils.isEmpty(intro)) {
                tv_des.setVisibility(View.GONE);
            } else {
                tv_des.setVisibility(View.VISIBLE);
                tv_des.setText(intro);
            }

            tv_people_count.setText("申请人数：".concat(info.getAssess_num()));

            // Only assess_status 1 shows the button; 2 to 4 hide it, and any other value leaves
            // its visibility as it was.
            int assess_status = info.getAssess_status();
            int apply_status = info.getApply_status();
            switch (assess_status) {
                case 1:
                    tv_chakan.setVisibility(View.VISIBLE);
                    // apply_status 0 gives an enabled apply button. Any other value gives a
                    // disabled "已申请" button, which does not deliver clicks to onClick.
                    if (apply_status == 0) {
                        tv_chakan.setText("立即申请");
                        tv_chakan.setBackgroundResource(R.mipmap.btn_next_selected);
                        tv_chakan.setEnabled(true);
                    } else {
                        tv_chakan.setText("已申请");
                        tv_chakan.setBackgroundResource(R.mipmap.btn_next_normal);
                        tv_chakan.setEnabled(false);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    tv_chakan.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Joins specs as "key:value" lines separated by newlines, with no trailing newline. For
     * example, (color, red) and (size, L) give "color:red\nsize:L".
     */
    private String getStringAttr(List<SpecInfo> specs) {
        String attr = "";
        for (int i = 0; i < specs.size(); i++) {
            if (i > 0) {
                attr += "\n";
            }
            attr += specs.get(i).getAttr_key() + ":" + specs.get(i).getAttr_val();
        }
        return attr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From this registration on, the update action reaches the receiver, which reloads the
        // trial.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_shuoming:
                // 测评说明
                if (MyApplication.getInstance().isLogin()) {
                    if (info != null) {
                        int ability_status = info.getAbility_status();
                        intent = new Intent(this, CePingSMUI.class);
                        intent.putExtra("abilily_status", ability_status);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(this, CePingSMUI.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_chakan:
                // 立即申请
                if (info != null) {
                    if (MyApplication.getInstance().isLogin()) {
                        int ability_status = info.getAbility_status();
                        // ability_status 0 opens CePingSMUI and 1 opens CePingZGUI. Every other
                        // value opens RequestCPUI for a result, passing the whole trial and flag
                        // 1.
                        if (ability_status == 0) {
                            intent = new Intent(this, CePingSMUI.class);
                            intent.putExtra("abilily_status", ability_status);
                            startActivity(intent);
                        } else if (ability_status == 1) {
                            intent = new Intent(this, CePingZGUI.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(this, RequestCPUI.class);
                            intent.putExtra("ceping_info", info);
                            intent.putExtra("flag", 1);
                            // Request code 0 is the one onActivityResult checks before reloading.
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        BaseDialogs.showLogin(this);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through btn_back's click handler, so it finishes with the same
            // exit animation; returning true consumes the event.
            btn_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 0, the RequestCPUI launch, shows the dialog and
        // refetches, so the button reflects the new application state.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (mDialog != null) {
                    mDialog.show();
                    getdata();
                }
            }
        }
    }

}
