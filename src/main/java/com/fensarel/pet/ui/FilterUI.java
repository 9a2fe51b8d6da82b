/*
 * Shows one picture with a row of colour filters and returns either the original path or the path
 * of a filtered copy. Tapping a row sets selected, and showFilter draws source through that row's
 * ColorMatrix into a new bitmap, recycling the previous filtered one. source itself is never
 * changed, so switching filters always starts from the decoded original. On confirm, a filtered
 * result is saved with ImageUtils.saveBitmap to a new file in the external cache directory, and
 * that single path is returned under "paths".
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.adapter.FilterAdapter;
import com.fensarel.pet.bean.FilterInfo;
import com.fensarel.pet.utils.ImageUtils;
import com.fensarel.pet.utils.OnItemClickLitener;
import com.fensarel.pet.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片滤镜：PhotoUI / PhotoDetail 选中一张图时打开（extra "paths"，一个路径）。选一个滤镜（ColorMatrix）
 * 作用在图片上，完成时把结果存到缓存目录，以 RESULT_OK 和 "paths"（新文件路径）返回；原图直接返回原路径。
 */
public class FilterUI extends BaseUI implements View.OnClickListener {

    /**
     * The position of each name is the filter index used by matrix and by the adapter rows; index
     * 0 means no filter.
     */
    private static final String[] NAMES = {"原图", "黑白", "怀旧", "暖色", "冷色", "鲜艳"};

    private ImageButton btn_back;
    private TextView tv_title, tv_right;
    private ImageView iv_image;
    private RecyclerView recyclerView;

    private ArrayList<String> paths;
    private List<FilterInfo> fList = new ArrayList<>();
    private FilterAdapter mAdapter;
    /**
     * source is decoded once and kept; shown is either source itself or a filtered copy that this
     * screen recycles when it is replaced.
     */
    private Bitmap source, shown;
    /**
     * Starts at 0, the original, to match the first row being selected.
     */
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        paths = getIntent().getStringArrayListExtra("paths");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("滤镜");
        iv_image = (ImageView) findViewById(R.id.iv_image);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        for (int i = 0; i < NAMES.length; i++) {
            FilterInfo info = new FilterInfo();
            info.setName(NAMES[i]);
            info.setSelected(i == 0);
            fList.add(info);
        }
        mAdapter = new FilterAdapter(this, fList);
        // The listener is set before the adapter, so every row gets it when bound.
        mAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Exactly one row stays selected: the tapped row is set and every other row is
                // cleared.
                for (int i = 0; i < fList.size(); i++) {
                    fList.get(i).setSelected(i == position);
                }
                mAdapter.notifyDataSetChanged();
                selected = position;
                showFilter();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Only the first path is used. With an empty list, source stays null.
        if (paths.size() > 0) {
            source = ImageUtils.createBitmap(paths.get(0));
        }
        // If decoding fails the screen stays open with no image; showFilter then does nothing, and
        // confirming returns the original paths.
        if (source == null) {
            ToastUtils.showShort(this, "图片加载失败");
        }
        shown = source;
        iv_image.setImageBitmap(shown);
    }

    /** 滤镜的颜色矩阵，下标同 NAMES */
    private ColorMatrix matrix(int index) {
        // Starts as the identity matrix, so index 0, or any index without a case, leaves the
        // colours unchanged.
        ColorMatrix cm = new ColorMatrix();
        switch (index) {
            case 1: // 黑白
                // Saturation 0 maps each pixel to its grey value.
                cm.setSaturation(0);
                break;
            case 2: // 怀旧（棕褐色）
                // Each row gives the new R, G or B as weighted sums of the old R, G and B, and the
                // alpha row is left as it is. For white (255, 255, 255), R = 255 × 1.351, clamped
                // to 255, and B = 255 × 0.937 ≈ 239, which gives a brown tint.
                cm.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 3: // 暖色：红黄增强，蓝减弱
                // Scales each channel separately; for example, a red of 200 becomes 230 and a blue
                // of 200 becomes 170.
                cm.setScale(1.15f, 1.05f, 0.85f, 1);
                break;
            case 4: // 冷色：蓝增强，红减弱
                cm.setScale(0.85f, 1.0f, 1.2f, 1);
                break;
            case 5: // 鲜艳：提高饱和度
                // A factor above 1 pushes colours further from grey than in the original.
                cm.setSaturation(1.6f);
                break;
        }
        return cm;
    }

    private void showFilter() {
        if (source == null) return;
        // The view is cleared before the old filtered bitmap is recycled, so it never draws a
        // recycled bitmap. source is excluded because it is reused for every filter.
        if (shown != null && shown != source) {
            iv_image.setImageBitmap(null);
            shown.recycle();
        }
        if (selected == 0) {
            shown = source;
        } else {
            // A new ARGB_8888 bitmap the size of the source, filled by drawing source through the
            // colour filter.
            shown = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shown);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix(selected)));
            canvas.drawBitmap(source, 0, 0, paint);
        }
        iv_image.setImageBitmap(shown);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_right: {
                // 原图（或图片没能解码）时原路径不变地返回
                ArrayList<String> result = paths;
                // shown is null only when source failed to decode.
                if (selected != 0 && shown != null) {
                    // A timestamped name keeps repeated confirms from overwriting an earlier
                    // filtered file.
                    File file = new File(getExternalCacheDir(), "filter_" + System.currentTimeMillis() + ".jpg");
                    ImageUtils.saveBitmap(shown, file.getAbsolutePath());
                    result = new ArrayList<>();
                    result.add(file.getAbsolutePath());
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("paths", result);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
