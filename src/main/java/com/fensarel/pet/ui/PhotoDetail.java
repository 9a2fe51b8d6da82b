/*
 * Shows a list of images in a full-screen pager and lets the user select or unselect each image's
 * file path, up to a limit passed in. The intent supplies the images as JSON, the start index, the
 * paths already selected and the limit; bindEvent then builds the pager and keeps the select icon
 * in step with the page shown. The paths list is shared by the page listener, the click handler
 * and the result intents, so each toggle shows up in whatever is returned. Done with exactly one
 * path opens FilterUI and relays its result; otherwise the paths go straight back to the caller.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.ImageItem;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetail extends BaseUI implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView btn_left, iv_select;
    private TextView tv_done;
    private List<ImageItem> imageList;
    private ArrayList<String> paths;
    /**
     * Selection limit; 9 unless the intent's "totalCount" extra gives another value.
     */
    private int totalCount = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        setImmersiveStatusBar(true, getResources().getColor(R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        viewPager             = (ViewPager) findViewById(R.id.viewPager);
        btn_left              = (ImageView) findViewById(R.id.btn_left);
        iv_select             = (ImageView) findViewById(R.id.iv_select);
        tv_done               = (TextView)  findViewById(R.id.tv_done);
    }

    @Override
    protected void bindEvent() {
        btn_left  .setOnClickListener(this);
        iv_select .setOnClickListener(this);
        tv_done   .setOnClickListener(this);

        // Images arrive as one JSON string; a null parse result becomes an empty list so the
        // adapter sees zero pages instead of a null list.
        imageList = FastJsonTools.getBeans(getIntent().getStringExtra("imageList"), ImageItem.class);
        if (imageList == null) imageList = new ArrayList<>();
        int index = getIntent().getIntExtra("index", 0);
        paths = getIntent().getStringArrayListExtra("paths");
        totalCount = getIntent().getIntExtra("totalCount", 9);

        // A missing "paths" extra starts with no selection, so contains and add below always have
        // a list to work on.
        if (paths == null) paths = new ArrayList<>();

        viewPager.setAdapter(new MyAdapter());
        // The page is set before the listener is added, so onPageSelected does not fire for the
        // start page; the check after the listener sets that page's icon.
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Selection is matched by path string, so the icon shows whether the current
                // page's path is in paths.
                if (paths.contains(imageList.get(position).getImagePath()))
                    iv_select.setImageResource(R.mipmap.btn_choose_selected);
                else iv_select.setImageResource(R.mipmap.btn_choose_normal);
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });
        // Start-page icon, e.g. index 2 whose path was passed in paths opens with the selected
        // icon.
        if (paths.contains(imageList.get(viewPager.getCurrentItem()).getImagePath()))
            iv_select.setImageResource(R.mipmap.btn_choose_selected);
        else iv_select.setImageResource(R.mipmap.btn_choose_normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left: {
                Intent intent = new Intent();
                intent.putExtra("paths", paths);
                // The result is RESULT_CANCELED, but the toggled paths are still attached
                // for the caller to read.
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
            } break;

            // Toggles the current page's path: removed if present, otherwise added only while
            // under the limit.
            case R.id.iv_select: {
                if (paths.contains(imageList.get(viewPager.getCurrentItem()).getImagePath())) {
                    paths.remove(imageList.get(viewPager.getCurrentItem()).getImagePath());
                    iv_select.setImageResource(R.mipmap.btn_choose_normal);
                } else {
                    // Strict less-than keeps the size at most totalCount: with totalCount 3 and 2
                    // paths one more is added, reaching 3; a fourth try only shows a toast with
                    // the limit.
                    if (paths.size() < totalCount) {
                        paths.add(imageList.get(viewPager.getCurrentItem()).getImagePath());
                        iv_select.setImageResource(R.mipmap.btn_choose_selected);
                    } else ToastUtils.showShort(this, "图片选择数量最多" + totalCount + "张");
                }
            } break;

            case R.id.tv_done: {
                // A single path goes through FilterUI with request code 0, handled in
                // onActivityResult; zero or several paths are returned at once with RESULT_OK.
                if (paths.size() == 1){
                    Intent intent = new Intent(this, FilterUI.class);
                    intent.putStringArrayListExtra("paths", paths);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("paths", paths);
                    setResult(RESULT_OK, intent);
                    finish();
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
            // Back runs the left button's handler, so the current paths are handed back the same
            // way, and the event is consumed.
            btn_left.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 0 that carries a "paths" list closes this screen; any
        // other result leaves the user here with the selection as it was.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null){
            ArrayList<String> filteredPaths = data.getStringArrayListExtra("paths");
            if (filteredPaths != null){
                Intent intent = new Intent();
                intent.putStringArrayListExtra("paths", filteredPaths);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            String imagePath = "file://" + imageList.get(position).getImagePath();
            ImageLoader.getInstance().displayImage(imagePath, photoView);
            return photoView;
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
