/*
 * Dialog that has a file exported when it opens, then shows a shortened path to that file and
 * offers to share it, open it, or copy it into the public Downloads folder. onCreate builds the
 * views first and then picks an export by mode: NumberFilter.saveResultFile with the paths list
 * for modes 0 and 2, or saveGroupFile with the path and source fields for mode 1. Any other mode
 * exports nothing. The success callback passes the file to showFile, which fills the shared file
 * and fileUri fields that the button handlers read.
 */
package com.drasatro.plw.component.trend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import androidx.annotation.NonNull;

import binder.OnConfirmListener;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.FileUtils2;
import com.drasatro.common.utils.PermissionCallback;
import com.drasatro.common.utils.PermissionRequest;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.component.WebPageLauncher;

import java.io.File;
import java.util.List;

public class ShareDialog extends Dialog {

    public ShareDialog(Context context, @NonNull List<String> paths) {
        super(context, R.style.DialogTransparent);
        this.paths = paths;
    }

    /**
     * Field initializers run before the constructor body, so mode is first set to 0 and this
     * assignment then replaces it.
     */
    public ShareDialog(Context context, @NonNull List<String> paths, int mode) {
        super(context, R.style.DialogTransparent);
        this.paths = paths;
        this.mode = mode;
    }

    private TextView contentText;
    private TextView labelText;
    private final List<String> paths;

    /**
     * Set only by showFile after a successful export and null until then; the share and download
     * handlers check for that.
     */
    private File file;
    /**
     * Content Uri for file, built with the same FileProvider authority; the open-file button uses
     * it.
     */
    private Uri fileUri;

    /**
     * 0 and 2 export the result file and 1 the group file; 2 also swaps the title and subtitle
     * texts.
     */
    private int mode = 0;

    private String path;
    private int source;

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_conf_shared, null);
        if (mode == 2) {
            TextView titleView = view.findViewById(R.id.tv_title);
            titleView.setText(R.string.glw_dialog_label19);
            TextView subTitleView = view.findViewById(R.id.tv_subtitle);
            subTitleView.setText(R.string.glw_dialog_label14);
        }
        contentText = view.findViewById(R.id.tv_text0);
        labelText = view.findViewById(R.id.tv_label0);
        View wx = view.findViewById(R.id.tv_wx);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the export callback has supplied a file.
                if (file == null) {
                    return;
                }
                Activity activity = FormatUtils.getActivity(getContext());
                new ShareHelper(activity).shareFile(activity, file.getName(), file.getName(), file, ShareHelper.ShareChannel.CHANNEL_WX, null);
            }
        });
        View fileView = view.findViewById(R.id.tv_file);
        fileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = FormatUtils.getActivity(getContext());
                WebPageLauncher.openFile(activity, fileUri);
            }
        });
        View download = view.findViewById(R.id.tv_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for permissions first; the copy runs only inside the callback, and only
                // when every requested permission was granted.
                PermissionRequest.of(getContext())
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onPermissionResult(List<String> granted, List<String> denied, boolean isAllGranted) {
                                if (isAllGranted) {
                                    File exportedFile = file;
                                    if (exportedFile == null) {
                                        return;
                                    }
                                    // The copy keeps the exported file's name inside the public
                                    // Downloads directory.
                                    File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), exportedFile.getName());
                                    // If the exported file is gone, nothing is copied and nothing
                                    // is logged.
                                    if (exportedFile.exists()) {
                                        boolean copy = FileUtils2.copyFile(exportedFile, target);
                                        if (copy) {
                                            // getUriForFile throws IllegalArgumentException when
                                            // the file lies outside the paths configured for this
                                            // authority, so the Downloads location has to be among
                                            // them.
                                            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", target);
                                            CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(),
                                                    getContext().getString(R.string.str_tishi),
                                                    getContext().getString(R.string.glw_dialog_menu10, target.getName()),
                                                    getContext().getString(R.string.str_chakan),
                                                    getContext().getString(R.string.cancel)
                                            );
                                            // Only the confirm action gets a handler here; it
                                            // opens the copied file.
                                            dialog.setOkCallback(new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    WebPageLauncher.openFile(getContext(), uri);
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            // A failed copy is only logged, and the user sees no
                                            // dialog.
                                            LogHelper.log("保存失败");
                                        }
                                    }
                                } else {
                                    // Denial is only logged, using the permission-denied string.
                                    LogHelper.log(getContext().getString(R.string.permission_denied_read_write));
                                }
                            }
                        })
                        .request();
            }
        });
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            //宽度
            if (ScreenUtils.isLandscape()) {
                // In landscape the dialog is as wide as the screen height less 40dp.
                layoutParams.width = ScreenUtils.getHeightPx() - ScreenUtils.dpToPx(40.0F);
            } else {
                // In portrait the width is the screen width less 40dp.
                layoutParams.width = ScreenUtils.getWidthPx() - ScreenUtils.dpToPx(40.0F);
            }
            // Changes to the returned attributes take effect only once they are passed back
            // through setAttributes.
            window.setAttributes(layoutParams);
            // A null background drops the window's own drawable, so only the inflated layout
            // paints.
            window.setBackgroundDrawable(null);
        }
    }

    private void showFile(File exportedFile) {
        if (exportedFile.exists()) {
            String fullPath = exportedFile.getAbsolutePath();
            String name = exportedFile.getName();
            // Example: /storage/emulated/0/Download/out.txt becomes /storage/e.../out.txt, the
            // first 10 characters plus the file name.
            String shortPath = fullPath.substring(0, 10) + ".../" + name;

            contentText.setText(shortPath);
            labelText.setText(getContext().getString(R.string.glw_dialog_menu9, exportedFile.getName()));
            file = exportedFile;
            fileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        } else {
            // A missing file leaves file and fileUri unchanged and is only logged.
            LogHelper.log("导出文件失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before the export starts, because the export callback writes into
        // them through showFile.
        initViews();
        if (mode == 0 || mode == 2) {
            NumberFilter.saveResultFile(getContext(), paths, new CallbackObserver<File>() {
                @Override
                public void onSuccess(File data) {
                    showFile(data);
                }
            });
        } else if (mode == 1) {
            NumberFilter.saveGroupFile(getContext(), path, source, new CallbackObserver<File>() {
                @Override
                public void onSuccess(File data) {
                    showFile(data);
                }
            });
        }
    }
}
