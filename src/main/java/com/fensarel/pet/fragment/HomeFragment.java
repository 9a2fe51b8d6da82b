/*
 * Home screen fragment: a vertical pull-to-refresh list of recommended assessments, topped by a
 * header view that holds a banner carousel, a horizontal category strip and a single pet report
 * card. onCreateView runs initUI, scrollListener and bindEvent in that order; bindEvent builds the
 * backing lists and adapters and starts the first getData. getData posts a "home.index" request
 * with the stored pet category and, when ret is 200, refills the shared lists, the banner and the
 * report card in place. The switch button flips the stored pet_category between "1" and "2" and
 * reloads, and scrolling fades in the top bar.
 */
package com.fensarel.pet.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.HomeHengAdapter;
import com.fensarel.pet.adapter.HomeTuiJianAdapter;
import com.fensarel.pet.banner.BannerBean;
import com.fensarel.pet.banner.BannerM;
import com.fensarel.pet.bean.BaoGaoCategoryInfo;
import com.fensarel.pet.bean.BaoGaoInfo;
import com.fensarel.pet.bean.CePingInfo;
import com.fensarel.pet.ui.AllGoodsUI;
import com.fensarel.pet.ui.AreaDongtaiDetail;
import com.fensarel.pet.ui.AreaHuatiDetail;
import com.fensarel.pet.ui.CePingDetailsPingUI;
import com.fensarel.pet.ui.CePingDetailsUI;
import com.fensarel.pet.ui.CePingUI;
import com.fensarel.pet.ui.SearchUI;
import com.fensarel.pet.ui.TwoPageUI;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * iv_home_search comes from the fragment layout; the other three are found in the header view
     * inflated in initUI.
     */
    private ImageView iv_search, iv_switch, iv_home_search, iv_banner;// iv_switch切换，
    private Context mContext;
    private View mView;
    private XRecyclerView recyclerview_home;
    private RecyclerView recyclerview_horizontal;
    //推荐评测
    private HomeTuiJianAdapter mTjAdapter;
    /**
     * Shared with mTjAdapter: getData clears and refills this same list object rather than
     * replacing it, so the adapter keeps seeing current data after notifyDataSetChanged.
     */
    private List<CePingInfo> cpList;
    //banner
    private BannerM banner_home;
    //头部view
    private View headView;
    //分类的list
    private List<BaoGaoCategoryInfo> categoryInfos;
    //adapter
    private HomeHengAdapter homeHengAdapter;

    /**
     * Mirrors the stored pet_category: false when it is "1", true for anything else; bindEvent
     * sets it on creation and the switch animation flips it.
     */
    private boolean isDog = true;
    //更多评测
    private TextView tv_more_tuijian;
    /**
     * Progress dialog built in initUI, shown before the loads started by bindEvent and by the
     * switch button, and dismissed in onFinished; pull-to-refresh loads do not show it.
     */
    private Dialog mDialog;
    private RelativeLayout rl_home_baogao;
    private ImageView iv_pig;
    private TextView tv_pingtai_score, tv_yonghu_score, tv_name;
    /**
     * Id of the report shown in the header card, set by updateReport; a later load without reports
     * hides the card but leaves this value unchanged.
     */
    private String report_id;
    private RelativeLayout rl_top;//最上层,scroll滚动改变透明度
    /**
     * Sum of every dy seen by the scroll listener, so it tracks how far the list has moved from
     * its start.
     */
    private int mDistanceY = 0;//y轴滚动高度
    /**
     * Stays 0 until the first scroll after layout, when it is computed from the header height; see
     * scrollListener.
     */
    private float scrollHeight = 0;//rl_top透明度从0到1所需的滚动距离
    private View view_line;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use; initUI casts it to Activity, so this fragment must be attached to an
        // Activity.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI must run first because bindEvent attaches listeners to the views it finds and
        // shows the dialog it creates before the first getData.
        mView = inflater.inflate(R.layout.fragment_home_ui, container, false);
        initUI();
        scrollListener();
        bindEvent();
        return mView;
    }

    //获取首页数据
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "home.index");
        // With no stored category the request sends "2", the value the switch stores for dog,
        // matching the default isDog of true.
        if (StringUtils.isEmpty(SPUtils.getSharePreStr(mContext, "pet_category"))) {
            map.put("pet_category", "2");
        } else {
            map.put("pet_category", SPUtils.getSharePreStr(mContext, "pet_category"));
        }
        // member_id is only sent for a logged-in user.
        if (MyApplication.getInstance().isLogin())
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());

        // The returned handle is kept in mCancelable, a field inherited from BaseFragment.
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // Any other ret, and any error or cancellation, leaves the current list, banner
                // and report card untouched; onFinished still runs.
                if (obt.optInt("ret") == 200) {
                    JSONObject object = obt.optJSONObject("data");
                    String assess = object.optString("assess");
                    String banner = object.optString("banner");
                    String report_category = object.optString("report_category");
                    String reports = object.optString("reports");
                    //推荐评测
                    List<CePingInfo> cl = FastJsonTools.getBeans(assess, CePingInfo.class);
                    // Cleared before adding, so an empty or missing "assess" array empties the
                    // list instead of keeping the previous items.
                    cpList.clear();
                    if (cl != null && cl.size() > 0) {
                        cpList.addAll(cl);
                    }
                    mTjAdapter.notifyDataSetChanged();
                    //数据上的广告图
                    updateBanner(banner);
                    //横向分类
                    updateHeng(report_category);
                    //宠物报告
                    List<BaoGaoInfo> bgl = FastJsonTools.getBeans(reports, BaoGaoInfo.class);
                    // Only the first report in the array is shown; with none, the card and the
                    // line below it are hidden.
                    if (bgl != null && bgl.size() > 0) {
                        updateReport(bgl.get(0));
                        rl_home_baogao.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                    } else {
                        rl_home_baogao.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel; the isShowing check covers
                // refresh-triggered loads that never showed the dialog.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Ends the pull-to-refresh indicator for every load, including the ones started by
                // bindEvent and the switch button.
                recyclerview_home.refreshComplete();
            }
        });
    }

    //头部view-广告图
    private void updateBanner(String banner) {
        // The click listener is set again on every load; each banner view carries its BannerBean
        // as the view tag, and the listener reads it back.
        banner_home.setIntervalTime(5).setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerBean bean = (BannerBean) v.getTag();
                String jump_type = bean.getJump_type();
                String jump_link = bean.getJump_link();
                // jump_type picks the target: "topic", "dynamic", "web", "report" open their
                // screens with jump_link as the id or URL, "assess" needs a login and shows the
                // login dialog otherwise; an empty or unknown type does nothing.
                if (!StringUtils.isEmpty(jump_type)) {
                    switch (jump_type) {
                        case "topic":
                            Intent intentTT = new Intent(getActivity(), AreaHuatiDetail.class);
                            intentTT.putExtra("topicId", jump_link);
                            intentTT.putExtra("tag", "今日话题");
                            startActivity(intentTT);
                            break;
                        case "dynamic":
                            Intent intentDT = new Intent(getActivity(), AreaDongtaiDetail.class);
                            intentDT.putExtra("dynamicId", jump_link);
                            startActivity(intentDT);
                            break;
                        case "web":
                            Intent intentWeb = new Intent(mContext, TwoPageUI.class);
                            intentWeb.putExtra("flag", 3);
                            intentWeb.putExtra("web", jump_link);
                            startActivity(intentWeb);
                            break;
                        case "assess":
                            if (MyApplication.getInstance().isLogin()) {
                                Intent intentAS = new Intent(mContext, CePingDetailsPingUI.class);
                                intentAS.putExtra("assess_id", jump_link);
                                startActivity(intentAS);
                            } else {
                                BaseDialogs.showLogin(getActivity());
                            }
                            break;
                        case "report":
                            Intent intentRT = new Intent(mContext, CePingDetailsUI.class);
                            intentRT.putExtra("report_id", jump_link);
                            startActivity(intentRT);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // With no banner entries the carousel is hidden and a static default image takes its
        // place.
        List<BannerBean> bl = FastJsonTools.getBeans(banner, BannerBean.class);
        if (bl != null && bl.size() > 0) {
            banner_home.setVisibility(View.VISIBLE);
            iv_banner.setVisibility(View.GONE);
            banner_home.setBannerBeanList(bl).show();
        } else {
            banner_home.setVisibility(View.GONE);
            iv_banner.setVisibility(View.VISIBLE);
            iv_banner.setImageResource(R.mipmap.bg_default_heng);
        }
    }

    //头部view-宠物报告
    private void updateReport(BaoGaoInfo baoGaoInfo) {
        report_id = baoGaoInfo.getReport_id();
        ImageLoader.getInstance().displayImage(baoGaoInfo.getCover_img(), iv_pig);
        // Builds the label by concatenation, e.g. a platform score of "8.5" shows as
        // "平台评测得分：8.5分".
        tv_pingtai_score.setText("平台评测得分：".concat(baoGaoInfo.getPlatform_score())
                .concat("分"));
        tv_yonghu_score.setText("用户评测得分：".concat(baoGaoInfo.getUser_score())
                .concat("分"));
        tv_name.setText(baoGaoInfo.getTitle());
    }


    //头部view-横向
    private void updateHeng(String report_category) {
        List<BaoGaoCategoryInfo> bgcl = FastJsonTools.getBeans(report_category, BaoGaoCategoryInfo.class);
        // Cleared first so an empty category array empties the strip; the strip is hidden in that
        // case.
        categoryInfos.clear();
        if (bgcl != null && bgcl.size() > 0) {
            recyclerview_horizontal.setVisibility(View.VISIBLE);
            categoryInfos.addAll(bgcl);
        } else {
            recyclerview_horizontal.setVisibility(View.GONE);
        }
        homeHengAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initUI() {
        // The cast means mContext must be an Activity, as set in onAttach.
        mDialog = BaseDialogs.alertProgress((Activity)mContext);
        iv_home_search = (ImageView) mView.findViewById(R.id.iv_home_search);
        recyclerview_home = (XRecyclerView) mView.findViewById(R.id.recyclerview_home);
        recyclerview_home.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_f3f2f2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_home.setLayoutManager(linearLayoutManager);

        // Load-more is turned off; onLoadMore below only ends the refresh state.
        recyclerview_home.setLoadingMoreEnabled(false);
        //头部view
        headView = View.inflate(mContext, R.layout.headview_home, null);
        banner_home = (BannerM) headView.findViewById(R.id.banner_home);
        iv_search = (ImageView) headView.findViewById(R.id.iv_search);
        iv_switch = (ImageView) headView.findViewById(R.id.iv_switch);
        iv_banner = (ImageView) headView.findViewById(R.id.iv_banner);
        //报告下的线
        view_line = headView.findViewById(R.id.view_line);


        recyclerview_horizontal = (RecyclerView) headView.findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager linearLayoutManagerHORIZONTAL = new LinearLayoutManager(mContext);
        linearLayoutManagerHORIZONTAL.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_horizontal.setLayoutManager(linearLayoutManagerHORIZONTAL);
        //更多评测
        tv_more_tuijian = (TextView) headView.findViewById(R.id.tv_more_tuijian);
        //宠物报告
        rl_home_baogao = (RelativeLayout) headView.findViewById(R.id.rl_home_baogao);
        //最上层
        rl_top = (RelativeLayout) mView.findViewById(R.id.rl_top);
        //宠物报告的图片
        iv_pig = (ImageView) headView.findViewById(R.id.iv_pig);
        //宠物名字
        tv_name = (TextView) headView.findViewById(R.id.tv_name);
        //平台评测得分
        tv_pingtai_score = (TextView) headView.findViewById(R.id.tv_pingtai_score);
        //用户评测得分
        tv_yonghu_score = (TextView) headView.findViewById(R.id.tv_yonghu_score);

        // The header is added here, before bindEvent sets the adapter.
        recyclerview_home.addHeaderView(headView);
        recyclerview_home.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the same data as the first load, but without showing
                // mDialog.
                getData();
            }

            @Override
            public void onLoadMore() {
                recyclerview_home.refreshComplete();
            }
        });
    }

    private void scrollListener() {
        recyclerview_home.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mDistanceY += dy;
                // Computed lazily because the header has no height before layout: header height
                // minus the base_126 dimension. E.g. header 600px and base_126 200px give 400;
                // after 100px of scrolling alpha is 100/400 = 0.25, and from 400px on it stays 1.
                if (scrollHeight <= 0) {
                    scrollHeight = headView.getHeight() - getResources().getDimension(R.dimen.base_126);
                }
                // If the header is still too short, no fade is applied and the calculation is
                // retried on the next scroll.
                if (scrollHeight <= 0) {
                    return;
                }
                float alpha = mDistanceY / scrollHeight;
                // A negative total leaves the last alpha in place rather than setting it.
                if (alpha < 0) {
                    return;
                } else if (alpha < 1) {
                    rl_top.setAlpha(alpha);
                } else {
                    rl_top.setAlpha(1f);
                }
            }
        });
    }

    @Override
    protected void bindEvent() {
        iv_switch.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_home_search.setOnClickListener(this);
        tv_more_tuijian.setOnClickListener(this);
        rl_home_baogao.setOnClickListener(this);
        //推荐评测
        if (cpList == null) {
            cpList = new ArrayList<>();
        }
        mTjAdapter = new HomeTuiJianAdapter(mContext, 1, cpList);
        recyclerview_home.setAdapter(mTjAdapter);
        mTjAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into cpList.
                String assess_id = cpList.get(position).getAssess_id();
                Intent intent = new Intent(getActivity(), CePingDetailsPingUI.class);
                intent.putExtra("assess_id", assess_id);
                startActivity(intent);
            }
        });
        //分类的adapter
        if (categoryInfos == null) {
            categoryInfos = new ArrayList<>();
        }
        homeHengAdapter = new HomeHengAdapter(mContext, categoryInfos, new HomeHengAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, CePingUI.class);
                intent.putExtra("category_id", categoryInfos.get(position).getCategory_id());
                intent.putExtra("title", categoryInfos.get(position).getTitle());
                startActivity(intent);
            }
        });
        recyclerview_horizontal.setAdapter(homeHengAdapter);

        // Only "1" selects the cat icon; empty or any other value selects the dog icon, in line
        // with the "2" default used by getData.
        String pet_id = SPUtils.getSharePreStr(mContext, "pet_category");
        if (!StringUtils.isEmpty(pet_id) && pet_id.equals("1")) {
            isDog = false;
            iv_switch.setImageResource(R.mipmap.btn_switch_cat);
        } else {
            isDog = true;
            iv_switch.setImageResource(R.mipmap.btn_switch_dog);
        }
        // The first load shows the progress dialog; getData's onFinished dismisses it.
        mDialog.show();
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch:
                // Slides the switch down 45 over 300 ms; on the update that reaches exactly 45,
                // the end value of the animation, it flips the category, stores it, swaps the
                // icon, slides back up and reloads.
                final ValueAnimator animator = ValueAnimator.ofFloat(0, 45);
                animator.setTarget(iv_switch);
                animator.setDuration(300).start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        iv_switch.setTranslationY((float) animation.getAnimatedValue());
                        if ((float) animation.getAnimatedValue() == 45) {
                            if (isDog) {
                                isDog = false;
                                // "1" is stored for cat and "2" for dog; getData reads this
                                // preference on every request.
                                SPUtils.putSharePre(mContext, "pet_category", "1");
                                iv_switch.setImageResource(R.mipmap.btn_switch_cat);
                            } else {
                                isDog = true;
                                SPUtils.putSharePre(mContext, "pet_category", "2");
                                iv_switch.setImageResource(R.mipmap.btn_switch_dog);
                            }
                            ValueAnimator animator1 = ValueAnimator.ofFloat(45, 0);
                            animator1.setTarget(iv_switch);
                            animator1.setDuration(300).start();
                            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    iv_switch.setTranslationY((float) animation.getAnimatedValue());
                                }
                            });
                            // The reload starts at the bottom of the slide, while the return
                            // animation plays.
                            mDialog.show();
                            getData();
                        }
                    }
                });
                break;
            case R.id.iv_search:
            // Both search icons open SearchUI with flag 1.
            case R.id.iv_home_search:
                Intent intent = new Intent(mContext, SearchUI.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            case R.id.tv_more_tuijian://更多评测
                startActivity(new Intent(mContext, AllGoodsUI.class));
                break;
            case R.id.rl_home_baogao://点击宠物报告
                // Before any report has loaded report_id is null, so a tap on the card does
                // nothing.
                if (!StringUtils.isEmpty(report_id)) {
                    Intent intent1 = new Intent(mContext, CePingDetailsUI.class);
                    intent1.putExtra("report_id", report_id);
                    startActivity(intent1);
                }
                break;
        }
    }
}
