/*
 * Shows one report, chosen by report_id, and lets a logged-in member collect it or anyone share
 * it. onCreateView calls initUI, initData and bindEvent in that order, and bindEvent ends with the
 * first getData call. getData posts "home.platformReprot" and parses "data.reports" into
 * detailsInfo. That report fills the banner, text views and WebView; when the request fails or no
 * report is parsed, an error view appears instead. The error view's refresh and any broadcast with
 * the "com.fensarel.areafrgment.update" action run getData again, and isCollected is shared
 * between getData, onClick and addCollection.
 */
package com.fensarel.pet.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.banner.BannerBean;
import com.fensarel.pet.banner.BannerM;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.ReportDetailsInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ShareUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Views are looked up once in initUI. The later fields hold the last loaded report and its
 * collection state, which the click handlers read.
 */
public class PingTaiCPFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private Context mContext;
    private BannerM banner_pinttaicp;
    private TextView tv_name, tv_des, tv_ptcp_score, tv_yhcp_score, tv_chengzhangqi, tv_zhonglei, tv_expert,tv_score;
    private WebView web_pingtai;
    private LinearLayout ll_shoucang, ll_fenxiang;
    private View base_progress;
    private ImageView progress_image;
    /**
     * Reused on every load; getData clears it before refilling, so a reload never appends to the
     * previous images.
     */
    private ArrayList<BannerBean> bannerList;
    /**
     * Set to whatever the latest parse returns, so a failed parse sets it back to null; sharing
     * does nothing while it is null.
     */
    private ReportDetailsInfo detailsInfo;
    private String report_id;
    private ImageView iv_banner, iv_shoucang;
    private Dialog mDialog;
    private ScrollView scrollview_pingtai_cp;
    private NetMessageView view_base_netmessage;
    /**
     * True only after a load reports is_collection 1 or a collect request returns ret 200; any
     * other outcome leaves or sets it false.
     */
    private boolean isCollected = false;

    /**
     * Storing report_id in the arguments Bundle lets initUI read it back even when Android
     * recreates the fragment.
     */
    public static PingTaiCPFragment newInstance(String report_id) {
        PingTaiCPFragment f = new PingTaiCPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("report_id", report_id);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for the network checks and toasts in getData, onClick and addCollection.
        mContext = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: initData configures web_pingtai, which initUI looks up, and
        // bindEvent's getData fills bannerList, which initData creates.
        mView = inflater.inflate(R.layout.fragment_pingtaicp_ui, container, false);
        initUI();
        initData();
        bindEvent();
        return mView;
    }

    private void initData() {
        // Built once here but shown only by the collect click; addCollection dismisses it.
        mDialog = BaseDialogs.alertProgress(getActivity());
        bannerList = new ArrayList<BannerBean>();

        // These settings are applied before getData can call loadUrl, so the report page loads
        // with JavaScript and DOM storage on.
        WebSettings webSettings = web_pingtai.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        web_pingtai.requestFocusFromTouch();
        webSettings.setSaveFormData(false);
    }

    @Override
    protected void initUI() {
        // Registered on the host activity, so any broadcast with this action shows the spinner and
        // reloads through receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");//监听数据发生改变
        getActivity().registerReceiver(receiver,filter);
        // Falls back to "" when the fragment was created without arguments, so the request still
        // carries a report_id key.
        report_id = getArguments() != null ? getArguments().getString("report_id") : "";
        banner_pinttaicp = (BannerM) mView.findViewById(R.id.banner_pinttaicp);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_des = (TextView) mView.findViewById(R.id.tv_des);
        tv_ptcp_score = (TextView) mView.findViewById(R.id.tv_ptcp_score);
        tv_yhcp_score = (TextView) mView.findViewById(R.id.tv_yhcp_score);
        tv_chengzhangqi = (TextView) mView.findViewById(R.id.tv_chengzhangqi);
        tv_zhonglei = (TextView) mView.findViewById(R.id.tv_zhonglei);
        tv_expert = (TextView) mView.findViewById(R.id.tv_expert);
        web_pingtai = (WebView) mView.findViewById(R.id.web_pingtai);
        tv_score = (TextView) mView.findViewById(R.id.tv_score);
        ll_shoucang = (LinearLayout) mView.findViewById(R.id.ll_shoucang);
        ll_fenxiang = (LinearLayout) mView.findViewById(R.id.ll_fenxiang);
        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        iv_banner = (ImageView) mView.findViewById(R.id.iv_banner);
        iv_shoucang = (ImageView) mView.findViewById(R.id.iv_shoucang);
        scrollview_pingtai_cp = (ScrollView) mView.findViewById(R.id.scrollview_pingtai_cp);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        // A refresh hides the error view and shows the spinner before requesting again; getData
        // decides which view appears next.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initUI on the same activity.
        getActivity().unregisterReceiver(receiver);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            showLoading(base_progress, progress_image);
            getData();
        }
    };
    /**
     * Without a network, the error view appears and no request is sent. Otherwise the request is
     * posted, and the callbacks below update the views on success or error.
     */
    private void getData() {
        if (NetUtils.hasNetwork(mContext)) {
            Map<String, String> map = new HashMap<String,String>();
            map.put("service", "home.platformReprot");
            // Only logged-in members send member_id; anonymous requests carry just service and
            // report_id.
            if(MyApplication.getInstance().isLogin()){
                map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());
            }
            map.put("report_id",report_id);
            // The returned handle goes into the inherited mCancelable, which addCollection also
            // overwrites.
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {

                    // An error reply may come without "data" or without its report; it shows the
                    // error view below.
                    JSONObject data = obt.optJSONObject("data");
                    // org.json's optString returns the JSON text of "reports" even when it is an
                    // object, and "" when it is absent. A missing "data" likewise gives "".
                    String reports = data == null ? "" : data.optString("reports");
                    detailsInfo = FastJsonTools.getBean(reports, ReportDetailsInfo.class);
                    if (detailsInfo != null) {
                        // A reload after an error shows the report again.
                        scrollview_pingtai_cp.setVisibility(View.VISIBLE);
                        view_base_netmessage.setVisibility(View.GONE);
                        List<ImageInfo> il=detailsInfo.getImages();
                        // A report with at least one image fills the banner; with a null or empty
                        // list, the single iv_banner image shows instead.
                        if (il!= null && il.size() > 0) {
                            banner_pinttaicp.setVisibility(View.VISIBLE);
                            iv_banner.setVisibility(View.GONE);
                            bannerList.clear();
                            for (int i=0;i<il.size();i++){
                                // Only the image file name is passed; the first two BannerBean
                                // arguments stay empty.
                                BannerBean bean = new BannerBean("","",il.get(i).getFile_name());
                                bannerList.add(bean);
                            }
                            if (banner_pinttaicp != null) {
                                // Item clicks are given an empty handler, so tapping a banner
                                // image does nothing.
                                banner_pinttaicp.setBannerBeanList(bannerList)
                                        .setOnItemClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();
                            }
                        } else {
                            banner_pinttaicp.setVisibility(View.GONE);
                            iv_banner.setVisibility(View.VISIBLE);
                        }
                        tv_name.setText(detailsInfo.getTitle());
                        tv_zhonglei.setText(detailsInfo.getCategory_label());
                        tv_chengzhangqi.setText(detailsInfo.getGrowth_label());
                        tv_ptcp_score.setText("平台测评得分：" + detailsInfo.getPlatform_score() + "分");
                        tv_yhcp_score.setText("用户测评得分：" + detailsInfo.getUser_score() + "分");
                        // report_detail is used as a URL, so the report body comes from the page
                        // it names rather than from this reply.
                        web_pingtai.loadUrl(detailsInfo.getReport_detail());
                        // Only the value 1 counts as collected; any other value picks the plain
                        // icon and leaves collecting possible.
                        isCollected = detailsInfo.getIs_collection()==1;
                        if(detailsInfo.getIs_collection()==1){
                            iv_shoucang.setImageResource(R.mipmap.icon_shoucang_selected);
                        }else{
                            iv_shoucang.setImageResource(R.mipmap.icon_shoucang);
                        }
                    } else {
                        // Reached when the parse gave null, for example when "reports" was absent
                        // and "" was parsed.
                        scrollview_pingtai_cp.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed request shows the same service-error view as a reply without a
                    // report.
                    scrollview_pingtai_cp.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // onFinished comes after success or error, so the spinner is hidden in both
                    // cases.
                    hideLoading(base_progress, progress_image);
                }
            });
        } else {
            // No request is made here, so onFinished never runs; the spinner is hidden directly.
            hideLoading(base_progress, progress_image);
            scrollview_pingtai_cp.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    @Override
    protected void bindEvent() {
        ll_shoucang.setOnClickListener(this);
        ll_fenxiang.setOnClickListener(this);
        // The banner is made focusable and asks for focus once the views are bound.
        banner_pinttaicp.setFocusable(true);
        banner_pinttaicp.setFocusableInTouchMode(true);
        banner_pinttaicp.requestFocus();
        // The first load for this view; the spinner is hidden in getData's callbacks or its
        // no-network branch.
        showLoading(base_progress, progress_image);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shoucang:
                // Members who are not logged in get the login dialog instead, so addCollection can
                // rely on getUserInfo.
                if(MyApplication.getInstance().isLogin()){
                    // isCollected comes from the loaded report and from addCollection's callbacks.
                    if(isCollected){
                        ToastUtils.showShort(mContext, "您已收藏");
                    }else{
                        if(NetUtils.hasNetwork(mContext)){
                            // The progress dialog is dismissed in addCollection's onFinished whatever
                            // the result.
                            mDialog.show();
                            addCollection();
                        }else{
                            ToastUtils.showShort(mContext,getString(R.string.net_error));

                        }

                    }

                }else{
                    BaseDialogs.showLogin(getActivity());
                }
                break;
            case R.id.ll_fenxiang:
                // Sharing needs a loaded report for its title; before that, a tap does nothing.
                if(detailsInfo!=null){
                    String img="";
                    List<ImageInfo> il=detailsInfo.getImages();
                    if (il!= null && il.size() > 0) {
                        // The first image's file name becomes the share picture; with no images an
                        // empty string is passed.
                        img=il.get(0).getFile_name();
                    }
                    // The share link puts report_id as the id value in an index.php query on
                    // Config.HOST_URL.
                    ShareUtils.showShareDialog(getActivity(), Config.HOST_URL+"index.php?r=post/platform&id="+report_id ,detailsInfo.getTitle(),img,"平台众测报告");
                }

                break;
        }
    }
    //收藏
    private void addCollection(){
        Map<String,String> map = new HashMap<String,String>();
        map.put("service", "home.addCollection");
        map.put("report_id",report_id);
        map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {

                // Only ret 200 counts as success; any other value goes to the failure branch,
                // which shows the reply's error or a fallback message.
                if (obt.optInt("ret")==200) {
                    isCollected=true;
                    ToastUtils.showShort(mContext, "收藏成功");

                    iv_shoucang.setImageResource(R.mipmap.icon_shoucang_selected);
                }else{
                    // Leaving isCollected false keeps the button usable, so the member can tap
                    // again to retry.
                    isCollected=false;
                    ToastUtils.showError(mContext, obt, "收藏失败,请重试");

                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                isCollected=false;
                ToastUtils.showShort(mContext, getString(R.string.service_error));

            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // The dialog is dismissed here whatever the result, after checking it exists and
                // is showing.
                if(mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }

            }
        });
    }
}
