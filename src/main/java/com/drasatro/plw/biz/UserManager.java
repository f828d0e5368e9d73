/*
 * Tracks the signed-in user as a static cached UserBean, persisted as Base64-encoded JSON in a
 * system preference together with a user-version number. Every identity check first requires that
 * version to equal UserBean.LEVEL_THREE. Until resetUserVersion is called, or after clearUser sets
 * it to 0, the app sees user id "0" and no login. Many per-user preference keys end with
 * getUserId(), so values written while signed out land under the "_0" suffix. The class also shows
 * login and VIP prompt dialogs and clears local state on logout.
 */
package com.drasatro.plw.biz;

import com.drasatro.plw.act.ActVip;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.drasatro.common.utils.Base64Utils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.CouponInfo;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.act.ActLogin;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class UserManager {

    /**
     * In-memory cache. getCurrentUser loads it lazily, saveUser replaces it and clearUser nulls
     * it.
     */
    private static UserBean currentUser;
    private static final String CURRENT_USER_KEY = "current_user";
    private static final String LAST_SIGN_DATE_PREFIX = "last_sign_date_";
    private static final String LAST_MY_MSG_LOAD_TIME_PREFIX = "last_my_msg_load_time_";
    private static final String USER_MSG_TIPS_PREFIX = "user_msg_tips_";
    private static final String LAST_ACTIVITY_VIEWED_TIME_PREFIX = "last_activity_viewd_time_";
    private static final String LAST_SYNC_DATE_PREFIX = "last_sync_date_";
    private static final String ADDRESS_LIST_PREFIX = "address_list_";
    private static final String POST_SOCIAL_ACTION_PREFIX = "post_social_action_";
    private static final String SETTING_USER_TAG_PREFIX = "setting_user_tag_";
    private static final String LAST_PAY_WAY_KEY = "last_pay_way";
    private static final String USER_VERSION_KEY = "user_version";

    static {
        // PreferenceUtils keeps the "user" values (putUserString/getUserString) per signed-in user.
        PreferenceUtils.setUserIdSource(new java.util.concurrent.Callable<String>() {
            @Override
            public String call() {
                return getUserId();
            }
        });
    }

    public static void resetUserVersion() {
        // Without this write, a saved user is ignored by every check gated on isVersionValid.
        PreferenceUtils.putSystemLong(USER_VERSION_KEY, UserBean.LEVEL_THREE);
    }


    public static void saveUser(UserBean user) {
        try {
            // The cache gets a new bean built from the argument's JSON. If parsing fails, the
            // previous cached user stays and is what gets persisted.
            currentUser = new UserBean(user.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferenceUtils.putSystemString(CURRENT_USER_KEY, Base64Utils.encodeBase64(currentUser.toJson()));
    }


    public static void setMyMsgLoadTime(String lastTime) {
        if (TextUtils.isDigitsOnly(lastTime)) {
            PreferenceUtils.putSystemString(LAST_MY_MSG_LOAD_TIME_PREFIX + getUserId(), lastTime);
        }
    }


    public static void setLastPayWay(String payWay) {
        PreferenceUtils.putSystemString(LAST_PAY_WAY_KEY, payWay);
    }

    public static void setSyncDate(String day) {
        PreferenceUtils.putSystemString(LAST_SYNC_DATE_PREFIX + getUserId(), day);
    }

    public static void setUserMsgTips(String userMsgTip) {
        PreferenceUtils.putSystemString(USER_MSG_TIPS_PREFIX + getUserId(), userMsgTip);
    }

    public static void setPostSocialActionOff(int type, String postId) {
        // Stored per user through the id source set above; the key looks like
        // "post_social_action_2_99" for type 2 and post "99".
        PreferenceUtils.putUserString(POST_SOCIAL_ACTION_PREFIX + type + "_" + postId, "0");
    }

    public static void setPostSocialActionOn(int type, String postId) {
        PreferenceUtils.putUserString(POST_SOCIAL_ACTION_PREFIX + type + "_" + postId, "1");
    }


    public static void setUserScore(String score) {
        UserBean currentUser = getCurrentUser();
        // Requires a loaded user with an upk; saveUser then persists the change.
        if (currentUser != null && currentUser.upk != null) {
            currentUser.score = score;
            saveUser(currentUser);
        }
    }

    public static void markSignedToday() {
        // Same compact day format that isSignedToday compares against.
        String day = DateUtils.formatDayCompact(new Date());
        PreferenceUtils.putSystemString(LAST_SIGN_DATE_PREFIX + getUserId(), day);
    }

    public static void setAddressList(String jsonStr) {
        PreferenceUtils.putSystemString(ADDRESS_LIST_PREFIX + getUserId(), jsonStr);
    }

    public static void setSettingUserTag(String tags) {
        PreferenceUtils.putSystemString(SETTING_USER_TAG_PREFIX + getUserId(), tags);
    }


    public static void setUserVipScore(String vipScore) {
        UserBean currentUser = getCurrentUser();
        if (currentUser != null && currentUser.upk != null) {
            currentUser.vipScore = vipScore;
            saveUser(currentUser);
        }
    }

    /**
     * Returns true when the user is not logged in, meaning the caller should stop. The dialog's
     * confirm button opens ActLogin for a result with requestCode.
     */
    public static boolean checkLoginOrRedirect(final Activity activity, final int requestCode) {
        final boolean returnFlag;
        if (!isLoggedIn()) {
            returnFlag = true;
            DialogUtils.showConfirmDialog(activity, R.string.dialog_tips, R.string.common_login_tips, R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActLogin.class);
                    activity.startActivityForResult(intent, requestCode);
                }
            }, R.string.cancel, null);
        } else {
            returnFlag = false;
        }
        return returnFlag;
    }

    /**
     * Checks login first, so a signed-out user sees only the login prompt and not the VIP one.
     * message is a string resource id.
     */
    public static boolean checkVipOrRedirect(final Activity activity, final int requestCode, int message) {
        final boolean returnFlag;
        if (checkLoginOrRedirect(activity, requestCode)) {
            returnFlag = true;
        } else if (!isVip()) {
            returnFlag = true;
            DialogUtils.showConfirmDialog(activity, R.string.dialog_tips, message, R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActVip.class);
                    intent.putExtra("targetLevel", "1");
                    activity.startActivityForResult(intent, requestCode);
                }
            }, R.string.str_cuoguo, null);
        } else {
            returnFlag = false;
        }

        return returnFlag;
    }

    /**
     * Same flow as checkVipOrRedirect but with literal message text and a plain cancel button.
     */
    public static boolean checkVipWithMessage(final Activity activity, final int requestCode, String message) {
        final boolean returnFlag;
        if (checkLoginOrRedirect(activity, requestCode)) {
            returnFlag = true;
        } else if (!isVip()) {
            returnFlag = true;
            DialogUtils.showConfirmDialogWithText(activity, R.string.dialog_tips, message, R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActVip.class);
                    intent.putExtra("targetLevel", "1");
                    activity.startActivityForResult(intent, requestCode);
                }
            }, R.string.cancel, null);
        } else {
            returnFlag = false;
        }

        return returnFlag;
    }

    // Stored user data only counts when it was saved with the current user version.
    private static boolean isVersionValid() {
        return UserBean.LEVEL_THREE == getUserVersion();
    }


    public static void clearUser() {
        AppPrefs.setShowNewMessage(false);
        AppPrefs.setLastUpdateMsgId("0");
        PreferenceUtils.putSystemString(CURRENT_USER_KEY, "");
        PreferenceUtils.putSystemLong(USER_VERSION_KEY, 0L);
        currentUser = null;
    }


    /**
     * resetAllNotices runs before clearUser, so the reset settings are written under the departing
     * user's id. The delete with "1=1" removes every row of that table.
     */
    public static void logoutWithMessage(Activity activity, Message msg) {
        new NotifySettings(activity).resetAllNotices();
        AppPrefs.setDarenLastViewTime(0L);
        SqliteManager.getInstance().delete("table_recommanddomain", " 1=1 ", null);
        clearUser();
        if (msg != null) {
            // msg.obj must hold a String or the cast throws.
            DialogUtils.showMessageDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.sure, null);
        }
    }

    public static void logoutWithListener(Activity activity, Message msg, DialogInterface.OnClickListener listener) {
        new NotifySettings(activity).resetAllNotices();
        AppPrefs.setDarenLastViewTime(0L);
        SqliteManager.getInstance().delete("table_recommanddomain", " 1=1 ", null);
        clearUser();
        if (msg != null) {
            DialogUtils.showMessageDialog(activity, R.string.dialog_tips, (String) msg.obj, R.string.sure, listener);
        }
    }

    public static void logoutWithTip(Activity activity, String msg) {
        new NotifySettings(activity).resetAllNotices();
        AppPrefs.setDarenLastViewTime(0L);
        SqliteManager.getInstance().delete("table_recommanddomain", " 1=1 ", null);
        clearUser();
        if (!TextUtils.isEmpty(msg)) {
            DialogUtils.showMessageDialog(activity, R.string.dialog_tips, msg, R.string.sure, null);
        }
    }

    public static boolean isTimedVipValid() {
        if (!isVersionValid()) {
            return false;
        }
        UserBean currentUser = getCurrentUser();
        // baoshiExpireTime is compared as epoch milliseconds; a non-numeric value throws
        // NumberFormatException.
        return currentUser != null && !TextUtils.isEmpty(currentUser.baoshiExpireTime) && System.currentTimeMillis() < Long.parseLong(currentUser.baoshiExpireTime);
    }

    public static boolean hasUnexpiredCoupon() {
        if (!isVersionValid()) {
            return false;
        }
        UserBean currentUser = getCurrentUser();
        if (currentUser != null) {
            ArrayList<CouponInfo> dashiCards = currentUser.dashiCards;
            if (dashiCards != null) {
                for (CouponInfo couponInfo : dashiCards) {
                    // Expired coupons are skipped and the first one not yet expired returns true.
                    // For example, one expired coupon and one in the future gives true.
                    if (Long.parseLong(couponInfo.expireTimes) < System.currentTimeMillis()) {

                    } else {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static boolean isVip() {
        if (!isVersionValid()) {
            return false;
        }
        UserBean currentUser = getCurrentUser();
        // Only the exact string "1" counts as VIP.
        return currentUser != null && "1".equals(currentUser.isVIP);
    }


    public static String getMyMsgLoadTime() {
        return PreferenceUtils.getSystemString(LAST_MY_MSG_LOAD_TIME_PREFIX + getUserId(), "0");
    }

    public static String getLastPayWay() {
        // Falls back to "4" when no pay way was ever saved.
        return PreferenceUtils.getSystemString(LAST_PAY_WAY_KEY, "4");
    }

    public static String getSyncDate() {
        return PreferenceUtils.getSystemString(LAST_SYNC_DATE_PREFIX + getUserId(), "0");
    }


    public static Long getUserVersion() {
        return PreferenceUtils.getSystemLong(USER_VERSION_KEY, 0L);
    }

    public static MessageCount getUserMsgTips() {
        String systemString = PreferenceUtils.getSystemString(USER_MSG_TIPS_PREFIX + getUserId(), "{}");
        MessageCount count = null;
        try {
            // A parse failure returns null, so callers must handle a null MessageCount.
            count = new MessageCount(systemString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    public static String getPostSocialAction(int type, String postId) {
        return PreferenceUtils.getUserString(POST_SOCIAL_ACTION_PREFIX + type + "_" + postId, "0");
    }

    public static String getUserScore() {
        UserBean currentUser = getCurrentUser();
        return currentUser != null ? currentUser.score : null;
    }

    public static String getUserToken() {
        // Returns "0" when logged out, the same placeholder getUserId uses.
        return isLoggedIn() ? getCurrentUser().token : "0";
    }

    /** The token under the name the event loaders use. */
    public static String getUserO() {
        return getUserToken();
    }


    public static String getUserId() {
        if (!isVersionValid()) {
            return "0";
        }
        UserBean currentUser = getCurrentUser();
        if (currentUser != null && currentUser.upk != null && currentUser.upk.length() > 0 && !TextUtils.isEmpty(currentUser.upk)) {
            return currentUser.upk;
        }
        return "0";
    }

    public static String getAddressList() {
        return PreferenceUtils.getSystemString(ADDRESS_LIST_PREFIX + getUserId(), "[]");
    }


    // Loads the Base64-encoded user from preferences when no user is cached.
    public static UserBean getCurrentUser() {
        // Reloads from preferences whenever the cache is missing or has an empty upk, so a
        // signed-out state rereads storage on every call.
        if (currentUser == null || currentUser.upk == null || currentUser.upk.length() == 0) {
            try {
                String currentUserStr = PreferenceUtils.getSystemString(CURRENT_USER_KEY, "");
                String base64Decode = Base64Utils.decodeBase64(currentUserStr);
                // If the stored text fails to parse, the cache keeps its prior value, which may be
                // null.
                currentUser = new UserBean(base64Decode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return currentUser;
    }

    public static String getSettingUserTag() {
        // The "{}" default gives NotifySettings an empty object, so every switch there reads as
        // on.
        return PreferenceUtils.getSystemString(SETTING_USER_TAG_PREFIX + getUserId(), "{}");
    }

    public static String getUserVipScore() {
        if (!isVersionValid()) {
            return "0";
        }
        UserBean currentUser = getCurrentUser();
        if (currentUser != null && !TextUtils.isEmpty(currentUser.vipScore)) {
            return currentUser.vipScore;
        }
        return "0";
    }


    public static boolean isSignedToday() {
        String lastSignDate = PreferenceUtils.getSystemString(LAST_SIGN_DATE_PREFIX + getUserId(), "");
        // Returns false if no sign date was ever stored, or if it was stored on another day.
        return DateUtils.formatDayCompact(new Date()).equals(lastSignDate);
    }

    public static boolean isLoggedIn() {
        if (!isVersionValid()) {
            return false;
        }
        UserBean currentUser = getCurrentUser();
        // A upk of "0" also counts as logged out, matching the "0" fallback of getUserId.
        return currentUser != null && currentUser.upk != null && currentUser.upk.length() > 0 && !"0".equals(currentUser.upk);
    }

}
