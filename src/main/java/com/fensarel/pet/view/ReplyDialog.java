package com.fensarel.pet.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.fensarel.pet.R;

/**
 * Comment/reply box at the bottom of the screen: a text box with a hint and a send button, shown
 * with the soft keyboard. The caller reacts to send and reads the text with getContent().
 */
public class ReplyDialog extends Dialog {

    private EditText et_content;
    private View tv_send;

    public ReplyDialog(Context context) {
        super(context, R.style.time_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        View view = View.inflate(context, R.layout.widget_reply_dialog, null);
        setContentView(view);
        et_content = (EditText) view.findViewById(R.id.et_content);
        tv_send = view.findViewById(R.id.tv_send);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public ReplyDialog setHintText(String hint) {
        et_content.setHint(hint);
        return this;
    }

    public ReplyDialog setOnBtnCommitClickListener(View.OnClickListener listener) {
        tv_send.setOnClickListener(listener);
        return this;
    }

    /** The text typed, trimmed. */
    public String getContent() {
        return et_content.getText().toString().trim();
    }
}
