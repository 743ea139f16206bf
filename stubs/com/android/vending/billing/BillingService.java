// A plain stand-in for the store's in-app billing service, not the real thing. It answers unpaid:
// billing is supported, nothing is owned, product details come from the small catalogue below, a
// purchase ends unpaid and consuming succeeds. Nothing here turns it to paid.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's billing service for in-app products, answered in process. Callers talk to it
 * directly through its static methods; every answer carries a response code under
 * {@link #RESPONSE_CODE}, {@link #RESULT_OK} being success.
 */
public final class BillingService {

    /* RESPONSE CODES */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /* ANSWER KEYS */
    /** The response code of an answer (int). */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** Product details, one JSON object a product (ArrayList of String). */
    public static final String DETAILS_LIST = "DETAILS_LIST";
    /** Owned purchases, one JSON object a purchase (ArrayList of String). */
    public static final String PURCHASE_DATA_LIST = "PURCHASE_DATA_LIST";
    /** The signatures of the owned purchases, in the same order (ArrayList of String). */
    public static final String SIGNATURE_LIST = "SIGNATURE_LIST";
    /** The purchase a buy made, as a JSON object (String). */
    public static final String PURCHASE_DATA = "PURCHASE_DATA";
    /** The signature of the purchase a buy made (String). */
    public static final String SIGNATURE = "SIGNATURE";

    private static final String ITEM_TYPE_INAPP = "inapp";

    /** The catalogue: SKU, title, description, price. */
    private static final String[][] CATALOGUE = {
            {"cp_ap1", "Card pack AP 1", "Adds the players of card pack AP 1 to your deck.", "€0,99"},
            {"cp_ap2", "Card pack AP 2", "Adds the players of card pack AP 2 to your deck.", "€0,99"},
            {"cp_ap3", "Card pack AP 3", "Adds the players of card pack AP 3 to your deck.", "€0,99"},
            {"cp_mp1", "Card pack MP 1", "Adds the players of card pack MP 1 to your deck.", "€0,99"},
            {"cp_lp1", "Card pack LP 1", "Adds the players of card pack LP 1 to your deck.", "€0,99"},
            {"cp_lp2", "Card pack LP 2", "Adds the players of card pack LP 2 to your deck.", "€0,99"},
            {"cp_lp3", "Card pack LP 3", "Adds the players of card pack LP 3 to your deck.", "€0,99"},
            {"jp", "Jump card", "Joker: skip the current card and play the next one.", "€0,49"},
            {"ct", "Card twice", "Joker: play your last card once more.", "€0,49"},
            {"sl", "Sneaky look", "Joker: take a look at your opponent's card.", "€0,49"},
            {"qz", "Quiz", "Test your knowledge of the players in the quiz.", "€1,49"},
            {"pt", "Print cards", "Print the cards of your deck.", "€1,49"},
            {"bo", "Beat the boss", "Play against the boss.", "€1,99"},
    };

    private BillingService() {
    }

    /**
     * @return {@link #RESULT_OK}: billing for in-app products is supported.
     */
    public static int isBillingSupported() {
        return RESULT_OK;
    }

    /**
     * @param skus The SKUs to describe.
     * @return {@link #RESPONSE_CODE} and {@link #DETAILS_LIST} with the details of those SKUs the
     * catalogue lists (productId, type, title, description, price); others are left out.
     */
    public static synchronized Bundle getSkuDetails(List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String[] product : CATALOGUE) {
            if (skus.contains(product[0])) {
                details.add(json("productId", product[0], "type", ITEM_TYPE_INAPP,
                        "title", product[1], "description", product[2], "price", product[3]));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * @return {@link #RESPONSE_CODE}, {@link #PURCHASE_DATA_LIST} and {@link #SIGNATURE_LIST} of
     * the owned purchases: none.
     */
    public static Bundle getPurchases() {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(PURCHASE_DATA_LIST, new ArrayList<String>());
        answer.putStringArrayList(SIGNATURE_LIST, new ArrayList<String>());
        return answer;
    }

    /**
     * Runs the buy screen, answered at once.
     * @return What the buy screen hands back as its activity result data: unpaid,
     * {@link #RESPONSE_CODE} {@link #RESULT_USER_CANCELED}.
     */
    public static Intent buy(String packageName, String sku, String developerPayload) {
        return new Intent().putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
    }

    /**
     * Consumes the purchase with the given token.
     * @return {@link #RESULT_OK}.
     */
    public static int consume(String purchaseToken) {
        return RESULT_OK;
    }

    /** Builds a JSON object of the given name and value pairs. */
    private static String json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                object.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
