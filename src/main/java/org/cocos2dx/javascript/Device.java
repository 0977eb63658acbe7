/*
 * Static device helpers for the game: device id, network state, vibration and app version code.
 * Each reads the current activity from Cocos2dxHelper. Each returns a fallback value instead of
 * failing, except getDeviceId, which has no guard.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Device {

    public static String getDeviceId() {
        Activity activity = Cocos2dxHelper.getActivity();

        // Returns the system ANDROID_ID for this device.
        String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // When the id is null or empty, a new random UUID is made on each call, so this fallback
        // id differs from call to call.
        if ("".equals(deviceId) || deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }

    public static boolean isConnected() {
        // Defaults to true, so a missing activity or a caught exception reports the device as
        // connected. Only a null ConnectivityManager or an active network that is absent or not
        // connecting gives false.
        boolean isConnected = true;

        Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // A network that is still connecting counts as connected.
                    isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                } else {
                    isConnected = false;
                }
            } catch (Exception e) {}
        }

        return isConnected;
    }

    public static void playVibration() {
        Activity activity = Cocos2dxHelper.getActivity();

        if (activity != null) {
            try {
                Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null & v.hasVibrator()) {
                    // Vibrates for 600 ms.
                    v.vibrate(600);
                }
            } catch (Exception e) {
                Log.e("VibratorError", e.getMessage());
            }
        }
    }

    /**
     * Returns the package versionCode as a string, or "1" when the lookup throws.
     */
    public static String getClientVersion()
    {
        Activity activity = Cocos2dxHelper.getActivity();

        String versionCode = "1";
        try
        {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo pInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
        }
        catch (Exception e)
        {
            Log.e("ClientVersionError", e.getMessage());
        }

        return versionCode;
    }
}
