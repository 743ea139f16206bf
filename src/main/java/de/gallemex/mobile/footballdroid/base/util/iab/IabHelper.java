package de.gallemex.mobile.footballdroid.base.util.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.BillingService;

import de.gallemex.mobile.footballdroid.base.R;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service for in-app products: checks that billing is supported,
 * queries owned purchases and product details, runs the purchase flow and consumes purchases.
 * <p>
 * The billing service is reached directly and answers at once, so every listener hears its result
 * before the call that started the operation returns. Purchase signatures are not checked (the
 * service signs nothing), so the public key is only accepted.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();

    /** The item type of in-app products, the only type the app sells. */
    private static final String ITEM_TYPE_INAPP = "inapp";

    /** Response code of a billing answer the helper cannot read. */
    private static final int RESULT_BAD_RESPONSE = -1;

    private final String packageName;

    private boolean debugLog = false;
    private String debugTag = TAG;

    /** Request code and listener of the running purchase flow; the listener is null when none runs. */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Listener for the end of {@link #startSetup(OnIabSetupFinishedListener)}.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Listener for the end of a purchase flow; the purchase is null unless the result is a
     * success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Listener for the end of {@link #consumeAsync(Purchase, OnConsumeFinishedListener)}.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    protected IabHelper(Context ctx, String base64PublicKey) {
        packageName = ctx.getPackageName();
    }

    /**
     * @return An {@link IabTestHelper} (ctx must then be an Activity) when R.bool.has_test_in_app_billing
     * is true, else a helper talking to the store's billing service.
     */
    public static IabHelper newInstance(Context ctx, String base64PublicKey) {
        return ctx.getResources().getBoolean(R.bool.has_test_in_app_billing) ?
                new IabTestHelper(ctx, base64PublicKey)
                : new IabHelper(ctx, base64PublicKey);
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    protected void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }

    /**
     * Checks that the billing service supports in-app products and tells the listener, if any.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("startSetup()");
        int response = BillingService.isBillingSupported();
        IabResult result = response == BillingService.RESULT_OK ?
                new IabResult(response, "Setup successful.")
                : new IabResult(response, "In-app billing is not supported.");
        logDebug("startSetup() - " + result);
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Ends the helper's use: a running purchase flow is forgotten.
     */
    public void dispose() {
        logDebug("dispose()");
        purchaseListener = null;
    }

    /**
     * Buys the SKU with an empty developer payload; see
     * {@link #launchPurchaseFlow(Activity, String, int, OnIabPurchaseFinishedListener, String)}.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    /**
     * Runs the store's buy screen for the SKU. Its result goes through
     * {@link #handleActivityResult(int, int, Intent)} with the request code, as the activity's
     * onActivityResult would pass it on, and the listener hears the purchase carrying extraData as
     * developer payload, or a failure.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        logDebug("launchPurchaseFlow() - sku=" + sku + ", requestCode=" + requestCode);
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The buy screen answers at once with its activity result data.
        Intent data = BillingService.buy(act.getPackageName(), sku, extraData);
        handleActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /**
     * Ends the running purchase flow with the result of the buy screen.
     * @return true if the result belonged to the running purchase flow, false if it is the
     * caller's to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        // A buy screen left without finishing counts as canceled.
        int response = resultCode != Activity.RESULT_OK ? BillingService.RESULT_USER_CANCELED
                : data.getIntExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        if (response != BillingService.RESULT_OK) {
            logDebug("handleActivityResult() - purchase failed, resultCode=" + resultCode + ", response=" + response);
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase ended unpaid."), null);
            return true;
        }

        String purchaseData = data.getStringExtra(BillingService.PURCHASE_DATA);
        String signature = data.getStringExtra(BillingService.SIGNATURE);
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            Log.e(debugTag, "handleActivityResult() - cannot read purchase data: " + purchaseData, e);
            listener.onIabPurchaseFinished(new IabResult(RESULT_BAD_RESPONSE, "Cannot read the purchase data."), null);
            return true;
        }
        logDebug("handleActivityResult() - purchase successful: " + purchase);
        listener.onIabPurchaseFinished(new IabResult(BillingService.RESULT_OK, "Success"), purchase);
        return true;
    }

    /**
     * Queries the owned purchases and, if querySkuDetails, the details of moreItemSkus. Blocks, so
     * keep it off the main thread.
     * @throws IabException if the billing service answers with a failure or unreadable data.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws IabException {
        logDebug("queryInventory() - querySkuDetails=" + querySkuDetails + ", moreItemSkus=" + moreItemSkus);
        Inventory inventory = new Inventory();

        Bundle owned = BillingService.getPurchases();
        checkResponse(owned, "Error querying owned items.");
        ArrayList<String> purchases = owned.getStringArrayList(BillingService.PURCHASE_DATA_LIST);
        ArrayList<String> signatures = owned.getStringArrayList(BillingService.SIGNATURE_LIST);
        for (int i = 0; i < purchases.size(); i++) {
            try {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
            } catch (JSONException e) {
                throw new IabException(new IabResult(RESULT_BAD_RESPONSE, "Cannot read purchase data: " + purchases.get(i)), e);
            }
        }

        if (querySkuDetails) {
            Bundle details = BillingService.getSkuDetails(moreItemSkus);
            checkResponse(details, "Error querying SKU details.");
            for (String json : details.getStringArrayList(BillingService.DETAILS_LIST)) {
                try {
                    inventory.addSkuDetails(new SkuDetails(json));
                } catch (JSONException e) {
                    throw new IabException(new IabResult(RESULT_BAD_RESPONSE, "Cannot read SKU details: " + json), e);
                }
            }
        }
        logDebug("queryInventory() - " + inventory);
        return inventory;
    }

    /**
     * Consumes the purchase, so that it can be bought again, and tells the listener.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        logDebug("consumeAsync() - purchase=" + purchase);
        int response = BillingService.consume(purchase.getToken());
        IabResult result = response == BillingService.RESULT_OK ?
                new IabResult(response, "Successful consume of sku " + purchase.getSku())
                : new IabResult(response, "Error consuming sku " + purchase.getSku());
        logDebug("consumeAsync() - " + result);
        listener.onConsumeFinished(purchase, result);
    }

    private static void checkResponse(Bundle answer, String message) throws IabException {
        int response = answer.getInt(BillingService.RESPONSE_CODE);
        if (response != BillingService.RESULT_OK) {
            throw new IabException(new IabResult(response, message));
        }
    }
}
