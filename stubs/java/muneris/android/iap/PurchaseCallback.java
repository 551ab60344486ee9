// Stand-in for the Muneris SDK's purchase result callback.
package muneris.android.iap;

import muneris.android.core.exception.MunerisException;

public interface PurchaseCallback {
    void onPurchaseComplete(String sku);

    void onPurchaseFail(String sku, MunerisException e);

    void onPurchaseCancel(String sku);
}
