/*
 * Shows and edits the signed-in user's profile. It keeps the screen in step with the stored user
 * in UserManager, and each tap on an editable row opens its own edit screen. On every resume the
 * screen first draws from the locally stored user, then posts message 4. That message runs
 * syncUserInfo on a pooled worker thread, which saves the server's copy and posts message 5 to
 * redraw. The avatar path goes from a picker result or camera file in onActivityResult, through
 * the circular crop, to uploadAvatar on a worker thread, which ends by posting message 2 to reload
 * the image. The UI thread and workers share the isUploadingAvatar and isSyncingUserInfo flags,
 * cameraFile and the progress dialog, and every worker result reaches the UI only through the
 * handler.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.FileUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.CouponInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Profile settings screen. The avatar flows through gallery or camera, then the circular crop,
 * then upload. Background work reports back through UserInfoHandler message codes: 2 loads the
 * avatar, 4 starts a sync, 5 refreshes the views, 6/109/118/119/63 end with an error.
 */
public class ActUserInfo extends BaseActivity {

    /**
     * Panel with the gallery, camera and cancel choices. Tapping the head row shows it with a
     * fade-in, and each choice hides it with a fade-out before acting.
     */
    private View selectorView;
    /**
     * Re-entry guard for startUploadAvatar. It is set on the UI thread before the upload is queued
     * and cleared on the worker thread once uploadAvatar returns, so a second crop result that
     * arrives meanwhile is ignored.
     */
    private boolean isUploadingAvatar;
    /**
     * Created in onCreate before any message is posted. The delayed message 2 at the end of
     * onCreate and message 4 from onResume both depend on it already existing.
     */
    private UserInfoHandler handler;
    /**
     * Holds the photo path from prepareCameraFile. It is read when the camera result arrives and
     * deleted after every upload. An empty path from takePhoto leaves the previous value in place.
     */
    private File cameraFile;
    /**
     * Passed to cropCircleImage; the crop's result is matched against it in onActivityResult.
     */
    private final int requestCodeCrop = 3;
    /**
     * Passed to openImageGallery; the picker's result is matched against it in onActivityResult.
     */
    private final int requestCodeGallery = 4;
    private final String cameraAvatarName = "camera_avatar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容
        setContentView(R.layout.actuserinfo);

        // 设置状态栏
        ActivityHelper.setLightStatusBar(this, getResources().getColor(R.color.top_menu_white));

        TextView menuTitle = findViewById(R.id.menu_title);
        // Set once up front, so the caller receives RESULT_OK however this screen is closed,
        // whether or not anything was changed.
        setResult(RESULT_OK);
        menuTitle.setText(R.string.user_info_setting);

        // The handler is built here on the UI thread, so its messages are handled on the UI
        // thread.
        handler = new UserInfoHandler(this);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActUserInfo.this.finish();
            }
        });

        selectorView = findViewById(R.id.ll_selector);

        findViewById(R.id.item_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is set first, then the fade-in animation is attached to the now
                // visible panel.
                selectorView.setVisibility(View.VISIBLE);
                selectorView.setAnimation(AnimationUtils.loadAnimation(
                        ActUserInfo.this, android.R.anim.fade_in));
            }
        });

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorView.setAnimation(
                        AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_out));
                selectorView.setVisibility(View.GONE);
                // The panel is already hidden when the picker opens, so it is not showing when the
                // user comes back.
                openGallery();
            }
        });

        findViewById(R.id.camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorView.setAnimation(
                        AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_out));
                selectorView.setVisibility(View.GONE);
                // openCamera may first ask for the camera permission, in which case the capture
                // starts from onRequestPermissionsResult instead.
                openCamera();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorView.setAnimation(
                        AnimationUtils.loadAnimation(ActUserInfo.this, android.R.anim.fade_out));
                selectorView.setVisibility(View.GONE);
            }
        });

        // Read once in onCreate. The reset-password row is shown only when the current user's loginType
        // is 2, and it is not rechecked on resume.
        if (2 == UserManager.getCurrentUser().loginType) {
            findViewById(R.id.reset_pass).setVisibility(View.VISIBLE);
            findViewById(R.id.reset_pass).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActUserInfo.this, ActResetPass.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.reset_pass).setVisibility(View.GONE);
        }

        findViewById(R.id.item_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stores the time of the last accepted tap in milliseconds. A tap within
                // 1000 ms of it is dropped. Example: a tap accepted at 10000 and a second one at
                // 10800 gives 800, which is not above 1000, so the second is dropped. A tap at
                // 11001 is accepted and the tag becomes 11001. A gap of exactly 1000 is also
                // dropped.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openEditNickname();
                }
            }
        });

        findViewById(R.id.item_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openEditGender();
                }
            }
        });

        findViewById(R.id.item_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    // QQ and WeChat open the same edit screen, told apart only by the title extra.
                    openEditQQWeixin(getString(R.string.qq));
                }
            }
        });

        findViewById(R.id.item_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openEditQQWeixin(getString(R.string.weixin));
                }
            }
        });

        findViewById(R.id.item_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openEditEmail();
                }
            }
        });

        findViewById(R.id.item_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openVip();
                }
            }
        });

        findViewById(R.id.item_dashi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openDashibaoshi();
                }
            }
        });

        findViewById(R.id.item_cika).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (null == lastClickTime || (System.currentTimeMillis() - lastClickTime) > 1000) {
                    //说明不是快速连续点击
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openDashiCikaInfo();
                }
            }
        });

        // Waits 500 ms and then loads the avatar through message 2, which also dismisses any
        // progress dialog that is showing.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled picker, camera or crop does nothing here beyond
        // the call to super.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == requestCodeGallery) {
                    if (null != data) {
                        // Uses only the first returned path, and a null or empty list does
                        // nothing.
                        List<String> paths = com.zhihu.matisse.Matisse.obtainPathResult(data);
                        if (null != paths) {
                            if (paths.size() > 0) {
                                startGalleryCrop(paths.get(0));
                            }
                        }
                    }
                } else if (requestCode == ActivityHelper.CAMERA_REQUEST_CODE) { //拍照返回
                    // The camera branch crops the file prepared before the capture started, and
                    // only while external storage is mounted.
                    if (FileUtils.isExternalStorageMounted()) {
                        startCrop(cameraFile.getPath());
                    } else {
                        ToastUtils.showToast(this, R.string.SDcard_not_found);
                    }
                } else if (requestCode == requestCodeCrop) {
                    if (null != data) {
                        // The crop screen returns its output file path in the "path" extra. A
                        // missing or empty path means no upload.
                        String path = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(path)) {
                            startUploadAvatar(new File(path));
                        }
                    }
                }
                break;
            default:
        }

        // Called for every result code after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startGalleryCrop(String path) {
        // Works exactly like startCrop. The gallery and camera paths both end in the same circular
        // crop, and its result comes back under requestCodeCrop.
        ActivityHelper.cropCircleImage(this, path, requestCodeCrop);
    }

    /**
     * Copies the image resource with the given id into the app cache, keyed by the id as a string,
     * then sends the cached file through the same circular crop as a picked photo.
     */
    private void saveDefaultAvatar(int defaultId) {
        InputStream inputStream = ImageSaver.openImageById(this, defaultId);
        DiskCache diskCache = new DiskCache(this, AppConstants.CacheType.APP_CACHE);
        String sourcePath = BitmapUtils.saveStreamToCache(diskCache, String.valueOf(defaultId), inputStream);
        startCrop(sourcePath);
    }

    private void startCrop(String path) {
        ActivityHelper.cropCircleImage(this, path, requestCodeCrop);
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the path and builds its content
     * URI from the row's _ID. Example: a match with _ID 57 gives EXTERNAL_CONTENT_URI with "57"
     * appended. With no match it inserts a new row holding just the path and returns the URI from
     * that insert. The starting Uri.EMPTY is replaced on both branches.
     */
    private Uri queryImageUri(String path) {
        Uri uri = Uri.EMPTY;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            ContentValues cv = new ContentValues(1);
            cv.put(MediaStore.MediaColumns.DATA, path);
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        }
        return uri;
    }

    private void loadHeadImage() {
        ImageView imageView = (ImageView) findViewById(R.id.head);
        // uploadAvatar copies the uploaded file into this same HEAD_CACHE type under the new
        // ossHead.url before it posts message 2, so that local copy is already in place when this
        // reload runs.
        ImageLoader imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);

        UserBean user = UserManager.getCurrentUser();
        // Prefers ossHead.url, then ossThumb.url. If both are null or empty, the ImageView is left as it is.
        if (null != user.ossHead && !TextUtils.isEmpty(user.ossHead.url)) {
            // The full head image is tried first, with default_head as the placeholder and the
            // entry's etag passed along with the URL.
            imageLoader.display(user.ossHead.url, imageView,
                    imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossHead.etag));
        } else if (null != user.ossThumb && !TextUtils.isEmpty(user.ossThumb.url)) {
            imageLoader.display(user.ossThumb.url, imageView,
                    imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossThumb.etag));
        }
    }

    /**
     * Set on the UI thread before the sync is queued and cleared on the worker thread after
     * syncUserInfo. While it is true,
     * refreshUserInfoAsync shows no dialog and starts no sync.
     */
    boolean isSyncingUserInfo = false;

    /**
     * Reached through message 4, posted by onResume. Every path through syncUserInfo posts exactly
     * one of messages 5, 6, 109, 118, 119 or 63, and each of these dismisses the dialog shown
     * here.
     */
    protected void refreshUserInfoAsync() {
        if (!isSyncingUserInfo) {
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            isSyncingUserInfo = true;
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    syncUserInfo();
                    // Cleared after syncUserInfo returns. syncUserInfo catches its own exceptions,
                    // so a failed request also lets the next resume sync again.
                    isSyncingUserInfo = false;
                }
            });
        }
    }

    /**
     * takePhoto gives back the path where the capture will be written. That file is what the
     * camera branch of onActivityResult crops later.
     */
    private void prepareCameraFile() {
        String path = ActivityHelper.takePhoto(ActUserInfo.this);
        if (!TextUtils.isEmpty(path)) {
            cameraFile = new File(path);
        }
    }

    public void openCamera() {
        // Without the permission, this only requests it. The capture itself then starts from
        // onRequestPermissionsResult once the permission is granted.
        if (!hasPermissions(new String[]{Manifest.permission.CAMERA})) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
        } else {
            prepareCameraFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Shares permissionRequestCode with openCamera, so only that request reaches this
            // case.
            case permissionRequestCode:
                // Only the first result is checked, since the one request here asks for the single
                // CAMERA permission. An empty result array, as when the request is interrupted,
                // shows the same toast as a denial.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        prepareCameraFile();
                    } else {
                        ToastUtils.showToast(this, "请允许申请使用相机权限");
                    }
                } else {
                    ToastUtils.showToast(this, "请允许申请使用相机权限");
                }
                break;
        }
    }

    public void openGallery() {
        // The picker's answer comes back to onActivityResult under requestCodeGallery and is read
        // with Matisse.obtainPathResult.
        ActivityHelper.openImageGallery(this, false, 1, requestCodeGallery);
    }

    private void startUploadAvatar(final File file) {
        // The dialog shown here is dismissed by message 2, which uploadAvatar posts at its end. On
        // failure it may be dismissed earlier by message 109 or 119.
        if (!isUploadingAvatar) {
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            isUploadingAvatar = true;
            // The multipart upload runs on a pooled thread because Android throws
            // NetworkOnMainThreadException for network I/O on the UI thread.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    uploadAvatar(file);
                    isUploadingAvatar = false;
                }
            });
        }
    }

    /**
     * Posts the cropped file as the multipart part "avatarFile", together with the user id, device
     * and token fields. The reply's "state" is handled as follows: "-1" posts 119 to log out, "0"
     * posts 109 with a toast, and "1" saves the returned user. Any other state posts nothing and
     * goes straight on to the cleanup and message 2.
     */
    private void uploadAvatar(File file) {
        boolean uploadSucc = false;
        UserBean userBean = null;
        List<File> avatarFiles = new ArrayList<File>();
        avatarFiles.add(file);

        Map<String, File> avatarMap = new HashMap<String, File>();
        avatarMap.put("avatarFile", file);

        Map<String, String> params = new HashMap<String, String>();
        params.put("upk", UserManager.getUserId());
        params.put("deviceType", "1");
        params.put("deviceId", DeviceUtils.getDeviceId(this));
        params.put("token", UserManager.getUserToken());
        // desTag is the MD5 of the user id followed by the string from buildLookupString, so it
        // differs for each user id.
        String desTag = Md5Utils.buildLookupString();
        desTag = Md5Utils.getMd5String(UserManager.getUserId() + desTag);
        params.put("desTag", desTag);

        try {
            String respString = HttpClient.postMultipart(ApiUrls.getSetAvatarUrl(), params, avatarMap);
            JSONObject jsonObject = new JSONObject(respString);
            String state = jsonObject.getString("state");
            if ("-1".equals(state)) {
                // 重新登录
                Message msg = Message.obtain();
                msg.what = 119;
                // Uses the server's rspMsg if it is present, otherwise the local login-error text,
                // and UserManager.logoutWithMessage shows it through message 119.
                msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.login_code_error));
                handler.sendMessage(msg);
            } else if ("0".equals(state)) {
                // 操作失败
                Message msg = Message.obtain();
                msg.what = 109;
                msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.system_busy));
                handler.sendMessage(msg);
            } else if ("1".equals(state)) {
                // 操作成功
                JSONObject userInfoObject = jsonObject.getJSONObject("result");
                userBean = new UserBean(userInfoObject);
                // loginType is carried over from the locally stored user, not taken from the response.
                userBean.loginType = UserManager.getCurrentUser().loginType;
                UserManager.saveUser(userBean);

                // isNull is true both when the key is absent and when it is JSON null. In those
                // cases the stored message tips are left unchanged.
                if (!userInfoObject.isNull("msgTips")) {
                    JSONObject msgTipsJsonObject = userInfoObject.getJSONObject("msgTips");
                    MessageCount msgTipsInfo = new MessageCount(msgTipsJsonObject);
                    UserManager.setUserMsgTips(msgTipsInfo.toJson());
                }

                uploadSucc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 109;
            msg.obj = getString(R.string.system_busy);
            handler.sendMessage(msg);
        }

        // The local file is cached under the new avatar URL only after a successful reply that
        // carries a non-empty ossHead.url.
        if (uploadSucc && null != userBean && !TextUtils.isEmpty(userBean.ossHead.url)) {
            // 大图头像使用新的地址重新缓存
            DiskCache headDiskCache = new DiskCache(this, AppConstants.CacheType.HEAD_CACHE);
            File destHeadFile = headDiskCache.getCacheFile(userBean.ossHead.url);
            FileUtils.copyFile(file, destHeadFile);
        }

        // The cropped file is deleted whatever the outcome, so the crop output never outlives one
        // upload attempt.
        if (null != file) {
            file.delete();
        }
        try {
            // cameraFile is deleted whenever it is set, even when this avatar came from the
            // gallery. It is not reset to null afterwards.
            if (null != cameraFile) {
                cameraFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always posted last, after any 109 or 119 message, so the avatar view reloads and the
        // dialog closes on every outcome.
        handler.sendEmptyMessage(2);
    }

    /**
     * The JSON body carries the user id, device and token. HttpClient.request returns an envelope
     * whose "code" must be "200". The service's own reply is a JSON string under "ret" that holds
     * "state" and "result". For example, code "200" with ret {"state":"1","result":{...}} saves
     * the user and posts 5.
     */
    protected void syncUserInfo() {
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());

            JSONObject rspObj = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", params);
            // A missing "code" defaults to "-1" and counts as a failed request, so message 118 is
            // posted.
            if (!"200".equals(JsonParseUtils.optString(rspObj, "code", "-1"))) {
                // 请求失败
                Message msg = Message.obtain();
                msg.what = 118;
                msg.obj = getString(R.string.msg_invalid_request);
                handler.sendMessage(msg);
                return;
            }

            // A missing "ret" yields "{}". getString("state") then throws, and the catch posts
            // message 6, which closes the dialog without a toast.
            String svrResponse = JsonParseUtils.optString(rspObj, "ret", "{}");
            JSONObject jsonObject = new JSONObject(svrResponse);
            String state = jsonObject.getString("state");
            if ("-1".equals(state)) {
                // 重新登录
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = getString(R.string.login_code_error);
                handler.sendMessage(msg);
                return;
            } else if (!"1".equals(state)) {
                // State "2" clears the stored user and posts 63, which tells the user to log in
                // again. Any state other than "-1", "1" or "2" goes to the 109 toast.
                if ("2".equals(state)) {
                    UserManager.clearUser();
                    handler.sendEmptyMessage(63);
                    return;
                } else {
                    // 操作失败
                    Message msg = Message.obtain();
                    msg.what = 109;
                    msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.request_failed_2));
                    handler.sendMessage(msg);
                    return;
                }
            }

            JSONObject userInfoObject = jsonObject.getJSONObject("result");
            UserBean userBean = new UserBean(userInfoObject);
            // loginType and token come from the locally stored user, not from the response.
            userBean.loginType = UserManager.getCurrentUser().loginType;
            userBean.token = UserManager.getCurrentUser().token;
            if (!userInfoObject.isNull("msgTips")) {
                JSONObject msgTipsJsonObject = userInfoObject.getJSONObject("msgTips");
                MessageCount msgTipsInfo = new MessageCount(msgTipsJsonObject);
                UserManager.setUserMsgTips(msgTipsInfo.toJson());
            }
            // The user is saved only after the message tips, and message 5 then redraws from this
            // saved copy.
            UserManager.saveUser(userBean);
            handler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }
    }

    protected void openEditNickname() {
        Intent editIntent = new Intent();
        editIntent.setClass(this, ActUserEditNickname.class);
        startActivity(editIntent);
    }

    protected void openEditGender() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditGender.class);
        startActivity(intent);
    }

    /**
     * The title extra is the only value passed, and it decides whether the shared screen edits QQ
     * or WeChat.
     */
    protected void openEditQQWeixin(String title) {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditQQWeixin.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    protected void openEditEmail() {
        Intent intent = new Intent();
        intent.setClass(this, ActUserEditEmail.class);
        startActivity(intent);
    }

    protected void openVip() {
        Intent intent = new Intent();
        intent.setClass(this, ActVip.class);
        startActivity(intent);
    }

    protected void openDashibaoshi() {
        Intent intent = new Intent();
        intent.setClass(this, ActDashibaoshi.class);
        startActivity(intent);
    }

    protected void openDashiCikaInfo() {
        Intent intent = new Intent();
        intent.setClass(this, ActDashiCikaInfo.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including from the edit screens, so their changes
        // show at once from the stored user.
        super.onResume();
        // Uses the same tag string as saveLastPauseTime in onPause, which pairs the two calls.
        ActivityHelper.showAdIfExpired(this, "个人设置-ActUserInfo");
        refreshUserInfoViews();
        // Posted instead of called directly, so the server sync starts after onResume returns,
        // while the view already shows the stored data.
        handler.sendEmptyMessage(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.saveLastPauseTime(this, "个人设置-ActUserInfo");
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open from an upload or sync, because their result messages may
        // never arrive once this activity is destroyed.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread from onResume and from message 5. It reads only the stored user,
     * UserManager.isVip and the two online switches.
     */
    private void refreshUserInfoViews() {
        UserBean user = UserManager.getCurrentUser();
        TextView nickname = (TextView) findViewById(R.id.nickname);
        nickname.setText(user.name);
        TextView gender = (TextView) findViewById(R.id.gender);
        // Only "2" shows 女. Every other value, including null, shows 男.
        gender.setText("2".equals(user.sex) ? "女" : "男");

        //qq微信邮箱
        TextView tvQQ = (TextView) findViewById(R.id.qq);
        TextView tvWeiXin = (TextView) findViewById(R.id.weixin);
        TextView tvEmail = (TextView) findViewById(R.id.email);

        //Vip部分
        View vipDescPart = findViewById(R.id.vip_desc_part);
        View vipView = findViewById(R.id.vip);
        TextView tvVipDeadline = (TextView) findViewById(R.id.vip_deadline);

        //大师包部分
        View dashiDescPart = findViewById(R.id.dashi_desc_part);
        View dashiView = findViewById(R.id.dashi);
        TextView tvDashiDeadline = (TextView) findViewById(R.id.dashi_deadline);

        //次卡部分
        View cikaDescPart = findViewById(R.id.cika_desc_part);
        View cikaView = findViewById(R.id.cika);

        TextView tvCikaState1 = (TextView) findViewById(R.id.cika_state_1);
        TextView tvCikaDeadline1 = (TextView) findViewById(R.id.cika_deadline_1);

        TextView tvCikaState2 = (TextView) findViewById(R.id.cika_state_2);
        TextView tvCikaDeadline2 = (TextView) findViewById(R.id.cika_deadline_2);

        TextView tvCikaState3 = (TextView) findViewById(R.id.cika_state_3);
        TextView tvCikaDeadline3 = (TextView) findViewById(R.id.cika_deadline_3);

        //setting qq-微信-邮箱info
        if (TextUtils.isEmpty(user.qq)) {
            tvQQ.setText(getString(R.string.str_shangweitianxie));
            tvQQ.setTextColor(getResources().getColor(R.color.text_color_desc));
        } else {
            tvQQ.setText(user.qq);
            tvQQ.setTextColor(getResources().getColor(R.color.text_color_level_2));
        }

        if (TextUtils.isEmpty(user.weixin)) {
            tvWeiXin.setText(getString(R.string.str_shangweitianxie));
            tvWeiXin.setTextColor(getResources().getColor(R.color.text_color_desc));
        } else {
            tvWeiXin.setText(user.weixin);
            tvWeiXin.setTextColor(getResources().getColor(R.color.text_color_level_2));
        }

        if (TextUtils.isEmpty(user.email)) {
            tvEmail.setText(getString(R.string.str_shangweitianxie));
            tvEmail.setTextColor(getResources().getColor(R.color.text_color_desc));
        } else {
            tvEmail.setText(user.email);
            tvEmail.setTextColor(getResources().getColor(R.color.text_color_level_2));
        }

        //setting vip info
        if (UserManager.isVip()) {
            vipView.setVisibility(View.GONE);
            vipDescPart.setVisibility(View.VISIBLE);
            // vipExpireTime must be a decimal millisecond string here; Long.parseLong throws on null or
            // non-numeric text, and this runs on the UI thread.
            String desc = getString(R.string.str_jiezhiriqi) + ":"
                    + DateUtils.formatMillis(Long.parseLong(user.vipExpireTime), "yyyy-MM-dd HH:mm");
            tvVipDeadline.setText(desc);
        } else {
            vipView.setVisibility(View.VISIBLE);
            vipDescPart.setVisibility(View.GONE);
        }


        //setting dashi info
        if (System.currentTimeMillis() < Long.parseLong(user.baoshiExpireTime)) {
            dashiView.setVisibility(View.GONE);
            dashiDescPart.setVisibility(View.VISIBLE);
            String desc = getString(R.string.str_jiezhiriqi) + ":"
                    + DateUtils.formatMillis(Long.parseLong(user.baoshiExpireTime), "yyyy-MM-dd HH:mm");
            tvDashiDeadline.setText(desc);
        } else {
            dashiView.setVisibility(View.VISIBLE);
            dashiDescPart.setVisibility(View.GONE);
        }

        // The online switch decides this row's visibility first. Line 733 can hide it again when
        // the cika section is enabled and baoshiExpireTime has passed, so the order matters.
        if (!OnlineConfig.isDsbyEnabled()) {
            findViewById(R.id.item_dashi).setVisibility(View.GONE);
        } else {
            findViewById(R.id.item_dashi).setVisibility(View.VISIBLE);
        }

        //次卡状态
        if (OnlineConfig.isCikaEnabled()) {
            findViewById(R.id.item_cika).setVisibility(View.VISIBLE);
            boolean hasCika = false;

            // Slots are checked from index 2 down to 0. When slot 0 decides the summary views,
            // hasCika already records whether slot 1 or 2 is active. Only the first three entries
            // are shown, and each is shown only while now is before its expireTimes.
            if (null != user.dashiCards && user.dashiCards.size() > 2 && System.currentTimeMillis() < Long.parseLong(user.dashiCards.get(2).expireTimes)) {
                CouponInfo couponInfo = user.dashiCards.get(2);
                tvCikaState3.setVisibility(View.VISIBLE);
                tvCikaDeadline3.setVisibility(View.VISIBLE);
                tvCikaState3.setText(getString(R.string.format_userinfo_cika_state_desc, couponInfo.title, couponInfo.balanceCount));
                String cikaDesc = getString(R.string.str_jiezhiriqi) + ":"
                        + DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes), "yyyy-MM-dd HH:mm");
                tvCikaDeadline3.setText(cikaDesc);
                hasCika = true;
            } else {
                tvCikaState3.setVisibility(View.GONE);
                tvCikaDeadline3.setVisibility(View.GONE);
            }

            // Slot 1 has its own size check (size above 1), so a list with one entry skips it
            // without an index error.
            if (null != user.dashiCards && user.dashiCards.size() > 1 && System.currentTimeMillis() < Long.parseLong(user.dashiCards.get(1).expireTimes)) {
                CouponInfo couponInfo = user.dashiCards.get(1);
                tvCikaState2.setVisibility(View.VISIBLE);
                tvCikaDeadline2.setVisibility(View.VISIBLE);
                tvCikaState2.setText(getString(R.string.format_userinfo_cika_state_desc, couponInfo.title, couponInfo.balanceCount));
                String cikaDesc = getString(R.string.str_jiezhiriqi) + ":"
                        + DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes), "yyyy-MM-dd HH:mm");
                tvCikaDeadline2.setText(cikaDesc);
                hasCika = true;
            } else {
                tvCikaState2.setVisibility(View.GONE);
                tvCikaDeadline2.setVisibility(View.GONE);
            }

            if (null != user.dashiCards && user.dashiCards.size() > 0 && System.currentTimeMillis() < Long.parseLong(user.dashiCards.get(0).expireTimes)) {
                CouponInfo couponInfo = user.dashiCards.get(0);
                tvCikaState1.setVisibility(View.VISIBLE);
                tvCikaDeadline1.setVisibility(View.VISIBLE);
                tvCikaState1.setText(getString(R.string.format_userinfo_cika_state_desc, couponInfo.title, couponInfo.balanceCount));
                String cikaDesc = getString(R.string.str_jiezhiriqi) + ":"
                        + DateUtils.formatMillis(Long.parseLong(couponInfo.expireTimes), "yyyy-MM-dd HH:mm");
                tvCikaDeadline1.setText(cikaDesc);
                hasCika = true;
                // Example: dashiCards has 2 entries, [0] expired and [1] active. State 3 is hidden and
                // state 2 is shown. Slot 0 is hidden, but hasCika is true, so the description part
                // stays visible.
                cikaDescPart.setVisibility(View.VISIBLE);
                cikaView.setVisibility(View.GONE);
            } else {
                tvCikaState1.setVisibility(View.GONE);
                tvCikaDeadline1.setVisibility(View.GONE);
                // Reached when slot 0 is missing or expired. The summary then depends only on
                // whether slot 1 or 2 set hasCika.
                if (!hasCika) {
                    cikaDescPart.setVisibility(View.GONE);
                    cikaView.setVisibility(View.VISIBLE);
                } else {
                    cikaDescPart.setVisibility(View.VISIBLE);
                    cikaView.setVisibility(View.GONE);
                }
            }

            // Uses strictly greater than. When now equals baoshiExpireTime exactly, neither this
            // hide nor the active branch for the master package applies, and the row keeps the
            // visibility set by the online switch.
            if (System.currentTimeMillis() > Long.parseLong(user.baoshiExpireTime)) {
                findViewById(R.id.item_dashi).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.item_cika).setVisibility(View.GONE);
        }
    }

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a closed screen
     * alive. Once the activity has been collected, the messages are dropped.
     */
    private static class UserInfoHandler extends Handler {
        WeakReference<ActUserInfo> activityRef;

        UserInfoHandler(ActUserInfo activity) {
            activityRef = new WeakReference<ActUserInfo>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActUserInfo activity = activityRef.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 2:
                    activity.loadHeadImage();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // The whole Message is passed on, and its obj carries the text to show with the
                // logout.
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 118:
                case 109:
                    LoadingDialogUtils.dismissProgressDialog();
                    // Every sender of 118 and 109 here puts a String in obj, which this cast
                    // relies on.
                    ToastUtils.showToast(activity, (String) msg.obj);
                    break;
                // Posted when the sync throws. It only closes the dialog, with no toast.
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                case 4:
                    // Goes through the isSyncingUserInfo guard, so repeated resumes do not start
                    // overlapping syncs.
                    activity.refreshUserInfoAsync();
                    break;
                case 5:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.refreshUserInfoViews();
                    break;
                // The stored user was already cleared on the worker thread. The toast uses a fixed
                // string resource and ignores obj.
                case 63:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, R.string.str_need_relogin);
                    break;
                default:
                    break;
            }
        }
    }
}
