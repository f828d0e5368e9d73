// Stand-in for the Matisse library (com.zhihu.matisse), which no registry serves; written for this app.
// Only the members the app calls are here.
package com.zhihu.matisse.internal.entity;

/**
 * Where a photo taken from the picker is written: the public Pictures folder or the app's own
 * one, in the sub-folder directory, handed to the camera through the FileProvider authority.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
