/*
 * Builds and sends WeChat SDK requests for text, images, drawables, web pages and files. Each
 * public share method wraps the listener, calls a private send method that returns the request's
 * transaction string, and only then registers the wrapper with ShareHelper under that string.
 * Images and files go through a FileProvider content uri with read access granted to the receiving
 * package. Images that cannot be written to a file are instead shrunk in memory to fit the size
 * limit.
 */
package com.drasatro.plw.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.FileUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.ShareHelper.ShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class WxShareSender implements ShareHelper.ShareSender {
    /**
     * Read from resources in the constructor but not used by any send path here.
     */
    private String qqAppId;
    private String qqAppKey;
    private Context context;
    private String wxAppId;
    private String wxAppSecret;

    private IWXAPI wxApi;

    public WxShareSender(Context context) {
        this.context = context;
        wxAppId = context.getResources().getString(R.string.wxappid_share);
        wxAppSecret = context.getResources().getString(R.string.wxappsecret_share);
        qqAppId = context.getResources().getString(R.string.qqappid);
        qqAppKey = context.getResources().getString(R.string.qqappkey);

        // The API object is created and registered once per sender, before any send method can
        // run.
        wxApi = WXAPIFactory.createWXAPI(this.context, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    /**
     * Encodes the bitmap as PNG and can recycle it. Encoding finishes before recycle, so the
     * returned bytes stay valid even though the bitmap no longer is. PNG ignores the quality
     * argument.
     */
    private static byte[] toPngBytes(Bitmap thumb, boolean recycleThumb) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if (recycleThumb) {
            thumb.recycle();
        }
        byte[] output = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * The key is the type prefix plus the current time in milliseconds, for example "img" followed
     * by the millis. Two requests of the same type in the same millisecond get the same key, and
     * the later putCallback replaces the earlier wrapper.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * Encodes the bitmap as JPEG and recycles it afterwards when asked, so callers pass true only
     * for temporary bitmaps such as thumbnails.
     */
    private static byte[] toJpegBytes(Bitmap bitmap, boolean recycleThumb, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        if (recycleThumb) {
            bitmap.recycle();
        }
        byte[] output = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static void init(Context context) {
    }

    /**
     * Returns the transaction only when sendReq accepts the request and an empty string otherwise,
     * so putCallback stores no listener for a request that was not sent.
     */
    private String sendImage(Bitmap bitmap, int scene) {
        WXImageObject imgObj = new WXImageObject();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            imgObj.imageData = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always writes the same cache file name, so each image share replaces the previous one.
        String sharePath = "" + context.getExternalFilesDir("sc_cache");
        FileUtils.ensureDirectory(sharePath);
        File output = new File(sharePath, "share_img.jpg");

        try {
            output.delete();
            output.createNewFile();
            FileOutputStream fos = new FileOutputStream(output);
            BitmapUtils.copyStream(new ByteArrayInputStream(imgObj.imageData), fos);
            String path = output.getAbsolutePath();
            // hand the image to WeChat through a content uri it is allowed to read
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // imageData is cleared so the message carries only the uri. This also means the
            // shrinking loop below runs only if an exception stops the file path from being set.
            imgObj.imageData = null;
            imgObj.imagePath = fileUri.toString();
        } catch (Exception e) {
            e.printStackTrace();

            int i = 1;
            //分享大小限制 1MB
            while (imgObj.imageData != null && imgObj.imageData.length > 1048576 && i < 6) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reassigning bitmap means the thumbnail below is cut from the shrunk
                    // bitmap.
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * .8), (int) (bitmap.getHeight() * .8), true);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    imgObj.imageData = baos.toByteArray();
                    baos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                i++;
            }
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // halve the thumbnail width until it is at most 64KB or five tries are used
        int thumbWidth = 320;
        int i = 0;
        do {
            // The width is halved before the first use, so the tries are 160, 80, 40, 20 and 10
            // pixels wide. Height keeps the aspect ratio, so a 1000x500 bitmap gives a first
            // thumbnail of 160x80.
            thumbWidth = thumbWidth / 2;
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, thumbWidth, bitmap.getHeight() * thumbWidth /
                bitmap.getWidth(), true);
            msg.thumbData = toJpegBytes(thumbBitmap, true, 50);
            i++;
        } while (msg.thumbData.length > 65536 && i < 5);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;

        return wxApi.sendReq(req) ? req.transaction : "";
    }

    /**
     * The drawable must be a BitmapDrawable; any other Drawable makes the cast throw
     * ClassCastException.
     */
    private String sendDrawable(Drawable drawable, int scene) {
        return sendImage(((BitmapDrawable) drawable).getBitmap(), scene);
    }

    //WX - 0, Timeline - 1
    private String sendText(String message, String title, int scene) {
        WXTextObject textObj = new WXTextObject();
        // title becomes the shared text and message only the description, which is the reverse of
        // what the parameter names suggest.
        textObj.text = title;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = message;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A bare millisecond string without a type prefix. It is returned whether or not sendReq
        // succeeds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
        return req.transaction;
    }

    //WX - 0, Timeline - 1
    private String sendWebpage(Bitmap thumbnail, String webTitle, String webDesc, String webUrl, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = webTitle;
        msg.description = webDesc;
        // A default image decoded here is temporary and is recycled after encoding, while a
        // caller's thumbnail is left intact.
        if (thumbnail == null) {
            Bitmap defaultImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_share);
            msg.thumbData = toPngBytes(defaultImg, true);
        } else {
            msg.thumbData = toPngBytes(thumbnail, false);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
        return req.transaction;
    }

    /**
     * The file must lie under a path the app's FileProvider exposes, otherwise getUriForFile
     * throws and nothing is sent.
     */
    private String sendFile(String message, String title, File f, int scene) {
        String path = f.getAbsolutePath();
        // hand the file to WeChat through a content uri it is allowed to read
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        WXFileObject fileObject = new WXFileObject();
        fileObject.setFilePath(fileUri.toString());
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = message;
        msg.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Reuses the "webpage" prefix, so file and webpage shares in the same millisecond produce
        // the same key.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
        return req.transaction;
    }

    @Override
    public void shareText(Activity activity, String message, String title,
                          ShareHelper.ShareChannel channel, @Nullable ShareListener listener) {
        // The wrapper is registered only after sending, because the transaction key exists only
        // once the send method returns. Every share method below follows this order.
        ShareHelper.ShareCallbackWrapper wrapper = null;
        if (listener != null) {
            wrapper = new ShareHelper.ShareCallbackWrapper(activity, channel, listener);
        }
        String transaction = sendText(message, title, channel.code);
        if (wrapper != null) {
            ShareHelper.putCallback(transaction, wrapper);
        }
    }

    @Override
    public void shareDrawable(Activity activity, Drawable drawable, ShareHelper.ShareChannel channel,
                              @Nullable ShareListener listener) {
        ShareHelper.ShareCallbackWrapper wrapper = null;
        if (listener != null) {
            wrapper = new ShareHelper.ShareCallbackWrapper(activity, channel, listener);
        }
        String transaction = sendDrawable(drawable, channel.code);
        if (wrapper != null) {
            ShareHelper.putCallback(transaction, wrapper);
        }
    }

    @Override
    public void shareWebpage(Activity activity, Bitmap thumbnail, String webTitle, String webDesc, String webUrl,
                             ShareHelper.ShareChannel channel, @Nullable ShareListener listener) {
        ShareHelper.ShareCallbackWrapper wrapper = null;
        if (listener != null) {
            wrapper = new ShareHelper.ShareCallbackWrapper(activity, channel, listener);
        }
        String transaction = sendWebpage(thumbnail, webTitle, webDesc, webUrl, channel.code);
        if (wrapper != null) {
            ShareHelper.putCallback(transaction, wrapper);
        }
    }

    @Override
    public void shareImage(Activity activity, Bitmap bitmap, ShareHelper.ShareChannel channel,
                           @Nullable ShareListener listener) {
        ShareHelper.ShareCallbackWrapper wrapper = null;
        if (listener != null) {
            wrapper = new ShareHelper.ShareCallbackWrapper(activity, channel, listener);
        }
        String transaction = sendImage(bitmap, channel.code);
        if (wrapper != null) {
            ShareHelper.putCallback(transaction, wrapper);
        }
    }

    @Override
    public void shareFile(Activity activity, String message, String title, File f,
                          ShareHelper.ShareChannel channel, @Nullable ShareListener listener) {
        ShareHelper.ShareCallbackWrapper wrapper = null;
        if (listener != null) {
            wrapper = new ShareHelper.ShareCallbackWrapper(activity, channel, listener);
        }
        String transaction = sendFile(message, title, f, channel.code);
        if (wrapper != null) {
            ShareHelper.putCallback(transaction, wrapper);
        }
    }
}
