/*
 * Bitmap helpers for camera shots and crops. Most of them take a bitmap and return a new one,
 * recycling the input when a copy was made, so callers must use only the returned bitmap
 * afterwards. The file-based decoders subsample through decode to keep memory down before any
 * exact scaling. readBitmapDegree and rotateBitmap can be paired to turn a photo upright by its
 * EXIF tag, and saveBitmap writes the result as JPEG.
 */
package com.fensarel.pet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照与裁剪用的图片处理：缩放、旋转、裁成正方形、读旋转角度、存成 JPEG。
 */
public class ImageUtils {
    /** 拍照原图缩到的最长边 */
    private static final int MAX_SIDE = 1280;

    /**
     * 把相机原图等比缩到最长边不超过 1280，缩了就回收原图。
     */
    public static Bitmap resizeBitmapAndRecycleRawBitmap(Bitmap bitmap) {
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= MAX_SIDE) {
            return bitmap;
        }
        // Example: 4000x3000 gives a scale of 0.32, so the result is 1280x960.
        float scale = (float) MAX_SIDE / max;
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // createScaledBitmap may hand back the same object, and that object must not be recycled.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 按方向转正相机图片并回收原图。direction 1、2、3、4 依次为顺时针 0、90、180、270 度
     * （竖屏下后置摄像头为 2，前置为 4）。
     */
    public static Bitmap adjustDirectionAndRecycleRawBitmap(Bitmap bitmap, int direction) {
        // Values above 4 wrap round, so 5 behaves like 1 and the bitmap comes back unchanged.
        int degree = ((direction - 1) % 4) * 90;
        if (degree == 0) {
            return bitmap;
        }
        Bitmap result = rotateBitmap(degree, bitmap);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 居中裁成正方形（边长为短边），isRecycled 为 true 时回收原图。
     */
    public static Bitmap imageCrop(Bitmap bitmap, boolean isRecycled) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        // The square is centred: 1280x960 gives a side of 960 starting at x 160, y 0.
        Bitmap result = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        if (isRecycled && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 以 JPEG 存到 path，父目录不存在就建。
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if it fails, the FileOutputStream throws and the stack
        // trace is printed.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 of 100, and try-with-resources closes the stream even when compress
            // returns false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读照片 EXIF 里的旋转角度（0、90、180、270），读不到为 0。
     */
    public static int readBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; flipped and transposed orientations
            // fall to 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 解码图片文件（按 2 的幂取样，两边都不小于 1280），不能解码时为 null。
     */
    public static Bitmap createBitmap(String path) {
        return decode(path, MAX_SIDE, MAX_SIDE);
    }

    /**
     * 解码并等比缩放到 width x height 以内，不能解码时为 null。
     */
    public static Bitmap scaleImg(File file, int width, int height) {
        Bitmap bitmap = decode(file.getAbsolutePath(), width, height);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio keeps the aspect: a 1000x750 decode into 800x600 gives 0.8 and so
        // 800x600. A ratio of 1 or more returns the decode as it is, so images are never enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least one pixel wide for very thin images.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 顺时针旋转 degree 度，返回新图。
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 按 2 的幂取样解码：在两边都不小于 width、height 的前提下取最大的取样，省内存 */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size, and outWidth stays at or below zero when the file is
        // missing or is not an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while both halved sides still reach the target: 4000x3000 for
        // 1280x1280 stops at 2 and decodes 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
