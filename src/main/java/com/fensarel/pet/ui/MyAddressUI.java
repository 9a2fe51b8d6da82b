/*
 * Shows the logged-in member's delivery addresses in a pull-to-refresh list and lets the user add,
 * edit, delete or pick one. getdata is the only loading path: first bind, pull-down, retry on the
 * message view and a RESULT_OK return from the edit screen all call it. It refills aList in place,
 * so the adapter built once in bindEvent keeps working on the same list. The list and the
 * NetMessageView take turns being visible: errors, an empty result and no network show the message
 * view, while a non-empty result shows the list. When a row ends up selected, its AddressInfo is
 * returned as the "info" result extra and the screen closes.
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.MyAddressAdapter;
import com.fensarel.pet.bean.AddressInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 收货地址管理
 */
public class MyAddressUI extends BaseUI implements View.OnClickListener {

    private TextView tv_title;     //标题
    private ImageButton btn_back;      //返回
    private ImageButton btn_right1;    //添加按钮

    private PullToRefreshListView ptrg_base;  //刷新控件
    private NetMessageView view_base_netmessage;//异常页
    private View base_progress;    //菊花布局
    private ImageView progress_image;    //菊花

    /**
     * Backing list shared with the adapter. After bindEvent it is only changed in place (clear,
     * addAll, remove, flag changes), never reassigned, so the adapter sees each change after
     * notifyDataSetChanged.
     */
    private List<AddressInfo> aList;
    private MyAddressAdapter mAdapter;

    /**
     * Read from the "flag" extra, default 0. It is passed to the adapter, and in getdata it
     * decides whether the passed-in address gets marked.
     */
    private int flag;  //0 普通地址管理  1 选择地址
    /**
     * Address passed in under "info". It may be null. In pick mode, each load marks the entry with
     * the same address_id as selected.
     */
    private AddressInfo info;
    /**
     * Progress dialog for deletes. It is created on the first confirmed delete, reused afterwards
     * and dismissed in the delete request's onFinished.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_address_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        // Must be read before bindEvent, because the adapter takes flag when it is constructed.
        flag = getIntent().getIntExtra("flag", 0);
        info = (AddressInfo) getIntent().getSerializableExtra("info");
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        tv_title = (TextView)this.findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("收货地址管理");

        btn_right1 = (ImageButton)findViewById(R.id.btn_right1);
        btn_right1.setImageResource(R.mipmap.btn_add_chongwu);
        btn_right1.setVisibility(View.VISIBLE);

        ptrg_base = (PullToRefreshListView)findViewById(R.id.ptrg_base);
        // Only pull-down from the top refreshes. There is no load-more; the whole list comes back
        // in one request.
        ptrg_base.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = ptrg_base.getLoadingLayoutProxy(true, false);
        // Label is set once with the time at creation; nothing shown here updates it after a
        // refresh.
        startLabels.setLastUpdatedLabel(TimeUtils.friendlyTime());
        base_progress = findViewById(R.id.base_progress);
        progress_image = (ImageView)findViewById(R.id.progress_image);
        view_base_netmessage = (NetMessageView)findViewById(R.id.view_base_netmessage);
        // Retry from the error or empty view: hide the message, show the spinner and reload.
        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress,progress_image);
                getdata();
            }
        });

        // A pull refresh shows no spinner, because the pull header is the indicator; onFinished in
        // getdata closes it.
        ptrg_base.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getdata();
            }
        });
    }


    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        btn_right1.setOnClickListener(this);
        // aList is only assigned here, before the adapter receives it.
        if (aList == null){
            aList = new ArrayList<>();
        }
        // mCallBack is a field initializer, so it already exists when onCreate reaches this line.
        mAdapter = new MyAddressAdapter(MyAddressUI.this, mCallBack,aList,flag);
        ptrg_base.setAdapter(mAdapter);
        // Spinner for the first load. It is hidden by getdata's onFinished or by its no-network
        // branch.
        showLoading(base_progress,progress_image);
        getdata();
    }


    private void getdata(){
        if (NetUtils.hasNetwork(this)){
            Map<String, String> map = new HashMap<>();
            map.put("service", "user.addressList");
            // Member id comes from the application's current user info, so a logged-in user is
            // expected.
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    // Only ret 200 counts as success. optInt gives 0 when ret is missing, which
                    // falls into the service-error branch.
                    if (obt.optInt("ret") == 200) {
                        // data.address holds a JSON array text that FastJsonTools turns into
                        // AddressInfo beans. A null or empty result goes to the "no address"
                        // branch.
                        String address = obt.optJSONObject("data").optString("address");
                        List<AddressInfo> al = FastJsonTools.getBeans(address, AddressInfo.class);
                        // Clearing before adding makes a reload replace the rows instead of
                        // appending to them.
                        aList.clear();
                        if (al != null && al.size() > 0) {
                            aList.addAll(al);
                            // Pick mode only. Every row whose address_id equals the passed-in one
                            // is flagged, so the adapter can show the current choice.
                            if (flag == 1 && info != null) {
                                for (int i = 0; i < aList.size(); i++) {
                                    if (aList.get(i).getAddress_id().equals(info.getAddress_id())) {
                                        aList.get(i).setIsSelect(true);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Shows the list again in case an earlier empty or error result had
                            // hidden it.
                            nodata();
                        } else {
                            ptrg_base.setVisibility(View.GONE);
                            view_base_netmessage.setVisibility(View.VISIBLE);
                            view_base_netmessage.showEmpty("暂无地址");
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
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                }

                // Runs after success, error or cancel, so the pull header and the spinner are
                // cleared in every case.
                @Override
                public void onFinished() {
                    ptrg_base.onRefreshComplete();
                    hideLoading(base_progress,progress_image);
                }
            });
        } else {
            // Without a network no request is sent, and net_error is shown at once.
            hideLoading(base_progress,progress_image);
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    /**
     * Chooses visibility from the current size of aList. It runs after a load and after a delete,
     * so removing the last address switches to the "no address" message.
     */
    private void nodata() {
        if (aList.size() < 1) {
            ptrg_base.setVisibility(View.GONE);
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showEmpty("暂无地址");
        } else {
            ptrg_base.setVisibility(View.VISIBLE);
            view_base_netmessage.setVisibility(View.GONE);
        }
    }

    /**
     * position is the row index from the tapped item. On success the row is removed locally rather
     * than reloading the list. The caller has already created and shown mDialog.
     */
    private void deleteAddress(final int position){
        String address_id = aList.get(position).getAddress_id();
        Map<String,String> map = new HashMap<>();
        map.put("service","user.delAddress");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("address_id",address_id);
        mCancelable = NetRestClient.post2Json(map, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                if (obt.optInt("ret") == 200){
                    aList.remove(position);
                    mAdapter.notifyDataSetChanged();
                    nodata();
                } else {
                    // Shows the server's error from the response, with "delete address failed" as
                    // the fallback text.
                    ToastUtils.showError(MyAddressUI.this,obt,"删除地址失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(MyAddressUI.this,getString(R.string.service_error));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Dismissing here closes the progress dialog whether the delete succeeded, was
                // rejected or failed.
                mDialog.dismiss();
            }
        });
    }

    /**
     * True if at least one row is flagged. It scans the whole list without stopping early.
     */
    private boolean isSelect(){
        boolean ischoose = false;
        for (int i = 0; i < aList.size(); i ++){
            if (aList.get(i).isSelect()){
                ischoose = true;
            }
        }
        return ischoose;
    }

    /**
     * Adapter callbacks, each given the row position.
     */
    MyAddressAdapter.AddressCallBack mCallBack = new MyAddressAdapter.AddressCallBack() {
        @Override
        public void selectCallBack(final int position) {
            // Tapping a selected row clears it; tapping another row clears all and selects that
            // one, so at most one row is selected. Example: row 0 selected, tap row 1, then row 0
            // is cleared and row 1 is set.
            if (aList.get(position).isSelect()) {
                aList.get(position).setIsSelect(false);
            } else {
                for (int i = 0; i < aList.size(); i++) {
                    aList.get(i).setIsSelect(false);
                }
                aList.get(position).setIsSelect(true);
            }
            mAdapter.notifyDataSetChanged();
            // After a deselect nothing is selected and the screen stays open. After a select, the
            // tapped row is returned as the result. This does not check flag.
            if (isSelect()){
                Intent intent = new Intent();
                intent.putExtra("info",aList.get(position));
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
            }
        }

        @Override
        public void deleteCallBack(final int position) {
            // The delete runs only after the user confirms, and the network is checked at confirm
            // time, not at tap time.
            BaseDialogs.showTwoBtnDialog(MyAddressUI.this, "确认删除该地址？", "", new BaseDialogs.DialogClickListener() {
                @Override
                public void confirm() {
                    if (NetUtils.hasNetwork(MyAddressUI.this)) {
                        if (mDialog == null){
                            mDialog = BaseDialogs.alertProgress(MyAddressUI.this);
                        }
                        mDialog.show();
                        deleteAddress(position);
                    } else {
                        ToastUtils.showShort(MyAddressUI.this, getString(R.string.net_error));
                    }
                }

                @Override
                public void cancel() {

                }
            });
        }

        @Override
        public void editCallBack(int position) {
            // Edit uses request code 0 and flag 1; adding uses code 1 and flag 0. onActivityResult
            // reloads for both codes.
            Intent intent = new Intent(MyAddressUI.this, EditAddressUI.class);
            AddressInfo info = aList.get(position);
            intent.putExtra("info", info);
            intent.putExtra("flag", 1);
            startActivityForResult(intent, 0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.btn_right1: {
                Intent intent = new Intent(MyAddressUI.this,EditAddressUI.class);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 1);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The hardware back key goes through the title back button, so it gets the same exit
            // animation.
            btn_back.performClick();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both edit and add reload the whole list from the server on RESULT_OK. A cancelled edit
        // leaves the list unchanged.
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)){
            showLoading(base_progress,progress_image);
            getdata();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
