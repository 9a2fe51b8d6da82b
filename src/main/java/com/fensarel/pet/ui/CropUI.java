/*
 * Lets the user crop an image file and returns the cropped result as a new JPEG path. Callers
 * start it through startActivity with the source path and a request code; bindEvent loads, scales
 * and, when needed, rotates the image into ClipImageLayout. Confirming saves the clipped bitmap to
 * external storage and returns its path under "path" with RESULT_OK; cancelling or the back key
 * finishes without a result.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.utils.ImageUtils;
import com.fensarel.pet.view.ClipImageLayout;

import java.io.File;

//剪切图片
public class CropUI extends BaseUI implements View.OnClickListener {

    private ClipImageLayout clipImageLayout;
    private TextView tv_cancel;
    private TextView tv_ok;

    /**
     * 启动当前的Activity
     *
     * @param activity Activity
     * @param path     path
     * @param code     startActivityForResult的请求码
     */
    public static void startActivity(Activity activity, String path, int code) {
        Intent intent = new Intent(activity, CropUI.class);
        // The path goes under KEY so bindEvent can read it back from the intent.
        intent.putExtra(KEY, path);
        activity.startActivityForResult(intent, code);
    }

    private static final String KEY = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_ui);
        setImmersiveStatusBar(false, getResources().getColor(R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void bindEvent() {
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // The path must come from startActivity; it feeds the rotation read, a full decode and a
        // scaled decode.
        String path = getIntent().getStringExtra(KEY);
        int degree = ImageUtils.readBitmapDegree(path);
        Bitmap bitmap = ImageUtils.createBitmap(path);
        File tempFile = new File(path);
        // 缩放到720x720以内
        Bitmap scaledBitmap = ImageUtils.scaleImg(tempFile, 720, 720);
        // The full-size decode decides whether the image can be shown; what is displayed is the
        // copy scaled to fit 720x720, rotated by the read degree when that is not 0.
        if (bitmap != null) {
            if (degree == 0) {
                clipImageLayout.setImageBitmap(scaledBitmap);
            } else {
                // 图片被旋转
                Bitmap rotateBitmap = ImageUtils.rotateBitmap(degree, scaledBitmap);
                clipImageLayout.setImageBitmap(rotateBitmap);
            }
        } else {
            // When decoding fails the screen closes without setResult, so the caller receives
            // RESULT_CANCELED.
            finish();
            overridePendingTransition(0, R.anim.out_from_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_ok:
                Bitmap bitmap = clipImageLayout.clip();
                // The file name is the current time in milliseconds, so each confirm writes a new
                // file under the package folder's carmer/image directory on external storage.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + getPackageName() + File.separator + "carmer/image/"
                        + System.currentTimeMillis() + ".jpg";
                ImageUtils.saveBitmap(bitmap, path);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key acts as cancel, closing with no result and the same exit animation.
            tv_cancel.performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
