/*
 * Reads every image row from the device's MediaStore, newest modified first, and returns them both
 * as one combined list and grouped by bucket ID. One shared instance is handed out by getHelper.
 * It keeps no state between calls, so each call builds fresh lists and works the same from any
 * caller.
 */
package com.fensarel.pet.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fensarel.pet.bean.ImageBucket;
import com.fensarel.pet.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读手机相册：从 MediaStore 取全部图片，按所在相册（bucket）分组，新图在前。
 */
public class AlbumHelper {
    private static final AlbumHelper helper = new AlbumHelper();

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        return helper;
    }

    /**
     * 第一个相册总是“所有图片”（没有图片时为空列表），其后是各相册，按最近一张图的时间排列。
     * 在后台线程调用。
     */
    public List<ImageBucket> getAlbumData(Context context) {
        List<ImageItem> all = new ArrayList<>();
        // Keeps buckets in the order they are first seen. With rows Camera, Screenshots, Camera,
        // the result is Camera then Screenshots.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        // Columns are later read by index, so 0, 1 and 2 must match the order of this projection.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // When the query returns null, the result holds only the combined bucket with an empty
        // list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a path are skipped and appear in neither the combined list nor
                    // any bucket.
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }
                    // The same ImageItem object is put in both the combined list and its bucket's
                    // list.
                    ImageItem item = new ImageItem(path);
                    all.add(item);
                    ImageBucket bucket = buckets.get(cursor.getString(1));
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.setName(cursor.getString(2));
                        bucket.setImages(new ArrayList<ImageItem>());
                        // Buckets are keyed by bucket ID, and each takes its display name from the
                        // first row seen for that ID.
                        buckets.put(cursor.getString(1), bucket);
                    }
                    bucket.getImages().add(item);
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        ImageBucket allBucket = new ImageBucket();
        allBucket.setName("所有图片");
        allBucket.setImages(all);
        List<ImageBucket> result = new ArrayList<>();
        // The combined bucket is always at index 0, ahead of every per-album bucket.
        result.add(allBucket);
        result.addAll(buckets.values());
        return result;
    }
}
