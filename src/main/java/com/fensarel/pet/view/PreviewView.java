/*
 * Runs a camera preview on this surface and takes still pictures. The surface callbacks drive the
 * camera's life: surfaceCreated finds the back camera and opens one, surfaceChanged configures it
 * through setCamera and starts the preview, and surfaceDestroyed stops and releases it. Opening,
 * starting, releasing, focusing and shooting lock on mLock, and their failures are swallowed or
 * shown as a toast, with mCamera left null on open failure. Flash changes and switchCamera re-run
 * setCamera, which reapplies sizes, focus, flash and the kept zoom to whichever camera is open.
 */
package com.fensarel.pet.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

@SuppressWarnings("deprecation")
public class PreviewView extends SurfaceView implements Callback {

    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private boolean mPreviewRunning;

    private int mScreenWidth;
    private int mScreenHeight;
    private Parameters mParameters;
    /**
     * Set by takePicture before shooting; while it is true, further takePicture calls do nothing.
     */
    private boolean mHasTaken;
    private Object mLock=new Object();
    private boolean isOpenFlashMode;
    /**
     * Index of the camera in use after switchCamera; it starts as the last back-facing index found
     * in surfaceCreated.
     */
    private int defaultCameraId;
    private int numberOfCameras;
    /**
     * Holds that initial back-facing index, so getCameraState reports back only while
     * defaultCameraId still equals it.
     */
    private int cameraState=0;
    /**
     * Last zoom level the camera accepted; setCamera reapplies it after each reconfiguration.
     */
    private int mZoom=0;
    public int getmZoom() {
        return mZoom;
    }
    /**
     * Applies only when a camera is open and supports zoom; otherwise mZoom keeps its previous
     * value. It takes the held mParameters when set, else reads the camera's current ones.
     */
    public void setmZoom(int mZoom) {
        if(mCamera!=null){
            Camera.Parameters parameters=mParameters!=null?mParameters:mCamera.getParameters();
            if(parameters.isZoomSupported()){
                parameters.setZoom(mZoom);
                mCamera.setParameters(parameters);
                this.mZoom=mZoom;
            }
        }
    }
    public int getMaxZoom() {
        int maxZoom=-1;
        if(mCamera!=null){
            Camera.Parameters parameters=mCamera.getParameters();
            if(parameters.isZoomSupported()){
                // Caps the device maximum at 40: a device reporting 60 gives 40 and one reporting
                // 30 gives 30, while -1 means no camera or no zoom support.
                maxZoom=parameters.getMaxZoom()<=40?parameters.getMaxZoom():40;
            }
        }
        return maxZoom;
    }

    public PreviewView(Context context) {
        super(context);
        init(context);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        getScreenMetrics(context);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Requests the push-buffer surface type that camera preview needs on old platform
        // versions.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void getScreenMetrics(Context context) {
        WindowManager WM = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // Camera enumeration calls exist only from SDK 9 on; below that, defaultCameraId and
        // cameraState stay 0. The loop keeps the last back-facing index, not the first.
        if (getSDKVersionNumber() > 8) {
            numberOfCameras = getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    defaultCameraId = i;
                    cameraState=i;

                }
            }
        }
        // Camera.open() with no id opens the first back-facing camera, so the index found above
        // only serves switching and state reporting.
        openCamera();
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        // Called after surfaceCreated and again on each size or format change, so the preview is
        // reconfigured each time.
        startCamera();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        releaseCamera();
    }
    private void openCamera(){
        synchronized (mLock) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                // mCamera stays null after this, so startCamera, autoFocus and takePicture skip
                // their work.
                toast("连接摄像头失败！\r\n请检查是否在其他地方打开了摄像头。\r\n然后返回重新拍照。");
                mCamera = null;
            }
        }
    }
    private void releaseCamera(){
        synchronized (mLock) {
            try {
                if (mCamera != null) {
                    // The preview is stopped first so the flag is false before the camera goes
                    // away.
                    if (mPreviewRunning) {
                        mCamera.stopPreview();
                        mPreviewRunning = false;
                    }
                    mCamera.release();
                    mCamera = null;

                }
            } catch (Exception e) {
            }
        }
    }
    private void startCamera() {
        synchronized (mLock) {
            try {
                if(mCamera!=null){
                    // The preview is stopped before setCamera because the preview size is changed
                    // only while the preview is stopped.
                    if (mPreviewRunning) {
                        mCamera.stopPreview();
                    }
                    setCamera(mCamera);
                    mCamera.startPreview();
                    mPreviewRunning = true;
                }
            } catch (Exception e) {
                // Any failure while configuring or starting drops the camera entirely; it is
                // opened again only by the next surfaceCreated or switchCamera.
                releaseCamera();
            }
        }
    }

    private void setCamera(Camera camera) {
        mCamera = camera;
        if(mCamera != null){
            try {
                Parameters mParameters = mCamera.getParameters();
                List<Size> pictureSizeList = mParameters.getSupportedPictureSizes();
                //屏幕长宽比
                float screenRatio = (float) mScreenHeight / (float) mScreenWidth;
                // Height over width is compared with camera width over height because camera sizes
                // are landscape while the display is rotated 90 degrees: a 1080x1920 portrait
                // screen gives 1920/1080, matching a 1920x1080 size.
                Size pictureSize = getProperSize(pictureSizeList, screenRatio);

                // With no matching size, the camera's current picture size is kept; the preview
                // size below is then simply left unchanged.
                if (null == pictureSize) {
                    pictureSize = mParameters.getPictureSize();
                }
                mParameters.setPictureSize(pictureSize.width, pictureSize.height);

                List<Size> previewSizeList = mParameters.getSupportedPreviewSizes();
                Size preSize = getProperSize(previewSizeList, screenRatio);
                if (null != preSize) {
                    mParameters.setPreviewSize(preSize.width, preSize.height);
                }

                mParameters.setJpegQuality(100);		//图片的质量

                if (mParameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mParameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                if (getIsOpenFlashMode()) {
                    mParameters.setFlashMode(Parameters.FLASH_MODE_ON);
                } else {
                    mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                }
                mParameters.setPictureFormat(ImageFormat.JPEG);

                // Any running autofocus is cancelled before the new focus mode is applied.
                mCamera.cancelAutoFocus();
                // Rotates only the on-screen preview for portrait display; the captured JPEG data
                // is not rotated by this call.
                mCamera.setDisplayOrientation(90);
                mCamera.setParameters(mParameters);
                // The kept zoom is applied after them, so they cannot overwrite it.
                setmZoom(mZoom);

            } catch (Exception e) {
                // Rejected parameters leave the camera's own; the surface and the error callback
                // are still attached below.
            }

            try {
                // The surface is attached in its own try block, so a parameter failure above does
                // not stop the preview from showing.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (Exception e) {
            }
            try {
                mCamera.setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {
                        // A camera error releases the camera and toasts the error code;
                        // startCamera then does nothing until a camera is opened again.
                        releaseCamera();
                        toast("拍照时错误:"+error);
                    }
                });
            }catch (Exception e){}

        }
    }

    /**
     * 获取合适的照片尺寸
     */
    private Size getProperSize(List<Size> pictureSizeList, float screenRatio) {
        // Two passes: first a size whose width/height equals screenRatio exactly, else one equal
        // to the 4:3 float constant. The first match in list order wins, and null means neither
        // pass matched.
        Size result = null;
        for (Size size : pictureSizeList) {
            float currentRatio = ((float) size.width) / size.height;
            if (currentRatio - screenRatio == 0) {
                result = size;
                break;
            }
        }

        if (null == result) {
            for (Size size : pictureSizeList) {
                float currentRatio = ((float) size.width) / size.height;
                if (currentRatio == 1.33333333F) {
                    result = size;
                    break;
                }
            }
        }

        return result;
    }


    public void autoFocus(AutoFocusCallback autoFocusCallback) {

        // Does nothing without an open camera, and failures from the camera are swallowed.
        synchronized (mLock) {
            try {
                if(null != mCamera){
                    mCamera.autoFocus(autoFocusCallback);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * 拍照
     */
    public void takePicture(PictureCallback pictureCallback) {

        synchronized (mLock) {
            try {
                // mHasTaken is set before shooting, so once one picture has been requested, later
                // calls are ignored while the flag stays true.
                if(null != mCamera && !mHasTaken){
                    mHasTaken = true;
                    mCamera.takePicture(null, null, pictureCallback);
                }
            } catch (Exception e) {}
        }
    }

    public boolean getIsOpenFlashMode() {
        return isOpenFlashMode;
    }


    /**
     * 开关camera的闪光模式
     */
    public void setIsOpenFlashMode(boolean mIsOpenFlashMode) {
        this.isOpenFlashMode = mIsOpenFlashMode;
        // Reconfigures the open camera at once; with no camera, setCamera does nothing and the
        // flag takes effect on the next startCamera.
        setCamera(mCamera);
    }

    /**
     * Cycles through camera indices: with two cameras and defaultCameraId 0, it opens index 1 and
     * stores 1, and the next call wraps to 0. It does not take mLock and sets mPreviewRunning
     * itself.
     */
    public void switchCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mCamera = Camera.open((defaultCameraId + 1) % numberOfCameras);
        defaultCameraId = (defaultCameraId + 1) % numberOfCameras;
        setCamera(mCamera);
        requestLayout();
        mPreviewRunning = true;
        mCamera.startPreview();
    }
    public int getNumberOfCameras(){
        // Reports 1 below SDK 9, where only the default camera can be opened.
        return getSDKVersionNumber() > 8?Camera.getNumberOfCameras():1;
    }
    public int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            // Parses the legacy string version; an unparseable value yields 0, which turns off
            // camera enumeration in surfaceCreated.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }
    public String getCameraState(){
        // Reports back only while the camera in use has the index chosen in surfaceCreated, and
        // any other index is called front.
        return defaultCameraId==cameraState?"back":"front";
    }

    private void toast(String msg){
        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
    }
}
