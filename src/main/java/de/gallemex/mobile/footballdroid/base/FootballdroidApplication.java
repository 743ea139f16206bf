/*
 * Process-wide application object that parses the card deck from bundled XML at startup, sets up
 * the image loader and holds state that activities share. That state is the current
 * GameManagement, the game and multiplayer helpers, a cached version code and the in-app billing
 * inventory. Default SharedPreferences back the sound flag, the offline score, consumable counts
 * and a JSON copy of the inventory, so ownership survives a restart. initializeGameManagement asks
 * owningPlayerCard which cards a single-player game may use. That check tries the default pack,
 * then a default-in-stock SKU list, then the inventory. The helper getters throw until their
 * initialize methods have been called.
 */
package de.gallemex.mobile.footballdroid.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.data.CardDeck;
import de.gallemex.mobile.footballdroid.base.data.PlayerCard;
import de.gallemex.mobile.footballdroid.base.util.GameHelper;
import de.gallemex.mobile.footballdroid.base.util.MultiplayHandler;
import de.gallemex.mobile.footballdroid.base.util.iab.IabTestTools;
import de.gallemex.mobile.footballdroid.base.util.iab.Inventory;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;
import de.gallemex.mobile.footballdroid.base.xml.CardDeckContentHandler;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class FootballdroidApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final String TAG = FootballdroidApplication.class.getSimpleName();

    private CardDeck cardDeck;
    private GameManagement gm;

    private GameHelper gameHelper;
    private MultiplayHandler multiplayHandler;

    private Integer versionCode;

    private boolean showGooglePlusSignInDialog = true;
    private boolean playHymn = true;
    private boolean showSplashScreen = true;

    private Inventory inventory;

    /**
     * The cast throws ClassCastException if the activity's process runs a different Application
     * class.
     */
    public static FootballdroidApplication get(Activity act) {
        return (FootballdroidApplication) act.getApplication();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();

        // With readAgain false, the XML defaults are written only if they were never applied
        // before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);

        // Try-with-resources closes the asset stream. On any of the three caught failures, the
        // error is only logged and cardDeck stays unset.
        try (InputStream isXmlCardDeck = getAssets().open("xml/card_deck.xml")) {
            Log.d(TAG, "parsing xml content for card deck data");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            CardDeckContentHandler contentHandler = new CardDeckContentHandler();
            saxParser.parse(isXmlCardDeck, contentHandler);
            cardDeck = contentHandler.getDeck();
            Log.d(TAG, "card deck initialization completed");
        } catch (IOException e) {
            Log.e(TAG, "Unable to load XML data for card deck!", e);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "Unable to parse XML data for card deck!", e);
        } catch (SAXException e) {
            Log.e(TAG, "Unable to parse XML for card deck!", e);
        }
        // The inventory is restored before any ownership check can run, from saved JSON or from a
        // fresh test or empty inventory.
        inventory = inventoryFromPreference();
        configureImageLoader();
    }

    private void configureImageLoader() {
        Log.i(TAG, "configureImageLoader()");
        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // disk cache file names are prefixed with the app version code
        FileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator() {
            @Override
            public String generate(String imageUri) {
                // For example, version code 12 and a generated hash name of 345 give "12_345".
                // After an upgrade, the same URI maps to a new disk file instead of the old one.
                return Integer.toString(getVersionCode()) + "_" + super.generate(imageUri);
            }
        };

        // The memory cache may take half of the memory available to the app. Debug logging from
        // the loader is switched on.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSizePercentage(50)
                .diskCacheFileNameGenerator(fileNameGenerator)
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Constants.PREFERENCES_SOUND.equals(key)) {
            Log.d(TAG, "PREFERENCES_SOUND changed to " + sharedPreferences.getBoolean(key, false));
        } else if (Constants.OFFLINE_SCORE.equals(key)) {
            Log.d(TAG, "OFFLINE_SCORE changed to " + sharedPreferences.getInt(key, 0));
        }
    }

    public boolean isSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(Constants.PREFERENCES_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        // apply() writes asynchronously, so an immediate read through the same preferences still
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(Constants.PREFERENCES_SOUND, enabled).apply();
    }

    public int getOfflineScore() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(Constants.OFFLINE_SCORE, 0);
    }

    public void setOfflineScore(int userScore) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(Constants.OFFLINE_SCORE, userScore).apply();
    }


    public CardDeck getCardDeck() {
        return cardDeck;
    }

    /**
     * Builds a new GameManagement without storing it; callers pass it to setGameManagement. The
     * card ids are chosen, shuffled and dealt alternately, and the holder of the deck's A1 card is
     * picked to start. The remaining arguments are copied onto the object unchanged.
     */
    public GameManagement initializeGameManagement(GameDifficulty difficulty, GameType type, int rounds, GamePlayMode gamePlayMode, Player opponent, Player player) {

        List<Integer> playersCardIds;
        // Multiplayer uses every card in the deck. Single-player games keep only the cards the
        // user owns.
        if (gamePlayMode == GamePlayMode.MULTIPLAYER) {
            playersCardIds = cardDeck.getPlayerIds();
        } else {
            playersCardIds = new ArrayList<>();
            for (Integer playerId : cardDeck.getPlayerIds()) {
                if (owningPlayerCard(cardDeck.getPlayerCardFromId(playerId))) {
                    playersCardIds.add(playerId);
                }
            }
        }

        // The shuffle happens before dealing, so each game gets a random split of the cards.
        Collections.shuffle(playersCardIds);

        Log.d(TAG, "initializeGameManagement() - cardDeck.getPlayerIds()=" + cardDeck.getPlayerIds());
        Log.d(TAG, "initializeGameManagement() - game management player IDs=" + playersCardIds);

        GameManagement gameManagement = new GameManagement();
        gameManagement.setPlayerList(playersCardIds);
        List<Integer> listOpponent = new ArrayList<>();
        List<Integer> listUser = new ArrayList<>();
        // Even positions go to the opponent and odd positions to the user. For example, a shuffled
        // [7, 3, 9, 1, 5] gives the opponent 7, 9, 5 and the user 3, 1, so an odd count gives the
        // opponent one extra card.
        int count = 0;
        for (Integer id : gameManagement.getPlayerList()) {
            if (count % 2 == 0) {
                listOpponent.add(id);
            } else {
                listUser.add(id);
            }
            ++count;
        }
        gameManagement.setUserList(listUser);
        gameManagement.setOpponentList(listOpponent);

        // The side holding the A1 card starts. If that card is in neither list, for example
        // because it is unowned in a single-player game, setCurrentPlayer is not called.
        if (gameManagement.getOpponentList().contains(cardDeck.getA1PlayerId())) {
            gameManagement.setCurrentPlayer(CurrentPlayer.OPPONENT);
        } else if (gameManagement.getUserList().contains(cardDeck.getA1PlayerId())) {
            gameManagement.setCurrentPlayer(CurrentPlayer.USER);
        }

        gameManagement.setGameDifficulty(difficulty);
        gameManagement.setGameType(type);
        gameManagement.setGameTypeRounds(rounds);
        gameManagement.setGamePlayMode(gamePlayMode);
        gameManagement.setOpponent(opponent);
        gameManagement.setPlayer(player);

        return gameManagement;
    }

    public void resetGameManagement() {
        gm = null;
    }

    public GameManagement getGameManagement() {
        return gm;
    }


    public void setGameManagement(GameManagement gm) {
        this.gm = gm;
    }

    /**
     * Fails fast instead of returning null when initializeGameHelper has not run yet.
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            throw new IllegalStateException("GameHelper is not initialized properly. Use initializeGameHelper(Activity activity) from the first starting point of your application.");
        }
        return gameHelper;
    }

    /**
     * The activity must implement GameHelperListener, because it is passed to setup as the
     * listener. Otherwise an IllegalArgumentException is thrown.
     */
    public void initializeGameHelper(Activity activity) {
        gameHelper = new GameHelper(activity);
        if (!(activity instanceof GameHelper.GameHelperListener)) {
            throw new IllegalArgumentException("To initialize the GameHelper properly the activity needs to be of type " + GameHelper.GameHelperListener.class);
        }
        gameHelper.setup((GameHelper.GameHelperListener) activity);
    }

    /**
     * Each call creates a new handler and replaces any earlier one.
     */
    public void initializeMultiplayHandler(MultiplayHandler.OnGamePreparingListener listener) {
        multiplayHandler = new MultiplayHandler(this);
        multiplayHandler.setup(listener);
    }

    public MultiplayHandler getMultiplayHandler() {
        if (multiplayHandler == null) {
            throw new IllegalStateException("multiplayHandler is not initializes. Use initializeMultiplayHandler from the first starting point of your application");
        }
        return multiplayHandler;
    }

    public int getVersionCode() {
        // The lookup runs on the first call, and its result is kept in the nullable Integer field.
        // A failed lookup stores 0, so it is not retried.
        return (versionCode != null) ? versionCode : (versionCode = extractVersionCode());
    }

    private int extractVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to extract version code of the app, using '0'.", e);
        }
        return versionCode;
    }


    public boolean isShowGooglePlusSignInDialog() {
        return showGooglePlusSignInDialog;
    }

    public void setShowGooglePlusSignInDialog(boolean showGooglePlusSignInDialog) {
        this.showGooglePlusSignInDialog = showGooglePlusSignInDialog;
    }

    public void setPlayHymn(boolean playHymn) {
        this.playHymn = playHymn;
    }

    public boolean isPlayHymn() {
        return playHymn;
    }

    public boolean isShowSplashScreen() {
        return showSplashScreen;
    }

    public void setShowSplashScreen(boolean showSplashScreen) {
        this.showSplashScreen = showSplashScreen;
    }

    /**
     * These feature flags are read from boolean resources on every call and are not cached.
     */
    public boolean hasAds() {
        return getResources().getBoolean(R.bool.has_ads);
    }

    public boolean hasTestAds() {
        return getResources().getBoolean(R.bool.has_test_ads);
    }

    public boolean hasInAppBilling() {
        return getResources().getBoolean(R.bool.has_in_app_billing);
    }

    public boolean hasTestInAppBilling() {
        return getResources().getBoolean(R.bool.has_test_in_app_billing);
    }

    public List<String> getPurchasableSKUs() {
        // Returns an empty immutable list when billing is off. Otherwise it returns a fixed-size
        // list over the SKU resource array.
        return !hasInAppBilling() ? Collections.<String>emptyList()
                : Arrays.asList(getResources().getStringArray(R.array.iab_skus));
    }

    public String getBase64PublicKey() {
        return getResources().getString(R.string.base64PublicKey);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * A null inventory is ignored and the current one is kept. A non-null one replaces it, gets
     * its consumable counts repaired, and is then saved as JSON to preferences.
     */
    public void setInventory(Inventory inventory) {
        if (inventory == null) {
            Log.d(TAG, "setInventory() - inventory is null, will not update it.");
        } else {
            this.inventory = inventory;

            for (ShopItem shopItem : ShopItem.getConsumables(this)) {
                // A purchased consumable with a count of 0 is reset to the configured pack size.
                // For example, if the item is owned, the stored count is 0 and the size resource
                // is 5, the count becomes 5.
                if (inventory.hasPurchase(ShopItem.getSku(this, shopItem)) && getConsumableCount(shopItem) == 0) {
                    setConsumableCount(shopItem, getResources().getInteger(R.integer.iab_consumables_size));
                    Log.d(TAG, "setInventory() - Found consumable " + shopItem + " we own but for which we didn't have a count. Resetting the count.");
                }
            }

            inventoryToPreference(inventory);
        }
    }

    public boolean owningPlayerCard(PlayerCard player) {
        // Cards from the default pack are owned without a lookup. Any other pack id is treated as
        // a SKU.
        return Constants.DEFAULT_CARD_PACK_ID.equals(player.getCardPackId()) ?
                true :
                owningSku(player.getCardPackId());
    }

    public boolean owningShopItem(ShopItem item) {
        return owningSku(ShopItem.getSku(this, item));
    }

    private boolean owningSku(final String sku) {
        // The default-in-stock list is checked before the inventory, so those SKUs count as owned
        // even without a purchase.
        if(Arrays.asList(getResources().getStringArray(R.array.iab_default_in_stock)).contains(sku)) {
            Log.d(TAG, "owningSku() - sku '" + sku + "' is 'default in stock'");
            return true;
        }
        return inventory.hasPurchase(sku);
    }


    public int getConsumableCount(ShopItem shopItem) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key yields 0, which setInventory reads as "count unknown".
        return prefs.contains(Constants.PREFERENCE_IAB_CONSUMABLE + shopItem)
                ? prefs.getInt(Constants.PREFERENCE_IAB_CONSUMABLE + shopItem, 0)
                : 0;
    }

    public void setConsumableCount(ShopItem shopItem, final int consumableCount) {
        // commit() writes synchronously, so the new count is on disk before the method returns.
        // Its boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.PREFERENCE_IAB_CONSUMABLE + shopItem, consumableCount).commit();
    }

    /**
     * Caches the hashed device id once it is first computed.
     */
    private String deviceId;

    public String getDeviceId_2() {
        if (deviceId == null) {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The ANDROID_ID is MD5-hashed to uppercase hex once per process.
            deviceId = md5(android_id).toUpperCase();
        }
        return deviceId;
    }



    public InterstitialAd createInterstitialAd(String interstitialId) {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(interstitialId);

        AdRequest.Builder builder = new AdRequest.Builder();

        // With test ads enabled, this device is registered as a test device by its hashed id.
        if (hasTestAds()) {
            builder.addTestDevice(getDeviceId_2());
        }

        // loadAd only starts loading, so the returned ad may not be ready yet.
        interstitial.loadAd(builder.build());

        return interstitial;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes, 32 characters long. If MD5 is
     * unavailable, it logs and returns an empty string.
     */
    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns signed bytes into 0–255, so -1 becomes "ff". Single
                // digits are left-padded, so 0x05 becomes "05" and each byte gives exactly two
                // characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Unable to create MD5 hash.", e);
        }
        return "";
    }

    private Inventory inventoryFromPreference() {
        Inventory inventory;
        // The key's presence is checked first, so the "{}" fallback is only a formality. Saved
        // JSON always takes priority over test or empty inventories.
        if (PreferenceManager.getDefaultSharedPreferences(this).contains(Constants.PREFERENCE_IAB_INVENTORY)) {
            String inventoryString = PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.PREFERENCE_IAB_INVENTORY, "{}");
            Gson gson = new Gson();
            inventory = gson.fromJson(inventoryString, Inventory.class);
        } else {
            // Without a saved inventory, the test inventory is loaded when test billing is on.
            // Otherwise an empty inventory is created.
            inventory = hasTestInAppBilling() ?
                    IabTestTools.loadTestInventory(this)
                    : IabTestTools.createEmptyInventory();
        }
        return inventory;
    }

    private void inventoryToPreference(Inventory inv) {
        Gson gson = new Gson();
        // Gson serialises the inventory's fields. inventoryFromPreference reads this JSON back
        // with Gson into the same Inventory class.
        String json = gson.toJson(inv);

        Log.d(TAG, "inventoryToPreference() writing inventory to preference: " + json);

        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Constants.PREFERENCE_IAB_INVENTORY, json).apply();
    }
}
