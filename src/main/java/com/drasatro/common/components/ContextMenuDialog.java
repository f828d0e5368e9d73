/*
 * Small popup menu for a URL, offering a save entry and a copy entry as chosen by menuMode. setUrl
 * must be called before an entry is tapped, and both actions do nothing when the url is empty.
 * Save enqueues a DownloadManager request into the public Pictures directory and reports the
 * download id, target uri and file name to the supplied handler. Copy puts the url on the
 * clipboard and shows a toast.
 */
package com.drasatro.common.components;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;

import java.io.File;

public class ContextMenuDialog extends Dialog {
    private Activity activity;
    private String url;
    /**
     * Receives the message sent after a download is enqueued. It must be non-null whenever the
     * save entry can be tapped.
     */
    private Handler handler;
    /**
     * Values other than 1 or 2 leave both entries visible.
     */
    private int menuMode;

    public ContextMenuDialog(@NonNull Activity context, int themeResId, Handler handler,
            int menuMode) {
        super(context, themeResId);
        this.activity = context;
        this.handler = handler;
        this.menuMode = menuMode;
    }

    private void copyUrl() {
        if (!TextUtils.isEmpty(url)) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                // Replaces the current primary clip with the url as plain text.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", url));
                ToastUtils.showToast(activity, "复制成功");
            }

        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_menu0:
                    // The menu closes first, and then the action runs using the dialog's context.
                    dismiss();
                    downloadFile();
                    break;
                case R.id.tv_menu1:
                    dismiss();
                    //复制
                    copyUrl();
                    break;
            }
        }
    };

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_context_select, null);
        // mode 1 shows only the save entry, mode 2 only the copy entry
        if (menuMode == 1) {
            view.findViewById(R.id.tv_menu1).setVisibility(View.GONE);
        } else if (menuMode == 2) {
            view.findViewById(R.id.tv_menu0).setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_menu0).setOnClickListener(menuClickListener);
        view.findViewById(R.id.tv_menu1).setOnClickListener(menuClickListener);

        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is the stored screen resolution width minus 80dp.
            layoutParams.width = AppPrefs.getScreenResolution().width - (int) DisplayUtils.dpToPx(
                    getContext(), 80);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
        }
    }

    private void downloadFile() {
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name is everything after the last slash, so a url ending in /img/photo.jpg
            // gives photo.jpg. A url with no slash yields the whole url, because lastIndexOf
            // returns -1 and 0 is used. Any query string stays part of the name.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

            Uri uri = Uri.fromFile(
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(),
                            fileName));
            if (uri == null) {
                ToastUtils.showToast(activity, "保存失败..");
            } else {
                request.setDestinationUri(uri);
                DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    // enqueue returns the download's id. The message carries it under key id,
                    // along with uri and fileName, and sets what to 72.
                    long id = downloadManager.enqueue(request);
                    Message message = Message.obtain();
                    message.what = 72;
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", id);

                    bundle.putParcelable("uri", uri);
                    bundle.putString("fileName", fileName);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }

        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
