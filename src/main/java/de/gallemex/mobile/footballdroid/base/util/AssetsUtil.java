package de.gallemex.mobile.footballdroid.base.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import de.gallemex.mobile.footballdroid.base.data.Nationality;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Utility class to load image assets quicker.
 */
public class AssetsUtil {

  // ========================================================================
  // INNER VARIABLES
  // ========================================================================

  private static final String ASSET_SCHEME = "assets://";

  private static final String ASSET_IMAGES_RES_PATH = "images/res";
  private static final String ASSET_IMAGES_ROOT_PATH = "images";

  private static final String DEFAULT_FOLDER = "/default";
  private static final String PNG_POSTFIX = ".png";

  private static final String ASSET_PLAYER_FLAGS_PATH = "images/flags";
  private static final String ASSET_PLAYER_IMAGES_PATH = "images/players";
  private static final String ASSET_IMAGES_IAB_PATH = "images/iab";

  private static final String IMAGES_SHOP_ITEM_PREFIX = "shop_item_";
  private static final String IMAGES_CARDPACK_PREFIX = "card_pack_";
  private static final String IMAGES_FLAGS_PREFIX = "flag_";

  // ========================================================================
  // PUBLIC API
  // ========================================================================

  /**
   * Builds an asset URI for the specific resource file and loads it into the given image view.
   * @param context current context
   * @param imageView image view where the asset should be loaded into
   * @param assetResName the asset resource name, located at images/res/default or images/res/&lt;language&gt;
   * @param targetWidthId used width, optimizes image cache
   * @param targetHeightId used height, optimizes image cache
   * @param localized should the lookup try to find a localized version of the given localized asset
   */
  public static void loadAssetResourceIntoImageView(Context context, ImageView imageView, String assetResName,
                                                    int targetWidthId, int targetHeightId, boolean localized) {

    // The default folder is the fallback; it is replaced only when a matching file exists in the
    // folder for the current language.
    String assetPath = ASSET_SCHEME + ASSET_IMAGES_RES_PATH + DEFAULT_FOLDER + "/" + assetResName + PNG_POSTFIX;

    if (localized) {
      Locale currLocale = context.getResources().getConfiguration().locale;
      AssetManager mgr = context.getResources().getAssets();
      try {
        // Both checks list asset folders, so a language folder is used only if it exists and holds
        // this exact file name with the png extension.
        final List<String> fileList = Arrays.asList(mgr.list(ASSET_IMAGES_RES_PATH));
        // Only the language code is compared, so a locale such as de_AT looks in the "de" folder
        // and any country variant is ignored.
        if (fileList.contains(currLocale.getLanguage())) {
          final List<String> fileListLocale = Arrays.asList(mgr.list(ASSET_IMAGES_RES_PATH + "/" + currLocale.getLanguage()));
          if (fileListLocale.contains(assetResName + PNG_POSTFIX)) {
            assetPath = ASSET_SCHEME + ASSET_IMAGES_RES_PATH +
                "/" + currLocale.getLanguage() + "/" + assetResName + PNG_POSTFIX;
          }
        }

      } catch (IOException exc) {
        // A listing failure is rethrown as unchecked instead of falling back to the default asset,
        // so callers see it as a crash.
        throw new IllegalStateException("Exception occurred trying to lookup asset image folder.", exc);
      }
    }

    loadAssetImageIntoImageView(context, imageView, targetWidthId, targetHeightId, assetPath);
  }

  /**
   * Loads the given asset player image into the specific image view.
   * @param context current context
   * @param imageView image view
   * @param imageFileName image filename with extension
   * @param targetWidthId used width, optimizes image cache
   * @param targetHeightId used height, optimizes image cache
   */
  public static void loadPlayerImageIntoImageView(Context context, ImageView imageView,
                                                  String imageFileName, int targetWidthId, int targetHeightId) {

    // The file name is used as given, extension included, unlike the other loaders which append
    // ".png".
    String assetUri = ASSET_SCHEME + ASSET_PLAYER_IMAGES_PATH + "/" + imageFileName;
    loadAssetImageIntoImageView(context, imageView, targetWidthId, targetHeightId, assetUri);
  }

  /**
   * Loads the given flag image, which belongs to the Nationality, into the specific image view.
   * @param context current context
   * @param imageView image view where to load the flag into
   * @param nationality flag country
   * @param targetWidthId used width, optimizes cache
   * @param targetHeightId used height, optimizes cache
   */
  public static void loadFlagImageIntoImageView(Context context, ImageView imageView, Nationality nationality,
                                                int targetWidthId, int targetHeightId) {

    // Flag files follow the pattern flag_<enum name in lower case>.png, so renaming a Nationality
    // constant also renames the file it looks for. The lower case is taken in English, whatever
    // the device's language.
    String assetUri = ASSET_SCHEME + ASSET_PLAYER_FLAGS_PATH + "/" +
        IMAGES_FLAGS_PREFIX + nationality.name().toLowerCase(Locale.ENGLISH) + PNG_POSTFIX;

    loadAssetImageIntoImageView(context, imageView, targetWidthId, targetHeightId, assetUri);
  }

  /**
   * Loads the given card pack image into the specified image view.
   * @param context current context
   * @param imageView image view where the image should be loaded into
   * @param cardPackId CardPack id
   * @param targetWidthId used width, optimizes image cache
   * @param targetHeightId used height, optimizes image cache
   */
  public static void loadCardPackImageIntoImageView(Context context, ImageView imageView, String cardPackId,
                                                    int targetWidthId, int targetHeightId) {

    // Card packs and shop items share the iab folder and differ only by their file name prefix.
    String assetUri = ASSET_SCHEME + ASSET_IMAGES_IAB_PATH + "/" + IMAGES_CARDPACK_PREFIX + cardPackId + PNG_POSTFIX;
    loadAssetImageIntoImageView(context, imageView, targetWidthId, targetHeightId, assetUri);
  }

  /**
   * Loads the given asset item image into the specified image view.
   * @param context current context
   * @param imageView image view where the image should be loaded into
   * @param shopSKU shop item SKU
   * @param targetWidthId used width, optimizes image cache
   * @param targetHeightId used height, optimizes image cache
   */
  public static void loadShopItemImageIntoImageView(Context context, ImageView imageView, String shopSKU,
                                                    int targetWidthId, int targetHeightId) {

    String assetUri = ASSET_SCHEME + ASSET_IMAGES_IAB_PATH + "/" + IMAGES_SHOP_ITEM_PREFIX + shopSKU + PNG_POSTFIX;
    loadAssetImageIntoImageView(context, imageView, targetWidthId, targetHeightId, assetUri);
  }

  /**
   * Builds an asset URI for the specific resource file and loads it into the given view as
   * a background.
   * @param context current context
   * @param targetView target view, that needs the background
   * @param assetResName the asset resource name, located at images/res/default/
   * @param targetWidthId used width, optimizes image cache
   * @param targetHeightId used height, optimizes image cache
   */
  public static void loadBackgroundImageForView(final Context context, final View targetView,
                                                String assetResName, int targetWidthId, int targetHeightId) {

    String assetUri = ASSET_SCHEME + ASSET_IMAGES_RES_PATH + DEFAULT_FOLDER + "/" + assetResName + PNG_POSTFIX;

    // A ViewAware lets the image loader size and deliver the image to a plain View, which here
    // gets it as its background instead of as image content.
    ViewAware viewAware = new ViewAware(targetView) {
      @Override
      protected void setImageDrawableInto(Drawable drawable, View view) {
        view.setBackground(drawable);
      }

      @Override
      protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // The bitmap is wrapped with the context's resources so that the drawable takes the screen
        // density into account.
        setImageDrawableInto(new BitmapDrawable(context.getResources(), bitmap), view);
      }
    };

    // The ids are dimension resources, converted to pixels here, and passed as a hint for the
    // decoded size.
    int targetWidth = context.getResources().getDimensionPixelSize(targetWidthId);
    int targetHeight = context.getResources().getDimensionPixelSize(targetHeightId);
    ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(viewAware, new ImageSize(targetWidth, targetHeight));
    // loadImageSync blocks until the image is decoded, so calls should be kept off the main thread
    // or limited to small assets.
    Bitmap bmp = ImageLoader.getInstance().loadImageSync(assetUri, targetSize);
    viewAware.setImageBitmap(bmp);
  }

  // ========================================================================
  // INNER LOGIC
  // ========================================================================
  /**
   * Internal method, that loads the asset URI into the given image view
   * @param context current context
   * @param imageView target image view
   * @param targetWidthId used width, optimizes image cache
   * @param targetHeightId used height, optimizes image cache
   * @param assetUri asset URI
   */
  private static void loadAssetImageIntoImageView(final Context context, ImageView imageView, int targetWidthId, int targetHeightId, String assetUri) {
    ImageViewAware imageAware = new ImageViewAware(imageView);
    int targetWidth = context.getResources().getDimensionPixelSize(targetWidthId);
    int targetHeight = context.getResources().getDimensionPixelSize(targetHeightId);
    // The view's own measured size takes priority when it is known; the dimension resources act as
    // the fallback size.
    ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware, new ImageSize(targetWidth, targetHeight));
    Bitmap bmp = ImageLoader.getInstance().loadImageSync(assetUri, targetSize);
    // setImageBitmap is called even when bmp is null; the aware wrapper decides what happens if
    // the view has already been collected.
    imageAware.setImageBitmap(bmp);
  }



  /**
   * Returns cache debug values.
   *
   * @return an array of zeros
   */
  @Deprecated
  public static int[] getDeprecatedCacheDebugInfos() {
    // Seven zeros in place of real values; the array length stays fixed for callers that still
    // read it by index.
    return new int[] { 0,0,  0,0,  0,0,  0 };
  }
}
