/*
 * Downloads an APK over HTTP into the app's external Downloads directory, shows a progress dialog
 * while it runs, and opens the system installer when it finishes. startDownload picks the local
 * file name and starts a DownloadTask. The task's background step reuses a matching cached file,
 * or streams the body while checking the server ETag. The task's UI callbacks drive the inner
 * ProgressDialog. On failure the dialog offers a retry, opening the URL in another app, or handing
 * the URL to the system downloader.
 */
package com.drasatro.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader {

    /**
     * Progress and failure dialog for one download. It is always styled with DialogTransparent;
     * the themeResId argument is not passed on. Its three recovery buttons stay hidden until
     * showFailed, and their listeners are set by DownloadTask.onPostExecute.
     */
    class ProgressDialog extends Dialog implements DialogInterface.OnCancelListener {

        private WeakReference<Context> contextRef;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView statusText;
        private Button retryButton;
        private TextView systemDownloadButton;
        private TextView exploreButton;

        public ProgressDialog( @NonNull Context context, int themeResId) {
            super(context, R.style.DialogTransparent);
            // onCancel dismisses the dialog only while this reference still resolves.
            contextRef = new WeakReference<Context>(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.download_progress, null);
            addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
            statusText = (TextView) layout.findViewById(R.id.status_desc);
            progressText = (TextView) layout.findViewById(R.id.progress);
            retryButton = (Button)layout.findViewById(R.id.retry);
            systemDownloadButton = (TextView)layout.findViewById(R.id.system_download);
            exploreButton = (TextView)layout.findViewById(R.id.explore_download);
            // The buttons must be hidden and the maximum set to 100 before updateProgress(0), so
            // the dialog opens showing "0/100".
            showDownloading();
            progressBar.setMax(100);
            updateProgress(0);
        }

        public void showDownloading() {
            retryButton.setVisibility(View.GONE);
            systemDownloadButton.setVisibility(View.GONE);
            exploreButton.setVisibility(View.GONE);
            statusText.setText("正在下载中..");
            progressText.setVisibility(View.VISIBLE);
        }

        public void setExploreListener(View.OnClickListener listener) {
            exploreButton.setOnClickListener(listener);
        }

        public void setRetryListener(View.OnClickListener listener) {
            retryButton.setOnClickListener(listener);
        }

        public void setSystemDownloadListener(View.OnClickListener listener) {
            systemDownloadButton.setOnClickListener(listener);
        }

        /**
         * Switches from the progress view to the failure view. It hides the progress counter and
         * shows the retry, system-download and explore buttons.
         */
        public void showFailed() {
            retryButton.setVisibility(View.VISIBLE);
            systemDownloadButton.setVisibility(View.VISIBLE);
            exploreButton.setVisibility(View.VISIBLE);
            statusText.setText(R.string.download_failed);
            progressText.setVisibility(View.GONE);
        }

        /**
         * The text is built from the bar's maximum, so updateProgress(37) reads "37/100".
         */
        public void updateProgress(int progress) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "/" + progressBar.getMax());
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            dismiss();
        }
    }

    private Activity activity;
    private String url;
    private String etag;
    private String md5;
    private Runnable callback = null;
    /**
     * The task started by the last startDownload call. A new call stops it first, so at most one
     * task runs per downloader.
     */
    DownloadTask task = null;

    public ApkDownloader(Activity activity, String url, String etag, String md5) {
        this.activity = activity;
        this.url = url;
        this.etag = etag;
        this.md5 = md5;
    }
    public void startDownload() {
        if (task != null) {
            // The flag stops the copy loop at the next chunk. cancel(true) makes AsyncTask deliver
            // onCancelled instead of onPostExecute.
            task.setCancelled(true);
            task.cancel(true);
            task = null;
        }
        // The file name is the text between the last "/" and the last ".apk". For example,
        // ".../files/app-v2.apk" gives "app-v2.apk".
        int slashIndex = url.lastIndexOf("/");
        int apkIndex = url.lastIndexOf(".apk");
        task = new DownloadTask();
        if (slashIndex > 0 && apkIndex > 0) {
            task.execute(url, etag, md5, url.substring(slashIndex + 1, apkIndex) + ".apk");
        } else {
            // When the URL has no such part, the name comes from the etag, or failing that from
            // the MD5 of the URL, with ".apk" added.
            if ( !TextUtils.isEmpty(etag)) {
                task.execute(url, etag, md5, etag+".apk");
            } else {
                task.execute(url, etag, md5, Md5Utils.getMd5String(url)+".apk");
            }
        }
    }
    /**
     * Besides the codes listed below, doInBackground also sets 3 for a malformed URL, 4 for other
     * I/O failures and 5 when the copy loop was stopped by setCancelled.
     */
    class DownloadResult {
        int resultCode;    //0 for success, 1 for etag mismatch, 2 for io exception
        File file;
    }

    /**
     * Runs on the AsyncTask thread model. onPreExecute shows the dialog, doInBackground fills a
     * DownloadResult, onProgressUpdate moves the bar, and onPostExecute either installs the file
     * or switches the dialog to its failure view.
     */
    class DownloadTask extends AsyncTask<String, Integer, DownloadResult> {

        ProgressDialog dialog;
        String url;
        String etag;
        String fileName;
        /**
         * Set through setCancelled and read between chunks of the copy loop. A true value makes
         * the download end with code 5.
         */
        boolean cancelled = false;

        @Override
        protected void onCancelled() {
            if (dialog != null && dialog.isShowing()) {
                Activity ac = ActivityHelper.getActivity(dialog.getContext());
                if (ac != null && ac.isFinishing()) {
                    return;
                }
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected DownloadResult doInBackground(String... params) {
            DownloadResult ret = new DownloadResult();
            ret.file = null;

            if (params.length >= 1) {
                url = params[0];
            }
            if (params.length >= 2) {
                etag = params[1];
            }
            if (params.length >= 3) {
                md5 = params[2];
            }
            if (params.length >= 4) {
                fileName = params[3];
            }
            try {
                /**判断文件是否已下载***/
                File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // A file already at this path counts as done only if the expected MD5 is set and
                // equals its MD5, ignoring case. In that case no network request is made.
                File file = new File(dir, fileName);
                String fileMd5 = Md5Utils.getFileMd5(file);
                if (!TextUtils.isEmpty(ApkDownloader.this.md5)) {
                    if (!TextUtils.isEmpty(fileMd5)) {
                        if (ApkDownloader.this.md5.equalsIgnoreCase(fileMd5)) {
                            publishProgress(100) ;
                            ret.resultCode = 0;
                            ret.file = file;
                            return ret;
                        }else{
                            // A cached file whose MD5 differs is replaced by an empty file. When
                            // getFileMd5 yields empty, the file is left as is and overwritten
                            // below.
                            file.delete();
                            try{
                                file.createNewFile();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // With no expected MD5, an existing file is never reused, so every download
                    // starts from an empty file.
                    file.delete();
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /**开始下载***/
                URL httpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)httpUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                // Custom headers sent with every request; "u" and "d" carry the user id and the
                // device id.
                conn.addRequestProperty("v", "3.2.3.4");
                conn.addRequestProperty("u", UserManager.getUserId());
                conn.addRequestProperty("d", DeviceUtils.getDeviceId(App.getInstance()));
                conn.addRequestProperty("b", "3.2.3.4");
                conn.setInstanceFollowRedirects(true);

                // Connection failures and error statuses throw IOException here, which ends in
                // result code 4.
                InputStream in = conn.getInputStream();
                // Opening the stream truncates the file, so a rejected ETag still leaves an empty
                // file behind.
                FileOutputStream out = new FileOutputStream(file);
                // The ETag check runs only when an etag was supplied. Surrounding quotes are
                // stripped before a case-insensitive compare. A missing header counts as a
                // mismatch, giving code 1 before any bytes are written.
                if (!TextUtils.isEmpty(etag)) {
                    String checkSum = conn.getHeaderField("ETag");
                    if (checkSum != null) {
                        checkSum = checkSum.replace("\"", "");
                    }
                    if (checkSum == null || !checkSum.equalsIgnoreCase(etag)) {
                        in.close();
                        out.close();
                        conn.disconnect();
                        ret.resultCode = 1;
                        ret.file = null;
                        return ret;
                    }
                }

                // This is -1 when the server sends no length. Progress is then never published,
                // and the bar stays at 0 until the task ends.
                int total = conn.getContentLength();
                int downloaded = 0;
                byte[] buffer = new byte[1024];
                int len = -1;
                try {
                    // The flag is tested after each read, so one chunk read after cancellation is
                    // dropped rather than written.
                    while ((len = in.read(buffer, 0, 1024)) != -1 && cancelled == false) {
                        out.write(buffer, 0, len);
                        downloaded += len;
                        if (total > 0) {
                            // The value is rounded up: 1024 of 3000 bytes gives ceil(34.13) = 35,
                            // and the last chunk always gives 100.
                            publishProgress((int)Math.ceil(downloaded*100.0F/total));
                        }
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    // A read or write failure mid-transfer gives code 2. The partial file stays on
                    // disk and is rechecked or recreated by the next run.
                    e.printStackTrace();
                    try { in.close(); } catch (IOException ignored) { }
                    out.close();
                    ret.resultCode = 2;
                    ret.file = null;
                    return ret;
                } finally {
                    conn.disconnect();
                }
                // The stream was already closed in the try block; closing a FileOutputStream again
                // has no effect.
                out.close();
                if (cancelled == true) {
                    ret.resultCode = 5;
                    ret.file = null;
                    return ret;
                }
                ret.resultCode = 0;
                ret.file = file;
                return ret;
            } catch (MalformedURLException e) {
                // invalid url: reported as result 3 below
            } catch (IOException e) {
                e.printStackTrace();
                ret.resultCode = 4;
                ret.file = null;
                return ret;
            }
            // Reached only after MalformedURLException, because every other path returns inside
            // the try or the IOException handler.
            ret.resultCode = 3;
            ret.file = null;
            return ret;
        }

        @Override
        protected void onCancelled(DownloadResult downloadResult) {
            if (dialog != null && dialog.isShowing()) {
                Activity ac = ActivityHelper.getActivity(dialog.getContext());
                if (ac != null && ac.isFinishing()) {
                    return;
                }
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            if (result.resultCode != 0) {
                dialog.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new task opens its own dialog in onPreExecute before this old dialog
                        // is cancelled.
                        startDownload();
                        dialog.cancel();
                    }
                });

                dialog.setExploreListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the raw URL to any app that handles ACTION_VIEW. If none resolves,
                        // it shows a tips dialog that names the URL instead.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            DialogUtils.showDialog(activity, R.string.dialog_tips,activity.getString(R.string.no_downloader_found, url),
                                    R.string.str_shaohouzaishuo, null);
                        } else {
                            activity.startActivity(intent);
                        }
                        dialog.cancel();
                    }
                });

                dialog.setSystemDownloadListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showToastCompat(activity, R.string.try_system_download);
                        // Passes the same URL to DownloadHelper's system download and closes this
                        // dialog.
                        DownloadHelper.getInstance().downloadWithSystem(url);
                        dialog.cancel();
                    }
                });

                dialog.showFailed();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                // The MD5 is checked again on the finished file. A mismatch closes the dialog
                // without a message and without installing.
                if (!TextUtils.isEmpty(md5)) {
                    String md5Local = Md5Utils.getFileMd5(result.file);
                    if (!md5.equalsIgnoreCase(md5Local)) {
                        dialog.cancel();
                        return;
                    }
                }
                if (result.file == null) {
                    dialog.cancel();
                    return;
                }
                try {
                    ToastUtils.showToast(activity, R.string.download_finish_and_to_install);
                    dialog.cancel();
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".fileprovider". The read grant lets
                    // the installer open the content URI, and the MIME type marks the file as an
                    // APK.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".fileprovider", result.file);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    it.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Updates are dropped once the dialog is gone, for example after onCancelled dismissed
            // it.
            if (dialog != null && dialog.isShowing()) {
                dialog.updateProgress(values[0]);
            }
        }

        public void setCancelled(boolean isCancelled)	{
            cancelled = isCancelled;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is already showing when
            // the first progress update arrives.
            dialog = new ProgressDialog(activity, 0);
            Window window = dialog.getWindow();
            if ( window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (ScreenUtils.isLandscape()) {
                    // The dialog is 40dp narrower than the screen. In landscape, getScreenHeight()
                    // is used as the base instead. For example, a 1080px base with dp2px(40) = 120
                    // gives 960px.
                    lp.width = ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(40.0F);
                } else {
                    lp.width =  ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F);
                }
                window.setAttributes(lp);
                // Removes the window background, so only the inflated layout draws.
                window.setBackgroundDrawable(null);
            }
            dialog.show();
        }
    }
}
