/*
 * Bottom sheet with share buttons that either shares a web page through ShareHelper or reports the
 * tapped button as an integer code. The ResultCallback gets 1 and 2 for the first two share
 * buttons, 3 for a third id, 8 for cancel and 9 for the extra button. With shareDirectly on, the
 * default, codes 1 and 2 call ShareHelper with the link and description, and the callback hears
 * nothing for them. With it off, the code goes to the callback instead. Every button closes the
 * sheet, while outside touches and back close it without any callback.
 */
package com.drasatro.plw.component.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.plw.component.ShareHelper;

public class ShareDialog {
    private final Context context;
    private ShareBottomSheet dialog;
    private String shareTitle;
    private String shareLink;
    private String shareDescription;

    private TextView wechatButton;
    private TextView circleButton;
    private TextView extraButton;

    private int contentType;
    private ResultCallback<Integer> resultCallback;
    private boolean shareDirectly = true;

    private ShareDialog(Context context) {
        this.context = context;
    }

    public static ShareDialog create(Context context) {
        ShareDialog dialog = new ShareDialog(context);
        dialog.initView();
        return dialog;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismissIfShowing();
                    if (resultCallback != null) {
                        // Sent after dismissing; only the cancel button reports 8, not a back
                        // press or an outside touch.
                        resultCallback.onResult(8);
                    }
                    break;
                case R.id.tv_text4:
                    onExtraClicked();
                    break;
                case R.id.tv_text1:
                    shareToChannel(1);
                    break;
                case R.id.tv_text3:
                    shareToChannel(2);
                    break;
                case R.id.tv_text2:
                    shareToChannel(3);
                    break;
                default:
                    break;
            }
        }
    };

    private void onExtraClicked() {
        if (resultCallback != null) {
            // Reported before dismissing, unlike cancel.
            resultCallback.onResult(9);
        }
        dismissIfShowing();
    }

    private void shareToChannel(int channel) {
        String desc = shareDescription;
        // An empty or null description falls back to the app name; the title passed to ShareHelper
        // is always the app name.
        if (StringUtils.isEmpty(desc)) {
            desc = context.getString(R.string.app_name);
        }
        if (shareDirectly) {
            ShareHelper shareHelper = new ShareHelper(context);
            // The drawable is cast to BitmapDrawable, so this resource must be a bitmap image, not
            // a vector or another drawable type.
            int thumbImgId = R.drawable.app_share;
            // In direct mode only channels 1 and 2 call ShareHelper; channel 3 just closes the
            // sheet.
            if (channel == 1) { // wechat
                shareHelper.shareWebpage(ActivityHelper.getActivity(context), ((BitmapDrawable) context.getResources().getDrawable(thumbImgId)).getBitmap(), context.getString(R.string.app_name), desc, shareLink, ShareHelper.ShareChannel.CHANNEL_WX, null);
            } else if (channel == 2) { // wechat circle
                shareHelper.shareWebpage(ActivityHelper.getActivity(context), ((BitmapDrawable) context.getResources().getDrawable(thumbImgId)).getBitmap(), context.getString(R.string.app_name), desc, shareLink, ShareHelper.ShareChannel.CHANNEL_CIRCLE, null);
            }
        } else {
            // When not sharing directly, the channel code goes to the callback if one is set, and
            // the sheet still closes.
            if (resultCallback != null) {
                resultCallback.onResult(channel);
            }
        }
        dismissIfShowing();
    }

    private void initView() {
        dialog = new ShareBottomSheet(context);
        View view = View.inflate(context, R.layout.dialog_shared_default, null);

        wechatButton = view.findViewById(R.id.tv_text1);
        circleButton = view.findViewById(R.id.tv_text3);
        extraButton = view.findViewById(R.id.tv_text4);

        wechatButton.setOnClickListener(clickListener);
        circleButton.setOnClickListener(clickListener);
        extraButton.setOnClickListener(clickListener);

        view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            View layout = window.findViewById(R.id.design_bottom_sheet);
            // Makes the sheet's own container transparent so the inflated layout's background
            // shows through.
            layout.setBackgroundResource(R.color.transparent);
        }

    }

    public boolean dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public void hideCircleButton() {
        if (circleButton != null) {
            circleButton.setVisibility(View.GONE);
        }
    }

    /**
     * 直接分享, 默认为 true，false表示不直接分享到微信，使用回调函数 resultCallback 之后，再进行处理
     *
     * @param directly 是否直接分享
     * @return instance of {@link ShareDialog}
     */
    public ShareDialog setShareDirectly(boolean directly) {
        shareDirectly = directly;
        return this;
    }

    /**
     * 内容类型
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * 设置回调函数
     *
     * @return instance of {@link ShareDialog}
     */
    public ShareDialog setResultCallback(ResultCallback<Integer> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    /**
     * 设置分享的链接
     */
    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void show() {
        // Returns without showing when the owning activity is finishing.
        if (context instanceof Activity) {
            boolean isFinishing = ((Activity) context).isFinishing();
            if (isFinishing) {
                return;
            }
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Set after show because the sheet's behavior is created in its onCreate on the first
            // show.
            dialog.setHideable(false);
        }
    }

    public void showExtraButton() {
        // extraButton is always set here, since create runs initView before returning the dialog.
        extraButton.setVisibility(View.VISIBLE);
    }
}
