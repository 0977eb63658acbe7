/*
 * Checks Device's helpers against Robolectric shadows: the device id comes from ANDROID_ID or,
 * when that is empty, from a random UUID. Connectivity follows the active network info. Vibration
 * lasts 600 ms, and the client version is the manifest's versionCode.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void deviceIdIsAndroidIdOrElseARandomUuid() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A non-empty ANDROID_ID is returned as it is.
        assertEquals("a1b2c3", Device.getDeviceId());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With ANDROID_ID empty, a UUID is expected instead.
        String id = Device.getDeviceId();
        // The round trip through UUID.fromString matches only when id is already a UUID in its
        // canonical form.
        assertEquals(id, UUID.fromString(id).toString());
    }

    @Test
    public void isConnectedFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Device.isConnected());

        // A connected Wi-Fi network, available, makes isConnected true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Device.isConnected());
    }

    @Test
    public void playVibrationVibratesFor600Ms() {
        Device.playVibration();

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator reports the duration it was last asked for.
        assertEquals(600, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clientVersionIsTheManifestsVersionCode() {
        // The test expects the string "1", the versionCode of the manifest that the tests use.
        assertEquals("1", Device.getClientVersion());
    }
}
