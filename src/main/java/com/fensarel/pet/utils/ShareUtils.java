/*
 * Shares a web link through the Umeng social SDK to one of five platforms, and offers a bottom
 * panel that starts those shares. showShareDialog builds and shows the panel, and each platform
 * row calls share with a fixed flag. share builds a ShareAction whose callbacks all go to the one
 * static listener. That listener and the click handlers close the panel through the static
 * shareDialog field, which the dismiss listener then clears, so the panel closes once a share
 * starts, ends, fails or is cancelled.
 */
package com.fensarel.pet.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Share helpers. shareDialog holds only the most recently built panel while it shows, and the shared
 * listener and click handlers dismiss through it.
 */
public class ShareUtils {
	public static Dialog shareDialog;
	/**
	 * 
	 * @param mActivity 当前的Activity
	 * @param url 分享链接 
	 * @param title 分享链接title
	 * @param img  缩略图url
	 * @param des 分享链接描述
	 * @param flag 分享到的平台 0 微信 1 朋友圈 2 微博 3 QQ分享 4 QQ空间分享
	 */
	public static void share(Activity mActivity ,String url,String title,String img,String des,int flag){
		// The link card carries the title, description and thumbnail. When img is empty the
		// bundled app icon becomes the thumbnail; otherwise img is passed to UMImage as a URL.
		UMWeb web = new UMWeb(url);
		web.setTitle(title);//标题
		if(StringUtils.isEmpty(img)){
			web.setThumb(new UMImage(mActivity,R.mipmap.icon_pp));  //缩略图
		}else{
			web.setThumb(new UMImage(mActivity,img));  //缩略图
		}
		web.setDescription(des);//描述
		// Fixed icon image attached alongside the link card in every case below.
		UMImage image = new UMImage(mActivity, R.mipmap.icon_pp);//分享图片
		//平台，文本，图片，分享连接
		switch (flag) {
		case 0://微信
			new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
			.withText("我从泡泡社区分享了一张图片,快来围观吧!")
			.withMedia(image)
			.withMedia(web)
			.setCallback(umShareListener)
			.share();
			break;
		case 1://朋友圈
			new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			.withText("我从泡泡社区分享了一张图片,快来围观吧!")
			.withMedia(image)
			.withMedia(web)
			.setCallback(umShareListener)
			.share();
			break;
		case 2://微博
			new ShareAction(mActivity).setPlatform(SHARE_MEDIA.SINA)
			.withText("我从泡泡社区分享了一张图片,快来围观吧!")
			.withMedia(image)
			.withMedia(web)
			.setCallback(umShareListener)
			.share();
			break;
		case 3://QQ分享
			new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ)
			.withText("我从泡泡社区分享了一张图片,快来围观吧!")
			.withMedia(image)
			.withMedia(web)
			.setCallback(umShareListener)
			.share();
			break;
		case 4://QQ空间分享
			new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE)
			.withText("我从泡泡社区分享了一张图片,快来围观吧!")
			.withMedia(image)
			.withMedia(web)
			.setCallback(umShareListener)
			.share();
			break;

		default:
			break;
		}

	}

	/**
	 * 自定义的分享面板
	 */

	public static Dialog showShareDialog(final Activity mActivity, final String url, final String title, final String img, final String des) {
		// Each call replaces the field, so the panel built last is the one that the shared
		// listener closes.
		shareDialog = new Dialog(mActivity,R.style.time_dialog);
		shareDialog.setCanceledOnTouchOutside(true);
		// Once closed, the panel is let go, so it keeps no finished screen alive.
		shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The identity check protects a newer panel: if another panel was stored after
				// this one, this one's dismissal must not clear the field.
				if (shareDialog == dialog) {
					shareDialog = null;
				}
			}
		});
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置内容
		final View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_ui, null);
		shareDialog.setContentView(view);	
		Window window = shareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Bottom gravity plus the full screen width taken from the app's device info make the
		// panel span the bottom edge.
		int width = MyApplication.getInstance().getDeviceInfo().getScreenWidth();
		lp.width = width;
		lp.windowAnimations = R.style.timepopwindow_anim_style;

		window.setAttributes(lp);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		LinearLayout ll_share_wx = (LinearLayout) view.findViewById(R.id.ll_share_wx);
		LinearLayout ll_share_pyq = (LinearLayout) view.findViewById(R.id.ll_share_pyq);
		LinearLayout ll_share_wb = (LinearLayout) view.findViewById(R.id.ll_share_wb);
		LinearLayout ll_share_qq = (LinearLayout) view.findViewById(R.id.ll_share_qq);
		LinearLayout ll_share_qqkj = (LinearLayout) view.findViewById(R.id.ll_share_qqkj);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This dismisses whichever panel the field currently holds, which is the panel
				// built last.
				shareDialog.dismiss();
			}
		});
		ll_share_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.share(mActivity,url,title,img,des,0);
			}
		});
		ll_share_pyq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.share(mActivity,url,title,img,des,1);	
			}
		});
		ll_share_wb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.share(mActivity,url,title,img,des,2);
			}
		});
		ll_share_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QQ row closes the panel itself before sharing; the other rows leave that to
				// the listener's callbacks.
				if (shareDialog != null && shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				ShareUtils.share(mActivity,url,title,img,des,3);		
			}
		});
		ll_share_qqkj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtils.share(mActivity,url,title,img,des,4);
			}
		});

		shareDialog.show();
		return shareDialog;
	}

	/**
	 * One listener serves every share. Each callback toasts the platform name and closes the panel
	 * if it is still showing. The null check covers share() called without the panel ever being
	 * built or after it closed.
	 */
	private static UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			if (shareDialog!=null&&shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
			ToastUtils.showShort(MyApplication.getInstance(), platform + " 分享开始了");
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtils.showShort(MyApplication.getInstance(), platform + " 分享成功了");
			if (shareDialog!=null&&shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.showShort(MyApplication.getInstance(), platform + " 分享错误了");
			if (shareDialog!=null&&shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.showShort(MyApplication.getInstance(), platform + " 分享取消了");
			if (shareDialog!=null&&shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}
	};

}
