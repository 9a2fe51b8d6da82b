/*
 * Lists the logged-in member's saved drafts in a pull-to-refresh list, loaded page by page from
 * the "community.draftList" service, and lets each draft be opened in FaBuUI for editing or
 * deleted through "community.delDynamic". The shared cList is the adapter's backing list, and both
 * the loader and the delete callback change it in place. The page field picks the page for the
 * next request and decides whether the response replaces the list or is appended to it. onCreate
 * runs initUI before bindEvent, because bindEvent uses the views found there and starts the first
 * load. Coming back from FaBuUI with RESULT_OK reloads from page 1.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.CaoGaoAdapter;
import com.fensarel.pet.bean.CaoGaoInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.view.SwipeListLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BianJiCGUI extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back;
    private TextView tv_title;
    private PullToRefreshListView ptrg_base;
    private View view_bg;
    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;

    private List<CaoGaoInfo> cList;
    private CaoGaoAdapter mAdapter;
    /**
     * Swipe rows handed to the adapter with this same set; the fling handler below closes each one
     * in it and removes it.
     */
    private Set<SwipeListLayout> sets = new HashSet<SwipeListLayout>();

    /**
     * Page number sent with the next draft request; setting it to 1 makes onSuccess clear cList
     * before adding, so the list is rebuilt rather than extended.
     */
    private int page = 1;
    private Dialog mDialog;

    /**
     * initUI must run first, since bindEvent calls methods on btn_back and ptrg_base.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caogao_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
        initUI();
        bindEvent();
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("编辑草稿");

        ptrg_base = (PullToRefreshListView) findViewById(R.id.ptrg_base);
        //加载方式
        ptrg_base.setMode(PullToRefreshBase.Mode.BOTH);

        //加载文字描述
        ILoadingLayout startLabels = ptrg_base
                .getLoadingLayoutProxy(true, false);
        startLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());

        ILoadingLayout endLabels = ptrg_base
                .getLoadingLayoutProxy(false, true);
        endLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());

        base_progress = findViewById(R.id.base_progress);
        view_bg = findViewById(R.id.view_bg);
        progress_image = (ImageView) findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) findViewById(R.id.view_base_netmessage);

        ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, so the response replaces the whole list.
                page = 1;
                getdata();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up works out the next page from how many drafts are already loaded, using
                // PageUtil.
                page = PageUtil.getPage(cList.size());
                getdata();
            }
        });

        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                // Retry from the error view hides that view and shows the spinner before reloading
                // from the first page.
                page = 1;
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getdata();
            }
        });
    }

    /**
     * Sends the draft-list request for the current page; the response handler reads page when it
     * arrives, so a reset to 1 made before then also changes how the result is merged.
     */
    private void getdata() {
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", "community.draftList");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("page", String.valueOf(page));
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result.optInt("ret") == 200) {
                        String data = result.optString("data");
                        List<CaoGaoInfo> beans = FastJsonTools.getBeans(data, CaoGaoInfo.class);
                        // Page 1 clears cList first; a later page that comes back empty shows a
                        // "no more data" toast, and beans are still appended and nodata still
                        // runs.
                        if (page == 1) {
                            cList.clear();
                        } else if (beans.size() < 1) {
                            ToastUtils.showShort(BianJiCGUI.this, "暂无更多数据");
                        }
                        cList.addAll(beans);
                        mAdapter.notifyDataSetChanged();
                        nodata();
                    } else {
                        // A ret other than 200 hides the list and shows the server's msg text in
                        // the error view.
                        ptrg_base.setVisibility(View.GONE);
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(result.optString("msg"));
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ptrg_base.setVisibility(View.GONE);
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after success or error, so the pull indicator and spinner are always
                    // stopped once a request ends.
                    ptrg_base.onRefreshComplete();
                    hideLoading(base_progress, progress_image);
                }
            });
        } else {
            // With no network no request is made and onFinished never fires, so the spinner is
            // hidden here.
            hideLoading(base_progress, progress_image);
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError();
        }
    }

    /**
     * Shows the "no drafts" empty view, hiding the list and view_bg, when cList is empty;
     * otherwise shows the list and background and hides the message view.
     */
    private void nodata() {
        if (cList.size() < 1) {
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("暂无草稿");
            view_bg.setVisibility(View.GONE);

        } else {
            view_base_netmessage.setVisibility(View.GONE);
            ptrg_base.setVisibility(View.VISIBLE);
            view_bg.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 事件绑定
     */
    @Override
    protected void bindEvent() {
        page = 1;
        btn_back.setOnClickListener(this);

        // cList is created only once; the adapter holds this same list, so changes plus
        // notifyDataSetChanged update the rows.
        if (cList == null) {
            cList = new ArrayList<>();
        }
        mAdapter = new CaoGaoAdapter(this, cList, sets, mCallBack);
        ptrg_base.setAdapter(mAdapter);
        ptrg_base.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {  
                // On a fling, each open swipe row is closed with animation and dropped from sets.
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
                  if (sets.size() > 0) {  
                      for (SwipeListLayout s : sets) {  
                          s.setStatus(SwipeListLayout.Status.Close, true);  
                          sets.remove(s);  
                      }  
                  }  
                  break;  
                default:  
                  break;  
                }  
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // First load of page 1, with the spinner shown until onFinished.
        showLoading(base_progress, progress_image);
        getdata();
    }

    /**
     * Callbacks from the adapter; position indexes straight into cList.
     */
    CaoGaoAdapter.CaoGaoCallBack mCallBack = new CaoGaoAdapter.CaoGaoCallBack() {
        @Override
        public void jump(int position) {
            final CaoGaoInfo info = cList.get(position);
            int type = info.getType();
            Intent intent = new Intent(BianJiCGUI.this, FaBuUI.class);
            // The draft is passed as a fastjson string under "caGaoInfo"; drafts of type 2 get
            // flag 4 and every other type gets flag 3.
            intent.putExtra("caGaoInfo", JSON.toJSONString(info));
            if (type == 2) {
                intent.putExtra("flag", 4);
            } else {
                intent.putExtra("flag", 3);
            }
            // Request code 0 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 0);
        }

        @Override
        public void delete(final int position) {
            if (NetUtils.hasNetwork(BianJiCGUI.this)) {
                // The progress dialog is built once and reused; deleteCaoGao's onFinished
                // dismisses it.
                if (mDialog == null) {
                    mDialog = BaseDialogs.alertProgress(BianJiCGUI.this);
                }
                mDialog.show();
                deleteCaoGao(position);
            } else {
                ToastUtils.showShort(BianJiCGUI.this, getString(R.string.net_error));
            }
        }
    };

    /**
     * Deletes the draft at position on the server, then removes that same index locally.
     */
    private void deleteCaoGao(final int position) {
        String dynamic_id = cList.get(position).getDynamic_id();

        Map<String, String> map = new HashMap<>();
        map.put("service", "community.delDynamic");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("dynamic_id", dynamic_id);

        mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optInt("ret") == 200) {
                    // On success the row is dropped locally rather than the list being fetched
                    // again; nodata switches to the empty view if this was the last draft.
                    cList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    nodata();
                } else {
                    ToastUtils.showError(BianJiCGUI.this, result, "删除草稿失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(BianJiCGUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Dismissing here covers both success and error.
                mDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // Finishing with an exit animation that slides the screen out to the right.
                overridePendingTransition(0, R.anim.out_from_right);
                break;

            default:
                break;
        }
    }

    /**
     * 监听Back键按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key goes through btn_back so it gets the same finish and exit animation.
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the editor started in jump means drafts may have changed, so the list
        // is rebuilt from page 1.
        if (resultCode == RESULT_OK && requestCode == 0) {
            page = 1;
            showLoading(base_progress, progress_image);
            getdata();
        }
    }
}
