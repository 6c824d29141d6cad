// Stand-in for the Play store's billing service. It never sells anything: a buy request answers
// that the user cancelled, or that the item is already owned where it holds a purchase of it.
// It holds a purchase only where a test's own call to give() puts one; consuming removes it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.HashMap;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final HashMap<String, String> heldTokens = new HashMap<>();

    public void give(String sku, String purchaseToken) {
        heldTokens.put(purchaseToken, sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", heldTokens.containsValue(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return heldTokens.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
