/*
 * Backs a ListView whose rows take their button text, button background and progress from a single
 * flag given at construction: "0", "1" or "2". getView reuses rows through a holder kept as the
 * row's tag and sends button taps to the CrashCallBack with the row position. The row count is
 * fixed, getItem supplies no data, and every row shows the same state.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensarel.pet.R;

public class CrashAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private String mFlag;//0已结束 1抢购中 2未开始
    private CrashCallBack mCallBack;

    public CrashAdapter(String flag, Context mContext,CrashCallBack callBack) {
        mInflater = LayoutInflater.from(mContext);
        mCallBack =callBack;
        mFlag = flag;
    }

    @Override
    public int getCount() {

        // The count is a fixed value and does not come from any data.
        return 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // Standard ListView reuse applies here. A row is inflated and its holder stored as the tag
        // only when no recycled view is given; otherwise the holder is read back from the tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.item_crash_ui, null,false);
            holder = new MyHolder();

            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_youhuijia = (TextView) convertView.findViewById(R.id.tv_youhuijia);
            holder.tv_yuanjia = (TextView) convertView.findViewById(R.id.tv_yuanjia);
            holder.tv_lijiqg = (TextView) convertView.findViewById(R.id.tv_lijiqg);
            holder.tv_yihsou = (TextView) convertView.findViewById(R.id.tv_yihsou);
            holder.pb_crash = (ProgressBar) convertView.findViewById(R.id.pb_crash);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // setFlags replaces the paint's whole flag set with strike-through alone, and this runs on
        // every call.
        holder.tv_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The position tag is refreshed on every call, because a reused button would otherwise
        // report an earlier row.
        holder.tv_lijiqg.setTag(position);
        // "0" sets progress to 100, "1" to 30 and "2" to 0, each with its own label and
        // background. Any other flag leaves a reused row's earlier values in place.
        if(mFlag.equals("0")){
            holder.pb_crash.setProgress(100);
            holder.tv_lijiqg.setText("已结束");
            holder.tv_lijiqg.setBackgroundResource(R.mipmap.btn_next_normal);

        }else if(mFlag.equals("1")){
            holder.pb_crash.setProgress(30);
            holder.tv_lijiqg.setText("立即抢购");
            holder.tv_lijiqg.setBackgroundResource(R.mipmap.btn_area_person_edit);

        }else if(mFlag.equals("2")){
            holder.pb_crash.setProgress(0);
            holder.tv_lijiqg.setText("未开始");
            holder.tv_lijiqg.setBackgroundResource(R.mipmap.btn_next_normal);

        }
        // A new listener replaces the old one on each call and reads the position back from the
        // button's tag.
        holder.tv_lijiqg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                mCallBack.qiangGouCallBack(index);
            }
        });
        return convertView;
    }


    public class MyHolder {
        ImageView iv_pic;//图片
        TextView tv_name;// 名称
        TextView tv_youhuijia;// 优惠价
        TextView tv_yuanjia;//原价
        TextView tv_lijiqg;// 立即抢购
        TextView tv_yihsou;// 已售
        ProgressBar pb_crash;// 进度

    }
    public interface CrashCallBack{
        void qiangGouCallBack(int position);
    }

}
