package de.gallemex.mobile.footballdroid.base.view.shop.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;
import de.gallemex.mobile.footballdroid.base.util.iab.Purchase;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;

/**
 * Dialog Fragment used upon purchase process.
 */
public class PurchaseDialog extends DialogFragment {

    /**
     * Bundle key to parse if purchase was a success.
     */
    private static final String BUNDLE_SUCCESS = PurchaseDialog.class.getName() + "-success";

    /**
     * Bundle key to parse the purchase object.
     */
    private static final String BUNDLE_PURCHASE = PurchaseDialog.class.getName() + "-purchase";

    /**
     * Static factory method to create a new dialog.
     *
     * @param success  if the purchase was a success or not.
     * @param purchase the purchase to finalize.
     * @return a valid instance ready to be invoked.
     */
    public static PurchaseDialog newInstance(boolean success, Purchase purchase) {
        // Both values travel in the argument bundle so the dialog can be rebuilt from its
        // arguments alone when the framework recreates the fragment.
        PurchaseDialog purchaseDialog = new PurchaseDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean(BUNDLE_SUCCESS, success);
        arguments.putSerializable(BUNDLE_PURCHASE, purchase);
        purchaseDialog.setArguments(arguments);
        return purchaseDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_shop_purchase, container, false);
        // The purchase may be null, so only the derived sku is used further down, and it is null
        // whenever the purchase is.
        Purchase purchase = (Purchase) getArguments().getSerializable(BUNDLE_PURCHASE);
        Inventory inventory = FootballdroidApplication.get(getActivity()).getInventory();
        boolean success = getArguments().getBoolean(BUNDLE_SUCCESS);

        // initialize the text information dependent on the purchase process.
        TextView infoText = (TextView) v.findViewById(R.id.infoText);
        String sku = purchase == null ? null : purchase.getSku();
        if (success) {
            // On success the sku is passed to the inventory without a null check, so a successful
            // dialog needs a purchase whose sku has details in the inventory.
            infoText.setText(getString(R.string.shop_dialog_purchase_ok, inventory.getSkuDetails(sku).getTitle()));
        } else {
            // A failed purchase without a sku has no title to show, so a generic failure text is
            // used instead.
            if (sku == null) {
                infoText.setText(R.string.shop_dialog_purchase_failed_noarg);
            } else {
                infoText.setText(getString(R.string.shop_dialog_purchase_failed, inventory.getSkuDetails(sku).getTitle()));
            }
        }

        // check if there is a drawable image for this purchase.
        ImageView imageView = (ImageView) v.findViewById(R.id.shopItemImage);
        // The lookup also runs with a null sku; when nothing matches, the image view is removed
        // from the layout rather than left empty.
        ShopItem shopItem = ShopItem.findByInShopSku(getActivity(), sku);
        if (shopItem == null) {
            imageView.setVisibility(View.GONE);
        } else {
            AssetsUtil.loadShopItemImageIntoImageView(getActivity(), imageView, sku, R.dimen.shop_item_width, R.dimen.shop_item_height);
        }

        // handle ok button listener
        v.findViewById(R.id.dialogButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

}
