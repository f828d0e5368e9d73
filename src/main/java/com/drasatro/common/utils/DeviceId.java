/*
 * Produces one device identifier for the process, holds it in a static field and persists it in a
 * private SharedPreferences file so later runs read it back. When nothing is stored, the id is
 * built as an MD5 string of display metrics and Build fields, joined by "_" to a name-based UUID.
 * That UUID is seeded from ANDROID_ID, or, when ANDROID_ID equals one listed constant, from a
 * telephony id, with a random UUID as the last fallback. Both constructors recheck the static
 * field inside a lock on the class before computing, so concurrent first calls compute and store
 * it once. Instances only expose that static value through getDeviceId2.
 */
package com.drasatro.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.RequiresPermission;

import com.blankj.utilcode.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Uses some of the device specific information to form a platform/device specific ID.
 *
 * If no usable identifier is available, a random UUID is used.
 */
public class DeviceId {

    protected static final String PREFS_FILE_NAME = "device_id.xml";
    protected static final String PREFS_KEY_DEVICE_ID = "device_id";

    /**
     * Shared by every instance. It is null until a constructor either loads it from preferences or
     * computes it.
     */
    protected static String deviceId;

    public DeviceId(Context context){
        if (deviceId != null)
            return;

        synchronized (DeviceId.class) {
            if(deviceId != null) return;
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_KEY_DEVICE_ID, null);
            // A stored non-empty id always wins, so the value stays the same even if display or
            // build values change later.
            if (!TextUtils.isEmpty(id)) {
                deviceId = id;
            }
            else {
                // getAndroidId maps null to an empty string, so getBytes below never receives
                // null.
                final String androidId = getAndroidId();
                UUID uuid = null;

                try {
                    // When ANDROID_ID equals this constant it is not used as the seed; the
                    // telephony id or a random UUID is used instead.
                    if (!"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        String telephonyId = null;
                        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            // Holds the telephony id only as a seed.
                            telephonyId = getTelephonyId();
                        }
                        // nameUUIDFromBytes gives the same UUID for the same bytes, so a stable
                        // seed gives a stable suffix. The random UUID is used only when no
                        // telephony id is available.
                        uuid = telephonyId != null && telephonyId.length() != 0 ? UUID.nameUUIDFromBytes(telephonyId.getBytes("utf8")) : UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    // Rethrows the checked encoding exception unchecked, so the constructor
                    // declares no exception.
                    throw new RuntimeException(e);
                }

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                String devFingerPrint = "DENSITY: " + dm.densityDpi;
                devFingerPrint += ", PIXELS: " + dm.heightPixels + " x " + dm.widthPixels;
                devFingerPrint += ", BRAND: " + Build.BRAND;
                devFingerPrint += ", BOARD: " + Build.BOARD;
                devFingerPrint += ", Product: " + Build.PRODUCT;
                devFingerPrint += ", MODEL: " + Build.MODEL;
                devFingerPrint += ", MANUFACTURER: " + Build.MANUFACTURER;

                // The result is the fingerprint's MD5 string, an underscore, then the 36-character
                // UUID text.
                deviceId = Md5Utils.getMd5String(devFingerPrint) + "_" + uuid.toString();
                // commit writes synchronously, so the id is stored before the constructor returns.
                prefs.edit().putString(PREFS_KEY_DEVICE_ID, deviceId).commit();
            }
        }
    }

    /**
     * Same flow as the Context constructor. The differences: ANDROID_ID is read through the
     * activity's resolver, the telephony seed comes only from TelephonyManager.getDeviceId, and
     * the metrics come from the window manager's default display.
     */
    public DeviceId(Activity activity){

        if (deviceId != null)
            return;

        synchronized (DeviceId.class){
            if(deviceId != null) return;
            final SharedPreferences prefs = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
            final String id = prefs.getString(PREFS_KEY_DEVICE_ID, null);

            if (!TextUtils.isEmpty(id)) {
                deviceId = id;
            } else {
                final String rawAndroidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                final String androidId = rawAndroidId == null ? "" : rawAndroidId;
                UUID uuid = null;

                try {
                    if (!"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        final String devId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        uuid = devId!= null && devId.length() != 0 ? UUID.nameUUIDFromBytes(devId.getBytes("utf8")) : UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                String devFingerPrint = "DENSITY: " + dm.densityDpi;
                devFingerPrint += ", PIXELS: " + dm.heightPixels + " x " + dm.widthPixels;
                devFingerPrint += ", BRAND: " + Build.BRAND;
                devFingerPrint += ", BOARD: " + Build.BOARD;
                devFingerPrint += ", Product: " + Build.PRODUCT;
                devFingerPrint += ", MODEL: " + Build.MODEL;
                devFingerPrint += ", MANUFACTURER: " + Build.MANUFACTURER;
                deviceId = Md5Utils.getMd5String(devFingerPrint) + "_" + uuid.toString();
                prefs.edit().putString(PREFS_KEY_DEVICE_ID, deviceId).commit();
            }
        }

    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(){
        String androidId =  Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    @SuppressLint({"HardwareIds"})
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static String getTelephonyId(){
        TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        String str = tm.getDeviceId();
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        str = tm.getImei();
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        str = tm.getMeid();
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * Returns the shared static id, which is set once any constructor has returned normally.
     */
    public String getDeviceId2() {
        return deviceId;
    }
}
