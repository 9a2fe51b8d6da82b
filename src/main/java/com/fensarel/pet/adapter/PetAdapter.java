/*
 * Shows PetInfo entries in item_pet_ui rows of a RecyclerView. Each row shows the avatar, loaded
 * through the Universal Image Loader singleton, the name, the birthday, the category, a sex icon
 * and an age text. The age text is computed by TimeUtils.getOffMonth from the birthday to a prefix
 * of the current time. A listener set through setOnItemClickLitener is attached to a row while it
 * is bound. The row's position is stored as the view tag and read back on click.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.PetInfo;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class PetAdapter extends RecyclerView.Adapter<PetAdapter.MyHolder> {

    private Context mContext;
    /**
     * Kept by reference; getItemCount and onBindViewHolder index into it by adapter position.
     */
    private List<PetInfo> pList;


    /**
     * Optional. A row bound while this is null gets no click handler from this adapter, and
     * setting it later reaches only rows bound after that.
     */
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * 声明监听变量的方法
     * @param mOnItemClickLitener  监听自定义接口名
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public PetAdapter(Context mContext, List<PetInfo> pList) {
        this.mContext = mContext;
        this.pList = pList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyHolder myHolder = null;
        // The child views are looked up once here and kept on the holder, so onBindViewHolder only
        // sets content.
        View convertView = View.inflate(mContext, R.layout.item_pet_ui, null);
        myHolder = new MyHolder(convertView);
        myHolder.riv_pic = (RoundedImageView) convertView.findViewById(R.id.riv_pic);
        myHolder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
        myHolder.tv_pet_name = (TextView) convertView.findViewById(R.id.tv_pet_name);
        myHolder.tv_pet_birth = (TextView) convertView.findViewById(R.id.tv_pet_birth);
        myHolder.tv_zhonelei = (TextView) convertView.findViewById(R.id.tv_zhonelei);
        myHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int i) {
        ImageLoader.getInstance().displayImage(pList.get(i).getPet_avatar(), holder.riv_pic);
        holder.tv_pet_name.setText(pList.get(i).getPet_nickname());
        holder.tv_pet_birth.setText("生日:" + pList.get(i).getBirthday());
        String sex = pList.get(i).getSex();
        // Only the exact string "男" selects icon_boy. Any other value, and a value
        // StringUtils.isEmpty accepts, selects icon_girl. Every bind sets one of the two icons.
        if (!StringUtils.isEmpty(sex)) {
            if (sex.equals("男")) {
                holder.iv_sex.setImageResource(R.mipmap.icon_boy);
            } else {
                holder.iv_sex.setImageResource(R.mipmap.icon_girl);
            }
        } else {
            holder.iv_sex.setImageResource(R.mipmap.icon_girl);
        }
        holder.tv_zhonelei.setText(pList.get(i).getCategory_name());
        String startDate = pList.get(i).getBirthday();
        // The end date for getOffMonth is the first seven characters of TimeUtils.getNowTime();
        // the birthday string is passed unchanged as the start date.
        String endDate = TimeUtils.getNowTime().substring(0, 7);
        // If parsing fails, tv_time is cleared, so a recycled holder shows no other pet's age.
        try {
            holder.tv_time.setText(TimeUtils.getOffMonth(startDate, endDate));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_time.setText("");
        }

        if (mOnItemClickLitener != null)
        {
            // The tag is set again on each bind, so a recycled view reports the position it holds
            // now. The click handler reads the tag back through String.valueOf and
            // Integer.valueOf. A new listener object is made on every bind.
            holder.itemView.setTag(i);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int textTag = Integer.valueOf(String.valueOf(view.getTag()));
                        mOnItemClickLitener.onItemClick(view, textTag);// 1.回调监听
                    }
                });
        }

    }

    @Override
    public int getItemCount() {
        return pList.size();
    }

    /**
     * The fields are filled once in onCreateViewHolder; the constructor only passes the row view
     * to the base class.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        RoundedImageView riv_pic;
        ImageView iv_sex;
        TextView tv_pet_name;
        TextView tv_pet_birth;
        TextView tv_zhonelei;
        TextView tv_time;

        public MyHolder(View itemView) {
            super(itemView);
        }
    }


}
