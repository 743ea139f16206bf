package de.gallemex.mobile.footballdroid.base.util.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the store knows ({@link SkuDetails} by SKU) and the purchases the user owns
 * ({@link Purchase} by SKU). Plain maps only, so it goes through Gson whole; as JSON it reads
 * <code>{"skuMap":{"jp":{...}},"purchaseMap":{"jp":{...}}}</code>.
 */
public class Inventory {

    private Map<String, SkuDetails> skuMap = new HashMap<>();
    private Map<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    /** @return The details of the SKU, or null if unknown. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /** @return The purchase of the SKU, or null if not owned. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** Adds the purchase under its SKU, replacing an earlier one. */
    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    /** Removes the purchase of the SKU, if any. */
    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    @Override
    public String toString() {
        return "Inventory(details for " + skuMap.keySet() + ", purchases of " + purchaseMap.keySet() + ")";
    }
}
