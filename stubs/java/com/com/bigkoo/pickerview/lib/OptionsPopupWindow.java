// Stand-in for com.com.bigkoo.pickerview.lib.OptionsPopupWindow, the option picker (wheel) library
// the app was built with. A stand-in because that library is not served and can't be had here:
// a small working picker with one or two linked lists instead of wheels. Layout
// res/layout/options_picker_window.xml.
package com.com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fensarel.pet.R;

import java.util.ArrayList;

/**
 * 底部弹出的选项选择：左列为一级选项，右列为所选一级选项下的二级选项（联动）。
 * 点“确定”关闭并回调所选下标（第三级恒为 0），点“取消”或外面只关闭。
 */
public class OptionsPopupWindow extends PopupWindow {
    private final Context context;
    private final ListView lvOptions1, lvOptions2;
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items;
    private int option1, option2;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public OptionsPopupWindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.options_picker_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.timepopwindow_anim_style);
        lvOptions1 = (ListView) view.findViewById(R.id.lv_options1);
        lvOptions2 = (ListView) view.findViewById(R.id.lv_options2);
        lvOptions1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position != option1) {
                    option1 = position;
                    option2 = 0;
                    showOptions2();
                }
            }
        });
        lvOptions2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                option2 = position;
            }
        });
        view.findViewById(R.id.tv_options_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (optionsSelectListener != null) {
                    // The third index is a fixed 0 in this stub, unlike the library, which reports
                    // the current position of its third wheel.
                    optionsSelectListener.onOptionsSelect(option1, option2, 0);
                }
            }
        });
        view.findViewById(R.id.tv_options_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * @param options2Items 每个一级选项各自的二级选项列表
     * @param linkage       二级随一级联动；两列总是联动的，这里不用
     */
    public void setPicker(ArrayList<String> options1Items, ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        lvOptions1.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, options1Items));
        setSelectOptions(0, 0, 0);
    }

    /** 列表不能首尾循环，此项不起作用 */
    public void setCyclic(boolean cyclic) {
    }

    /** 预选下标；只有两列，第三个不用 */
    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        lvOptions1.setItemChecked(option1, true);
        lvOptions1.setSelection(option1);
        showOptions2();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    private void showOptions2() {
        lvOptions2.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, options2Items.get(option1)));
        if (option2 < options2Items.get(option1).size()) {
            lvOptions2.setItemChecked(option2, true);
            lvOptions2.setSelection(option2);
        }
    }
}
