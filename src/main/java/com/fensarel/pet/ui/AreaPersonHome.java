/*
 * Shows one member's community profile page: a header with avatar, name, bio, up to four pet
 * cards, counters and a follow or edit button, above a paged list of that member's posts. onCreate
 * builds the views in initUI, then bindEvent reads the member id, decides whether the viewer owns
 * the page, wires the listeners and calls getData. getData loads the profile and, only after it
 * succeeds, resets page to 1 and calls getDongtaiData, which fills the list shared with the
 * adapter. Following, unfollowing and deleting a post each send one request and then update the
 * header or the list in place. A RESULT_OK return from the edit screen reloads everything through
 * getData.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.adapter.AreaPersonHomeAdapter;
import com.fensarel.pet.bean.AreaCentreInfo;
import com.fensarel.pet.bean.AreaInfo;
import com.fensarel.pet.bean.PetInfo;
import com.fensarel.pet.utils.AreaDialogs;
import com.fensarel.pet.utils.BTDrawableUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.PageUtil;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.fensarel.pet.view.NetMessageView;
import com.fensarel.pet.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Handles its own clicks through onClick. Each network call stores its handle in the inherited
 * mCancelable, replacing the previous one, and the callbacks update the views directly.
 */
public class AreaPersonHome extends BaseUI implements View.OnClickListener {

    /**
     * Top bar laid over the header; scrollListener sets its alpha from the scroll distance, so it
     * fades in as the header scrolls away.
     */
    private View fl_top;

    private ImageButton btn_back;

    private XRecyclerView recyclerview;

    private View base_progress;
    private ImageView progress_image;
    private NetMessageView view_base_netmessage;

    //变换距离
    private int mDistanceY = 0;
    /**
     * Scroll distance over which the top bar goes from transparent to opaque: the header height
     * minus the base_126 dimension. It stays at or below 0 until the header has been laid out, so
     * onScrolled recomputes it while it is not positive.
     */
    private float scrollHeight = 0;


    /**
     * Progress dialog first created in initUI. controlFollow and deleteDongtai recreate it only if
     * it is null, and each request's onFinished dismisses it.
     */
    private Dialog mDialog;

    /**
     * Header added to the recycler view so it scrolls with the posts; its height sets
     * scrollHeight.
     */
    private View headerView;


    //请求参数
    //个人中心ID
    private String memberId;

    /**
     * True only when a user is logged in and the intent's member_id equals that user's id. It
     * picks the edit button text, the pet-card click behaviour and the add slot, and it is passed
     * to the adapter.
     */
    private boolean isMyself = false;
    /**
     * Profile parsed in getData; passed to the profile editor as myInfo when the owner taps the
     * edit button.
     */
    private AreaCentreInfo memberInfo;
    /**
     * The same list instance is handed to the adapter in bindEvent, so it is cleared and appended
     * to, never replaced, and notifyDataSetChanged must follow each change.
     */
    private List<AreaInfo> dongtaiInfos;

    /**
     * Image options for the avatar and pet images. They are built in bindEvent before the first
     * getData, because updateMemberInfo and updatePetInfo pass them to the loader.
     */
    private DisplayImageOptions mOptions;

    //动态集合适配器
    private AreaPersonHomeAdapter homeAdapter;

    /**
     * Page number sent with the posts request. getData sets it to 1, which makes getDongtaiData
     * clear the list, and onLoadMore derives it from the current list size.
     */
    private int page = 1;


    /**
     * Empty-state block inside the header, shown when the post list ends up empty.
     */
    private LinearLayout ll_nodongtai;

    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_jianjie;
    /**
     * Each pet card's tag holds its PetInfo, and a null tag marks an empty or add slot; onClick
     * reads the tag to choose between adding and editing.
     */
    private View ll_bitmap1;
    private ImageView iv_bitmap1;
    private TextView tv_bitmap1;
    private View ll_bitmap2;
    private ImageView iv_bitmap2;
    private TextView tv_bitmap2;
    private View ll_bitmap3;
    private ImageView iv_bitmap3;
    private TextView tv_bitmap3;
    private View ll_bitmap4;
    private ImageView iv_bitmap4;
    private TextView tv_bitmap4;

    /**
     * Opens the profile editor for the owner and shows or toggles the follow state for anyone
     * else; onClick routes the tap by isMyself.
     */
    private Button btn_edit;

    private TextView tv_dongtai;
    private View ll_guanzhu;
    private TextView tv_guanzhu;
    private View ll_fensi;
    private TextView tv_fensi;

    //关注 0 未关注 1 已关注 2 互关
    private int relation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_person_home);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run before bindEvent, which attaches listeners to the views and the adapter
        // that initUI finds.
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        mDialog = BaseDialogs.alertProgress(this);

        fl_top = findViewById(R.id.fl_top);
        btn_back = findViewById(R.id.btn_back);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setBackgroundColor(ContextCompat.getColor(this, R.color.black_f3f2f2));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        base_progress = findViewById(R.id.base_progress);
        progress_image = findViewById(R.id.progress_image);
        view_base_netmessage = findViewById(R.id.view_base_netmessage);

        // Header inflated with no parent; all header widgets below are looked up inside it, not in
        // the activity layout.
        headerView = View.inflate(this, R.layout.activity_area_person_home_head, null);
        ll_nodongtai = headerView.findViewById(R.id.ll_nodongtai);

        iv_head = headerView.findViewById(R.id.iv_head);
        tv_name = headerView.findViewById(R.id.tv_name);
        tv_jianjie = headerView.findViewById(R.id.tv_jianjie);
        ll_bitmap1 = headerView.findViewById(R.id.ll_bitmap1);
        iv_bitmap1 = headerView.findViewById(R.id.iv_bitmap1);
        tv_bitmap1 = headerView.findViewById(R.id.tv_bitmap1);
        ll_bitmap2 = headerView.findViewById(R.id.ll_bitmap2);
        iv_bitmap2 = headerView.findViewById(R.id.iv_bitmap2);
        tv_bitmap2 = headerView.findViewById(R.id.tv_bitmap2);
        ll_bitmap3 = headerView.findViewById(R.id.ll_bitmap3);
        iv_bitmap3 = headerView.findViewById(R.id.iv_bitmap3);
        tv_bitmap3 = headerView.findViewById(R.id.tv_bitmap3);
        ll_bitmap4 = headerView.findViewById(R.id.ll_bitmap4);
        iv_bitmap4 = headerView.findViewById(R.id.iv_bitmap4);
        tv_bitmap4 = headerView.findViewById(R.id.tv_bitmap4);

        btn_edit = headerView.findViewById(R.id.btn_edit);


        tv_dongtai = headerView.findViewById(R.id.tv_dongtai);
        ll_guanzhu = headerView.findViewById(R.id.ll_guanzhu);
        tv_guanzhu = headerView.findViewById(R.id.tv_guanzhu);
        ll_fensi = headerView.findViewById(R.id.ll_fensi);
        tv_fensi = headerView.findViewById(R.id.tv_fensi);

        recyclerview.addHeaderView(headerView);
    }

    @Override
    protected void bindEvent() {
        // Id of the member whose page this is. The requests send it as be_viewed_id, member_id or
        // follow_id.
        memberId = getIntent().getStringExtra("member_id");

        // The login check comes first so that getUserInfo is read only for a logged-in user.
        if (MyApplication.getInstance().isLogin() && memberId.equals(MyApplication.getInstance().getUserInfo().getMember_id())) {
            isMyself = true;
        }

        if (isMyself) {
            btn_edit.setText("编辑个人资料");
        } else {
            btn_edit.setText("+关注");
        }

        btn_back.setOnClickListener(this);
        ll_bitmap1.setOnClickListener(this);
        ll_bitmap2.setOnClickListener(this);
        ll_bitmap3.setOnClickListener(this);
        ll_bitmap4.setOnClickListener(this);
        btn_edit.setOnClickListener(this);

        ll_guanzhu.setOnClickListener(this);
        ll_fensi.setOnClickListener(this);

        // Loading, an empty URI and a failure all show the same placeholder. RGB_565 and in-sample
        // scaling reduce the memory used by decoded bitmaps.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_yuan)
                .showImageOnLoading(R.mipmap.bg_default_yuan)
                .showImageOnFail(R.mipmap.bg_default_yuan).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();


        dongtaiInfos = new ArrayList<>();
        // The adapter receives isMyself once, at construction, so it keeps that value for the life
        // of this page.
        homeAdapter = new AreaPersonHomeAdapter(this, dongtaiInfos, isMyself);
        recyclerview.setAdapter(homeAdapter);

        homeAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Delete taps and other item taps come through the same callback and are told
                // apart by the clicked view's id; position indexes dongtaiInfos directly.
                if (view.getId() == R.id.tv_del) {
                    deleteDongtai(position);
                } else {
                    Intent intent = new Intent(AreaPersonHome.this, AreaDongtaiDetail.class);
                    intent.putExtra("dynamicId", dongtaiInfos.get(position).getDynamic_id());
                    startActivity(intent);
                }
            }
        });
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the profile too, and getData then restarts the posts at
                // page 1.
                getData();
            }

            @Override
            public void onLoadMore() {
                // The next page number comes from how many posts are already loaded.
                page = PageUtil.getPage(dongtaiInfos.size());
                getDongtaiData();
            }
        });

        view_base_netmessage.setOnRefreshDealListener(new NetMessageView.OnRefreshDealListener() {
            @Override
            public void onRefreshDeal() {
                // Retrying from the error view hides it and shows the full-screen loader before
                // reloading.
                view_base_netmessage.setVisibility(View.GONE);
                showLoading(base_progress, progress_image);
                getData();
            }
        });

        scrollListener();

        // Load-more stays off until a posts page returns at least ten items.
        recyclerview.setLoadingMoreEnabled(false);

        showLoading(base_progress, progress_image);
        getData();
    }

    @Override
    public void onClick(View v) {
        PetInfo info;
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_bitmap1:
                if (isMyself) {
                    // An untagged slot is shown only on the owner's page (see updatePetInfo).
                    // Request code 0 is used for adding and 1 for editing, and onActivityResult
                    // reloads on both.
                    if (ll_bitmap1.getTag() == null) {
                        //主人新增宠物
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        // Flag 1 goes with adding a pet, 2 with editing the pet passed as info,
                        // and 0 with the profile edit under btn_edit.
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 0);
                    } else {
                        //主人修改宠物
                        info = (PetInfo) ll_bitmap1.getTag();
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("info", info);
                        intent.putExtra("flag", 2);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    // Visitors only see tagged cards, so the tag here is the card's PetInfo, which
                    // is shown in a dialog.
                    info = (PetInfo) ll_bitmap1.getTag();
                    AreaDialogs.showChongwuInfo(this, info);
                }
                break;
            // Cards two to four repeat the first card's logic with their own slot views.
            case R.id.ll_bitmap2:
                if (isMyself) {

                    if (ll_bitmap2.getTag() == null) {
                        //主人新增宠物
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 0);
                    } else {
                        //主人修改宠物
                        info = (PetInfo) ll_bitmap2.getTag();
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("info", info);
                        intent.putExtra("flag", 2);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    info = (PetInfo) ll_bitmap2.getTag();
                    AreaDialogs.showChongwuInfo(this, info);
                }
                break;
            case R.id.ll_bitmap3:
                if (isMyself) {
                    if (ll_bitmap3.getTag() == null) {
                        //主人新增宠物
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 0);
                    } else {
                        //主人修改宠物
                        info = (PetInfo) ll_bitmap3.getTag();
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("info", info);
                        intent.putExtra("flag", 2);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    info = (PetInfo) ll_bitmap3.getTag();
                    AreaDialogs.showChongwuInfo(this, info);
                }
                break;
            case R.id.ll_bitmap4:
                if (isMyself) {
                    if (ll_bitmap4.getTag() == null) {
                        //主人新增宠物
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 0);
                    } else {
                        //主人修改宠物
                        info = (PetInfo) ll_bitmap4.getTag();
                        intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                        intent.putExtra("info", info);
                        intent.putExtra("flag", 2);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    info = (PetInfo) ll_bitmap4.getTag();
                    AreaDialogs.showChongwuInfo(this, info);
                }
                break;
            case R.id.btn_edit:
                if (isMyself) {
                    //修改个人信息
                    intent = new Intent(AreaPersonHome.this, MyInfoUI.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("myInfo", memberInfo);
                    startActivityForResult(intent, 0);
                } else {
                    // Following needs a logged-in user; otherwise the login prompt is shown.
                    if (MyApplication.getInstance().isLogin()) {
                        controlFollow();
                    } else {
                        BaseDialogs.showLogin(this);
                    }
                }
                break;
            case R.id.ll_guanzhu:
                //关注
                Intent intentGZ = new Intent(AreaPersonHome.this, AreaPersonFensi.class);
                // Flag 1 opens the list of members this member follows, and flag 0 (below) the
                // fans list, both for the viewed member.
                intentGZ.putExtra("flag", 1);
                intentGZ.putExtra("be_viewed_id", memberId);
                startActivity(intentGZ);

                break;
            case R.id.ll_fensi:
                //粉丝
                Intent intentFS = new Intent(AreaPersonHome.this, AreaPersonFensi.class);
                intentFS.putExtra("flag", 0);
                intentFS.putExtra("be_viewed_id", memberId);
                startActivity(intentFS);
                break;
            default:
                break;
        }
    }

    private void scrollListener() {
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is summed over every scroll event, so mDistanceY is the total offset since
                // the page opened, including movement back up.
                mDistanceY += dy;
                if (scrollHeight <= 0) {
                    // getHeight returns 0 before layout, which makes this negative, so it is
                    // retried on later scrolls.
                    scrollHeight = headerView.getHeight() - getResources().getDimension(R.dimen.base_126);
                }

                // No fading happens until a positive height is known.
                if (scrollHeight <= 0) {
                } else {
                    // Example: with scrollHeight 400 and 200 px scrolled, alpha is 0.5, so the bar
                    // stays translucent with btn_video_back as its icon. From 240 px on, alpha
                    // reaches 0.6 and the bar is opaque with btn_back.
                    float alpha = mDistanceY / scrollHeight;
                    // A negative total scroll leaves the bar as it was.
                    if (alpha < 0) {
                        return;
                    }

                    if (alpha < 0.6) {
                        fl_top.setAlpha(alpha);
                        btn_back.setImageResource(R.mipmap.btn_video_back);
                    } else {
                        fl_top.setAlpha(1f);
                        btn_back.setImageResource(R.mipmap.btn_back);

                    }
                }
            }
        });
    }

    //获取个人信息
    private void getData() {
        if (NetUtils.hasNetwork(this)) {

            Map<String, String> map = new HashMap<>();
            // member_id is the viewer's own id and is sent only when logged in; be_viewed_id is
            // the profile's owner.
            map.put("service", "community.memberHome");
            if (MyApplication.getInstance().isLogin()) {
                map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            }
            map.put("be_viewed_id", memberId);

            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    int ret = obt.optInt("ret");
                    LogUtil.e(obt.optString("data"));
                    // ret 200 is the only success code. Any other value shows the service error
                    // view and skips loading posts.
                    if (ret == 200) {
                        JSONObject object = obt.optJSONObject("data");
                        String member = object.optString("member");
                        memberInfo = FastJsonTools.getBean(member, AreaCentreInfo.class);
                        updateMemberInfo();

                        String pets = object.optString("pets");
                        List<PetInfo> petInfos = FastJsonTools.getBeans(pets, PetInfo.class);
                        updatePetInfo(petInfos);

                        // For visitors the follow state comes from member_relation; the owner's
                        // button only keeps its edit label.
                        if (isMyself) {
                            btn_edit.setText("编辑个人资料");
                        } else {
                            relation = object.optInt("member_relation");
                            updateRelation();
                        }

                        // The counters are shown as the server's strings, with no number parsing.
                        String dynamic_num = object.optString("dynamic_num");
                        tv_dongtai.setText(dynamic_num);
                        String follow_num = object.optString("follow_num");
                        tv_guanzhu.setText(follow_num);
                        String fans_num = object.optString("fans_num");
                        tv_fensi.setText(fans_num);
                        //获取动态信息
                        showLoading(base_progress, progress_image);
                        // Resetting to page 1 makes getDongtaiData clear the old posts before
                        // adding the new ones.
                        page = 1;
                        getDongtaiData();
                    } else {
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // A pull-to-refresh ends here too, as a failed profile never reaches the post
                    // request that would end it.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                }
            });

        } else {
            // Without a network, the loader and any pull-to-refresh are ended at once and the
            // network error view is shown.
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete();
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }

    private void updateMemberInfo() {

        // Loaded through ImageLoader with mOptions, so a missing avatar shows the placeholder.
        ImageLoader.getInstance().displayImage(memberInfo.getAvatar(), iv_head, mOptions);
        tv_name.setText(memberInfo.getNickname());
        tv_jianjie.setText(memberInfo.getBlurb());

        String sex = memberInfo.getSex();
        // Only the exact value 男 gets the boy icon; an empty, null or any other value gets the
        // girl icon.
        if (!StringUtils.isEmpty(sex) && sex.equals("男")) {
            BTDrawableUtils.setDrawableRight(this, R.mipmap.icon_boy, tv_name);
        } else {
            BTDrawableUtils.setDrawableRight(this, R.mipmap.icon_girl, tv_name);
        }

    }

    private void updateRelation() {
        // relation is set by getData or by a follow response. Values other than 0, 1 and 2 leave
        // the button as it was.
        switch (relation) {
            case 0:
                //未关注
                btn_edit.setText("+关注");
                btn_edit.setTextColor(Color.parseColor("#000000"));
                btn_edit.setBackgroundResource(R.mipmap.btn_area_person_guanzhu_normal);
                break;
            case 1:
                //已关注
                btn_edit.setText("已关注");
                btn_edit.setTextColor(Color.parseColor("#888888"));
                btn_edit.setBackgroundResource(R.mipmap.btn_next_normal);
                break;
            case 2:
                //互关
                btn_edit.setText("相互关注");
                btn_edit.setTextColor(Color.parseColor("#888888"));
                btn_edit.setBackgroundResource(R.mipmap.btn_next_normal);
                break;
            default:
                break;
        }
    }

    private void updatePetInfo(List<PetInfo> infos) {
        // Every slot is first hidden and untagged, so pets from an earlier load do not remain
        // after a reload.
        ll_bitmap1.setVisibility(View.INVISIBLE);
        ll_bitmap2.setVisibility(View.INVISIBLE);
        ll_bitmap3.setVisibility(View.INVISIBLE);
        ll_bitmap4.setVisibility(View.INVISIBLE);

        ll_bitmap1.setTag(null);
        ll_bitmap2.setTag(null);
        ll_bitmap3.setTag(null);
        ll_bitmap4.setTag(null);

        // The cases have no break, so they fall through. With three pets, case 3 fills slot three,
        // then slots two and one; slots 1 to n show the first n pets. A size of 0 or above 4
        // reaches default and fills none.
        switch (infos.size()) {
            case 4:
                ll_bitmap4.setVisibility(View.VISIBLE);
                ll_bitmap4.setTag(infos.get(3));
                updatePetInfo(infos.get(3), iv_bitmap4, tv_bitmap4);

            case 3:
                ll_bitmap3.setVisibility(View.VISIBLE);
                ll_bitmap3.setTag(infos.get(2));
                updatePetInfo(infos.get(2), iv_bitmap3, tv_bitmap3);
            case 2:
                ll_bitmap2.setVisibility(View.VISIBLE);
                ll_bitmap2.setTag(infos.get(1));
                updatePetInfo(infos.get(1), iv_bitmap2, tv_bitmap2);
            case 1:
                ll_bitmap1.setVisibility(View.VISIBLE);
                ll_bitmap1.setTag(infos.get(0));
                updatePetInfo(infos.get(0), iv_bitmap1, tv_bitmap1);
            default:
                break;
        }
        // On the owner's page, the slot just after the last pet becomes an add slot with a null
        // tag. With two pets, slot three shows the add icon; with four pets, no add slot appears.
        if (isMyself) {
            switch (infos.size()) {
                case 0:
                    ll_bitmap1.setVisibility(View.VISIBLE);
                    iv_bitmap1.setImageResource(R.mipmap.btn_area_person_bitmap_add);
                    tv_bitmap1.setText("添加");
                    ll_bitmap1.setTag(null);
                    break;
                case 1:
                    ll_bitmap2.setVisibility(View.VISIBLE);
                    iv_bitmap2.setImageResource(R.mipmap.btn_area_person_bitmap_add);
                    tv_bitmap2.setText("添加");
                    break;
                case 2:
                    ll_bitmap3.setVisibility(View.VISIBLE);
                    iv_bitmap3.setImageResource(R.mipmap.btn_area_person_bitmap_add);
                    tv_bitmap3.setText("添加");
                    break;
                case 3:
                    ll_bitmap4.setVisibility(View.VISIBLE);
                    iv_bitmap4.setImageResource(R.mipmap.btn_area_person_bitmap_add);
                    tv_bitmap4.setText("添加");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills one card's image and name; the caller sets the card's visibility and tag.
     */
    private void updatePetInfo(PetInfo info, ImageView head, TextView name) {

        ImageLoader.getInstance().displayImage(info.getPet_avatar(), head, mOptions);
        name.setText(info.getPet_nickname());

    }

    //获取动态信息
    private void getDongtaiData() {
        if (NetUtils.hasNetwork(this)) {

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.memberDynamics");
            // Here member_id is the viewed member, not the logged-in user as in getData.
            map.put("member_id", memberId);

            map.put("page", String.valueOf(page));


            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    int ret = obt.optInt("ret");
                    if (ret == 200) {
                        String data = obt.optString("data");
                        List<AreaInfo> infos = FastJsonTools.getBeans(data, AreaInfo.class);

                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            dongtaiInfos.clear();
                        }

                        if (infos != null && infos.size() > 0) {
                            // A page shorter than ten items is taken as the last one. For example,
                            // 10 items enable load-more, while 7 items or an empty page disable
                            // it.
                            if (infos.size() < 10) {
                                recyclerview.setLoadingMoreEnabled(false);
                            } else {
                                recyclerview.setLoadingMoreEnabled(true);
                            }
                            dongtaiInfos.addAll(infos);
                        } else {
                            recyclerview.setLoadingMoreEnabled(false);
                        }

                        homeAdapter.notifyDataSetChanged();


                        // Checked after merging, so the empty block reflects the whole list, not
                        // just this page.
                        if (dongtaiInfos.size() < 1) {
                            ll_nodongtai.setVisibility(View.VISIBLE);
                        } else {
                            ll_nodongtai.setVisibility(View.GONE);
                        }
                    } else {
                        view_base_netmessage.setVisibility(View.VISIBLE);
                        view_base_netmessage.showNetError(getString(R.string.service_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    view_base_netmessage.setVisibility(View.VISIBLE);
                    view_base_netmessage.showNetError(getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Ends the loader, refresh and load-more states whether the request succeeded
                    // or failed.
                    hideLoading(base_progress, progress_image);
                    recyclerview.refreshComplete();
                    recyclerview.loadMoreComplete();
                }
            });

        } else {
            hideLoading(base_progress, progress_image);
            recyclerview.refreshComplete();
            recyclerview.loadMoreComplete();
            view_base_netmessage.setVisibility(View.VISIBLE);
            view_base_netmessage.showNetError(getString(R.string.net_error));
        }
    }


    private void controlFollow() {
        if (NetUtils.hasNetwork(this)) {
            // The dialog is recreated only if it is missing, then shown until onFinished dismisses
            // it.
            if (mDialog == null) {
                mDialog = BaseDialogs.alertProgress(this);
            }
            mDialog.show();

            Map<String, String> map = new HashMap<>();
            // relation 1 or 2 means the viewer already follows, so the request unfollows; 0 or any
            // other value sends a follow.
            if (relation == 1 || relation == 2) {
                map.put("service", "community.cancelFollow");
            } else {
                map.put("service", "community.addFollow");
            }
            // Requires a logged-in user; onClick checks isLogin before calling here.
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            map.put("follow_id", memberId);
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        // relation changes only on success, so this test takes the same branch as
                        // the request above. After an unfollow it becomes 0; after a follow it
                        // takes member_relation from the response data, 1 or 2 for a mutual
                        // follow.
                        if (relation == 1 || relation == 2) {
                            relation = 0;
                        } else {
                            JSONObject data = obt.optJSONObject("data");
                            relation = data.optInt("member_relation");
                        }
                        updateRelation();
                    } else {
                        // On a non-200 reply, relation is unchanged and the message names the
                        // action that was attempted.
                        if (relation == 1 || relation == 2) {
                            ToastUtils.showError(AreaPersonHome.this, obt, "取消关注失败");
                        } else {
                            ToastUtils.showError(AreaPersonHome.this, obt, "关注失败");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaPersonHome.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    mDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    private void deleteDongtai(final int position) {
        // A confirm dialog guards the delete; only confirm shows the progress dialog and sends the
        // request.
        BaseDialogs.showTwoBtnDialog(this, "是否确认删除动态？", "", new BaseDialogs.DialogClickListener() {
            @Override
            public void confirm() {

                if (mDialog == null) {
                    mDialog = BaseDialogs.alertProgress(AreaPersonHome.this);
                }
                mDialog.show();
                delete(position);
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void delete(final int position) {
        if (NetUtils.hasNetwork(this)) {

            Map<String, String> map = new HashMap<>();
            map.put("service", "community.delDynamic");
            map.put("member_id", MyApplication.getInstance().getUserInfo().getMember_id());
            // position was captured when the item was tapped and indexes dongtaiInfos when the
            // request is built.
            map.put("dynamic_id", dongtaiInfos.get(position).getDynamic_id());
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obt) {
                    if (obt.optInt("ret") == 200) {
                        // The item is removed at the same position only after the server confirms,
                        // and then the adapter is refreshed.
                        dongtaiInfos.remove(position);
                        homeAdapter.notifyDataSetChanged();
                        // Deleting the last post shows the empty-state block.
                        if (dongtaiInfos.size() < 1) {
                            ll_nodongtai.setVisibility(View.VISIBLE);
                        }

                        // A broadcast with this action lets other components that listen for it
                        // know the post list changed.
                        Intent intent = new Intent("com.fensarel.areafrgment.update");
                        sendBroadcast(intent);                        //发送了广播事件
                    } else {
                        ToastUtils.showError(AreaPersonHome.this, obt, "删除失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(AreaPersonHome.this, getString(R.string.service_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    mDialog.dismiss();
                }
            });
        } else {
            // No request is made, so the dialog that confirm() opened is closed here.
            mDialog.dismiss();
            ToastUtils.showShort(this, getString(R.string.net_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 covers adding a pet and editing the profile, and 1 covers editing a pet.
        // A successful return from either reloads the profile, pets and posts.
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
            //新增成功 或者 修改成功
            showLoading(base_progress, progress_image);
            getData();
        }
    }
}
