/*
 * Shows a paged list of reports for one category, taken from the "title" and "category_id" intent
 * extras, and opens a detail screen for a tapped report. Every load goes through getdata. It posts
 * service "home.reportList" with the current page, sort key and category. It then replaces the
 * list (page 1) or adds to it, and lets nodata choose between the list and the empty message. The
 * fields page and flag are shared state: the sort tabs, pull-to-refresh and the retry button set
 * them before calling getdata, and load-more works page out from the number of items already held.
 * initUI must run before bindEvent, because bindEvent attaches listeners to the views that initUI
 * looks up.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.adapter.BaoGaoAdapter;
import com.fensarel.pet.bean.BaoGaoInfo;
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
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Description: 测评报告
 */
public class CePingUI extends BaseUI implements View.OnClickListener {
    private TextView tv_title;
    private ImageButton btn_back;
    private NetMessageView view_base_netmessage;
    private View base_progress;
    private ImageView progress_image;
    private String title;
    private String category_id;
    private LinearLayout ll_ceping;
    /**
     * Each sort tab exists twice: the unsuffixed views sit in the header added to the list, and
     * the "1" views sit in the activity layout; both pairs share ids, so onClick treats either one
     * the same way.
     */
    private TextView tv_pingfen,tv_chengzhangqi,tv_pingfen1,tv_chengzhangqi1;
    private View view_pingfen,view_chengzhangqi,view_pingfen1,view_chengzhangqi1;
    private XRecyclerView recyclerview;
    private BaoGaoAdapter mAdapter;
    private List<BaoGaoInfo> mDatas;
    /**
     * Page number sent with the next request; 1 means the answer replaces the list rather than
     * extending it.
     */
    private int page = 1;
    /**
     * Sort key for requests: 1 sends order_type "score", 0 sends "growing", and any other value
     * sends no order_type at all.
     */
    private int flag = 1;//1 评分 0 成长期

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ceping_ui);
        setImmersiveStatusBar(true,ContextCompat.getColor(this,R.color.transparent));
        initUI();
        bindEvent();
    }

    protected void initUI() {
        title = getIntent().getStringExtra("title");
        category_id = getIntent().getStringExtra("category_id");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText(title);

        ll_ceping = (LinearLayout) findViewById(R.id.ll_ceping);
        // The header comes from its own layout and is added to the list, so its tab views are
        // found on headView, not on the activity.
        View headView =View.inflate(this,R.layout.headview_item_ceping,null);
        tv_pingfen = (TextView) headView.findViewById(R.id.tv_pingfen);
        tv_chengzhangqi = (TextView) headView.findViewById(R.id.tv_chengzhangqi);

        tv_pingfen1 = (TextView) findViewById(R.id.tv_pingfen);
        tv_chengzhangqi1 = (TextView) findViewById(R.id.tv_chengzhangqi);
        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        view_pingfen = headView.findViewById(R.id.view_pingfen);
        view_chengzhangqi = headView.findViewById(R.id.view_chengzhangqi);

        view_pingfen1 = findViewById(R.id.view_pingfen);
        view_chengzhangqi1 = findViewById(R.id.view_chengzhangqi);


        recyclerview.addHeaderView(headView);

        // Retry after an error: hide the message, show the spinner and reload with the current
        // page and sort key unchanged.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getdata();
            }
        });

        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1, so the answer clears the old items before
                // adding the new ones.
                page =1;
                getdata();
            }

            @Override
            public void onLoadMore() {
                // The next page is worked out from how many reports are already held; mDatas is
                // created in bindEvent, which runs before any scroll can trigger this.
                page = PageUtil.getPage(mDatas.size());
                getdata();
            }
        });
    }

    protected void bindEvent() {
        page = 1;
        btn_back.setOnClickListener(this);
        tv_pingfen.setOnClickListener(this);
        tv_chengzhangqi.setOnClickListener(this);

        tv_pingfen1.setOnClickListener(this);
        tv_chengzhangqi1.setOnClickListener(this);

        // One list object is handed to the adapter; later loads clear and fill this same list in
        // place, and the adapter shows the changes after notifyDataSetChanged.
        if(mDatas ==null){
            mDatas = new ArrayList<>();
        }
        mAdapter = new BaoGaoAdapter(this,mDatas);
        recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(CePingUI.this,CePingDetailsUI.class);
                // The adapter position indexes mDatas directly to pick the report whose report_id
                // is passed on.
                intent.putExtra("report_id",mDatas.get(position).getReport_id());
                startActivity(intent);
            }

        });

        // First load: page 1 with the default sort key 1.
        showLoading(base_progress, progress_image);
        getdata();
    }

    private void getdata(){
        if(NetUtils.hasNetwork(this)) {
            Map<String,String> map = new HashMap<String,String>();
            map.put("service","home.reportList");
            map.put("page",String.valueOf(page));
            // The answer is read by the page it was asked for, which a later request may change.
            final int nowPage = page;
            if(flag ==0){//成长期
                map.put("order_type","growing");
            }else if(flag ==1){//评分
                map.put("order_type","score");
            }
            map.put("order_rule","DESC");
            map.put("category_id",category_id);
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    // Only a ret of 200 counts as success; any other code hides the list and shows
                    // the service error message.
                    if (obt.optInt("ret") == 200) {
                        String reports = obt.optJSONObject("data").optString("reports");
                        LogUtil.e(reports);
                        List<BaoGaoInfo> rl = FastJsonTools.getBeans(reports, BaoGaoInfo.class);
                        if (nowPage == 1) {
                            mDatas.clear();
                        }
                        if (rl != null && rl.size() > 0) {
                            // Load-more stays on only while a batch is full. A batch of 10 or more
                            // reports keeps it on; a batch of 7, or an empty or unparsable batch,
                            // turns it off, so scrolling stops asking for further pages.
                            if (rl.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            }else{
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                        }else{
                            recyclerview.setLoadingMoreEnabled(false);
                        }

                        // A null parse result adds nothing. On page 1 the list has already been
                        // cleared, so it ends up empty and nodata shows the empty message.
                        if (rl != null) {
                            mDatas.addAll(rl);
                        }
                        mAdapter.notifyDataSetChanged();
                        nodata();
                    }else{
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
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        }else{
            // Without a network no request is made; the spinner is cleared, the list hidden and
            // the network error text shown.
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * Chooses between the list and the empty message from the current item count; ll_ceping is
     * shown only in the empty case and hidden again when a sort tab is tapped.
     */
    private void nodata(){
        if(mDatas.size() >0){
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }else{
            ll_ceping.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("暂无测评报告");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            // Switching sort keeps the current items on screen until the answer arrives, because
            // page 1 makes onSuccess clear them. Both copies of the tab markers are updated so
            // that header and layout agree.
            case R.id.tv_pingfen:
                ll_ceping.setVisibility(View.GONE);
                flag =1;
                page = 1;
                view_pingfen.setBackgroundResource(R.mipmap.icon_pingce_select);
                view_chengzhangqi.setBackgroundResource(R.mipmap.icon_pingce_normal);
                view_pingfen1.setBackgroundResource(R.mipmap.icon_pingce_select);
                view_chengzhangqi1.setBackgroundResource(R.mipmap.icon_pingce_normal);
                showLoading(base_progress, progress_image);
                getdata();
                break;
            case R.id.tv_chengzhangqi:
                ll_ceping.setVisibility(View.GONE);
                flag =0;
                page = 1;
                view_pingfen.setBackgroundResource(R.mipmap.icon_pingce_normal);
                view_chengzhangqi.setBackgroundResource(R.mipmap.icon_pingce_select);
                view_pingfen1.setBackgroundResource(R.mipmap.icon_pingce_normal);
                view_chengzhangqi1.setBackgroundResource(R.mipmap.icon_pingce_select);
                showLoading(base_progress, progress_image);
                getdata();
                break;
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
