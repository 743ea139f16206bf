/*
 * Replaces the billing helper in tests by answering locally. Setup reports success at once,
 * purchases built by IabTestTools are added to the application's stored Inventory, queries return
 * that Inventory, and consuming removes the purchase by SKU. Each listener is called
 * synchronously, before the method returns.
 */
package de.gallemex.mobile.footballdroid.base.util.iab;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;

import java.util.List;

public class IabTestHelper extends IabHelper {

    /**
     * Set by casting the constructor's context, so a context that is not an Activity throws
     * ClassCastException. This activity, not the act argument, is used to reach the application.
     */
    private Activity activity;

    protected IabTestHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey);
        activity = (Activity) ctx;
    }

    @Override
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("startSetup()");
        if (listener != null) {
            // Code 0 is the same code that every result in this helper uses for success.
            listener.onIabSetupFinished(new IabResult(0,"Setup successful."));
        }
    }

    @Override
    public void dispose() {
        // Holds no connection or service, so there is nothing to release.
        logDebug("dispose()");
    }

    @Override
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // Forwards with an empty developer payload.
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    @Override
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        if (listener == null) {
            throw new IllegalArgumentException("Provide a 'listener'.");
        }

        logDebug("launchPurchaseFlow() - sku=" + sku);

        // extraData becomes the purchase's developer payload; the changed inventory is then
        // written back through setInventory.
        Purchase p = IabTestTools.createPurchase(act, sku, extraData);
        FootballdroidApplication app = FootballdroidApplication.get(activity);
        Inventory inventory = app.getInventory();
        inventory.addPurchase(p);
        app.setInventory(inventory);

        // The toast uses the caller's activity, while the inventory comes through the stored one.
        Toast.makeText(act, "Successfully bought " + sku, Toast.LENGTH_SHORT).show();

        listener.onIabPurchaseFinished(new IabResult(0,"Success"), p);
    }

    @Override
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus)
            throws IabException {
        logDebug("queryInventory() - querySkuDetails=" + querySkuDetails + ", moreItemSkus=" + moreItemSkus);
        // Both arguments are only logged; the stored inventory is returned without any SKU details
        // lookup.
        return FootballdroidApplication.get(activity).getInventory();
    }

    @Override
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Provide a 'listener'.");
        }

        logDebug("consumeAsync() - purchase=" + purchase);
        FootballdroidApplication app = FootballdroidApplication.get(activity);
        Inventory inventory = app.getInventory();
        // The purchase is removed by its SKU, and the inventory is written back just as it is
        // after a purchase.
        inventory.erasePurchase(purchase.getSku());
        app.setInventory(inventory);

        // The consume listener takes the purchase first and the result second, the reverse of the
        // purchase listener.
        listener.onConsumeFinished(purchase, new IabResult(0,"Success"));
    }

}
