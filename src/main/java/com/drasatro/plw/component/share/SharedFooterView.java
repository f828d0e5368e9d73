/*
 * Builds a white footer strip made of a share card and a QR code fetched from the server, then
 * renders the strip to a bitmap and hands it to a callback. Each show*Card method inflates a card
 * and sets cardAdded. requestQrCode builds a deep link for the given type, fetches a Base64 QR
 * image on a background task, and sets qrReady when the image arrives. Both sides attempt a
 * capture, but a capture runs only once both flags are set and a callback exists, so whichever
 * side finishes last produces the image. type and subType choose which image view receives the QR
 * code and which capture size is used.
 */
package com.drasatro.plw.component.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CustomCircleImageView;
import com.drasatro.plw.component.CustomImageView;

import app.constants.ShareUrls;

import java.util.Locale;

import org.json.JSONObject;

public class SharedFooterView extends LinearLayout {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;

    /**
     * Set only by showLiveCard subtype 1 and showDreamCard. showQrCode writes to it for TYPE_5
     * subType 1 and for TYPE_6, so one of those card methods must run first.
     */
    private ImageView secondaryImageView;

    private int type;
    private int subType;


    /**
     * Neither flag is ever reset, so after the first round any later card or QR arrival captures
     * immediately.
     */
    private boolean qrReady;
    private boolean cardAdded;
    private ImageView imageView;
    private ResultCallback<Bitmap> callback;
    /**
     * Written by showDreamCard and read by TYPE_6 in requestQrCode, so the dream card must be
     * shown before the QR code is requested.
     */
    private String shareUrl;

    public SharedFooterView(Context context) {
        super(context);

        initViews();
    }

    public SharedFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SharedFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself. The inflated content becomes child 0, which holds
        // view_image, and later cards are appended after it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_control, this, true);
        setBackgroundColor(getResources().getColor(R.color.white));
        imageView = findViewById(R.id.view_image);
    }

    public void requestQrCode(int type, int arg) {
        this.type = type;

        String path = null;
        String params = "";


        // TYPE_4, TYPE_7, TYPE_8, TYPE_9 and unknown types leave path null, and TYPE_5 and TYPE_10
        // set it empty. None of these sends a request.
        switch (type) {
            case TYPE_1:
                path = ShareUrls.buildUserUrl(UserManager.getUserId(), arg);
                break;
            case TYPE_2:
                path = String.format(Locale.getDefault(), "sampleapp://yungui?type=%d", arg);
                break;
            case TYPE_3:
                path = String.format(Locale.getDefault(), "sampleapp://law?type=%d", arg);
                break;
            case TYPE_5:
                path = "";
                break;
            case TYPE_6:
                path = !StringUtils.isEmpty(shareUrl) ? shareUrl : "";
                break;
            case TYPE_10:
                path = "";
                break;
            case TYPE_11:
                path = String.format(Locale.getDefault(), "sampleapp://miss?type=%d", arg);
                break;
        }
        // With no signed-in user the invite code stays empty.
        String inviteCode = "";
        UserBean user = UserManager.getCurrentUser();
        if (user != null) {
            inviteCode = user.inviteCode;
        }
        // When no request is sent, qrReady stays false and no capture can happen.
        if (!StringUtils.isEmpty(path)) {
            String url = ShareUrls.buildShareUrl(path, inviteCode, params);
            // Each call starts a new task. Its result is handled on the main thread in
            // onPostExecute.
            new QrCodeTask().execute(url);
        }
    }

    public void setOnConfirmValueCallback(ResultCallback<Bitmap> callback) {
        this.callback = callback;
    }

    // Requests a Base64-encoded QR code image for the given content from the server
    private class QrCodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String qrCodeUrl;
            JSONObject jo;
            JSONObject requestParams;
            try {
                requestParams = new JSONObject();
                requestParams.put("", UserManager.getUserId());
                requestParams.put("deviceType", "1");
                requestParams.put("deviceId", DeviceUtils.getDeviceId(getContext()));
                requestParams.put("token", UserManager.getUserToken());
                requestParams.put("content", strings[0]);
                // Asks the server for a 300 by 300 image.
                requestParams.put("height", "300");
                requestParams.put("width", "300");
                qrCodeUrl = ApiUrls.getQrcodeUrl();

                jo = HttpClient.request(qrCodeUrl, "POST", requestParams);
                // Only a "200" code goes further. A missing code defaults to "{}", which fails the
                // check.
                String code = JsonParseUtils.optString(jo, "code", "{}");
                if (!"200".equals(code)) {
                    return null;
                }
                String resp = JsonParseUtils.optString(jo, "", "{}");
                // The payload string is parsed as a nested JSON object. The Base64 image is
                // returned only when its state is "1".
                jo = new JSONObject(resp);
                String state = jo.getString("state");
                if ("1".equals(state)) {
                    JSONObject result = jo.getJSONObject("result");
                    return JsonParseUtils.optString(result, "qrcodeContent", "");
                }
            } catch (Exception e) {
                // Any network or JSON failure is logged and ends in a null result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or empty result leaves qrReady false, so no capture follows.
            if (!TextUtils.isEmpty(s)) {
                showQrCode(s);
            }
        }
    }


    private void captureWideBanner() {
        // Every capture method shares this guard, so each one returns silently until both halves
        // are ready.
        if (qrReady && cardAdded && callback != null) {

            int width = ScreenUtils.screenWidth();
            // The wide strip is the screen width by 110dp plus 20dp of padding, 130dp in all.
            int height = ScreenUtils.dp(110);
            int padding = ScreenUtils.dp(20);
            height += padding;

            // Passing 0 for both specs means UNSPECIFIED with size 0. The layout call that follows
            // forces the bitmap's exact size.
            measure(0, 0);

            // RGB_565 has no alpha, so the canvas is filled white before the view draws over it.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            layout(0, 0, width, height);
            draw(canvas);
            callback.onResult(bitmap);
        }
    }

    private void captureTallBanner() {
        if (qrReady && cardAdded && callback != null) {

            int width = ScreenUtils.screenWidth();
            // The tall strip is 320dp plus 20dp of padding.
            int height = ScreenUtils.dp(320);
            int padding = ScreenUtils.dp(20);
            height += padding;

            measure(0, 0);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            layout(0, 0, width, height);
            draw(canvas);
            callback.onResult(bitmap);
        }
    }

    private void captureNarrowBanner() {
        if (qrReady && cardAdded && callback != null) {

            // Takes the screen height as the width, so this strip is as wide as the screen is
            // tall.
            int width = ScreenUtils.screenHeight();
            int height = ScreenUtils.dp(110);
            int padding = ScreenUtils.dp(20);
            height += padding;

            measure(0, 0);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            layout(0, 0, width, height);
            draw(canvas);
            callback.onResult(bitmap);
        }
    }

    private void captureFullBanner() {
        if (qrReady && cardAdded && callback != null) {

            int width = ScreenUtils.screenWidth();
            // Uses the full screen size with no padding.
            int height = ScreenUtils.screenHeight();

            measure(0, 0);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            layout(0, 0, width, height);
            draw(canvas);
            callback.onResult(bitmap);
        }
    }

    private void captureSideBySide() {
        if (qrReady && cardAdded && callback != null) {

            int height = ScreenUtils.dp(110);
            int padding = ScreenUtils.dp(20);
            height += padding;

            View child0 = getChildAt(0);
            child0.measure(0, 0);
            // The width is the sum of child 0's laid-out width and the laid-out width of the first
            // view inside child 1.
            int width = child0.getWidth();

            ViewGroup viewGroup = (ViewGroup) getChildAt(1);
            View child1 = viewGroup.getChildAt(0);
            child1.measure(0, 0);
            width += child1.getWidth();

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            canvas.save();
            child0.draw(canvas);
            canvas.restore();

            // Shifts the canvas so that the second view is drawn to the right of the first.
            canvas.translate(child0.getWidth(), 0);
            canvas.save();
            child1.draw(canvas);
            canvas.restore();

            callback.onResult(bitmap);
        }
    }

    private void showQrCode(String base64Image) {
        if (!StringUtils.isEmpty(base64Image)) {
            // Invalid Base64 throws IllegalArgumentException. If the bytes are not an image,
            // decodeByteArray returns null and that null is set on the view, while qrReady is
            // still set.
            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            qrReady = true;

            // TYPE_5 with subType 1 and TYPE_6 use the secondary view, because those cards remove
            // the base layout. Every other case uses view_image.
            if (TYPE_5 == type && subType == 1) {
                secondaryImageView.setImageBitmap(bitmap);
                captureFullBanner();
            } else if (TYPE_6 == type) {
                secondaryImageView.setImageBitmap(bitmap);
                captureTallBanner();
            } else {
                imageView.setImageBitmap(bitmap);
                // Only TYPE_5 with subType 3 uses the narrow strip. Every other case here uses the
                // wide strip.
                if (TYPE_5 == type && subType == 3) {
                    captureNarrowBanner();
                } else {
                    captureWideBanner();
                }
            }
        }
    }

    public final void showHgCard(int commentCount) {
        View control = LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_hg, this, false);
        CustomCircleImageView ivPhoto = control.findViewById(R.id.iv_photo);
        ImageView ivLevel = control.findViewById(R.id.iv_level);
        TextView tvName = control.findViewById(R.id.tv_name);
        ImageView ivIcon = control.findViewById(R.id.iv_icon);
        TextView tvText0 = control.findViewById(R.id.tv_text0);
        TextView tvText1 = control.findViewById(R.id.tv_text1);
        TextView tvText3 = control.findViewById(R.id.tv_text3);
        TextView tvText4 = control.findViewById(R.id.tv_text4);

        // Fills shared_text1's placeholder with shared_text2 wrapped in a blue font tag.
        // Html.fromHtml then turns that into coloured styled text.
        String formatThirdCell = String.format(getContext().getString(R.string.shared_text1), "<font color='#159bff'>" + getContext().getString(R.string.shared_text2) + "</font>");
        Spanned spanned = Html.fromHtml(formatThirdCell);
        tvText3.setText(spanned);
        UserBean bean = UserManager.getCurrentUser();
        if (bean != null) {
            tvName.setText(bean.name);
            ivPhoto.loadImageWithPlaceholders(bean.ossThumb.url, R.drawable.default_head, R.drawable.default_head);
            // An isVIP of "1" hides the level icon. Any other value shows vip_0. The name's
            // selected state follows the same test.
            if ("1".equalsIgnoreCase(bean.isVIP)) {
                ivLevel.setVisibility(GONE);
            } else {
                ivLevel.setVisibility(VISIBLE);
                ivLevel.setImageResource(R.drawable.vip_0);
            }
            tvName.setSelected("1".equalsIgnoreCase(bean.isVIP));
            ivIcon.setVisibility("1".equalsIgnoreCase(bean.isDaren) ? VISIBLE : GONE);
            // Any non-empty isDashi shows tvText0 and replaces tvText3's formatted text with
            // plw_master. tvText1 is hidden in both branches.
            if (!TextUtils.isEmpty(bean.isDashi)) {
                tvText0.setVisibility(VISIBLE);
                tvText1.setVisibility(GONE);
                tvText3.setText(R.string.plw_master);
            } else {
                tvText0.setVisibility(GONE);
                tvText1.setVisibility(GONE);
            }
        } else {
            // With no user, the name and photo are hidden and tvText4 is shown instead.
            tvName.setVisibility(GONE);
            ivPhoto.setVisibility(GONE);
            tvText4.setVisibility(VISIBLE);
        }
        // Keeps child 0 and drops earlier cards so repeated calls do not stack. For example, 3
        // children leads to removeViews(1, 2).
        if (getChildCount() > 1) {
            removeViews(1, getChildCount() - 1);
        }

        addView(control);
        cardAdded = true;
        // Produces an image only if the QR code has already arrived.
        captureWideBanner();
    }

    public final void showLiveCard(int subType, Bitmap bitmap, String description) {
        // Stored first so that a later showQrCode routes the QR image by this subtype.
        this.subType = subType;

        if (subType == 1) {
            // Removes the base layout too, so the QR image goes to iv_icon1 through
            // secondaryImageView.
            removeAllViews();

            View control = LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_live1, this, false);
            TextView textView = (TextView) control.findViewById(R.id.tv_text1);
            textView.setText(description);
            ImageView iconView = (ImageView) control.findViewById(R.id.iv_icon0);
            iconView.setImageBitmap(bitmap);


            TextView qrcodeTips2 = control.findViewById(R.id.qrcode_tips_2);
            // Shows the app name followed by the share domain in blue.
            String format = getContext().getString(R.string.app_name) + "" + "  <font color='#589DFF'>"
                    + OnlineConfig.getShareBottomDomain() + "</font>";
            qrcodeTips2.setText(Html.fromHtml(format));

            secondaryImageView = control.findViewById(R.id.iv_icon1);
            cardAdded = true;
            addView(control);

            captureFullBanner();

        } else if (subType == 2) {

            // Subtypes 2 and 3 append the card without removing earlier children. They inflate the
            // same layout and differ only in capture size. Other subtypes do nothing.
            View control = LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_live2, this, false);
            TextView tvText1 = (TextView) control.findViewById(R.id.tv_text1);
            tvText1.setText(OnlineConfig.getShareBottomDomain());
            TextView tvText2 = (TextView) control.findViewById(R.id.tv_text2);
            String formatThirdCell = String.format(getContext().getString(R.string.shared_text1), "<font color='#159bff'>" + getContext().getString(R.string.shared_text2) + "</font>");
            tvText2.setText(Html.fromHtml(formatThirdCell));

            cardAdded = true;
            addView(control);

            captureWideBanner();
        } else if (subType == 3) {

            View control = LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_live2, this, false);
            TextView tvText1 = (TextView) control.findViewById(R.id.tv_text1);
            tvText1.setText(OnlineConfig.getShareBottomDomain());
            TextView tvText2 = (TextView) control.findViewById(R.id.tv_text2);
            String formatThirdCell = String.format(getContext().getString(R.string.shared_text1), "<font color='#159bff'>" + getContext().getString(R.string.shared_text2) + "</font>");
            tvText2.setText(Html.fromHtml(formatThirdCell));
            cardAdded = true;
            addView(control);

            captureNarrowBanner();
        }
    }

    public final void showYgCard(String description) {
        View control = LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_yg, this, false);
        TextView tvText0 = (TextView) control.findViewById(R.id.tv_text0);
        tvText0.setText(description);
        TextView tvText6 = (TextView) control.findViewById(R.id.tv_text6);
        String formatSixthCell = String.format(getContext().getString(R.string.shared_text4), "<font color='#159bff'>" + getContext().getString(R.string.shared_text2) + "</font>");
        Spanned spannedS = Html.fromHtml(formatSixthCell);
        tvText6.setText(spannedS);

        if (getChildCount() > 1) {
            removeViews(1, getChildCount() - 1);
        }
        addView(control);
        cardAdded = true;

        captureWideBanner();
    }

    public final void showDreamCard(String repoId, String imageUrl, String title, String des1, String des2, String keyword) {

        // Concatenates repoId and keyword as given, with no URL encoding. requestQrCode reads the
        // result for TYPE_6.
        shareUrl = "sampleapp://dream?id=" + repoId + "&keyword=" + keyword;

        // Drops the base layout as well, so the QR image goes to iv_icon2 through
        // secondaryImageView.
        removeAllViews();

        View control = LayoutInflater.from(getContext()).inflate(R.layout.view_shared_footer_dream, this, false);
        // Inflating with this view as root and attachToRoot false gives LinearLayout params. These
        // are then set to screen width with a 20dp margin on each side.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) control.getLayoutParams());
        params.width = ScreenUtils.screenWidth();
        params.leftMargin = ScreenUtils.dp(20);
        params.rightMargin = ScreenUtils.dp(20);
        params.topMargin = ScreenUtils.dp(20);
        params.bottomMargin = ScreenUtils.dp(20);

        ((CustomImageView) control.findViewById(R.id.iv_icon1)).setImageUrl(imageUrl);
        ((TextView) control.findViewById(R.id.tv_text0)).setText(title);
        ((TextView) control.findViewById(R.id.tv_text1)).setText(des1);
        ((TextView) control.findViewById(R.id.tv_text2)).setText(des2);
        secondaryImageView = (ImageView) control.findViewById(R.id.iv_icon2);

        addView(control);
        cardAdded = true;

        // Uses the tall size, the same one TYPE_6 uses when the QR code arrives.
        captureTallBanner();

    }

}
