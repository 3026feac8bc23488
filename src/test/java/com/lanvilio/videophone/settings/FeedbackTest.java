/*
 * Tests the feedback screen from a fresh start, with a local feedback server receiving the upload
 * and a small in-process media store supplying the album. openFeedback creates four JPEGs, each
 * with a row in MediaStoreProvider, and walks the app to the feedback form. tickInAlbum and
 * pictureCells then drive the album and the form's picture grid, and awaitUpload and entries read
 * what the server received. The provider must be registered before picture() inserts rows, and the
 * upload property must be set before the app is driven. The album helpers depend on grid child
 * order: the add tile is taken to be the last cell.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilio.lib.ylalbum.AlbumActivity;
import com.lanvilio.lib.ylalbum.view.PinchImageView;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.picture.ShowBigPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import feedbackserver.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /** Problem feedback with three album pictures, paged through in the album's preview and one shown large, reaches the feedback server as the app's zip. */
    @Test
    public void problemWithThreeAlbumPicturesReachesServer() throws Exception {
        FeedbackServer server = FeedbackServer.start();
        // The app is not started until openFeedback below, so the upload address property already
        // points at this local server when the form is driven.
        System.setProperty("lanvilio.feedback.upload.url", server.url());
        AppDriver app = openFeedback();
        app.type(R.id.et_text_describe, "Echo on calls");
        // Four pictures exist, so checking three leaves one unchecked in the album.
        tickInAlbum(app, 3);
        app.click(R.id.btn_preview);
        ViewPager pager = (ViewPager) app.view(R.id.view_page);
        ViewGroup strip = (ViewGroup) app.view(R.id.layout_check_list);
        // Visiting 2, then 0, then 1 makes each tap move the pager to a new page, including a jump
        // across the middle page from 2 to 0.
        for (int i : new int[] {2, 0, 1}) {
            strip.getChildAt(i).performClick();
            app.settle();
            assertEquals(i, pager.getCurrentItem());
            // Finds the page by a tag equal to its position, so the page for index i must hold a
            // PinchImageView under R.id.icon.
            assertTrue(pager.findViewWithTag(i).findViewById(R.id.icon) instanceof PinchImageView);
            for (int j = 0; j < strip.getChildCount(); j++) {
                // Only the strip thumbnail just tapped shows its border; for i = 0, child 0 is
                // shown and children 1 and 2 are hidden.
                assertEquals(i == j, strip.getChildAt(j).findViewById(R.id.border).isShown());
            }
        }
        app.click(R.id.btn_send);
        // Sending from the album returns to the form, which must now list three cells.
        assertEquals(3, pictureCells(app).size());

        pictureCells(app).get(0).performClick();
        // Opens the first picture full size, then leaves it with back, before submitting.
        app.settle().current(ShowBigPictureActivity.class).onBackPressed();
        app.settle().click(R.id.right_tv);

        FeedbackServer.Upload upload = awaitUpload(app, server);
        assertEquals("vcm/android/bug", upload.fields.get("dir"));
        assertTrue(upload.fileName, upload.fileName.endsWith(".zip"));
        Map<String, byte[]> zip = entries(upload.file);
        assertEquals("Echo on calls", new String(zip.get("describe.txt"), StandardCharsets.UTF_8));
        assertTrue(zip.keySet().toString(), zip.containsKey("deviceInfo.txt"));
        assertEquals(zip.keySet().toString(), 3, zip.keySet().stream().filter(n -> n.startsWith("picture/") && n.endsWith(".jpg")).count());
        assertTrue(app.toast().contains(app.current().getString(R.string.feedback_commit_success_tip)));
    }

    /** Lets the app run until the feedback server has received an upload; returns the first. */
    static FeedbackServer.Upload awaitUpload(AppDriver app, FeedbackServer server) {
        // Runs at most 50 settle rounds and stops early once the server holds an upload.
        for (int i = 0; i < 50 && server.uploads().isEmpty(); i++) {
            app.settle();
        }
        // If nothing has arrived after the rounds, this lookup fails the test rather than waiting
        // longer.
        return server.uploads().get(0);
    }

    /** The entries of a zip, by name. */
    static Map<String, byte[]> entries(byte[] zip) throws Exception {
        // LinkedHashMap keeps entries in zip order; a repeated entry name replaces the earlier
        // bytes.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // ZipInputStream.read returns -1 at the end of the current entry, so this copies
                // exactly one entry per outer pass.
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
                entries.put(e.getName(), out.toByteArray());
            }
        }
        return entries;
    }

    /** From the start: agree, skip login, drawer About, Feedback. */
    static AppDriver openFeedback() throws Exception {
        // Must come before picture(), whose inserts go through the content resolver to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            picture(name);
        }
        // The permission is granted before the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = new AppDriver().start(null);
        app.clickText(app.current().getString(R.string.agree_and_goon));
        app.click(R.id.cb_user_agreement).click(R.id.skip);
        app.click(R.id.rllt_about_setting).click(R.id.rllt_about_feedback);
        app.current(FeedBackActivity.class);
        return app;
    }

    /** Taps the add tile, chooses the album and checks the first {@code count} pictures there, then sends. */
    static void pickFromAlbum(AppDriver app, int count) {
        tickInAlbum(app, count);
        app.click(R.id.btn_send);
    }

    /** Taps the add tile, chooses the album and checks the first {@code count} pictures there. */
    private static void tickInAlbum(AppDriver app, int count) {
        List<View> cells = pictureCells(app);
        // The last cell is the add tile while the form still has room for one.
        cells.get(cells.size() - 1).performClick();
        app.settle().clickText(app.current().getString(R.string.select_from_album));
        app.current(AlbumActivity.class);
        ViewGroup grid = (ViewGroup) app.view(R.id.pic_gridview);
        for (int i = 0; i < count; i++) {
            // Grid child i is taken to be album position i, so count must not exceed the children
            // laid out.
            grid.getChildAt(i).findViewById(R.id.iv_check).performClick();
        }
    }

    /** The picture cells of the feedback form, the add tile last while there is one. */
    static List<View> pictureCells(AppDriver app) {
        // The search is limited to shown views because hidden tabs reuse R.id.recy_upload_picture;
        // if no shown match exists, the cast null fails on getChildCount.
        ViewGroup grid = (ViewGroup) shown(app.current().getWindow().getDecorView(), R.id.recy_upload_picture);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Children without an R.id.iv_upload_picture view are left out of the returned list.
            View p = grid.getChildAt(i).findViewById(R.id.iv_upload_picture);
            if (p != null) {
                cells.add(p);
            }
        }
        return cells;
    }

    /** The shown view with this id (the tabs of the feedback screen share ids). */
    private static View shown(View v, int id) {
        // isShown is false when any ancestor is hidden, so a hidden subtree is pruned whole.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        // Depth-first search in child order; the first shown match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A photo on the device: a JPEG file in DCIM/Camera and its media-store row. */
    private static void picture(String name) throws Exception {
        // The mkdirs result is ignored, so an existing directory is fine.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64×48 bitmap written as JPEG at quality 90; the row's width and height match
            // it.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.WIDTH, 64);
        row.put(MediaStore.Images.Media.HEIGHT, 48);
        row.put(MediaStore.Images.Media.ORIENTATION, 0);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Plays the device's media store: keeps inserted image rows and lists them all. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Column order fixes the layout of each row in insert and query: _ID first, DATE_MODIFIED
         * last.
         */
        private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_MODIFIED};
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored; every stored row comes back in
            // insertion order.
            MatrixCursor c = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            // Ids start at 1 and rise with each insert. The third insert (c.jpg) gets id 3 and the
            // row [3, path, size, 64, 48, 0, image/jpeg, 3], with DATE_MODIFIED copied from the
            // id.
            long id = rows.size() + 1;
            rows.add(new Object[] {id, v.get(COLUMNS[1]), v.get(COLUMNS[2]), v.get(COLUMNS[3]), v.get(COLUMNS[4]),
                    v.get(COLUMNS[5]), v.get(COLUMNS[6]), id});
            // Returns the given URI with the id appended, for example the table URI followed by
            // /3.
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is removed or changed; both report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String selection, String[] args) {
            return 0;
        }
    }
}
