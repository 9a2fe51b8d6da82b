/*
 * Shows a pull-to-refresh list of topic labels fetched from the server and lets the user pick up
 * to three, then hands the picks back to the caller. onCreate runs initUI and then bindEvent.
 * bindEvent builds sList and the adapter over it before the first getdata, and each later fetch
 * refills that same list in place. Labels passed in through the "mList" extra are matched by label
 * id and marked selected after every successful fetch. Confirming puts the selected entries in the
 * "list" extra and finishes with RESULT_OK, while back only finishes with an exit animation.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.SelectTalkAdapter;
import com.fensarel.pet.bean.SelectTalkInfo;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 选择话题
 */
public class SelectTalkUI extends BaseUI implements View.OnClickListener {
   
    private ImageButton btn_back;
    private TextView tv_title;
    private TextView tv_right;

    private PullToRefreshListView ptrg_base;
    private SelectTalkAdapter mAdapter;

    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;

    /**
     * mList holds the labels the caller passed in as already chosen and can be null. sList is the
     * adapter's backing list; it is created once in bindEvent and afterwards only cleared and
     * refilled, so the adapter keeps seeing the same object.
     */
    private List<SelectTalkInfo> mList;
    private List<SelectTalkInfo> sList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_talk_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    /**
     * Builds a new list on each call from the entries of sList whose selected flag is set, in list
     * order, and returns an empty list when nothing is selected. The click handler and the confirm
     * button both call it, so it walks the whole list each time.
     */
    public List<SelectTalkInfo> getList(){
        List<SelectTalkInfo> selected = new ArrayList<SelectTalkInfo>();
        for (int i = 0;i< sList.size();i++){
            if (sList.get(i).isSelected()){
                selected.add(sList.get(i));
            }
        }
        return selected;
    }
    
    @Override
    protected void initUI() {
        // Unchecked cast of the serializable extra; when the caller sets no "mList" extra this
        // stays null, which getdata checks before calling doSelect.
        mList = (List<SelectTalkInfo>) getIntent().getSerializableExtra("mList");
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("选择话题");

        tv_right = (TextView) this.findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);

        ptrg_base = (PullToRefreshListView) this.findViewById(R.id.ptrg_base);
        // Only pull-down is enabled, and each pull reloads the whole label list rather than
        // loading another page.
        ptrg_base.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getdata();
            }
        });

        base_progress = this.findViewById(R.id.base_progress);
        progress_image = (ImageView) this.findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView) this.findViewById(R.id.view_base_netmessage);
        ptrg_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // sList is read at position-1, so the first data row arrives
                // as position 1.
                if (sList.get(position-1).isSelected()){
                    sList.get(position-1).setSelected(false);
                }else{
                    // Deselecting never reaches this check. With three already selected,
                    // getList().size() is 3, so a fourth tap shows the toast and leaves that entry
                    // unselected.
                    if (getList().size() >= 3){
                        ToastUtils.showShort(SelectTalkUI.this, "最多选择3个话题");
                        return;
                    }
                    sList.get(position-1).setSelected(true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // Retry from the error or empty view hides that view and shows the spinner before
        // refetching; onFinished hides the spinner again.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getdata();
            }
        });
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        // sList is first assigned here, and the adapter must wrap it before getdata runs, because
        // the success callback fills this list rather than handing the adapter a new one.
        if (sList == null) {
            sList = new ArrayList<SelectTalkInfo>();
        }
        mAdapter = new SelectTalkAdapter(this, sList);
        ptrg_base.setAdapter(mAdapter);

        showLoading(base_progress, progress_image);
        getdata();
    }

    private void getdata() {
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", "community.dynamicLabel");
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only ret 200 counts as success; the labels arrive as a JSON string under
                    // data.dynamic_label and are parsed into SelectTalkInfo beans.
                    if (response.optInt("ret") == 200) {
                        //成功
                        String dynamic_label = response.optJSONObject("data").optString("dynamic_label");
                        List<SelectTalkInfo> labels = FastJsonTools.getBeans(dynamic_label, SelectTalkInfo.class);
                        // An empty or null parse leaves sList as it was but hides the list and
                        // shows the empty message instead.
                        if (labels != null && labels.size() > 0) {
                           sList.clear();
                            sList.addAll(labels);
                            // The refill replaces the earlier objects, so taps made before a
                            // pull-to-refresh are lost and only the caller's choices are marked
                            // again here.
                            if (mList != null && mList.size() > 0){
                                doSelect(sList);
                            }
                            ptrg_base.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ptrg_base.setVisibility(View.GONE);
                            view_base_netmessage.setVisibility(View.VISIBLE);
                            view_base_netmessage.showEmpty("暂无话题");
                        }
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
                    hideLoading(base_progress, progress_image);
                    ptrg_base.onRefreshComplete();
                }
            });
        } else {
            // Without a network no request is sent, so onFinished never runs and the spinner has
            // to be hidden here.
            hideLoading(base_progress, progress_image);
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * Sets the flag on every entry whose label id equals the id of any entry in mList, and never
     * clears a flag. Every pair is compared, so 10 labels against 2 preselected take 20
     * comparisons. mList must be non-null, which the caller checks.
     */
    private void doSelect(List<SelectTalkInfo> list) {
        for (int i = 0;i<list.size();i++){
            for (int j = 0;j<mList.size();j++){
                if (mList.get(j).getLabel_id().equals(list.get(i).getLabel_id())){
                    list.get(i).setSelected(true);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_right:
                // An empty selection is rejected too, with the same toast text. More than three
                // can only occur when doSelect marked that many from the caller's list, because
                // taps stop at three.
                if (getList().size()<=0 || getList().size()>3){
                    ToastUtils.showShort(this, "最多选择3个话题");
                }else{
                    // The launching intent is reused as the result, so its "mList" extra goes back
                    // together with the new "list" extra. The cast holds because getList returns
                    // an ArrayList.
                    Intent intent=getIntent();
                    intent.putExtra("list", (Serializable) getList());
                    SelectTalkUI.this.setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through btn_back so it gets the same finish and exit
        // animation; returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
