// Stand-in for the Matisse library (com.zhihu.matisse), which no registry serves; written for this app.
// Only the members the app calls are here.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.io.File;
import java.util.Set;

/**
 * The settings of the picker most recently opened. The result readers in Matisse use it to cap
 * the count, to resolve paths and to find a photo taken with the camera.
 */
public final class SelectionSpec {
    public Set<MimeType> mimeTypeSet;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public int themeId;
    public int orientation;
    public boolean countable;
    public int maxSelectable;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public ImageEngine imageEngine;
    public boolean originalable;
    public int originalMaxSize;
    public boolean autoHideToobar;

    /** Application context of the activity that opened the picker. */
    public Context appContext;
    /** The file the camera was asked to write to for the last picker, or null. */
    public File captureFile;
    /** The content Uri handed to the camera for captureFile. */
    public Uri captureUri;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static SelectionSpec getCleanInstance() {
        SelectionSpec selectionSpec = getInstance();
        selectionSpec.reset();
        return selectionSpec;
    }

    private void reset() {
        mimeTypeSet = null;
        mediaTypeExclusive = true;
        showSingleMediaType = false;
        themeId = 0;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        countable = false;
        maxSelectable = 1;
        capture = false;
        captureStrategy = null;
        imageEngine = null;
        originalable = false;
        originalMaxSize = Integer.MAX_VALUE;
        autoHideToobar = false;
        appContext = null;
        captureFile = null;
        captureUri = null;
    }

    public boolean onlyShowImages() {
        return mimeTypeSet != null && !mimeTypeSet.isEmpty() && allOfType("image");
    }

    public boolean onlyShowVideos() {
        return mimeTypeSet != null && !mimeTypeSet.isEmpty() && allOfType("video");
    }

    private boolean allOfType(String prefix) {
        for (MimeType type : mimeTypeSet) {
            if (!type.toString().startsWith(prefix + "/")) {
                return false;
            }
        }
        return true;
    }

    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();
    }
}
