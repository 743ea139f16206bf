/*
 * Builds fake billing objects for tests. Purchase and SkuDetails objects are made by filling JSON
 * text by hand, and inventories are either empty or parsed with Gson from a string resource. Each
 * builder that parses JSON logs a JSONException and returns null instead of throwing.
 */
package de.gallemex.mobile.footballdroid.base.util.iab;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

import org.json.JSONException;

public class IabTestTools {

    private static final String TAG = IabTestTools.class.getSimpleName();

    /**
     * Only the item type comes from the details; the purchase JSON is an empty object and the
     * signature is empty.
     */
    public static Purchase createDummyPurchase(SkuDetails details) {
        Purchase purchase = null;
        try {
            purchase = new Purchase(details.getType(), "{}", "");
        } catch (JSONException e) {
            Log.e(TAG, "createDummyPurchase()", e);
        }
        return purchase;
    }

    public static Purchase createAndroidTestPurchase(Context context) {
        Purchase purchase = null;
        try {
            // Uses the fixed product id android.test.purchased with this app's package name,
            // purchase time 0 and purchase state 0.
            purchase = new Purchase("inapp", "{\"packageName\":\"" + context.getPackageName() +
                    "\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"" +
                    "android.test.purchased\",\"developerPayload\":\"\",\"purchaseTime\":0,\"purchaseState\":0,\"" +
                    "purchaseToken\":\"inapp:de.gallemex.mobile.footballdroid.sample:android.test.purchased\"}", "");
        } catch (JSONException e) {
            Log.e(TAG, "createAndroidTestPurchase()", e);
        }
        return purchase;
    }

    public static Purchase createPurchase(Context context, String sku, String developerPayload) {
        Purchase purchase = null;
        try {
            // sku and payload are concatenated without escaping, so a quote in either can break
            // the JSON, which ends in a logged exception and a null return. For example, sku coins
            // gives order id transactionId.coins and token inapp:<package>:coins.
            purchase = new Purchase("inapp", "{\"packageName\":\"" + context.getPackageName() + "\",\"orderId\":\"" +
                    "transactionId." + sku + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" +
                    developerPayload + "\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:" +
                    context.getPackageName() + ":" + sku + "\"}", "");
        } catch (JSONException e) {
            Log.e(TAG, "createPurchase()", e);
        }
        return purchase;
    }

    public static SkuDetails createDummySkuDetails(Context context, ShopItem item) {
        SkuDetails details = null;
        try {
            // The product id comes from ShopItem.getSku, and the price is a fixed literal.
            details = new SkuDetails("{\"productId\" : \"" + ShopItem.getSku(context, item) + "\", \"price\" : \"€1,99\"}");
        } catch (JSONException e) {
            Log.e(TAG, "createDummySkuDetails()", e);
        }
        return details;
    }

    public static Inventory createEmptyInventory() {
        Log.d(TAG, "createEmptyInventory()");

        return new Inventory();
    }

    public static Inventory loadTestInventory(Context context) {
        // The resource must hold JSON whose names match Inventory's fields, since Gson maps them
        // by field name. A parse failure from Gson is not caught here, unlike the JSONException
        // cases above.
        String json = context.getString(R.string.iab_test_inventory);
        Log.d(TAG, "loadTestInventory() - json='" + json + "'");

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, Inventory.class);
    }

}
