/*
 * Shows one of several simple pages chosen by the "flag" intent extra: fixed server pages in a
 * WebView, a page from a caller-supplied URL, or a feedback form. For the form, a TextWatcher caps
 * the text length and turns the submit button on or off through isDone. Pressing submit shows a
 * progress dialog and posts the feedback, and the request's onFinished callback dismisses the
 * dialog. The hardware back key and the back button close the screen the same way.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class TwoPageUI extends BaseUI implements View.OnClickListener {

    private ImageButton btn_back;
    /**
     * Progress dialog created on the first submit, reused after that, and dismissed in the
     * request's onFinished.
     */
    private Dialog mDialog;
    private TextView tv_done;
    private EditText et_fankui, et_lianxi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_page_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        // A missing "flag" extra defaults to 0, which is the about page.
        int flag = getIntent().getIntExtra("flag", 0);

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_done = (TextView) findViewById(R.id.tv_done);


        LinearLayout ll_fankui = (LinearLayout) findViewById(R.id.ll_fankui);
        LinearLayout ll_xieyi = (LinearLayout) findViewById(R.id.ll_xieyi);

        et_fankui = (EditText) findViewById(R.id.et_fankui);
        et_lianxi = (EditText) findViewById(R.id.et_lianxi);
        WebView web_xieyi = (WebView) findViewById(R.id.web_xieyi);
        // Cases 0 and 2 load fixed pages under Config.HOST_URL. Case 1 shows only the feedback
        // form. Case 3 loads the URL passed in the "web" extra with JavaScript turned on. Any
        // other value leaves both panels as the layout defines them.
        switch (flag) {
            case 0:
                tv_title.setText("关于我们");
                ll_xieyi.setVisibility(View.VISIBLE);
                ll_fankui.setVisibility(View.GONE);
                web_xieyi.loadUrl(Config.HOST_URL + "index.php?r=post/about");
                break;
            case 1:
                tv_title.setText("意见反馈");
                ll_xieyi.setVisibility(View.GONE);
                ll_fankui.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_title.setText("注册协议");
                ll_xieyi.setVisibility(View.VISIBLE);
                ll_fankui.setVisibility(View.GONE);
                web_xieyi.loadUrl(Config.HOST_URL + "index.php?r=post/greement");
                break;
            case 3:
                String web = getIntent().getStringExtra("web");
                tv_title.setText("");
                ll_xieyi.setVisibility(View.VISIBLE);
                ll_fankui.setVisibility(View.GONE);
                web_xieyi.getSettings().setJavaScriptEnabled(true);
                web_xieyi.loadUrl(web);
                break;
        }

        // Runs on every edit to refresh the submit button and to enforce the 1000-character limit.
        et_fankui.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private final int charMaxNum = 1000;//最大输入长度

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Kept so afterTextChanged can test the length of the text.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isDone();
                if (!TextUtils.isEmpty(s.toString())) {

                    editStart = et_fankui.getSelectionStart() ;
                    editEnd = et_fankui.getSelectionEnd();

                    // Over the limit, the range from one before the cursor to the selection end is
                    // deleted. For example, with the cursor at 1001 and no selection, delete(1000,
                    // 1001) removes the last character typed. setText re-enters this watcher, and
                    // the cursor is then put back at the saved start.
                    if (temp.length() > charMaxNum) {
                        ToastUtils.showShort(TwoPageUI.this, "你输入的字数已经超过了" + charMaxNum + "的限制！");
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_fankui.setText(s);
                        et_fankui.setSelection(tempSelection);
                    }
                }

            }
        });



    }

    /**
     * Submit is enabled and highlighted only when the trimmed feedback is non-empty, so text that
     * is only whitespace keeps it disabled.
     */
    public void isDone() {
        if (!TextUtils.isEmpty(et_fankui.getText().toString().trim())) {
            tv_done.setEnabled(true);
            tv_done.setBackgroundResource(R.mipmap.btn_next_selected);
            tv_done.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
        } else {
            tv_done.setEnabled(false);
            tv_done.setBackgroundResource(R.mipmap.btn_next_normal);
            tv_done.setTextColor(ContextCompat.getColor(this, R.color.black_666666));
        }
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_done.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through btn_back's click so that it gets the same finish and slide-out
        // animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_done:
                String content = et_fankui.getText().toString().trim();
                if (mDialog == null) {
                    mDialog = BaseDialogs.alertProgress(this);
                }
                // The dialog is shown before the request starts and stays up until onFinished.
                mDialog.show();
                sentData2Net(content);
                break;

        }
    }

    /**
     * Posts the feedback, adding contact_way only when that field is non-empty after trimming.
     * member_id is read from the current user, so a user must be set in the application. A 200
     * reply shows thanks and closes the screen, a non-200 reply shows the server's error with a
     * fallback message, and a network error shows the fallback.
     */
    private void sentData2Net(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.feedback");
        map.put("content", content);
        if (!StringUtils.isEmpty(et_lianxi.getText().toString().trim()))
            map.put("contact_way", et_lianxi.getText().toString().trim());
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("ret") == 200) {
                    ToastUtils.showShort(TwoPageUI.this, "我们已收到您的宝贵意见，我们将很快完善...");
                    finish();
                } else {
                    ToastUtils.showError(TwoPageUI.this, response, "反馈失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(TwoPageUI.this, "反馈失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            // Dismissal sits here so the dialog closes after both success and error, not in each
            // branch separately.
            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
