package de.gallemex.mobile.footballdroid.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps as PNG files into public external storage and makes them visible in the media
 * gallery.
 */
public class BitmapExporter {

  // ========================================================================
  // INNER VARIABLES
  // ========================================================================

  private static final String TAG = BitmapExporter.class.getSimpleName();
  private static final String PNG_POSTFIX = ".png";

  // ========================================================================
  // PUBLIC API
  // ========================================================================

  /**
   * Exports the given bitmap to the &lt;EXTERNAL_STORAGE&gt;/Pictures/&lt;APP_NAME&gt; directory.
   * @param context current context
   * @param bitmap bitmap
   * @param fileName filename without extension
   * @return true if the export was successfully, otherwise false is returned
   */
  public static boolean exportBitmap(Context context, Bitmap bitmap, String fileName) {
    File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File rootFolder = new File(picturesFolder, getApplicationName(context));
    // The return value of mkdirs() is not checked; if the folder cannot be created, opening the
    // stream fails and the method returns false.
    rootFolder.mkdirs();
    String finalFileName = fileName + PNG_POSTFIX;
    File finalFile = new File(rootFolder, finalFileName);

    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(finalFile);
      // PNG is lossless, so the quality value of 100 has no effect. A failed compress or write
      // reports the export as failed.
      if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
        return false;
      }
    }
    catch (FileNotFoundException exc) {
      Log.e(TAG, "exportBitmap() - Unable to export to " + finalFile, exc);
      return false;
    } finally {
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          // ignored
        }
      }
    }

    // scans the new file again
    MediaScannerConnection.scanFile(context,
        new String[] { finalFile.getAbsolutePath() }, null,
        new MediaScannerConnection.OnScanCompletedListener() {
          @Override
          public void onScanCompleted(String path, Uri uri) {
            Log.d(TAG, "MediaScannerConnection.onScanCompleted() - path=" + path + " uri=" + uri);
          }
        }
    );
    // Returns once the file is written; the media scan runs asynchronously and only logs its
    // result.
    return true;
  }

  private static String getApplicationName(Context context) {
    // labelRes is 0 when the label is a literal string rather than a resource, and getString would
    // then throw.
    int stringId = context.getApplicationInfo().labelRes;
    return context.getString(stringId);
  }
}
