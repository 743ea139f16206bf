/*
 * Fetches the in-app-billing inventory, with SKU details, for the application's purchasable SKUs
 * off the main thread. The result is stored on the application object. doInBackground queries the
 * IabHelper and turns an IabException into a null inventory. onPostExecute runs on the UI thread
 * and hands the result, null or not, to the application.
 */
package de.gallemex.mobile.footballdroid.base.view.shop;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.util.iab.IabException;
import de.gallemex.mobile.footballdroid.base.util.iab.IabHelper;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;

import java.util.List;

public class IabFetchInventoryAndPurchasesTask extends AsyncTask<Void, Void, Inventory> {
	
	private static final String TAG = IabFetchInventoryAndPurchasesTask.class.getSimpleName();
	
	private final IabHelper iabHelper;
	private final Activity activity;
	
	public IabFetchInventoryAndPurchasesTask(final Activity activity, final IabHelper helper) {
		this.activity = activity;
		this.iabHelper = helper;
	}
	
	@Override
	protected Inventory doInBackground(Void... params) {
		FootballdroidApplication app = FootballdroidApplication.get(activity);
		List<String> purchasableSKUs = app.getPurchasableSKUs();
		Log.d(TAG, "doInBackground() - query IAB service for " + purchasableSKUs);

		Inventory inventory = null;
		try {
			// True also fetches SKU details, which ShopActivity needs to enable item buttons and
			// to build item fragments.
			boolean querySkuDetails = true;
			inventory = iabHelper.queryInventory(querySkuDetails, purchasableSKUs);
		} catch (IabException exception) {
			Log.w(TAG, "Unable to fetch in-app-billing inventory. Returning null.", exception);
		}
		return inventory;
	}
	
	@Override
	protected void onPostExecute(final Inventory inventory) {
		Log.d(TAG, "onPostExecute() - inventory received: " + inventory);
		FootballdroidApplication app = FootballdroidApplication.get(activity);
		// A failed query still reaches setInventory here, as null.
		app.setInventory(inventory);
	}

}
