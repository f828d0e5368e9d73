/*
 * Stores the user's notification, advertise and watermark switches as "0"/"1" strings inside one
 * JSON object, which UserManager keeps per user id. Each setter reads the whole object, changes
 * one key and writes the object back. Readers treat a missing key as on. The notification and
 * advertise readers treat only "0" as off, while the watermark reader needs "1" once a value is
 * present. applySetting routes a tag/flag pair to the matching setter on the thread pool, and
 * initSettings fills in missing keys for a signed-in user or resets them otherwise.
 */
package com.drasatro.plw.biz;

import android.content.Context;

import com.drasatro.common.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySettings {
    public static final String COMMENT_TAG = "dgjplw_comment";
    public static final String POST_TAG = "dgjplw_post";
    /**
     * This constant is also the JSON key for the advertise switch, whereas the other switches are
     * stored under the *_KEY names.
     */
    public static final String ADVERTISE_TAG = "dgjplw_advertise";
    public static final String ATTENTION_TAG = "dgjplw_attention";
    public static final String APP_TAG = "dgjplw";
    public static final String WATERMARK_KEY = "watermark";
    public static final String NEW_COMMENT_KEY = "new_comment";
    public static final String NEW_POST_KEY = "new_post";
    public static final String NEW_ATTENTION_KEY = "new_attention";
    public static final String USE_SOUND_KEY = "use_sound";

    public NotifySettings(Context context) {

    }

    /**
     * Read-modify-write of the stored object. A stored string that is not valid JSON throws
     * JSONException to the caller and nothing is written.
     */
    private static void disableWatermark() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(WATERMARK_KEY, "0");
        UserManager.setSettingUserTag(object.toString());
    }

    /**
     * Writing "0" makes isPostEnabled report false.
     */
    private void resetPostSetting() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(NEW_POST_KEY, "0");
        UserManager.setSettingUserTag(object.toString());
    }

    private void enablePost() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(NEW_POST_KEY, "1");
        UserManager.setSettingUserTag(object.toString());
    }

    private void enableComment() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(NEW_COMMENT_KEY, "1");
        UserManager.setSettingUserTag(object.toString());
    }

    private void enableAdvertise() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(ADVERTISE_TAG, "1");
        UserManager.setSettingUserTag(object.toString());
    }

    private void disableAdvertise() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(ADVERTISE_TAG, "0");
        UserManager.setSettingUserTag(object.toString());
    }

    private void enableAttention() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(NEW_ATTENTION_KEY, "1");
        UserManager.setSettingUserTag(object.toString());
    }

    private void disableAttention() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(NEW_ATTENTION_KEY, "0");
        UserManager.setSettingUserTag(object.toString());
    }

    private void resetCommentSetting() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(NEW_COMMENT_KEY, "0");
        UserManager.setSettingUserTag(object.toString());
    }

    /**
     * Public and static, unlike most setters here, so it can be called without an instance.
     */
    public static void enableWatermark() throws JSONException {
        String settingUserTag = UserManager.getSettingUserTag();
        JSONObject object = new JSONObject(settingUserTag);
        object.put(WATERMARK_KEY, "1");
        UserManager.setSettingUserTag(object.toString());
    }

    public static boolean isAdvertiseEnabled() {
        try {
            String settingUserTag = UserManager.getSettingUserTag();
            JSONObject object = new JSONObject(settingUserTag);
            // isNull is true both for an absent key and for a JSON null, and both fall through to
            // enabled.
            if (!object.isNull(ADVERTISE_TAG)) {
                String disable = object.getString(ADVERTISE_TAG);
                // Any value other than "0" counts as on, e.g. "1" or an empty string.
                return !"0".equals(disable);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isAttentionEnabled() {
        try {
            String settingUserTag = UserManager.getSettingUserTag();
            JSONObject object = new JSONObject(settingUserTag);
            if (!object.isNull(NEW_ATTENTION_KEY)) {
                String disable = object.getString(NEW_ATTENTION_KEY);
                return !"0".equals(disable);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isCommentEnabled() {
        try {
            String settingUserTag = UserManager.getSettingUserTag();
            JSONObject object = new JSONObject(settingUserTag);
            if (!object.isNull(NEW_COMMENT_KEY)) {
                String disable = object.getString(NEW_COMMENT_KEY);
                return !"0".equals(disable);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isPostEnabled() {
        try {
            String settingUserTag = UserManager.getSettingUserTag();
            JSONObject object = new JSONObject(settingUserTag);
            if (!object.isNull(NEW_POST_KEY)) {
                String disable = object.getString(NEW_POST_KEY);
                return !"0".equals(disable);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isWatermarkEnabled() {
        try {
            String settingUserTag = UserManager.getSettingUserTag();
            JSONObject object = new JSONObject(settingUserTag);
            if (!object.isNull(WATERMARK_KEY)) {
                String disable = object.getString(WATERMARK_KEY);
                // Stricter than the other readers: a present value must be exactly "1", though a
                // missing key still yields true.
                return "1".equals(disable);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void applySetting(String tag, boolean enable) {
        // The change runs on a pool thread, so a read made right after this call can still see the
        // old value.
        ThreadPoolUtils.execute(new SettingApplyThread(tag, enable));
    }

    public void enableAllNotices() {
        try {
            enableComment();
            enablePost();
            enableAttention();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the method names, all three switches end up "0", i.e. disabled.
     */
    public void resetAllNotices() {
        try {
            resetCommentSetting();
            resetPostSetting();
            disableAttention();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For a signed-in user, only absent keys are set to "1", so a stored "0" chosen earlier
     * survives. When signed out, UserManager's id is "0", so the reset is written under that id's
     * key.
     */
    public void initSettings(Context context) {
        try {
            if (UserManager.isLoggedIn()) {
                String settingUserTag = UserManager.getSettingUserTag();
                JSONObject object = new JSONObject(settingUserTag);
                if (object.isNull(NEW_POST_KEY)) {
                    enablePost();
                }

                if (object.isNull(NEW_COMMENT_KEY)) {
                    enableComment();
                }

                if (object.isNull(NEW_ATTENTION_KEY)) {
                    enableAttention();
                }
            } else {
                resetAllNotices();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same writes as enableAllNotices; the context is not used.
     */
    public void restoreNotices(Context context) {
        try {
            enableComment();
            enablePost();
            enableAttention();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so run can call the enclosing instance's private setters.
     */
    private class SettingApplyThread extends Thread {
        String tag;
        boolean enable;

        SettingApplyThread(String tag, boolean enable) {
            this.tag = tag;
            this.enable = enable;
        }

        @Override
        public void run() {
            try {
                // Tags match case-insensitively. An unrecognized tag changes nothing, and a null
                // tag throws, which the catch below prints.
                if (tag.equalsIgnoreCase(NotifySettings.NEW_COMMENT_KEY)) {
                    if (enable) {
                        enableComment();
                    } else {
                        resetCommentSetting();
                    }
                } else if (tag.equalsIgnoreCase(NotifySettings.NEW_POST_KEY)) {
                    if (enable) {
                        enablePost();
                    } else {
                        resetPostSetting();
                    }
                } else if (tag.equalsIgnoreCase(NotifySettings.ADVERTISE_TAG)) {
                    if (enable) {
                        enableAdvertise();
                    } else {
                        disableAdvertise();
                    }
                } else if (tag.equalsIgnoreCase(NotifySettings.NEW_ATTENTION_KEY)) {
                    if (enable) {
                        enableAttention();
                    } else {
                        disableAttention();
                    }
                } else if (tag.equalsIgnoreCase(NotifySettings.WATERMARK_KEY)) {
                    if (enable) {
                        enableWatermark();
                    } else {
                        disableWatermark();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
