/*
 * Shows a paged list of reports tied to the report_id handed to newInstance, fetched from the
 * home.memberReprot service. onCreateView inflates the layout, then initUI reads the argument and
 * wires the pull-to-refresh, load-more and retry listeners. bindEvent then builds the adapter over
 * the shared rList and makes the first request; it must run second because it uses the recycler
 * view that initUI looks up. Every fetch goes through getdata, whose callback replaces or extends
 * rList, toggles load-more and calls nodata to choose between the list and the message view.
 * Tapping a row opens a detail screen, and the adapter callback opens a member's home page or asks
 * for login.
 */
package com.fensarel.pet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.CePingDetailsAdapter;
import com.fensarel.pet.bean.ReportInfo;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.ui.XiTongDetaislUI;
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
import org.xutils.common.Callback;

public class YongHuCPFragment extends BaseFragment{

    private View mView;
    private Context mContext;
    private XRecyclerView recyclerview;
    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    private CePingDetailsAdapter mAdapter;
    /**
     * Backing list shared with the adapter; after bindEvent it is only cleared and appended in
     * place, so the adapter keeps seeing the same instance.
     */
    private List<ReportInfo> rList;
    /**
     * Page number sent with the next request. Refresh and retry reset it to 1; load-more derives
     * it from how many rows are already loaded.
     */
    private int page = 1;
    private String report_id;

    /**
     * The id goes into the arguments Bundle rather than a field, so initUI can read it back even
     * after the system recreates the fragment.
     */
    public static YongHuCPFragment newInstance(String report_id) {
        YongHuCPFragment f = new YongHuCPFragment();
        Bundle bundle = new Bundle();

        bundle.putString("report_id", report_id);
        f.setArguments(bundle);
        // 返回该fragment对象
        return f;
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // Kept for the layout manager, adapter, intents and string lookups made later.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.base_xrecyclerview,container,false);
        initUI();
        bindEvent();
        return mView;
    }

    @Override
    protected void initUI() {
        // Without arguments report_id falls back to an empty string, so the request still carries
        // the key.
        if(getArguments() != null){
            report_id = getArguments().getString("report_id");
        }else{
            report_id = "";
        }
        recyclerview = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                page = 1;
                getdata();
            }

            @Override
            public void onLoadMore() {
                // PageUtil.getPage turns the number of rows already held into the next page
                // number; rList exists because bindEvent creates it.
                page = PageUtil.getPage(rList.size());
                getdata();
            }
        });
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                // Retry hides the message view, shows the spinner and starts again from page 1.
                view_base_netmessage.setVisibility(View.GONE);
                page = 1;
                showLoading(base_progress, progress_image);
                getdata();
            }
        });
    }

    @Override
    protected void bindEvent() {
        page = 1;
        if(rList == null){
            rList = new ArrayList<>();
        }
        // mCallBack is a field initializer, so it is already set when the adapter receives it
        // here.
        mAdapter = new CePingDetailsAdapter(mContext,rList,mCallBack);
        recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, XiTongDetaislUI.class);
                // The detail screen gets flag 1 and the tapped row's report_id.
                intent.putExtra("flag",1);
                String id = rList.get(position).getReport_id();
                intent.putExtra("report_id",id);
                startActivity(intent);
            }
        });
        showLoading(base_progress, progress_image);
        getdata();
    }

    private void getdata() {
        // When offline, no request is made and the network error view is shown at once.
        if (NetUtils.hasNetwork(mContext)) {

            Map<String, String> map = new HashMap<>();
            map.put("service", "home.memberReprot");
            map.put("report_id",report_id);
            map.put("page", String.valueOf(page));
            // The answer is read by the page it was asked for, which a later request may change.
            final int nowPage = page;
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String  reports = obt.optJSONObject("data").optString("reports");
                        List<ReportInfo>  rl = FastJsonTools.getBeans(reports, ReportInfo.class);
                        // A first-page answer replaces the list, and later pages append to it.
                        if (nowPage == 1)
                            rList.clear();
                        if(rl != null && rl.size()>0){
                            // Fewer than 10 rows is treated as the last page. For example, 7 rows
                            // disables load-more and exactly 10 keeps it on. A null or empty
                            // result also disables it.
                            if (rl.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            rList.addAll(rl);
                        }else{
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        mAdapter.notifyDataSetChanged();
                        nodata();
                    } else {
                        // A ret other than 200 hides the list and shows the service error, leaving
                        // rList unchanged.
                        recyclerview.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(mContext.getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    recyclerview.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(mContext.getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancellation, so the spinner and the refresh
                    // header stop in each case.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    /**
     * Chooses between the list and the empty view from the row count after each successful answer.
     */
    private void nodata() {
        if (rList.size() < 1) {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty();
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter hook for a tap on a row's member area. Logged-in users open that member's home page
     * with its member_id; other users get the login dialog.
     */
    CePingDetailsAdapter.CePingCallBack mCallBack = new CePingDetailsAdapter.CePingCallBack() {
        @Override
        public void jump2Zhuye(int position) {
            if (MyApplication.getInstance().isLogin()) {
                String id = rList.get(position).getMember_id();
                Intent intentDT = new Intent(mContext, AreaPersonHome.class);
                intentDT.putExtra("member_id", id);
                startActivity(intentDT);
            } else {
                BaseDialogs.showLogin(getActivity());
            }
        }
    };
}
