/*
 * Shows search results of the dynamic kind as a two-column grid, fetched page by page from the
 * home.search service, and lets a logged-in user like or unlike a post from the grid. onCreateView
 * runs initUI to find the views before bindEvent, which builds the list and adapter, attaches the
 * listeners and starts the first load. The keyword, page number and result list are shared by the
 * pull listeners, two broadcast receivers and getData, and each caller sets page before calling
 * getData. A like tap goes through controlPraise, which changes the tapped item in place only
 * after the server accepts.
 */
package com.fensarel.pet.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaFragmentAdapter;
import com.fensarel.pet.bean.AreaInfo;
import com.fensarel.pet.ui.AreaDongtaiDetail;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.DataTypeSwitch;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class SearchDongtaiFragment extends BaseFragment implements View.OnClickListener{

    private Dialog loadingDialog;

    private View mView;

    private XRecyclerView recyclerview;

    private View base_progress;

    private ImageView progress_image;

    private NetMessageView view_base_netmessage;

    /**
     * Page number of the next request, starting at 1. When the answer arrives, page 1 replaces the
     * list and any higher page appends to it.
     */
    private int page = 1;

    private List<AreaInfo> areaInfos;

    private AreaFragmentAdapter mAdapter;

    /**
     * Sent as search_key. It stays empty until a refresh broadcast brings a keyword, so the first
     * load after creation searches with an empty key.
     */
    private String keyWord="";

    public static SearchDongtaiFragment newInstance() {
        return new SearchDongtaiFragment();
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
        recyclerview = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        // Two columns in a vertical staggered grid, so items of different heights pack without
        // lining up in rows.
        recyclerview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        // Load-more starts off; getData turns it on only when a page brings ten or more items.
        recyclerview.setLoadingMoreEnabled(false);
    }

    @Override
    protected void bindEvent() {
        // A new list is made on each view creation, loaded from page 1. The adapter shares this
        // same instance, so the clear and addAll calls on areaInfos are what the grid displays.
        page = 1;
        areaInfos = new ArrayList<>();
        mAdapter = new AreaFragmentAdapter(getActivity(), areaInfos);
        recyclerview.setAdapter(mAdapter);

        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                // Each item has three tap targets. The author area opens the author's home and the
                // like area toggles the like; both need login and show the login dialog otherwise.
                // Any other view opens the post detail, with or without login.
                if (view.getId() == R.id.ll_info) {
                    if (MyApplication.getInstance().isLogin()) {
                        Intent intent = new Intent(getActivity(), AreaPersonHome.class);
                        intent.putExtra("member_id", areaInfos.get(position).getMember_id());
                        startActivity(intent);
                    } else {
                        BaseDialogs.showLogin(getActivity());
                    }
                } else if (view.getId() == R.id.ll_zan) {
                    if (MyApplication.getInstance().isLogin()) {
                        controlPraise(position);
                    } else {
                        BaseDialogs.showLogin(getActivity());
                    }
                } else {
                    Intent intent = new Intent(getActivity(), AreaDongtaiDetail.class);
                    intent.putExtra("dynamicId", areaInfos.get(position).getDynamic_id());
                    startActivity(intent);
                }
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
                // The next page number is derived by PageUtil from how many items are loaded, so
                // it relies on every earlier page having been appended to areaInfos.
                page = PageUtil.getPage(areaInfos.size());
                getData();
            }
        });

        // The spinner shown here is hidden in the request's onFinished, or at once in getData when
        // there is no network.
        showLoading(base_progress, progress_image);
        getData();
    }

    @Override
    public void onClick(View v) {

    }

    // The update action comes from other screens while this one is paused, so it is heard from
    // creation until onDestroy.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are two separate actions. The refresh action carries a new keyword and is heard
        // only while the page is resumed; the update action repeats the current search.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.pet.refresh");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Takes the keyword from the refresh broadcast and restarts the search from page 1, showing
     * the spinner again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            keyWord = intent.getStringExtra("keyWord");
            page = 1;
            showLoading(base_progress, progress_image);
            getData();
        }

    };

    /**
     * Reloads page 1 with the current keyword unchanged, so changes made on other screens show up
     * here.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            showLoading(base_progress, progress_image);
            getData();
        }

    };

    // 当Fragment被销毁时，取消广播监听
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Posts one home.search request for the current page and keyword and merges the answer into
     * areaInfos. A logged-in user sends their member id; a guest sends "0". Any ret other than
     * 200, a request error or having no network hides the grid and shows a message in its place.
     * onFinished stops the spinner and ends both pull states.
     */
    private void getData() {
        if (NetUtils.hasNetwork(getActivity())) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "home.search");
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            } else {
                map.put("member_id", "0");
            }
            if (StringUtils.isEmpty(keyWord)) {
                map.put("search_key", "");
            }else {
                map.put("search_key", keyWord);
            }
            map.put("page", String.valueOf(page));
            map.put("search_type", "dynamic");
            // The answer is read by the page it was asked for, which a later request may change.
            final int nowPage = page;
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override

                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String list = obt.optJSONObject("data").optString("list");
                        List<AreaInfo> tempData = FastJsonTools.getBeans(list, AreaInfo.class);
                        // The list is cleared only once the answer arrives, so the old results
                        // stay on screen while a refresh is in flight.
                        if (nowPage == 1) {
                            areaInfos.clear();
                        }
                        if (tempData != null && tempData.size() > 0) {
                            // Ten items count as a full page. For example, 10 results turn
                            // load-more on and 7 turn it off, since a short page is taken as the
                            // last one.
                            if (tempData.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            }else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            areaInfos.addAll(tempData);
                        }else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        mAdapter.notifyDataSetChanged();

                        // noData checks the whole list, so an empty later page still shows the
                        // grid when earlier pages hold items.
                        noData();
                    }else {
                        // A non-200 ret hides the grid even when earlier pages are already loaded.
                        recyclerview.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showEmpty("搜索无结果");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    recyclerview.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                    recyclerview.loadMoreComplete();
                }
            });
        } else {
            // No request is sent here, so onFinished never runs and the spinner must be hidden in
            // this branch.
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    /**
     * Shows the empty-result message when the list holds no items, otherwise shows the grid and
     * hides any earlier error or empty message.
     */
    private void noData() {
        if (areaInfos.size() < 1) {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("搜索无结果");
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }





    /**
     * Toggles the like on the item at position. An is_praise of "1" sends cancelPraise and any
     * other value sends addPraise. The progress dialog is made once, reused, shown before the
     * request and dismissed in onFinished. On success the flag flips and praise_num moves by one:
     * for example, "0" with "12" likes becomes "1" with "13". Local state changes only after the
     * server accepts.
     */
    private void controlPraise(final int position) {
        if (NetUtils.hasNetwork(getActivity())) {
            if(loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(getActivity());
            }
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            if (areaInfos.get(position).getIs_praise().equals("1")) {
                map.put("service", "community.cancelPraise");
            } else {
                map.put("service", "community.addPraise");
            }
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("record_type", "dynamic");
            map.put("record_id", areaInfos.get(position).getDynamic_id());
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override

                public void onSuccess(JSONObject obt) {
                    LogUtil.e("--->>"+obt.toString());
                    if (obt.optInt("ret") == 200) {
                        // The flag has not been changed yet at this point, so this branch matches
                        // the service chosen when the request was built.
                        if (areaInfos.get(position).getIs_praise().equals("1")) {
                            areaInfos.get(position).setIs_praise("0");
                            int praiseNum = DataTypeSwitch.strToInt(areaInfos.get(position).getPraise_num()) - 1;
                            areaInfos.get(position).setPraise_num(String.valueOf(praiseNum));
                        }else {
                            areaInfos.get(position).setIs_praise("1");
                            int praiseNum = DataTypeSwitch.strToInt(areaInfos.get(position).getPraise_num()) + 1;
                            areaInfos.get(position).setPraise_num(String.valueOf(praiseNum));
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The failure message follows the action that was attempted, either
                        // cancelling a like or adding one.
                        if (areaInfos.get(position).getIs_praise().equals("1")) {
                            ToastUtils.showError(getActivity(), obt, "取消点赞失败");
                        } else {
                            ToastUtils.showError(getActivity(), obt, "点赞失败");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(getActivity(), getString(R.string.service_error));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(getActivity(), getString(R.string.net_error));
        }
    }

}
