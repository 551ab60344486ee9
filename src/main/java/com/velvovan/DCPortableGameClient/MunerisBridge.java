/*
 * Routes calls both ways between the native game and Muneris through static state. The activity
 * stores its ad host, Facebook host, target activity and three offer listeners with the setters,
 * so each setter must run before the game makes the matching call. Ad calls go to the ad host and
 * Facebook calls go to the Facebook host. Takeover and message calls go to Muneris with the stored
 * listeners. Results travel back through the native methods, and initOpenUDID works out a lasting
 * device id and hands it to the game.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.facebook.android.Facebook;

import java.util.List;
import java.util.UUID;

import muneris.android.core.Muneris;
import muneris.android.core.messages.Message;
import muneris.android.core.plugin.Listeners.OffersListener;

/**
 * Joins the native game and Muneris: the game's calls reach what the activity registered, and
 * the callbacks the activity forwards reach the game through the native methods.
 */
public class MunerisBridge {
	/**
	 * Must be set by setAdHostActivity before showAds, layoutAds or hideAds is called, since all
	 * three dereference it directly.
	 */
	private static IMunerisBridgeAdHost s_adHost;
	private static OffersListener s_offersListener;
	private static OffersListener s_takeoverListener;
	private static OffersListener s_messagesListener;
	/**
	 * Gives loadTakeover its activity and gives initOpenUDID its content resolver and preferences,
	 * so it must be set before either runs.
	 */
	private static Activity s_targetActivity;
	private static IFacebookHost s_facebookHost;

	public static void setAdHostActivity(IMunerisBridgeAdHost host) { s_adHost = host; }

	public static void setOffersListener(OffersListener listener) { s_offersListener = listener; }

	public static void setTakeoverListener(OffersListener listener) { s_takeoverListener = listener; }

	public static void setMessagesListener(OffersListener listener) { s_messagesListener = listener; }

	public static void setTargetActivity(Activity activity) { s_targetActivity = activity; }

	public static void setFacebookHostActivity(IFacebookHost host) { s_facebookHost = host; }

	// Called by the game. position is the ordinal of IMunerisBridgeAdHost.BANNER_POSITION.
	public static void showAds(int position, boolean animated) { s_adHost.showMunerisAds(IMunerisBridgeAdHost.BANNER_POSITION.values()[position], animated); }

	public static void layoutAds() { s_adHost.layoutMunerisAds(); }

	public static void hideAds(boolean animated) { s_adHost.hideMunerisAds(animated); }

	public static void fbLogin() { s_facebookHost.fbLogin(); }

	public static void fbLogout() { s_facebookHost.fbLogout(); }

	public static void loadTakeover(String zone) { Muneris.loadTakeover(zone, s_takeoverListener, s_targetActivity); }

	public static void checkMessages() { Muneris.checkMessages(s_messagesListener); }

	/** Gives the game a device id that stays the same across launches. */
	public static void initOpenUDID() {
		// ANDROID_ID is tried first; only when it is null does the id come from the private
		// "openudid" preferences.
		String udid = Settings.Secure.getString(s_targetActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (udid == null) {
			SharedPreferences prefs = s_targetActivity.getSharedPreferences("openudid", Activity.MODE_PRIVATE);
			udid = prefs.getString("openudid", null);
			// On a first launch with no ANDROID_ID, a random UUID is made and committed, so the
			// next launch reads the same value back from the preferences.
			if (udid == null) {
				udid = UUID.randomUUID().toString();
				prefs.edit().putString("openudid", udid).commit();
			}
		}
		// The id goes to the game on every call, whichever of the three sources supplied it.
		setOpenUDID(udid);
	}

	// Implemented by the native game.
	private static native void setOpenUDID(String udid);

	public static native void didReceiveAds();

	public static native void didFailToReceiveAds();

	public static native void didFailToLoadTakeover();

	public static native void didFinishedLoadingTakeover();

	public static native void didDismissTakeover();

	public static native boolean shouldShowTakeover();

	public static native void didReceivedMessages(List<Message> messages);

	public static native void iapSuccess(String sku);

	public static native void iapFailed(String sku, String error);

	public static native void iapCancelled(String sku);

	public static native void onFbReady(Facebook facebook);

	public static native void onFbUserCancel(Facebook facebook);

	public static native void onFbError(Facebook facebook);

	public static native void onFbDialogCancelJNI();

	public static native void onFbDialogCompleteJNI(String json);

	public static native void onFbDialogErrorJNI(String message);

	public static native void onFbDialogFBErrorJNI(String message);
}
