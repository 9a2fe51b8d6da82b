/*
 * Builds two dialogs for the community screens on one pattern: a Dialog in the time_dialog style
 * with no title bar, closed by an outside touch and filled from a layout. The report menu sits at
 * the bottom at full width and passes its report row to the caller. The pet card fills its texts
 * from a PetInfo and closes from its own close button.
 */
package com.fensarel.pet.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.bean.PetInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 社区页面的对话框：动态详情的举报菜单、别人主页上的宠物资料。
 */
public class AreaDialogs {

    /**
     * 底部菜单：点“举报”交给 listener（由它关闭对话框），点“取消”或外面关闭。
     */
    public static Dialog showJubao(Activity activity, View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.time_dialog);
        // The title feature has to be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_area_jubao, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The width is widened after the content is set so the sheet spans the screen; the
        // animation style plays on show and on dismiss.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.timepopwindow_anim_style;
        window.setAttributes(lp);
        // Tapping report does not dismiss here; the caller keeps the returned dialog so its
        // listener can close it.
        view.findViewById(R.id.tv_jubao).setOnClickListener(listener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 居中显示一只宠物的头像、名字、品种、性别、生日和是否绝育。
     */
    public static void showChongwuInfo(Activity activity, PetInfo info) {
        final Dialog dialog = new Dialog(activity, R.style.time_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_area_pet_info, null);
        dialog.setContentView(view);
        // The avatar URL is handed to the shared ImageLoader, which fills riv_pic after the dialog
        // is built.
        ImageLoader.getInstance().displayImage(info.getPet_avatar(), (ImageView) view.findViewById(R.id.riv_pic));
        ((TextView) view.findViewById(R.id.tv_pet_name)).setText(text(info.getPet_nickname()));
        ((TextView) view.findViewById(R.id.tv_pet_category)).setText("品种：" + text(info.getCategory_name()));
        ((TextView) view.findViewById(R.id.tv_pet_sex)).setText("性别：" + text(info.getSex()));
        ((TextView) view.findViewById(R.id.tv_pet_birth)).setText("生日：" + text(info.getBirthday()));
        ((TextView) view.findViewById(R.id.tv_pet_sterilization)).setText("绝育：" + text(info.getIs_sterilization()));
        view.findViewById(R.id.tv_pet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Concatenating null would print "null", so a missing field shows as an empty value after its
     * label.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
