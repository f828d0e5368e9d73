// Stand-in for the Matisse library (com.zhihu.matisse), which no registry serves; written for this app.
// Only the members the app calls are here. The picking itself is done by the system picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point: Matisse.from(activity).choose(MimeType.ofImage(), false)...forResult(code), then in
 * onActivityResult read the picked items with obtainResult, obtainPathResult or obtainIdResult.
 */
public final class Matisse {
    private final WeakReference<Activity> mContext;

    private Matisse(Activity activity) {
        mContext = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * The media types to offer. mediaTypeExclusive: whether images and videos may not be mixed
     * in one selection.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    Activity getActivity() {
        return mContext.get();
    }

    /**
     * The picked content Uris, from the result's clip data (several items) or data (one item);
     * a photo just taken with the offered camera when the result names none. At most the
     * picker's maxSelectable items.
     */
    public static List<Uri> obtainResult(Intent data) {
        SelectionSpec spec = SelectionSpec.getInstance();
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null && !uris.contains(uri)) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty() && spec.captureFile != null && spec.captureFile.length() > 0) {
            uris.add(spec.captureUri);
        }
        int max = Math.max(1, spec.maxSelectable);
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        return uris;
    }

    /**
     * Local file paths of the picked items: the file itself for file and camera Uris, the media
     * store's file when it is readable, otherwise a copy in the app's cache.
     */
    public static List<String> obtainPathResult(Intent data) {
        SelectionSpec spec = SelectionSpec.getInstance();
        List<String> paths = new ArrayList<>();
        int index = 0;
        for (Uri uri : obtainResult(data)) {
            String path = toPath(spec, uri, index++);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Media store ids of the picked items (for MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
     * as text; items that have none, such as a photo just taken, are left out.
     */
    public static List<String> obtainIdResult(Intent data) {
        SelectionSpec spec = SelectionSpec.getInstance();
        List<String> ids = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if (uri.equals(spec.captureUri) || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                continue;
            }
            String id = null;
            if (spec.appContext != null && DocumentsContract.isDocumentUri(spec.appContext, uri)) {
                // media documents are named "image:123"
                String docId = DocumentsContract.getDocumentId(uri);
                id = docId.substring(docId.indexOf(':') + 1);
            } else {
                id = uri.getLastPathSegment();
            }
            if (id != null && TextUtils.isDigitsOnly(id) && id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static String toPath(SelectionSpec spec, Uri uri, int index) {
        if (uri.equals(spec.captureUri) && spec.captureFile != null) {
            return spec.captureFile.getAbsolutePath();
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = spec.appContext;
        if (context == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn >= 0) {
                    String path = cursor.getString(dataColumn);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (Exception e) {
            // fall through to copying the content
        }
        File dir = new File(context.getCacheDir(), "matisse");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            name = "picked";
        }
        File copy = new File(dir, System.currentTimeMillis() + "_" + index + "_" + name.replace('/', '_'));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            copy.delete();
            return null;
        }
        return copy.getAbsolutePath();
    }
}
