package de.gallemex.mobile.footballdroid.base.host;

import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * A paid store, for the tests alone: a Robolectric shadow of the billing stand-in, which itself
 * always answers unpaid. Tests that need a paid purchase name it in
 * {@code @Config(shadows = PaidBillingService.class)}; then every buy is paid and the bought SKU
 * stays owned until consumed.
 */
@Implements(BillingService.class)
public class PaidBillingService {

    /** Owned purchases by purchase token, as JSON. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    @Resetter
    public static void reset() {
        owned.clear();
    }

    @Implementation
    protected static Bundle getPurchases() {
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < owned.size(); i++) {
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt(BillingService.RESPONSE_CODE, BillingService.RESULT_OK);
        answer.putStringArrayList(BillingService.PURCHASE_DATA_LIST, new ArrayList<>(owned.values()));
        answer.putStringArrayList(BillingService.SIGNATURE_LIST, signatures);
        return answer;
    }

    @Implementation
    protected static Intent buy(String packageName, String sku, String developerPayload) throws JSONException {
        String token = "inapp:" + packageName + ":" + sku;
        String purchase = new JSONObject().put("packageName", packageName).put("orderId", "order." + sku)
                .put("productId", sku).put("developerPayload", developerPayload)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        owned.put(token, purchase);
        return new Intent().putExtra(BillingService.RESPONSE_CODE, BillingService.RESULT_OK)
                .putExtra(BillingService.PURCHASE_DATA, purchase).putExtra(BillingService.SIGNATURE, "");
    }

    @Implementation
    protected static int consume(String purchaseToken) {
        owned.remove(purchaseToken);
        return BillingService.RESULT_OK;
    }
}
