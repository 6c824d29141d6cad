/*
 * Routes purchase requests from native code to a GooglePurchase instance and relays its results
 * back through native callbacks. Both store types use the same GooglePurchase; any other type
 * leaves _google null, so Initialize and the posted purchase steps do nothing. BuyProduct and
 * Complete store their arguments in fields and post the actual call to a Handler bound to the
 * constructing thread's looper, so the request runs there later.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class InAppPurchaseManager
{
    public static final int STORE_TYPE_KOREA  = 1;
    public static final int STORE_TYPE_GLOBAL = 2;

    public boolean _check;

    public String _pID     = "";
    public String _uID     = "";
    public String _orderID = "";

    /**
     * Defaults to Korea, but the constructor always overwrites it.
     */
    public int _storeType = STORE_TYPE_KOREA;

    private Activity _main;

    public GooglePurchase  _google;

    /**
     * Created in the constructor on the calling thread, which therefore needs a Looper.
     */
    private Handler        _purchaseHandler;

    public InAppPurchaseManager(Activity main, int storeType)
    {
        _main = main;

        _storeType = storeType;

        _purchaseHandler = new Handler();

        switch (_storeType)
        {
            case STORE_TYPE_KOREA:
            case STORE_TYPE_GLOBAL:

                _google = new GooglePurchase(_main, this);
                break;
        }

        // Native is told the store type only after the purchase object exists.
        nativePurchaseInit(storeType);
    }

    public void Initialize()
    {
        switch (_storeType)
        {
            case STORE_TYPE_KOREA:
            case STORE_TYPE_GLOBAL:

                _google.Initialize();
                break;
        }
    }

    public void BuyProduct(String pID, String uID)
    {
        _pID = pID;
        _uID = uID;

        // The runnable reads _pID and _uID when it runs, so it uses the values from the latest
        // call.
        _purchaseHandler.post(new Runnable()
        {
            public void run()
            {
                switch (_storeType)
                {
                    case STORE_TYPE_KOREA:
                    case STORE_TYPE_GLOBAL:
                        _google.Purchase(_pID, _uID);
                        break;
                }
            }
        });
    }

    public void Complete(String orderID)
    {
        _orderID = orderID;

        _purchaseHandler.post(new Runnable()
        {
            public void run()
            {
                switch (_storeType)
                {
                    case STORE_TYPE_KOREA:
                    case STORE_TYPE_GLOBAL:
                        _google.Complete(_orderID);
                        break;
                }
            }
        });
    }

    public void release()
    {
        // Dropping the handler and destroying the purchase object end the manager, and later calls
        // find these fields null.
        if (_purchaseHandler != null)
        {
            _purchaseHandler = null;
        }

        if (_google != null)
        {
            _google.Destroy();
            _google = null;
        }
    }

    // Activity 클래스 수행 메소드들
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return _google.handleActivityResult(requestCode, resultCode, data);
    }

    // 인앱 요청 성공
    public void onPurchaseSuccess(String orderID, String productID, String originData, String encryData, long date)
    {
        System.out.println("purchase time : "+date);
        // The purchase time reaches native as its decimal text, so for example 1500 becomes
        // "1500".
        String time = String.valueOf(date);

        nativePurchaseCallbackSuccess(orderID, productID, originData, encryData, time);
    }

    // 인앱 복귀 요청 성공
    public void onPurchaseRestore()
    {
        System.out.println("!!!!!!!!!!!!!Purchase restore!!! jni return!!!!");
        nativePurchaseCallbackRestore();
    }

    // 인앱 요청 실패
    public void onPurchaseFailure()
    {
        nativePurchaseCallbackFailure();
    }

    // JAVA to C++ Bridge
    private native void nativePurchaseInit(int storeType);
    private native void nativePurchaseCallbackSuccess(String orderID, String productID, String originData, String encryData, String time);
    private native void nativePurchaseCallbackRestore();
    private native void nativePurchaseCallbackFailure();
    private native void nativePurchaseCallbackComplete(String itemType, String orderId);
}
