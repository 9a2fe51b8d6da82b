/*
 * Shows an order confirmation screen in one of two modes chosen by the int extra "flag": 0 redeems
 * goods with points, and 1 shows a paid-order layout that hands off to PayUI. onCreate runs
 * initUI, which reads flag and binds views, before initData, which fills the screen from intent
 * extras in mode 0, and then bindEvent wires the clicks. The delivery address is chosen in
 * MyAddressUI and comes back through onActivityResult into the shared field info. Submitting in
 * mode 0 checks network, address, goods and the points balance, then posts an "order.add" request
 * and finishes with RESULT_OK when the server answers ret 200.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AddressInfo;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.PeiSongInfo;
import com.fensarel.pet.bean.SpecInfo;
import com.fensarel.pet.utils.ArithUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

//确认订单
public class ConfirmUI extends BaseUI implements View.OnClickListener {

    private ImageButton btn_back;
    private TextView tv_title;
    /**
     * Progress dialog created in initUI; shown just before the order request and dismissed in the
     * request's onFinished.
     */
    private Dialog mDialog;
    /**
     * Set from the "flag" extra in initUI, defaulting to 0 when absent; initData and the submit
     * handler branch on it, and any value other than 0 or 1 fills nothing and submits nothing.
     */
    private int flag; //0:积分商城确认订单 1：商城确认订单

    private ImageView iv_pic;//商品图片
    private TextView tv_sp_name;//商品名字
    private TextView tv_sp_guige;//商品规格
    private TextView tv_jiage;//商品价格
    private TextView tv_shuliang;//商品数量
    private TextView tv_name;//收货人名字
    private TextView tv_phone;//收货人手机
    private TextView tv_address;//收货人地址
    private TextView tv_kuaidifs;//配送方式
    private TextView tv_jine;//金额显示
    private TextView tv_shifu_jf;//实付积分显示
    private TextView tv_tijiao;//提交
    private TextView tv_shifu;//实付金额或实付积分
    /**
     * Null until an address comes back from MyAddressUI in onActivityResult; the submit handler
     * refuses to send while it is null or has an empty address id.
     */
    private AddressInfo info;//地址信息
    private GoodInfo goodsInfo;//商品信息
    private PeiSongInfo peiSongInfo;//订单配送信息
    /**
     * count and integral stay as the strings from the intent and are converted with
     * ArithUtils.stringToInt wherever arithmetic is needed.
     */
    private String count; //购买兑换商品的数量
    private String integral; //用户剩余的积分
    private EditText et_liuyan;//留言
    private RelativeLayout rl_request_noaddress;//没有收货地址
    private RelativeLayout rl_request_address;//有收货地址
    private RelativeLayout rl_confirm_yunfei;//运费

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jf_confrim_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run before initData because it sets flag and looks up every view that
        // initData writes to.
        initUI();
        initData();
        bindEvent();
    }


    private void initData() {
        if (flag == 0) {
            //积分商城的确认订单
            //设置实付款
            tv_shifu.setText("实付积分：");
            //隐藏邮费区域
            rl_confirm_yunfei.setVisibility(View.GONE);
            //获取用户选择的支付配送方式
            peiSongInfo = (PeiSongInfo) getIntent().getSerializableExtra("peiSongInfo");
            //获取商品相关信息
            goodsInfo = (GoodInfo) getIntent().getSerializableExtra("info");
            //获取选择兑换商品的数量
            count = getIntent().getStringExtra("count");
            //获取用户的剩余积分
            integral = getIntent().getStringExtra("integral");
            // Without goods info the product area and totals stay empty, and submitting is then
            // stopped by the goods check in onClick.
            if (goodsInfo != null) {
                //去更新界面的其他ui信息
                updateUI();
                //设置实付积分
                tv_shifu_jf.setText("" + (ArithUtils.stringToInt(count) * ArithUtils.stringToInt(goodsInfo.getIntgeral_price())));
                //设置实付金额，这里也是积分多少金额
                tv_jine.setText("积分：" + (ArithUtils.stringToInt(count) * ArithUtils.stringToInt(goodsInfo.getIntgeral_price())));
            }
        } else if (flag == 1) {
            // For flag 1 only labels and a fixed amount are set; submitting opens PayUI.
            tv_shifu.setText("实付款：");
            rl_confirm_yunfei.setVisibility(View.VISIBLE);
            tv_jine.setText("¥123");
        }

    }

    /**
     * Fills the product block from goodsInfo and peiSongInfo; it is called only when goodsInfo is
     * non-null, and it dereferences peiSongInfo, so mode 0 needs the "peiSongInfo" extra.
     */
    private void updateUI() {
        //设置图片
        List<ImageInfo> images = goodsInfo.getImages();
        // Only the first image is shown; an empty or missing list leaves iv_pic unchanged.
        if (images != null && images.size() > 0) {
            String file_name = images.get(0).getFile_name();
            //设置图片
            ImageLoader.getInstance().displayImage(file_name, iv_pic);
        }
        //设置商品名字
        tv_sp_name.setText(goodsInfo.getGoods_name());
        //设置商品的规格
        List<SpecInfo> attr = goodsInfo.getAttr();
        // Only the first spec entry is shown, written as key:value.
        if (attr != null && attr.size() > 0) {
            tv_sp_guige.setText(attr.get(0).getAttr_key() + ":" + attr.get(0).getAttr_val());
        }
        //设置购买兑换商品的数量
        tv_shuliang.setText("x" + count);
        //设置兑换商品所需的积分价格
        tv_jiage.setText(goodsInfo.getIntgeral_price() + "分");
        //配送方式
        tv_kuaidifs.setText(peiSongInfo.getDelivery_way());
    }

    @Override
    protected void initUI() {
        //获取进度对话框
        mDialog = BaseDialogs.alertProgress(this);
        //获得订单的类型
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        //获得布局界面用于设置值的ui
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("确认订单");
        //获得商品图片
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        tv_sp_name = (TextView) findViewById(R.id.tv_sp_name);
        tv_sp_guige = (TextView) findViewById(R.id.tv_sp_guige);
        tv_jiage = (TextView) findViewById(R.id.tv_jiage);
        tv_shuliang = (TextView) findViewById(R.id.tv_shuliang);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_kuaidifs = (TextView) findViewById(R.id.tv_kuaidifs);
        tv_jine = (TextView) findViewById(R.id.tv_jine);
        tv_shifu_jf = (TextView) findViewById(R.id.tv_shifu_jf);
        tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
        tv_shifu = (TextView) findViewById(R.id.tv_shifu);
        rl_request_noaddress = (RelativeLayout) findViewById(R.id.rl_request_noaddress);
        rl_request_address = (RelativeLayout) findViewById(R.id.rl_request_address);
        rl_confirm_yunfei = (RelativeLayout) findViewById(R.id.rl_confirm_yunfei);
        et_liuyan = (EditText) findViewById(R.id.et_liuyan);
        // Caps the message at charMaxNum (50) characters: after a change that leaves the text
        // longer than 50, the character just before the cursor is removed and the text and cursor
        // are written back.
        et_liuyan.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            private final int charMaxNum = 50;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text skips the check, so clearing the field never hits the limit.
                if (!TextUtils.isEmpty(editable.toString())) {
                    editStart = et_liuyan.getSelectionStart();
                    editEnd = et_liuyan.getSelectionEnd();
                    // temp is the sequence handed to beforeTextChanged; when its length passes 50,
                    // e.g. a 51st character typed at position 10 gives editStart 11, the range 10
                    // to 11 is deleted, removing that character.
                    if (temp.length() > charMaxNum) {
                        ToastUtils.showShort(ConfirmUI.this, "你输入的字数已经超过了限制！");
                        editable.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        // setText runs this watcher again, but the text is then 50 characters, so
                        // no further deletion happens.
                        et_liuyan.setText(editable);
                        et_liuyan.setSelection(tempSelection);
                    }
                }
            }
        });
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        rl_request_noaddress.setOnClickListener(this);
        rl_request_address.setOnClickListener(this);
        tv_tijiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.rl_request_noaddress:
            // Both address panels open MyAddressUI with request code 0, which onActivityResult
            // matches; the current address is passed along when one was already chosen.
            case R.id.rl_request_address:
                //去选择收获地址
                Intent intent = new Intent(this, MyAddressUI.class);
                if (info != null) {
                    intent.putExtra("info", info);
                }
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_tijiao:
                // Checks run in order: network, address, then goods and the points balance (flag
                // 0 only). The first failure shows a toast and stops.
                if (!NetUtils.hasNetwork(this)) {
                    ToastUtils.showShort(this, getString(R.string.net_error));
                    return;
                }
                // 点击提交发送商品兑换的请求到服务器
                if (info == null || StringUtils.isEmpty(info.getAddress_id())) {
                    ToastUtils.showShort(this, "请填写收货地址");
                    return;
                }
                // The goods check applies only in mode 0, since mode 1 sends no goods id.
                if (flag == 0 && (goodsInfo == null || StringUtils.isEmpty(goodsInfo.getGoods_id()))) {
                    ToastUtils.showShort(this, "商品信息错误，暂无法购买");
                    return;
                }
                //积分支付功能
                if (flag == 0) {
                    //获得实付积分
                    String integralStr = tv_shifu_jf.getText().toString().trim();
                    // Compares the total shown in tv_shifu_jf with the balance from the "integral"
                    // extra, e.g. a total of 150 against a balance of 120 stops here with a toast.
                    if (ArithUtils.stringToInt(integralStr) > ArithUtils.stringToInt(integral)) {
                        ToastUtils.showShort(this, "您的积分余额不足");
                        return;
                    }
                    //展示等待对话框
                    mDialog.show();
                    //进行网络的访问
                    sendJiFenGood2Net();
                } else if (flag == 1) {
                    //跳转到支付界面
                    Intent newIntent = new Intent(this, PayUI.class);
                    // Mode 1 opens PayUI with no extras and leaves this screen open.
                    startActivity(newIntent);
                }
                break;
        }
    }

    /**
     * Builds the "order.add" form from goodsInfo, count, info, peiSongInfo and the message field;
     * onClick has already checked info and goodsInfo, and the member id comes from the user info
     * held by MyApplication.
     */
    private void sendJiFenGood2Net() {
        Map<String, String> params = new HashMap<>();
        params.put("service", "order.add");
        //会员Id
        params.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        //参数 积分商品Id
        params.put("goods_id", goodsInfo.getGoods_id());
        //商品数量
        params.put("goods_num", count);
        //地址Id
        params.put("address_id", info.getAddress_id());
        //来源
        params.put("source", "2");
        //配送方式
        params.put("delivery_way", peiSongInfo.getDelivery_way());
        //配送金额
        params.put("delivery_price", "0");
        //买家留言
        params.put("order_msg", et_liuyan.getText().toString().trim());
        //访问网络
        mCancelable = NetRestClient.post2Json(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A ret of 200 counts as success: RESULT_OK tells the starting activity the order
                // went through and this screen closes; any other ret, including 0 from optInt when
                // the key is missing, shows the server's error or the fallback text.
                int code = result.optInt("ret");
                if (code == 200) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showError(ConfirmUI.this, result, "提交订单失败，请重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ConfirmUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the progress dialog closes in both cases.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 0 updates the address; a cancelled pick keeps the
        // previous address and panels.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                //设置收货信息相关的ui
                //获取地址信息的实体类
                info = (AddressInfo) data.getSerializableExtra("info");
                // Swaps the empty-address panel for the filled one; both stay clickable so the
                // user can choose again.
                rl_request_address.setVisibility(View.VISIBLE);
                rl_request_noaddress.setVisibility(View.GONE);
                //收货人名字
                tv_name.setText("收货人：" + info.getConsignee());
                //收货人手机号
                tv_phone.setText(info.getPhone());
                //设置收货人详细地址
                tv_address.setText(info.getProvince_name() + info.getCity_name() + info.getArea_name() + info.getAddress());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key goes through btn_back so it finishes with the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
