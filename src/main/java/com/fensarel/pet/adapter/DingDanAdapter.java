/*
 * Binds a list of orders to the rows of an order list and sends button taps back to the host
 * through DingDanCallBack. For each row, getView reads the order status to pick the state label
 * and the text and visibility of up to three action views. It reads the order source to pick the
 * source label and to show prices as points or as currency. The goods fields come from the first
 * item in the order, while the item count is summed over all items. Each action view carries its
 * row position as a tag, and its click listener turns the status captured at bind time into one
 * callback call with that position.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.DingDanBean;
import com.fensarel.pet.bean.GoodInfo;
import com.fensarel.pet.bean.SpecInfo;
import com.fensarel.pet.utils.ArithUtils;

import java.util.List;

/**
 * 订单列表
 */
public class DingDanAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private DingDanCallBack mCallBack;
    /**
     * This is the caller's list itself, not a copy, and getCount and getView read it on every
     * call, so the caller's changes show once the adapter is notified.
     */
    private List<DingDanBean> dList;
    private long sumTime;


    public DingDanAdapter(Context mContext, DingDanCallBack callBack, List<DingDanBean> list) {
        this.mContext = mContext;
        mCallBack = callBack;
        dList = list;
        // The inflater is taken from the context once and reused for every new row.
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return dList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, because rows reach their data through dList and the position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        // A recycled row already holds its MyHolder as a tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dingdan_ui, null, false);
            holder = new MyHolder();
            holder.iv_pic = convertView.findViewById(R.id.iv_pic);
            holder.tv_from = convertView.findViewById(R.id.tv_from);
            holder.tv_state = convertView.findViewById(R.id.tv_state);
            holder.tv_sp_name = convertView.findViewById(R.id.tv_sp_name);
            holder.tv_sp_guige = convertView.findViewById(R.id.tv_sp_guige);
            holder.tv_jiage = convertView.findViewById(R.id.tv_jiage);
            holder.tv_shuliang = convertView.findViewById(R.id.tv_shuliang);
            holder.tv_zongjia = convertView.findViewById(R.id.tv_zongjia);
            holder.tv_count = convertView.findViewById(R.id.tv_count);
            holder.tv_caozuo1 = convertView.findViewById(R.id.tv_caozuo1);
            holder.tv_caozuo2 = convertView.findViewById(R.id.tv_caozuo2);
            holder.tv_caozuo3 = convertView.findViewById(R.id.tv_caozuo3);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // Rows are recycled between positions, so the position is written again on every bind, and
        // the listeners read the row index from the tapped view.
        holder.tv_caozuo1.setTag(position);
        holder.tv_caozuo2.setTag(position);
        holder.tv_caozuo3.setTag(position);
        // The status is kept in a final local so that the listeners created below act on the
        // status seen at this bind.
        final int type = dList.get(position).getOrder_status();
        switch (type) {
            case 0://待付款
                holder.tv_state.setText("待付款");
                // This is the time elapsed since the order was created, with create_time treated
                // as milliseconds since the epoch.
                long cha = System.currentTimeMillis() - ArithUtils.stringToLong(dList.get(position).getCreate_time());
                // These are the seconds left of a 600-second payment window. For example, an order
                // created 240000 ms ago gives (600000 - 240000) / 1000 = 360, and one created
                // 700000 ms ago gives -100, which takes the branch below. Division truncates
                // toward zero, so up to 999 ms past the window still gives 0 and shows the
                // countdown.
                long leftSecond = (600 * 1000 - cha) / 1000;
                if (leftSecond < 0) {
                    holder.tv_caozuo3.setVisibility(View.VISIBLE);
                    holder.tv_caozuo3.setText("倒计时结束");

                } else {
                    holder.tv_caozuo3.setVisibility(View.VISIBLE);
                    holder.tv_caozuo3.setText("支付倒计时：" + ArithUtils.getTime((int) leftSecond));
                }

                // The text color is set in this branch because case 3 gives the same view a grey
                // color, and rows are recycled.
                holder.tv_caozuo3.setTextColor(Color.parseColor("#333333"));
                holder.tv_caozuo2.setVisibility(View.VISIBLE);
                holder.tv_caozuo1.setText("支付");
                holder.tv_caozuo2.setText("取消订单");
                break;
            case 1://待发货
                holder.tv_state.setText("待发货");
                // Both views are hidden explicitly because a recycled row may still show them from
                // an earlier status.
                holder.tv_caozuo3.setVisibility(View.GONE);
                holder.tv_caozuo2.setVisibility(View.GONE);
                holder.tv_caozuo1.setText("查看订单");
                break;
            case 2://待收货
                holder.tv_state.setText("待收货");
                holder.tv_caozuo3.setVisibility(View.GONE);
                holder.tv_caozuo2.setVisibility(View.VISIBLE);
                holder.tv_caozuo1.setText("确认收货");
                holder.tv_caozuo2.setText("查看物流");
                holder.tv_caozuo2.setTextColor(Color.parseColor("#333333"));
                holder.tv_caozuo2.setBackgroundResource(R.drawable.bg_edit_dingdan);
                break;
            case 3://已完成
                holder.tv_state.setText("订单完成");
                holder.tv_caozuo3.setVisibility(View.VISIBLE);
                holder.tv_caozuo2.setVisibility(View.GONE);
                holder.tv_caozuo3.setText("退货客服电话：400-000-0000");
                holder.tv_caozuo3.setTextColor(Color.parseColor("#888888"));
                holder.tv_caozuo1.setText("删除订单");
                break;
            case 4://取消
                holder.tv_state.setText("订单取消");
                holder.tv_caozuo3.setVisibility(View.GONE);
                holder.tv_caozuo2.setVisibility(View.GONE);
                holder.tv_caozuo1.setText("删除订单");
                break;
        }
        //订单来源
        int source = dList.get(position).getSource();
        // Sources other than 1, 2 and 3 leave tv_from as it was.
        switch (source) {
            case 1://普通购买
                holder.tv_from.setText("普通购买");
                break;
            case 2://积分商城
                holder.tv_from.setText("积分商城");
                break;
            case 3://秒杀抢购
                holder.tv_from.setText("秒杀抢购");
                break;
        }
        List<GoodInfo> goods = dList.get(position).getGoods();
        // Only the first item supplies the picture, name, spec, unit price and quantity shown in
        // the row.
        if (goods != null && goods.size() > 0) {
            GoodInfo info = goods.get(0);
            ImageLoader.getInstance().displayImage(info.getCover_img(), holder.iv_pic, mOptions);
            holder.tv_sp_name.setText(info.getGoods_name());
            List<SpecInfo> sl = info.getAttr();
            if (sl != null && sl.size() > 0) {
                // Only the first spec key/value pair is shown.
                holder.tv_sp_guige.setText(sl.get(0).getAttr_key() + ":" + sl.get(0).getAttr_val());
            }

            //商品总价
            if (source == 2) {
                // Source 2 is the points mall, so prices are shown as whole points. Math.round
                // turns a price string of "12.6" into 13, and the total is rounded the same way.
                // Other sources show the strings as they come.
                holder.tv_jiage.setText("积分：" + Math.round(ArithUtils.stringToDouble(info.getGoods_price())));
                holder.tv_zongjia.setText(Math.round(ArithUtils.stringToDouble(dList.get(position).getActual_pay())) + "");
            } else {
                holder.tv_jiage.setText("￥：" + info.getGoods_price());
                holder.tv_zongjia.setText(dList.get(position).getActual_pay());
            }

            // This shows the quantity of the first item only.
            holder.tv_shuliang.setText("x" + info.getGoods_num());

            int num = 0;
            for (int j = 0; j < goods.size(); j++) {
                // The quantity of every item in the order is parsed and summed, so items "2" and
                // "3" give a count of 5.
                num += ArithUtils.stringToInt(goods.get(j).getGoods_num());
            }
            if (source == 2) {
                // The label ends with the unit, and the number itself is in tv_zongjia.
                holder.tv_count.setText("共" + num + "件商品 合计：积分");
            } else {
                holder.tv_count.setText("共" + num + "件商品 合计：￥");
            }

        }

        // A new listener is set on every bind so the captured status matches the row's current
        // order. Status 0 pays, 1 opens the order, 2 confirms receipt, and 3 or 4 delete. Any
        // other status does nothing.
        holder.tv_caozuo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (type == 0) {
                    mCallBack.zhiFuCallBack(index);
                } else if (type == 1) {
                    mCallBack.chaKanddCallBack(index);
                } else if (type == 2) {
                    mCallBack.shouHuoCallBack(index);
                } else if (type == 3 || type == 4) {
                    mCallBack.shanChuCallBack(index);
                }
            }
        });
        // This view is visible only for statuses 0 and 2, so only those route to a callback:
        // cancel for 0 and logistics for 2.
        holder.tv_caozuo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (type == 0) {
                    mCallBack.quxiaoCallBack(index);
                } else if (type == 2) {
                    mCallBack.chaKanwlCallBack(index);
                }
            }
        });


        return convertView;
    }

    /**
     * The same default picture stands in for an empty URL, during loading and on failure. Images
     * are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel, and downsampled
     * by a whole-number factor.
     */
    DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.bg_default_fang)
            .showImageOnLoading(R.mipmap.bg_default_fang)
            .showImageOnFail(R.mipmap.bg_default_fang)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * Caches the row's views so that recycled rows skip findViewById.
     */
    class MyHolder {
        ImageView iv_pic;
        TextView tv_from, tv_state, tv_sp_name, tv_sp_guige, tv_jiage, tv_shuliang, tv_zongjia, tv_count, tv_caozuo1, tv_caozuo2, tv_caozuo3;

    }


    /**
     * Implemented by the host. Each method receives the list position of the tapped row, which is
     * read from that view's tag.
     */
    public interface DingDanCallBack {
        void chaKanddCallBack(int position);

        void zhiFuCallBack(int position);

        void shouHuoCallBack(int position);

        void chaKanwlCallBack(int position);

        void shanChuCallBack(int position);

        void quxiaoCallBack(int position);

    }
}
