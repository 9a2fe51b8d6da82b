package com.fensarel.pet.ui;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fensarel.pet.utils.PermissionUtil;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's screens, the activity twin of BaseFragment. Subclasses set their layout and
 * implement initUI and bindEvent. They may keep one pending xUtils request in mCancelable; it is
 * cancelled in onDestroy. Every screen is kept in activityManager from onCreate to onDestroy.
 */
public abstract class BaseUI extends FragmentActivity {
    /** The open screens, oldest first. */
    public static final ActivityStack activityManager = new ActivityStack();

    protected Callback.Cancelable mCancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager.push(this);
    }

    /**
     * 初始化UI
     */
    protected abstract void initUI();

    /**
     * 绑定事件
     */
    protected abstract void bindEvent();

    /**
     * 沉浸式状态栏：状态栏透明（或涂上 statusBarColor），内容延伸到其下；fontIconDark 为 true 时状态栏文字与图标为深色
     */
    protected void setImmersiveStatusBar(boolean fontIconDark, int statusBarColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (fontIconDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * True when every permission is granted; otherwise asks for the missing ones with requestCode
     * and returns false.
     */
    protected boolean isPermissionsAllGranted(String[] permissions, int requestCode) {
        List<String> denied = PermissionUtil.findDeniedPermissions(this, permissions);
        if (denied.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    /***
     * 显示加载进度
     */
    protected void showLoading(View base_progress, ImageView progress_image) {
        if (base_progress != null) {
            base_progress.setVisibility(View.VISIBLE);
        }
        if (progress_image != null) {
            // The image's background must be an AnimationDrawable, as in BaseFragment.
            AnimationDrawable animation = (AnimationDrawable) progress_image.getBackground();
            if (animation != null) {
                animation.start();
            }
        }
    }

    /**
     * 隐藏加载进度
     */
    protected void hideLoading(View base_progress, ImageView progress_image) {
        if (base_progress != null) {
            base_progress.setVisibility(View.GONE);
        }
        if (progress_image != null) {
            AnimationDrawable animation = (AnimationDrawable) progress_image.getBackground();
            if (animation != null) {
                animation.stop();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.pop(this);
        if (mCancelable != null && !mCancelable.isCancelled()) {
            mCancelable.cancel();
        }
    }

    /**
     * The stack of open screens.
     */
    public static class ActivityStack {
        private final List<Activity> activities = new ArrayList<>();

        void push(Activity activity) {
            activities.add(activity);
        }

        void pop(Activity activity) {
            activities.remove(activity);
        }

        /** Finishes every open screen that is not of class cls. */
        public void clearStackExcept(Class<?> cls) {
            for (Activity activity : new ArrayList<>(activities)) {
                if (activity.getClass() != cls) {
                    activity.finish();
                }
            }
        }
    }
}
