/*
 * Shows the community feed: a header with the day's topic and a horizontal row of topic labels,
 * then a two-column staggered list of posts for the "follow" or "recommend" tab, with
 * pull-to-refresh, paging, likes and a pop-out publish menu. getData loads the header from
 * community.index, and its onFinished then calls getListData, which loads one page of
 * community.dynamicList for the current index and page. getListData, getData and controlPraise all
 * store their request in the one mCancelable handle, and getListData cancels whatever that handle
 * holds before it starts. A broadcast only sets isUpdate, and the reload waits until the fragment
 * is resumed or shown again. onCreateView must run initUI before scrollListener and bindEvent,
 * because both use the views that initUI finds.
 */
package com.fensarel.pet.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaFragmentAdapter;
import com.fensarel.pet.adapter.AreaFragmentHuatiAdapter;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.bean.AreaInfo;
import com.fensarel.pet.bean.AreaTopic;
import com.fensarel.pet.ui.AreaDongtaiDetail;
import com.fensarel.pet.ui.AreaHuati;
import com.fensarel.pet.ui.AreaHuatiDetail;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.ui.AreaRecommend;
import com.fensarel.pet.ui.BianJiCGUI;
import com.fensarel.pet.ui.FaBuUI;
import com.fensarel.pet.ui.SearchUI;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.DataTypeSwitch;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.ArcMenu;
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
 * Fragment that is also the click listener for the two tabs, both search icons and the "go to
 * recommendations" link, all sent to onClick by view id.
 */
public class AreaFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private RelativeLayout rl_top;
    private ImageView iv_home_search;
    private XRecyclerView recyclerview;
    private View headerView;
    private ImageView iv_head, iv_search;
    private TextView tv_title, tv_kan, tv_zan;
    private RecyclerView rv_huati;
    private View ll_gz, ll_tj, ll_empty, tv_recommend;
    private View lineGz, lineTj;
    private TextView tv_empty;

    private AreaFragmentAdapter adapter;
    private List<AreaInfo> areaInfos;

    //推荐话题
    private AreaFragmentHuatiAdapter huatiAdapter;
    private List<AreaDynamicLabel> labels;

    private AreaTopic areaTopic;//头部信息

    /**
     * Sent as search_type: 1 gives "follow" and any other value gives "recomm"; notData also uses
     * it to pick the empty-state text.
     */
    private int index = 1;//1：关注2：推荐

    /**
     * Page number sent with the list request; a reply while it is 1 clears areaInfos first, so
     * page 1 replaces the list and later pages append to it.
     */
    private int page = 1;
    //网络状态提示
    private NetMessageView view_base_netmessage;

    private View base_progress;
    private ImageView progress_image;

    /**
     * Set by the broadcast receiver and cleared by onResume or onHiddenChanged when they start the
     * reload, so several broadcasts in a row cause one reload.
     */
    private boolean isUpdate = false;
    /**
     * Running total of vertical scroll offsets since the view was created; scrolling up lowers it
     * again.
     */
    private int mDistanceY = 0;
    /**
     * Scroll distance over which the top bar fades in; it stays 0 until the header has been laid
     * out, and then it is computed once.
     */
    private float scrollHeight = 0;

    //发布等按钮
    private ArcMenu mArcMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_area_ui, container, false);
        initUI();
        scrollListener();
        bindEvent();

        return mView;
    }

    //titlebar透明度变化
    private void scrollListener() {
        // Maps the scroll distance onto the top bar's alpha. For example, a 600px header with
        // base_126 equal to 126px gives scrollHeight 474, so after 237px of scrolling the alpha is
        // 0.5, and from 474px on it stays at 1.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mDistanceY += dy;

                // Before layout the header height is 0, so the result is negative and this check
                // runs again on the next scroll event.
                if (scrollHeight <= 0) {
                    scrollHeight = headerView.getHeight() - getResources().getDimension(R.dimen.base_126);
                }
                if (scrollHeight <= 0) {
                    return;
                }

                float alpha = mDistanceY / scrollHeight;
                // A negative total leaves the alpha at its last value; it is not reset to 0.
                if (alpha < 0) {
                    return;
                }
                if (alpha < 1) {
                    rl_top.setAlpha(alpha);
                } else {
                    rl_top.setAlpha(1);
                }
            }
        });
    }

    @Override
    protected void initUI() {
        recyclerview = (XRecyclerView) mView.findViewById(R.id.recyclerview);
        recyclerview.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_f3f2f2));
        base_progress = mView.findViewById(R.id.base_progress);
        progress_image = (ImageView) mView.findViewById(R.id.progress_image);
        rl_top = (RelativeLayout) mView.findViewById(R.id.rl_top);
        iv_home_search = (ImageView) mView.findViewById(R.id.iv_home_search);
        view_base_netmessage = (NetMessageView) mView.findViewById(R.id.view_base_netmessage);

        // Two columns laid out as a vertical staggered grid, so posts of different heights pack
        // together.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);

        mArcMenu = (ArcMenu) mView.findViewById(R.id.id_menu);

        // The header is inflated apart from the list and added through addHeaderView, so its views
        // scroll with the list and its height sets scrollHeight.
        headerView = View.inflate(getActivity(), R.layout.fragment_area_ui_head, null);

        iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_kan = (TextView) headerView.findViewById(R.id.tv_kan);
        tv_zan = (TextView) headerView.findViewById(R.id.tv_zan);
        rv_huati = (RecyclerView) headerView.findViewById(R.id.rv_huati);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_huati.setLayoutManager(linearLayoutManager1);
        iv_search = (ImageView) headerView.findViewById(R.id.iv_search);
        ll_gz = headerView.findViewById(R.id.ll_gz);
        lineGz = headerView.findViewById(R.id.lineGz);
        ll_tj = headerView.findViewById(R.id.ll_tj);
        lineTj = headerView.findViewById(R.id.lineTj);
        ll_empty = headerView.findViewById(R.id.ll_empty);
        tv_empty = (TextView) headerView.findViewById(R.id.tv_empty);
        tv_recommend = headerView.findViewById(R.id.tv_recommend);

        recyclerview.addHeaderView(headerView);

        // Load-more stays off until a list reply brings a full page.
        recyclerview.setLoadingMoreEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the publish menu if it was left open when another screen came to the front.
        if (mArcMenu != null && mArcMenu.isOpen()) {
            mArcMenu.toggleMenu(300);
        }
        // Reloads the header and the list only if an update broadcast came in while the fragment
        // was in the background.
        if (isUpdate) {
            isUpdate = false;
            showLoading(base_progress, progress_image);
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in bindEvent, which uses the same activity.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    //收到更新广播后，下次显示时刷新
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks the data stale; the request is made when the fragment is next resumed or
            // shown.
            isUpdate = true;
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);//如果为false 已经显示
        // Same handling as onResume, for when the fragment is switched back into view with
        // show/hide instead of being resumed.
        if (!hidden) {
            if (mArcMenu != null && mArcMenu.isOpen()) {
                mArcMenu.toggleMenu(300);
            }
            if (isUpdate) {
                isUpdate = false;
                showLoading(base_progress, progress_image);
                getData();
            }
        }
    }

    @Override
    protected void bindEvent() {
        // Listens for the update action; any sender of that action makes the feed reload the next
        // time it appears.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");
        getActivity().registerReceiver(receiver, filter);

        // Both adapters keep these list instances, so later updates clear and refill the lists in
        // place and then notify the adapters.
        areaInfos = new ArrayList<>();
        adapter = new AreaFragmentAdapter(getActivity(), areaInfos);
        recyclerview.setAdapter(adapter);

        labels = new ArrayList<AreaDynamicLabel>();
        huatiAdapter = new AreaFragmentHuatiAdapter(getActivity(), labels);
        rv_huati.setAdapter(huatiAdapter);

        ll_gz.setOnClickListener(this);
        ll_tj.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        iv_home_search.setOnClickListener(this);
        // Does nothing until a header reply has set areaTopic; the reply to request code 0 reloads
        // everything.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != areaTopic) {
                    Intent intent = new Intent(getActivity(), AreaHuatiDetail.class);
                    intent.putExtra("topicId", areaTopic.getTopic_id());
                    intent.putExtra("tag", "今日话题");
                    startActivityForResult(intent, 0);
                }
            }
        });
        huatiAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                //推荐 进入话题
                Intent intent = new Intent(getActivity(), AreaHuati.class);
                // The position indexes straight into labels, which getData refills on each header
                // load.
                intent.putExtra("labelId", labels.get(position).getLabel_id());
                startActivity(intent);
            }
        });
        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's click view decides the action: the author area opens that member's
                // home page, the like area toggles the like, and any other view opens the post
                // detail.
                if (view.getId() == R.id.ll_info) {
                    //进入个人主页
                    if (MyApplication.getInstance().isLogin()) {
                        Intent intent = new Intent(getActivity(), AreaPersonHome.class);
                        intent.putExtra("member_id", areaInfos.get(position).getMember_id());
                        startActivity(intent);
                    } else {
                        BaseDialogs.showLogin(getActivity());
                    }
                } else if (view.getId() == R.id.ll_zan) {
                    //点赞
                    if (MyApplication.getInstance().isLogin()) {
                        controlPraise(position);
                    } else {
                        BaseDialogs.showLogin(getActivity());
                    }
                } else {
                    //进入详情
                    Intent intent = new Intent(getActivity(), AreaDongtaiDetail.class);
                    intent.putExtra("dynamicId", areaInfos.get(position).getDynamic_id());
                    startActivity(intent);
                }
            }
        });
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the header as well, and its onFinished then loads page 1
                // of the list. A load-more still running is cancelled first: getData replaces the
                // handle that getListData would cancel, and the old page must not land on page 1.
                if (mCancelable != null && !mCancelable.isCancelled()) {
                    mCancelable.cancel();
                }
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The next page is computed by PageUtil from how many posts are already loaded.
                page = PageUtil.getPage(areaInfos.size());
                getListData();
            }
        });

        // Runs the follow branch of onClick, which selects the follow tab and starts a page-1 list
        // request before the header request below is made.
        ll_gz.performClick();

        // A second scroll listener: any scroll closes an open publish menu, using a longer
        // animation than a tap does.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mArcMenu.isOpen()) {
                    mArcMenu.toggleMenu(600);//关闭按钮
                }
            }
        });

        mArcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // Each menu position needs a logged-in user; positions 1 and 2 open the same
                // publish screen with a different flag, and 3 opens another screen. Any other
                // position only closes the menu.
                switch (pos) {
                    case 1:
                        if (MyApplication.getInstance().isLogin()) {
                            Intent intent1 = new Intent(getActivity(), FaBuUI.class);
                            intent1.putExtra("flag", 1);
                            startActivity(intent1);
                        } else {
                            BaseDialogs.showLogin(getActivity());
                        }
                        break;
                    case 2:
                        if (MyApplication.getInstance().isLogin()) {
                            Intent intent2 = new Intent(getActivity(), FaBuUI.class);
                            intent2.putExtra("flag", 2);
                            startActivity(intent2);
                        } else {
                            BaseDialogs.showLogin(getActivity());
                        }
                        break;
                    case 3:
                        if (MyApplication.getInstance().isLogin()) {
                            startActivity(new Intent(getActivity(), BianJiCGUI.class));
                        } else {
                            BaseDialogs.showLogin(getActivity());
                        }
                        break;
                }
                if (mArcMenu.isOpen()) {
                    mArcMenu.toggleMenu(300);//关闭按钮
                }
            }
        });
        // First load: the header request's onFinished then loads the list for the tab selected
        // above.
        showLoading(base_progress, progress_image);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both search icons share this case; search requires login, otherwise the login dialog
            // is shown.
            case R.id.iv_home_search:
            case R.id.iv_search:
                //搜索
                if (MyApplication.getInstance().isLogin()) {
                    Intent intent0 = new Intent(getActivity(), SearchUI.class);
                    intent0.putExtra("flag", 3);
                    startActivity(intent0);
                } else {
                    BaseDialogs.showLogin(getActivity());
                }
                break;
            // Switches tabs by resetting to page 1 and reloading. getListData cancels the previous
            // request, so the reply for the tab left behind cannot mix into the new tab.
            case R.id.ll_gz:
                //关注
                lineGz.setVisibility(View.VISIBLE);
                lineTj.setVisibility(View.INVISIBLE);
                index = 1;
                page = 1;
                getListData();
                // This redraws the current data at once; the new tab's posts replace it when the
                // page-1 reply clears areaInfos.
                adapter.notifyDataSetChanged();
                break;
            case R.id.ll_tj:
                //推荐
                lineGz.setVisibility(View.INVISIBLE);
                lineTj.setVisibility(View.VISIBLE);

                index = 2;
                page = 1;
                getListData();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_recommend:
                Intent intentRecommend = new Intent(getActivity(), AreaRecommend.class);
                // Request code 100: onActivityResult reloads the list when this screen returns,
                // whatever its result.
                startActivityForResult(intentRecommend, 100);
                break;
        }
    }

    //首页数据
    private void getData() {
        // Without a network the spinner is hidden and no list request follows, because only
        // onFinished chains into getListData.
        if (NetUtils.hasNetwork(getActivity())) {
            Map<String, String> map = new HashMap<>();

            map.put("service", "community.index");
            // member_id is added only when logged in, so guests get the data without it.
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            // Stores the header request in the shared handle; a later getListData cancels it if it
            // has not finished.
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    LogUtil.e(obt.toString());
                    // Any ret other than 200 leaves the header and labels as they were, but
                    // onFinished still loads the list.
                    if (obt.optInt("ret") == 200) {
                        JSONObject object = obt.optJSONObject("data");
                        String topic = object.optString("topic");
                        String dynamic_label = object.optString("dynamic_label");

                        areaTopic = FastJsonTools.getBean(topic, AreaTopic.class);
                        updateTopic();

                        // labels is cleared before the check, so an empty or unparsable label
                        // array hides the row instead of showing old labels.
                        List<AreaDynamicLabel> tempLabels = FastJsonTools.getBeans(dynamic_label, AreaDynamicLabel.class);
                        labels.clear();
                        if (tempLabels != null && tempLabels.size() > 0) {
                            labels.addAll(tempLabels);
                            huatiAdapter.notifyDataSetChanged();
                            rv_huati.setVisibility(View.VISIBLE);
                        } else {
                            rv_huati.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                // Runs after success or error, so the list loads even when the header request
                // fails; the spinner is shown again to cover that second request.
                @Override
                public void onFinished() {
                    showLoading(base_progress, progress_image);
                    getListData();
                }
            });
        } else {
            //没有网络
            hideLoading(base_progress, progress_image);
        }
    }

    //更新话题
    private void updateTopic() {
        // A null topic leaves the header views showing their earlier content.
        if (null != areaTopic) {
            ImageLoader.getInstance().displayImage(areaTopic.getCover_img(), iv_head);
            tv_title.setText(areaTopic.getTitle());
            tv_kan.setText(areaTopic.getView_num());
            tv_zan.setText(areaTopic.getPraise_num());
            String is_praise = areaTopic.getIs_praise();//0:没赞 1：赞
            // Only the string "1" counts as liked; "0", empty or null shows the plain icon.
            if (!StringUtils.isEmpty(is_praise) && is_praise.equals("1")) {
                BTDrawableUtils.setDrawable(getActivity(), R.mipmap.icon_area_detail_zan_selected, tv_zan);
            } else {
                BTDrawableUtils.setDrawable(getActivity(), R.mipmap.btn_area_fragment_head_zan, tv_zan);
            }
        }
    }

    //获取列表信息
    private void getListData() {
        // Cancels the request in the shared handle, whether it is an earlier list page, the header
        // request or a pending like, so only the newest request delivers its result.
        if (mCancelable != null && !mCancelable.isCancelled()) {
            mCancelable.cancel(); // 取消请求
        }
        if (NetUtils.hasNetwork(getActivity())) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.dynamicList");
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            if (index == 1) {
                //关注
                map.put("search_type", "follow");
            } else {
                //推荐
                map.put("search_type", "recomm");
            }
            // The page number is sent as a decimal string, for example "1".
            map.put("page", page + "");
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        JSONObject object = obt.optJSONObject("data");
                        String dynamics = object.optString("dynamics");
                        List<AreaInfo> infos = FastJsonTools.getBeans(dynamics, AreaInfo.class);
                        // The page-1 clear happens only on a successful reply, so after a failed
                        // page-1 request the old posts stay on screen.
                        if (page == 1) {
                            areaInfos.clear();
                        }
                        if (infos != null && infos.size() > 0) {
                            // Pages have 10 items: a reply with 10 or more turns load-more on,
                            // and, for example, a reply with 7 marks the last page and turns it
                            // off.
                            if (infos.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            areaInfos.addAll(infos);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }

                        // Notifies the adapter even when nothing was added, so a cleared page 1
                        // shows as empty and notData can show the empty view.
                        adapter.notifyDataSetChanged();
                        notData();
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
                    hideLoading(base_progress, progress_image);
                    // Ends both the pull-to-refresh and load-more indicators, after success, error
                    // or a ret other than 200.
                    recyclerview.refreshComplete();
                }
            });
        } else {
            //没有网络
            hideLoading(base_progress, progress_image);
        }
    }

    //判断数据
    private void notData() {
        // An empty list shows the empty panel on a white background, and a non-empty one hides it
        // and restores the grey.
        if (areaInfos.size() > 0) {
            ll_empty.setVisibility(View.GONE);
            recyclerview.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_f3f2f2));
        } else {
            ll_empty.setVisibility(View.VISIBLE);
            recyclerview.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.base_white));

            // The follow tab's empty state also shows the link to recommendations, which the
            // recommend tab does not need.
            if (index == 1) {
                tv_empty.setText("您还没有关注人");
                tv_recommend.setVisibility(View.VISIBLE);
            } else {
                tv_empty.setText("暂无推荐内容");
                tv_recommend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created the first time it is needed and then reused for every like request.
     */
    private Dialog loadingDialog;

    //点赞
    private void controlPraise(final int position) {
        if (NetUtils.hasNetwork(getActivity())) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(getActivity());
            }
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            // The current flag picks the call: "1" sends cancelPraise, any other value sends
            // addPraise.
            if (areaInfos.get(position).getIs_praise().equals("1")) {//已赞,取消赞
                map.put("service", "community.cancelPraise");
            } else {//没赞
                map.put("service", "community.addPraise");
            }
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("record_type", "dynamic");
            map.put("record_id", areaInfos.get(position).getDynamic_id());

            // Shares the handle with the list requests, so a tab switch or refresh before the
            // reply arrives cancels this like.
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        // The entry is changed only after the server accepts it. For example, a
                        // liked post with "12" becomes "0" and "11", and an unliked one with "12"
                        // becomes "1" and "13".
                        if (areaInfos.get(position).getIs_praise().equals("1")) {
                            //已赞--->没赞
                            areaInfos.get(position).setIs_praise("0");
                            int praiseNum = DataTypeSwitch.strToInt(areaInfos.get(position).getPraise_num()) - 1;
                            areaInfos.get(position).setPraise_num(String.valueOf(praiseNum));
                        } else {
                            //没赞--->已赞
                            areaInfos.get(position).setIs_praise("1");
                            int praiseNum = DataTypeSwitch.strToInt(areaInfos.get(position).getPraise_num()) + 1;
                            areaInfos.get(position).setPraise_num(String.valueOf(praiseNum));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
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
                    // Dismisses the shared dialog that controlPraise showed before the request
                    // started.
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(getActivity(), getString(R.string.net_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 comes back from the recommendations screen and reloads the list with the current tab
        // and page, whatever the result.
        if (requestCode == 100) {
            getListData();
        } else if (requestCode == 101) {
            // RESULT_OK replays the header search icon's click, so the login check in onClick
            // still applies.
            if (resultCode == Activity.RESULT_OK) {
                iv_search.performClick();
            }
        } else if (requestCode == 0) {
            // 0 comes back from the topic detail opened through iv_head; only RESULT_OK reloads
            // the header and then the list.
            if (resultCode == Activity.RESULT_OK) {
                showLoading(base_progress, progress_image);
                getData();
            }
        }
    }
}
