/*
 * Drives MunerisBridge and the activity's Muneris, purchase and Facebook callbacks. It then checks
 * the resulting banner layout and the lines that reached the native game. Failures are forced by
 * clearing the active network, and several checks depend on the order of the last log lines.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import muneris.android.core.exception.MunerisException;

import org.junit.Test;

public class MunerisBridgeTest extends GameTest {

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next ad or takeover load fails, as the asserts after each
        // such call expect.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private MoPubView banner() {
        RelativeLayout main = (RelativeLayout) view("main_layout");
        MoPubView found = null;
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof MoPubView) {
                // More than one MoPubView child fails the test; none gives null.
                assertEquals(null, found);
                found = (MoPubView) main.getChildAt(i);
            }
        }
        return found;
    }

    private int rule(int verb) {
        // getRule gives RelativeLayout.TRUE when the rule is set and 0 otherwise.
        return ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRule(verb);
    }

    @Test
    public void bannerIsLoadedShownLaidOutAndHidden() {
        launch();
        activity.loadMunerisAds();
        assertEquals("didReceiveAds()", lastToGame());
        // A banner that has loaded but not been shown stays invisible and aligned to the bottom.
        assertEquals(View.INVISIBLE, banner().getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is 320 dp in pixels: at density 1.5 that is (int) 480.0 = 480.
        assertEquals((int) (320 * density), banner().getLayoutParams().width);

        // TOP has ordinal 0 and BOTTOM has ordinal 1; showAds maps the int back through values().
        MunerisBridge.showAds(IMunerisBridgeAdHost.BANNER_POSITION.TOP.ordinal(), true);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_TOP));
        MunerisBridge.layoutAds();
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_TOP));
        MunerisBridge.showAds(IMunerisBridgeAdHost.BANNER_POSITION.BOTTOM.ordinal(), false);
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        MoPubView old = banner();
        activity.loadMunerisAds();
        // Reloading swaps in a new view but keeps the visibility the old one had.
        assertTrue(banner() != old);
        assertEquals(View.VISIBLE, banner().getVisibility());
        MunerisBridge.hideAds(false);
        assertEquals(View.INVISIBLE, banner().getVisibility());

        goOffline();
        activity.loadMunerisAds();
        assertEquals("didFailToReceiveAds()", lastToGame());
    }

    @Test
    public void takeoversReachTheGame() {
        launch();
        MunerisBridge.loadTakeover("start");
        // Only the last three game lines are compared, so the question to the game must come
        // before the load and dismiss notices.
        assertEquals(Arrays.asList("shouldShowTakeover()", "didFinishedLoadingTakeover()", "didDismissTakeover()"),
                game().subList(game().size() - 3, game().size()));
        goOffline();
        MunerisBridge.loadTakeover("start");
        assertEquals("didFailToLoadTakeover()", lastToGame());
    }

    @Test
    public void resumeWithTheScreenOffStaysInactive() {
        PowerManager pm = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        // With the screen off, the resume from launch must leave Muneris and Cocos2dx untouched,
        // and the later pause must not reach them either.
        shadowOf(pm).setIsInteractive(false);
        launch();
        controller.pause();
        assertFalse(logs("Muneris").contains("onResume"));
        assertFalse(logs("Muneris").contains("checkMessages"));
        assertFalse(logs("Muneris").contains("onPause"));
        assertEquals(Collections.emptyList(), logs("Cocos2dx"));
    }

    @Test
    public void purchaseResultsReachTheGame() {
        launch();
        activity.onPurchaseComplete("gems");
        assertEquals("iapSuccess(gems)", lastToGame());
        activity.onPurchaseFail("coins", new MunerisException("declined"));
        // The error string is the exception's toString: class name, then message.
        assertEquals("iapFailed(coins, muneris.android.core.exception.MunerisException: declined)", lastToGame());
        activity.onPurchaseCancel("pack");
        assertEquals("iapCancelled(pack)", lastToGame());
    }

    @Test
    public void facebookSignInAndOutReachSocialAndTheGame() {
        launch();
        MunerisBridge.fbLogin();
        // Runs whatever sign-in work sits on the main looper before its result is read.
        idle();
        assertTrue(lastToGame().startsWith("onFbReady(com.facebook.android.Facebook@"));
        MunerisBridge.fbLogout();
        idle();
        assertTrue(lastToGame().startsWith("onFbUserCancel(com.facebook.android.Facebook@"));
        // Both calls also reach the Social log, in call order.
        assertEquals(Arrays.asList("fbAccess", "fbLogout"), logs("Social"));
        activity.onFbError(null);
        assertEquals("onFbError(null)", lastToGame());
    }

    @Test
    public void facebookDialogResultsReachTheGame() {
        launch();
        Bundle values = new Bundle();
        values.putString("post_id", "42");
        values.putInt("count", 3);
        activity.onComplete(values);
        // The int count is left out of the JSON; only the string post_id is passed on.
        assertEquals("onFbDialogCompleteJNI({\"post_id\":\"42\"})", lastToGame());
        activity.onCancel();
        assertEquals("onFbDialogCancelJNI()", lastToGame());
        activity.onError(new DialogError("no network"));
        assertEquals("onFbDialogErrorJNI(no network)", lastToGame());
        activity.onFacebookError(new FacebookError("expired"));
        assertEquals("onFbDialogFBErrorJNI(expired)", lastToGame());
    }

    @Test
    public void deviceIdStaysTheSameAcrossLaunches() {
        launch();
        launch();
        List<String> ids = new ArrayList<>();
        for (String line : game()) {
            if (line.startsWith("setOpenUDID(")) ids.add(line);
        }
        assertEquals(2, ids.size());
        // Both launches log to the same list, so two equal lines mean the second launch found the
        // same id.
        assertEquals(ids.get(0), ids.get(1));
    }

    @Test
    public void purchaseManagerStartsUnlessTheManifestDisablesIt() throws Exception {
        launch();
        assertEquals(Arrays.asList("sharedManager"), logs("InAppPurchaseManager"));

        Bundle meta = new Bundle();
        meta.putBoolean("disable.alexc.iap", true);
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .applicationInfo.metaData = meta;
        launch();
        // Logs accumulate over both launches, so a single sharedManager line means the launch with
        // disable.alexc.iap set started no purchase manager.
        assertEquals(Arrays.asList("sharedManager"), logs("InAppPurchaseManager"));
    }
}
