package util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.plw.biz.UserManager;

/**
 * Small helpers for ad links.
 */
public class CommonUtils {

    /**
     * Appends the user and device parameters the server expects on ad click and count links:
     * upk, deviceType ("1" = Android), deviceId and a timestamp, after "?" or "&" as needed.
     * An empty url is returned unchanged.
     */
    public static String fillUrlParams(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String upk = UserManager.getUserId();
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        sb.append("upk=").append(Uri.encode(upk == null ? "" : upk));
        sb.append("&deviceType=1");
        sb.append("&deviceId=").append(Uri.encode(DeviceUtils.getDeviceId(activity)));
        sb.append("&timestamp=").append(System.currentTimeMillis());
        return sb.toString();
    }
}
