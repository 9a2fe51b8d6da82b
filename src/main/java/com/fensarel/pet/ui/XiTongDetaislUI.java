/*
 * Shows one detail screen in two modes chosen by the "flag" extra. Mode 0 hides the header block
 * and share button and loads the URL passed as "detail" into a JavaScript-enabled WebView. Mode 1
 * shows a progress dialog and posts report_id to "home.mreprotdetail". On success it fills the
 * avatar, nickname, score and WebView from the parsed ReportInfo. onCreate must call initUI before
 * initData and bindEvent, because initUI reads flag and binds the views both of them use.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ReportInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ShareUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 功能描述 : 系统消息和用户测评详情
 */

public class XiTongDetaislUI extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back, btn_right1;
    private TextView tv_title, tv_score, tv_name;
    private WebView web_details;
    /**
     * Display mode read from the "flag" extra in initUI, defaulting to 0; 0 is a system message, 1
     * is a user evaluation, and any other value leaves the title and views as the layout defines
     * them.
     */
    private int flag;
    private RoundedImageView riv_pic;
    /**
     * Progress dialog, created only in mode 1 by initData; getdata calls dismiss on it directly,
     * so getdata must only run after that creation.
     */
    private Dialog mDialog;
    /**
     * report_id is sent in the request and appended to the share URL; detail holds the URL loaded
     * in mode 0.
     */
    private String report_id, detail;
    /**
     * The same default image stands in for an empty URI, while loading and on failure; RGB_565
     * uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by an integer factor to
     * save memory.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_default_yuan)
            .showImageOnLoading(R.mipmap.bg_default_yuan)
            .showImageOnFail(R.mipmap.bg_default_yuan)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    /**
     * Stays null until a response parses into a ReportInfo; the share and avatar click handlers
     * check it before use.
     */
    private ReportInfo info;
    private RelativeLayout rl_top_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xitong_details_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        initData();
        bindEvent();
    }

    private void initData() {
        // Message mode needs no request: the passed URL goes straight to the WebView and the
        // evaluation header and share button are hidden.
        if (flag == 0) {
            tv_title.setText("消息详情");
            detail = getIntent().getStringExtra("detail");
            rl_top_details.setVisibility(View.GONE);
            btn_right1.setVisibility(View.GONE);
            web_details.loadUrl(detail);
        } else if (flag == 1) {
            tv_title.setText("用户测评");
            // The dialog is built here so that bindEvent, which runs next, can show it before
            // calling getdata.
            mDialog = BaseDialogs.alertProgress(this);
            report_id = getIntent().getStringExtra("report_id");
            rl_top_details.setVisibility(View.VISIBLE);
            btn_right1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initUI() {
        flag = getIntent().getIntExtra("flag", 0);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_right1 = (ImageButton) findViewById(R.id.btn_right1);//分享按钮
        btn_right1.setImageResource(R.mipmap.btn_back_zhuanfa);
        btn_back.setVisibility(View.VISIBLE);
        web_details = (WebView) findViewById(R.id.web_details);
        rl_top_details = (RelativeLayout) findViewById(R.id.rl_top_details);
        riv_pic = (RoundedImageView) findViewById(R.id.riv_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_score = (TextView) findViewById(R.id.tv_score);
        //webview
        web_details.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        riv_pic.setOnClickListener(this);
        btn_right1.setOnClickListener(this);
        // Only evaluation mode fetches data, so message mode never touches the still-null mDialog.
        if (flag == 1) {
            mDialog.show();
            getdata();
        }
    }

    private void getdata() {
        // Without a network the dialog is dismissed and a toast shown; no request is made and info
        // stays null.
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "home.mreprotdetail");
            map.put("report_id", report_id);
            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    JSONObject data = obt.optJSONObject("data");
                    // A missing "data" object or a failed parse of "reports" both leave info null
                    // and fall through to the error toast.
                    info = data != null ? FastJsonTools.getBean(data.optString("reports"), ReportInfo.class) : null;
                    if (info != null) {
                        updateView(info);
                    } else {
                        ToastUtils.showError(XiTongDetaislUI.this, obt, "测评详情数据错误");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtils.showShort(XiTongDetaislUI.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // onFinished runs after either success or error, so the dialog closes in both
                    // cases; the isShowing check avoids dismissing it twice.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        } else {
            mDialog.dismiss();
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    /**
     * Fills the header from the report; for a score of "85" the text view shows "85分", and the
     * WebView loads the report's goods_detail URL.
     */
    private void updateView(ReportInfo info) {
        ImageLoader.getInstance().displayImage(info.getAvatar(), riv_pic, mOptions);
        tv_name.setText(info.getNickname());
        tv_score.setText(info.getScore().concat("分"));
        web_details.loadUrl(info.getGoods_detail());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.btn_right1://分享
                // Sharing needs loaded report data with a non-empty member_id. The link is
                // Config.HOST_URL plus "index.php?r=post/userAssess&id=" plus report_id. The
                // report title is passed both as the title and as the text argument.
                if (info != null && !StringUtils.isEmpty(info.getMember_id())) {
                    String title = info.getTitle();
                    String img = info.getCover_img();
                    ShareUtils.showShareDialog(this, Config.HOST_URL + "index.php?r=post/userAssess&id=" + report_id, title, img, title);
                }
                break;
            case R.id.riv_pic:
                // Opens the author's AreaPersonHome page with member_id, under the same
                // loaded-data check as sharing.
                if (info != null && !StringUtils.isEmpty(info.getMember_id())) {
                    Intent intentDT = new Intent(this, AreaPersonHome.class);
                    intentDT.putExtra("member_id", info.getMember_id());
                    startActivity(intentDT);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware back key reuses the back button's click path, so it finishes with the same
        // exit animation; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
