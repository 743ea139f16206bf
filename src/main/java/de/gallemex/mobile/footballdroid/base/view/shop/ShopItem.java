package de.gallemex.mobile.footballdroid.base.view.shop;

import android.content.Context;
import android.content.res.Resources;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.GameJoker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All items available in the shop, including card packs and jokers. Each item refers to a string resource
 * ({@link #inShopResourceId}) holding its SKU, which can be used against the IAB (In-App-Billing) service
 * to compare results with registered SKU's on Google Play.
 */
public enum ShopItem {
	/**
	 * All card packs share one button, so findByButtonId on it returns CP_AP1, the first one
	 * declared.
	 */
	CP_AP1(R.string.iab_sku_cp_ap1, R.id.buttonShopCP),
	CP_AP2(R.string.iab_sku_cp_ap2, R.id.buttonShopCP),
	CP_AP3(R.string.iab_sku_cp_ap3, R.id.buttonShopCP),
	CP_MP1(R.string.iab_sku_cp_mp1, R.id.buttonShopCP),
	CP_LP1(R.string.iab_sku_cp_lp1, R.id.buttonShopCP),
	CP_LP2(R.string.iab_sku_cp_lp2, R.id.buttonShopCP),
	CP_LP3(R.string.iab_sku_cp_lp3, R.id.buttonShopCP),
	/**
	 * Only these three items carry a joker; the rest pass null.
	 */
	JP(R.string.iab_sku_jp, R.id.buttonShopJP, GameJoker.JUMP_CARD),
	CT(R.string.iab_sku_ct, R.id.buttonShopCT, GameJoker.CARD_TWICE),
	SL(R.string.iab_sku_sl, R.id.buttonShopSL, GameJoker.SNEAKY_LOOK),
	QZ(R.string.iab_sku_qz, R.id.buttonShopQZ),
	PT(R.string.iab_sku_pt, R.id.buttonShopPT),
	BO(R.string.iab_sku_bo, R.id.buttonShopBO);

	public int inShopResourceId;
	public int buttonId;
	public GameJoker joker;

	ShopItem(int inShopResourceId, int buttonId, GameJoker joker) {
		this.inShopResourceId = inShopResourceId;
		this.buttonId = buttonId;
		this.joker = joker;
	}

	ShopItem(int inShopResourceId, int buttonId) {
		this(inShopResourceId, buttonId, null);
	}

	/**
	 * Find the shop item associated with the provided button ID and return it.
	 * @param buttonId The button ID to search for a shop item.
	 * @return The shop item associated with the provided button ID.
     */
	public static ShopItem findByButtonId(int buttonId) {
		for (ShopItem shopItem : ShopItem.values()) {
			if (shopItem.buttonId == buttonId) {
				return shopItem;
			}
		}

		// Used for clicks on shop buttons; an id not listed here throws instead of returning null.
		throw new IllegalStateException("Unexpected button ID provided.");
	}

	public static ShopItem findByInShopSku(final Context context, final String sku) {
		ShopItem shopItem = null;

		// Null context, null SKU or no match gives null rather than an exception.
		if (context != null && sku != null) {
			for (ShopItem item : values()) {
				if (sku.equals(getSku(context, item))) {
					shopItem = item;
					break;
				}
			}
		}
		return shopItem;
	}

	/**
	 * Returns all shop items whose SKU is listed as a card pack SKU.
	 * @param context Application context.
	 * @return List of all card packs.
	 */
	public static List<ShopItem> findCardPacks(Context context) {
		List<ShopItem> cardPacks = new ArrayList<>();
		// Card packs are defined by this SKU array resource, not by the CP_ prefix; an item whose
		// SKU is missing from it is not a pack.
		List<String>cpSKUs = Arrays.asList(context.getResources().getStringArray(R.array.iab_cp_skus));
		for (ShopItem shopItem : values()) {
			String sku = getSku(context, shopItem);
			if (cpSKUs.contains(sku)) {
				cardPacks.add(shopItem);
			}
		}
		return cardPacks;
	}

	public static boolean isCardPack(Context context, ShopItem shopItem) {
		// Reads resources and scans every item on each call.
		return findCardPacks(context).contains(shopItem);
	}

	/**
	 * Ask the resource framework for the SKU of the provided {@link ShopItem}.
	 * @return The SKU to compare with Google Play.
	 * @throws IllegalArgumentException If the SKU resource of the shop item cannot be found.
	 */
	public static String getSku(final Context context, final ShopItem shopItem) {
		try {
			// getText may hold styled text; String.valueOf reduces it to the plain SKU string.
			return String.valueOf(context.getText(shopItem.inShopResourceId));
		} catch (Resources.NotFoundException e) {
			throw new IllegalArgumentException("Unable to find 'inShopResourceId' for " + shopItem, e);
		}
	}

	/**
	 * Check if provided shop item is one of the valid consumables.
	 * @param context Context for resource query.
	 * @param shopItem The shop item to check against IAB SKU's.
	 * @return Boolean value if provided shop item is a consumable and should be consumed.
     */
	public static boolean isConsumable(final Context context, final ShopItem shopItem) {
		String sku = getSku(context, shopItem);
		// Consumable status comes from its own array resource, separate from the card pack array.
		return Arrays.asList(context.getResources().getStringArray(R.array.iab_consumables)).contains(sku);
	}

	public static ShopItem[] getConsumables(final Context context) {
		ArrayList<ShopItem> consumables = new ArrayList<>();
		for (ShopItem shopItem : values()) {
			if (isConsumable(context, shopItem)) {
				consumables.add(shopItem);
			}
		}
		return consumables.toArray(new ShopItem[consumables.size()]);
	}
}
