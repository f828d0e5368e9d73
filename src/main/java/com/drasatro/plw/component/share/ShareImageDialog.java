/*
 * Transparent dialog that previews a bitmap beside share buttons and can render its content area
 * into a new image. Its views are built in onCreate, so imageView and contentLayout stay null
 * until the dialog is first shown; a bitmap set earlier is only stored and applied then. A share
 * tap either passes a channel code to the ResultCallback or sends the stored bitmap to
 * ShareHelper, and the dialog stays open in both cases. When a different bitmap replaces the
 * stored one, the old one is handed to FormatUtils.recycleBitmap.
 */
package com.drasatro.plw.component.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.ShareHelper;

public class ShareImageDialog extends Dialog {
    private Context context;
    private Bitmap bitmap;
    private ImageView imageView;
    private View contentLayout;

    /**
     * Defaults to false, so a callback that has been set receives the channel code instead of a
     * direct share.
     */
    private boolean shareDirectly;
    private ResultCallback<Integer> resultCallback;
    private String shareTitle;

    public ShareImageDialog(@NonNull Context context) {
        super(context, R.style.DialogTransparent);
        this.context = context;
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
                default:
                    break;
            }
        }
    };

    private void shareToChannel(int channel) {
        // The callback is used only when one is set and direct sharing is off; with no callback
        // the image is shared directly even when shareDirectly is false.
        if (resultCallback != null && !shareDirectly) {
            resultCallback.onResult(channel);
        } else {
            if (StringUtils.isEmpty(shareTitle)) {
                context.getString(R.string.app_name);
            }
            ShareHelper shareHelper = new ShareHelper(context);
            if (channel == 1) { // wechat

                // Shares the stored bitmap, not the image captureBitmap renders; channel 3 shares
                // nothing.
                shareHelper.shareImage(FormatUtils.getActivity(context), bitmap, ShareHelper.ShareChannel.CHANNEL_WX, null);
            } else if (channel == 2) { // wechat circle
                shareHelper.shareImage(FormatUtils.getActivity(context), bitmap, ShareHelper.ShareChannel.CHANNEL_CIRCLE, null);
            }
        }
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_play_shared_land, null);
        imageView = view.findViewById(R.id.iv_image0);
        TextView wechatButton = view.findViewById(R.id.tv_text1);
        TextView circleButton = view.findViewById(R.id.tv_text3);
        contentLayout = view.findViewById(R.id.layout_item0);

        wechatButton.setOnClickListener(clickListener);
        circleButton.setOnClickListener(clickListener);

        // Applies a bitmap that setBitmap stored before onCreate, unless it has already been
        // recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }

        setContentView(view);

        Window window = getWindow();
        if (window != null) {
            // Clears the window background so only the inflated layout is visible.
            window.setBackgroundDrawable(null);
        }
    }

    public Bitmap captureBitmap() {
        // Needs onCreate to have run and the layout to have been measured, because
        // Bitmap.createBitmap rejects a zero width or height. RGB_565 has no alpha channel, so
        // transparent parts render opaque.
        if (contentLayout.getVisibility() == View.VISIBLE) {
            Bitmap capturedBitmap = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(capturedBitmap);
            contentLayout.draw(c);
            return capturedBitmap;
        }
        // When the content area is hidden, the stored bitmap is returned as is.
        return bitmap;
    }

    public final void releaseBitmap() {
        FormatUtils.recycleBitmap(bitmap);
    }

    /**
     * 直接分享, 默认为 false，false表示不直接分享到微信，使用回调函数 resultCallback 之后，再进行处理
     *
     * @param directly 是否直接分享
     * @return instance of {@link ShareImageDialog}
     */
    public ShareImageDialog setShareDirectly(boolean directly) {
        shareDirectly = directly;
        return this;
    }

    public void setBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        // The view switches to the new bitmap before the old one, if different, is handed to recycleBitmap.
        if (this.bitmap != bitmap) {
            releaseBitmap();
        }
        this.bitmap = bitmap;
    }

    public void setResultCallback(ResultCallback<Integer> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public final void setContentVisible(String contentVisible) {
        if (contentLayout == null) {
            return;
        }
        // "1" hides the content area, so captureBitmap then returns the stored bitmap; any other
        // value, null included, shows it. Calls before onCreate are ignored.
        if ("1".equals(contentVisible)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
