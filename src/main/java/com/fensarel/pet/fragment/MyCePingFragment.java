/*
 * Lists the current member's evaluations for one status, fetched page by page from the
 * "user.assess" service into an XRecyclerView. newInstance stores the status flag in the
 * arguments. onCreateView first runs initUI, which reads that flag and wires the retry and
 * refresh/load-more listeners, then bindEvent, which binds the adapter to mDatas and starts the
 * first load. Every load goes through getdata, which sends the current page and flag; its callback
 * clears mDatas when the request was for page 1, appends the results, and lets nodata choose
 * between the list and an empty message. page and mDatas are shared by all of these paths.
 */
package com.fensarel.pet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.HomeTuiJianAdapter;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.ui.RequestCPUI;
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

public class MyCePingFragment extends BaseFragment {


    private View mView;

    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    private String type = "";

    private List<CePingInfo> mDatas;
    private XRecyclerView recyclerview;
    private HomeTuiJianAdapter mAdapter;
    private int page = 1;
    private Context mContext;

    /**
     * The flag is kept in the arguments Bundle under "type", which the framework keeps when it
     * recreates the fragment, so initUI reads it from there and not from a field.
     */
    public static MyCePingFragment newInstance(String flag) {
        MyCePingFragment fragment = new MyCePingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_ceping_ui, container, false);
        initUI();
        bindEvent();
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for the layout manager, adapter, intents and network check; onAttach runs before
        // onCreateView, so it is set by the time initUI needs it.
        mContext = context;
    }

    @Override
    protected void initUI() {
        // Missing arguments give an empty type, which matches no case in getdata or nodata, so no
        // apply_status is sent and no empty text is set.
        type = getArguments() == null ? "" : getArguments().getString("type");

        recyclerview = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);

        // Retrying from the error view keeps the current page value instead of resetting it, so it
        // repeats the request that failed.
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
                // Going back to page 1 makes the response replace the list instead of being
                // appended to it.
                page = 1;
                getdata();
            }

            @Override
            public void onLoadMore() {
                // PageUtil works out the next page number from how many items are already loaded.
                page = PageUtil.getPage(mDatas.size());
                getdata();
            }
        });
    }

    @Override
    protected void bindEvent() {
        // bindEvent runs on every onCreateView; keeping an existing list means items loaded
        // earlier survive a recreated view.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // The adapter holds this same list object, which getdata clears and fills in place, so
        // notifyDataSetChanged is enough and mDatas must not be reassigned.
        mAdapter = new HomeTuiJianAdapter(mContext, 1, mDatas);
        recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {

            // 测评详情
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, RequestCPUI.class);
                // The click position indexes mDatas directly to pick the assess_id handed to the
                // detail screen.
                intent.putExtra("assess_id", mDatas.get(position).getAssess_id());
                intent.putExtra("flag", 0);
                startActivity(intent);
            }
        });

        showLoading(base_progress, progress_image);
        getdata();
    }

    private void getdata() {

        if (NetUtils.hasNetwork(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", "user.assess");
            map.put("page", String.valueOf(page));
            // The answer is read by the page it was asked for, which a later request may change.
            final int nowPage = page;
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            // Flags "0", "1" and "2" map to apply_status "1", "2" and "3"; for example
            // newInstance("1") asks for apply_status 2. Any other flag sends the request without
            // apply_status.
            switch (type) {
                case "0":
                    map.put("apply_status", "1");
                    break;
                case "1":
                    map.put("apply_status", "2");
                    break;
                case "2":
                    map.put("apply_status", "3");
                    break;
            }

            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // Only ret 200 counts as success; any other code hides the list and shows the
                    // service error, even when earlier pages are already loaded.
                    if (result.optInt("ret") == 200) {
                        String assess = result.optJSONObject("data").optString("assess");
                        List<CePingInfo> infos = FastJsonTools.getBeans(assess, CePingInfo.class);
                        // Clearing happens only here, after a successful answer, so a failed
                        // refresh leaves the old items in mDatas.
                        if (nowPage == 1) {
                            mDatas.clear();
                        }
                        if (infos != null && infos.size() > 0) {
                            // A page with fewer than 10 items is taken as the last one: 7 items
                            // turn load-more off, 10 keep it on, and an empty or unparsed page
                            // turns it off as well.
                            if (infos.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            mDatas.addAll(infos);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        mAdapter.notifyDataSetChanged();
                        // nodata runs after the adapter is notified, so the choice between list
                        // and empty message reflects the updated mDatas.
                        nodata();
                    } else {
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
                public void onCancelled(Callback.CancelledException cex) {
                    // A cancelled request is shown the same way as a failed one.
                    recyclerview.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the spinner and the
                    // refresh/load-more indicator stop whenever a request was actually sent.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {

            // No request was sent here, so onFinished will not run and the spinner has to be
            // hidden directly.
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }

    }


    // 如果没有评测或者申请中、申请通过、申请没通过的评测为空
    private void nodata() {
        // Called only after a successful response. A flag outside "0" to "2" makes the message
        // view visible without setting any empty text.
        if (mDatas.size() > 0) {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        } else {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            switch (type) {
                case "0":
                    view_base_netmessage.showEmpty("暂无申请中的测评");
                    break;
                case "1":
                    view_base_netmessage.showEmpty("暂无已通过的测评");
                    break;
                case "2":
                    view_base_netmessage.showEmpty("暂无未通过的测评");
                    break;
            }

        }
    }
}
