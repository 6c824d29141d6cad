/*
 * Binds to the Play billing service and takes purchases through it. Initialize starts the bind,
 * but _service is set only when the connection callback arrives, so Purchase fails at once until
 * then. Purchase asks the service for a buy intent and launches it with request code 10001. The
 * host must pass the activity result for that code to handleActivityResult, which parses the
 * purchase JSON, stores its token by order id and reports to the manager. Complete later takes
 * that token out and consumes it, and Destroy unbinds.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Google Play in-app billing (version 3) for InAppPurchaseManager. The buy screen answers through
 * handleActivityResult, and each result goes back through the manager's on* methods. A successful
 * purchase is kept by order id until Complete consumes it.
 */
public class GooglePurchase
{
    private static final int API_VERSION = 3;
    private static final int REQUEST_CODE = 10001;
    private static final int RESPONSE_OK = 0;
    /**
     * Purchase turns this service answer into a restore instead of a failure.
     */
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    private Activity _activity;
    private InAppPurchaseManager _manager;
    private IInAppBillingService _service;
    private boolean _bound = false;
    /**
     * Maps order id to purchase token. handleActivityResult fills it and Complete drains it; a
     * repeated order id overwrites the earlier token.
     */
    private HashMap<String, String> _purchaseTokens = new HashMap<String, String>();

    private ServiceConnection _connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            _service = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            _service = null;
        }
    };

    public GooglePurchase(Activity activity, InAppPurchaseManager manager)
    {
        _activity = activity;
        _manager = manager;
    }

    public void Initialize()
    {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns whether the bind was started, and Destroy unbinds only in that case.
        // _service stays null until onServiceConnected runs.
        _bound = _activity.bindService(intent, _connection, Context.BIND_AUTO_CREATE);
    }

    public void Purchase(String pID, String uID)
    {
        if (_service == null)
        {
            System.out.println("billing service not connected");
            _manager.onPurchaseFailure();
            return;
        }

        try
        {
            // The last argument goes to the store as the developer payload and comes back inside
            // the purchase JSON.
            Bundle buy = _service.getBuyIntent(API_VERSION, _activity.getPackageName(), pID, "inapp", uID);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == RESPONSE_ITEM_ALREADY_OWNED)
            {
                _manager.onPurchaseRestore();
            }
            else if (response != RESPONSE_OK)
            {
                System.out.println("buy intent refused : " + response);
                _manager.onPurchaseFailure();
            }
            else
            {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The outcome arrives in the activity's onActivityResult under REQUEST_CODE, not
                // here. The fill-in intent and all flags are empty.
                _activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            }
        }
        catch (RemoteException | IntentSender.SendIntentException e)
        {
            System.out.println(e.toString());
            _manager.onPurchaseFailure();
        }
    }

    public void Complete(String orderID)
    {
        // The token is removed even when the service is gone, so this map lets an order be
        // consumed at most once.
        String token = _purchaseTokens.remove(orderID);
        if (token == null || _service == null)
            return;

        try
        {
            int response = _service.consumePurchase(API_VERSION, _activity.getPackageName(), token);
            System.out.println("consume " + orderID + " : " + response);
        }
        catch (RemoteException e)
        {
            System.out.println(e.toString());
        }
    }

    public void Destroy()
    {
        if (_bound)
        {
            _activity.unbindService(_connection);
            _bound = false;
        }
        // Unbinding does not call onServiceDisconnected, so the reference is dropped here by hand.
        _service = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE)
            return false;

        // A missing RESPONSE_CODE extra counts as OK. A cancelled screen, null data or any other
        // code falls through to the failure report below.
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", RESPONSE_OK) == RESPONSE_OK)
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData != null && signature != null)
            {
                try
                {
                    JSONObject purchase = new JSONObject(purchaseData);
                    String orderID = purchase.getString("orderId");
                    // The token is stored before the manager is told, so a Complete made during
                    // onPurchaseSuccess already finds it.
                    _purchaseTokens.put(orderID, purchase.getString("purchaseToken"));
                    _manager.onPurchaseSuccess(orderID, purchase.getString("productId"), purchaseData, signature, purchase.getLong("purchaseTime"));
                    return true;
                }
                catch (JSONException e)
                {
                    // Malformed or incomplete purchase JSON ends here and is reported as a failure
                    // below.
                    System.out.println(e.toString());
                }
            }
        }

        _manager.onPurchaseFailure();
        // Returns true for every result with this request code, success or not, so the caller does
        // not hand it to other handlers.
        return true;
    }
}
