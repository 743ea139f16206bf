/*
 * Runs the in-app shop screen: it sets up billing, loads the inventory, enables buttons for known
 * items, shows one item or a card-pack slider, and handles purchases. onCreate shows a
 * non-cancelable progress dialog and starts IabHelper setup. On success, an
 * InventoryAndPurchasesTask stores the inventory on the application object, then updateShopItemUI
 * enables buttons and the dialog is dismissed. onBuy launches the purchase flow with a fresh
 * payload key, and onIabPurchaseFinished checks that key, updates consumable counts and starts
 * another inventory fetch. The helper is created in onCreate and disposed in onDestroy.
 */
package de.gallemex.mobile.footballdroid.base.view.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.iab.IabHelper;
import de.gallemex.mobile.footballdroid.base.util.iab.IabResult;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;
import de.gallemex.mobile.footballdroid.base.util.iab.Purchase;
import de.gallemex.mobile.footballdroid.base.util.iab.SkuDetails;
import de.gallemex.mobile.footballdroid.base.view.shop.dialog.ProgressDialog;
import de.gallemex.mobile.footballdroid.base.view.shop.dialog.PurchaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends FragmentActivity implements View.OnClickListener
    , IabHelper.OnIabSetupFinishedListener, ShopItemFragment.OnBuyButtonClickedListener
    , IabHelper.OnIabPurchaseFinishedListener {

	/* BUNDLE ARGUMENT KEYS */
	public static final String BUNDLE_SHOP_ITEM = ShopActivity.class.getName()+".shop-item";

	private final String TAG = ShopActivity.class.getSimpleName();
	/**
	 * Request code of the purchase flow. onActivityResult offers every result to the helper first
	 * and passes only unhandled ones to the superclass.
	 */
	private static final int RC_REQUEST = 10001;
	
	private ProgressDialog progressDialog;
	private IabHelper iabHelper;
	/**
	 * Developer payload of the latest purchase launched from this instance; onBuy sets it and
	 * verifyPurchase compares against it.
	 */
	private String purchaseVerificationKey;

	/**
	 * Fragment that started the latest purchase, so that updateShopItemUI can refresh its owned
	 * state and consumable count once new inventory arrives.
	 */
	private ShopItemFragment buyingFragment;

	@Override
	public void onIabSetupFinished(IabResult result) {
        // Only a successful setup starts the inventory fetch, whose onPostExecute dismisses the
        // progress dialog.
        if(result.isSuccess()) {
            /* fetch inventory information */
            new InventoryAndPurchasesTask(this, iabHelper).execute();
        } else {
			Log.e(TAG, "onIabSetupFinished() - failed setting up In-App-Billing: " + result.getMessage());
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		// Stays false unless the result succeeded and the payload matches. It reaches
		// PurchaseDialog in every case, together with the possibly null Purchase.
		boolean success = false;
		if (result.isFailure()) {
			Log.w(TAG, "onIabPurchaseFinished() - failure in result");
		} else if (! verifyPurchase(info)) {
			Log.w(TAG, "onIabPurchaseFinished() - verifyPurchase failed");
		} else {
			// purchase is valid
			ShopItem shopItem = ShopItem.findByInShopSku(this, info.getSku());
			// consumable items can be bought again, so update the appropriate consumable count
			if (ShopItem.isConsumable(this, shopItem)) {
				// For consumables, the size configured in the iab_consumables_size resource is
				// handed to setConsumableCount for the bought item.
				int consumablesCount = getResources().getInteger(R.integer.iab_consumables_size);
				FootballdroidApplication.get(this).setConsumableCount(shopItem, consumablesCount);
                Log.d(TAG, "onIabPurchaseFinished() - updated consumables count for " + shopItem);
			}
            /* update UI */
            new InventoryAndPurchasesTask(this, iabHelper).execute();
			success = true;
		}
		PurchaseDialog.newInstance(success, info).show(getFragmentManager(), "purchaseDialog");
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

		/* initiate layout components */
		findViewById(R.id.buttonToHome).setOnClickListener(this);

		View viewJP = findViewById(R.id.buttonShopJP);
        viewJP.setOnClickListener(this);
		// Item buttons start disabled. initShopItemUI and updateShopItemUI enable each button
		// whose SKU has details, and neither ever disables one. The card-pack button is enabled
		// from the start.
		viewJP.setEnabled(false);

		View viewCT = findViewById(R.id.buttonShopCT);
        viewCT.setOnClickListener(this);
		viewCT.setEnabled(false);

		View viewSL = findViewById(R.id.buttonShopSL);
		viewSL.setOnClickListener(this);
		viewSL.setEnabled(false);

		View viewQZ = findViewById(R.id.buttonShopQZ);
		viewQZ.setOnClickListener(this);
		viewQZ.setEnabled(false);

		View viewPT = findViewById(R.id.buttonShopPT);
		viewPT.setOnClickListener(this);
		viewPT.setEnabled(false);

		View viewCP = findViewById(R.id.buttonShopCP);
        viewCP.setOnClickListener(this);

		View viewBO = findViewById(R.id.buttonShopBO);
        viewBO.setEnabled(false);
        viewBO.setOnClickListener(this);

		/* initiate IAB service */
		progressDialog = ProgressDialog.newInstance();
        // Non-cancelable so the screen stays blocked until the inventory task dismisses it.
        progressDialog.setCancelable(false);

		progressDialog.show(getFragmentManager(), "progressDialog");

		// startSetup reports back through onIabSetupFinished on this activity.
		iabHelper = IabHelper.newInstance(this, FootballdroidApplication.get(this).getBase64PublicKey());
        iabHelper.enableDebugLogging(true, TAG + "-IAB");
		iabHelper.startSetup(this);

		Log.d(TAG, "onCreate() -> initShopItemUI()");
		// Uses whatever inventory the application object already holds from an earlier fetch. If
		// there is none yet, it only logs and shows no item.
		initShopItemUI();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        iabHelper.dispose();
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The card-pack button opens the slider at the intent's preset item, if there is one.
		// Every other button maps to its ShopItem through findByButtonId, which throws for an
		// unknown ID.
		if (viewId == R.id.buttonToHome) {
			finish();
		} else if (viewId == R.id.buttonShopCP) {
			showShopFragmentSlider(getCurrentShopItem());
		} else {
			showShopFragment(ShopItem.findByButtonId(viewId));
		}
	}

	@Override
	public void onBuy(ShopItem item, ShopItemFragment fragment) {
		Log.d(TAG, "onBuy() item=" + item);
		String sku = ShopItem.getSku(this, item);
		Log.d(TAG, "onBuy() sku=" + sku);

		buyingFragment = fragment;

		// Device ID followed by the current time in milliseconds; for example, ID "abc" at 1500
		// gives "abc1500". The key differs per launch, so verifyPurchase matches a result only to
		// the latest onBuy.
		purchaseVerificationKey = FootballdroidApplication.get(this).getDeviceId_2()+Long.toString(System.currentTimeMillis());
        iabHelper.launchPurchaseFlow(this, sku, RC_REQUEST, this, purchaseVerificationKey);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        boolean handledByIabHelper = iabHelper.handleActivityResult(requestCode, resultCode, data);
        if (!handledByIabHelper) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult() handled by IAB helper.");
        }
    }

	private void initShopItemUI() {
		Inventory inventory = FootballdroidApplication.get(this).getInventory();
		if (inventory == null) {
			Log.w(TAG, "initShopItemUI() - inventory yet not set");
		} else {
			/* check if shop item is known and enable or disable */
			for (ShopItem si : ShopItem.values()) {
				// Several card packs share buttonShopCP, so details for any one of them enable
				// that button.
				boolean enabled = inventory.hasDetails(ShopItem.getSku(this, si));
				if (enabled) {
					findViewById(si.buttonId).setEnabled(true);
				}
			}

			/* determine the shop item to show */
            ShopItem currentShopItem = getCurrentShopItem();
            // Without an intent preset, the first item in enum order whose SKU has details is
            // shown; for example, if no card pack has details but JP does, JP is chosen.
            if (currentShopItem == null) {
                /* no preset available, so search for first item in inventory */
                for (ShopItem si : ShopItem.values()) {
                    boolean hasDetails = inventory.hasDetails(ShopItem.getSku(this, si));
                    if (hasDetails) {
                        currentShopItem = si;
                        break;
                    }
                }
            }

            // Card packs open in the slider, and every other item opens in a single
            // ShopItemFragment.
            if (ShopItem.isCardPack(this, currentShopItem)) {
                showShopFragmentSlider(currentShopItem);
            } else {
                showShopFragment(currentShopItem);
            }
		}
	}

	private void updateShopItemUI() {
        FootballdroidApplication footballdroidApplication = FootballdroidApplication.get(this);
		Inventory inventory = footballdroidApplication.getInventory();

		if (inventory == null) {
			// Reached only from InventoryAndPurchasesTask.onPostExecute after the inventory is
			// stored; a null inventory stored there ends in this exception.
			throw new IllegalStateException("'inventory' must not be null at this state.");
		} else {
			/* check if shop item is known and enable or disable */
			for (ShopItem si : ShopItem.values()) {
				// Same check as initShopItemUI, reading the SKU string directly from the item's
				// resource.
				boolean enabled = inventory.hasDetails(getString(si.inShopResourceId));
				if (enabled) {
					findViewById(si.buttonId).setEnabled(true);
				}
			}

            /* update the state of the fragment the purchase was started from */
            if (buyingFragment != null) {
                buyingFragment.updateFragmentStateAfterBuy(
                        footballdroidApplication.owningShopItem(buyingFragment.getShopItem())
                        , footballdroidApplication.getConsumableCount(buyingFragment.getShopItem()));
            }
		}
	}

	private void showShopFragment(ShopItem shopItem) {
        FootballdroidApplication footballdroidApplication = FootballdroidApplication.get(this);
		Inventory inventory = footballdroidApplication.getInventory();

		if (inventory == null) {
			Log.w(TAG, "showShopFragment() - inventory yet not set. Cannot show a shop fragment without inventory information.");
		} else {
			String sku = ShopItem.getSku(this, shopItem);
			SkuDetails skuDetails = inventory.getSkuDetails(sku);
			// An item without SKU details gets no fragment, and whatever shopItemView held stays
			// in place.
			if (skuDetails == null) {
				Log.w(TAG, "showShopFragment() - SKU details for " + sku + " not found. Will not show a shop item fragment.");
			} else {
				ShopItemFragment shopItemFragment = ShopItemFragment.newInstance(shopItem,
                        footballdroidApplication.owningShopItem(shopItem),
                        skuDetails);
				getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.shopItemView, shopItemFragment)
					.commit();
			}
		}
	}

	private void showShopFragmentSlider(ShopItem showingShopItem) {
		FootballdroidApplication footballdroidApplication = FootballdroidApplication.get(this);
		Inventory inventory = footballdroidApplication.getInventory();

		if (inventory == null) {
			Log.w(TAG, "showShopFragment() - inventory yet not set. Cannot show a shop fragment without inventory information.");
		} else {

			/* acquire card packs */
			List<ShopItem> cardPacks = ShopItem.findCardPacks(this);
			// One bundle per card pack that has SKU details. Packs without details are skipped, so
			// the slider can list fewer packs than findCardPacks returns.
			ArrayList<ShopItemSliderFragment.ShopItemSliderBundle> bundles = new ArrayList<>();
			for (ShopItem shopItem : cardPacks) {
				/* fetch SKU details */
				String sku = ShopItem.getSku(this, shopItem);
				SkuDetails skuDetails = inventory.getSkuDetails(sku);
				if (skuDetails == null) {
					Log.w(TAG, "showShopFragmentSlider() - SKU details for " + sku + " not found. Will not show a shop item fragment.");
					continue;
				}
				ShopItemSliderFragment.ShopItemSliderBundle bundle = new ShopItemSliderFragment.ShopItemSliderBundle();
				bundle.shopItem = shopItem;
				bundle.skuDetails = skuDetails;
				/* fetch owning count */
				bundle.owning = footballdroidApplication.owningShopItem(shopItem);

				bundles.add(bundle);
			}

			// showingShopItem is null when the intent carries no preset, and it is passed to the
			// slider as is.
			ShopItemSliderFragment shopItemFragment = ShopItemSliderFragment.newInstance(showingShopItem, bundles);
			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.shopItemView, shopItemFragment)
				.commit();
		}
	}

	/**
	 * Check the current activity intent for a {@link ShopItem} instance under {@link #BUNDLE_SHOP_ITEM}.
	 * @return Either a filled {@link ShopItem} instance or <code>null</code> if a shop item cannot be found in current {@link Intent}.
	 */
	private ShopItem getCurrentShopItem() {
		Bundle extras = getIntent().getExtras();
		return extras != null && extras.containsKey(BUNDLE_SHOP_ITEM) ?
				(ShopItem) extras.getSerializable(BUNDLE_SHOP_ITEM) : null;
	}

	private boolean verifyPurchase(Purchase purchase) {
		boolean verify;
		// A null purchase never verifies. Otherwise, its payload must equal the key set by the
		// last onBuy in this instance.
		if (purchase == null) {
			verify = false;
			Log.d(TAG, "verifyPurchase() - purchase=null, purchaseVerificationKey="+purchaseVerificationKey);
		} else {
			Log.d(TAG, "verifyPurchase() - purchase.getDeveloperPayload()="+purchase.getDeveloperPayload()+", purchaseVerificationKey="+purchaseVerificationKey);
			verify = purchaseVerificationKey.equals(purchase.getDeveloperPayload());
		}
		return verify;
	}

	/**
	 * Task to fetch fresh {@link Inventory} and update UI for results.
	 */
	private class InventoryAndPurchasesTask extends IabFetchInventoryAndPurchasesTask {

		public InventoryAndPurchasesTask(Activity activity, IabHelper helper) {
			super(activity, helper);
		}

		@Override
		protected void onPostExecute(final Inventory inventory) {
			// super stores the inventory on the application before updateShopItemUI reads it back,
			// so this order must stay.
			super.onPostExecute(inventory);

			Log.d(TAG, "onPostExecute() -> updateShopItemUI()");
			updateShopItemUI();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
