/*
 * Shows a paged list of members tied to a viewed profile and lets the signed-in user follow or
 * unfollow each one. The list is either that profile's fans (flag extra 0) or the members it
 * follows (flag 1). onCreate runs initUI, which reads the intent extras and finds the views, and
 * then bindEvent, which hands fList to the adapter and starts the first getData load. getData
 * posts a request for the current page, replaces fList on page 1 or appends to it otherwise, and
 * turns load-more on or off from the batch size. Item clicks either open a member's home screen or
 * go through controlFollow, which updates that member's relation in fList once the server accepts
 * the change.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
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

public class AreaPersonFensi extends BaseUI implements View.OnClickListener {
    /**
     * Page number sent with each list request. Refresh resets it to 1, and load-more recomputes it
     * from how many items are already loaded.
     */
    private int page = 1;

    private XRecyclerView recyclerview;
    private com.fensarel.pet.adapter.AreaPersonFensiAdapter mAdapter;
    /**
     * The one list instance passed to the adapter. getData clears and appends to it and
     * controlFollow edits its items, and each change is followed by notifyDataSetChanged.
     */
    private List<FansInfo> fList;

    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;
    private ImageButton btn_back;
    private TextView tv_title;
    /**
     * Chooses which list is shown: 0 for fans, 1 for follows. It comes from the "flag" extra and
     * defaults to 0. getData adds a service name only for 0 or 1, and any non-zero value gets the
     * follows title.
     */
    private int flag;
    /**
     * Id of the member whose list is shown, taken from the "be_viewed_id" extra and sent unchanged
     * with every page request.
     */
    private String viewedId;
    /**
     * Progress dialog for follow toggles. It is created on the first toggle and reused after that.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_person_fensi);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));

        // initUI must run before bindEvent, because bindEvent attaches listeners to views that
        // initUI looks up.
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        flag = getIntent().getIntExtra("flag", 0);
        viewedId = getIntent().getStringExtra("be_viewed_id");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        if (flag == 0) {
            tv_title.setText("粉丝");
        } else {
            tv_title.setText("关注");
        }
        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);

        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        // Load-more starts disabled. getData enables it only after a full batch of 10 arrives.
        recyclerview.setLoadingMoreEnabled(false);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        // The null check keeps an existing list, so the adapter is always built over whatever
        // items fList already holds.
        if (fList == null) {
            fList = new ArrayList<>();
        }
        mAdapter = new com.fensarel.pet.adapter.AreaPersonFensiAdapter(this, fList);
        recyclerview.setAdapter(mAdapter);
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, which makes getData clear fList before
                // adding the new batch.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The next page number is derived by PageUtil from the count of items already in
                // fList.
                page = PageUtil.getPage(fList.size());
                getData();
            }
        });
        mAdapter.setOnItemClickLitener(new com.fensarel.pet.utils.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both head taps and follow-button taps need a signed-in user. Without one, only
                // the login dialog is shown.
                if (MyApplication.getInstance().isLogin()) {
                    if (view.getId() == R.id.iv_head) {
                        Intent intent = new Intent(AreaPersonFensi.this, AreaPersonHome.class);
                        // Opens the tapped member's home screen, passing that row's member_id.
                        // Taps on other views in the row do nothing.
                        intent.putExtra("member_id",fList.get(position).getMember_id());
                        startActivity(intent);
                    } else if (view.getId() ==R.id.btn_guanzhu ) {
                        controlFollow(position);
                    }
                } else {
                    BaseDialogs.showLogin(AreaPersonFensi.this);
                }
            }
        });

        // The spinner is shown once for the initial load. getData hides it, either in onFinished
        // or in its no-network branch.
        showLoading(base_progress, progress_image);
        getData();
    }

    private void getData() {
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            if (flag == 0) {
                map.put("service", "community.fansList");
            } else if (flag == 1) {
                map.put("service", "Community.followList");
            }
            // member_id is added only when someone is signed in. be_viewed_id and page are sent in
            // every case.
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            map.put("be_viewed_id", viewedId);
            map.put("page", String.valueOf(page));
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only a ret of 200 counts as success. Any other ret shows the service-error
                    // view and leaves fList untouched.
                    if (response.optInt("ret") == 200) {

                        JSONObject object = response.optJSONObject("data");
                        if (flag == 0) {
                            String fans;
                            // The fans array arrives as a JSON string under data and is parsed
                            // into FansInfo beans. The follow branch below does the same with the
                            // follows key.
                            fans = object.optString("fans");
                            List<FansInfo> beans = FastJsonTools.getBeans(fans, FansInfo.class);
                            // Page 1 replaces the list, and later pages append to it.
                            if (page == 1) {
                                fList.clear();
                            }
                            if (beans != null && beans.size() > 0) {
                                // A batch shorter than 10 is treated as the last page. For
                                // example, 7 items disables load-more, 10 items enables it, and a
                                // null or empty batch disables it.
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
                        } else if (flag == 1) {
                            String follows = object.optString("follows");
                            LogUtil.e(follows);
                            List<FansInfo> beans = FastJsonTools.getBeans(follows, FansInfo.class);
                            if (page == 1) {
                                fList.clear();
                            }
                            if (beans != null && beans.size() > 0) {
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
                        }

                        // Runs after either branch and switches between the list and the empty
                        // message based on the updated fList.
                        nodata();
                    } else {
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed request leaves fList as it was and shows the service-error message
                    // over it.
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error or cancellation, so once a request is sent
                    // the spinner and the refresh/load-more state are always ended here.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {
            // No request is made in this branch, so no callback will hide the spinner or end the
            // pull-to-refresh and load-more states.
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete();
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * When fList has items the message view is hidden. When it is empty, the empty text chosen by
     * flag is shown.
     */
    private void nodata() {
        if (fList != null && fList.size() > 0) {
            view_base_netmessage.setVisibility(View.GONE);
        } else {
            view_base_netmessage.setVisibility(View.VISIBLE);
            if (flag == 0) {
                view_base_netmessage.showEmpty("暂无粉丝");
            } else {
                view_base_netmessage.showEmpty("暂无关注");
            }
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
        // The relation at position is read before the request to pick the service. It is read
        // again in the callback to update the item and to choose the failure text.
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
            // getUserInfo is called without a login check. This relies on the item-click handler
            // having checked isLogin before calling here.
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("follow_id", fList.get(position).getMember_id());
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optInt("ret") == 200) {
                        // On success, an unfollow resets the relation to 0. A follow stores
                        // whatever member_relation the server returns under data.
                        if ((fList.get(position).getMember_relation() == 1) || (fList.get(position).getMember_relation() == 2)) {
                            fList.get(position).setMember_relation(0);
                        } else {
                            int member_relation = response.optJSONObject("data").optInt("member_relation");
                            fList.get(position).setMember_relation(member_relation);
                        }

                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The failure toast is chosen by the relation still stored, since it was
                        // not changed when ret was not 200.
                        if ((fList.get(position).getMember_relation() == 1) || (fList.get(position).getMember_relation() == 2)) {
                            ToastUtils.showError(AreaPersonFensi.this, response, "取消关注失败");
                        } else {
                            ToastUtils.showError(AreaPersonFensi.this, response, "关注失败");
                        }

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaPersonFensi.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // The dialog is dismissed after success, error or cancellation alike.
                    loadingDialog.dismiss();
                }
            });
        } else {
            // Without network no request is sent and the item's relation is left unchanged.
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }
}
