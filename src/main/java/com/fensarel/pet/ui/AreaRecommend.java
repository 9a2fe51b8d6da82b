/*
 * Shows a paged list of recommended members and lets the signed-in user follow or unfollow any of
 * them. It reuses the fans screen's layout, adapter and FansInfo beans, and follows the same flow:
 * onCreate runs initUI and then bindEvent, which hands fList to the adapter and starts the first
 * getData load. getData posts community.userCommend for the current page, replaces or extends
 * fList, and turns load-more on or off from the batch size. Every item click goes through
 * controlFollow, which updates that member's relation in fList once the server accepts the change.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.FansInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class AreaRecommend extends BaseUI implements View.OnClickListener {
    /**
     * Page number sent with each request. Refresh sets it to 1, and load-more derives it from the
     * loaded item count.
     */
    private int page = 1;

    private XRecyclerView recyclerview;
    private com.fensarel.pet.adapter.AreaPersonFensiAdapter mAdapter;
    /**
     * The list instance handed to the adapter. getData and controlFollow change it in place and
     * then call notifyDataSetChanged.
     */
    private List<FansInfo> fList;

    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    private ImageButton btn_back;
    private TextView tv_title;
    /**
     * Progress dialog for follow toggles. It is built on the first toggle and reused after that.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the fans screen layout, so the same view ids are looked up in initUI.
        setContentView(R.layout.activity_area_person_fensi);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));

        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);

        tv_title.setText("推荐关注");
        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);

        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        // Load-more stays off until getData receives a full batch of 10.
        recyclerview.setLoadingMoreEnabled(false);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        // The null check keeps any existing list, so the adapter is always built over the current
        // items.
        if (fList == null) {
            fList = new ArrayList<>();
        }
        mAdapter = new com.fensarel.pet.adapter.AreaPersonFensiAdapter(this, fList);
        recyclerview.setAdapter(mAdapter);
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, so getData clears fList before adding the new batch.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // PageUtil turns the number of loaded items into the next page to request.
                page = PageUtil.getPage(fList.size());
                getData();
            }
        });
        mAdapter.setOnItemClickLitener(new com.fensarel.pet.utils.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Unlike the fans screen, any tap on a row goes to controlFollow when signed in,
                // whichever view inside the row was hit.
                if (MyApplication.getInstance().isLogin()) {
                    controlFollow(position);
                } else {
                    BaseDialogs.showLogin(AreaRecommend.this);
                }
            }
        });

        // The spinner covers the initial load. onFinished, or the no-network branch, hides it.
        showLoading(base_progress, progress_image);
        getData();
    }

    private void getData() {
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.userCommend");

            // member_id is sent only for a signed-in user. page is sent in every case.
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            map.put("page", String.valueOf(page));
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only ret 200 updates the list. Other values show the service-error view and
                    // keep the current items.
                    if (response.optInt("ret") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // The recommended members arrive as a JSON string under data.members and
                        // are parsed into FansInfo beans.
                        String members = data.optString("members");
                        List<FansInfo> beans = FastJsonTools.getBeans(members, FansInfo.class);
                        // Page 1 replaces the list, and later pages append to it.
                        if (page == 1) {
                            fList.clear();
                        }
                        if (beans != null && beans.size() > 0) {
                            // A batch under 10 is taken as the last page. For example, 3 items
                            // turns load-more off, 10 turns it on, and a null or empty batch turns
                            // it off.
                            if (beans.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            fList.addAll(beans);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Updates the empty message after the list has changed.
                        nodata();
                    } else {
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed request keeps the current list and shows the service-error message.
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancellation, ending the spinner and
                    // the refresh/load-more state.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {
            // No request is sent here, so the spinner is hidden directly and the network-error
            // message is shown instead.
            hideLoading(base_progress, progress_image);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    private void nodata() {
        if (fList != null && fList.size() > 0) {
            view_base_netmessage.setVisibility(View.GONE);
        } else {
            view_base_netmessage.setVisibility(View.VISIBLE);
            // Uses the no-argument showEmpty, unlike the fans screen, which passes its own text.
            view_base_netmessage.showEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Follows or unfollows the member at the given list position.
     */
    private void controlFollow(final int position) {
        // The relation at position picks the service before the request. The callback reads it
        // again to update the item and to choose the failure text.
        if (NetUtils.hasNetwork(this)) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            // A relation of 1 or 2 sends cancelFollow. Any other value sends addFollow.
            if ((fList.get(position).getMember_relation() == 1) || (fList.get(position).getMember_relation() == 2)) {
                map.put("service", "community.cancelFollow");
            } else {
                map.put("service", "community.addFollow");
            }
            // getUserInfo is called without a check. This relies on the click handler having
            // confirmed isLogin first.
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("follow_id", fList.get(position).getMember_id());
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    LogUtil.e("--->>" + response.toString());
                    if (response.optInt("ret") == 200) {
                        // On success, an unfollow sets the relation to 0. A follow stores the
                        // member_relation returned under data.
                        if ((fList.get(position).getMember_relation() == 1) || (fList.get(position).getMember_relation() == 2)) {
                            fList.get(position).setMember_relation(0);
                        } else {
                            int member_relation = response.optJSONObject("data").optInt("member_relation");
                            fList.get(position).setMember_relation(member_relation);
                        }

                        mAdapter.notifyDataSetChanged();

                    } else {
                        // The stored relation is unchanged on failure, so it still tells which
                        // action failed.
                        if ((fList.get(position).getMember_relation() == 1) || (fList.get(position).getMember_relation() == 2)) {
                            ToastUtils.showError(AreaRecommend.this, response, "取消关注失败");
                        } else {
                            ToastUtils.showError(AreaRecommend.this, response, "关注失败");
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaRecommend.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // The dialog is dismissed after success, error or cancellation.
                    loadingDialog.dismiss();
                }
            });
        } else {
            // Without network no request is sent and nothing in fList changes.
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }
}
