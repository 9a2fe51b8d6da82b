/*
 * Shows member search results as a vertical list from the home.search service with search_type
 * member, page by page, and lets the user follow or unfollow a member. onCreateView runs initUI to
 * find the views before bindEvent, which attaches the adapter and listeners and starts the first
 * load. The result list, keyword and page are shared by the pull listeners, two broadcast
 * receivers and getData, and each caller sets page before calling getData. A follow tap goes
 * through controlFollow, which updates that member's relation in place once the server accepts.
 */
package com.fensarel.pet.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaPersonFensiAdapter;
import com.fensarel.pet.bean.FansInfo;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.utils.BaseDialogs;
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

public class SearchUserFragment extends BaseFragment{

    private Dialog loadingDialog;

    private View mView;

    private XRecyclerView recyclerview;

    private View base_progress;

    private ImageView progress_image;

    private NetMessageView view_base_netmessage;

    /**
     * Page number of the next request. Page 1 replaces fList when its answer arrives, and higher
     * pages append.
     */
    private int page = 1;

    private List<FansInfo> fList;

    private AreaPersonFensiAdapter mAdapter;

    /**
     * Sent as search_key. It stays empty until a refresh broadcast brings a keyword.
     */
    private String keyWord="";

    public static SearchUserFragment newInstance() {
        return new SearchUserFragment();
    }

    @Nullable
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A plain vertical list, one member per row.
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);
        // Load-more starts off; getData turns it on only when a page brings ten or more members.
        recyclerview.setLoadingMoreEnabled(false);
    }

    @Override
    protected void bindEvent() {
        // An existing list instance is kept. A recreated view shows the same data object through a
        // new adapter and loads it again from page 1, which replaces it.
        page = 1;
        if (fList == null) {
            fList = new ArrayList<>();
        }
        mAdapter = new AreaPersonFensiAdapter(getActivity(), fList);
        recyclerview.setAdapter(mAdapter);

        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The next page number is derived by PageUtil from the count of loaded members, so
                // every earlier page must already be in fList.
                page = PageUtil.getPage(fList.size());
                getData();
            }
        });

        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                // Login is checked before the tapped view, so a guest gets the login dialog for
                // any tap on an item. A logged-in user's follow button toggles following, the
                // avatar opens that member's home, and other views do nothing.
                if (MyApplication.getInstance().isLogin()) {
                    if (view.getId() == R.id.btn_guanzhu) {
                        controlFollow(position);
                    } else if (view.getId() == R.id.iv_head) {
                        Intent intent = new Intent(getActivity(), AreaPersonHome.class);
                        intent.putExtra("member_id", fList.get(position).getMember_id());
                        startActivity(intent);
                    }
                } else {
                    BaseDialogs.showLogin(getActivity());
                }
            }
        });

        // The spinner is hidden in the request's onFinished, or at once in getData when there is
        // no network.
        showLoading(base_progress, progress_image);
        getData();
    }

    // The update action comes from other screens while this one is paused, so it is heard from
    // creation until onDestroy.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");
        getActivity().registerReceiver(updateReceiver, filter);
    }

    // The search broadcast is heard only while the page is resumed; onPause stops it.
    @Override
    public void onResume() {
        super.onResume();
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
     * Takes the keyword from the refresh broadcast and restarts the search from page 1.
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
     * Repeats the current search from page 1 with the keyword unchanged, so changes made on other
     * screens show up here.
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
     * Posts one home.search request of type member for the current page and keyword. A logged-in
     * user sends their member id; a guest sends "0". On ret 200, page 1 replaces fList and later
     * pages append. Any other ret, a request error or having no network hides the list and shows a
     * message in its place. onFinished stops the spinner and both pull states.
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
            map.put("search_type", "member");
            // The answer is read by the page it was asked for, which a later request may change.
            final int nowPage = page;
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override

                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String list = obt.optJSONObject("data").optString("list");
                        LogUtil.e(list);
                        List<FansInfo> fl = FastJsonTools.getBeans(list, FansInfo.class);
                        // Clearing only once the answer arrives keeps the old results visible
                        // while a refresh is in flight.
                        if (nowPage == 1) {
                            fList.clear();
                        }
                        if (fl != null && fl.size() > 0) {
                            // Ten members count as a full page. For example, 10 results allow
                            // loading more and 4 stop it, since a short page is taken as the last
                            // one.
                            if (fl.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            }else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            fList.addAll(fl);
                        }else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        mAdapter.notifyDataSetChanged();

                        // noData looks at the whole list, so an empty later page keeps the list
                        // visible when earlier pages hold members.
                        noData();
                    }else {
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
            // No request is sent here, so onFinished never runs and the spinner is hidden
            // directly.
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    /**
     * Shows the empty-result message when fList holds no members, otherwise shows the list and
     * hides any earlier message.
     */
    private void noData() {
        if (fList.size() < 1) {
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("搜索无结果");
        } else {
            recyclerview.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }

    /**
     * Follows or unfollows the member at position. A member_relation of 1 or 2 counts as followed
     * and sends cancelFollow; any other value sends addFollow, with follow_id set to that member.
     * The progress dialog is made once and reused, shown before the request and dismissed in
     * onFinished.
     */
    private void controlFollow(final int position) {
        if (NetUtils.hasNetwork(getActivity())) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(getActivity());
            }
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            if (fList.get(position).getMember_relation() == 1 || fList.get(position).getMember_relation() == 2) { // 取消关注
                map.put("service", "community.cancelFollow");
            } else {
                map.put("service", "community.addFollow");
            }
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("follow_id", fList.get(position).getMember_id());
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override

                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        if (fList.get(position).getMember_relation() == 1 || fList.get(position).getMember_relation() == 2) { // 取消关注
                            // After an accepted unfollow the relation is set to 0, the value that
                            // selects addFollow on the next tap.
                            fList.get(position).setMember_relation(0);
                        } else {
                            // After a follow, the relation comes from the server's answer rather
                            // than being fixed locally, because either 1 or 2 counts as followed.
                            // optInt gives 0 when the field is missing, which leaves the member
                            // counted as not followed.
                            int member_relation = obt.optJSONObject("data").optInt("member_relation");
                            fList.get(position).setMember_relation(member_relation);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The relation is still unchanged here, so the message matches the action
                        // that was attempted.
                        if (fList.get(position).getMember_relation() == 1 || fList.get(position).getMember_relation() == 2) { // 取消关注
                            ToastUtils.showError(getActivity(), obt, "取消关注失败");
                        } else {
                            ToastUtils.showError(getActivity(), obt, "关注失败");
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
