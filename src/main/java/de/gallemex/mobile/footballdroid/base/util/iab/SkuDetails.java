package de.gallemex.mobile.footballdroid.base.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The store's details of a product, read from its JSON (productId, type, price, title,
 * description; missing fields read as empty). Plain fields only, so it goes through Gson and
 * Bundles whole.
 */
public class SkuDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sku;
    private String type;
    private String price;
    private String title;
    private String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        type = object.optString("type");
        price = object.optString("price");
        title = object.optString("title");
        description = object.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
