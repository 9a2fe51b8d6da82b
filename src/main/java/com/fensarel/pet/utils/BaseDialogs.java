package com.fensarel.pet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensarel.pet.ui.LoginUI;

/**
 * The app's common dialogs: the loading dialog, the two-button question and the log-in prompt.
 */
public class BaseDialogs {

    /** The buttons of a two-button dialog; cancel also runs when the dialog is backed out of. */
    public interface DialogClickListener {
        void confirm();

        void cancel();
    }

    /** A loading dialog (not yet shown): a turning wheel and "加载中...". */
    public static Dialog alertProgress(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Asks the user to log in; yes opens LoginUI. */
    public static void showLogin(final Context context) {
        showTwoBtnDialog(context, "您还没有登录，是否去登录？", "", new DialogClickListener() {
            @Override
            public void confirm() {
                context.startActivity(new Intent(context, LoginUI.class));
            }

            @Override
            public void cancel() {
            }
        });
    }

    /** A question with 取消 / 确定; with an empty content the title is the question. */
    public static void showTwoBtnDialog(Context context, String title, String content, DialogClickListener listener) {
        showTwoBtnDialog(context, title, content, true, listener);
    }

    /** As above; cancelable tells whether back or a touch outside closes it. */
    public static void showTwoBtnDialog(Context context, String title, String content, boolean cancelable,
                                        DialogClickListener listener) {
        showTwoBtnDialog(context, title, content, "取消", "确定", cancelable, listener);
    }

    /** As above, with the words of the cancel and confirm buttons. */
    public static void showTwoBtnDialog(Context context, String title, String content, String cancelText,
                                        String confirmText, boolean cancelable, final DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (StringUtils.isEmpty(content)) {
            builder.setMessage(title);
        } else {
            builder.setTitle(title).setMessage(content);
        }
        builder.setCancelable(cancelable)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
