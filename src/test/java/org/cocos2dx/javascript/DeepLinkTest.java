/*
 * Checks DeepLink.shareRoomCode under Robolectric: a share goes out as a chooser that wraps a text
 * ACTION_SEND, and the shared link carries the user id and the JSON data. The WhatsApp path first
 * needs the com.whatsapp package installed. Data that is not JSON starts nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private Intent sharedIntent() {
        // The share is expected to start a chooser, and the real intent is wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesAnInviteLinkThroughTheChooser() {
        DeepLink.shareRoomCode("Join", "Room", "42", "{\"room\":\"AB12\"}", false);

        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The link text is URL-decoded before the checks, so the JSON can be matched as written.
        String link = URLDecoder.decode(send.getStringExtra(Intent.EXTRA_TEXT), StandardCharsets.UTF_8);
        assertTrue(link, link.contains("user/42"));
        // The data argument must appear in the link unchanged once decoded.
        assertTrue(link, link.contains("{\"room\":\"AB12\"}"));
    }

    @Test
    public void onWhatsAppNeedsWhatsAppInstalled() {
        DeepLink.shareRoomCode("Join", "Room", "42", "{}", true);
        // Without the package installed, only a toast is shown and no activity is started.
        assertEquals("Whatsapp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp in the shadow package manager lets the second
        // share go out.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        DeepLink.shareRoomCode("Join", "Room", "42", "{}", true);
        // The wrapped intent is aimed at that package.
        assertEquals("com.whatsapp", sharedIntent().getPackage());
    }

    @Test
    public void dataThatIsNotJsonSharesNothing() {
        DeepLink.shareRoomCode("Join", "Room", "42", "room AB12", false);

        // Data that is not JSON starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
