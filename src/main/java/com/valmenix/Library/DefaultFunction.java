/*
 * Connects the game's native code to Android services. On construction it registers with native
 * code, starts IgawCommon tracking, and begins loading a banner, an interstitial and a rewarded
 * video ad. Most public methods post their work to a Handler bound to the constructing thread's
 * Looper, so SDK and view calls run on that thread rather than the caller's. Rewarded video
 * results go back to native code through nativeDefaultAdComplete: true on a reward, false on
 * failure. A reward or a failed show each start a new load. The static _this and _activity fields
 * point at the latest instance and its activity.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;

import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.valmenix.rainyday3.R;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.jirbo.adcolony.AdColonyAdapter;
import com.unity3d.ads.android.UnityAds;

import java.util.Locale;

public class DefaultFunction implements RewardedVideoAdListener{
    /**
     * Set by the constructor; each new instance replaces the previous one.
     */
    public static DefaultFunction _this = null;
    public static Activity _activity = null;
    private Handler _handler = null;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    private AdView mAdView;

    public DefaultFunction(Activity act){
        _this = this;
        _activity = act;
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // every runnable posted below runs on that thread.
        _handler = new Handler();
        nativeDefaultFunctionInit();
        nativeDeviceInfoInit();

        IgawCommon.startApplication(act);
        // InitalizeBannerAd looks up R.id.ad_view in the activity, so the activity's content view
        // must already be set when this object is built.
        InitalizeBannerAd();
        InitVideoAd();
    }

    public void Resume(){
        // Starts a tracking session directly on the calling thread, while EventStart does the same
        // through the handler.
        UnityAds.changeActivity(_activity);
        IgawCommon.startSession(_activity);
    }

    public void Pause(){
        IgawCommon.endSession();
    }

    public void Destroy(){
        if(_handler != null){
            _handler = null;
        }
    }

    public void ExitGame(){
        _activity.finish();
    }

    public void OpenWeb(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _activity.startActivity(intent);
    }

    String _adName;
    String _userID;
    /**
     * Only stores the name and user id; nothing is requested or shown here.
     */
    public void ShowCrossAd(String name, String usrID){
        _adName = name;
        _userID = usrID;
    }

    public void EventStart(){
        _handler.post(new Runnable() {
            public void run() {
                IgawCommon.startSession(_activity);
            }
        });
    }

    public void EventExit(){
        _handler.post(new Runnable() {
            public void run() {
                IgawCommon.endSession();
            }
        });
    }

    /**
     * Each posted runnable sends the name it was posted with, so two calls before the handler runs
     * send both names. The same holds for EventActivity and EventBuy.
     */
    public void EventFirst(final String experienceName){
        _currentFirst = experienceName;
        _handler.post(new Runnable() {
            public void run() {
                IgawAdbrix.firstTimeExperience(experienceName);
            }
        });
    }

    public void EventActivity(final String retentionName){
        _currentActivity = retentionName;
        _handler.post(new Runnable() {
            public void run() {
                IgawAdbrix.retention(retentionName);
            }
        });
    }

    public void EventBuy(final String buyName){
        _currentBuy = buyName;
        _handler.post(new Runnable() {
            public void run() {
                IgawAdbrix.buy(buyName);
            }
        });
    }

    public String _msg, _yes, _no;
    /**
     * The three texts are kept in fields and read only when the runnable runs, so a second call
     * before it runs replaces the first call's texts, unlike the event methods above.
     */
    public void FinishBack(String msg, String yes, String no){
        _msg = msg;
        _yes = yes;
        _no = no;

        System.out.println("finish");
        _handler.post(new Runnable() {
            public void run() {
                System.out.println("finish1");
                // Each empty string gets a default label: for example FinishBack("", "OK", "")
                // shows "Exit" with buttons "OK" and "No".
                if(_msg.equals("")){
                    _msg = "Exit";
                }

                if(_yes.equals("")){
                    _yes = "Yes";
                }

                if(_no.equals("")){
                    _no = "No";
                }

                AlertDialog alert = new AlertDialog.Builder(_activity)
                        .setMessage(_msg)
                        .setPositiveButton(_yes, new AlertDialog.OnClickListener(){
                            public void onClick (DialogInterface dialog, int which)
                            {
                                // Yes sends the whole task to the background and then finishes the
                                // activity; No only closes the dialog.
                                _activity.moveTaskToBack(true);
                                _activity.finish();
                            }
                        })
                        .setNegativeButton(_no, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
            }
        });

    }
    /**
     * Tries three sources in order: the network country from TelephonyManager, then the
     * configuration locale's country, then the fixed "ZZ". For example, a network ISO of "kr"
     * returns "KR"; an empty network ISO with a locale country of "jp" returns "JP"; both empty
     * returns "ZZ".
     */
    public String GetCountryCode(){
        TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null)
        {
            String curCode = tm.getNetworkCountryIso().toUpperCase();
            if (curCode != null && curCode.length() != 0)
            {
                return curCode;
            }
        }

        Locale curLocale = _activity.getResources().getConfiguration().locale;
        if (curLocale != null)
        {
            String curLocaleCode = curLocale.getCountry().toUpperCase();
            if (curLocaleCode != null && curLocaleCode.length() != 0)
            {
                return curLocaleCode;
            }
        }

        // 정변 가져오기 실패.
        return "ZZ";
    }

    public int dpToPx(int dp) {
        final float scale = _activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds halves up: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, cast to 5; 10 dp at 1.5 gives 15.5, cast to 15.
        return (int) (dp * scale + 0.5f);
    }
    public void InitalizeBannerAd(){
        MobileAds.initialize(_activity, "YOUR_ADMOB_APP_ID");

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mAdView = (AdView) _activity.findViewById(R.id.ad_view);
        mAdView.loadAd(adRequest);
        // The banner starts loading at once but is hidden through a posted runnable; ViewBannerAd
        // makes it visible later.
        HideBannerAd();

        mInterstitialAd = new InterstitialAd(_activity);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // The interstitial is loaded only here, and ViewFullAd shows it only if this load has
        // finished.
        mInterstitialAd.loadAd(adRequest);
    }

    public void ViewFullAd(){
        _handler.post(new Runnable() {
            public void run() {
                // When the interstitial isn't loaded, the call does nothing and nothing is
                // reported back.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }
            }
        });
    }

    public void ViewBannerAd(){
        _handler.post(new Runnable() {
            public void run() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void HideBannerAd(){
        _handler.post(new Runnable() {
            public void run() {
                mAdView.setVisibility(View.GONE);
            }
        });
    }

    public void InitVideoAd(){
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(_activity);
        mRewardedVideoAd.setRewardedVideoAdListener(this);


        Bundle extras = new Bundle();
        // The same extras bundle is attached for each of the three mediation adapters, so they all
        // receive one "_noRefresh" flag.
        extras.putBoolean("_noRefresh", true);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdColonyAdapter.class,extras)
                .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                .addNetworkExtrasBundle(ApplovinAdapter.class, extras)
                .build();
        // The outcome arrives through this object's listener methods: onRewarded on success,
        // onRewardedVideoAdFailedToLoad on a failed load.
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
    }

    public void ViewVideoAd(){
        System.out.println("view video");
        _handler.post(new Runnable() {
            public void run() {
                int cnt = 0;
                while(!mRewardedVideoAd.isLoaded()){
                    try{
                        wait(1000);
                        cnt++;
                        if(cnt >= 4){
                            break;
                        }
                    }
                    catch(Exception e){
                        System.out.println(e.toString());
                        break;
                    }
                }
                // If no ad is loaded, native code gets false and a new load starts, so a later
                // ViewVideoAd call can find one ready.
                if(mRewardedVideoAd.isLoaded()){
                    System.out.println("view video show");
                    mRewardedVideoAd.show();
                }else{
                    System.out.println("view video fail");
                    nativeDefaultAdComplete(false);
                    InitVideoAd();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }


    @Override
    public void onRewarded(RewardItem reward) {
        // Reports success to native code, then starts the next load for the following ViewVideoAd.
        nativeDefaultAdComplete(true);
        InitVideoAd();
        // Reward the user.
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Reports failure without retrying; the next load starts only when ViewVideoAd finds no ad
        // loaded.
        nativeDefaultAdComplete(false);
    }

    /**
     * Hold the last names passed to EventFirst, EventActivity and EventBuy.
     */
    String _currentFirst;
    String _currentActivity;
    String _currentBuy;
    // Native Function
    private native void nativeDefaultFunctionInit();
    private native void nativeDeviceInfoInit();
    private native void nativeDefaultAdComplete(boolean isComplete);
}
