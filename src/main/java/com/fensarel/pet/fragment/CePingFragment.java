/*
 * Runs paged searches and lists the results in an XRecyclerView, switching between the list, a
 * loading spinner and a message view. Creation calls initUI and then bindEvent. bindEvent builds
 * the list and adapter for the current flag and fires the first request. Every later request goes
 * through getData, started by pull-to-refresh, load-more, the retry button or the search
 * broadcast. The request handle is stored in mCancelable so BaseFragment can cancel it on destroy,
 * and each response either replaces the list when it is page 1 or appends to it.
 */
package com.fensarel.pet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.BaoGaoAdapter;
import com.fensarel.pet.adapter.HomeTuiJianAdapter;
import com.fensarel.pet.bean.BaoGaoInfo;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.ui.CePingDetailsPingUI;
import com.fensarel.pet.ui.CePingDetailsUI;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Search results list. With flag 0 it shows reports (BaoGaoAdapter over mDatas); with flag 1 it
 * shows assessments (HomeTuiJianAdapter over cList). The keyword comes from the
 * "com.fensarel.pet.refresh" broadcast.
 */
public class CePingFragment extends BaseFragment {
    private View mView;
    private XRecyclerView recyclerview;
    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    private Context mContext;
    private int flag = 0;

    private BaoGaoAdapter baoGaoAdapter;
    private HomeTuiJianAdapter tuiAdapter;
    private List<BaoGaoInfo> mDatas;
    private List<CePingInfo> cList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
    }

    /**
     * The flag travels in the arguments Bundle, so it survives recreation; initUI reads it back.
     */
    public static CePingFragment newInstance(int flag) {
        CePingFragment f = new CePingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.base_xrecyclerview, container, false);
        initUI();
        bindEvent();
        return mView;
    }

    @Override
    protected void initUI() {
        // The flag is read here rather than in bindEvent because bindEvent switches on it; a
        // missing Bundle gives 0, the report list.
        flag = getArguments() != null ? getArguments().getInt("flag") : 0;
        recyclerview = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        // Retry hides the message view, but the list stays hidden until a response shows it again
        // through nodata or nodata1.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                page=1;
                showLoading(base_progress,progress_image);
                /**数据请求*/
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
                // The page number comes from the size of the list the current flag shows; PageUtil
                // decides how that count maps to a page.
                if (flag==0) {
                    page = PageUtil.getPage(mDatas.size());
                }else{
                    page = PageUtil.getPage(cList.size());
                }
                getData();
            }
        });
    }

    /**
     * This is the page asked for by the next getData call; 1 means a fresh search that replaces
     * the list.
     */
    private int page = 1;

    /**
     * The key stays empty until the first broadcast, so the first request searches with an empty
     * key.
     */
    private String keyWord="";

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.pet.refresh");
        // The receiver is registered on the context from onAttach and pairs with the unregister in
        // onPause, so each resume must register it again.
        mContext.registerReceiver(receiver, filter);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new search from page 1 and shows the spinner until
            // onFinished hides it.
            keyWord= intent.getStringExtra("keyWord");
            page=1;
            showLoading(base_progress,progress_image);
            getData();
        }
    };

    /***
     * 获取数据
     */
    private void getData() {
        //有网状态的时候才去判定数据
        if (NetUtils.hasNetwork(mContext)) {
            // These are the parameters for the home.search service; guests are sent member_id 0.
            Map<String,String> map=new HashMap<>();
            map.put("service","home.search");
            if(MyApplication.getInstance().isLogin()){
                map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());
            }else{
                map.put("member_id","0");
            }

            if(StringUtils.isEmpty(keyWord)){
                map.put("search_key","");
            }else {
                map.put("search_key",keyWord);
            }
            map.put("page",String.valueOf(page));
            // A flag other than 0 or 1 sends no search_type, and onSuccess then updates neither
            // list.
            if(flag ==0){
                map.put("search_type","report");
            }else if(flag ==1){
                map.put("search_type","assess");
            }
            // The answer is read by the page it was asked for, which a later request may change.
            final int nowPage = page;
            // The new handle replaces any earlier one in mCancelable; the earlier request is not
            // cancelled here, so its callbacks may still arrive.
            mCancelable = NetRestClient.post2Json(
                    map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if(json.optInt("ret")==200){
                        // The list comes back as a JSON string, which FastJsonTools turns into
                        // beans of the flag's type.
                        String list = json.optJSONObject("data").optString("list");
                        /**请求到的状态*/
                        if(flag==0){
                            List<BaoGaoInfo> bl = FastJsonTools.getBeans(list,BaoGaoInfo.class);
                            // Page 1 clears the old results first, so a new search or a refresh
                            // replaces them instead of appending.
                            if(nowPage==1){
                                mDatas.clear();
                            }
                            if(bl!=null&&bl.size()>0){
                                // A page shorter than 10 is taken as the last one: 10 items keep
                                // load-more on, 7 turn it off, and an empty or unparsable page
                                // turns it off too.
                                if(bl.size()<10){
                                    recyclerview.setLoadingMoreEnabled(false);
                                }else {
                                    recyclerview.setLoadingMoreEnabled(true);
                                }
                                mDatas.addAll(bl);
                            }else{
                                recyclerview.setLoadingMoreEnabled(false);
                            }
                            baoGaoAdapter.notifyDataSetChanged();
                            // The list or the empty message is chosen from the total now held, not
                            // just from this page.
                            nodata();
                        }else if(flag==1){
                            List<CePingInfo> cl = FastJsonTools.getBeans(list,CePingInfo.class);
                            if(nowPage==1){
                                cList.clear();
                            }
                            if(cl!=null&&cl.size()>0){
                                if(cl.size()<10){
                                    recyclerview.setLoadingMoreEnabled(false);
                                }else {
                                    recyclerview.setLoadingMoreEnabled(true);
                                }
                                cList.addAll(cl);
                            }else{
                                recyclerview.setLoadingMoreEnabled(false);
                            }
                            tuiAdapter.notifyDataSetChanged();
                            nodata1();
                        }
                    }else{
                        // Any ret other than 200 hides the list and shows the empty-result
                        // message, even when earlier pages were already on screen.
                        recyclerview.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showEmpty("搜索无结果");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // An error hides the list even when earlier pages were already shown, and
                    // shows the service error text with a retry.
                    recyclerview.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the spinner and the pull-to-refresh
                    // state are reset in each of those cases.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {
            // Without a network no request is made: the spinner and the list are hidden and the
            // network error is shown.
            hideLoading(base_progress,progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    /**
     * nodata checks mDatas for flag 0, and nodata1 makes the same check on cList for flag 1.
     */
    private void nodata() {
        if (mDatas.size() < 1) {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("搜索无结果");
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }

    private void nodata1() {
        if (cList.size() < 1) {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("搜索无结果");
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }

    // The search broadcast is heard only while the page is resumed; onResume listens again.
    @Override
    public void onPause() {
        super.onPause();
        if(receiver!=null){
            // This pairs with the registration in onResume; unregistering a receiver that is not
            // registered throws.
            mContext.unregisterReceiver(receiver);
        }
    }
    @Override
    protected void bindEvent() {
        // The lists are created only if null, so a view rebuilt while the fragment instance lives
        // keeps the earlier results under a new adapter.
        page=1;
        switch (flag) {
            case 0:
                if (mDatas == null) {
                    mDatas = new ArrayList<>();
                }
                baoGaoAdapter=new BaoGaoAdapter(mContext,mDatas);
                recyclerview.setAdapter(baoGaoAdapter);
                baoGaoAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent =new Intent(mContext, CePingDetailsUI.class);
                        intent.putExtra("report_id",mDatas.get(position).getReport_id());
                        startActivity(intent);
                    }
                });
                break;
            case 1:
                if ( cList == null) {
                    cList = new ArrayList<>();
                }
                tuiAdapter=new HomeTuiJianAdapter(mContext,1,cList);
                recyclerview.setAdapter(tuiAdapter);
                tuiAdapter.setOnItemClickLitener(new OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        String assess_id=cList.get(position).getAssess_id();
                        Intent  intent =new Intent(getActivity(),CePingDetailsPingUI.class);
                        intent.putExtra("assess_id",assess_id);
                        startActivity(intent);
                    }
                });
                break;
        }
        // This is the first load for a newly built view; it starts at page 1 with the current
        // keyword, which is empty unless a broadcast has already arrived.
        showLoading(base_progress,progress_image);
        /**数据请求*/
        getData();
    }
}
