package com.drasatro.common.utils.img;

import android.content.Context;

import com.drasatro.common.utils.Md5Utils;
import com.drasatro.lottery.bean.AppConstants;

import java.io.File;

/**
 * A folder of cached files, one folder per {@link AppConstants.CacheType} under the app's cache
 * directory. A key (a URL, a local path or an id) maps to the file named by the MD5 of the key,
 * so the same key always finds the same file.
 */
public class DiskCache {

    private final File cacheDir;

    /** The general cache ({@link AppConstants.CacheType#SYSTEM_CACHE}). */
    public DiskCache(Context context) {
        this(context, AppConstants.CacheType.SYSTEM_CACHE);
    }

    public DiskCache(Context context, AppConstants.CacheType type) {
        AppConstants.CacheType cacheType = type == null ? AppConstants.CacheType.SYSTEM_CACHE : type;
        File root = context.getApplicationContext().getCacheDir();
        cacheDir = new File(root, cacheType.getValue());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** The file the key is cached in (it may not exist yet). */
    public File getCacheFile(String key) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, Md5Utils.getMd5String(key));
    }

    public String getCachePath(String key) {
        return getCacheFile(key).getAbsolutePath();
    }

    public String getPath(String key) {
        return getCachePath(key);
    }

    public File getFile(String key) {
        return getCacheFile(key);
    }

    /** Total size of the cached files, in bytes. */
    public long getSize() {
        return sizeOf(cacheDir);
    }

    /** Deletes every cached file of this cache. */
    public void clear() {
        deleteContents(cacheDir, Long.MAX_VALUE);
    }

    /** Deletes every cached file and folder of this cache. */
    public void clearAll() {
        clear();
    }

    /**
     * Deletes the cached files last modified more than {@code days} days before {@code now}
     * (milliseconds since the epoch).
     */
    public void deleteFilesOlderThan(long now, int days) {
        long cutoff = now - days * 24L * 60L * 60L * 1000L;
        deleteContents(cacheDir, cutoff);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /** Deletes the files under dir modified before the cutoff, and folders left empty. */
    private static void deleteContents(File dir, long cutoff) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child, cutoff);
                String[] left = child.list();
                if (left == null || left.length == 0) {
                    child.delete();
                }
            } else if (child.lastModified() < cutoff) {
                child.delete();
            }
        }
    }
}
