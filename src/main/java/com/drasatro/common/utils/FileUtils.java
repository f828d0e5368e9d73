/*
 * Static and instance helpers for copying files, directories and assets, checking and deleting
 * paths, and reading text assets. Copies stream through an 8 KB buffer. Most helpers print
 * IOExceptions rather than throw them and report failure through a return value, and copyFile
 * reports none. The instance methods depend on the Context given to the constructor: for assets,
 * for the package name in private data paths, and as an Activity in getRealPathFromUri.
 */
package com.drasatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 各种文件操作
 */

public class FileUtils {

    /**
     * Used only by the instance methods. getRealPathFromUri casts it to Activity, so that method
     * needs an Activity here.
     */
    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * copy src file to dest dir
     *
     * @param srcFile
     * @param destDir
     * @return
     */
    public static boolean copyFileToDir(String srcFile, String destDir,
                                        String fileName) {
        // Creates destDir if needed and deletes any existing target, then streams srcFile into it.
        // It returns false on any IOException, for example a missing source. The streams are
        // closed in the try block and again by closeQuietly in finally, and the second close has
        // no effect.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ensureDirectory(destDir);
            File destFile = new File(destDir + "/" + fileName);
            if (destFile.exists())
                destFile.delete();

            is = new FileInputStream(srcFile);
            fos = new FileOutputStream(destDir + "/" + fileName);// 输入到文件中
            byte[] buffer = new byte[8192];// 从输入流取一部分数据至buffer中
            int cnt = 0;
            while ((cnt = is.read(buffer)) > 0) {
                fos.write(buffer, 0, cnt);
            }

            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
    }

    /**
     * 从filePath的文件路径创建文件
     *
     * @param filePath
     * @param fileName
     * @return
     */
    public static File getOrCreateFile(String filePath, String fileName) {
        // The File is built from filePath alone; fileName plays no part. An empty file is created
        // only when nothing exists there. Parent directories are not created, so createNewFile can
        // fail; that failure is printed and the File is still returned.
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * 拷贝src的内容到dest
     *
     * @param src
     * @param dest
     */
    private static void copyDirectoryContents(File src, File dest) {
        // src must be an existing directory, since listFiles gives null otherwise; copyDirectory
        // checks this before calling. Each subdirectory is created with ensureDirectory before
        // recursing, so the nested copyDirectory call finds dest present and copies instead of
        // only creating it.
        File[] files = src.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                String dir = new StringBuilder(dest.getPath()).append("/")
                        .append(file.getName()).toString();
                File destFile = new File(dir);
                copyFile(file, destFile);

            } else if (file.isDirectory()) {
                String dir = new StringBuilder(dest.getPath()).append("/")
                        .append(file.getName()).toString();
                ensureDirectory(dir);
                copyDirectory(file.getPath(), dir);
            }
        }
    }

    /**
     * 拷贝整个目录(如果目的目录不存在，则只创建目录，不拷贝)
     *
     * @param srcDirectoryPath
     * @param destDirectoryPath
     * @return
     */
    public static boolean copyDirectory(String srcDirectoryPath,
                                        String destDirectoryPath) {
        // A missing or non-directory source returns false with nothing created.
        File src = new File(srcDirectoryPath);
        if (!src.exists())
            return false;

        if (!src.isDirectory())
            return false;

        File dest = new File(destDirectoryPath);
        if (!dest.exists()) {
            ensureDirectory(destDirectoryPath);
            // A second call with the same paths then finds the directory and copies.
            return false;
        }
        copyDirectoryContents(src, dest);
        return true;
    }

    /**
     * copy file to dest
     *
     * @param src
     * @param dest
     */
    public static void copyFile(File src, File dest) {
        // Overwrites dest, because FileOutputStream truncates it. Failures are only printed, so
        // the caller cannot tell a partial or missing copy from a complete one.
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int length = 0;

            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.close();
            is.close();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }

    }

    /**
     * Null-safe. A failing close is printed, not thrown, so cleanup in finally blocks cannot mask
     * the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * mkdirs also creates missing parents. Its result is not checked, so later stream opens are
     * the first place a failure shows.
     */
    public static void ensureDirectory(String directory) {
        File dir = new File(directory);
        if (!dir.exists())
            dir.mkdirs();
    }

    /**
     * Returns false both when nothing exists at the path and when the delete fails. A directory is
     * deleted only if it is empty.
     */
    public static boolean deleteFile(String name) {
        File file = new File(name);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Null when storage is not mounted. The trailing "/" lets callers append a file name directly.
     */
    public static String getExternalStoragePath() {
        if(isExternalStorageMounted()==false){
            return null;
        }
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/";
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean isExternalStorageMounted() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the asset's lines decoded as UTF-8, without line terminators. An empty asset gives
     * an empty list, while any IOException, such as a missing asset, gives null.
     */
    public static List<String> readAssetLines(Context context, String filePath) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        List<String> contentLines = null;
        String line = null;
        try {
            contentLines = new ArrayList<String>();
            inputStream = context.getResources().getAssets().open(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            while ((line = bufferedReader.readLine()) != null) {
                contentLines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            contentLines = null;
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(inputStream);
        }
        return contentLines;
    }

    /**
     * Copies each entry listed under assetPath as a file into the destination and returns how many
     * were copied. Any failure returns 0, even though files already copied stay in place. A path
     * with no entries also returns 0.
     */
    public int copyAssetDirectory(String assetPath, String destDirectoryPath) {
        int ret = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ensureDirectory(destDirectoryPath);

            AssetManager am = context.getAssets();

            String files[] = am.list(assetPath);
            for (String f : files) {
                is = am.open(assetPath + "/" + f);
                fos = new FileOutputStream(destDirectoryPath + "/" + f);
                byte[] buf = new byte[8192];
                int count = 0;
                while ((count = is.read(buf)) > 0) {
                    fos.write(buf, 0, count);
                }
                fos.close();
                is.close();
                ret++;
            }
        } catch (IOException e) {
            ret = 0;
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
        return ret;
    }

    /**
     * Same flow as copyFileToDir, but the source is an asset. It returns true unless an
     * IOException occurs.
     */
    public boolean copyAssetFile(String assetFile, String destDirectoryPath, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ensureDirectory(destDirectoryPath);
            File destFile = new File(destDirectoryPath + "/" + fileName);
            if (destFile.exists()) {
                destFile.delete();
            }

            AssetManager am = context.getAssets();

            is = am.open(assetFile);
            fos = new FileOutputStream(destDirectoryPath + "/" + fileName);
            byte[] buffer = new byte[8192];
            int cnt = 0;
            while ((cnt = is.read(buffer)) > 0) {
                fos.write(buffer, 0, cnt);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
        return true;
    }

    public void deleteDatabase(String db) {
        // Builds the app's private databases directory from the data directory and package name,
        // then deletes the named file if present.
        String dbPath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                + context.getPackageName() + "/databases/";

        File dbFile = new File(dbPath + "/" + db);
        if (dbFile.exists()) {
            dbFile.delete();
        }
    }

    public void deleteSharedPref(String pref) {
        String prefPath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                + context.getPackageName() + "/shared_prefs/";

        File prefFile = new File(prefPath + "/" + pref);
        if (prefFile.exists()) {
            prefFile.delete();
        }
    }

    /**
     * pref is matched as a raw file name, so the caller passes the full name, e.g. "settings.xml"
     * for preferences named "settings".
     */
    public boolean sharedPrefExists(String pref) {
        String prefPath = Environment.getDataDirectory().getAbsolutePath() + "/data/"
                + context.getPackageName() + "/shared_prefs/";
        File prefFile = new File(prefPath + "/" + pref);
        return prefFile.exists();
    }

    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Queries only the MediaStore DATA column and returns its value from the first row of the
        // result.
        Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
