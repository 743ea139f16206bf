/*
 * Exercises IabHelper under Robolectric, built with the application's own public key and tested
 * against its purchasable SKUs. Setup results and purchase callbacks are collected into lists, and
 * the tests read the first entry of each. One test checks setup and an inventory query with
 * details. The other expects a purchase flow to fail, deliver no Purchase, and leave no purchase
 * behind.
 */
package de.gallemex.mobile.footballdroid.base.util.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final FootballdroidApplication app = FootballdroidApplication.get(activity);
    private final IabHelper helper = IabHelper.newInstance(app, app.getBase64PublicKey());
    private final List<IabResult> results = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Test
    public void setupSucceedsAndTheInventoryHasDetailsButNoPurchase() throws IabException {
        // results is read right after the call, so the test relies on the setup callback running
        // before startSetup returns.
        helper.startSetup(results::add);
        assertTrue(results.get(0).isSuccess());

        Inventory inventory = helper.queryInventory(true, app.getPurchasableSKUs());

        for (String sku : app.getPurchasableSKUs()) {
            assertEquals(sku, inventory.getSkuDetails(sku).getSku());
            assertFalse(inventory.hasPurchase(sku));
        }
    }

    @Test
    public void aPurchaseEndsUnpaid() throws IabException {
        // A null listener is passed because only the fact that setup has run matters here; its
        // outcome is not checked.
        helper.startSetup(null);

        helper.launchPurchaseFlow(activity, "qz", 1, (result, info) -> {
            results.add(result);
            purchases.add(info);
        }, "payload");

        assertTrue(results.get(0).isFailure());
        assertNull(purchases.get(0));
        // Even a query without details and with a null SKU list must show no purchase of "qz"
        // after the failed flow.
        assertFalse(helper.queryInventory(false, null).hasPurchase("qz"));
    }
}
