/*
 * A content provider is registered under the "media" authority that returns three fixed image rows
 * in two buckets, and each image uri is given a stream that reads one small PNG, so the picker
 * screens run against known data. AsyncTask work runs inline during a test, and tearDown resets
 * that override. open builds a screen through setup, idles the main looper so posted results reach
 * the views, and fails if the screen finished itself. The tests then read the album list, the
 * grid's selection and result intent, and the big picture.
 */
package com.drasatro.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.pickgallery.ActPhotoAlbum;
import com.drasatro.common.components.pickgallery.ActPhotoPick;
import com.drasatro.common.components.pickgallery.ActShowBigPic;
import com.drasatro.plw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import photo.PhotoAlbum;
import photo.PhotoItem;

/**
 * The legacy photo picker: the album list groups the MediaStore images by bucket, the photo grid
 * picks within the limit and returns the paths, the big picture opens by id or by path (as
 * ActEditShenfenzhengImg sends it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickGalleryTest {

    /** Stands in for the MediaStore: three images in two buckets. */
    public static class FakeMediaProvider extends ContentProvider {

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the selection, arguments and sort order and always returns the same three rows
         * in the order a, b, c with ids 11 to 13; the columns follow the caller's projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            addRow(cursor, projection, "a.jpg", "/sdcard/DCIM/a.jpg", 11, "b1", "Camera");
            addRow(cursor, projection, "b.jpg", "/sdcard/DCIM/b.jpg", 12, "b1", "Camera");
            addRow(cursor, projection, "c.png", "/sdcard/Pictures/c.png", 13, "b2", "Screenshots");
            return cursor;
        }

        /**
         * Fills one row in the projection's column order: the five known MediaStore columns get
         * the given values, the id as a string, and any other requested column is null.
         */
        private static void addRow(MatrixCursor cursor, String[] projection, String name, String path, int id,
                                   String bucketId, String bucketName) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_display_name": row[i] = name; break;
                    case "_data": row[i] = path; break;
                    case "_id": row[i] = String.valueOf(id); break;
                    case "bucket_id": row[i] = bucketId; break;
                    case "bucket_display_name": row[i] = bucketName; break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }

        /** No thumbnails: the lists then show their placeholder background. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File png;

    @Before
    public void setUp() throws Exception {
        // A 40x30 PNG in the cache dir; the by-path test opens it directly and the stream
        // suppliers below open it for every image uri.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        this.png = png;
        // "media" is the authority of MediaStore content uris, so the screens' queries reach
        // FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // Each image reads as the small PNG.
        for (int id = 11; id <= 13; id++) {
            // Each uri is EXTERNAL_CONTENT_URI plus an id that FakeMediaProvider returns; the
            // supplier opens a new stream on every call, so repeated reads work.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(png);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // The screens load in AsyncTasks: run their background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores normal AsyncTask execution so the inline executor does not leak into later
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Idling after setup delivers whatever the inline background work posted back, so the views
     * are filled when the test reads them.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        T activity = controller.get();
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void albumListGroupsImagesByBucket() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPhotoAlbum.class).putExtra("maxLimits", 1);
        ActPhotoAlbum activity = open(ActPhotoAlbum.class, intent);

        ListView list = activity.findViewById(R.id.lv);
        // One item per bucket, b1 and b2; with Camera at position 1, Screenshots is at position 0.
        assertEquals(2, list.getAdapter().getCount());
        PhotoAlbum camera = (PhotoAlbum) list.getAdapter().getItem(1);
        assertEquals("Camera", camera.getName());
        // The count comes back as a string; a.jpg and b.jpg share bucket b1.
        assertEquals("2", camera.getCount());
        // The newest photo (last in the ascending query) comes first and is the cover.
        assertEquals(12, camera.getBitmap());
        assertEquals("/sdcard/DCIM/b.jpg", camera.getBitList().get(0).getText());
        assertEquals("图片", ((TextView) activity.findViewById(R.id.menu_title)).getText().toString());
    }

    @Test
    public void photoGridPicksWithinTheLimitAndReturnsThePaths() {
        // Built by hand in the newest-first order the album list produces, so grid positions 0 and
        // 1 are ids 12 and 11.
        PhotoAlbum album = new PhotoAlbum();
        album.setName("Camera");
        album.getBitList().add(new PhotoItem(12, "/sdcard/DCIM/b.jpg"));
        album.getBitList().add(new PhotoItem(11, "/sdcard/DCIM/a.jpg"));
        // As ActPhotoAlbum sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActPhotoPick.class)
                .putExtra("maxLimits", 1).putExtra("album", album);
        ActPhotoPick activity = open(ActPhotoPick.class, intent);

        GridView grid = activity.findViewById(R.id.photo_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Each view is made through the adapter and clicked directly; with maxLimits 1 only
        // position 0 stays picked.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick(); // over the limit of 1: refused
        Button sure = activity.findViewById(R.id.btn_sure);
        // The button shows the number picked in parentheses, so 1 confirms the second click was
        // refused.
        assertEquals("确定(1)", sure.getText().toString());

        sure.performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds two parallel lists, "result" with paths and "ids" with ids as strings;
        // each holds only b.jpg's entry.
        ArrayList<String> paths = result.getStringArrayListExtra("result");
        assertEquals(1, paths.size());
        assertEquals("/sdcard/DCIM/b.jpg", paths.get(0));
        assertEquals("12", result.getStringArrayListExtra("ids").get(0));
    }

    @Test
    public void bigPictureShowsByIdAndByPath() {
        // Id 11 matches one of the registered stream uris; the second intent gives the PNG's file
        // path instead. Either way the ImageView must end up with a drawable.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), ActShowBigPic.class).putExtra("id", 11);
        ActShowBigPic shownById = open(ActShowBigPic.class, byId);
        assertNotNull(((ImageView) shownById.findViewById(R.id.iv_show_big_pic)).getDrawable());

        Intent byPath = new Intent(RuntimeEnvironment.getApplication(), ActShowBigPic.class)
                .putExtra("path", png.getAbsolutePath());
        ActShowBigPic shownByPath = open(ActShowBigPic.class, byPath);
        assertNotNull(((ImageView) shownByPath.findViewById(R.id.iv_show_big_pic)).getDrawable());
    }
}
