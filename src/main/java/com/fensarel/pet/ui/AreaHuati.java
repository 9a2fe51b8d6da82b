/*
 * Android screen that lists the posts tagged with one label, taken from the "labelId" intent
 * extra, in a two-column staggered grid below a header that holds the label's image and intro.
 * bindEvent builds the adapter over the shared areaInfos list and starts the first getListData
 * request. Each successful response refreshes the header through updateHead and then either
 * replaces the list (page 1) or appends to it. Scrolling fades in the top bar over the header
 * image's height. Tapping a post can open the poster's home, toggle a praise through
 * controlPraise, or open the post detail; the first two need a login.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaFragmentAdapter;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.bean.AreaInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.DataTypeSwitch;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.ShareUtils;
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

/**
 * 话题
 */
public class AreaHuati extends BaseUI implements View.OnClickListener {
    private View fl_top;
    private ImageButton btn_back, btn_right1;
    private TextView tv_title, tv_intro;
    private XRecyclerView recyclerview;
    private AreaFragmentAdapter adapter;

    private View base_progress;
    private ImageView progress_image, iv_image;
    private NetMessageView view_base_netmessage;
    /**
     * Sum of every dy seen by the scroll listener, so it holds the net vertical offset since
     * creation; a refresh never resets it.
     */
    private int mDistanceY = 0;
    /**
     * Distance over which the top bar fades in. It stays 0 until it can be computed from the
     * laid-out header image.
     */
    private float scrollHeight = 0;
    private String labelId;
    /**
     * Page sent with the next list request; 1 means the response replaces the list instead of
     * extending it.
     */
    private int page = 1;
    /**
     * Label from the latest successful response; it stays null until then, and the share button
     * checks for that.
     */
    private AreaDynamicLabel dynamicLabel;
    private Dialog loadingDialog;
    /**
     * The adapter holds this same list, and getListData and controlPraise change it in place
     * before notifying the adapter, so it must never be replaced by a new list.
     */
    private List<AreaInfo> areaInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_huati);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run before bindEvent, because bindEvent attaches listeners and the adapter
        // to the views found here.
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        fl_top = findViewById(R.id.fl_top);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        btn_right1 = (ImageButton) findViewById(R.id.btn_right1);
        btn_right1.setVisibility(View.GONE);
        btn_right1.setImageResource(R.mipmap.icon_share);
        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setBackgroundColor(ContextCompat.getColor(this, R.color.black_f3f2f2));
        recyclerview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);


        // The header is added to the list, so it scrolls with the posts; the height of its image
        // drives the top-bar fade.
        View headerView = View.inflate(this, R.layout.activity_area_huati_head, null);
        iv_image = (ImageView) headerView.findViewById(R.id.iv_image);
        tv_intro = (TextView) headerView.findViewById(R.id.tv_intro);
        recyclerview.addHeaderView(headerView);

        // Load-more stays off until a page comes back with at least 10 posts.
        recyclerview.setLoadingMoreEnabled(false);
        // Retry from the error view restarts at page 1 and shows the full-screen spinner again.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                page = 1;
                getListData();
            }
        });
    }

    @Override
    protected void bindEvent() {
        // If the extra is missing, labelId is null and is still sent as label_id.
        labelId = getIntent().getStringExtra("labelId");
        btn_back.setOnClickListener(this);
        btn_right1.setOnClickListener(this);
        areaInfos = new ArrayList<>();
        adapter = new AreaFragmentAdapter(this, areaInfos);
        recyclerview.setAdapter(adapter);
        // The adapter's position is used directly as an index into areaInfos: ll_info opens the
        // poster's home, ll_zan toggles a praise, and any other view opens the post detail.
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.ll_info) {
                    if (MyApplication.getInstance().isLogin()) {
                        Intent intent = new Intent(AreaHuati.this, AreaPersonHome.class);
                        intent.putExtra("member_id", areaInfos.get(position).getMember_id());
                        startActivity(intent);
                    } else {
                        BaseDialogs.showLogin(AreaHuati.this);
                    }
                } else if (view.getId() == R.id.ll_zan) {
                    if (MyApplication.getInstance().isLogin()) {
                        controlPraise(position);
                    } else {
                        BaseDialogs.showLogin(AreaHuati.this);
                    }
                } else {
                    Intent intent = new Intent(AreaHuati.this, AreaDongtaiDetail.class);
                    intent.putExtra("dynamicId", areaInfos.get(position).getDynamic_id());
                    startActivity(intent);
                }
            }
        });
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                // The next page is derived from how many posts are already loaded rather than by
                // incrementing page.
                page = PageUtil.getPage(areaInfos.size());
                getListData();
            }
        });
        scrollListener();
        adapter.notifyDataSetChanged();
        // The spinner shown here is hidden by getListData, in onFinished or in its no-network
        // branch.
        showLoading(base_progress, progress_image);
        getListData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right1:
                // Until a label has loaded there is nothing to share.
                if (dynamicLabel == null) {
                    break;
                }
                // The share link carries the current member id, so login is required; the image is
                // the label's first file name, or an empty string when it has none.
                if (MyApplication.getInstance().isLogin()) {
                    String title = dynamicLabel.getLabel_name();
                    String des = dynamicLabel.getLabel_intro();
                    String img = "";
                    if (dynamicLabel.getImages() != null && dynamicLabel.getImages().size() > 0) {
                        img = dynamicLabel.getImages().get(0).getFile_name();
                    }
                    ShareUtils.showShareDialog(this, Config.HOST_URL + "index.php?r=post/dynamic&id="
                                    + dynamicLabel.getLabel_id() + "&member_id="
                                    + MyApplication.getInstance().getUserInfo().getMember_id(),
                            title, img, des);
                } else {
                    BaseDialogs.showLogin(this);
                }
                break;
        }
    }

    // 滚动监听
    private void scrollListener() {
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with iv_image 600 px high and base_126 at 126 px, scrollHeight is 474.
                // At 237 px scrolled, alpha is 0.5, giving a half-visible bar with a white title
                // and the video back icon. At 474 px or more, the bar is opaque with a dark title
                // and the normal back icon.
                mDistanceY = mDistanceY + dy;

                // Before layout the image height is 0, so the result is negative and is recomputed
                // on later scrolls.
                if (scrollHeight <= 0)
                    scrollHeight = iv_image.getHeight() - getResources().getDimension(R.dimen.base_126);

                if (scrollHeight <= 0) return;

                float alpha = mDistanceY / scrollHeight;

                // A negative offset leaves the bar as it is.
                if (alpha < 0) return;
                if (alpha < 1) {
                    fl_top.setAlpha(alpha);
                    tv_title.setTextColor(ContextCompat.getColor(AreaHuati.this, R.color.base_white));
                    btn_back.setImageResource(R.mipmap.btn_video_back);
                } else {
                    fl_top.setAlpha(1);
                    tv_title.setTextColor(ContextCompat.getColor(AreaHuati.this, R.color.black_333333));
                    btn_back.setImageResource(R.mipmap.btn_back);
                }
            }
        });
    }

    /**
     * Requests one page of posts for labelId; member_id is added only when logged in.
     */
    private void getListData() {
        if (NetUtils.hasNetwork(this)) {
            final Map<String, String> map = new HashMap<>();
            map.put("service", "community.dynamicList");
            if (MyApplication.getInstance().isLogin())
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("search_type", "label");
            map.put("label_id", labelId);
            map.put("page", String.valueOf(page));
            // Each request overwrites mCancelable, so it refers only to the latest request.
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    LogUtil.e(obt.toString());
                    // Only ret 200 counts as success; the label under the response key "lable" is
                    // parsed and the header refreshed on every page, not just the first.
                    if (obt.optInt("ret") == 200) {
                        JSONObject object = obt.optJSONObject("data");
                        String label = object.optString("lable");
                        dynamicLabel = FastJsonTools.getBean(label, AreaDynamicLabel.class);
                        updateHead();
                        String dynamics = object.optString("dynamics");
                        List<AreaInfo> infos = FastJsonTools.getBeans(dynamics, AreaInfo.class);
                        // Clearing only on page 1 makes pull-to-refresh replace the list while
                        // later pages append.
                        if (page == 1)
                            areaInfos.clear();
                        if (infos != null && infos.size() > 0) {
                            // Fewer than 10 posts is treated as the last page: 7 posts turn
                            // load-more off, 10 leave it on. An empty or unparsable list also
                            // turns it off.
                            if (infos.size() < 10)
                                recyclerview.setLoadingMoreEnabled(false);
                            else
                                recyclerview.setLoadingMoreEnabled(true);
                            areaInfos.addAll(infos);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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
                    recyclerview.loadMoreComplete();
                }
            });
        } else {
            // With no network no request is made; the spinner and both pull states end and the
            // offline message is shown.
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete();
            recyclerview.loadMoreComplete();
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * Sets the title and intro from the label, hiding the intro when it is empty; the image is
     * loaded only when the label has images, otherwise the previous one stays.
     */
    private void updateHead() {
        if (dynamicLabel != null) {
            tv_title.setText(dynamicLabel.getLabel_name());
            if (TextUtils.isEmpty(dynamicLabel.getLabel_intro())) {
                tv_intro.setVisibility(View.GONE);
            } else {
                tv_intro.setText(dynamicLabel.getLabel_intro());
                tv_intro.setVisibility(View.VISIBLE);
            }

            if (dynamicLabel.getImages() != null && dynamicLabel.getImages().size() > 0) {
                ImageLoader.getInstance().displayImage(dynamicLabel.getImages().get(0).getFile_name(), iv_image);
            }
        }
    }

    /**
     * Chooses cancelPraise or addPraise from whether the post's is_praise is "1"; the progress
     * dialog is created once and reused. It is called only for a logged-in user, since the member
     * id is read here.
     */
    private void controlPraise(final int position) {
        if (NetUtils.hasNetwork(this)) {
            if (loadingDialog == null)
                loadingDialog = BaseDialogs.alertProgress(this);
            loadingDialog.show();
            final Map<String, String> map = new HashMap<String, String>();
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
                    LogUtil.e("--->>" + obt.toString());
                    if (obt.optInt("ret") == 200) {

                        // Local state flips only after a 200 reply, re-reading is_praise to pick
                        // the direction. Example: is_praise "1" with praise_num "5" becomes "0"
                        // with "4".
                        if (areaInfos.get(position).getIs_praise().equals("1")) {
                            areaInfos.get(position).setIs_praise("0");
                            int praiseNum = DataTypeSwitch.strToInt(areaInfos.get(position).getPraise_num()) - 1;
                            areaInfos.get(position).setPraise_num(String.valueOf(praiseNum));
                        } else {
                            areaInfos.get(position).setIs_praise("1");
                            int praiseNum = DataTypeSwitch.strToInt(areaInfos.get(position).getPraise_num()) + 1;
                            areaInfos.get(position).setPraise_num(String.valueOf(praiseNum));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the state is unchanged, so it still selects the right
                        // message: cancel failed or praise failed.
                        if (areaInfos.get(position).getIs_praise().equals("1")) {
                            ToastUtils.showError(AreaHuati.this, obt, "取消点赞失败");
                        } else {
                            ToastUtils.showError(AreaHuati.this, obt, "点赞失败");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaHuati.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Dismissed on every outcome, since onFinished follows success, error and
                    // cancel alike.
                    loadingDialog.dismiss();
                }
            });

        } else {
            // Without a network no dialog is shown and no request is made; only a toast appears.
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }
}
