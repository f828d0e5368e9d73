package com.drasatro.common.utils;

import java.io.File;

/**
 * File helpers that report their result: size, MD5 (never null) and a checked copy.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** Creates the folder the file is to be written in. */
    public static void ensureParentDir(File file) {
        File parent = file == null ? null : file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            FileUtils.ensureDirectory(parent.getAbsolutePath());
        }
    }

    /** Size in bytes: of the file, or of everything in a folder; 0 when it does not exist. */
    public static long getFileSize(File file) {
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
                total += getFileSize(child);
            }
        }
        return total;
    }

    /** MD5 of the file's content in lower-case hex, or "" when it cannot be read. */
    public static String getFileMd5(File file) {
        String md5 = Md5Utils.getFileMd5(file);
        return md5 == null ? "" : md5;
    }

    public static String getMd5(File file) {
        return getFileMd5(file);
    }

    /** Copies src over dest (creating dest's folder); true when dest then holds all of src. */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        ensureParentDir(dest);
        FileUtils.copyFile(src, dest);
        return dest.isFile() && dest.length() == src.length();
    }
}
