/*
 * Walks the publish flow across FaBuUI and the album, camera, filter, edit and topic screens. Each
 * screen is started from the intent its caller asked for, and its result is routed back by hand.
 * Media supplies the device picture list that the album queries, ShotCamera hands a generated JPEG
 * to takePicture's JPEG callback, and Gallery puts each saved shot at the front of Media.files.
 * Intents pass through sent, a Parcel round trip, so no two screens share list objects. After
 * publishing, tests read the stored dynamics row and fetch the uploaded files by URL.
 */
package com.fensarel.pet.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fensarel.pet.AppTestBase;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.SelectTalkInfo;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.view.ArcMenu;
import com.fensarel.pet.view.PreviewView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

import static com.fensarel.pet.ui.CommunityTest.communityTab;
import static com.fensarel.pet.ui.CommunityTest.count;
import static com.fensarel.pet.ui.CommunityTest.row;
import static com.fensarel.pet.ui.CommunityTest.shown;
import static com.fensarel.pet.ui.CommunityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 and J27: publishing a post with pictures and topics, drafts. */
public class FaBuUITest extends AppTestBase {

    /** The device's pictures, as MediaStore lists them to AlbumHelper. */
    public static class Media extends ContentProvider {
        /**
         * The list is static and shared by every test, so tests clear it before adding files.
         * Gallery inserts new shots at index 0, making them the newest.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns come from the caller's projection, while each row is three
            // fixed values: the path, "1" and "Camera". The projection must therefore name exactly
            // three columns, in that order.
            MatrixCursor c = new MatrixCursor(projection);
            for (String f : files) {
                c.addRow(new Object[]{f, "1", "Camera"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type, insert, delete and update do nothing and report
            // nothing changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's camera, which hands over a real JPEG shot. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, and it runs at once with a 64 × 48 image; the shutter
            // and raw callbacks are never called.
            jpeg.onPictureTaken(jpeg(64, 48), camera);
        }
    }

    /** The device's gallery, which keeps a shot the camera saved (Robolectric's cannot decode it). */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            // The URI ends with the new list size. For example, with one file already listed the
            // insert returns .../media/2.
            Media.files.add(0, path);
            return "content://media/external/images/media/" + Media.files.size();
        }
    }

    /**
     * Encodes an all-black w × h image as JPEG bytes. The checked IOException is rethrown
     * unchecked so callers need no throws clause.
     */
    static byte[] jpeg(int w, int h) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String picture(String name, int w, int h) throws Exception {
        // The file goes in the app's cache directory, and its absolute path is what Media lists.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), jpeg(w, h));
        return f.getAbsolutePath();
    }

    /** The intent as another screen gets it: parcelled, so that no list is shared between screens. */
    static Intent sent(Intent intent) {
        // A null intent passes through, so back works when a screen set no result intent.
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The parcel is rewound before reading; otherwise createFromParcel would start at the end
        // of the written data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    static <T extends Activity> T open(Class<T> cls, Intent request) {
        return start(cls, sent(request));
    }

    /** Hands the result of a finished screen back to the one that started it with request. */
    static void back(Activity from, Activity to, Intent request) {
        // Results are handed back only from a finishing screen, so a screen that did not close
        // fails here.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), sent(shadowOf(from).getResultIntent()));
    }

    /** Opens the camera from the grid's first cell, takes a shot and hands it back to the album. */
    private static CameraActivity shoot(PhotoUI photo, RecyclerView grid) {
        // Cell 0 of the album grid opens the camera, and the pictures follow from position 1.
        row(grid, 0).performClick();
        Intent toCamera = nextStarted(photo);
        CameraActivity camera = open(CameraActivity.class, toCamera);
        PreviewView pv = camera.findViewById(R.id.pv);
        // Robolectric's surface holder never calls its callbacks, so surfaceCreated is invoked by
        // hand to let PreviewView start its preview before the shutter tap.
        for (SurfaceHolder.Callback cb : shadowOf(pv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(pv.getHolder());
        }
        // The shutter click reaches ShotCamera, whose JPEG the camera screen returns as its
        // result.
        click(camera, R.id.iv_paizhao);
        back(camera, photo, toCamera);
        return camera;
    }

    private static void gridClick(Activity a, int position) {
        AdapterView<?> grid = a.findViewById(R.id.mgv_pic);
        // The position doubles as the item id, and no item view is passed.
        grid.performItemClick(null, position, position);
    }

    private static void listClick(Activity a, int position) {
        list(a).performItemClick(null, position, position);
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.ptrg_base)).getRefreshableView();
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View v) {
        // All events share timestamp t. The finger goes down at y 10, makes 29 moves from 30 to
        // 590 in steps of 20, and lifts at 600.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {ShotCamera.class, Gallery.class})
    public void publishesPostWithPicturesAndTopics() throws Exception {
        loginAs("1");
        Media.files.clear();
        Media.files.add(picture("a.jpg", 40, 30));
        Media.files.add(picture("b.jpg", 30, 40));
        // Registering under MediaStore's authority makes the album's queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The controller is kept so the activity can be paused and resumed later, which reloads
        // the tab.
        ActivityController<MainUI> mc = Robolectric.buildActivity(MainUI.class).setup();
        MainUI main = mc.get();
        View tab = communityTab(main, 6);
        tap(tab, R.id.ll_tj);
        ArcMenu menu = tab.findViewById(R.id.id_menu);
        menu.getChildAt(0).performClick();
        menu.getChildAt(1).performClick();
        Intent toFaBu = nextStarted(main);
        // The menu path starts FaBuUI with flag 1.
        assertEquals(1, toFaBu.getIntExtra("flag", 0));
        FaBuUI fabu = open(FaBuUI.class, toFaBu);
        type(fabu, R.id.et_content, "新玩具到了");

        // One picture: the album, its preview, then a filter.
        gridClick(fabu, 0);
        Intent toPhoto = nextStarted(fabu);
        PhotoUI photo = open(PhotoUI.class, toPhoto);
        RecyclerView grid = photo.findViewById(R.id.recyclerview);
        // 2 pictures plus the camera cell.
        waitUntil(() -> count(grid) == 3);
        row(grid, 1).performClick();
        Intent toDetail = nextStarted(photo);
        PhotoDetail detail = open(PhotoDetail.class, toDetail);
        click(detail, R.id.iv_select);
        click(detail, R.id.tv_done);
        Intent toFilter = nextStarted(detail);
        FilterUI filter = open(FilterUI.class, toFilter);
        tap(row((RecyclerView) filter.findViewById(R.id.recyclerview), 1), R.id.rl_filter);
        click(filter, R.id.tv_right);
        // The filtered picture is returned as a new path containing filter_.
        assertTrue(shadowOf(filter).getResultIntent().getStringArrayListExtra("paths").get(0).contains("filter_"));
        // Results go back in the reverse order of starting: filter, preview, then album.
        back(filter, detail, toFilter);
        back(detail, photo, toDetail);
        back(photo, fabu, toPhoto);

        // Two more: one picked in the album, one shot with the camera; PhotoEditUI drops the first.
        gridClick(fabu, 1);
        toPhoto = nextStarted(fabu);
        photo = open(PhotoUI.class, toPhoto);
        RecyclerView grid2 = photo.findViewById(R.id.recyclerview);
        waitUntil(() -> count(grid2) == 3);
        // The second picture is selected through its checkbox, and shoot adds a third picture from
        // the camera.
        tap(row(grid2, 2), R.id.iv_select);
        shoot(photo, grid2);
        click(photo, R.id.tv_done);
        back(photo, fabu, toPhoto);
        // Grid cell 1 now holds a picture, so it opens PhotoEditUI rather than the album.
        gridClick(fabu, 1);
        Intent toEdit = nextStarted(fabu);
        PhotoEditUI edit = open(PhotoEditUI.class, toEdit);
        click(edit, R.id.iv_delete);
        click(edit, R.id.btn_left);
        back(edit, fabu, toEdit);
        // Two pictures remain, which is why images holds 2 at publish time; the count of 3
        // includes one cell besides them.
        assertEquals(3, ((AdapterView<?>) fabu.findViewById(R.id.mgv_pic)).getAdapter().getCount());

        // Topics.
        click(fabu, R.id.tv_huati);
        Intent toTalk = nextStarted(fabu);
        SelectTalkUI talk = open(SelectTalkUI.class, toTalk);
        waitUntil(() -> list(talk).getAdapter().getCount() > 4);
        // List positions 1 and 3 are stored as label_id "1,3", as checked below.
        listClick(talk, 1);
        listClick(talk, 3);
        click(talk, R.id.tv_right);
        back(talk, fabu, toTalk);
        assertEquals(2, count((RecyclerView) fabu.findViewById(R.id.rv_biaoqian)));

        click(fabu, R.id.tv_fabu);
        waitUntil(fabu::isFinishing);
        assertEquals("发布成功", toast());
        JSONObject post = server.getDb().get("dynamics", "content", "新玩具到了");
        assertEquals("1", post.getString("status"));
        assertEquals("1,3", post.getString("label_id"));
        String[] images = post.getString("images").split(",");
        assertEquals(2, images.length);
        // Only the second image is checked against Config.OSS_SHOW_URL; the first is fetched below
        // to show its URL serves data.
        assertTrue(images[1], images[1].startsWith(Config.OSS_SHOW_URL));
        assertTrue(get(images[0]).length > 0);

        // The post shows in the recommend feed once the tab is back, and in the member's home.
        mc.pause().resume();
        RecyclerView feed = tab.findViewById(R.id.recyclerview);
        waitUntil(() -> shown(row(feed, 2), R.id.tv_content).equals("新玩具到了"));
        AreaPersonHome home = start(AreaPersonHome.class, new Intent().putExtra("member_id", "1"));
        RecyclerView posts = home.findViewById(R.id.recyclerview);
        waitUntil(() -> count(posts) > 3);
        assertEquals("新玩具到了", shown(row(posts, 2), R.id.tv_content));
    }

    @Test
    public void topicsAreOneToThree() {
        ArrayList<SelectTalkInfo> chosen = new ArrayList<>();
        SelectTalkInfo info = new SelectTalkInfo();
        info.setLabel_id("2");
        chosen.add(info);
        SelectTalkUI talk = open(SelectTalkUI.class, new Intent().putExtra("mList", chosen));
        waitUntil(() -> list(talk).getAdapter().getCount() > 4);
        // Position 2 holds the preselected label 2, so this click deselects it, and submitting
        // with none chosen is refused with a toast.
        listClick(talk, 2);
        click(talk, R.id.tv_right);
        assertEquals("最多选择3个话题", toast());
        listClick(talk, 1);
        listClick(talk, 2);
        listClick(talk, 3);
        // A fourth pick is refused; the three picks end with label 3 at index 2.
        listClick(talk, 4);
        assertEquals("最多选择3个话题", toast());
        click(talk, R.id.tv_right);
        List<?> picked = (List<?>) shadowOf(talk).getResultIntent().getSerializableExtra("list");
        assertEquals(3, picked.size());
        assertEquals("3", ((SelectTalkInfo) picked.get(2)).getLabel_id());
    }

    @Test
    public void pullingTopicsDownReloadsThem() {
        SelectTalkUI talk = start(SelectTalkUI.class);
        int rows = list(talk).getAdapter().getCount();
        // A copy of the first label under id 9 is added straight to the table, so only a reload
        // can show one more row.
        JSONObject label = (JSONObject) server.getDb().t("labels").get(0).clone();
        label.put("label_id", "9");
        server.getDb().t("labels").add(label);
        PullToRefreshListView ptr = talk.findViewById(R.id.ptrg_base);
        pullDown(ptr);
        settle();
        assertEquals(rows + 1, list(talk).getAdapter().getCount());
        // The pull must have finished, not just added the row.
        assertFalse(ptr.isRefreshing());
    }

    /** PhotoUI with flag 1 hands back one picture, picked or shot, and closes. */
    @Test
    @org.robolectric.annotation.Config(shadows = {ShotCamera.class, Gallery.class})
    public void singlePickReturnsPictureAtOnce() throws Exception {
        Media.files.clear();
        Media.files.add(picture("a.jpg", 40, 30));
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        PhotoUI photo = open(PhotoUI.class, new Intent().putExtra("flag", 1));
        RecyclerView grid = photo.findViewById(R.id.recyclerview);
        // 1 picture plus the camera cell.
        waitUntil(() -> count(grid) == 2);
        // With flag 1, one tap returns that picture's path and closes the album.
        row(grid, 1).performClick();
        assertTrue(photo.isFinishing());
        assertEquals(Media.files.get(0), shadowOf(photo).getResultIntent().getStringExtra("path"));

        PhotoUI photo2 = open(PhotoUI.class, new Intent().putExtra("flag", 1));
        RecyclerView grid2 = photo2.findViewById(R.id.recyclerview);
        waitUntil(() -> count(grid2) == 2);
        CameraActivity camera = shoot(photo2, grid2);
        assertTrue(photo2.isFinishing());
        // The album returns exactly the path the camera returned.
        assertEquals(shadowOf(camera).getResultIntent().getStringExtra("path"),
                shadowOf(photo2).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void tappingPhotoReturnsEditedList() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture("a.jpg", 40, 30), picture("b.jpg", 30, 40)));
        PhotoEditUI edit = open(PhotoEditUI.class, new Intent().putExtra("paths", paths));
        click(edit, R.id.iv_delete);
        // After the delete, page 0 shows the second picture. Tapping it closes the editor with
        // RESULT_OK and only that path.
        PhotoView page = (PhotoView) ((ViewPager) edit.findViewById(R.id.viewPager)).getChildAt(0);
        page.getOnPhotoTapListener().onPhotoTap(page, 0.5f, 0.5f);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(paths.subList(1, 2), shadowOf(edit).getResultIntent().getStringArrayListExtra("paths"));
    }

    @Test
    public void draftsAreKeptListedDeletedAndPublished() {
        loginAs("1");
        FaBuUI fabu = start(FaBuUI.class, new Intent().putExtra("flag", 1));
        type(fabu, R.id.et_content, "草稿二");
        click(fabu, R.id.tv_caogao);
        waitUntil(fabu::isFinishing);
        assertEquals("已存为草稿", toast());
        // A saved draft has status "0", while a published post has status "1".
        assertEquals("0", server.getDb().get("dynamics", "content", "草稿二").getString("status"));

        BianJiCGUI drafts = start(BianJiCGUI.class);
        ListView lv = list(drafts);
        int headers = lv.getHeaderViewsCount();
        // 2 drafts, the new one and a seeded one, with header and footer views counted as well.
        waitUntil(() -> lv.getAdapter().getCount() == headers + 2 + lv.getFooterViewsCount());
        // The first data row, just after the headers, is the newest draft.
        View newest = lv.getAdapter().getView(headers, null, lv);
        assertEquals("草稿二", shown(newest, R.id.tv_content));
        tap(newest, R.id.tv_delete);
        waitUntil(() -> lv.getAdapter().getCount() == headers + 1 + lv.getFooterViewsCount());
        assertEquals(null, server.getDb().get("dynamics", "content", "草稿二"));

        // The seeded draft opens in FaBuUI, is kept with new words, then published.
        tap(lv.getAdapter().getView(headers, null, lv), R.id.ll_item);
        Intent toFaBu = nextStarted(drafts);
        // Opening from the draft list starts FaBuUI with flag 3.
        assertEquals(3, toFaBu.getIntExtra("flag", 0));
        fabu = open(FaBuUI.class, toFaBu);
        assertEquals("草稿：豆豆的换毛季", text(fabu, R.id.et_content));
        assertEquals(1, count((RecyclerView) fabu.findViewById(R.id.rv_biaoqian)));
        type(fabu, R.id.et_content, "豆豆的换毛季");
        click(fabu, R.id.tv_caogao);
        waitUntil(fabu::isFinishing);
        back(fabu, drafts, toFaBu);
        waitUntil(() -> shown(lv.getAdapter().getView(headers, null, lv), R.id.tv_content).equals("豆豆的换毛季"));

        tap(lv.getAdapter().getView(headers, null, lv), R.id.ll_item);
        toFaBu = nextStarted(drafts);
        fabu = open(FaBuUI.class, toFaBu);
        click(fabu, R.id.tv_fabu);
        waitUntil(fabu::isFinishing);
        back(fabu, drafts, toFaBu);
        // The published row has status "1", the edited text, and the draft's picture and label.
        JSONObject post = server.getDb().get("dynamics", "dynamic_id", "13");
        assertEquals("1", post.getString("status"));
        assertEquals("豆豆的换毛季", post.getString("content"));
        assertEquals(server.getDb().host + "static/dyn13_400x300.png", post.getString("images"));
        assertEquals("1", post.getString("label_id"));
        // With no drafts left, the list shows its network message view.
        waitUntil(() -> drafts.findViewById(R.id.view_base_netmessage).getVisibility() == View.VISIBLE);
    }

    /** J26 with flag 2: a video picked on the device is uploaded through OSS and published. */
    @Test
    public void videoPostIsPublished() throws Exception {
        loginAs("1");
        FaBuUI fabu = start(FaBuUI.class, new Intent().putExtra("flag", 2));
        click(fabu, R.id.tv_video);
        Intent pick = nextStarted(fabu);
        // The video comes from an ACTION_GET_CONTENT pick, which the test answers with a file URI.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = "a short clip".getBytes("UTF-8");
        Files.write(clip.toPath(), bytes);
        shadowOf(fabu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        type(fabu, R.id.et_content, "雨天追球");
        click(fabu, R.id.tv_fabu);
        waitUntil(fabu::isFinishing);
        String video = server.getDb().get("dynamics", "content", "雨天追球").getString("video");
        assertTrue(video, video.startsWith(Config.OSS_SHOW_URL));
        // The bytes served from the uploaded URL must equal the file's bytes exactly.
        assertTrue(java.util.Arrays.equals(bytes, get(video)));
    }
}
