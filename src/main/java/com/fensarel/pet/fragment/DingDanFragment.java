/*
 * Shows the member's orders for one order status in a pull-to-refresh list, loaded page by page
 * from the "order.list" service. newInstance puts the status in the arguments. onCreateView runs
 * initUI to find views and attach listeners, then bindEvent to attach the adapter and start the
 * first fetch. Fetches go through getdata, whose callback replaces or extends the shared dList
 * before nodata switches between the list and the empty or error view. Row actions come back from
 * the adapter through mCallBack; a confirmed cancel posts "order.cancel" in quXiao and patches the
 * row locally.
 */
package com.fensarel.pet.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.DingDanAdapter;
import com.fensarel.pet.bean.DingDanBean;
import com.fensarel.pet.ui.DingDanDetailsUI;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 * 我的订单Fragment
 */
public class DingDanFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so it is available by the time initUI and
     * getdata use it.
     */
    private Context mContext;
    private View mView;


    private PullToRefreshListView ptrg_base;
    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same instance.
     */
    private ArrayList<DingDanBean> dList;
    /**
     * Sent to the server as order_status; read from the arguments in initUI and left as "" when
     * there are no arguments.
     */
    private String type = "";
    /**
     * Page sent with the next request; page 1 means the response replaces the list, any other page
     * appends to it.
     */
    private int page = 1;
    private DingDanAdapter mAdapter;
    private Dialog mDialog;
    /**
     * Holds the fragment weakly, so queued refresh messages do not keep a detached fragment alive.
     */
    private myHandler mHandler = new myHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The "type" key written here is the one initUI reads back into the type field.
     */
    public static DingDanFragment newInstance(String type) {
        DingDanFragment f = new DingDanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.base_listview, container, false);
        initUI();
        bindEvent();
        return mView;
    }

    @Override
    protected void initUI() {
        mDialog = BaseDialogs.alertProgress(getActivity());
        Bundle b = getArguments();
        // Falls back to "" only when no Bundle was set, so a fragment built without newInstance
        // requests with an empty status.
        type = b != null ? b.getString("type") : "";
        ptrg_base = (PullToRefreshListView) mView.findViewById(R.id.ptrg_base);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page), handled by
        // the OnRefreshListener2 below.
        ptrg_base.setMode(PullToRefreshBase.Mode.BOTH);
        base_progress = mView.findViewById(R.id.base_progress);
        // The first proxy covers only the header (pull-down) labels and the second only the footer
        // (pull-up) labels, so each gets its own last-updated text.
        ILoadingLayout startLabels = ptrg_base.getLoadingLayoutProxy(true, false);
        startLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());
        ILoadingLayout endLabels = ptrg_base.getLoadingLayoutProxy(false, true);
        endLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        ptrg_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DingDanDetailsUI.class);
                // The pull-to-refresh ListView puts its refresh header at row 0, so a click on
                // position 1 maps to dList index 0.
                intent.putExtra("order_id", dList.get(position - 1).getOrder_id());
                startActivity(intent);
            }
        });
        // Retry from the error or empty view: hides that view, shows the spinner and repeats the
        // last request with the current page.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getdata();
            }
        });
        ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page number is derived from how many orders are already loaded.
                page = PageUtil.getPage(dList.size());
                getdata();
            }
        });
    }

    @Override
    protected void bindEvent() {
        // Resetting to page 1 makes the first response clear dList, so a recreated view does not
        // duplicate rows it already had.
        page = 1;
        if (dList == null) {
            dList = new ArrayList<>();
        }
        // mCallBack is a field initializer, so it already exists when the adapter is built here.
        mAdapter = new DingDanAdapter(mContext, mCallBack, dList);
        ptrg_base.setAdapter(mAdapter);
        showLoading(base_progress, progress_image);
        getdata();
    }

    /**
     * With no network it shows the net_error view at once and sends no request. Otherwise it posts
     * the current page and status, and the request is held in mCancelable.
     */
    private void getdata() {
        if (NetUtils.hasNetwork(mContext)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "order.list");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("order_status", type);
            map.put("page", String.valueOf(page));
            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String data = obt.optString("data");
                        List<DingDanBean> dl = FastJsonTools.getBeans(data, DingDanBean.class);
                        // Example: a pull-down sets page to 1, so old rows are dropped before the
                        // new ones are added. On a later page an empty result keeps the list and
                        // only shows a toast.
                        if (page == 1) {
                            dList.clear();
                        } else {
                            if (dl.size() < 1) {
                                ToastUtils.showShort(mContext, "暂无更多数据");
                            }
                        }
                        dList.addAll(dl);
                        mAdapter.notifyDataSetChanged();
                        nodata();
                    } else {
                        ptrg_base.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ptrg_base.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the spinner and the pull indicator are reset
                    // either way.
                    hideLoading(base_progress, progress_image);
                    ptrg_base.onRefreshComplete();
                }
            });
        } else {
            // This branch never calls onRefreshComplete, because the list is hidden in favour of
            // the error view.
            hideLoading(base_progress, progress_image);
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * Chooses the view from the list's contents after each successful load. Empty shows the "no
     * orders" message and stops the one-second refresh; non-empty shows the list and starts it.
     */
    private void nodata() {
        if (dList.size() < 1) {
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("糟糕，没有订单");
            mHandler.removeMessages(1);
        } else {
            ptrg_base.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Adapter positions index dList directly, with no header offset, unlike the item click
     * listener above.
     */
    DingDanAdapter.DingDanCallBack mCallBack = new DingDanAdapter.DingDanCallBack() {

        @Override
        public void quxiaoCallBack(final int position) {
            // Orders with an empty id are ignored, and the network is checked before the confirm
            // dialog so an offline tap only shows a toast.
            if (!StringUtils.isEmpty(dList.get(position).getOrder_id())) {
                if (NetUtils.hasNetwork(mContext)) {
                    BaseDialogs.showTwoBtnDialog(getActivity(), "确认取消订单", "", new BaseDialogs.DialogClickListener() {
                        @Override
                        public void confirm() {
                            // The progress dialog is dismissed in quXiao's onFinished, whatever
                            // the outcome of the request.
                            mDialog.show();
                            quXiao(position, dList.get(position).getOrder_id());
                        }

                        @Override
                        public void cancel() {

                        }
                    });

                } else {
                    ToastUtils.showShort(mContext, getString(R.string.net_error));
                }
            }
        }

        @Override
        public void zhiFuCallBack(int position) {
            ToastUtils.showShort(mContext, "支付");
        }

        @Override
        public void chaKanddCallBack(int position) {
            Intent intent = new Intent(mContext, DingDanDetailsUI.class);
            intent.putExtra("order_id", dList.get(position).getOrder_id());
            startActivity(intent);
            // Only the entering activity slides in from the right; 0 means no exit animation.
            getActivity().overridePendingTransition(R.anim.in_from_right, 0);
        }

        @Override
        public void chaKanwlCallBack(int position) {
            ToastUtils.showShort(mContext, "查看物流");
        }

        @Override
        public void shouHuoCallBack(int position) {
            ToastUtils.showShort(mContext, "确认收货");
        }

        @Override
        public void shanChuCallBack(int position) {
            ToastUtils.showShort(mContext, "删除订单");
        }
    };

    /**
     * Refreshes the list once a second while orders are shown.
     */
    private static class myHandler extends Handler {
        WeakReference<DingDanFragment> mFragment;

        myHandler(DingDanFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DingDanFragment fragment = mFragment.get();
            if (fragment != null) {
                // Only what == 1 is handled. Each handled message posts the next one a second
                // later, so the loop continues until nodata removes message 1 or the fragment is
                // collected.
                if (msg.what == 1) {
                    if (fragment.mAdapter != null) {
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }

    /**
     * Cancels the order on the server using the position captured when the row was tapped. On ret
     * 200 it sets that row's status to 4 in memory instead of reloading the list.
     */
    private void quXiao(final int position, String order_id) {
        Map<String, String> map = new HashMap<>();
        map.put("service", "order.cancel");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("order_id", order_id);
        mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject obt) {
                if (obt.optInt("ret") == 200) {
                    dList.get(position).setOrder_status(4);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On a non-200 reply the row is left unchanged and an error toast is shown,
                    // built from the response with the given fallback text.
                    ToastUtils.showError(mContext, obt, "取消订单失败，请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(mContext, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
