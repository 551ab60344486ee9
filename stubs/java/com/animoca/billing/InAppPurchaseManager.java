// Stand-in for Animoca's billing manager (no store here): it logs each start under the tag
// "InAppPurchaseManager"; nothing is ever bought, so everything stays unpaid.
package com.animoca.billing;

import android.util.Log;

public class InAppPurchaseManager {
    private static InAppPurchaseManager manager;

    public static InAppPurchaseManager sharedManager() {
        Log.i("InAppPurchaseManager", "sharedManager");
        if (manager == null) {
            manager = new InAppPurchaseManager();
        }
        return manager;
    }
}
