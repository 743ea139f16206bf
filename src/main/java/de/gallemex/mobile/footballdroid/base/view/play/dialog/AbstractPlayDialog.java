package de.gallemex.mobile.footballdroid.base.view.play.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;

/**
 * Base for in-game dialogs: the host activity receives button results and the dialog may show a
 * banner ad.
 */
public abstract class AbstractPlayDialog extends DialogFragment {
	private AdView adView;

	/**
	 * Set in onAttach and used by subclass button handlers; a click after detaching would find it
	 * stale.
	 */
	protected PlayDialogListener dialogResultListener;

	public interface PlayDialogListener {
		void onDialogResult(PlayDialogResult pdr);		
	}

	public enum PlayDialogResult {
		DRAW,
		WON_NEXT,
		WON_COMPARE,
		LOSE,
		KICKOFF_USER,
		KICKOFF_OPPONENT,
		BACK_START,
		PLAY_AGAIN,
		QUIT,
		LEFT_MULTIPLAYER_GAME,
		OPPONENT_LEFT,
		INTERRUPT
	}

	/**
	 * Fails fast when a host does not implement PlayDialogListener, instead of failing later on
	 * the first button click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the PlayDialogListener so we can send events to the host
			dialogResultListener = (PlayDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement " + PlayDialogListener.class + ".");
		}
	}
	
	/**
	 * Layouts without an adContainer are skipped silently; adView then stays null and the
	 * lifecycle hooks do nothing.
	 */
	protected void initializeAds(View v) {
		FootballdroidApplication application = (FootballdroidApplication) getActivity().getApplication();
		
		// ADS
		View adContainer = v.findViewById(R.id.adContainer);
		if (adContainer != null) {
			// Visibility ?
			if (application.hasAds()) {
				adContainer.setVisibility(View.VISIBLE);
				// Look up the AdView as a resource and load a request.
				adView = (AdView) v.findViewById(R.id.adView);
				
				AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();				
				
				// With test ads on, this device's id is registered as a test device so real ads
				// are not served to it.
				if (application.hasTestAds()) {
					// Test Devices based on device id
					String deviceId = application.getDeviceId_2();
					builder.addTestDevice(deviceId);
				}
				
				adView.loadAd(builder.build());
	
			} else {
				adContainer.setVisibility(View.GONE);
			}
		}				
	}

	/** GOOGLE ADS **/
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// The null checks cover dialogs whose layout has no ads or whose app has ads turned off.
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	/** Called before the dialog's view is destroyed */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adView != null) {
			adView.destroy();
		}
	}
	// * GOOGLE ADS
}
