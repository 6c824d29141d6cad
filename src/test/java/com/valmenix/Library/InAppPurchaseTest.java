/*
 * Drives InAppPurchaseManager against InAppBillingStandIn, which is bound as the Play billing
 * service. It covers buy requests that fail or restore, buying with no service, and the buy
 * screen's result with consuming on Complete. It also covers bad results and unbinding on release.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.valmenix.nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class InAppPurchaseTest extends GameHarness {
    private static final String PURCHASE = "{\"orderId\":\"order1\",\"productId\":\"gems\",\"purchaseTime\":1700000000000,"
            + "\"purchaseToken\":\"token1\",\"developerPayload\":\"user1\"}";
    private InAppBillingStandIn store;

    @Override
    protected void beforeLaunch() {
        // Registered before launch because the activity starts the billing bind in onCreate.
        store = new InAppBillingStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private void buy() {
        NativeGame.clear();
        activity._purchaseManager.BuyProduct("gems", "user1");
        idle();
    }

    private static Intent result(String data) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "sig");
    }

    @Test
    public void buyingFromTheStoreFailsOrRestores() {
        buy();
        // With nothing owned, buying ends in failure. Once gems is given, the already-owned answer
        // becomes a restore.
        assertEquals(Arrays.asList("nativePurchaseCallbackFailure()"), calls());
        store.give("gems", "token0");
        buy();
        assertEquals(Arrays.asList("nativePurchaseCallbackRestore()"), calls());
    }

    @Test
    public void buyingWithoutAServiceFails() {
        // Null clears the binding, so the new manager's service never connects and the buy fails
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
        activity._purchaseManager.release();
        activity._purchaseManager = new InAppPurchaseManager(activity, InAppPurchaseManager.STORE_TYPE_GLOBAL);
        activity._purchaseManager.Initialize();
        idle();
        buy();
        assertEquals(Arrays.asList("nativePurchaseCallbackFailure()"), calls());
    }

    @Test
    public void buyScreenResultIsReportedAndCompleteConsumes() {
        InAppPurchaseManager manager = activity._purchaseManager;
        // Request code 10001 is claimed. The callback carries order id, product id, raw JSON,
        // signature and purchase time.
        assertTrue(manager.handleActivityResult(10001, Activity.RESULT_OK, result(PURCHASE)));
        assertEquals(Arrays.asList("nativePurchaseCallbackSuccess(order1, gems, " + PURCHASE + ", sig, 1700000000000)"), calls());

        store.give("gems", "token1");
        // Complete consumes token1, so gems is no longer owned and the next buy fails instead of
        // restoring.
        manager.Complete("order1");
        idle();
        buy();
        assertEquals(Arrays.asList("nativePurchaseCallbackFailure()"), calls());
    }

    @Test
    public void badBuyScreenResultsFail() {
        InAppPurchaseManager manager = activity._purchaseManager;
        // A cancel with null data, truncated JSON and response code 6 each report failure and are
        // still claimed.
        assertTrue(manager.handleActivityResult(10001, Activity.RESULT_CANCELED, null));
        assertTrue(manager.handleActivityResult(10001, Activity.RESULT_OK, result("{\"orderId\":")));
        assertTrue(manager.handleActivityResult(10001, Activity.RESULT_OK, result(PURCHASE).putExtra("RESPONSE_CODE", 6)));
        assertEquals(Arrays.asList("nativePurchaseCallbackFailure()", "nativePurchaseCallbackFailure()", "nativePurchaseCallbackFailure()"), calls());

        NativeGame.clear();
        // Any other request code is not claimed and reaches no callback.
        assertFalse(manager.handleActivityResult(0, Activity.RESULT_OK, result(PURCHASE)));
        assertEquals(0, calls().size());
    }

    @Test
    public void releaseUnbinds() {
        activity._purchaseManager.release();
        // release unbinds exactly the one billing connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
