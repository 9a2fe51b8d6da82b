/*
 * Lists the signed-in user's system messages in a pull-to-refresh list backed by xList. The
 * adapter holds xList by reference, so changing its contents and calling notifyDataSetChanged
 * updates the rows. getdata posts "msg.system" with the member id and page: page 1 replaces the
 * list and later pages append to it. Pull-down and the NetMessageView retry reset page to 1, while
 * pull-up asks PageUtil for a page computed from the loaded count. The "清空" action confirms, then
 * posts "user.delmsg" and empties the list on success.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.XiTongAdapter;
import com.fensarel.pet.bean.XiTongInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

/**
 *      功能描述 : 系统消息
 */

public class XiTongUI extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back;
    private TextView tv_title, tv_right;
    private PullToRefreshListView ptrg_base;
    private View base_progress;
    private ImageView progress_image;
    /**
     * Created once in bindEvent and handed to the adapter; after that it is only cleared and
     * refilled, never replaced, so the adapter keeps seeing the same list.
     */
    private List<XiTongInfo> xList;
    private Dialog mDialog;
    private XiTongAdapter mAdapter;
    private NetMessageView view_base_netmessage;
    /**
     * Page number sent with the next request; 1 means a full reload that clears existing items.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xitong_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);//返回按钮
        tv_title = (TextView) findViewById(R.id.tv_title);//标题
        tv_right = (TextView) findViewById(R.id.tv_right);//右边文字
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("系统消息");
        tv_right.setText("清空");
        ptrg_base = (PullToRefreshListView) findViewById(R.id.ptrg_base);
        // BOTH enables pull-down to reload and pull-up to load more, which drive the two callbacks
        // below.
        ptrg_base.setMode(PullToRefreshBase.Mode.BOTH);
        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                // The retry on the error/empty view reloads from the first page with the
                // full-screen loader, because the list itself is hidden at that point.
                page = 1;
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
                // The next page number comes from how many items are already loaded, so a repeated
                // pull-up requests the page after the current data.
                page = PageUtil.getPage(xList.size());
                getdata();
            }
        });
    }

    @Override
    protected void bindEvent() {
        page = 1;
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // The null check keeps an existing list when bindEvent runs again, so the adapter is
        // rebuilt over the same items.
        if (xList == null){
            xList = new ArrayList<>();
        }
        // mCallBack is a field initializer, so it is already set when the adapter is built here.
        mAdapter = new XiTongAdapter(this, mCallBack, xList);
        ptrg_base.setAdapter(mAdapter);
        showLoading(base_progress, progress_image);
        getdata();
    }

    private void getdata() {
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("service", "msg.system");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("page", String.valueOf(page));
            mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    // Only ret 200 counts as success; any other code hides the list and shows the
                    // service error view.
                    if (obt.optInt("ret") == 200) {
                        String messages = obt.optJSONObject("data").optString("messages");
                        List<XiTongInfo> xl = FastJsonTools.getBeans(messages, XiTongInfo.class);
                        // A first-page response replaces the list. A later page that returns no
                        // items only shows "暂无更多数据", keeping what is already shown.
                        if (page == 1) {
                            xList.clear();
                        } else {//已经有数据
                            if (xl.size() < 1) {
                                ToastUtils.showShort(XiTongUI.this, "暂无更多数据");
                            }
                        }
                        xList.addAll(xl);
                        mAdapter.notifyDataSetChanged();
                        // Called after every successful load, so an empty first page switches to
                        // the empty-message view.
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
                    // Runs after success or error alike, stopping the pull spinner and the
                    // full-screen loader.
                    ptrg_base.onRefreshComplete();
                    hideLoading(base_progress, progress_image);
                }
            });
        } else {
            // Without a network the list is hidden and the retry view is shown; no request is
            // sent.
            hideLoading(base_progress, progress_image);
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    /**
     * Switches between the list and the empty view based on the list size, and hides the "清空"
     * action when there is nothing to clear.
     */
    private void nodata() {
        if (xList.size() < 1) {
            tv_right.setVisibility(View.GONE);
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("暂无系统消息");
        } else {
            tv_right.setVisibility(View.VISIBLE);
            ptrg_base.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key goes through the back button's click handler so it exits with the same
        // slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_right:
                // Clearing requires confirmation; cancel does nothing, and confirm checks the
                // network before showing progress and sending the delete.
                BaseDialogs.showTwoBtnDialog(XiTongUI.this, "温馨提示", "确认清空消息？", true, new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {//清空消息
                        if (NetUtils.hasNetwork(XiTongUI.this)) {
                            // The progress dialog is created on the first clear and reused after
                            // that.
                            if (mDialog == null) {
                                mDialog = BaseDialogs.alertProgress(XiTongUI.this);
                            }
                            mDialog.show();
                            deleteMessage();
                        } else {
                            ToastUtils.showShort(XiTongUI.this, getString(R.string.net_error));
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
        }
    }

    /**
     * Receives item taps from the adapter; the position indexes xList, so it must match the rows
     * the adapter was last notified about.
     */
    XiTongAdapter.XiTongCallBack mCallBack = new XiTongAdapter.XiTongCallBack() {
        @Override
        public void seeMoreCallBack(int position) {
            String detail = xList.get(position).getDetail();
            Intent intent = new Intent(XiTongUI.this, XiTongDetaislUI.class);
            intent.putExtra("detail", detail);
            // flag 0 makes the detail screen treat "detail" as a URL to load directly, skipping
            // its evaluation request.
            intent.putExtra("flag", 0);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, 0);
        }
    };

    /**
     * Sends "user.delmsg" for the current member with message_id "0"; it is called only from the
     * confirm handler, after mDialog has been shown.
     */
    private void deleteMessage() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.delmsg");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("message_id", "0");
        mCancelable = NetRestClient.post2Json(map, new CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                if (obt.optInt("ret") == 200) {
                    // On success the list is emptied locally without reloading, and nodata then
                    // hides the list and shows the empty message.
                    xList.clear();
                    nodata();
                } else {
                    ToastUtils.showError(XiTongUI.this, obt, "删除地址失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(XiTongUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // mDialog is always set by the confirm handler before this request starts, so it
                // can be dismissed here after success or error.
                mDialog.dismiss();
            }
        });
    }
}
