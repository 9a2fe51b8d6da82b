/*
 * Lists all review items from the home.assess service in a paged, pull-to-refresh list under a
 * fixed title. onCreate sets the layout and status bar, then initUI looks up views and wires the
 * retry, refresh and load-more listeners. bindEvent then creates the adapter over mDatas and
 * starts the first fetch. getData posts the current page, adding member_id when a user is logged
 * in, and its callback replaces or appends mDatas before nodata switches between the list and the
 * empty view. Tapping an item opens its detail screen for logged-in users, and back closes the
 * screen with a slide-out animation.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.HomeTuiJianAdapter;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllGoodsUI extends BaseUI implements View.OnClickListener{

    private ImageButton btn_back;
    private TextView tv_title;
    private XRecyclerView recyclerview;
    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    /**
     * Current page number, set before each request and read again inside the callback.
     */
    private int page = 1;
    private HomeTuiJianAdapter mAdapter;
    /**
     * Shared with the adapter and mutated in place by clear and addAll.
     */
    private List<CePingInfo> mDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_goods_ui);
        // Immersive status bar with a transparent colour.
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("全部测评");

        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                // Retry hides the message view, shows the spinner and restarts from page 1.
                page = 1;
                getData();
            }
        });
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // PageUtil.getPage derives the next page from the number of items already loaded.
                page = PageUtil.getPage(mDatas.size());
                getData();
            }
        });
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // The adapter holds mDatas itself, so later clear and addAll calls followed by
        // notifyDataSetChanged are what update the rows.
        mAdapter = new HomeTuiJianAdapter(this, 1, mDatas);
        recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Detail screens need login; without it the login dialog is shown instead.
                if (MyApplication.getInstance().isLogin()) {
                    String assess_id = mDatas.get(position).getAssess_id();
                    Intent intent = new Intent(AllGoodsUI.this, CePingDetailsPingUI.class);
                    intent.putExtra("assess_id", assess_id);
                    startActivity(intent);
                }else{
                    BaseDialogs.showLogin(AllGoodsUI.this);
                }

            }
        });
        showLoading(base_progress, progress_image);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                // The exit animation plays right after finish; 0 for the enter animation leaves
                // the screen underneath unanimated.
                overridePendingTransition(0, R.anim.out_from_right);
                break;
        }
    }

    private void getData(){
        if (NetUtils.hasNetwork(AllGoodsUI.this)) {

            Map<String, String> map = new HashMap<>();
            map.put("service", "home.assess");
            map.put("page", String.valueOf(page));
            // member_id is sent only when logged in, so anonymous users get the list without it.
            if(MyApplication.getInstance().isLogin()){
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String assess = obt.optJSONObject("data").optString("assess");
                        List<CePingInfo> cl = FastJsonTools.getBeans(assess, CePingInfo.class);
                        // The clear reads the field page when the answer arrives, so page 1
                        // replaces the list and any other page appends.
                        if (page == 1)
                            mDatas.clear();
                        if(cl != null && cl.size()>0){
                            // Fewer than 10 items marks the last page. For example, 3 items turns
                            // load-more off, and a null or empty result does the same.
                            if (cl.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            mDatas.addAll(cl);
                        }else{
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        mAdapter.notifyDataSetChanged();
                        nodata();
                    } else {
                        // A ret other than 200 hides the list and shows the service error text.
                        recyclerview.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    recyclerview.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error or cancellation, stopping the spinner and
                    // the refresh header.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {
            // When offline, no request is made and the network error text is shown instead.
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    private void nodata() {
        if (mDatas.size() < 1) {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            // An empty result shows this screen's own empty message rather than the default.
            view_base_netmessage.showEmpty("暂无测评商品");
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the button so both paths share finish and the animation;
        // returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            btn_back.performClick();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
