/*
 * Shows one shop item, built from a ShopItem and SkuDetails that newInstance puts into the
 * argument Bundle, with a buy button whose label and enabled state depend on ownership. The
 * hosting activity must implement OnBuyButtonClickedListener. onAttach stores it, and onClick
 * forwards buy presses to it along with this fragment, so the activity can later call
 * updateFragmentStateAfterBuy on that same fragment. onCreateView reads the arguments and fills in
 * the title, description and image, plus a counter for consumable items.
 */
package de.gallemex.mobile.footballdroid.base.view.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.util.iab.SkuDetails;

/**
 * Fragment that shows
 * one shop item with its buy button
 */
public class ShopItemFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys are prefixed with the full class name, so they cannot collide with keys other
     * classes put into the same Bundle.
     */
    public static final String BUNDLE_SHOP_ITEM = ShopItemFragment.class.getName() + ".shop-item";
    public static final String BUNDLE_SHOP_OWNING = ShopItemFragment.class.getName() + ".owning";
    public static final String BUNDLE_SHOP_SKU_DETAILS = ShopItemFragment.class.getName() + ".sku-details";
    private static final String TAG = ShopItemFragment.class.getSimpleName();
    private ShopItem shopItem;
    private SkuDetails skuDetails;

    private TextView consumableCountTextView;
    private Button buyButton;
    private OnBuyButtonClickedListener listener;

    /**
     * Passes everything through arguments rather than fields, so the values survive the fragment
     * being recreated by the system. A null shopItem or skuDetails is accepted here and only
     * rejected later in onCreateView.
     */
    public static ShopItemFragment newInstance(ShopItem shopItem, boolean owning, SkuDetails skuDetails) {

        ShopItemFragment fragment = new ShopItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_SHOP_ITEM, shopItem);
        args.putBoolean(BUNDLE_SHOP_OWNING, owning);
        args.putSerializable(BUNDLE_SHOP_SKU_DETAILS, skuDetails);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast when attached to an activity that cannot receive buy clicks, so onClick can use
     * listener without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBuyButtonClickedListener) {
            listener = (OnBuyButtonClickedListener) activity;
        } else {
            throw new IllegalStateException("Attaching activity must implement " + OnBuyButtonClickedListener.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shopButtonBuy) {
            // Reads the item from the arguments rather than the shopItem field. This works even
            // though the field is only set in onCreateView.
            this.listener.onBuy((ShopItem) getArguments().getSerializable(BUNDLE_SHOP_ITEM), ShopItemFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + ShopItemFragment.class.getName() + " can not be used properly without a bundled " + ShopItem.class.getName());
        }

        shopItem = getShopItem(arguments);
        skuDetails = getSkuDetails(arguments);
        // Defaults to not owned when the flag is absent, so the button then starts enabled with
        // the price.
        boolean owning = arguments.getBoolean(BUNDLE_SHOP_OWNING, false);

        // The counter comes from a fixed integer resource, not from per-item data. Both the
        // initial button label and the counter text use this value.
        int consumableCount = getResources().getInteger(R.integer.iab_consumables_size);

        final View view = inflater.inflate(R.layout.fragment_shop_item, container, false);
        buyButton = (Button) view.findViewById(R.id.shopButtonBuy);
        buyButton.setOnClickListener(this);

        // Must run after buyButton is assigned above, because updateBuyButtonState writes to it.
        updateBuyButtonState(owning, consumableCount);

        TextView heading = (TextView) view.findViewById(R.id.shopItemHeading);
        heading.setText(skuDetails.getTitle());

        TextView text = (TextView) view.findViewById(R.id.shopItemText);
        text.setText(skuDetails.getDescription());

        AssetsUtil.loadShopItemImageIntoImageView(getActivity(),
                (ImageView) view.findViewById(R.id.shopItemImage),
                skuDetails.getSku(),
                R.dimen.shop_item_width,
                R.dimen.shop_item_height);

        consumableCountTextView = (TextView) view.findViewById(R.id.consumableText);
        setConsumablesCounterText(consumableCount);

        return view;
    }

    /**
     * Shows the count only for items that ShopItem.isConsumable reports as consumable, and hides
     * the view otherwise. GONE also frees its layout space.
     */
    private void setConsumablesCounterText(int consumableCount) {
        if (ShopItem.isConsumable(getActivity(), this.shopItem)) {
            consumableCountTextView.setText(Integer.toString(consumableCount));
            consumableCountTextView.setVisibility(View.VISIBLE);
        } else {
            consumableCountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Not owned shows the price and enables buying. Owned disables the button, and the label
     * includes the count only for consumables.
     */
    private void updateBuyButtonState(boolean owning, int consumablesCount) {
        if (!owning) {
            buyButton.setText(getString(R.string.shop_btn_buy, skuDetails.getPrice()));
            buyButton.setEnabled(true);

        } else {
            if (ShopItem.isConsumable(getActivity(), this.shopItem)) {
                buyButton.setText(getString(R.string.shop_btn_buy_already_bought_consumable, consumablesCount));

            } else {
                buyButton.setText(getString(R.string.shop_btn_buy_already_bought));
            }
            buyButton.setEnabled(false);
        }

    }

    /**
     * Called from parent activity to update the state of this fragment
     * for example after a new bought item
     *
     * @param owning                  if the user currently owns the product
     *                                represented by this fragment
     * @param remainingConsumableSize the remaining size that the user could use for the item
     */
    public void updateFragmentStateAfterBuy(boolean owning, int remainingConsumableSize) {
        // Only refreshes the button. The counter text set in onCreateView keeps its original
        // value. Call this only after onCreateView, since buyButton is null before then.
        updateBuyButtonState(owning, remainingConsumableSize);
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    /**
     * Both Bundle readers throw instead of returning null, naming the missing key.
     */
    private static ShopItem getShopItem(Bundle arguments) {
        ShopItem shopItem = (ShopItem) arguments.getSerializable(BUNDLE_SHOP_ITEM);
        if (shopItem == null) {
            throw new IllegalStateException("Bundle a " + ShopItem.class.getName() + " to the fragment using key: " + BUNDLE_SHOP_ITEM);
        }
        return shopItem;
    }

    private static SkuDetails getSkuDetails(Bundle arguments) {
        SkuDetails skuDetails = (SkuDetails) arguments.getSerializable(BUNDLE_SHOP_SKU_DETAILS);
        if (skuDetails == null) {
            throw new IllegalStateException("Bundle a " + SkuDetails.class.getName() + " to the fragment using key: " + BUNDLE_SHOP_SKU_DETAILS);
        }
        return skuDetails;
    }

    public interface OnBuyButtonClickedListener {
        public void onBuy(ShopItem item, ShopItemFragment fragment);
    }
}
