/*
 * Shows one community post, identified by the "dynamicId" intent extra, as a header with author,
 * time and text, followed by its media, labels and a paged comment list in an XRecyclerView, with
 * a bottom bar for commenting, praising and sharing. Loading is a chain: getData fetches the
 * detail, refills the images and labels lists the adapter was built over, resets page to 1 and
 * calls getCommentList, whose callback replaces or appends comments. Follow, praise and comment
 * requests change dynamicDetail and the shared lists in place and redraw only the affected views
 * instead of reloading. A broadcast with action "com.fensarel.areafrgment.update" reruns the whole
 * load while the screen exists. Each request's handle is stored in mCancelable, so that field
 * refers only to the latest request.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaHuatiDetailAdapter;
import com.fensarel.pet.bean.AreaComment;
import com.fensarel.pet.bean.AreaCommentSun;
import com.fensarel.pet.bean.AreaDynamicDetail;
import com.fensarel.pet.bean.AreaDynamicImage;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.utils.AreaDialogs;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.DataTypeSwitch;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.ShareUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.view.ReplyDialog;
import com.fensarel.pet.xrecyclerview.XRecyclerView;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 动态详情
 */
public class AreaDongtaiDetail extends BaseUI implements View.OnClickListener {

    //头部
    private ImageView iv_head;
    /**
     * Like iv_head, these header views are looked up in the header layout inflated in initUI, not
     * in the activity's content view, so they scroll with the list.
     */
    private TextView tv_name;
    private TextView tv_time;
    private Button btn_guanzhu;
    private TextView tv_content;

    //体部
    private View base_progress;
    /**
     * Passed together with base_progress to showLoading and hideLoading; base_progress's
     * visibility also serves as a "still loading" gate for the comment and praise buttons in
     * onClick.
     */
    private ImageView progress_image;
    /**
     * Created on the first follow, comment or praise request and reused afterwards; each of those
     * requests shows it and dismisses it in onFinished.
     */
    private Dialog loadingDialog;
    /**
     * Error overlay shown when the detail request fails, its data does not parse or there is no
     * network; its refresh action hides it and reloads.
     */
    private NetMessageView view_base_netmessage;
    private XRecyclerView recyclerview;

    //底部
    private TextView tv_comment;
    private FrameLayout fl_comment;
    /**
     * Comment and praise counts are shown as the strings the server sends, and are rewritten
     * locally after a comment or praise change.
     */
    private TextView tv_comment_num;
    private FrameLayout fl_praise;
    private TextView tv_praise_num;
    private FrameLayout fl_share;

    //标题栏
    private ImageButton btn_back;
    private TextView tv_title;
    private ImageButton btn_right1;

    /**
     * Read from the intent in bindEvent before the first getData; sent as dynamic_id or record_id
     * in every request and used in the share link and the report screen.
     */
    private String dynamicId;
    /**
     * 1-based comment page number sent with getCommentList; when it is 1 the response replaces the
     * comment list, otherwise it is appended.
     */
    private int page = 1;
    /**
     * Kept in a field so the listener passed to showJubao can dismiss the dialog it belongs to.
     */
    private Dialog jubaoDialog;

    /**
     * These three lists are handed to the adapter by reference, so they are only cleared and
     * refilled in place and then notifyDataSetChanged is called; assigning new lists would leave
     * the adapter showing the old ones.
     */
    private List<AreaDynamicLabel> labels;
    private List<AreaDynamicImage> images;
    private List<AreaComment> comments;
    /**
     * Null until a detail response parses, and set back to null when one does not; follow, praise
     * and header updates all read and write this object.
     */
    private AreaDynamicDetail dynamicDetail;
    private AreaHuatiDetailAdapter detailAdapter;

    /**
     * 接收刷新
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the detail and then comments from page 1; the loader
            // is shown first so the comment and praise buttons ignore taps meanwhile.
            showLoading(base_progress, progress_image);
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_dongtai_detail);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run before bindEvent, because bindEvent sets listeners and text on views,
        // header views included, that initUI looks up.
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");
        registerReceiver(receiver, filter);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_right1 = (ImageButton) findViewById(R.id.btn_right1);

        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);

        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        tv_comment = (TextView) findViewById(R.id.tv_comment);
        fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        fl_praise = (FrameLayout) findViewById(R.id.fl_praise);
        tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);
        fl_share = (FrameLayout) findViewById(R.id.fl_share);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        // Inflated with no parent and added as a recycler header, so the post's text sits above
        // all adapter items.
        View headerView = View.inflate(this, R.layout.activity_area_dongtai_detail_head, null);
        iv_head = (ImageView) headerView.findViewById(R.id.iv_head);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        btn_guanzhu = (Button) headerView.findViewById(R.id.btn_guanzhu);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        recyclerview.addHeaderView(headerView);
        // Load-more stays off until a comment page comes back with a full 10 items.
        recyclerview.setLoadingMoreEnabled(false);
        // Retry from the error overlay: hide it, show the loader and run the full
        // detail-then-comments load again.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getData();
            }
        });
    }

    @Override
    protected void bindEvent() {
        // May be null when the extra is absent; it is then sent as is in every request.
        dynamicId = getIntent().getStringExtra("dynamicId");

        tv_title.setText("动态详情");
        btn_back.setVisibility(View.VISIBLE);
        // The right title button is the report entry; its icon is set here rather than in the
        // layout.
        btn_right1.setVisibility(View.VISIBLE);
        btn_right1.setImageResource(R.mipmap.btn_jubao);

        btn_back.setOnClickListener(this);
        btn_right1.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        btn_guanzhu.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        fl_comment.setOnClickListener(this);
        fl_praise.setOnClickListener(this);
        fl_share.setOnClickListener(this);

        // The lists exist before the adapter is built because the adapter is constructed over
        // these same instances.
        images = new ArrayList<>();
        labels = new ArrayList<>();
        comments = new ArrayList<>();
        detailAdapter = new AreaHuatiDetailAdapter(this, images, labels, comments);
        recyclerview.setAdapter(detailAdapter);
        // Pull-to-refresh reloads the detail, which in turn reloads comments from page 1;
        // load-more fetches only the next comment page.
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
                // The next page number is derived from how many comments are already held, through
                // PageUtil.getPage.
                page = PageUtil.getPage(comments.size());
                getCommentList();
            }
        });

        // The adapter reports which kind of item was tapped through the view's tag: 0 is a media
        // item and 1 is a comment; any other tag does nothing.
        detailAdapter.setClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (DataTypeSwitch.objToInt(view.getTag()) == 0) {
                    // Type "2" marks a video post, where position indexes the video list and a tap
                    // past its end is ignored; any other type opens the image viewer at the tapped
                    // image.
                    if (!TextUtils.isEmpty(dynamicDetail.getType()) && dynamicDetail.getType().equals("2")) {
                        if (dynamicDetail.getVideo() != null && dynamicDetail.getVideo().size() > position) {
                            Intent intent = new Intent(AreaDongtaiDetail.this, AreaVideoPlayer.class);
                            intent.putExtra("video_url", dynamicDetail.getVideo().get(position).getFile_name());
                            startActivity(intent);
                        }
                    } else {
                        // The viewer takes ImageInfo objects, so each image is copied with only
                        // its file name.
                        List<ImageInfo> il = new ArrayList<>();
                        for (AreaDynamicImage image : images) {
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setFile_name(image.getFile_name());
                            il.add(imageInfo);
                        }
                        Intent intent = new Intent(AreaDongtaiDetail.this, PhotoEditUI.class);
                        intent.putExtra("flag", 1);
                        intent.putExtra("index", position);//图片位置
                        // The list is an ArrayList, which is Serializable, so it can travel as an
                        // intent extra.
                        intent.putExtra("image_urls", (Serializable) il);//图片列表
                        startActivity(intent);
                    }
                } else if (DataTypeSwitch.objToInt(view.getTag()) == 1) {
                    if (MyApplication.getInstance().isLogin()) {
                        // A reply needs login; position is the index of the tapped comment, and
                        // submitComment later uses it to find the parent comment's id.
                        comment(position, "回复：" + comments.get(position).getNickname() + "的评论...");
                    } else {
                        BaseDialogs.showLogin(AreaDongtaiDetail.this);
                    }
                }
            }
        });
        // First load, run once all listeners and the adapter are in place.
        showLoading(base_progress, progress_image);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right1:
                // The login check happens only after the report option in the dialog is tapped,
                // not before the dialog is shown.
                jubaoDialog = AreaDialogs.showJubao(AreaDongtaiDetail.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jubaoDialog.dismiss();
                        if (MyApplication.getInstance().isLogin()) {
                            Intent intent = new Intent(AreaDongtaiDetail.this, AreaDongtaiJubao.class);
                            intent.putExtra("dynamicId", dynamicId);
                            startActivity(intent);
                        } else {
                            BaseDialogs.showLogin(AreaDongtaiDetail.this);
                        }
                    }
                });

                break;
            case R.id.tv_comment://显示评论对话框
            case R.id.fl_comment:
                // Taps are ignored while the loader is visible; position -1 marks a top-level
                // comment on the post rather than a reply.
                if (base_progress.getVisibility() != View.VISIBLE) {
                    if (MyApplication.getInstance().isLogin()) {
                        comment(-1, "我也来说一说");
                    } else {
                        BaseDialogs.showLogin(AreaDongtaiDetail.this);
                    }
                }
                break;
            case R.id.fl_praise:
                // Praise also waits for a loaded detail, which a failed load leaves null.
                if (base_progress.getVisibility() != View.VISIBLE && dynamicDetail != null) {
                    if (MyApplication.getInstance().isLogin()) {
                        // is_praise "1" means the user already praised this post, so the tap
                        // withdraws it; any other value adds a praise.
                        if (dynamicDetail.getIs_praise().equals("1")) {
                            cancelPraise();
                        } else {
                            addPraise();
                        }
                    } else {
                        BaseDialogs.showLogin(AreaDongtaiDetail.this);
                    }
                }
                break;
            case R.id.fl_share:
                // Until the detail has loaded there is nothing to share.
                if (dynamicDetail == null) {
                    break;
                }
                // The post text serves as both the share title and the description; the image is
                // the first image's file name, or empty when the post has none.
                String title = dynamicDetail.getContent();
                String img = "";
                List<AreaDynamicImage> il = dynamicDetail.getImages();
                if (il != null && il.size() > 0) {
                    img = il.get(0).getFile_name();
                }
                // The shared link points at the post's web page, built from the host URL, the post
                // id and the author's member id.
                ShareUtils.showShareDialog(AreaDongtaiDetail.this, Config.HOST_URL + "index.php?r=post/dynamic&id=" + dynamicId + "&member_id=" + dynamicDetail.getMember_id(), title, img, title);
                break;
            case R.id.iv_head://点击头像
                // Opens the author's home page using the member id from the loaded detail.
                Intent intent = new Intent(AreaDongtaiDetail.this, AreaPersonHome.class);
                intent.putExtra("member_id", dynamicDetail.getMember_id());
                startActivity(intent);
                break;
            case R.id.btn_guanzhu:
                // Following needs login; controlFollow chooses between follow and unfollow from
                // the current relation.
                if (MyApplication.getInstance().isLogin()) {
                    controlFollow();
                } else {
                    BaseDialogs.showLogin(AreaDongtaiDetail.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取详情
     */
    private void getData() {
        // The network is checked before building the request; member_id is added only for a
        // logged-in user.
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.dynamic");
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            map.put("dynamic_id", dynamicId);
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    LogUtil.e(obt.toString());
                    // ret 200 is success; the post is the "dynamic" string inside "data", parsed
                    // into AreaDynamicDetail.
                    if (obt.optInt("ret") == 200) {
                        String dynamic = obt.optJSONObject("data").optString("dynamic");
                        dynamicDetail = FastJsonTools.getBean(dynamic, AreaDynamicDetail.class);
                        // A detail that does not parse is shown as a service error, like a failed
                        // answer.
                        if (dynamicDetail == null) {
                            view_base_netmessage.setVisibility(View.VISIBLE);
                            view_base_netmessage.showNetError(getString(R.string.service_error));
                            return;
                        }
                        // The header and bottom bar are filled first, then the adapter's images
                        // and labels are replaced in place.
                        updateHeader();
                        images.clear();
                        if (dynamicDetail.getImages() != null && dynamicDetail.getImages().size() > 0) {
                            images.addAll(dynamicDetail.getImages());
                        }

                        labels.clear();
                        if (dynamicDetail.getLabels() != null && dynamicDetail.getLabels().size() > 0) {
                            labels.addAll(dynamicDetail.getLabels());
                        }
                        detailAdapter.notifyDataSetChanged();
                        // page is reset before the comment request so its callback clears old
                        // comments instead of appending to them.
                        page = 1;
                        showLoading(base_progress, progress_image);
                        getCommentList();
                    } else {
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network or parse failure shows the same service error overlay as a non-200
                    // answer.
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // A pull-to-refresh ends here too, as a failed detail never reaches the
                    // comment request that would end it.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });
        } else {
            // Without a network the loader and any pull-to-refresh end and the error view is
            // shown. Its refresh action retries through the listener set in initUI.
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete();
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    private void updateHeader() {
        // Fills the header and bottom bar from dynamicDetail and passes the post type and comment
        // count on to the adapter; onSuccess of getData calls it.
        ImageLoader.getInstance().displayImage(dynamicDetail.getAvatar(), iv_head);
        tv_name.setText(dynamicDetail.getNickname());
        tv_time.setText(dynamicDetail.getCreate_time());
        tv_content.setText(dynamicDetail.getContent());
        updateRelation();
        tv_comment_num.setText(dynamicDetail.getComment_num());
        tv_praise_num.setText(dynamicDetail.getPraise_num());
        // The praise icon reflects is_praise, "1" being praised; setBounds is needed because
        // setCompoundDrawables draws a drawable only within the bounds it already has.
        if (dynamicDetail.getIs_praise().equals("1")) {
            Drawable nav_up = ContextCompat.getDrawable(this, R.mipmap.icon_area_detail_zan_selected);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
        } else {
            Drawable nav_up = ContextCompat.getDrawable(this, R.mipmap.icon_area_detail_zan_normal);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
        }
        // The adapter gets the post type, which decides video or image handling, and the comment
        // count parsed to an int.
        detailAdapter.setType(dynamicDetail.getType());
        detailAdapter.setCommendNum(DataTypeSwitch.strToInt(dynamicDetail.getComment_num()));
    }

    /**
     * 更新关注关系
     */
    private void updateRelation() {
        //关注关系：1已关注，2相互关注，其余为未关注；自己的动态不显示关注按钮
        if (MyApplication.getInstance().isLogin() && MyApplication.getInstance().getUserInfo().getMember_id().equals(dynamicDetail.getMember_id())) {
            // The follow button is hidden on the user's own post and shown for everyone else,
            // logged in or not.
            btn_guanzhu.setVisibility(View.GONE);
        } else {
            btn_guanzhu.setVisibility(View.VISIBLE);
            int type = -1;//0已关注，1相互关注，其余未关注
            String member_relation = dynamicDetail.getMember_relation();
            // Two steps: the relation string is mapped to type, and type picks the label. For
            // example "2" gives type 1 and the grey "相互关注" label, while "0" keeps type -1 and
            // shows the black "+关注".
            switch (member_relation) {
                case "1":
                    type = 0;
                    break;
                case "2":
                    type = 1;
                    break;
                default:
                    break;
            }
            switch (type) {
                case 0://已关注
                    btn_guanzhu.setText("已关注");
                    btn_guanzhu.setTextColor(Color.parseColor("#888888"));
                    btn_guanzhu.setBackgroundResource(R.mipmap.btn_next_normal);
                    break;
                case 1://相互关注
                    btn_guanzhu.setText("相互关注");
                    btn_guanzhu.setTextColor(Color.parseColor("#888888"));
                    btn_guanzhu.setBackgroundResource(R.mipmap.btn_next_normal);
                    break;
                default://未关注
                    btn_guanzhu.setText("+关注");
                    btn_guanzhu.setTextColor(Color.parseColor("#000000"));
                    btn_guanzhu.setBackgroundResource(R.mipmap.btn_area_person_guanzhu_normal);
                    break;
            }
        }
    }

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Requests one page of comments for this post; page was set by getData or by onLoadMore
        // before this call.
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.dynamicComment");
            map.put("dynamic_id", dynamicId);
            map.put("page", String.valueOf(page));
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        String comment = obt.optJSONObject("data").optString("comment");
                        List<AreaComment> tempComment = FastJsonTools.getBeans(comment, AreaComment.class);
                        // Page 1 replaces the list, so a refresh never shows comments twice.
                        if (page == 1) {
                            comments.clear();
                        }
                        if (tempComment != null && tempComment.size() > 0) {
                            // Fewer than 10 items is taken as the last page. For example 7
                            // comments turn load-more off, while exactly 10 keep it on for another
                            // request.
                            if (tempComment.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);//没有更多
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            comments.addAll(tempComment);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);//没有更多
                        }
                        // Called even when nothing came back, so a cleared list is redrawn as
                        // empty.
                        detailAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaDongtaiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The loader, pull-to-refresh and load-more indicators all end here, whichever
                    // of them started this request.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                    recyclerview.loadMoreComplete();
                }
            });
        } else {
            // Without a network only the indicators end; no message is shown for a comment page.
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete();
            recyclerview.loadMoreComplete();
        }
    }

    /**
     * 关注状态切换
     */
    private void controlFollow() {
        //判断网络
        if (NetUtils.hasNetwork(this)) {
            // The progress dialog is built once and then shown again for each request.
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();
            Map<String, String> map = new HashMap<>();
            // Relation "1" or "2" means the user already follows the author, so the request is an
            // unfollow; any other value sends a follow.
            if (dynamicDetail.getMember_relation().equals("1") || dynamicDetail.getMember_relation().equals("2")) {
                map.put("service", "community.cancelFollow");
            } else {
                map.put("service", "community.addFollow");
            }
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("follow_id", dynamicDetail.getMember_id());
            mCancelable = NetRestClient.post2Json(map,
                    new Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject obt) {
                            // After an unfollow the relation becomes "0" locally; after a follow
                            // the server's returned relation is used, so a follow-back can show as
                            // mutual. updateRelation then redraws the button.
                            if (obt.optInt("ret") == 200) {
                                if (dynamicDetail.getMember_relation().equals("1") || dynamicDetail.getMember_relation().equals("2")) {
                                    dynamicDetail.setMember_relation("0");
                                } else {
                                    String member_relation = obt.optJSONObject("data").optString("member_relation");
                                    dynamicDetail.setMember_relation(member_relation);
                                }
                                updateRelation();
                            } else {
                                // The relation is unchanged on failure, so it still tells which
                                // action failed and which message to show.
                                if (dynamicDetail.getMember_relation().equals("1") || dynamicDetail.getMember_relation().equals("2")) {
                                    ToastUtils.showError(AreaDongtaiDetail.this, obt, "取消关注失败");
                                } else {
                                    ToastUtils.showError(AreaDongtaiDetail.this, obt, "关注失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.showShort(AreaDongtaiDetail.this, getString(R.string.service_error));
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // The dialog closes after success, failure or error alike.
                            loadingDialog.dismiss();
                        }
                    });
        } else {
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    /**
     * 评论
     */
    private void comment(final int position, String message) {
        // Opens the reply box with the given hint; on submit it closes the box, refuses empty text
        // locally and only then sends the comment.
        final ReplyDialog replyDialog = new ReplyDialog(this);
        replyDialog.setHintText(message)
                .setOnBtnCommitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        replyDialog.dismiss();
                        String content = replyDialog.getContent();
                        if (StringUtils.isEmpty(content)) {
                            ToastUtils.showShort(AreaDongtaiDetail.this, "评论内容不能为空");
                        } else {
                            submitComment(position, content);
                        }
                    }
                }).show();
    }

    /**
     * 提交评论
     */
    private void submitComment(final int position, String content) {
        //判断网络
        if (NetUtils.hasNetwork(this)) {
            // Sends a comment on the post or, for a position of 0 or more, a reply to the comment
            // at that index in comments.
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.addDynamicComment");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("dynamic_id", dynamicId);
            // pid "0" marks a top-level comment; a reply sends the parent comment's comment_id.
            if (position == -1) {
                map.put("pid", "0");//评论
            } else {
                map.put("pid", comments.get(position).getComment_id());//回复
            }
            map.put("content", content);
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        JSONObject object = obt.optJSONObject("data");
                        // A new top-level comment is parsed and put first in the list, so it
                        // appears without refetching comments.
                        if (position == -1) {
                            String comment = object.optString("comment");
                            AreaComment tempComment = FastJsonTools.getBean(comment, AreaComment.class);
                            comments.add(0, tempComment);
                        } else {
                            // A reply is built field by field from the response and put first in
                            // the parent comment's sub-comment list; the server's "observer" and
                            // "reviewer" keys fill the matching id fields.
                            JSONObject comment = object.optJSONObject("comment");
                            AreaCommentSun tempCommentSun = new AreaCommentSun();
                            tempCommentSun.setComment_id(comment.optString("comment_id"));
                            tempCommentSun.setContent(comment.optString("content"));
                            tempCommentSun.setObserver_id(comment.optString("observer"));
                            tempCommentSun.setObserver_nickname(comment.optString("nickname"));
                            tempCommentSun.setReviewer_id(comment.optString("reviewer"));
                            tempCommentSun.setReviewer_nickname(comment.optString("reviewer_nickname"));
                            comments.get(position).getSun_comments().add(0, tempCommentSun);
                        }
                        detailAdapter.notifyDataSetChanged();
                        // The server's new comment total updates both the bottom counter and the
                        // adapter's count.
                        String comment_num = object.optString("comment_num");
                        tv_comment_num.setText(comment_num);
                        detailAdapter.setCommendNum(DataTypeSwitch.strToInt(comment_num));
                    } else {
                        ToastUtils.showShort(AreaDongtaiDetail.this, "评论失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaDongtaiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    /**
     * 点赞
     */
    private void addPraise() {
        // On success the praise is recorded locally: is_praise becomes "1", the count goes up by
        // one and the icon turns selected, without reloading the post.
        if (NetUtils.hasNetwork(this)) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.addPraise");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("record_type", "dynamic");
            map.put("record_id", dynamicId);
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        dynamicDetail.setIs_praise("1");
                        // The count is kept as a string, so it is parsed, incremented and written
                        // back; for example "12" becomes "13".
                        int praiseNum = DataTypeSwitch.strToInt(dynamicDetail.getPraise_num()) + 1;
                        dynamicDetail.setPraise_num(String.valueOf(praiseNum));
                        tv_praise_num.setText(dynamicDetail.getPraise_num());

                        Drawable nav_up = ContextCompat.getDrawable(AreaDongtaiDetail.this, R.mipmap.icon_area_detail_zan_selected);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
                    } else {
                        ToastUtils.showError(AreaDongtaiDetail.this, obt, "点赞失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaDongtaiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    /**
     * 取消点赞
     */
    private void cancelPraise() {
        if (NetUtils.hasNetwork(this)) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.cancelPraise");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("record_type", "dynamic");
            map.put("record_id", dynamicId);
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        dynamicDetail.setIs_praise("0");
                        // Reverse of addPraise: the count is decremented, for example "13" becomes
                        // "12", and the icon returns to normal.
                        int praiseNum = DataTypeSwitch.strToInt(dynamicDetail.getPraise_num()) - 1;
                        dynamicDetail.setPraise_num(String.valueOf(praiseNum));
                        tv_praise_num.setText(dynamicDetail.getPraise_num());

                        Drawable nav_up = ContextCompat.getDrawable(AreaDongtaiDetail.this, R.mipmap.icon_area_detail_zan_normal);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
                    } else {
                        ToastUtils.showError(AreaDongtaiDetail.this, obt, "取消点赞失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaDongtaiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to UMShareAPI so the share dialog opened from fl_share
        // can finish its flow.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initUI.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
