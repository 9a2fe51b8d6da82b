/*
 * Shows a full-size placeholder panel for a failed or empty network load. init inflates one layout
 * and keeps its image, message and refresh button, and the show methods swap the image and text
 * for the current state. The refresh button forwards clicks to the registered
 * OnRefreshDealListener. It is made visible only by showNetError with refresh true, and showEmpty
 * always hides it.
 */
package com.fensarel.pet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.R;

public class NetMessageView extends FrameLayout{
    private ImageView iv_image;
    private TextView tv_message;
    private Button btn_refresh;
    private OnRefreshDealListener listener;
    /**
     * The layout is inflated with a null parent and then added with MATCH_PARENT params, so the
     * panel fills this frame whatever size the inflated root declares.
     */
    private void init(){
        LinearLayout ll_response=(LinearLayout) View.inflate(getContext(), R.layout.base_net_message,null);
        iv_image=(ImageView) ll_response.findViewById(R.id.iv_image);
        tv_message=(TextView) ll_response.findViewById(R.id.tv_message);
        btn_refresh=(Button) ll_response.findViewById(R.id.btn_refresh);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        addView(ll_response,params);
        btn_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set, or after it is set to null, are ignored.
                if(listener!=null){
                    listener.onRefreshDeal();
                }
            }
        });
    }
    /**
     * Only the attribute constructor exists, so the view is built from a layout file.
     */
    public NetMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public void setOnRefreshDealListener(OnRefreshDealListener l){
        listener=l;
    }
    public void showNetError(){
        showNetError("网络不给力，等等再试",true);
    }
    public void showNetError(String msg){
        showNetError(msg,true);
    }
    public void showNetError(String msg,boolean refresh){
        iv_image.setImageResource(R.mipmap.base_icon_net_error);
        tv_message.setText(msg);
        if(refresh){
            btn_refresh.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the button's space in the layout between states.
            btn_refresh.setVisibility(INVISIBLE);
        }
    }
    public void showEmpty(){
        showEmpty("糟糕，没有数据");
    }
    public void showEmpty(String msg){
        iv_image.setImageResource(R.mipmap.base_icon_net_empty);
        tv_message.setText(msg);
        btn_refresh.setVisibility(INVISIBLE);
    }
    public interface OnRefreshDealListener{
        void onRefreshDeal();
    }
}
