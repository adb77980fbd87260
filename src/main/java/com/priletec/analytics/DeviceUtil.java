/*
 * Reads app and device facts for reports: package name, Android ID, version name, device and IMEI
 * identifiers, tablet size class, and a timestamp. Every read starts from getApplication, which
 * reaches the running Application by reflection on ActivityThread, so callers never pass a
 * Context. Identifier reads turn null into an empty string through text. The version and telephony
 * reads catch any exception, such as a missing permission, and return an empty string.
 */
package com.priletec.analytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 读取当前应用与设备的信息
 */
@SuppressLint("MissingPermission")
public class DeviceUtil {

    /**
     * 当前进程正在运行的 Application
     */
    public static Application getApplication() {
        try {
            // Any failure in the reflective lookup returns null; getPackageName, getAndroidId,
            // isTablet and telephony call this without catching.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName() {
        return getApplication().getPackageName();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return text(Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getVersionName() {
        try {
            Application app = getApplication();
            return text(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本次数据生成的时间（设备时钟）
     */
    public static String getCreateDate() {
        // The pattern gives local time with milliseconds and a numeric zone offset such as +0800,
        // and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    public static String getDeviceId() {
        try {
            return text(telephony().getDeviceId());
        } catch (Exception e) {
            // Android 10 起普通应用无权读取
            return "";
        }
    }

    public static boolean isTablet() {
        // Masking keeps only the size bits, so large and xlarge layouts count as tablets and small
        // and normal do not.
        return (getApplication().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 指定卡槽的 IMEI
     */
    public static String getIMEI(int slotIndex) {
        try {
            return text(telephony().getImei(slotIndex));
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
