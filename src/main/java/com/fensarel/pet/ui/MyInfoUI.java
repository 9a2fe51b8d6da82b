/*
 * Edits either the signed-in user's profile or a pet's profile, chosen by the "flag" intent extra:
 * 0 edits the user, 1 adds a pet, and 2 edits the pet passed as "info". onCreate runs initUI,
 * which reads flag, finds the views and shows one section, then initData, which fills the form
 * from the passed beans, then bindEvent. Saving checks the fields in onClick. It then either posts
 * straight away with the existing avatar URL, or first uploads the picked image to object storage
 * and posts with the new URL. User saves go through sendMyData2Net and pet saves through
 * sendData2net. The picker screens return an image path and a category through onActivityResult,
 * stored in path and category_id, and the save step reads them.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaCentreInfo;
import com.fensarel.pet.bean.PetInfo;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.FileUtils;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.TimeUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.TimeSelector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyInfoUI extends BaseUI implements View.OnClickListener{
    //标题栏
    private ImageButton btn_back;
    /**
     * Delete button; initUI shows it only when flag is 2.
     */
    private ImageButton btn_right1;
    /**
     * "保存" text shown only for the user profile (flag 0); onClick treats it exactly like tv_done.
     */
    private TextView tv_right;
    private TextView tv_title;

    //个人资料部分控件
    private RelativeLayout rl_touxiang;
    private EditText et_name;
    private TextView tv_nv;
    private TextView tv_nan;
    private EditText et_qianming;

    //宠物资料
    private ImageView iv_photo;
    private LinearLayout ll_leixing;
    private LinearLayout ll_chushengnianyue;
    private TextView tv_bujueyu;
    private TextView tv_jueyu;
    private TextView tv_done;
    private LinearLayout  ll_pet_info;
    private LinearLayout  ll_ren_info;

    //选择条件
    private int isGirl = 0;
    /**
     * Sterilization choice: 0 means none chosen, 1 means sterilized and 2 means not. Only 1 is
     * sent as "是"; anything else is sent as "否".
     */
    private int isJueyu = 0;
    /**
     * Pet type id, taken from the passed pet or from the type picker. Saving requires it whenever
     * flag is not 0.
     */
    private String category_id;

    //传递过来的数据
    private PetInfo info;
    private AreaCentreInfo myInfo;
    /**
     * One progress dialog, created in initData and reused by every request. Each request's finish
     * or failure callback dismisses it.
     */
    private Dialog mDialog;

    //时间选择器
    private TimeSelector timeSelector;
    private TextView tv_chushengnianyue;
    private TextView tv_leixing;
    //判断来源
    private int flag = 0;
    //图片路径
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // The order matters: initUI sets flag and the view fields, initData needs both, and
        // bindEvent attaches listeners to those views.
        initUI();
        initData();
        bindEvent();
    }

    private void initData() {
        mDialog = BaseDialogs.alertProgress(this);
        info = (PetInfo) getIntent().getSerializableExtra("info");
        myInfo = (AreaCentreInfo)getIntent().getSerializableExtra("myInfo");
        //选择时间
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                String yearMonth = time.substring(0,7);
                tv_chushengnianyue.setText(yearMonth);
            }
        }, "1970-01-01", TimeUtils.getNowTime());
        timeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.YEAR,
                TimeSelector.SCROLLTYPE.MONTH,TimeSelector.SCROLLTYPE.DAY);
        // Edit mode with a pet: the form is prefilled, so both choice groups always end up set and
        // the add-only checks in onClick do not apply.
        if (flag == 2 && info != null) {
            timeSelector.setDate(info.getBirthday());
            //有数据
            //显示数据
            ImageLoader.getInstance().displayImage(info.getPet_avatar(),iv_photo);//头像
            tv_chushengnianyue.setText(info.getBirthday());//出生年月
            et_name.setText(info.getPet_nickname());
            String is_sterilization = info.getIs_sterilization();//是否绝育
            // Only the exact value "是" selects sterilized. Null, empty or any other text selects
            // not sterilized (isJueyu 2).
            if (!StringUtils.isEmpty(is_sterilization) && is_sterilization.equals("是")) {
                isJueyu = 1;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_jueyu);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_bujueyu);
            } else {
                isJueyu = 2;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_bujueyu);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_jueyu);
            }
            String sex = info.getSex();//性别
            // Only "男" selects male; anything else, including null or empty, selects female.
            if (!StringUtils.isEmpty(sex) && sex.equals("男")) {
                isGirl = 1;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nan);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nv);
            } else {
                isGirl = 2;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nv);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
            }
            //动物分类
            tv_leixing.setText(info.getCategory_name());
            // Copying pet_type means a save without reopening the type picker keeps the pet's
            // current type.
            category_id = info.getPet_type();
        }else {
             // User-profile mode: loads avatar, nickname, sex and signature from myInfo.
             if (flag == 0&& myInfo != null) {
                 //个人资料
                 ImageLoader.getInstance().displayImage(myInfo.getAvatar(),iv_photo);
                 et_name.setText(myInfo.getNickname());
                 String sex = myInfo.getSex();
                 if (!StringUtils.isEmpty(sex) && sex.equals("男")) {
                     isGirl = 1;
                     BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nan);
                     BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nv);
                 } else {
                     isGirl = 2;
                     BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nv);
                     BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
                 }
                 et_qianming.setText(myInfo.getBlurb());
            }else {
                 isGirl = 0;
                 isJueyu = 0;
                 BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nv);
                 BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
                 BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_jueyu);
                 BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_bujueyu);
                 tv_chushengnianyue.setText(TimeUtils.getNowTime().substring(0,7));
             }
        }

    }

    @Override
    protected void initUI() {
        flag = getIntent().getIntExtra("flag", 0);
        btn_back= (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_right1 = (ImageButton) findViewById(R.id.btn_right1);
        rl_touxiang = (RelativeLayout)findViewById(R.id.rl_touxiang);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_nv = (TextView) findViewById(R.id.tv_nv);
        tv_nan = (TextView) findViewById(R.id.tv_nan);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        et_qianming = (EditText) findViewById(R.id.et_qianming);
        ll_ren_info = (LinearLayout) findViewById(R.id.ll_ren_info);
        ll_pet_info = (LinearLayout) findViewById(R.id.ll_pet_info);

        ll_leixing =  (LinearLayout) findViewById(R.id.ll_leixing);
        ll_chushengnianyue =  (LinearLayout) findViewById(R.id.ll_chushengnianyue);
        tv_bujueyu = (TextView) findViewById(R.id.tv_bujueyu);
        tv_jueyu = (TextView) findViewById(R.id.tv_jueyu);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_chushengnianyue = (TextView) findViewById(R.id.tv_chushengnianyue);
        tv_done = (TextView) findViewById(R.id.tv_done);
        // flag 0 shows the personal section with the text save button. Any other value shows the
        // pet section and relies on tv_done.
        if (flag == 0) {
            //个人信息
            tv_title.setText("个人资料");
            ll_ren_info.setVisibility(View.VISIBLE);
            ll_pet_info.setVisibility(View.GONE);
            btn_right1.setVisibility(View.GONE);
            tv_right.setText("保存");
            tv_right.setVisibility(View.VISIBLE);
        }else {
            tv_title.setText("宠物资料");
            tv_right.setVisibility(View.GONE);
            ll_ren_info.setVisibility(View.GONE);
            ll_pet_info.setVisibility(View.VISIBLE);
            // The delete icon appears only when editing an existing pet.
            if (flag == 2) {
                btn_right1.setVisibility(View.VISIBLE);
                btn_right1.setImageResource(R.mipmap.icon_delete);
            }else {
                btn_right1.setVisibility(View.GONE);
            }
        }
        //输入字数限制
        et_qianming.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private final int charMaxNum = 50;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps a reference to the text so that afterTextChanged can check its length
                // against the cap.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the length is over 50, this shows a toast, removes the range from one
                // before the selection start to the selection end (the character just typed before
                // the cursor), writes the text back and puts the cursor back.
                if (!TextUtils.isEmpty(s.toString())) {
                    editStart = et_qianming.getSelectionStart();
                    editEnd = et_qianming.getSelectionEnd();
                    if (temp.length() > charMaxNum) {
                        ToastUtils.showShort(MyInfoUI.this,"你输入的字数已经超过了限制！");
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        et_qianming.setText(s);
                        et_qianming.setSelection(tempSelection);
                    }
                }
            }
        });
    }

    @Override
    protected void bindEvent() {
        // Every tappable view shares onClick, which switches on the view id.
        btn_back.setOnClickListener(this);
        rl_touxiang.setOnClickListener(this);
        tv_nv.setOnClickListener(this);
        tv_nan.setOnClickListener(this);
        ll_leixing.setOnClickListener(this);
        ll_chushengnianyue.setOnClickListener(this);
        tv_bujueyu.setOnClickListener(this);
        tv_jueyu.setOnClickListener(this);
        tv_done.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_right1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                // The save prompt depends only on the signature field, which initData fills only
                // for the user profile. Confirming replays tv_done's click, so the save runs
                // through the same checks; cancelling closes without saving.
                if (!TextUtils.isEmpty(et_qianming.getText().toString().trim())) {
                    BaseDialogs.showTwoBtnDialog(this, "是否保存已编辑的信息？", "", new BaseDialogs.DialogClickListener() {
                        @Override
                        public void confirm() {
                            tv_done.performClick();
                        }

                        @Override
                        public void cancel() {
                            // Closes with the slide-out animation, the same as the no-prompt
                            // branch below.
                            finish();
                            overridePendingTransition(0, R.anim.out_from_right);
                        }
                    });
                }else {
                    finish();
                    overridePendingTransition(0, R.anim.out_from_right);
                }
                break;
            case R.id.btn_right1:
                // Does nothing without a pet bean. Confirming shows the progress dialog first, and
                // delete's onFinished dismisses it.
                if (info != null) {
                    BaseDialogs.showTwoBtnDialog(this, "温馨提示", "确认删除宠物信息", new BaseDialogs.DialogClickListener() {
                        @Override
                        public void confirm() {
                            mDialog.show();
                           delete(info.getPet_id());
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                break;
            // Save checks, in order: the avatar (add only), the nickname being non-empty and
            // matching Config.nameMatch, sex and sterilization (add only), the type (pet modes),
            // then the network. Each failure shows a toast and stops at break.
            case R.id.tv_right:
            case R.id.tv_done:
                if (flag == 1) {
                    //添加界面
                    if (StringUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
                        ToastUtils.showShort(this, "请选择头像");
                        break;
                    }
                }
                String name = et_name.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showShort(this, "昵称不能为空");
                    break;
                }
                if (!name.matches(Config.nameMatch)) {
                    ToastUtils.showShort(this, "昵称为2-12数字字母以及汉字");
                    break;
                }
                if (flag == 1 && isGirl == 0) {
                    ToastUtils.showShort(this, "请选择宠物性别");
                    break;
                }
                if (flag == 1 && isJueyu == 0) {
                    ToastUtils.showShort(this, "请选择宠物绝育情况");
                    break;
                }
                // Applies to both pet modes. In edit mode category_id is already copied from
                // pet_type.
                if (flag != 0 && StringUtils.isEmpty(category_id)) {
                    ToastUtils.showShort(this, "请选择宠物类型");
                    break;
                }
                if (NetUtils.hasNetwork(this)){
                    mDialog.show();
                    // The upload is skipped only when a bean exists and no new image was picked.
                    // For example, flag 2 with a picked path uploads first and then calls
                    // sendData2net with the new URL. flag 0 without myInfo also goes to
                    // sentPic2Net.
                    if (flag == 2 && info != null && StringUtils.isEmpty(path) ) {
                        //不需要上传图片
                        sendData2net(info.getPet_avatar());
                    }else if (flag == 0 && myInfo != null && StringUtils.isEmpty(path)) {
                        sendMyData2Net(myInfo.getAvatar());
                    }else {
                        sentPic2Net();
                    }
                }else {
                    ToastUtils.showShort(this, getString(R.string.net_error));
                }

                break;
            case R.id.ll_leixing:
                //动物种类
                Intent intent = new Intent(this, PetLeiXingUI.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_nv:
                //女
                if (isGirl == 0 || isGirl == 1) {
                    isGirl = 2;
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nv);
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
                }
                break;
            case R.id.tv_nan:
                //男
                if (isGirl == 0|| isGirl == 2) {
                    isGirl = 1;
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nan);
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nv);
                }
                break;
            case R.id.rl_touxiang:
                //更换头像
                String[] permArray = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                boolean result = isPermissionsAllGranted(permArray, 8);
                if (result) {
                    Intent intent1 = new Intent(this, PhotoUI.class);
                    intent1.putExtra("flag", 2);
                    startActivityForResult(intent1, 0);
                }
                break;
            case R.id.tv_bujueyu:
                //不绝育
                if (isJueyu == 0 || isJueyu == 1) {
                    isJueyu = 2;
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_bujueyu);
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_jueyu);
                }
                break;
            case R.id.tv_jueyu:
                //绝育
                if (isJueyu ==0 || isJueyu == 2) {
                    isJueyu = 1;
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_jueyu);
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_bujueyu);
                }
                break;
            case R.id.ll_chushengnianyue:
                //选择出生年月日
                timeSelector.show();
                break;
        }
    }

    private void delete(String pet_id) {
        // Posts pet.delete with the member id and pet id. A response with ret 200 returns
        // RESULT_OK so the caller can refresh; any other ret shows the server's error or the
        // fallback text.
        Map<String, String> map = new HashMap<>();
        map.put("service", "pet.delete");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("pet_id", pet_id);
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                if (obt.optInt("ret") == 200) {
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtils.showError(MyInfoUI.this, obt, "删除宠物失败，请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(MyInfoUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog is dismissed on every
                // outcome.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 上传图片
     */
    private void sentPic2Net() {
        // A millisecond timestamp and the member id give each upload its own object name, e.g.
        // "imageFile/1500000000000_1.jpg".
        final String objectname = "imageFile/" + System.currentTimeMillis() + "_" + MyApplication.getInstance().getUserInfo().getMember_id() + ".jpg";
        // Every upload is labelled image/jpeg, matching the ".jpg" object name.
        ObjectMetadata objectMeta = new ObjectMetadata();
        objectMeta.setContentType("image/jpeg");
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(Config.OSS_KEY_ID, Config.OSS_KEY_SECRET);
        // Connect and socket timeouts of 15 000 ms each, at most 5 concurrent requests and 2
        // retries after a failure.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        // A new client is built for each upload, using the endpoint, credentials and settings
        // above.
        OSS oss = new OSSClient(getApplicationContext(), Config.OSS_NEI_URL, credentialProvider, conf);
        PutObjectRequest put = new PutObjectRequest(Config.OSS_BUCKET, objectname, path);
        put.setMetadata(objectMeta);
        // The upload runs asynchronously. The progress dialog stays up through success, and the
        // following profile or pet request dismisses it.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // The public URL is Config.OSS_SHOW_URL joined to the same object name that was
                // uploaded. flag 0 routes it to the user update and any other flag to the pet
                // save.
                String path_url = Config.OSS_SHOW_URL + objectname;
                if (flag == 0) {
                    sendMyData2Net(path_url);
                } else {
                    sendData2net(path_url);
                }
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                // On failure no profile request follows, so the dialog is dismissed here.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                ToastUtils.showShort(MyInfoUI.this, "上传头像失败，请重试");
            }
        });
    }

    /**
     * 发送个人资料到服务器
     *
     * @param path_url
     */
    private void sendMyData2Net(String path_url) {
        // Builds the user.set request from the form as it stands when called, whether that is
        // right after the click or after an upload.
        Map<String, String> map= new HashMap<>();
        map.put("service","user.set");//接口名称
        map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());//用户id
        //用户名称
        map.put("nickname",et_name.getText().toString().trim());//昵称
        //用户性别
        if (isGirl == 2) {
            // isGirl 2 maps to "女". Any other value, including 0 when no choice was made, is sent
            // as "男".
            map.put("sex","女");
        }else {
            map.put("sex","男");
        }
        //个人简介
        if (!StringUtils.isEmpty(et_qianming.getText().toString().trim())) {
            // blurb is added only when the trimmed signature is non-empty, so an empty field sends
            // no blurb key at all.
            map.put("blurb",et_qianming.getText().toString().trim());
        }
        //头像
        map.put("avatar",path_url);
        mCancelable= NetRestClient.post2Json(map,new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // ret 200 means success: a toast, RESULT_OK and closing the screen. Any other ret
                // shows the server's error or the fallback text.
                if (obt.optInt("ret")==200) {
                    ToastUtils.showShort(MyInfoUI.this, "编辑个人资料成功");
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtils.showError(MyInfoUI.this, obt, "编辑个人资料失败，请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(MyInfoUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

    }

    /**
     * 发送数据到服务器
     *
     * @param path_url
     */
    private void sendData2net(String path_url) {
        // Builds the pet.save request used for both adding and editing a pet.
        Map<String, String> map= new HashMap<>();
        map.put("service","pet.save");//接口名称
        map.put("member_id",MyApplication.getInstance().getUserInfo().getMember_id());//用户id
        map.put("avatar",path_url);//头像
        map.put("nickname",et_name.getText().toString().trim());//昵称
        //宠物性别
        if (isGirl == 2) {
            map.put("sex","女");
        }else {
            map.put("sex","男");
        }
        //出生年月
        map.put("birthday",tv_chushengnianyue.getText().toString().trim());
        //是否绝育
        if (isJueyu == 1) {
            map.put("is_sterilization","是");
        }else {
            map.put("is_sterilization","否");
        }
        //动物类型
        map.put("pet_type",category_id);
        // row_id is added only when a pet bean was passed, which is what separates an edit request
        // from an add request.
        if (info != null) {
            map.put("row_id", info.getPet_id());
        }
        mCancelable= NetRestClient.post2Json(map,new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                if (obt.optInt("ret")==200) {
                    setResult(RESULT_OK);
                    finish();
                }else {
                    // Any ret other than 200 shows this fixed text, whatever the server returned.
                    ToastUtils.showShort(MyInfoUI.this, "添加宠物失败,请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(MyInfoUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 返回结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers leave path and category_id
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0 && data != null) {
                //头像
                path = data.getStringExtra("path");
                ImageLoader.getInstance().displayImage("file://" + path, iv_photo);
            }else if (requestCode == 1 && data != null){
                //动物类别
                String name = data.getStringExtra("name");
                // Both the shown name and the id are replaced, and the id is what the save check
                // and sendData2net use.
                category_id = data.getStringExtra("category_id");
                tv_leixing.setText(name);
            }else {
                // A successful result with any other request code, or without data, marks this
                // screen's own result as cancelled.
                setResult(RESULT_CANCELED);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through btn_back, so it gets the same save prompt.
        // Returning true consumes the key, so the default finish does not also run.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
