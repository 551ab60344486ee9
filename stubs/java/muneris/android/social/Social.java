// Stand-in for the Muneris SDK's social part (no Facebook service here): sign-in gives a local
// Facebook session at once, sign-out ends it. Each call is logged under the tag "Social".
package muneris.android.social;

import android.app.Activity;
import android.util.Log;

import com.facebook.android.Facebook;

import muneris.android.facebook.FacebookListener;

public class Social {
    private static Facebook session;

    public static void fbAccess(Activity activity, FacebookListener listener) {
        Log.i("Social", "fbAccess");
        if (session == null) {
            session = new Facebook();
        }
        listener.onFbReady(session);
    }

    public static void fbLogout(Activity activity, FacebookListener listener) {
        Log.i("Social", "fbLogout");
        Facebook ended = session;
        session = null;
        listener.onFbLogout(ended);
    }
}
