/*
 * Exercises BillingManager against AppActivity under Robolectric, using a BillingClient that
 * records owned purchases and logs its calls under its tag. Messages sent to the game's script are
 * read from the log under the bridge's tag after the main looper is idled, so posted work has run
 * before the check.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Returns the messages logged under tag, in the order they were logged.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What the Java side has said to the game's script, once the GL thread has run. */
    static List<String> game() {
        // Idling the main looper runs the work posted to it before the bridge's logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    private static void own(String sku, String token) throws JSONException {
        // Registers an owned purchase whose JSON carries the sku and token, with a fixed Base64
        // signature.
        BillingClient.addOwnedPurchase(new Purchase(
                "{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl"));
    }

    private List<String> ownedSkus() {
        List<String> skus = new ArrayList<>();
        // Each call builds a new client and returns the skus of the in-app purchases it reports as
        // owned.
        for (Purchase purchase : BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            skus.add(purchase.getSku());
        }
        return skus;
    }

    @Test
    public void purchaseLaunchesTheFlowOnTheUiThreadAndUnpaidTellsTheGameNothing() throws InterruptedException {
        Thread gameThread = new Thread(() -> BillingManager.purchase("gems"));
        gameThread.start();
        gameThread.join();
        // Called from a separate thread: right after join, nothing has been launched yet.
        assertEquals(List.of(), logs(BillingClient.TAG));

        assertEquals(List.of(), game());
        // Once the main looper has run, the flow is launched once for the sku, and the game has
        // received nothing.
        assertEquals(List.of("launchBillingFlow sku=gems type=inapp"), logs(BillingClient.TAG));
    }

    @Test
    public void consumeConsumesOnlyThatProductsPurchase() throws JSONException {
        own("gems", "token-gems");
        own("coins", "token-coins");

        // Both products are owned; only the purchase for "gems" is expected to be consumed.
        BillingManager.consume("gems");

        assertTrue(ownedSkus().contains("coins"));
        assertTrue(!ownedSkus().contains("gems"));
    }

    @Test
    public void queryPurchasesConsumesAPurchaseThatFailsTheSignatureCheckAndReportsIt() throws JSONException {
        // The apostrophe in the sku checks the escaping of the script; the test expects the fixed
        // signature to fail the check.
        own("o'gems", "token-bad");

        BillingManager.queryPurchases();

        assertTrue(ownedSkus().isEmpty());
        // The failed purchase is consumed, and the sku reaches the script as 'o\'gems', with the
        // apostrophe escaped inside the quoted string.
        assertTrue(game().contains("var purchaseManager = require('PurchaseManager');purchaseManager.getInstance().onFailure('o\\'gems');"));
    }
}
