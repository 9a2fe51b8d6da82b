/*
 * Shows the trial instructions page in a web view, plus a button that sends the user onward
 * according to ability_status. Logged-in users get the status from the "abilily_status" extra;
 * guests keep 0 and have the button made visible. While the receiver is registered, the update
 * broadcast refetches the status through user.abilityStatus, so a later button press uses the new
 * value. A logged-in press starts the screen for that status and closes this one; guests get the
 * login dialog instead.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 测评说明
 */
public class CePingSMUI extends BaseUI implements View.OnClickListener {


    private ImageButton btn_back;
    private Dialog mDialog;

    private TextView tv_senqing_zige;
    /**
     * Starts at the extra's value, or 0 when the extra is absent or the user is not logged in;
     * getdata overwrites it on a ret of 200.
     */
    private int ability_status;
    private WebView web_liucheng;
    //更新UI
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // initUI creates no dialog, so the first broadcast creates it here before calling getdata,
        // whose onFinished dismisses it.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDialog == null) {
                mDialog = BaseDialogs.alertProgress(CePingSMUI.this);
            }
            mDialog.show();
            getdata();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cepingsm_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);

        web_liucheng = (WebView) findViewById(R.id.web_liucheng);
        web_liucheng.getSettings().setJavaScriptEnabled(true);

        tv_title.setText("众测说明");

        tv_senqing_zige = (TextView) findViewById(R.id.tv_senqing_zige);

        // Only a logged-in start reads the extra. A guest's tv_senqing_zige is made visible here;
        // for a logged-in user its visibility is whatever the layout sets.
        if (MyApplication.getInstance().isLogin()) {
            ability_status = getIntent().getIntExtra("abilily_status", 0);
        } else {
            tv_senqing_zige.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_senqing_zige.setOnClickListener(this);
        // Loads the flow page from Config.HOST_URL plus this path; JavaScript was enabled in
        // initUI.
        web_liucheng.loadUrl(Config.HOST_URL + "index.php?r=post/flow");
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_senqing_zige:
                if (MyApplication.getInstance().isLogin()) {
                    // 0 opens AskCePingUI with flag 0, and 1 to 3 open CePingZGUI. Any other value
                    // opens nothing, yet finish still runs.
                    switch (ability_status) {
                        case 0:
                            intent = new Intent(this, AskCePingUI.class);
                            intent.putExtra("flag", 0);
                            startActivity(intent);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            startActivity(new Intent(this, CePingZGUI.class));
                            break;
                    }
                    finish();
                } else {
                    BaseDialogs.showLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensarel.areafrgment.update");
        registerReceiver(receiver, filter);
    }

    /**
     * 用户身份测评状态数据请求
     */
    private void getdata() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.abilityStatus");
        // Sends the current user's member_id, taken from getUserInfo.
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // A ret other than 200 leaves ability_status unchanged and shows the service error
                // toast.
                if (obt.optInt("ret") == 200) {
                    JSONObject object = obt.optJSONObject("data");
                    ability_status = object.optInt("ability_status");
                } else {
                    ToastUtils.showShort(CePingSMUI.this, getString(R.string.service_error));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtils.showShort(CePingSMUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Dismisses with no null check; the receiver sets mDialog before it calls getdata.
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reuses btn_back's handler for the same finish and exit animation, and
            // returns true to consume the event.
            btn_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
