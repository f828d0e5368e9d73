/*
 * Builds and drives a bottom-sheet share dialog that holds an image preview, a capturable item
 * panel and two clickable share targets. create() inflates the layout and wires the click
 * listener, and the setters that touch itemView or previewView depend on that having run. A tap
 * maps to a channel number. A registered callback receives that number unless direct sharing is
 * on. Otherwise the held bitmap is shared through ShareHelper and the dialog is dismissed. The
 * controller keeps one bitmap at a time and passes the old one to FormatUtils.recycleBitmap when a
 * new one replaces it.
 */
package com.drasatro.plw.component.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.ShareHelper;

public class ShareDialogController {
    private final Context context;

    private boolean directShare;
    private Bitmap bitmap;
    private ShareBottomSheet dialog;
    private ImageView previewView;
    private ResultCallback<Integer> callback;
    private View itemView;

    /**
     * The constructor is private so that every instance comes from create(), which always runs
     * initDialog.
     */
    private ShareDialogController(Context context) {
        this.context = context;
    }

    public static ShareDialogController create(Context context) {
        ShareDialogController controller = new ShareDialogController(context);
        controller.initDialog();
        return controller;
    }

    private void shareToChannel(int channel) {
        // With a callback set and directShare off, the caller handles the share. The early return
        // skips dismissDialog, so the dialog stays open.
        if (callback != null && !directShare) {
            callback.onResult(channel);
            return;
        }

        // Channel 1 shares to CHANNEL_WX and channel 2 to CHANNEL_CIRCLE. Any other number, such
        // as 3, shares nothing and only dismisses the dialog.
        if (channel == 1) {
            new ShareHelper(context).shareImage((Activity) context, bitmap, ShareHelper.ShareChannel.CHANNEL_WX, new ShareHelper.ShareListener() {
                @Override
                public void onSuccess(ShareHelper.ShareChannel channel) {
                    // Recycles the shared bitmap only when the listener reports the CHANNEL_WX
                    // channel.
                    if (channel == ShareHelper.ShareChannel.CHANNEL_WX) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            });
        } else if (channel == 2) {
            new ShareHelper(context).shareImage((Activity) context, bitmap, ShareHelper.ShareChannel.CHANNEL_CIRCLE, new ShareHelper.ShareListener() {
                @Override
                public void onSuccess(ShareHelper.ShareChannel channel) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            });
        }

        // Dismisses as soon as the share starts, without waiting for the listener.
        dismissDialog();
    }

    private void initDialog() {
        dialog = new ShareBottomSheet(context);
        View view = View.inflate(context, R.layout.dialog_shared, null);
        previewView = (ImageView) view.findViewById(R.id.iv_preview);
        itemView = view.findViewById(R.id.layout_item0);
        TextView weixin = (TextView) view.findViewById(R.id.tv_text1);
        TextView friends = (TextView) view.findViewById(R.id.tv_text3);
        // Only tv_text1 and tv_text3 get the listener in this method.
        weixin.setOnClickListener(clickListener);
        friends.setOnClickListener(clickListener);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // design_bottom_sheet is the Material bottom-sheet container. Clearing its background
            // lets the inflated layout's own background show.
            View bottomSheetView = window.findViewById(R.id.design_bottom_sheet);
            bottomSheetView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Returns true only when it actually closed a dialog that was showing.
     */
    public boolean dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public Bitmap captureItem() {
        if (itemView.getVisibility() == View.VISIBLE) {
            // Renders itemView at its current size in RGB_565, which has no alpha channel. The
            // view must already be laid out, because a zero width or height makes createBitmap
            // throw.
            Bitmap itemBitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(itemBitmap);
            itemView.draw(canvas);
            return itemBitmap;
        } else {
            // When the item is hidden, returns the held bitmap itself, so recycling the result
            // also recycles the preview's bitmap.
            return bitmap;
        }
    }

    public ShareDialogController setDirectShare(boolean directShare) {
        this.directShare = directShare;
        return this;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_text1:
                    shareToChannel(1);
                    break;
                case R.id.tv_text2:
                    shareToChannel(3);
                    break;
                case R.id.tv_text3:
                    shareToChannel(2);
                    break;
            }
        }
    };

    public final void releaseBitmap() {
        FormatUtils.recycleBitmap(bitmap);
    }

    public void setShareType(int type) {

    }


    public void setDescription(String description) {
    }

    public final void setItemVisibility(String hide) {
        // Any value other than "1", including null, shows the item.
        if (!"1".equals(hide)) {
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        if (previewView != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                previewView.setImageBitmap(bitmap);
                previewView.setVisibility(View.VISIBLE);
            }
        }
        // The old bitmap is released only once the preview shows another one in its place.
        if (bitmap != this.bitmap && bitmap != null && !bitmap.isRecycled()) {
            releaseBitmap();
        }
        // A null or recycled bitmap is still stored here, while the preview keeps its old image
        // and the old bitmap is not released.
        this.bitmap = bitmap;
    }

    public void resizePreview(int width, int height) {
        // The casts require both views to sit in a ConstraintLayout. Both views get the same width
        // and height.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) previewView.getLayoutParams();
        params.width = width;
        params.height = height;
        previewView.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) itemView.getLayoutParams();
        params.width = width;
        params.height = height;
        itemView.setLayoutParams(params);
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    public void setPreviewScaleType(ImageView.ScaleType type) {
        if (previewView != null) {
            previewView.setScaleType(type);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Called after show so the sheet cannot be dragged away. Cancelling by touching
            // outside still works.
            dialog.setHideable(false);
        }
    }
}
