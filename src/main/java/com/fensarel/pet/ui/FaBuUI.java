/*
 * Builds a post from typed text, a list of picture paths or one video, and a set of chosen topics,
 * then publishes it or saves it as a draft. The flag extra fixes the mode: it picks the picture or
 * video layout and decides whether a draft JSON is parsed to prefill the fields. The screens for
 * picking pictures, editing pictures, picking topics and picking a video all report back through
 * onActivityResult. That method replaces the contents of paths, sList or videoUri, and the
 * adapters, which hold the same list objects, are then refreshed. Submitting runs an asynchronous
 * chain: each picture in paths order, then the video, then the form post. imageUrls collects the
 * results, and the progress dialog stays up across the whole chain.
 */
package com.fensarel.pet.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.FaBuBiaoQianAdapter;
import com.fensarel.pet.adapter.InfoAdapter;
import com.fensarel.pet.bean.AreaDynamicImage;
import com.fensarel.pet.bean.AreaDynamicLabel;
import com.fensarel.pet.bean.CaoGaoInfo;
import com.fensarel.pet.bean.SelectTalkInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 发布动态。flag 1 图片、2 视频（AreaFragment）；flag 3 图片草稿、4 视频草稿（BianJiCGUI，草稿 JSON 在
 * "caGaoInfo"）。图片经 PhotoUI 选取、PhotoEditUI 删改，话题经 SelectTalkUI 选取（最多 3 个）。本地图片和
 * 视频先逐个传到 OSS，再以 community.addDynamic（发布）或 community.addDraft（存草稿）提交；成功后以
 * RESULT_OK 关闭。
 */
public class FaBuUI extends BaseUI implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on, so the four values must stay distinct.
     */
    private static final int PHOTO = 0;       //PhotoUI 选图
    private static final int PHOTO_EDIT = 1;  //PhotoEditUI 看图 / 删图
    private static final int TALK = 2;        //SelectTalkUI 选话题
    private static final int VIDEO = 3;       //系统选视频

    private ImageButton btn_back;
    private TextView tv_title, tv_video, tv_huati, tv_caogao, tv_fabu;
    private EditText et_content;
    private MyGridView mgv_pic;
    private RecyclerView rv_biaoqian;

    /**
     * The flag is 1 to 4 as read from the intent; when the extra is missing it defaults to 1, a
     * new picture post.
     */
    private int flag;
    private int type;              //1 图片  2 视频
    private CaoGaoInfo caoGaoInfo; //从草稿进入时的草稿
    /**
     * Holds local file paths and http URLs side by side; sendPic2Net tells them apart only by the
     * "http" prefix. InfoAdapter holds this same list object, so it is changed in place and never
     * reassigned.
     */
    private ArrayList<String> paths = new ArrayList<>();  //本地路径或已上传的网址
    /**
     * Shared with FaBuBiaoQianAdapter in the same way, so it is likewise only cleared and
     * refilled.
     */
    private ArrayList<SelectTalkInfo> sList = new ArrayList<>();
    private Uri videoUri;          //新选的本地视频
    /**
     * Used only while videoUri is null; once a new video is picked, sendVideo2Net uploads that one
     * instead.
     */
    private String videoUrl = "";  //草稿里已上传的视频
    private InfoAdapter infoAdapter;
    private FaBuBiaoQianAdapter biaoQianAdapter;

    private OSS oss;
    /**
     * Filled in paths order by the upload chain and cleared at the start of each submit.
     */
    private List<String> imageUrls = new ArrayList<>();
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fabu_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        flag = getIntent().getIntExtra("flag", 1);
        // Flags 2 and 4 mean video and 1 and 3 mean picture; for example, flag 4 gives type 2 and
        // also parses the draft.
        type = (flag == 2 || flag == 4) ? 2 : 1;
        if (flag == 3 || flag == 4) {
            caoGaoInfo = FastJsonTools.getBean(getIntent().getStringExtra("caGaoInfo"), CaoGaoInfo.class);
        }
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText(type == 2 ? "发布视频" : "发布图片");
        et_content = (EditText) findViewById(R.id.et_content);
        mgv_pic = (MyGridView) findViewById(R.id.mgv_pic);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_huati = (TextView) findViewById(R.id.tv_huati);
        tv_caogao = (TextView) findViewById(R.id.tv_caogao);
        tv_fabu = (TextView) findViewById(R.id.tv_fabu);
        rv_biaoqian = (RecyclerView) findViewById(R.id.rv_biaoqian);
        rv_biaoqian.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Video mode hides the picture grid and shows the video picker label in its place.
        if (type == 2) {
            mgv_pic.setVisibility(View.GONE);
            tv_video.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_video.setOnClickListener(this);
        tv_huati.setOnClickListener(this);
        tv_caogao.setOnClickListener(this);
        tv_fabu.setOnClickListener(this);

        // Draft pictures arrive as already-uploaded URLs, so sendPic2Net later passes them through
        // without uploading them again.
        if (caoGaoInfo != null) {
            et_content.setText(caoGaoInfo.getContent());
            if (caoGaoInfo.getImages() != null) {
                for (AreaDynamicImage image : caoGaoInfo.getImages()) {
                    paths.add(image.getFile_name());
                }
            }
            // Only the first video entry of a draft is used.
            if (caoGaoInfo.getVideo() != null && caoGaoInfo.getVideo().size() > 0) {
                videoUrl = caoGaoInfo.getVideo().get(0).getFile_name();
                tv_video.setText(videoUrl);
            }
            if (caoGaoInfo.getLabels() != null) {
                // Draft labels become SelectTalkInfo items marked as selected, so SelectTalkUI
                // receives them as already chosen.
                for (AreaDynamicLabel label : caoGaoInfo.getLabels()) {
                    SelectTalkInfo talk = new SelectTalkInfo();
                    talk.setLabel_id(label.getLabel_id());
                    talk.setLabel_name(label.getLabel_name());
                    talk.setSelected(true);
                    sList.add(talk);
                }
            }
        }

        infoAdapter = new InfoAdapter(this, paths);
        mgv_pic.setAdapter(infoAdapter);
        mgv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has one cell more than paths. With 2 pictures, positions 0 and 1 are
                // pictures and position 2 is the add cell.
                if (position == paths.size()) {
                    // The last cell adds pictures: PhotoUI in multi-select mode with the current
                    // selection; one picture goes through FilterUI there.
                    String[] permArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    // PhotoUI opens only when isPermissionsAllGranted returns true for both
                    // permissions; 8 is the request code passed with the check.
                    if (isPermissionsAllGranted(permArray, 8)) {
                        Intent intent = new Intent(FaBuUI.this, PhotoUI.class);
                        intent.putExtra("flag", 0);
                        intent.putExtra("paths", paths);
                        startActivityForResult(intent, PHOTO);
                        overridePendingTransition(R.anim.in_from_right, 0);
                    }
                } else {
                    // Tapping a picture opens PhotoEditUI at that index with the whole list, so it
                    // can page through every picture and delete some.
                    Intent intent = new Intent(FaBuUI.this, PhotoEditUI.class);
                    intent.putExtra("paths", paths);
                    intent.putExtra("index", position);
                    startActivityForResult(intent, PHOTO_EDIT);
                }
            }
        });
        biaoQianAdapter = new FaBuBiaoQianAdapter(this, sList);
        rv_biaoqian.setAdapter(biaoQianAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_video: {
                // Uses the system content picker limited to video types; the chosen Uri comes back
                // in the VIDEO case.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, VIDEO);
            }
            break;
            case R.id.tv_huati: {
                Intent intent = new Intent(this, SelectTalkUI.class);
                // The current topics are passed in so the picker starts from them.
                intent.putExtra("mList", sList);
                startActivityForResult(intent, TALK);
            }
            break;
            case R.id.tv_caogao:
                submit(true);
                break;
            case R.id.tv_fabu:
                submit(false);
                break;
        }
    }

    /**
     * 发布或存草稿：先检查内容，再传图片和视频，最后提交
     */
    private void submit(boolean draft) {
        // Text made only of whitespace counts as empty. The check passes if there is text, at
        // least one picture, a newly picked video, or a video from the draft.
        if (TextUtils.isEmpty(et_content.getText().toString().trim()) && paths.size() == 0
                && videoUri == null && TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showShort(this, type == 2 ? "请输入内容或添加视频" : "请输入内容或添加图片");
            return;
        }
        if (!NetUtils.hasNetwork(this)) {
            ToastUtils.showShort(this, getString(R.string.net_error));
            return;
        }
        // The dialog is made once and reused for later submits.
        if (mDialog == null) {
            mDialog = BaseDialogs.alertProgress(this);
        }
        mDialog.show();
        // A new OSS client is built on every submit, before any upload starts.
        initOss();
        // Cleared so a second submit, such as a retry after a failed upload, does not add URLs
        // twice.
        imageUrls.clear();
        sendPic2Net(0, draft);
    }

    private void initOss() {
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(Config.OSS_KEY_ID, Config.OSS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Uploads go to the endpoint in Config.OSS_NEI_URL, while the public URLs saved with the
        // post are built from Config.OSS_SHOW_URL.
        oss = new OSSClient(getApplicationContext(), Config.OSS_NEI_URL, credentialProvider, conf);
    }

    /**
     * Uploads the local pictures one after another, as AskInfoUI does; URLs (from a draft) are kept
     * as they are. The OSS callbacks come on a worker thread, so the chain goes on on the UI thread.
     */
    private void sendPic2Net(final int number, final boolean draft) {
        // The recursion ends here. For paths [url, local], step 0 keeps the URL, step 1 uploads
        // the file, and its callback calls step 2, which moves on to the video. An empty list goes
        // straight to the video step.
        if (number >= paths.size()) {
            sendVideo2Net(draft);
        } else if (paths.get(number).startsWith("http")) {
            imageUrls.add(paths.get(number));
            sendPic2Net(number + 1, draft);
        } else {
            // The index keeps names apart when two uploads fall in the same millisecond.
            final String objectname = "imageFile/" + System.currentTimeMillis() + "_" + number + ".jpg";
            // If this upload fails the chain stops here, so no post is sent and the dialog is
            // closed by uploadFailed.
            upload(new PutObjectRequest(Config.OSS_BUCKET, objectname, paths.get(number)), "image/jpeg",
                    "上传图片失败，请重试", new Runnable() {
                        @Override
                        public void run() {
                            // The URL is added only after the upload succeeds, so imageUrls keeps
                            // the same order as paths.
                            imageUrls.add(Config.OSS_SHOW_URL + objectname);
                            sendPic2Net(number + 1, draft);
                        }
                    });
        }
    }

    /**
     * 上传新选的视频（没有时直接提交）
     */
    private void sendVideo2Net(final boolean draft) {
        // With no new video, the draft's videoUrl is sent as it is, which is "" when there is
        // none.
        if (videoUri == null) {
            sendData2Net(draft, videoUrl);
            return;
        }
        // The name holds only a timestamp, since at most one video is uploaded per submit.
        final String objectname = "videoFile/" + System.currentTimeMillis() + ".mp4";
        upload(new PutObjectRequest(Config.OSS_BUCKET, objectname, videoUri), "video/mp4", "上传视频失败，请重试",
                new Runnable() {
                    @Override
                    public void run() {
                        sendData2Net(draft, Config.OSS_SHOW_URL + objectname);
                    }
                });
    }

    /** Puts one object through OSS; next runs on the UI thread once it is stored. */
    private void upload(PutObjectRequest put, String contentType, final String failMsg, final Runnable next) {
        // The content type is set on the stored object: image/jpeg for pictures and video/mp4 for
        // the video.
        ObjectMetadata objectMeta = new ObjectMetadata();
        objectMeta.setContentType(contentType);
        put.setMetadata(objectMeta);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // The OSS callbacks run off the UI thread, and next touches views or starts the
                // next step, so it is posted back to the UI thread.
                runOnUiThread(next);
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                // A failure ends the chain. The only retries are the client's own, up to 2 as set
                // in initOss.
                uploadFailed(failMsg);
            }
        });
    }

    private void uploadFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check keeps dismiss from being called when the dialog is missing or already
                // hidden.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                ToastUtils.showShort(FaBuUI.this, msg);
            }
        });
    }

    /**
     * 提交动态：community.addDynamic（发布）或 community.addDraft（存草稿）
     */
    private void sendData2Net(final boolean draft, String video) {
        // Topic ids are comma-joined; for example, ids "3" and "7" become "3,7", and no topics
        // give "".
        List<String> labelIds = new ArrayList<>();
        for (SelectTalkInfo talk : sList) {
            labelIds.add(talk.getLabel_id());
        }
        Map<String, String> map = new HashMap<>();
        // The same fields go to both services; only the service name tells a draft from a
        // published post.
        map.put("service", draft ? "community.addDraft" : "community.addDynamic");
        map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        map.put("content", et_content.getText().toString().trim());
        map.put("type", String.valueOf(type));
        // Picture URLs are joined in paths order; a video post usually sends "" here.
        map.put("images", TextUtils.join(",", imageUrls));
        map.put("video", video);
        map.put("label_id", TextUtils.join(",", labelIds));
        // Only posts opened from a draft send its dynamic_id, so the request refers to that draft.
        if (caoGaoInfo != null) {
            map.put("id", caoGaoInfo.getDynamic_id());
        }
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obt) {
                // Only ret 200 counts as success; any other value shows the server's error through
                // showError with a fallback text.
                if (obt.optInt("ret") == 200) {
                    ToastUtils.showShort(FaBuUI.this, draft ? "已存为草稿" : "发布成功");
                    if (!draft) {
                        // 社区页收到后，下次显示时刷新列表
                        sendBroadcast(new Intent("com.fensarel.areafrgment.update"));
                    }
                    // RESULT_OK lets the screen that opened this one know that something was
                    // saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showError(FaBuUI.this, obt, draft ? "保存草稿失败" : "发布失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(FaBuUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after onSuccess or onError, so this is where the dialog opened
                // in submit is closed once the request is done.
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or an empty result leaves the current pictures, topics and video as
        // they are.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case PHOTO:
            case PHOTO_EDIT: {
                // PhotoUI hands back the whole selection; PhotoEditUI what is left after deleting.
                ArrayList<String> tempPaths = data.getStringArrayListExtra("paths");
                // The list is replaced in place because infoAdapter holds the same list object.
                if (tempPaths != null) {
                    paths.clear();
                    paths.addAll(tempPaths);
                    infoAdapter.notifyDataSetChanged();
                }
            }
            break;
            case TALK: {
                // The topic list comes back as a Serializable and is cast without a check; it
                // replaces the current topics completely.
                List<SelectTalkInfo> list = (List<SelectTalkInfo>) data.getSerializableExtra("list");
                if (list != null) {
                    sList.clear();
                    sList.addAll(list);
                    biaoQianAdapter.notifyDataSetChanged();
                }
            }
            break;
            case VIDEO:
                if (data.getData() != null) {
                    // A new video replaces any earlier pick, and because videoUri is now set, it
                    // is used instead of the draft's videoUrl at submit.
                    videoUri = data.getData();
                    tv_video.setText(videoUri.getLastPathSegment());
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through btn_back, so it finishes with the same exit animation as the
        // on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
