/*
 * Hosts the cocos2d-x GL game view and connects the native game to Muneris ads, takeovers,
 * messages, in-app purchases and Facebook. onCreate registers this activity with the bridge
 * classes and dialog fragments, loads the layout, dims the system bars and starts the purchase
 * manager unless metadata disables it. Lifecycle callbacks are forwarded to Muneris and the GL
 * view, with pause and resume gated by m_bIsActive. A banner view kept in mAdView is added to
 * mMainView by onBannerLoaded and then shown, laid out or hidden on the UI thread according to
 * mBannerPosition. The listener callbacks pass their results on to MunerisBridge, and a Facebook
 * dialog's result bundle is turned into a JSON string first.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.animoca.billing.InAppPurchaseManager;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragment;
import com.velvovan.DCPortableGameClient.utility.AlertDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragment;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragmentHost;
import com.velvovan.DCPortableGameClient.utility.SysUtils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import muneris.android.core.Muneris;
import muneris.android.core.exception.MunerisException;
import muneris.android.core.messages.Message;
import muneris.android.core.plugin.Listeners.AdListener;
import muneris.android.core.plugin.Listeners.OffersListener;
import muneris.android.facebook.FacebookListener;
import muneris.android.iap.PurchaseCallback;
import muneris.android.social.Social;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class DCPortableGameClient extends Cocos2dxActivity
    implements AdListener, OffersListener, PurchaseCallback, FacebookListener, IMunerisBridgeAdHost, AlertDialogFragmentHost, LoadingDialogFragmentHost, IFacebookHost, Facebook.DialogListener
{
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * True only from an onResume that saw the screen on until the next onPause, so the Muneris and
	 * GL pause calls run once per real resume.
	 */
	private boolean m_bIsActive;
	/**
	 * Created in onCreate on the thread running it, so runOnMainThread posts to the main thread;
	 * it must not be called before onCreate, while this is still null.
	 */
	private Handler mHandler;
	/**
	 * A weak reference lets other code reach the activity without keeping it alive after it is
	 * destroyed.
	 */
	public static WeakReference<Activity> s_activityref;
	private RelativeLayout mMainView;
	/**
	 * The banner currently attached to mMainView; null until the first onBannerLoaded, and
	 * replaced by each later one.
	 */
	private View mAdView;
	private static final String DIALOG_TAG = "DIALOG";
	private static final String LOADING_TAG = "LOADING";
	/**
	 * Set only by showMunerisAds; while it is null, layout and hide take the bottom branch, since
	 * the value is not TOP.
	 */
	private BANNER_POSITION mBannerPosition;
	public void runOnMainThread (Runnable runnable){
		mHandler.post(runnable);
	}
	
	static {
	     // Loaded in the static initializer, so the libraries are present before any native method
	     // such as nativeOnWindowFocusChanged can be called; jansson goes before main.
	     System.loadLibrary("jansson");
	     System.loadLibrary("main");
	     
	}
	
    protected void onCreate(Bundle savedInstanceState){
        s_activityref = new WeakReference <Activity>(this);
        m_bIsActive = false;
        // Tells the native side that the window has no focus yet, before the base class sets
        // anything up.
        onWindowFocusChanged(false);
        
        mHandler = new Handler ();
        
        super.onCreate(savedInstanceState);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        DCAudioEngineBridge.setContext(this);
        
        // Registers this activity as host and listener with the bridge so that ad, offer,
        // takeover, message and Facebook events come back here.
        MunerisConfig.setContext(this);
        MunerisBridge.setAdHostActivity(this);
        MunerisBridge.setOffersListener(this);
        MunerisBridge.setTakeoverListener(this);
        MunerisBridge.setMessagesListener(this);
        MunerisBridge.setTargetActivity(this);
        MunerisBridge.setFacebookHostActivity(this);
        MunerisBridge.initOpenUDID();
        
        AlertDialogFragment.setHost(this);
        LoadingDialogFragment.setHost(this);
        
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        
        // Must run before setContentView below, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Muneris.onCreate(this);
        Muneris.addCallback(this);
        
        // Layout and view ids are looked up by name at run time, so they must exist under these
        // names in the package's resources.
        setContentView(getResources().getIdentifier("game_demo", "layout", getPackageName()));
                
        final View main_view = findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
                
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	// Whenever the system bars become fully visible again, low-profile mode is reapplied;
        	// on Honeycomb the flag is first reset to visible and then set to low profile.
        	main_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				
			public void onSystemUiVisibilityChange(int visibility) {
					
				if(visibility == View.SYSTEM_UI_FLAG_VISIBLE)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
								
				}
			});
        }
        
        // mMainView is kept only when the root is a RelativeLayout; otherwise it stays null and
        // the banner is never added or shown.
        if(RelativeLayout.class.isAssignableFrom(main_view.getClass()))
        {
        	mMainView = (RelativeLayout)main_view;
        }
        else
        {
        	mMainView = null;
        }

        // Get GLSurfaceView
        mGLView = (Cocos2dxGLSurfaceView) findViewById(getResources().getIdentifier("game_gl_surfaceview", "id", getPackageName()));
        // Gives the GL view the edit text that it uses for keyboard input.
        mGLView.setTextField((Cocos2dxEditText) findViewById(getResources().getIdentifier("textField", "id", getPackageName())));
        
        try {
        	// The purchase manager starts unless the metadata flag is true. If the metadata or the
        	// key is missing, the null either fails the lookup or fails unboxing at !value, and
        	// the catch starts the manager anyway; for example, flag true skips it and flag absent
        	// starts it.
        	ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
        	Boolean value = (Boolean) ai.metaData.get("disable.alexc.iap");
        	if(!value){
        		InAppPurchaseManager.sharedManager();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	InAppPurchaseManager.sharedManager();
        }
        
        // init sys utils
        SysUtils.setHostActivity(this);
    }
    
    public void setKeepScreenOn(boolean b){
    	// Applied to the surface holder, so the screen stays on only while the GL surface is
    	// shown.
    	mGLView.getHolder().setKeepScreenOn(b);
    }
    
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	// Every key press goes to the GL view, and its result decides whether the event counts as
    	// handled.
    	return mGLView.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
		Muneris.onRestart(this);
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        Muneris.onStart(this);
        
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	Muneris.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The guard stops a second pause when the last resume happened with the screen off.
        if (m_bIsActive) {
            m_bIsActive = false;
            Muneris.onPause(this);
            mGLView.onPause();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Low-profile mode is set again on each resume, since the system bars may have come back
    	// while the activity was away.
    	View main_view = findViewById(getResources().getIdentifier("main_layout", "id", getPackageName()));
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        	main_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        
        // Gives focus back to the main view so that key events reach the activity.
        main_view.requestFocus();
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the activity resumes while the screen is off, m_bIsActive stays false, and the GL
        // view and Muneris are not resumed until a later onResume.
        if (pm.isScreenOn()) {
            m_bIsActive = true;
            Muneris.onResume(this);
            mGLView.onResume(); 
            MunerisBridge.checkMessages();
        }
    }
    
    public void onWindowFocusChanged(boolean hasFocus){
    	// The native side hears about the focus change before the base class handles it.
    	nativeOnWindowFocusChanged(hasFocus);
    	super.onWindowFocusChanged(hasFocus);
    }
    
    private static native void nativeOnWindowFocusChanged(boolean hasFocus);
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Muneris.onDestroy(this);
    }
    
    public void loadMunerisAds()
    {
    	// The request is for the "menu" zone with this activity as listener; the result arrives in
    	// onBannerLoaded or onBannerFailed.
    	Muneris.loadAd("menu", this, this);
    }

	@Override
	public void showMunerisAds(final IMunerisBridgeAdHost.BANNER_POSITION position, final boolean animated) {
		// Hides without animation first; its runnable goes ahead of the show runnable, so the
		// banner is reset before it is shown again.
		hideMunerisAds(false);
		
		this.runOnUiThread(new Runnable() {
			
			
			
			public void run() {
				if(mMainView != null)
				{
					mBannerPosition = position;
					
					if(mAdView != null)
			    	{
						View munerisAd = mAdView;
						
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							munerisAd.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
						}
						
						LayoutParams lp;
						// MoPub sizes are in dp and get converted to pixels; a 320x50 ad at
						// density 2.0 gives 640x100 px.
						if(MoPubView.class.isAssignableFrom(munerisAd.getClass())){
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							lp = new LayoutParams((int)(((MoPubView) munerisAd).getAdWidth() * metrics.density), (int)(((MoPubView) munerisAd).getAdHeight() * metrics.density));
						} else {
							lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						}
			        	
						float deltaY;
						
			        	// A top banner slides in from 150 px above its place and a bottom banner
			        	// from 150 px below, ending at offset 0.
			        	if(mBannerPosition == BANNER_POSITION.TOP)
			        	{
			        		deltaY = -150;
			        		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			        	}
			        	else
			        	{
			        		deltaY = 150;
			        		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			        	}
			        	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			        	
						munerisAd.setLayoutParams(lp);
			        	
			        	// The slide is played only below Jelly Bean; on Jelly Bean and above the
			        	// banner just appears.
			        	if(animated && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			        	{
			        		Animation anim = new TranslateAnimation(0, 0, deltaY, 0);
			        		anim.setDuration(500);
			        		munerisAd.startAnimation(anim);
			        	}
			        	
			        	Log.i("ADS", "ads visible");
			        	munerisAd.setVisibility(View.VISIBLE);
			    	}
				}
				
			}
			
		});
			
	}

	@Override
	public void layoutMunerisAds() {
		// Rebuilds the size and alignment for the stored position without touching visibility or
		// animation.
		this.runOnUiThread(new Runnable() {
			
			
			
			public void run() {
				if(mAdView != null)
				{
					View munerisAd = mAdView;
					
					LayoutParams lp;
					if(MoPubView.class.isAssignableFrom(munerisAd.getClass())){
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						lp = new LayoutParams((int)(((MoPubView) munerisAd).getAdWidth() * metrics.density), (int)(((MoPubView) munerisAd).getAdHeight() * metrics.density));
					} else {
						lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
		        	
		        	if(mBannerPosition == BANNER_POSITION.TOP)
		        	{
		        		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        	}
		        	else
		        	{
		        		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        	}
		        	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					
					Log.i("ADS", "ads layout");
		        	munerisAd.setLayoutParams(lp);
				}
				
			}
			
		});
	}

	@Override
	public void hideMunerisAds(final boolean animated) {
		this.runOnUiThread(new Runnable() {
			
			
			
			public void run() {
				if(mAdView != null)
				{
					View munerisAd = mAdView;
					
					// The banner slides 150 px away from its position and becomes INVISIBLE only
					// when the animation ends; otherwise it is hidden at once. INVISIBLE keeps its
					// layout space.
					if(animated && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		        	{
		        		float deltaY;
		        		
		        		if(mBannerPosition == BANNER_POSITION.TOP)
		        		{
		        			deltaY = -150;
		        		}
		        		else
		        		{
		        			deltaY = 150;
		        		}
		        		
		        		Animation anim = new TranslateAnimation(0, 0, 0, deltaY);
		        		anim.setAnimationListener(new Animation.AnimationListener() {
							
							public void onAnimationStart(Animation animation) {
							}
							
							public void onAnimationRepeat(Animation animation) {
							}
							
							public void onAnimationEnd(Animation animation) {
								mAdView.setVisibility(View.INVISIBLE);
							}
						});
		        		anim.setDuration(500);
		        		munerisAd.startAnimation(anim);
		        		
		        	}
		        	else
		        	{
		        		Log.i("ADS", "ads invisible");
		        		mAdView.setVisibility(View.INVISIBLE);
		        	}
					
				}
				else if(mAdView != null)
				{
					mAdView.setVisibility(View.INVISIBLE);
				}
			}
			
		});
	}

	public void showAlertDialog(AlertDialogFragment alert) {
		// Removing any dialog with the same tag and showing the new one in a single transaction
		// leaves at most one alert at a time; show commits the transaction.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
        alert.show(ft, DIALOG_TAG);
	}
	
	public void showLoadingDialog(LoadingDialogFragment dialog){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    dialog.show(ft, LOADING_TAG);
	}
	
	public void dismissLoadingDialog(){
		// Removes the loading dialog without adding to the back stack, and commits only when one
		// was found.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment dlg = getSupportFragmentManager().findFragmentByTag(LOADING_TAG);
		if(dlg != null){
			ft.remove(dlg);
			ft.commit();
		}
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to Muneris after the base class, so any flow it started from this
		// activity can finish.
		Muneris.onActivityResult(this, requestCode, resultCode, data);
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	public void onBannerClosed(View munerisAd) {
		
	}

	public void onBannerFailed(String error)
	{
		MunerisBridge.didFailToReceiveAds();
	}

	public void onBannerLoaded(View munerisAd)
	{
		// The new banner takes over the visibility of the one it replaces; the first banner starts
		// INVISIBLE until showMunerisAds is called.
		int visibility = View.INVISIBLE;
		if(mMainView != null)
		{
			if(mAdView != null)
			{
				visibility = mAdView.getVisibility();
				mMainView.removeView(mAdView);
				mAdView = null;
			}
		}
		
		if(mMainView != null)
    	{
			LayoutParams lp;
			if(MoPubView.class.isAssignableFrom(munerisAd.getClass())){
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				lp = new LayoutParams((int)(((MoPubView) munerisAd).getAdWidth() * metrics.density), (int)(((MoPubView) munerisAd).getAdHeight() * metrics.density));
			} else {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			
			// A new banner is always bottom-centred at first; showMunerisAds and layoutMunerisAds
			// move it to the stored position.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	Log.i("ADS", "addView");
	    	mAdView = munerisAd;
        	mAdView.setVisibility(visibility);
        	mMainView.addView(munerisAd, lp);
        	
    	}
		// The bridge is told an ad arrived even when mMainView is null and nothing was attached.
		MunerisBridge.didReceiveAds();
	}

	public void didFailedToLoadTakeover() {
		MunerisBridge.didFailToLoadTakeover();
	}

	public void didFinishedLoadingTakeover() {
		MunerisBridge.didFinishedLoadingTakeover();
	}

	public void onDismissTakeover() {
		MunerisBridge.didDismissTakeover();
	}

	public boolean shouldShowTakeover() {
		return MunerisBridge.shouldShowTakeover();
	}

	public void onMessagesFailed(MunerisException e) {
		
	}

	public void onMessagesReceived(List<Message> messages) {
		MunerisBridge.didReceivedMessages(messages);
	}

	public void onPurchaseComplete(String skuNo) {
		MunerisBridge.iapSuccess(skuNo);
	}

	public void onPurchaseFail(String skuNo, MunerisException e) {
		// Only the exception's text reaches the bridge, together with the SKU.
		MunerisBridge.iapFailed(skuNo, e.toString());
		
	}

	public void onPurchaseCancel(String skuNo) {
		MunerisBridge.iapCancelled(skuNo);
	}
	
	public void fbLogin(){
		// Posted through mHandler so that the Facebook access call runs on the main thread, with
		// this activity as both context and listener.
		runOnMainThread(new Runnable() {
            public void run() {
            	Social.fbAccess(DCPortableGameClient.this, DCPortableGameClient.this);
            	}
			});
	}
	
	public void fbLogout(){
		runOnMainThread(new Runnable() {
            public void run() {
            	Social.fbLogout(DCPortableGameClient.this,DCPortableGameClient.this);
            	}
			});
	}

	public void onFbReady(Facebook facebook) {
		MunerisBridge.onFbReady(facebook);
	}

	public void onFbUserCancel(Facebook facebook) {
		MunerisBridge.onFbUserCancel(facebook);
	}

	public void onFbLogout(Facebook facebook) {
		MunerisBridge.onFbUserCancel(facebook);
	}

	public void onFbError(Facebook facebook) {
		MunerisBridge.onFbError(facebook);
	}

	/**
	 * This and the next three methods are Facebook dialog callbacks, each forwarded to its own
	 * bridge method.
	 */
	public void onCancel() {
		MunerisBridge.onFbDialogCancelJNI();
	}

	public void onComplete(Bundle values) {
		// Copies each string value into a JSON object; Bundle.getString gives null for missing or
		// non-string values, and those keys are skipped. A bundle with post_id "12" becomes
		// {"post_id":"12"}. Errors from put are ignored.
		Iterator<String> keys = values.keySet().iterator();
		JSONObject jobj = new JSONObject();
		while(keys.hasNext())
	    {
	      String key = keys.next();
	      String value = values.getString(key);
	      if(value != null)
	      {
	        try
	        {
	        	jobj.put(key, value);
	        }
	        catch(Exception e)
	        {
	        	
	        }
	      }
	    }
		MunerisBridge.onFbDialogCompleteJNI(jobj.toString());
	}

	public void onError(DialogError de) {
		MunerisBridge.onFbDialogErrorJNI(de.getMessage());
	}

	public void onFacebookError(FacebookError fbe) {
		MunerisBridge.onFbDialogFBErrorJNI(fbe.getMessage());
	}
	
}
