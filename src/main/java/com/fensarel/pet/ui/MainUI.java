/*
 * Hosts the four bottom tabs and swaps their fragments inside one container. bindEvent attaches
 * the click listeners, then simulates a click on the tab chosen by index; index starts at 0, so
 * the first tab opens. Each click goes to switchFragment, which disables every tab icon, enables
 * the chosen one, creates its fragment on first use and passes it to switchContent, which hides
 * the current fragment and adds or shows the new one. The fourth tab opens only when MyApplication
 * reports a login; otherwise the login dialog appears. Back asks for confirmation, and confirming
 * starts MainUI with the "exit" extra, which onNewIntent turns into finish.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.VersionInfo;
import com.fensarel.pet.fragment.AreaFragment;
import com.fensarel.pet.fragment.HomeFragment;
import com.fensarel.pet.fragment.MyFragment;
import com.fensarel.pet.fragment.CrashFragment;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.DownloadUtil;
import com.umeng.socialize.UMShareAPI;

public class MainUI extends BaseUI implements View.OnClickListener {
    /**
     * Set in onCreate and returned by getInstance.
     */
    private static MainUI mActivity;
    private RelativeLayout rl_shouye,rl_area,rl_crash,rl_my;
    private ImageView ib_tab1, ib_tab2, ib_tab3, ib_tab4;
    /**
     * The fragment currently visible in R.id.fl_content; it is null until the first switch, which
     * makes switchContent skip the hide step.
     */
    private Fragment mFragment;
    private Fragment homeFragment;
    private Fragment areaFragment;
    private Fragment crashFragment;
    private Fragment myFragment;
    /**
     * The last selected tab, from 1 to 4; it is 0 before any selection, which bindEvent treats as
     * the first tab.
     */
    private int index=0;
    private static final String TAG_EXIT = "exit";
    private TextView tv_new_message;

    public static MainUI getInstance() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ui);
        mActivity = this;
        setImmersiveStatusBar(false, ContextCompat.getColor(this, R.color.transparent));

        initUI();
        bindEvent();




    }


    private void UpadteVersion(){
        VersionInfo versionInfo = MyApplication.getInstance().getVersionInfo();
        if (versionInfo == null || versionInfo.getVersion() == null ||versionInfo.getVersion().equals("")) {
            return;
        }
        String version = MyApplication.getInstance().getVersion();

        if (version.compareTo(versionInfo.getVersion()) < 0) {
            String content = versionInfo.getMessage().replace("#", "\n");
            BaseDialogs.showTwoBtnDialog(MainUI.this, "您有新版本更新", content, "下次更新", "更新", false, new BaseDialogs.DialogClickListener() {
                @Override
                public void confirm() {
                    versionInfo.setVersion(version);
                    DownloadUtil downloadUtil = new DownloadUtil(MainUI.this);
                    downloadUtil.downloadNewVersion(versionInfo.getUrl(), "teacher.apk");
                }

                @Override
                public void cancel() {
                    versionInfo.setVersion(version);
                }
            });
        }
    }

    @Override
    protected void initUI() {
        rl_shouye= (RelativeLayout) findViewById(R.id.rl_shouye);
        rl_area= (RelativeLayout) findViewById(R.id.rl_area);
        rl_crash= (RelativeLayout) findViewById(R.id.rl_crash);
        rl_my= (RelativeLayout) findViewById(R.id.rl_my);
        ib_tab1= (ImageView) findViewById(R.id.ib_tab1);
        ib_tab2= (ImageView) findViewById(R.id.ib_tab2);
        ib_tab3= (ImageView) findViewById(R.id.ib_tab3);
        ib_tab4= (ImageView) findViewById(R.id.ib_tab4);
        tv_new_message= (TextView) findViewById(R.id.tv_new_message);
    }

    @Override
    protected void bindEvent() {
        rl_shouye.setOnClickListener(this);
        rl_area.setOnClickListener(this);
        rl_crash.setOnClickListener(this);
        rl_my.setOnClickListener(this);
        // The switch runs after the listeners are set, so performClick reaches onClick. At
        // creation index is 0, so the default branch selects the first tab.
        switch (index) {
            case 1:
                rl_shouye.performClick();
                break;
            case 2:
                rl_area.performClick();
                break;
            case 3:
                rl_crash.performClick();
                break;
            case 4:
                rl_my.performClick();
                break;
            default:
                rl_shouye.performClick();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shouye:
                switchFragment(1);
                break;
            case R.id.rl_area:
                switchFragment(2);
                break;
            case R.id.rl_crash:
                switchFragment(3);
                break;
            case R.id.rl_my:
                // When not logged in, switchFragment is not called, so index, the icons and the
                // visible fragment stay as they were.
                boolean isLogin = MyApplication.getInstance().isLogin();
                if (isLogin) {//已经登录，切换到我的页面,否则提示登录
                    // The new-message badge is hidden when the fourth tab opens.
                    tv_new_message.setVisibility(View.GONE);
                    switchFragment(4);
                } else {
                    BaseDialogs.showLogin(MainUI.this);
                }
                break;
            default:
                switchFragment(1);
                break;
        }

    }












    private void switchFragment(int position) {
        // The enabled state marks the selected tab: every icon is disabled first, then only the
        // chosen one is enabled again.
        setButton();//所有的按钮都为未选中
        // index is stored before the switch. A position outside 1 to 4 would leave every icon
        // disabled and the content unchanged.
        index = position;
        switch (position) {
            case 1:
                ib_tab1.setEnabled(true);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                switchContent(homeFragment);
                break;
            case 2:
                ib_tab2.setEnabled(true);
                if (areaFragment == null) {
                    areaFragment = new AreaFragment();
                }
                switchContent(areaFragment);
                break;
            case 3:
                ib_tab3.setEnabled(true);
                if (crashFragment == null) {
                    crashFragment = new CrashFragment();
                }
                switchContent(crashFragment);
                break;
            case 4:
                ib_tab4.setEnabled(true);
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                switchContent(myFragment);
                break;
        }
    }


    /**
     * 切换当前的Fragment
     */
    private void switchContent(Fragment to) {
        // Selecting the tab that is already visible builds no transaction.
        if (mFragment != to){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // On its first visit a fragment is added to R.id.fl_content; later visits show the
            // kept instance. Hidden fragments therefore keep their state instead of being
            // recreated.
            if (!to.isAdded()){
                if (mFragment != null){
                    transaction.hide(mFragment).add(R.id.fl_content,to).commit();
                }else {
                    transaction.add(R.id.fl_content,to).commit();
                }
            }else {
                if (mFragment != null){
                    transaction.hide(mFragment).show(to).commit();
                }else {
                    transaction.show(to).commit();
                }
            }
            // Updated only when a transaction was committed, so it always names the fragment last
            // shown.
            mFragment = to;
        }
    }

    private void setButton() {
        ib_tab1.setEnabled(false);
        ib_tab2.setEnabled(false);
        ib_tab3.setEnabled(false);
        ib_tab4.setEnabled(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an intent carrying "exit" true reaches this method, the activity finishes; this is
        // how the back dialog's confirm closes the app.
        if (intent != null) {
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                //退出app
                this.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

            // Back is always consumed here. Confirming the dialog starts MainUI with the "exit"
            // extra, and cancelling does nothing.
            if(keyCode==KeyEvent.KEYCODE_BACK){
                //点击返回键
                BaseDialogs.showTwoBtnDialog(MainUI.this, "退出应用？", "", new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {
                        Intent intent = new Intent(MainUI.this, MainUI.class);
                        intent.putExtra(TAG_EXIT, true);//退出应用
                        startActivity(intent);
                    }

                    @Override
                    public void cancel() {
                    }
                });
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that UMShareAPI can complete authorization flows started from this activity
        // or its fragments.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }



}
