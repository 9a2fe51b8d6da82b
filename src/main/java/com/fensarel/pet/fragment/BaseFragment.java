/*
 * Base for the app's fragments: it can make the host activity's status and navigation bars
 * translucent when the view is created, and it shows and hides a loading view with a frame
 * animation. On destroy it cancels the network request kept in mCancelable. Subclasses supply
 * initUI and bindEvent and store each xUtils request handle in mCancelable.
 */
package com.fensarel.pet.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.xutils.common.Callback;

public abstract class BaseFragment extends Fragment {
    /**
     * Holds only the most recent request handle; assigning a new one drops the earlier handle,
     * which onDestroy then cannot cancel.
     */
    protected Callback.Cancelable mCancelable;

    private boolean isSetStatusBar = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flag must be set before the view is created; subclasses that override onCreateView
        // without calling super skip this step.
        if(isSetStatusBar) {
            steepStatusBar();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void steepStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            // The flags go on the activity's window, so they affect the whole screen and are not
            // cleared here when the fragment goes away.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 设置是否需要半透明状态栏，默认否
     * @param isSetStatusBar
     */
    public void setSteepStatusBar(boolean isSetStatusBar) {
        this.isSetStatusBar = isSetStatusBar;
    }

    /**
     * 初始化UI
     */
    protected abstract void initUI();

    /**
     * 绑定事件
     */
    protected abstract void bindEvent();

    /***
     * 显示加载进度
     */
    protected void showLoading(View base_progress, ImageView progress_image) {
        if (base_progress != null) {
            base_progress.setVisibility(View.VISIBLE);
        }
        if (progress_image != null) {
            // The image's background must be an AnimationDrawable or null; any other drawable
            // makes this cast throw.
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
    public void onDestroy() {
        super.onDestroy();

        // Handles that are already cancelled are left alone, so a request that finished or was
        // stopped elsewhere is not touched twice.
        if (mCancelable != null && !mCancelable.isCancelled()) {
            mCancelable.cancel();
        }
    }
	/**
	 * 在Fragment结束的时候判断是否要请求back事件
	 */
	protected boolean isRequestBackOnFragmentClose(Fragment fragment) {
		// Returns true when the fragment is null or not added, and false only while it is
		// attached.
		if (fragment != null && fragment.isAdded()) {
			return false;
		} else {
			return true;
		}

	}
}
