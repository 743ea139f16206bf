/*
 * Shows a swipeable pager of ShopItemFragments, one per ShopItemSliderBundle passed through
 * newInstance, with a row of radio buttons as the page indicator. onCreateView builds one
 * indicator per bundle, copying the layout of the first radio button in the layout. It then
 * installs an adapter that both creates the pages and, as page-change listener, checks the
 * indicator for the selected page. onViewCreated moves the pager to the page of the requested
 * active item, or to the first page.
 */
package de.gallemex.mobile.footballdroid.base.view.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.util.IdUtil;
import de.gallemex.mobile.footballdroid.base.util.iab.SkuDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopItemSliderFragment extends Fragment {

    private static final String BUNDLE_SLIDER_ITEMS = ShopItemSliderFragment.class.getName() + ".slider-items";
    private static final String BUNDLE_ACTIVE_ITEM = ShopItemSliderFragment.class.getName() + ".active-slot-item";
    private static final String TAG = ShopItemSliderFragment.class.getSimpleName();
    private ViewPager pager;

    /**
     * activeItem may be null, which selects the first bundle. bundleItems is an ArrayList so it
     * can be stored as a Serializable.
     */
    public static ShopItemSliderFragment newInstance(ShopItem activeItem, ArrayList<ShopItemSliderFragment.ShopItemSliderBundle> bundleItems) {
        ShopItemSliderFragment fragment = new ShopItemSliderFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_SLIDER_ITEMS, bundleItems);
        arguments.putSerializable(BUNDLE_ACTIVE_ITEM, activeItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        final View v = inflater.inflate(R.layout.fragment_shop_item_slider, container, false);

        List<ShopItemSliderBundle> bundleItems = null;
        // getArguments() is used without a null check. A fragment created without newInstance
        // fails here with a NullPointerException.
        if (getArguments().containsKey(BUNDLE_SLIDER_ITEMS)) {
            bundleItems = (List<ShopItemSliderBundle>) getArguments().getSerializable(BUNDLE_SLIDER_ITEMS);
        }

        // An empty list is rejected as well as a missing one, because both the first indicator and
        // the fallback item need index 0.
        if (bundleItems == null || bundleItems.isEmpty()) {
            throw new IllegalStateException("bundleItems must not be null. Use " + BUNDLE_SLIDER_ITEMS + " to add some items.");
        }
        ShopItem activeItem = (ShopItem) getArguments().getSerializable(BUNDLE_ACTIVE_ITEM);
        if (activeItem == null) {
            activeItem = bundleItems.get(0).shopItem;
        }

        //  ------ Pager indicator ------
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.shopItemPagerIndicator);

        // the first indicator comes from the layout; the others copy its layout params
        RadioButton radioButtonMaster = (RadioButton) v.findViewById(R.id.shopItemPagerIndicator01);
        // Checked up front because page 0 is shown first and onPageSelected only runs on later
        // page changes.
        radioButtonMaster.setChecked(true);

        // Index i in this list is the radio button id for page i, and onPageSelected relies on
        // that order.
        List<Integer> radioGroupIds = new ArrayList<>(bundleItems.size());
        radioGroupIds.add(radioButtonMaster.getId());

        for (int i = 0; i < bundleItems.size(); i++) {
            // Index 0 is skipped because the layout's master button already stands for the first
            // page. Three bundles therefore add two buttons, for three ids in total.
            if (i != 0) {
                RadioButton radioButton = new RadioButton(radioButtonMaster.getContext());

                // A generated id lets RadioGroup.check address each new button individually.
                radioButton.setId(IdUtil.generateViewID());
                radioButton.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_radio_btn));
                radioButton.setButtonDrawable(android.R.color.transparent);

                // The margins are copied one by one after the copy constructor. This makes sure
                // the new button's spacing matches the master's.
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(radioButtonMaster.getLayoutParams());
                layoutParams.bottomMargin = ((RadioGroup.LayoutParams) radioButtonMaster.getLayoutParams()).bottomMargin;
                layoutParams.topMargin = ((RadioGroup.LayoutParams) radioButtonMaster.getLayoutParams()).topMargin;
                layoutParams.rightMargin = ((RadioGroup.LayoutParams) radioButtonMaster.getLayoutParams()).rightMargin;
                layoutParams.leftMargin = ((RadioGroup.LayoutParams) radioButtonMaster.getLayoutParams()).leftMargin;

                radioButton.setLayoutParams(layoutParams);

                radioGroup.addView(radioButton);
                radioGroupIds.add(radioButton.getId());
            }
        }

        // ------ Pager adapter ------
        pager = (ViewPager) v.findViewById(R.id.shopItemPager);


        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), bundleItems, radioGroupIds, radioGroup);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.requestLayout();

        // Reads the arguments again because onCreateView has already validated them, so the list
        // is non-empty here.
        List<ShopItemSliderBundle> bundleItems = (List<ShopItemSliderBundle>) getArguments().getSerializable(BUNDLE_SLIDER_ITEMS);
        ShopItem activeItem = (ShopItem) getArguments().getSerializable(BUNDLE_ACTIVE_ITEM);
        if (activeItem == null) {
            activeItem = bundleItems.get(0).shopItem;
        }

        // getPosition returns -1 when no bundle holds this item, and the branch below then falls
        // back to page 0.
        int itemIndex = ((PagerAdapter) pager.getAdapter()).getPosition(activeItem);
        if (itemIndex < 0) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(itemIndex);
        }
    }

    /**
     * The plain data carried per page and handed unchanged to ShopItemFragment.newInstance in
     * getItem.
     */
    public static class ShopItemSliderBundle implements Serializable {
        public ShopItem shopItem;
        public boolean owning;
        public SkuDetails skuDetails;
    }

    private class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private final List<ShopItemSliderBundle> bundles;
        private final List<Integer> radioButtonIds;
        private final RadioGroup radioGroup;

        public PagerAdapter(FragmentManager fm, List<ShopItemSliderBundle> bundles, List<Integer> radioButtonIds, RadioGroup radioGroup) {
            super(fm);
            this.bundles = bundles;
            this.radioButtonIds = radioButtonIds;
            this.radioGroup = radioGroup;
        }

        @Override
        public Fragment getItem(int position) {
            ShopItemSliderBundle bundle = this.bundles.get(position);
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so each page's fragment is built from its bundle.
            return ShopItemFragment.newInstance(bundle.shopItem, bundle.owning , bundle.skuDetails);
        }

        @Override
        public int getCount() {
            return bundles.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator in step with swipes. It relies on radioButtonIds having one id
            // per bundle, in the same order.
            this.radioGroup.check(radioButtonIds.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }


        /**
         * Compares with == (object identity), not equals. Each index is checked in order and the
         * first match wins.
         */
        public int getPosition(ShopItem shopItem) {
            for (int i = 0; i < this.bundles.size(); i++) {
                if (this.bundles.get(i).shopItem == shopItem) {
                    return i;
                }
            }
            return -1;
        }
    }
}
