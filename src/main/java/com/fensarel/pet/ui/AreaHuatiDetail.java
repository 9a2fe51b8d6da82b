/*
 * Shows one community topic: a header with its title, time, tag and HTML body above a scrolling
 * list of comments, with a bottom bar for commenting, liking and sharing. Loading runs in two
 * steps: getData fetches the topic and fills the header through updateHeader, then resets page to
 * 1 and calls getCommentList, which rebuilds or extends the shared comments list that the adapter
 * renders. Posting a comment or reply, liking and unliking each send one request and patch the
 * local state in place instead of reloading the screen. topicDetail stays null until a topic has
 * been parsed, so the like and share actions check it first. Leaving through the back button or
 * the back key reports RESULT_OK once the like button has been used.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaHuitiDetailAdapter;
import com.fensarel.pet.bean.AreaComment;
import com.fensarel.pet.bean.AreaCommentSun;
import com.fensarel.pet.bean.AreaTopicDetail;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

/**
 * 话题详情
 *
 */
public class AreaHuatiDetail extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back; // 标题栏左边按钮
    private TextView tv_title; // 标题栏标题
    private XRecyclerView recyclerview;
    private TextView tv_comment; // 底部我也来说说按钮
    private TextView tv_comment_num; // 底部评论数量按钮
    private TextView tv_praise_num; // 底部点赞数量按钮
    private FrameLayout fl_comment; // 底部评论按钮
    private FrameLayout fl_praise; // 底部点赞按钮
    private FrameLayout fl_share; // 底部分享按钮
    // 数据加载动画
    private View base_progress;
    // 数据加载失败显示
    private NetMessageView view_base_netmessage;
    /**
     * Passed to showLoading and hideLoading together with base_progress; while base_progress is
     * visible, onClick ignores taps on the comment and like buttons.
     */
    private ImageView progress_image;

    private TextView tv_name; // 头部标题
    private TextView tv_time; // 话题发布时间
    private WebView web_content; // 头部帖子内容
    private TextView tv_tag; // 话题标签
    /**
     * Header label that shows the comment count as 评论（n）; it is set only in updateHeader.
     */
    private TextView tv_head_praise;

    /**
     * Null until getData parses a topic. The like handlers rewrite is_praise and praise_num on
     * this object, so the next tap on the like button picks the opposite action without a reload.
     */
    private AreaTopicDetail topicDetail; // 话题详情内容
    /**
     * Handed to the adapter in bindEvent and afterwards only changed in place (clear, addAll,
     * add), each change followed by notifyDataSetChanged. Positions from the item click listener
     * and in submitComment index into this list.
     */
    private List<AreaComment> comments; // 话题评论内容
    /**
     * Created on first use by submitComment, addPraise or cancelPraise and reused after that; the
     * onFinished of each of those requests dismisses it.
     */
    private Dialog loadingDialog;
    private AreaHuitiDetailAdapter detailAdapter;

    /**
     * Read from the intent in bindEvent; every request sends it as topic_id or record_id, and it
     * is part of the share link.
     */
    private String topicId; // 话题ID

    /**
     * Sent to the comment service. getData sets it to 1 before the first fetch, and onLoadMore
     * derives it from the current list size.
     */
    private int page = 1; // 当前页码
    /**
     * Set as soon as a logged-in user taps like on a loaded topic, whether or not the request
     * later succeeds.
     */
    private boolean isCtrol = false; // 是否操作过点赞

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_huati_detail);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI has to run first: bindEvent sets text and listeners on the views found there and
        // then starts the first load.
        initUI();
        bindEvent();
    }

    /**
     * 获得UI控件
     */
    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recyclerview = (XRecyclerView) findViewById(R.id.recyclerview);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
        tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);
        fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
        fl_praise = (FrameLayout) findViewById(R.id.fl_praise);
        fl_share = (FrameLayout) findViewById(R.id.fl_share);

        // 加载列表数据为Linearlayout
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        // These three views make up the loading and error states that getData and the retry
        // listener switch between.
        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        //添加头部控件
        View headerView = View.inflate(this, R.layout.activity_area_huati_detail_head, null);
        // The header views belong to the inflated header layout, so they are looked up on
        // headerView rather than on the activity; the view is then attached with addHeaderView
        // below.
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        web_content = (WebView) headerView.findViewById(R.id.web_content);
        // Sets UTF-8 as the WebView's default text encoding; loadDataWithBaseURL below also
        // passes it.
        web_content.getSettings().setDefaultTextEncodingName("UTF-8");
        tv_tag = (TextView) headerView.findViewById(R.id.tv_tag);
        tv_head_praise = (TextView) headerView.findViewById(R.id.tv_head_praise);
        recyclerview.addHeaderView(headerView);
        // Load-more stays off until getCommentList receives a full page of ten comments.
        recyclerview.setLoadingMoreEnabled(false);

        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                // Retrying hides the error view, shows the list and the loading animation again
                // and reruns the full load.
                recyclerview.setVisibility(View.VISIBLE);
                showLoading(base_progress, progress_image);
                getData();
            }
        });
    }

    /**
     * 为各个按钮添加监听方法
     */
    @Override
    protected void bindEvent() {
        tv_title.setText("话题详情");

        // Read before any request, since getData and every action send this id.
        topicId = getIntent().getStringExtra("topicId");
        String tag = getIntent().getStringExtra("tag");
        // TextUtils.isEmpty is true for null as well as for "", so a missing extra also hides the
        // tag label.
        if (TextUtils.isEmpty(tag)) {
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setText(tag);
            tv_tag.setVisibility(View.VISIBLE);
        }

        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        fl_comment.setOnClickListener(this);
        fl_praise.setOnClickListener(this);
        fl_share.setOnClickListener(this);

        comments = new ArrayList<>();
        detailAdapter = new AreaHuitiDetailAdapter(this, comments);
        recyclerview.setAdapter(detailAdapter);

        // 添加上下滑动监听
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
                // PageUtil receives the size of the whole list, which also counts the good_comment
                // entries added on page 1.
                page = PageUtil.getPage(comments.size());
                getCommentList();
            }
        });

        // 评论条目点击事件
        detailAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position is kept and passed on to submitComment, which sends that
                // comment's comment_id as pid so the reply is attached under it.
                if (MyApplication.getInstance().isLogin()) {
                    comment(position, "回复：" + comments.get(position).getNickname() + "的评论...");
                } else {
                    BaseDialogs.showLogin(AreaHuatiDetail.this);
                }
            }
        });

        // The first load starts only after the adapter and the listeners are in place.
        showLoading(base_progress, progress_image);
        getData();
    }

    /**
     * 响应各个控件的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment: // 底部底部我也来说说按钮
            case R.id.fl_comment: // 底部底部评论按钮
                // A visible base_progress means a load is still running, so the tap is ignored.
                if(base_progress.getVisibility() != View.VISIBLE) {
                    if (MyApplication.getInstance().isLogin()) {
                        // -1 marks a comment on the topic itself; submitComment sends pid 0 for
                        // it.
                        comment(-1, "我也来说一说");
                    } else {
                        BaseDialogs.showLogin(this);
                    }
                }
                break;
            case R.id.fl_praise: // 底部点赞按钮
                // Same guard as for comments, and the detail must have loaded: the choice between
                // add and cancel reads is_praise from it.
                if(base_progress.getVisibility() != View.VISIBLE && null != topicDetail) {
                    if (MyApplication.getInstance().isLogin()) {
                        isCtrol = true;
                        // Only the string "1" counts as liked; any other value takes the add path.
                        if (topicDetail.getIs_praise().equals("1")) {// 已点赞，再次点击为取消点赞
                            cancelPraise();
                        } else { // 未点赞，点击实现点赞功能
                            addPraise();
                        }
                    } else {
                        BaseDialogs.showLogin(this);
                    }
                }
                break;
            case R.id.fl_share: // 底部分享按钮
                // Until the topic has loaded there is nothing to share.
                if (null == topicDetail) {
                    break;
                }
                // Login is required here because the share link carries the current member id.
                if (MyApplication.getInstance().isLogin()) {
                    String title = topicDetail.getTitle();
                    String img = "";
                    // The link is Config.HOST_URL plus index.php?r=post/topic with the topic id
                    // and member id; the topic title is passed both as the title and as the text.
                    ShareUtils.showShareDialog(this, Config.HOST_URL+"index.php?r=post/topic&id="+topicId+"&member_id="+MyApplication.getInstance().getUserInfo().getMember_id(),
                            title, img, title);
                } else {
                    BaseDialogs.showLogin(this);
                }
                break;
            case R.id.btn_back: // 标题栏左边返回按钮
                if(isCtrol) {// 操作过点赞时设置返回结果
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }

    /**
     * 获取话题详情数据
     */
    private void getData() {
        // Offline, no request is made: the loading animation is hidden, the list is hidden and the
        // net_error message is shown with its retry action.
        if(NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.topic");
            if(MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            map.put("topic_id", topicId);

            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    LogUtil.e(response.toString());
                    // Only ret 200 counts as success; any other code hides the list and shows
                    // service_error.
                    if(response.optInt("ret") == 200) {
                        // The topic arrives as a string under data and is parsed with
                        // FastJsonTools. If parsing gives null the header is not touched, but the
                        // comments are still requested.
                        String topic = response.optJSONObject("data").optString("topic");
                        topicDetail = FastJsonTools.getBean(topic, AreaTopicDetail.class);
                        if(null != topicDetail) updateHeader();
                        // 请求话题评论数据
                        page = 1;
                        showLoading(base_progress, progress_image);
                        getCommentList();
                    } else {// 话题详情数据请求异常，数据加载异常显示界面
                        recyclerview.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request shows the same error view as a bad ret code, and retrying
                    // from it calls getData again.
                    recyclerview.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) { }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after onSuccess or onError, so the loading animation
                    // is hidden whatever the outcome of this request.
                    hideLoading(base_progress, progress_image);
                }
            });
        } else {
            hideLoading(base_progress, progress_image);
            recyclerview.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * 刷新Header数据
     */
    private void updateHeader() {
        // Fills the header and the bottom bar from topicDetail; the counts are strings from the
        // server and are shown as they arrive.
        tv_name.setText(topicDetail.getTitle());
        tv_time.setText(topicDetail.getCtime());
        tv_comment_num.setText(topicDetail.getComment_num());
        tv_praise_num.setText(topicDetail.getPraise_num());

        // The icon follows is_praise. setBounds is required because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without bounds.
        if (topicDetail.getIs_praise().equals("1")) {
            Drawable nav_up = ContextCompat.getDrawable(this, R.mipmap.icon_area_detail_zan_selected);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
        } else {
            Drawable nav_up = ContextCompat.getDrawable(this, R.mipmap.icon_area_detail_zan_normal);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
        }
        // For example, a comment_num of "5" shows as 评论（5）.
        tv_head_praise.setText("评论（" + topicDetail.getComment_num() + "）");

        // Passed as plain text, so a # or % in the HTML is not read as part of a URL.
        web_content.loadDataWithBaseURL(null, topicDetail.getContent(), "text/html", "UTF-8", null);
        // The WebView is first given MATCH_PARENT height; the delayed task below switches it to
        // WRAP_CONTENT. Both changes go through setLayoutParams, so the view is laid out again
        // each time.
        final ViewGroup.LayoutParams lp = web_content.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        web_content.setLayoutParams(lp);

        // The runnable runs once, 2000 ms after this call, on the looper of the thread that
        // created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = web_content.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                web_content.setLayoutParams(lp);
            }
        }, 2000);
    }

    /**
     * 获取话题评论列表数据
     */
    private void getCommentList() {
        // Offline, only the loading, refresh and load-more states are ended; the list keeps
        // whatever it showed and no error view appears.
        if(NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "community.topicComment");
            map.put("topic_id", topicId);
            map.put("page", String.valueOf(page));

            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if(response.optInt("ret") == 200) {
                        JSONObject object = response.optJSONObject("data");
                        // Only page 1 clears the list, and it refills it with the good_comment
                        // entries first. Regular comments follow, so for page 1 the order is all
                        // good comments, then the first page of regular ones.
                        if(page == 1) {
                            comments.clear();
                            String good_comment = object.optString("good_comment");
                            List<AreaComment> goodComment = FastJsonTools.getBeans(good_comment, AreaComment.class);
                            if(null != goodComment && goodComment.size() > 0) comments.addAll(goodComment);
                        }
                        String comment = object.optString("comment");
                        List<AreaComment> tempComment = FastJsonTools.getBeans(comment, AreaComment.class);
                        if(null != tempComment && tempComment.size() > 0) {
                            // A page with fewer than 10 entries is taken as the last one. For
                            // example, 7 returned turns load-more off, while 10 turns it on so the
                            // next scroll to the end asks for another page. An empty or unparsable
                            // list also turns it off.
                            if(tempComment.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            comments.addAll(tempComment);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }
                        detailAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) { }

                @Override
                public void onCancelled(CancelledException cex) { }

                @Override
                public void onFinished() {
                    // Both list states are ended because this method serves refresh (through
                    // getData) as well as load-more, and the caller is not tracked.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete(); // 刷新数据，取消列表滑动状态
                    recyclerview.loadMoreComplete();  // 加载数据，取消列表滑动状态
                }
            });
        } else {
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete(); // 刷新数据，取消列表滑动状态
            recyclerview.loadMoreComplete(); // 加载数据，取消列表滑动状态
        }
    }

    /**
     * 评论方法，可发表对帖子的评论和针对某人的评论
     * @param position 评论Item下标
     */
    private void comment(final int position, String message) {
        // The hint is the text passed in, for example 回复：name的评论... from an item click or 我也来说一说
        // from the bottom bar.
        final ReplyDialog replyDialog = new ReplyDialog(this);
        replyDialog.setHintText(message)
                .setOnBtnCommitClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the content is checked, so empty content
                        // closes it and shows a toast, and the user has to open it again.
                        replyDialog.dismiss();
                        String content = replyDialog.getContent();
                        if (StringUtils.isEmpty(content)) {
                            ToastUtils.showShort(AreaHuatiDetail.this, "评论内容不能为空");
                        } else {
                            submitComment(position, content);
                        }
                    }
                }).show();
    }

    /**
     * 提交评论到服务器
     * @param position 评论条目下标
     * @param content 评论内容
     */
    private void submitComment(final int position, String content) {
        if(NetUtils.hasNetwork(this)) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.addTopicComment");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("topic_id", topicId);
            // pid 0 posts a comment on the topic; otherwise the pid is the comment_id of the
            // tapped comment, so the reply goes one level under it.
            if(position == -1) {
                map.put("pid", "0");
            } else {
                map.put("pid", comments.get(position).getComment_id());
            }
            map.put("content", content);

            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optInt("ret") == 200) {
                        JSONObject object = response.optJSONObject("data");
                        // A comment on the topic is parsed from the returned data and inserted at
                        // index 0, so it appears first in the list, above the good comments.
                        if(position == -1) {
                            String comment = object.optString("comment");
                            AreaComment tempComment = FastJsonTools.getBean(comment, AreaComment.class);
                            comments.add(0, tempComment);
                        } else {
                            // A reply is built field by field from data.comment: observer and
                            // nickname fill the observer fields, reviewer and reviewer_nickname
                            // fill the reviewer fields. It is then inserted at the front of the
                            // parent comment's sub-comments.
                            AreaCommentSun tempCommentSun;
                            JSONObject comment = object.optJSONObject("comment");
                            tempCommentSun = new AreaCommentSun();
                            tempCommentSun.setComment_id(comment.optString("comment_id"));
                            tempCommentSun.setContent(comment.optString("content"));
                            tempCommentSun.setObserver_id(comment.optString("observer"));
                            tempCommentSun.setObserver_nickname(comment.optString("nickname"));
                            tempCommentSun.setReviewer_id(comment.optString("reviewer"));
                            tempCommentSun.setReviewer_nickname(comment.optString("reviewer_nickname"));
                            comments.get(position).getSun_comments().add(0, tempCommentSun);
                        }
                        detailAdapter.notifyDataSetChanged();

                        // The bottom count is replaced with the total returned by the server
                        // rather than being incremented locally.
                        String comment_num = object.optString("comment_num");
                        tv_comment_num.setText(comment_num);
                    } else {
                        ToastUtils.showShort(AreaHuatiDetail.this, "评论失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaHuatiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) { }

                @Override
                public void onFinished() {
                    // Dismisses the shared progress dialog after success, a bad ret code or an
                    // error alike.
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    /**
     * 添加点赞
     */
    private void addPraise() {
        // Offline, only a toast is shown and the like state is left as it was.
        if(NetUtils.hasNetwork(this)) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.addPraise");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            // record_type and record_id name the liked item; cancelPraise sends the same pair.
            map.put("record_type", "topic");
            map.put("record_id", topicId);

            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if(response.optInt("ret") == 200) {
                        // On success the local state is updated instead of fetching the topic
                        // again: is_praise becomes "1" and the count goes up by one, for example
                        // "12" becomes 13, and the icon switches to the selected one.
                        topicDetail.setIs_praise("1");
                        int praiseNum = DataTypeSwitch.strToInt(topicDetail.getPraise_num()) + 1;
                        topicDetail.setPraise_num(String.valueOf(praiseNum));
                        tv_praise_num.setText(topicDetail.getPraise_num());
                        Drawable nav_up = ContextCompat.getDrawable(AreaHuatiDetail.this, R.mipmap.icon_area_detail_zan_selected);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
                    } else {
                        ToastUtils.showError(AreaHuatiDetail.this, response, "点赞失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaHuatiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) { }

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
        if(NetUtils.hasNetwork(this)) {
            if (loadingDialog == null) {
                loadingDialog = BaseDialogs.alertProgress(this);
            }
            loadingDialog.show();

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.cancelPraise");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("record_type", "topic");
            map.put("record_id", topicId);

            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optInt("ret") == 200) {
                        // Mirror of addPraise: is_praise becomes "0" and the count goes down by
                        // one, for example "13" becomes 12, and the icon switches back to normal.
                        topicDetail.setIs_praise("0");
                        int praiseNum = DataTypeSwitch.strToInt(topicDetail.getPraise_num()) - 1;
                        topicDetail.setPraise_num(String.valueOf(praiseNum));
                        tv_praise_num.setText(topicDetail.getPraise_num());
                        Drawable nav_up = ContextCompat.getDrawable(AreaHuatiDetail.this, R.mipmap.icon_area_detail_zan_normal);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        tv_praise_num.setCompoundDrawables(nav_up, null, null, null);
                    } else {
                        // A rejected request leaves is_praise and the count as they were, so the
                        // next tap tries to cancel again.
                        ToastUtils.showError(AreaHuatiDetail.this, response, "取消点赞失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaHuatiDetail.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) { }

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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through btn_back.performClick, so the RESULT_OK rule for a used like
        // button applies here too. The method returns true so the key is not handled a second
        // time; any other key goes to the superclass.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 监听返回键
                btn_back.performClick();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
}
