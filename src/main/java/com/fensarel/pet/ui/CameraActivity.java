/*
 * Runs a full-screen camera for square photos: initUI sizes a top bar and a bottom bar to take up
 * together the screen height minus its width, leaving a screen-width square between them for the
 * PreviewView. The shutter button or a camera/centre key calls takePicture. Its callback decodes
 * the JPEG bytes, resizes, rotates by camera facing, crops, saves to a UUID-named file and returns
 * name and path with RESULT_OK. Touch handling turns a two-finger pinch into zoom steps and runs
 * auto-focus whenever a finger lifts. The Back key returns RESULT_CANCELED, while the on-screen
 * back button only finishes.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.utils.ImageUtils;
import com.fensarel.pet.utils.SizeUtils;
import com.fensarel.pet.view.PreviewView;

import java.io.File;
import java.util.UUID;

/**
 * 自定义相机，当前类代码仅适用于1:1的图片拍摄
 */
public class CameraActivity extends BaseUI implements View.OnClickListener {
    private static final int MODE_INIT = 0;
    private static final int MODE_ZOOM = 1;
    /**
     * MODE_ZOOM is set when a second finger touches and MODE_INIT when a new gesture starts; only
     * MODE_ZOOM lets ACTION_MOVE change the zoom.
     */
    private int mode = MODE_INIT;// 两点的模式初始化

    private ImageView cameraButton,switchButton,iv_flash;
    private TextView focusView;
    private PreviewView cameraView;

    /**
     * Finger distance at the last applied zoom step, used as the baseline for the next one.
     */
    private float startDis;

    private Button btn_back;

    @Override
    protected void onDestroy() {
        // The null checks in autoFocus and takePicture rely on these fields being cleared here.
        cameraButton = null;
        focusView = null;
        cameraView = null;
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.black_000000));
        initUI();
        bindEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_CAMERA:
                    takePicture();// 拍照
                    return true;

                case KeyEvent.KEYCODE_BACK:
                    cancelCamera();// 取消拍照，关闭程序
                    return true;
            }
        } catch (Exception e) {
            // 出错时交给默认处理
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_INIT;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_ZOOM;
                startDis = distance(event);// 开始距离
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ZOOM) {
                    // If a finger has already lifted, distance would need a second pointer, so the
                    // move is ignored.
                    if (event.getPointerCount() < 2) {
                        return true;
                    }
                    float endDis = distance(event);// 结束距离
                    // Every 10 px of change in finger distance is one zoom step, truncated toward
                    // zero: 100 px growing to 125 px gives +2, while a 9 px change gives 0 and
                    // keeps startDis, so small moves add up.
                    int scale = (int) ((endDis - startDis) / 10f);// 缩放系数
                    if (scale >= 1 || scale <= -1) {
                        // The new zoom is clamped to the range 0 to getMaxZoom(), and the baseline
                        // moves only when a step was applied.
                        int zoom = cameraView.getmZoom() + scale;
                        // 判断焦距是否大于最大值或者小于0
                        if (zoom > cameraView.getMaxZoom()) {
                            zoom = cameraView.getMaxZoom();
                        }
                        if (zoom < 0) {
                            zoom = 0;
                        }
                        cameraView.setmZoom(zoom);
                        startDis = endDis;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every lifted finger, including a plain tap, starts an auto-focus.
                autoFocus();// 自动对焦
                break;
            default:
                break;
        }

        return true;
    }

    // 取得两点之间的距离
    private float distance(MotionEvent event) {
        // Uses pointers 0 and 1; callers only reach here with at least two pointers down.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            savePicture(data);
        }
    };

    // 保存拍照图片
    private void savePicture(byte[] data) {
        // Save pipeline: decode, then resize, rotate and crop; each ImageUtils call is named as
        // recycling the previous bitmap, so only the result is kept.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);// 解码成bitmap
        bitmap = ImageUtils.resizeBitmapAndRecycleRawBitmap(bitmap);
        //调整方向
        if ("front".equals(cameraView.getCameraState())) {
            bitmap = ImageUtils.adjustDirectionAndRecycleRawBitmap(bitmap,4);
        } else {
            bitmap = ImageUtils.adjustDirectionAndRecycleRawBitmap(bitmap,2);
        }
        //裁剪
        Bitmap newBitmap = ImageUtils.imageCrop(bitmap,true);
        String imageName = getFileName();
        // The file goes under external storage, in the app's package name folder and then
        // "carmer/image".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName()+ File.separator + "carmer/image" + File.separator + imageName;
        ImageUtils.saveBitmap(newBitmap,path);

        Intent intent = new Intent();
        intent.putExtra("name", imageName);
        intent.putExtra("path", path);
        // The caller gets the file name and full path with RESULT_OK, and the activity closes.
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getFileName() {
        // A random UUID gives each shot its own file name.
        UUID uuid = UUID.randomUUID();
        String fileName = uuid.toString();
        return fileName + ".jpg";
    }

    // 自动对焦
    private void autoFocus() {
        // The focus indicator appears while focusing and is hidden only when focus succeeds; after
        // a failed focus it stays visible.
        if (focusView != null) {
            focusView.setVisibility(View.VISIBLE);
        }

        if (cameraView != null) {
            cameraView.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success && focusView != null) {
                        focusView.setVisibility(View.INVISIBLE);
                    }
                }

            });
        }
    }

    // 拍照
    private void takePicture() {
        if (cameraView != null) {
            cameraView.takePicture(pictureCallback);
        }
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        if (cameraView != null) {
            cameraView.switchCamera();
        }
    }

    // 取消拍照，关闭程序
    private void cancelCamera() {
        // Cancels by handing back the launching intent with RESULT_CANCELED.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void initUI() {
        int mScreenWidth = SizeUtils.getScreenWidth(this);
        int mScreenHeight = SizeUtils.getScreenHeight(this);
        cameraView = (PreviewView) findViewById(R.id.pv);
        cameraButton = (ImageView) findViewById(R.id.iv_paizhao);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        btn_back = (Button) findViewById(R.id.btn_back);
        iv_flash = (ImageView) findViewById(R.id.iv_flash);
        View fl_top = findViewById(R.id.fl_top);
        View fl_bottom = findViewById(R.id.fl_bottom);

        // Each bar gets half of the height minus the width; for 1080x1920 each bar is 420 px, and
        // together they take 840 px, leaving 1080 px.
        int height = (mScreenHeight - mScreenWidth) / 2;

        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) fl_top.getLayoutParams();
        topLayoutParams.width = mScreenWidth;
        topLayoutParams.height = height;
        fl_top.setLayoutParams(topLayoutParams);

        FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) fl_bottom.getLayoutParams();
        bottomLayoutParams.width = mScreenWidth;
        bottomLayoutParams.height = height;
        fl_bottom.setLayoutParams(bottomLayoutParams);
    }

    @Override
    protected void bindEvent() {
        cameraButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        iv_flash.setOnClickListener(this);

        // Sets the flash icon to match PreviewView's current flash mode.
        initFlash();
    }

    private void initFlash(){
        if(cameraView.getIsOpenFlashMode()){
            iv_flash.setImageResource(R.mipmap.icon_flash_on);
        }else{
            iv_flash.setImageResource(R.mipmap.icon_flash_off);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_switch){
            switchCamera();
        }else if(v.getId() == R.id.iv_paizhao){
            // The shutter is turned off to block repeat shots; it is not turned back on because
            // saving finishes the activity.
            cameraButton.setEnabled(false);
            takePicture();
        }else if(v.getId() == R.id.btn_back){
            // Unlike the Back key, this path finishes without setting a result.
            finish();
        }else if(v.getId() == R.id.iv_flash){
            // Flips the preview's flash mode and refreshes the icon to match.
            cameraView.setIsOpenFlashMode(cameraView.getIsOpenFlashMode()?false:true);
            initFlash();
        }
    }

}
