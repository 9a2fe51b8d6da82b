/*
 * Personal-centre screen that loads the member's home summary from the "user.home" service and
 * sends taps to related screens. onResume calls getdata each time the fragment comes back; the
 * callback parses the response into info, and updateView copies it into the header and the counter
 * badges. onClick sends each row or icon to its screen, several of them passing the member id from
 * MyApplication. info is shared with onClick, so the edit and invite actions do nothing until a
 * load has succeeded. The edit screen is started for result with request code 0, and
 * onActivityResult reloads when it comes back with RESULT_OK.
 */
package com.fensarel.pet.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.AreaCentreInfo;
import com.fensarel.pet.ui.AreaPersonFensi;
import com.fensarel.pet.ui.AreaPersonHome;
import com.fensarel.pet.ui.CePingZGUI;
import com.fensarel.pet.ui.MyAddressUI;
import com.fensarel.pet.ui.MyCePingUI;
import com.fensarel.pet.ui.MyDingDanUI;
import com.fensarel.pet.ui.MyInfoUI;
import com.fensarel.pet.ui.MyJiFenUI;
import com.fensarel.pet.ui.MyShouCangUI;
import com.fensarel.pet.ui.PetUI;
import com.fensarel.pet.ui.PingLunUI;
import com.fensarel.pet.ui.SearchUI;
import com.fensarel.pet.ui.SettingUI;
import com.fensarel.pet.ui.XiTongUI;
import com.fensarel.pet.ui.ZanUI;
import com.fensarel.pet.utils.ArithUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.ShareUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends BaseFragment implements View.OnClickListener {


    private Context mContext;
    private View mView;
    private LinearLayout ll_dongtai, ll_guanzhu, ll_fensi, ll_chongwu,
            ll_pinglun, ll_dianzan, ll_xitongxiaoxi,
            ll_wdcp, ll_cpzgsq, ll_wddd, ll_wdshdz, ll_wdjf, ll_wdsc, ll_yqhy;
    private ImageView iv_jiahaoyou, iv_shezhi, iv_xb;
    private RoundedImageView riv_pic;
    private TextView tv_name, tv_introduction,
            tv_dongtai_count, tv_guanzhu_count, tv_fensi_count,
            tv_chognwu_count, tv_pinglun_count, tv_dianzan_count,
            tv_xitongxiaoxi_count, tv_bianji;
    /**
     * Progress dialog built in initUI; onFinished dismisses it only if it is showing.
     */
    private Dialog mDialog;
    /**
     * The last profile parsed successfully; null until the first good response and replaced by
     * each later one.
     */
    private AreaCentreInfo info;

    /**
     * One placeholder image covers an empty URL, loading and failure. Images are cached in memory
     * and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and
     * downsampled by an integer factor while decoding, which keeps the avatar's memory use small.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_default_yuan)
            .showImageOnLoading(R.mipmap.bg_default_yuan)
            .showImageOnFail(R.mipmap.bg_default_yuan)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the context is ready for the toasts and intents
        // used later.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_ui, container, false);
        initUI();
        bindEvent();
        return mView;
    }

    @Override
    protected void initUI() {
        mDialog = BaseDialogs.alertProgress(getActivity());

        iv_jiahaoyou = (ImageView) mView.findViewById(R.id.iv_jiahaoyou);
        iv_shezhi = (ImageView) mView.findViewById(R.id.iv_shezhi);
        iv_xb = (ImageView) mView.findViewById(R.id.iv_xb);
        riv_pic = (RoundedImageView) mView.findViewById(R.id.riv_pic);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_introduction = (TextView) mView.findViewById(R.id.tv_introduction);
        tv_bianji = (TextView) mView.findViewById(R.id.tv_bianji);
        tv_dongtai_count = (TextView) mView.findViewById(R.id.tv_dongtai_count);
        tv_guanzhu_count = (TextView) mView.findViewById(R.id.tv_guanzhu_count);
        tv_fensi_count = (TextView) mView.findViewById(R.id.tv_fensi_count);
        tv_chognwu_count = (TextView) mView.findViewById(R.id.tv_chognwu_count);
        tv_pinglun_count = (TextView) mView.findViewById(R.id.tv_pinglun_count);
        tv_dianzan_count = (TextView) mView.findViewById(R.id.tv_dianzan_count);
        tv_xitongxiaoxi_count = (TextView) mView.findViewById(R.id.tv_xitongxiaoxi_count);

        ll_dongtai = (LinearLayout) mView.findViewById(R.id.ll_dongtai);
        ll_guanzhu = (LinearLayout) mView.findViewById(R.id.ll_guanzhu);
        ll_fensi = (LinearLayout) mView.findViewById(R.id.ll_fensi);
        ll_chongwu = (LinearLayout) mView.findViewById(R.id.ll_chongwu);
        ll_pinglun = (LinearLayout) mView.findViewById(R.id.ll_pinglun);
        ll_dianzan = (LinearLayout) mView.findViewById(R.id.ll_dianzan);
        ll_xitongxiaoxi = (LinearLayout) mView.findViewById(R.id.ll_xitongxiaoxi);
        ll_wdcp = (LinearLayout) mView.findViewById(R.id.ll_wdcp);
        ll_cpzgsq = (LinearLayout) mView.findViewById(R.id.ll_cpzgsq);
        ll_wddd = (LinearLayout) mView.findViewById(R.id.ll_wddd);
        ll_wdshdz = (LinearLayout) mView.findViewById(R.id.ll_wdshdz);
        ll_wdjf = (LinearLayout) mView.findViewById(R.id.ll_wdjf);
        ll_wdsc = (LinearLayout) mView.findViewById(R.id.ll_wdsc);
        ll_yqhy = (LinearLayout) mView.findViewById(R.id.ll_yqhy);

    }

    @Override
    protected void bindEvent() {
        // Every clickable view reports to this fragment's onClick, which dispatches on the view
        // id.
        iv_jiahaoyou.setOnClickListener(this);
        iv_shezhi.setOnClickListener(this);
        tv_bianji.setOnClickListener(this);

        ll_dianzan.setOnClickListener(this);
        ll_dongtai.setOnClickListener(this);
        ll_guanzhu.setOnClickListener(this);
        ll_fensi.setOnClickListener(this);
        ll_chongwu.setOnClickListener(this);
        ll_pinglun.setOnClickListener(this);
        ll_xitongxiaoxi.setOnClickListener(this);
        ll_wdcp.setOnClickListener(this);
        ll_cpzgsq.setOnClickListener(this);
        ll_wddd.setOnClickListener(this);
        ll_wdshdz.setOnClickListener(this);
        ll_wdjf.setOnClickListener(this);
        ll_wdsc.setOnClickListener(this);
        ll_yqhy.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts and badges after the user returns from
        // any screen opened here, including screens whose badge was cleared on tap.
        getdata();
    }

    private void getdata() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("service", "user.home");
        // Without a login the request carries only the service name.
        if (MyApplication.getInstance().isLogin()) {
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
        }
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only ret 200 with parseable data updates the screen; otherwise a toast is shown
                // and the previous values stay on screen.
                if (result.optInt("ret") == 200) {
                    String data = result.optString("data");
                    info = FastJsonTools.getBean(data, AreaCentreInfo.class);
                    if (info != null) {
                        updateView(info);
                    } else {
                        ToastUtils.showError(mContext, result, "获取个人中心数据失败");
                    }
                } else {
                    ToastUtils.showError(mContext, result, "获取个人中心数据失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure only shows a toast; the screen keeps what it showed before.
                ToastUtils.showShort(mContext, getString(R.string.service_error));
            }

            // Cancellation is ignored here; onFinished still runs and dismisses the dialog.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel, so none of them leaves the
                // dialog open.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void updateView(AreaCentreInfo info) {
        ImageLoader.getInstance().displayImage(info.getAvatar(), riv_pic, mOptions);
        tv_name.setText(info.getNickname());
        // Only the exact string 男 selects the boy icon; any other value shows the girl icon.
        if (info.getSex().equals("男")) {
            iv_xb.setImageResource(R.mipmap.icon_boy);
        } else {
            iv_xb.setImageResource(R.mipmap.icon_girl);
        }
        tv_introduction.setText(info.getBlurb());
        tv_dongtai_count.setText(info.getDynamic_num());
        tv_guanzhu_count.setText(info.getFollow_num());
        tv_fensi_count.setText(info.getFans_num());
        tv_chognwu_count.setText(info.getPet_num());
        // Comment and like counts arrive as strings and are converted with ArithUtils.stringToInt.
        // The badge is hidden below 1 and otherwise shows the original string, so "0" hides it and
        // "12" shows 12.
        if (ArithUtils.stringToInt(info.getBe_comment_num()) < 1) {
            tv_pinglun_count.setVisibility(View.GONE);
        } else {
            tv_pinglun_count.setVisibility(View.VISIBLE);
            tv_pinglun_count.setText(info.getBe_comment_num());
        }
        if (ArithUtils.stringToInt(info.getPraise_num()) < 1) {
            tv_dianzan_count.setVisibility(View.GONE);
        } else {
            tv_dianzan_count.setVisibility(View.VISIBLE);
            tv_dianzan_count.setText(info.getPraise_num());
        }
        if (info.getMsg_num() < 1) {
            tv_xitongxiaoxi_count.setVisibility(View.GONE);
        } else {
            tv_xitongxiaoxi_count.setVisibility(View.VISIBLE);
            // The message count is an int; String.valueOf is needed because TextView.setText(int)
            // would treat the number as a string resource id.
            tv_xitongxiaoxi_count.setText(String.valueOf(info.getMsg_num()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_dongtai:
                Intent intentDT = new Intent(mContext, AreaPersonHome.class);
                // The person-home screen is opened with the current member's own id.
                intentDT.putExtra("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
                startActivity(intentDT);
                break;
            case R.id.ll_guanzhu:
                Intent intentGZ = new Intent(mContext, AreaPersonFensi.class);
                // ll_guanzhu and ll_fensi open the same screen with the current member as
                // be_viewed_id; only the flag differs, 1 here and 0 for ll_fensi.
                intentGZ.putExtra("flag", 1);
                intentGZ.putExtra("be_viewed_id", MyApplication.getInstance().getUserInfo().getMember_id());
                startActivity(intentGZ);
                break;
            case R.id.ll_fensi:
                Intent intentFS = new Intent(mContext, AreaPersonFensi.class);
                intentFS.putExtra("flag", 0);
                intentFS.putExtra("be_viewed_id", MyApplication.getInstance().getUserInfo().getMember_id());
                startActivity(intentFS);
                break;
            case R.id.iv_jiahaoyou:
                Intent intent0 = new Intent(mContext, SearchUI.class);
                intent0.putExtra("flag", 4);
                startActivity(intent0);
                break;
            case R.id.iv_shezhi:
                startActivity(new Intent(mContext, SettingUI.class));
                break;
            case R.id.tv_bianji:
                // Editing needs the loaded profile, which goes over as the "myInfo" extra; request
                // code 0 is the code onActivityResult reloads on.
                if (info != null) {
                    Intent intent = new Intent(mContext, MyInfoUI.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("myInfo", info);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.ll_chongwu:
                startActivity(new Intent(mContext, PetUI.class));
                break;
            case R.id.ll_pinglun:
                // The badge is hidden locally before its screen opens; the next getdata on resume
                // sets it again from the server count.
                tv_pinglun_count.setVisibility(View.GONE);
                startActivity(new Intent(mContext, PingLunUI.class));
                break;
            case R.id.ll_dianzan:
                tv_dianzan_count.setVisibility(View.GONE);
                startActivity(new Intent(mContext, ZanUI.class));
                break;
            case R.id.ll_xitongxiaoxi:
                tv_xitongxiaoxi_count.setVisibility(View.GONE);
                startActivity(new Intent(mContext, XiTongUI.class));
                break;
            case R.id.ll_wdcp:
                startActivity(new Intent(mContext, MyCePingUI.class));
                break;
            case R.id.ll_cpzgsq:
                startActivity(new Intent(mContext, CePingZGUI.class));
                break;
            case R.id.ll_wddd:
                startActivity(new Intent(mContext, MyDingDanUI.class));
                break;
            case R.id.ll_wdshdz:
                Intent intent1 = new Intent(mContext, MyAddressUI.class);
                intent1.putExtra("flag", 0);
                startActivity(intent1);
                break;
            case R.id.ll_wdjf:
                startActivity(new Intent(mContext, MyJiFenUI.class));
                break;
            case R.id.ll_wdsc:
                startActivity(new Intent(mContext, MyShouCangUI.class));
                break;
            case R.id.ll_yqhy:
                // Invite sharing waits for a loaded profile; a missing invite code leaves the text
                // ending right after 邀请码：.
                if (info != null) {
                    String invite_code = "";
                    if (!StringUtils.isEmpty(info.getInvite_code())) {// 邀请码
                        invite_code = info.getInvite_code();
                    }
                    ShareUtils.showShareDialog(getActivity(), "http://www.mengyou.example",
                            "您的好友正在邀请你使用萌友社区", "", "邀请码：" + invite_code);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0, the profile editor, returning RESULT_OK triggers a reload here, and a
        // cancelled edit keeps the shown data; onResume also calls getdata when the fragment comes
        // back. RESULT_OK is the static Activity constant, reached here through the instance.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 0:
                    getdata();
                    break;
            }
        }
    }
}
