/*
 * Shows short messages in one reused Toast with a custom centred layout, and cancels it one second
 * after the latest call. showError chooses between a JSON reply's message and a fallback.
 */
package com.fensarel.pet.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fensarel.pet.R;

import org.json.JSONObject;

/**
 * Toast统一管理类
 *
 */
public class ToastUtils
{

    public ToastUtils()
    {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isShow = true;

    /**
     * 短时间显示Toast
     */
    public static void showShort(Context context, CharSequence message) {
        // Removing the pending cancel first gives each call a full second, so rapid calls keep one
        // toast up.
        if (isShow) {
            mHandler.removeCallbacks(r);
        }
        // After the first call only the text changes; the view, and the context used to inflate
        // it, come from that first call.
        if (mToast!=null) {
            View view = mToast.getView();
            TextView tv_toast = (TextView)view.findViewById(R.id.tv_toast);
            tv_toast.setText(message);
        }else{
            View view = View.inflate(context, R.layout.toast_ui, null);
            TextView tv_toast = (TextView)view.findViewById(R.id.tv_toast);
            mToast= new Toast(context);
            mToast.setGravity(Gravity.CENTER,0,0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(view);
            tv_toast.setText(message);
            
        }
       
        // The 1000 ms cancel ends the toast before LENGTH_SHORT would.
        mHandler.postDelayed(r, 1000);
        mToast.show();
    }


    private static Toast mToast;
    private static Handler mHandler = new Handler();
    private static Runnable r = new Runnable() {
        public void run() {
            mToast.cancel();
        }
    };


	public static void showError(Context context, JSONObject obt, String error) {
		// optString returns an empty string when "msg" is absent, so the fallback error shows
		// whenever there is no message.
		String errorMsg = obt.optString("msg");
		if (StringUtils.isEmpty(errorMsg)) {
			showShort(context, error);
		}else {
			showShort(context, errorMsg);
		}
	}


}
