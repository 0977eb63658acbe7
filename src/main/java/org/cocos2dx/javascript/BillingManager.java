/*
 * Runs in-app purchases through the Play Billing client and reports their results to the
 * JavaScript PurchaseManager. The public calls purchase, consume and queryPurchases all go through
 * executeServiceRequest, which runs the work at once when connected, or opens a connection first
 * and runs it once setup reports OK. New and queried purchases both end in onPurchasesUpdated.
 * There, a purchase whose signature fails the check is consumed and sent to onFailure, and one
 * that passes is sent to verify. All state is static and shared: one client and one connected
 * flag.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class BillingManager {

    /**
     * Built lazily by startServiceConnection and reused by every later connection attempt, so its
     * purchase listener is attached only once.
     */
    private static BillingClient mBillingClient;
    /**
     * Becomes true only when setup answers OK, and becomes false on disconnect or onDestroy;
     * executeServiceRequest reads it to decide whether to reconnect before running work.
     */
    private static boolean mIsServiceConnected;

    /**
     * Connects early with no follow-up work, so later requests usually find the flag already set.
     */
    static void onCreate() {
        startServiceConnection(null);
    }

    /**
     * The connection is ended and the client dropped only when it reports ready, but the flag is
     * cleared in every case, so the next request starts a new connection.
     */
    static void onDestroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        mIsServiceConnected = false;
    }

    /**
     * With no current activity nothing happens and executeOnSuccess is lost. Any setup code other
     * than OK also leaves the flag false and the runnable is never run.
     */
    private static void startServiceConnection(final Runnable executeOnSuccess) {
        final Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            if (mBillingClient == null) {
                mBillingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                        // A null purchase list is ignored, so nothing reaches JavaScript for that
                        // update.
                        if (purchases != null) {
                            if (responseCode == BillingClient.BillingResponse.OK) {
                                BillingManager.onPurchasesUpdated(purchases);
                            } else {
                                // On a non-OK response, each SKU in the returned list is reported
                                // to JavaScript as a failure.
                                for (Purchase purchase : purchases) {
                                    onFailure(purchase.getSku());
                                }
                            }
                        }
                    }
                }).build();
            }

            // Called for every request made while disconnected, even when the client already
            // exists.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        mIsServiceConnected = true;

                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    mIsServiceConnected = false;
                }
            });
        }
    }

    /**
     * When isFinance is true the work is posted to the UI thread; when false it runs on the
     * caller's thread. While disconnected, the runnable becomes the success action of a new
     * connection, so it runs later or not at all. For example, purchase("x") while disconnected
     * posts startServiceConnection(runnable) to the UI thread, and launchBillingFlow runs only
     * after setup reports OK.
     */
    private static void executeServiceRequest(final Runnable runnable, boolean isFinance) {
        if (mIsServiceConnected) {
            if (isFinance) {
                final Activity activity = Cocos2dxHelper.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(runnable);
                }
            } else {
                runnable.run();
            }
        } else {
            if (isFinance) {
                final Activity activity = Cocos2dxHelper.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startServiceConnection(runnable);
                        }
                    });
                }
            } else {
                startServiceConnection(runnable);
            }
        }
    }

    /**
     * Valid purchases are not consumed here; that happens only if consume is later called with
     * their SKU.
     */
    private static void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                consumeAsync(purchase.getPurchaseToken());
                onFailure(purchase.getSku());
            } else {
                verify(purchase.getSku(), purchase.getOrderId(), purchase.getSignature(), purchase.getPurchaseToken(), purchase.getOriginalJson());
            }
        }
    }

    /**
     * Starts a one-time INAPP purchase. The result comes back through the client's purchase
     * listener, not through this call.
     */
    public static void purchase(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();

                Activity activity = Cocos2dxHelper.getActivity();
                if (activity != null) {
                    mBillingClient.launchBillingFlow(activity, purchaseParams);
                }
            }
        }, true);
    }

    /**
     * Consumes every owned INAPP purchase whose SKU equals skuId. No outcome is reported, because
     * consumeAsync ignores the response.
     */
    public static void consume(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (mBillingClient != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
                    for (Purchase purchase : result.getPurchasesList()) {
                        if (purchase.getSku().equals(skuId)) {
                            consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Sends owned INAPP purchases down the same path as new ones, so any purchase not yet consumed
     * is passed to JavaScript verify again.
     */
    public static void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                onQueryPurchasesFinished(mBillingClient.queryPurchases(BillingClient.SkuType.INAPP));
            }
        }, true);
    }

    /**
     * Runs on the caller's thread, or after a reconnect. The consume response is ignored.
     */
    private static void consumeAsync(final String purchaseToken) {
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {}
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        }, false);
    }

    private static void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Results that are not OK are dropped without notifying JavaScript.
        if (mBillingClient != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
            onPurchasesUpdated(result.getPurchasesList());
        }
    }

    private static boolean verifyValidSignature(String originalJson, String signature) {
        boolean success;

        // An IOException from the check counts as an invalid signature.
        try {
            success = Security.verifyPurchase(convert("", 1289), originalJson, signature);
        } catch (IOException ioe) {
            success = false;
        }

        return success;
    }

    /**
     * XORs each char with key; the compound assignment keeps only the low 16 bits. Applying it
     * twice with the same key gives back the input.
     */
    private static String convert(String message, int key) {
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= key;
        return String.valueOf(chars);
    }

    // Escapes backslashes and single quotes so the value stays inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Calls JavaScript verify(sku, order, signature, token, json) on the GL thread, as every
     * bridge call in this class does, and escapes each argument.
     */
    private static void verify(final String sku, final String order, final String sig, final String token, final String json) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var purchaseManager = require('PurchaseManager');purchaseManager.getInstance()." +
                        "verify('" + escapeJs(sku) + "', '" + escapeJs(order) + "', '" + escapeJs(sig) + "', '" + escapeJs(token) + "', '" + escapeJs(json) + "');");
            }
        });
    }

    /**
     * Reports one failed SKU to JavaScript on the GL thread.
     */
    private static void onFailure(final String sku) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var purchaseManager = require('PurchaseManager');purchaseManager.getInstance()." +
                        "onFailure('" + escapeJs(sku) + "');");
            }
        });
    }
}
