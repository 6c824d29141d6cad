/*
 * Hosts the native game engine on a GL surface. The constructor passes the APK path and data
 * directory to native code and turns the device locale into numeric country and language codes for
 * it. It then sets an RGBA 8888 EGL config with a 16-bit depth buffer and an 8-bit stencil buffer
 * and installs a GameRenderer. Touches are forwarded to native code in batches, each opened by
 * nativeDefaultTouchStart with a phase and closed by nativeDefaultTouchEnd. Pause and Resume keep
 * the renderer's _pause flag in step with the native pause state, and the static _thisView lets
 * StaticPause reach the last constructed view.
 */
package com.valmenix.Library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.valmenix.rainyday3.GameActivity;

public class GameGLSurfaceView extends GLSurfaceView {
	public static final int CountryCodeNULL = 0;
	public static final int CountryCodeKR = 1;
	public static final int CountryCodeUS = 2;
	public static final int CountryCodeJP = 3;
	public static final int CountryCodeCN = 4;
	public static final int CountryCodeTW = 5;
	public static final int CountryCodeTH = 6;
	public static final int CountryCodeGM = 7;
	public static final int CountryCodeFR = 8;
	public static final int CountryCodeIT = 9;
	public static final int CountryCodeOTHER = 99;
	
	public static final int LanguageCodeNULL = 0;
	public static final int LanguageCodeKR = 1;
	public static final int LanguageCodeUS = 2;
	public static final int LanguageCodeJP = 3;
	public static final int LanguageCodeCN_SC = 4;
	public static final int LanguageCodeCN_TW = 5;
	public static final int LanguageCodeTH = 6;
	public static final int LanguageCodeGM = 7;
	public static final int LanguageCodeFR = 8;
	public static final int LanguageCodeIT = 9;
	public static final int LanguageCodeOTHER = 99;
	
	/**
	 * Build.VERSION.SDK holds the API level as a string; it is parsed once, when the class loads.
	 */
	private static final int ANDROID_SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);
	
	public static GameGLSurfaceView _thisView = null;
	
	boolean downCount = false;
	
	float downX = 0;
	float downY = 0;
	
    Activity _activity = null;
	GameRenderer _renderer = null;
	@SuppressLint("NewApi")
	public GameGLSurfaceView(Activity activity) {
        super(activity);
        
        _activity = activity;
        
        PackageManager packMgmr =  activity.getPackageManager();
        ApplicationInfo appInfo = null;
        try{
        	appInfo = packMgmr.getApplicationInfo(activity.getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e){
        	e.printStackTrace(); 
        	// Without the application info there is no APK path for native init, so construction
        	// stops here.
        	throw new RuntimeException("Unable to locate assets, aborting...");
        }
        
        String apkFilePath = appInfo.sourceDir;
        String apkDataDir = appInfo.dataDir;
		nativeDefaultInit(apkFilePath, apkDataDir);

        
        // Setting CountryCode & LanguageCode
		int _countryCode;
		int _languageCode;
		
		// Each check is a substring test and the first match wins; any other country, for example
		// "FR", maps to CountryCodeUS.
		String country = activity.getResources().getConfiguration().locale.getCountry();
		System.out.println("country : " + country);
		if(country.indexOf("KR") >= 0)
			_countryCode = CountryCodeKR;
		else if(country.indexOf("JP") >= 0)
			_countryCode = CountryCodeJP;
		else if(country.indexOf("CN") >= 0)
			_countryCode = CountryCodeCN;
		else if(country.indexOf("TW") >= 0)
			_countryCode = CountryCodeTW;
		else 
			_countryCode = CountryCodeUS;
		nativeSetCountryCode(_countryCode);

		
		String lang = activity.getResources().getConfiguration().locale.getLanguage();
		System.out.println("lang : " + lang);
		// Chinese is split by the country code chosen above: "zh" with country "TW" gives
		// LanguageCodeCN_TW, while "zh" with "CN" or "HK" gives LanguageCodeCN_SC, since HK falls
		// to CountryCodeUS. Any language not matched, such as "fr", gives LanguageCodeUS.
		if(lang.indexOf("ko") >= 0)
			_languageCode = LanguageCodeKR;
		else if(lang.indexOf("ja") >= 0)
			_languageCode = LanguageCodeJP;
		else if(lang.indexOf("zh") >= 0){
			if(_countryCode == CountryCodeTW)
				_languageCode = LanguageCodeCN_TW;
			else
				_languageCode = LanguageCodeCN_SC;
		}
		else if(lang.indexOf("th") >= 0)
			_languageCode = LanguageCodeTH;
		else 
			_languageCode = LanguageCodeUS;
		nativeSetLanguageCode(_languageCode);
        
        
        // Keeping the EGL context across pauses needs API 11 (HONEYCOMB) or later; older versions
        // skip this call.
        if (ANDROID_SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
        	System.out.println("pause!!");
        	setPreserveEGLContextOnPause(true);
        }
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        _renderer = new GameRenderer(_activity);
        setRenderer(_renderer);
        System.out.println("surface view start");
        
        // Assigned last, so StaticPause must not be called until a view has been fully
        // constructed.
        _thisView = this;
    }
	
	public static void StaticPause(){
		_thisView.nativeDefaultPause();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// When touch is disabled the event is dropped, but true is still returned below, so the
		// event is consumed either way.
		if(GameActivity._thisActivity.enableTouch() == true){
			int action = event.getAction();
			
			switch(action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN :
				{
					nativeDefaultTouchStart(0);
					float x = event.getX();
					float y = event.getY();
					nativeDefaultTouch(x, y);
					nativeDefaultTouchEnd();
					break;
				}
					
				case MotionEvent.ACTION_POINTER_DOWN : 
					// The pointer index sits in the action's second byte: an action of 0x0105
					// masks to ACTION_POINTER_DOWN with index 1. The extra finger is reported as a
					// down batch holding only its own position.
					int index0 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int id0 = event.getPointerId(index0);
					try{
						float x = event.getX(index0);
						float y = event.getY(index0);
						nativeDefaultTouchStart(0);
						nativeDefaultTouch(x, y);
						nativeDefaultTouchEnd();
					}
					catch(Exception e){
						System.out.println(e);
						System.out.println("touch id : " + id0 + ", index : " + index0);
					}
					break;
					
				case MotionEvent.ACTION_UP :
				case MotionEvent.ACTION_CANCEL :
				{
					nativeDefaultTouchStart(2);
					float x = event.getX();
					float y = event.getY();
					nativeDefaultTouch(x, y);
					nativeDefaultTouchEnd();
					break;
				}
					
				case MotionEvent.ACTION_MOVE :
					nativeDefaultTouchStart(1);
					// A move batch carries the position of every pointer in the event, in
					// pointer-index order, between one start and one end.
					for(int i = 0; i < event.getPointerCount(); i++){
						nativeDefaultTouch(event.getX(i), event.getY(i));
					}
					nativeDefaultTouchEnd();
					break;
					
				case MotionEvent.ACTION_POINTER_UP :
					int index1 = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
					int id1 = event.getPointerId(index1);
					
					try{
						float x = event.getX(index1);
						float y = event.getY(index1);
						
						nativeDefaultTouchStart(2);
						nativeDefaultTouch(x, y);
						nativeDefaultTouchEnd();
					}
					catch(Exception e){
						System.out.println(e);
						System.out.println("touch id : " + id1 + ", index : " + index1);
					}
					break;
			}
		}
		return true;
	}
	
	public void Back(){
		nativeDefaultBack();
	}
	
	/**
	 * Not a View lifecycle callback; the owner must call it for nativeDefaultDone to run.
	 */
	public void onDestroy(){
		System.out.println("destroy glsurfaceview");
		nativeDefaultDone();
	}
	
	public void Pause(){
		// The flag is set before the native pause and cleared only after the native resume, so it
		// stays true for the whole time native code is paused.
		_renderer._pause = true;
		nativeDefaultPause();
	}
	
	public void Resume(){
		nativeDefaultResume();
		_renderer._pause = false;
	}
	
	
	// JNI functions
	private native void nativeDefaultInit(String apkFilePath, String dataPath);
	private native void nativeDefaultAccelerometer(float ax, float ay, float az);
	private native void nativeDefaultTouch(float x, float y);
	private native void nativeDefaultBack();
	private native void nativeDefaultDone();
	private native void nativeDefaultPause();
	private native void nativeDefaultResume();
	private native void nativeDefaultTouchStart(int index);  // 0 down, 1 move, 2 up
	private native void nativeDefaultTouchEnd();
	private native void nativeSetCountryCode(int code);
	private native void nativeSetLanguageCode(int code);
}
