package de.gallemex.mobile.footballdroid.base.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase as the store reports it, read from its JSON (packageName, orderId, productId,
 * developerPayload, purchaseTime, purchaseState, purchaseToken; missing fields read as empty or 0).
 * Plain fields only, so it goes through Gson and Bundles whole.
 */
public class Purchase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private String originalJson;
    private String signature;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        JSONObject object = new JSONObject(json);
        orderId = object.optString("orderId");
        packageName = object.optString("packageName");
        sku = object.optString("productId");
        purchaseTime = object.optLong("purchaseTime");
        purchaseState = object.optInt("purchaseState");
        developerPayload = object.optString("developerPayload");
        token = object.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The token the store consumes the purchase by. */
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
