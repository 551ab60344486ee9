// Stand-in for the Muneris SDK (ads, offers, messages, purchases and social; not part of this
// repository): it logs under the tag "Muneris" what it is asked and answers from the network
// state of the device.
package muneris.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

import muneris.android.core.exception.MunerisException;
import muneris.android.core.messages.Message;
import muneris.android.core.plugin.Listeners.AdListener;
import muneris.android.core.plugin.Listeners.OffersListener;
import com.mopub.mobileads.MoPubView;

public class Muneris {
    private static final String TAG = "Muneris";
    private static Context context;

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
        Log.i(TAG, "onCreate");
    }

    public static void addCallback(Object callback) {
        Log.i(TAG, "addCallback");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
    }

    /** Hands the listener a blank 320 x 50 dp banner when a network is connected. */
    public static void loadAd(String zone, AdListener listener, Activity activity) {
        Log.i(TAG, "loadAd(" + zone + ")");
        if (isOnline(activity)) {
            listener.onBannerLoaded(new MoPubView(activity));
        } else {
            listener.onBannerFailed("no network");
        }
    }

    public static void loadTakeover(String zone, OffersListener listener, Activity activity) {
        Log.i(TAG, "loadTakeover(" + zone + ")");
        if (!isOnline(activity)) {
            listener.didFailedToLoadTakeover();
        } else if (listener.shouldShowTakeover()) {
            listener.didFinishedLoadingTakeover();
            listener.onDismissTakeover();
        }
    }

    /** No message server here: a connected device gets an empty list. */
    public static void checkMessages(OffersListener listener) {
        Log.i(TAG, "checkMessages");
        if (isOnline(context)) {
            listener.onMessagesReceived(new ArrayList<Message>());
        } else {
            listener.onMessagesFailed(new MunerisException("no network"));
        }
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }
}
