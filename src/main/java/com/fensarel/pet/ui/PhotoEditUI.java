/*
 * Shows images in a full-screen pager, taken either from a list of ImageInfo (flag 1) or from a
 * list of path strings, and lets the user delete entries from the path list. initUI reads the flag
 * and the ImageInfo list and sets the bars, and bindEvent reads the start index and paths and
 * builds the adapter, which picks its source by the same flag. The left button, the back key and a
 * tap on a photo all return the current paths with RESULT_OK, while the back button finishes
 * without setting a result. Deleting the last path returns the empty list at once.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoEditUI extends BaseUI implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView btn_left, btn_back, iv_delete;
    private RelativeLayout rl_top, rl_bottom;
    private ArrayList<String> paths;

    private int flag;//为 1 时显示 image_urls，否则显示 paths
    private List<ImageInfo> image_urls;

    /**
     * Options shared by every page; RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, so a
     * 1000x1000 image takes about 2 MB instead of 4 MB.
     */
    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_default_fang)           //设置图片Uri为空或是错误的时候显示的图片
            .showImageOnLoading(R.mipmap.bg_default_fang)             //设置图片在下载期间显示的图片
            .showImageOnFail(R.mipmap.bg_default_fang)                //设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)                                     //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)                                      //设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)         //设置图片以如何的编码方式显示
            .build();                                             //构建完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        setImmersiveStatusBar(false, ContextCompat.getColor(this, R.color.base_white));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        // Read before the views so the bar visibility below can depend on it; image_urls is read
        // only here and stays null when the extra is absent.
        flag       = getIntent().getIntExtra("flag", 0);
        image_urls = (List<ImageInfo>) getIntent().getSerializableExtra("image_urls");

        viewPager  = (ViewPager) findViewById(R.id.viewPager);
        btn_left   = (ImageView) findViewById(R.id.btn_left);
        btn_back   = (ImageView)  findViewById(R.id.btn_back);
        iv_delete  = (ImageView) findViewById(R.id.iv_delete);
        rl_top     = (RelativeLayout)  findViewById(R.id.rl_top);
        rl_bottom  = (RelativeLayout)  findViewById(R.id.rl_bottom);

        // Both branches hide the top bar; only the bottom bar, which holds the delete button,
        // differs by flag.
        if (flag == 1){
            rl_top.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
        } else {
            rl_top.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindEvent() {
        btn_left  .setOnClickListener(this);
        btn_back  .setOnClickListener(this);
        iv_delete .setOnClickListener(this);

        int index = getIntent().getIntExtra("index", 0);
        paths = getIntent().getStringArrayListExtra("paths");

        // A missing "paths" extra becomes an empty list so getCount and the click handlers always
        // have a list.
        if (paths == null) paths = new ArrayList<>();

        viewPager.setAdapter(new MyAdapter());
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Finishes without setResult, so the caller gets the default result with no data,
            // unlike btn_left which returns paths.
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;

            case R.id.btn_left: {
                Intent intent = new Intent();
                intent.putExtra("paths", paths);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
            } break;

            case R.id.iv_delete: {
                // The current page index is also the index into paths, since the adapter pages
                // that list in order when flag is not 1.
                int index = viewPager.getCurrentItem();
                // Example: 4 paths while on page 3; removal leaves 3, the adapter is rebuilt and
                // setCurrentItem(3) is clamped by ViewPager to the last page, 2.
                paths.remove(index);
                if (paths.size() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("paths", paths);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A fresh adapter is set instead of notifying the old one, so every page is
                    // rebuilt from the shortened list.
                    viewPager.setAdapter(new MyAdapter());
                    viewPager.setCurrentItem(index);
                }
            } break;
        }
    }

    /**
     * 监听按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back runs the left button's handler, returning the current paths with RESULT_OK, and
            // consumes the event.
            btn_left.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String imagePath;
            if (flag != 1){
                if (paths.get(position).contains("http://") || paths.get(position).contains("https://")) {
                    imagePath = paths.get(position);
                } else {
                    imagePath = "file://" + paths.get(position);
                }
            } else {
                // Flag 1 pages use the ImageInfo file name as given, with no prefix added.
                imagePath = image_urls.get(position).getFile_name();
            }
            ImageLoader.getInstance().displayImage(imagePath, photoView, mOptions);
            // A tap on the photo acts as the back key.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    btn_left.performClick();
                }
            });
            return photoView;
        }

        @Override public int getCount() {
            // The count follows the same flag test as instantiateItem, so each position indexes
            // the list that page loads from.
            return flag != 1 ? paths.size() : image_urls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // isViewFromObject compares by identity because instantiateItem returns the view
            // itself as the page key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
