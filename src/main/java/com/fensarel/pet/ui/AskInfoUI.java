/*
 * Collects a member's name, phone, gender, province and city, a free-text "votes" field and a set
 * of images, then submits them as one signed form post. Images are chosen in PhotoUI through the
 * grid's trailing cell and come back through onActivityResult; the city picker is rebuilt from the
 * city.json asset each time it opens. Submitting uploads local image files to OSS one at a time,
 * gathers their public URLs in order, then posts them with the text fields, and a successful reply
 * opens CePingZGUI and closes this screen. canCommit toggles the submit button and runs after text
 * edits, image changes, a valid phone on focus loss, and prefill. Started with flag 1 and a
 * CePingzgInfo, the form is prefilled from that info's member.
 */
package com.fensarel.pet.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.com.bigkoo.pickerview.lib.OptionsPopupWindow;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.InfoAdapter;
import com.fensarel.pet.bean.CePingzgInfo;
import com.fensarel.pet.bean.ImageInfo;
import com.fensarel.pet.bean.MemberInfo;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.RsaUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.MyGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskInfoUI extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back;
    private View view_bg;
    private TextView tv_nv, tv_nan, tv_chengshi, tv_upload;
    private EditText et_name, et_phone, et_youshi;
    private LinearLayout ll_chegnshi;
    private OSS oss;
    private OptionsPopupWindow mOpv;
    /**
     * Parallel picker lists: index i of mListCity is the city list of province i, and mListArea
     * holds the areas per city in the same layout, though the picker is only given the first two
     * levels.
     */
    private ArrayList<String> mListProvince = new ArrayList<String>();
    private ArrayList<ArrayList<String>> mListCity = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> mListArea = new ArrayList<ArrayList<ArrayList<String>>>();
    private JSONObject mJsonObj;
    /**
     * province_code and city_code come from the picker or from prefill and go into the post
     * unchanged; they stay null until one of those sets them.
     */
    private String province_code, city_code, area_code;
    /**
     * Starts as true, so "女" is sent unless the male option is tapped or prefill reads "男".
     */
    private boolean isGirl = true;
    private Dialog mDialog;
    private MyGridView mgv_info;
    /**
     * Holds local file paths and http(s) URLs together; the adapter is built on this same list, so
     * it must be changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private InfoAdapter infoAdapter;
    /**
     * Filled by sendPic2Net in the same order as paths and passed to sendData2Net when the chain
     * ends.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Read from the intent; 1 together with a non-null info turns on prefill and adds row_id to
     * the signed map.
     */
    private int flag;
    private CePingzgInfo info;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_info_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run before bindEvent, because bindEvent attaches listeners to the views
        // found in initUI and creates the adapter that updateUI notifies.
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        // Defaults to 0 when the caller passes no flag, which leaves the form empty.
        flag = getIntent().getIntExtra("flag", 0);
        info = (CePingzgInfo) getIntent().getSerializableExtra("info");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("个人信息");
        tv_nv = (TextView) findViewById(R.id.tv_nv);
        tv_nan = (TextView) findViewById(R.id.tv_nan);
        tv_chengshi = (TextView) findViewById(R.id.tv_chengshi);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_youshi = (EditText) findViewById(R.id.et_youshi);
        ll_chegnshi = (LinearLayout) findViewById(R.id.ll_chegnshi);
        mgv_info = (MyGridView) findViewById(R.id.mgv_info);
        view_bg = findViewById(R.id.view_bg);
        mgv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a click at position paths.size(), one past the last image, opens the
                // picker; taps on image cells do nothing here.
                if (position == paths.size()) {
                    String[] permArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    // When this returns false, nothing is started from this click.
                    boolean result = isPermissionsAllGranted(permArray, 8);
                    if (result) {
                        Intent intent = new Intent(AskInfoUI.this, PhotoUI.class);
                        intent.putExtra("flag", 0);
                        // The current list is passed in so the picker starts from the existing
                        // selection; request code 0 is the one onActivityResult checks.
                        intent.putExtra("paths", paths);
                        intent.putExtra("fromInfo", true);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.in_from_right, 0);
                    }
                }
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The format check runs only when focus leaves the field, and a bad number only
                // shows a toast; the button state is left to the watcher, which has already run on
                // each edit.
                if (!hasFocus) {
                    if (!et_phone.getText().toString().trim().matches(Config.phoneMatch)) {
                        ToastUtils.showShort(AskInfoUI.this, "您输入的手机格式不正确");
                    } else {
                        canCommit();
                    }
                }
            }
        });
        // One watcher serves all three fields, and each edit reruns canCommit.
        et_name.addTextChangedListener(watcher);
        et_youshi.addTextChangedListener(watcher);
        et_phone.addTextChangedListener(watcher);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_nv.setOnClickListener(this);
        tv_nan.setOnClickListener(this);
        ll_chegnshi.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        infoAdapter = new InfoAdapter(this, paths);
        mgv_info.setAdapter(infoAdapter);
        // Prefill runs here rather than in initUI because updateUI calls notifyDataSetChanged on
        // infoAdapter, which exists only from this point.
        if (flag == 1 && info != null) {
            updateUI();
        }
    }

    /**
     * Copies the member's fields into the form. Gender "男" selects male, and any other value,
     * empty or null, selects female. The stored address text is shown as is, and the two codes are
     * restored so a resubmit without reopening the picker sends the same codes.
     */
    private void updateUI() {
        MemberInfo memberInfo = info.getMember();
        if (memberInfo != null) {
            et_name.setText(memberInfo.getUser_name());
            et_phone.setText(memberInfo.getPhone());
            String sex = memberInfo.getSex();
            if (!StringUtils.isEmpty(sex)) {
                if (sex.equals("男")) {
                    isGirl = false;
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nan);
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nv);
                } else {
                    isGirl = true;
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nv);
                    BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
                }
            } else {
                isGirl = true;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nv);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
            }
            tv_chengshi.setText(memberInfo.getAddress());
            province_code = memberInfo.getProvince_code();
            city_code = memberInfo.getCity_code();
            et_youshi.setText(memberInfo.getVotes());
            paths.clear();
            List<ImageInfo> list = memberInfo.getImage();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    paths.add(list.get(i).getFile_name());
                }
            }
            infoAdapter.notifyDataSetChanged();
            // Runs after every field and the image list are set, so the button reflects the full
            // prefilled form.
            canCommit();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // The back key reaches this case too, through onKeyDown, so both exits use the
                // same slide-out animation.
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_nv:
                isGirl = true;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nv);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nan);
                break;
            case R.id.tv_nan:
                isGirl = false;
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_selected, tv_nan);
                BTDrawableUtils.setDrawable(this, R.mipmap.btn_choose_normal, tv_nv);
                break;
            case R.id.ll_chegnshi:
                // A dim background is shown under the popup and hidden again by the dismiss
                // listener below.
                view_bg.setVisibility(View.VISIBLE);
                // The order matters: initJsonDatas reads mJsonObj, which initJsonData sets, and it
                // nulls the object afterwards, so the asset is parsed again on every open.
                initJsonData();
                initJsonDatas();
                mOpv = new OptionsPopupWindow(this);
                // Only provinces and cities are passed, with linkage on, so the second wheel
                // follows the first.
                mOpv.setPicker(mListProvince, mListCity, true);
                mOpv.setCyclic(false);
                // The wheels reset to the first entry on each open rather than to the previous
                // choice.
                mOpv.setSelectOptions(0, 0, 0);
                mOpv.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // entries are "name-code"
                        String[] provinceArr = mListProvince.get(options1).split("-");
                        // Index options1 selects the province's own city list, so mListCity.get(i)
                        // must always belong to mListProvince.get(i).
                        String[] cityArr = mListCity.get(options1).get(option2).split("-");
                        // Part 1 after splitting on "-" is the code and part 0 is the label; for
                        // "A-11" and "B-1101" the codes become "11" and "1101" and the text reads
                        // "AB".
                        province_code = provinceArr[1];
                        city_code = cityArr[1];
                        tv_chengshi.setText(provinceArr[0] + cityArr[0]);
                    }
                });
                mOpv.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                mOpv.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        view_bg.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.tv_upload:
                if (NetUtils.hasNetwork(this)) {
                    // The progress dialog is created once and reused on later submits.
                    if (mDialog == null) {
                        mDialog = BaseDialogs.alertProgress(this);
                    }
                    mDialog.show();
                    // A new client is built on every submit and replaces the previous one.
                    initOss();
                    // imageUrls is cleared before the chain starts so a retry does not append to URLs
                    // from an earlier attempt.
                    imageUrls.clear();
                    sendPic2Net(0);
                } else {
                    ToastUtils.showShort(this, getString(R.string.net_error));
                }
                break;
        }
    }

    private void initOss() {
        // Timeouts are 15 seconds for connect and socket, with up to 5 concurrent requests and 2
        // retries per failed request; the client is bound to the application context.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(Config.OSS_KEY_ID, Config.OSS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        oss = new OSSClient(getApplicationContext(), Config.OSS_NEI_URL, credentialProvider, conf);
    }

    // Uploads local images one after another; remote URLs are kept as they are.
    private void sendPic2Net(final int number) {
        // The recursion carries the index. Each upload starts only after the previous one
        // succeeds, so imageUrls keeps the same order as paths. Once the index passes the end, the form
        // is posted; an empty paths list posts at once with no images.
        if (number >= paths.size()) {
            sendData2Net(imageUrls);
        } else {
            if (paths.get(number).contains("http://") || paths.get(number).contains("https://")) {
                imageUrls.add(paths.get(number));
                sendPic2Net(number + 1);
            } else {
                // The object name comes from the current time in milliseconds and the member id.
                // Because uploads run strictly in sequence, each name is taken after the previous
                // upload finished.
                final String objectname = "imageFile/" + System.currentTimeMillis() + "_" + MyApplication.getInstance().getUserInfo().getMember_id() + ".jpg";
                ObjectMetadata objectMeta = new ObjectMetadata();
                // The content type is always image/jpeg, whatever the local file holds.
                objectMeta.setContentType("image/jpeg");
                // The request points at the local file path; the bucket comes from Config and the
                // object key is built above.
                PutObjectRequest put = new PutObjectRequest(Config.OSS_BUCKET, objectname, paths.get(number));
                put.setMetadata(objectMeta);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                        // The public URL is OSS_SHOW_URL followed by the same object name, not the
                        // upload endpoint used by the client.
                        imageUrls.add(Config.OSS_SHOW_URL + objectname);
                        sendPic2Net(number + 1);
                    }

                    @Override
                    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                        // A failed upload ends the chain and nothing is posted. imageUrls keeps the
                        // URLs gathered so far until the next submit clears it.
                        if (AskInfoUI.this.mDialog != null && AskInfoUI.this.mDialog.isShowing()) {
                            AskInfoUI.this.mDialog.dismiss();
                        }
                        if (serviceException != null) {
                            serviceException.printStackTrace();
                        }
                        ToastUtils.showShort(AskInfoUI.this, "上传优势图片失败，请重试");
                    }
                });
            }
        }
    }

    private void sendData2Net(List<String> imageUrls) {
        // The map holds the same text fields as the body and is passed to RsaUtils.getSign. Image
        // entries go into the body only, so they are not part of the signed map.
        Map<String, String> map = new HashMap<>();
        map.put("r", "api");
        map.put("service", "home.userAbility");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("user_name", et_name.getText().toString().trim());
        map.put("phone", et_phone.getText().toString().trim());
        if (isGirl) {
            map.put("sex", "女");
        } else {
            map.put("sex", "男");
        }
        map.put("province_code", province_code);
        map.put("city_code", city_code);
        map.put("votes", et_youshi.getText().toString().trim());
        if (flag == 1 && info != null && info.getMember() != null) {
            // row_id carries the id of the member record the form was prefilled from.
            map.put("row_id", info.getMember().getId());
        }
        String sign = RsaUtils.getSign(map);

        RequestParams params = new RequestParams(Config.HOST_URL);
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("r", "api");
        params.addBodyParameter("service", "home.userAbility");
        params.addBodyParameter("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        params.addBodyParameter("user_name", et_name.getText().toString().trim());
        params.addBodyParameter("phone", et_phone.getText().toString().trim());
        if (isGirl) {
            params.addBodyParameter("sex", "女");
        } else {
            params.addBodyParameter("sex", "男");
        }
        params.addBodyParameter("province_code", province_code);
        params.addBodyParameter("city_code", city_code);
        params.addBodyParameter("votes", et_youshi.getText().toString().trim());

        if (info != null && info.getMember() != null) {
            params.addBodyParameter("row_id", info.getMember().getId());
        }

        // Images become indexed keys images[0], images[1] and so on, in upload order.
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                params.addBodyParameter("images[" + i + "]", imageUrls.get(i));
            }
        }

        // The handle is kept in mCancelable, a field not declared in this class.
        mCancelable = x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // Only ret 200 counts as success; other replies show the server's error through
                // showError, with the given text as fallback.
                if (obt.optInt("ret") == 200) {
                    startActivity(new Intent(AskInfoUI.this, CePingZGUI.class));
                    finish();
                } else {
                    ToastUtils.showError(AskInfoUI.this, obt, "用户申请测评失败，请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(AskInfoUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the dialog opened by the submit
                // click is always closed at this point.
                if (AskInfoUI.this.mDialog != null && AskInfoUI.this.mDialog.isShowing()) {
                    AskInfoUI.this.mDialog.dismiss();
                }
            }
        });
    }


    /**
     * Only afterTextChanged does anything, so the check sees the text after each edit is applied.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            canCommit();
        }
    };

    /**
     * True only with at least one image and non-blank trimmed name, phone, city text and votes;
     * the phone format is not checked here.
     */
    public boolean isNext() {
        boolean isnext = false;
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String address = tv_chengshi.getText().toString().trim();
        String youshi = et_youshi.getText().toString().trim();
        if (paths.size() > 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(youshi) && paths.size() > 0) {
            isnext = true;
        }
        return isnext;
    }

    /**
     * Sets the enabled state and the matching background and text color together, so the look
     * always follows isNext.
     */
    public void canCommit() {
        if (isNext()) {
            tv_upload.setEnabled(true);
            tv_upload.setBackgroundResource(R.mipmap.btn_next_selected);
            tv_upload.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
        } else {
            tv_upload.setEnabled(false);
            tv_upload.setBackgroundResource(R.mipmap.btn_next_normal);
            tv_upload.setTextColor(ContextCompat.getColor(this, R.color.black_888888));
        }
    }

    /**
     * Reads the whole asset in 1024-byte chunks into one buffer, then parses it. On an I/O or JSON
     * error the exception is only printed, and mJsonObj keeps whatever value it had, which is null
     * after a previous build.
     */
    private void initJsonData() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = getAssets().open("city.json");
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "UTF-8"));
            }
            is.close();
            mJsonObj = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the back button's click so it finishes with the same
            // animation; returning true keeps the default handling from running as well.
            btn_back.performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Expects citylist[] of {name, city[] of {name, area[]}}. The lists are cleared first so
     * reopening does not add duplicates.
     */
    private void initJsonDatas() {
        mListProvince.clear();
        mListCity.clear();
        mListArea.clear();
        try {
            JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String province = jsonP.getString("name");
                ArrayList<String> options2Items_01 = new ArrayList<String>();
                ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<ArrayList<String>>();
                JSONArray jsonCs = jsonP.getJSONArray("city");
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonC = jsonCs.getJSONObject(j);
                    String city = jsonC.getString("name");
                    options2Items_01.add(city);
                    ArrayList<String> options3Items_01_01 = new ArrayList<String>();
                    JSONArray jsonAs = jsonC.getJSONArray("area");
                    for (int k = 0; k < jsonAs.length(); k++) {
                        options3Items_01_01.add(jsonAs.getString(k));
                    }
                    options3Items_01.add(options3Items_01_01);
                }
                // The three lists are appended together only after a province's cities and areas
                // parse, so a JSONException part-way leaves them the same length and still
                // aligned.
                mListProvince.add(province);
                mListCity.add(options2Items_01);
                mListArea.add(options3Items_01);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parsed tree is released once the lists are built; the next open reads the asset
        // again.
        mJsonObj = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled; a missing or empty list leaves the
        // current images untouched.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                ArrayList<String> tempPaths = data.getStringArrayListExtra("paths");
                if (tempPaths != null && tempPaths.size() > 0) {
                    // The list is refilled in place because the adapter holds this same instance.
                    paths.clear();
                    paths.addAll(tempPaths);
                    infoAdapter.notifyDataSetChanged();
                    canCommit();
                }
            }
        }
    }
}
