package de.gallemex.mobile.footballdroid.base.view.information;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.gallemex.mobile.footballdroid.base.R;

/**
 * Shows information about the app: its name and version as the package manager reports them,
 * and a short text.
 */
public class InformationActivity extends Activity {

    private final String TAG = InformationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        PackageManager packageManager = getPackageManager();

        TextView appName = (TextView) findViewById(R.id.informationAppName);
        appName.setText(packageManager.getApplicationLabel(getApplicationInfo()));

        TextView version = (TextView) findViewById(R.id.informationVersion);
        try {
            String versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.information_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Cannot happen for the app's own package; the version line is then left out.
            Log.e(TAG, "Unable to get package information.", e);
            version.setVisibility(View.GONE);
        }
    }
}
