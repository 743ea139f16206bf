/*
 * Runs the app's start screen: an optional splash, a menu whose buttons fly out around a central
 * quick game button, hymn playback, banner and interstitial ads, in-app billing setup, and entry
 * into Google Play Games sign-in and real-time multiplayer. The lifecycle methods share the
 * application object, which holds the game helper, the multiplay handler and flags that decide
 * whether to show the splash, play the hymn or offer sign-in. A menu action that needs sign-in
 * opens a sign-in dialog and stores the requested action in activityFromDialog, which
 * onSignInSucceeded or onSignInButtonNotClicked later replays and resets. Quick game and game
 * selection may first show the start interstitial, whose close listener continues with the action
 * stored in processAfterInterstitial. Multiplayer moves through onActivityResult request codes and
 * MultiplayHandler callbacks until onGamePrepared launches GameActivity.
 */
package de.gallemex.mobile.footballdroid.base.view.start;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.realtime.Room;

import de.gallemex.mobile.footballdroid.base.FootballdroidApplication;
import de.gallemex.mobile.footballdroid.base.R;
import de.gallemex.mobile.footballdroid.base.audio.AudioPlaybackController;
import de.gallemex.mobile.footballdroid.base.constants.ActivityFromDialog;
import de.gallemex.mobile.footballdroid.base.constants.CurrentPlayer;
import de.gallemex.mobile.footballdroid.base.constants.GameDifficulty;
import de.gallemex.mobile.footballdroid.base.constants.GamePlayMode;
import de.gallemex.mobile.footballdroid.base.constants.GameStartMode;
import de.gallemex.mobile.footballdroid.base.constants.GameType;
import de.gallemex.mobile.footballdroid.base.constants.ProcessAfterInterstitial;
import de.gallemex.mobile.footballdroid.base.container.GameManagement;
import de.gallemex.mobile.footballdroid.base.container.Player;
import de.gallemex.mobile.footballdroid.base.util.AssetsUtil;
import de.gallemex.mobile.footballdroid.base.util.GameHelper;
import de.gallemex.mobile.footballdroid.base.util.MultiplayHandler;
import de.gallemex.mobile.footballdroid.base.util.iab.IabHelper;
import de.gallemex.mobile.footballdroid.base.util.iab.IabResult;
import de.gallemex.mobile.footballdroid.base.view.carddeck.CardDeckActivity;
import de.gallemex.mobile.footballdroid.base.view.custom.ImageToggleButton;
import de.gallemex.mobile.footballdroid.base.view.googleplayservices.SignInDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.information.InformationActivity;
import de.gallemex.mobile.footballdroid.base.view.multiplayer.dialog.LeftWaitingRoomDialogFragment;
import de.gallemex.mobile.footballdroid.base.view.play.GameActivity;
import de.gallemex.mobile.footballdroid.base.view.play.GameSelectionActivity;
import de.gallemex.mobile.footballdroid.base.view.play.dialog.AbstractPlayDialog;
import de.gallemex.mobile.footballdroid.base.view.quiz.QuizActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.IabFetchInventoryAndPurchasesTask;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopActivity;
import de.gallemex.mobile.footballdroid.base.view.shop.ShopItem;
import de.gallemex.mobile.footballdroid.base.view.start.dialog.VersionsIncompatibleDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the Main-{@link Activity} of the app.
 * 
 */
public class StartActivity extends Activity implements View.OnClickListener, SignInDialogFragment.SignInButtonClickedListener, GameHelper.GameHelperListener, DialogInterface.OnCancelListener,
		ImageToggleButton.OnCheckedStateChangedListener, MultiplayHandler.OnGamePreparingListener, AbstractPlayDialog.PlayDialogListener {

	private final String TAG = StartActivity.class.getSimpleName();
	/**
	 * Request code handed to the Play services error dialog in onResume; onActivityResult has no
	 * branch of its own for it, so such a result falls through to the superclass.
	 */
	private static final int RC_PLAY_SERVICES_MISSING = 6001;
	/**
	 * Request code for the multiplayer GameActivity launched in onGamePrepared; when that activity
	 * returns, playingMultiplayerGame is cleared so onStop disconnects the game helper again.
	 */
	private static final int RC_START_MULTIPLAYER_GAME = 6002;

	/**
	 * Created in onCreate only when the has_hymn resource is true, so every use is guarded by a
	 * null check; it is initialized in onStart and destroyed in onStop.
	 */
	private AudioPlaybackController audioPlaybackCtl;

	private FootballdroidApplication application;
	/**
	 * Read from the application right after initializeGameHelper in onCreate; every later
	 * lifecycle method uses it without a null check, so that order must stay.
	 */
	private GameHelper gameHelper;
	/**
	 * Built anew in each onStart when in-app billing is enabled, and disposed in onDestroy.
	 */
	private IabHelper iabHelper;

	/**
	 * Stays null when the application has no ads, which is why onResume, onPause and onDestroy
	 * test it first.
	 */
	private AdView adView;
	/**
	 * Both interstitials are rebuilt in each onStart when ads are enabled and stay null otherwise;
	 * they are only shown once isLoaded returns true.
	 */
	private InterstitialAd startInterstitialAd;
	private InterstitialAd endInterstitialAdd;
	/**
	 * Set just before the start interstitial is shown, then read and cleared by its onAdClosed
	 * listener to choose between game selection and a quick game.
	 */
	private ProcessAfterInterstitial processAfterInterstitial;

	/** The dialog is used for Google+ Multiplayer Support */
	private ProgressDialog progressDialog;

	/** Used to set opening different activities from the dialog {@link SignInDialogFragment} */
	private ActivityFromDialog activityFromDialog = ActivityFromDialog.DIALOG_SIGNIN_START;

	/** Whether a quick game starts a new game or resumes a saved one. */
	private GameStartMode gameStartMode = GameStartMode.run_new;

	/** Set while a multiplayer game runs, to keep the game helper connected on stop. */
	private boolean playingMultiplayerGame = false;

	// references to our images
	private ImageView quickGameText, resumeGameText;
	/**
	 * Menu buttons that fly out of and back into quickGameButton; quizButton takes part only while
	 * visible, which onCreate ties to in-app billing.
	 */
	private ImageButton selectGameButton, quickGameButton, cardDeckButton, leaderboardButton, multiplayerButton, achievementButton, informationButton, quizButton;
	private ImageToggleButton soundButton;
	/**
	 * Mirrors the sign-in state: it is set from gameHelper.isSignedIn() on resume and on every
	 * activity result, and by the sign-in success and failure callbacks.
	 */
	private ImageToggleButton gplusButton;

	/**
	 * Shows the splash screen asynchronously in the app.
	 */
	private AsyncTask<Void, Void, Void> showSplashScreenTask = new AsyncTask<Void, Void, Void>() {

		// Runs on the UI thread before the wait: it reveals the splash overlay and pulls the menu
		// buttons into the quick game button so they can fly out when the splash ends. A long
		// press cancels the task with interruption, which wakes the sleeping worker and routes
		// completion to onCancelled instead of onPostExecute.
		@Override
		protected void onPreExecute() {
			findViewById(R.id.startSplashScreen).setVisibility(View.VISIBLE);
			resetButtonPosition();

			findViewById(R.id.imageViewSplashScreen).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showSplashScreenTask.cancel(true);
					return true;
				}
			});
		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// Holds the splash for five seconds; an interrupt from the long-press cancel ends
				// the wait early and is only logged.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Log.e(TAG, "doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void params) {
			// The flag lives on the application, so later onStart calls, including those of new
			// instances of this activity, hide the splash at once instead of running the task
			// again.
			application.setShowSplashScreen(false);
			final View splashScreen = findViewById(R.id.startSplashScreen);

			// Fades the overlay from full to zero alpha over 500 ms; both the end and the cancel
			// callbacks hide it, so the overlay is gone whichever way the animation stops.
			if (splashScreen.getVisibility() != View.GONE) {
				ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(splashScreen, "alpha", 1f, 0f);
				alphaAnimation.setDuration(500);

				alphaAnimation.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// If the overlay was already hidden when the fade starts, the animation is
						// cancelled, which still runs onAnimationCancel and leaves it GONE.
						if (splashScreen.getVisibility() == View.GONE) {
							animation.cancel();
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						splashScreen.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						splashScreen.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) { /* NOOP */}
				});
				alphaAnimation.start();
			}

			// The buttons fly out whether or not the fade ran.
			animateFlyoutButtons();
		}

		@Override
		protected void onCancelled(Void theResult) {
			// Reached only through the long-press cancel. Instead of fading, it hides the logo and
			// progress bar and writes version and screen data into splashDebugInfo, leaving the
			// overlay visible with that text.
			super.onCancelled(theResult);

			// calculate some debug information
			findViewById(R.id.imageViewSplashScreen).setVisibility(View.GONE);
			findViewById(R.id.splashProgressBar).setVisibility(View.GONE);
			PackageInfo pinfo = null;

			try {
				pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Unable to get package information.", e);
				// When the package information can't be read, no text is written and the splash
				// flag stays set on the application.
				return;
			}

			StringBuilder debugText = new StringBuilder("DEBUG INFORMATION\n\n");

			if (pinfo != null) {
				debugText.append("versionCode=" + Integer.toString(pinfo.versionCode) + "\n");
				debugText.append("versionName=" + pinfo.versionName + "\n\n");
			}

			Configuration c = getResources().getConfiguration();

			debugText.append("screenHeightDp=" + Integer.toString(c.screenHeightDp) + "\n");
			debugText.append("screenWidthDp=" + Integer.toString(c.screenWidthDp) + "\n");
			debugText.append("smallestScreenWidthDp=" + Integer.toString(c.smallestScreenWidthDp) + "\n");

			String sl = "unknown";
			// Only the size bits of screenLayout are compared; any size other than the four listed
			// keeps the label unknown.
			switch (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				sl = "small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				sl = "normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				sl = "large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				sl = "xlarge";
				break;
			default:
				break;
			}

			debugText.append("screenLayout=" + sl + "\n");

			DisplayMetrics displaymetrics = new DisplayMetrics();
			// Pixel size and density come from the default display's metrics, unlike the dp values
			// above, which come from the resource configuration.
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			int screenWidth = displaymetrics.widthPixels;
			int screenHeight = displaymetrics.heightPixels;

			debugText.append("screenHeight=" + Integer.toString(screenHeight) + "\n");
			debugText.append("screenWidth=" + Integer.toString(screenWidth) + "\n");
			debugText.append("density=" + Float.toString(displaymetrics.density) + "\n");
			debugText.append("densityDpi=" + Integer.toString(displaymetrics.densityDpi) + "\n\n");
			debugText.append("PLEASE RESTART THE APP.");

			// write debug information
			TextView debug = (TextView) findViewById(R.id.splashDebugInfo);
			debug.setText(debugText);
			debug.setVisibility(View.VISIBLE);
			// As in onPostExecute, this keeps a later onStart from showing the splash again.
			application.setShowSplashScreen(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		AssetsUtil.loadAssetResourceIntoImageView(this, (ImageView) findViewById(R.id.imageViewSplashScreen), "img_logo_soccer_club",
				R.dimen.start_img_logo_soccer_club_width, R.dimen.start_img_logo_soccer_club_height, true);
		AssetsUtil.loadAssetResourceIntoImageView(this, (ImageView) findViewById(R.id.imageView), "img_logo_soccer_club",
				R.dimen.start_img_logo_soccer_club_width, R.dimen.start_img_logo_soccer_club_height, true);
		AssetsUtil.loadAssetResourceIntoImageView(this, (ImageView) findViewById(R.id.start_image_ball), "bg_start_ball",
				R.dimen.start_background_ball_with, R.dimen.start_background_ball_height, false);

		// initialize the application
		application = (FootballdroidApplication) getApplication();

		// get all different components
		quickGameText = (ImageView) findViewById(R.id.cycleQuickGameText);
		resumeGameText = (ImageView) findViewById(R.id.cycleResumeGameText);
		informationButton = (ImageButton) findViewById(R.id.buttonInformation);
		cardDeckButton = (ImageButton) findViewById(R.id.buttonCardDeck);
		selectGameButton = (ImageButton) findViewById(R.id.buttonGameSelection);
		achievementButton = (ImageButton) findViewById(R.id.buttonAchievement);
		leaderboardButton = (ImageButton) findViewById(R.id.buttonLeaderboard);
		multiplayerButton = (ImageButton) findViewById(R.id.buttonMultiplayer);
		quizButton = (ImageButton) findViewById(R.id.buttonQuiz);
		ImageButton shopBtn = (ImageButton) findViewById(R.id.button_shop);

		informationButton.setOnClickListener(this);
		cardDeckButton.setOnClickListener(this);
		selectGameButton.setOnClickListener(this);
		achievementButton.setOnClickListener(this);
		leaderboardButton.setOnClickListener(this);
		multiplayerButton.setOnClickListener(this);
		quizButton.setOnClickListener(this);
		shopBtn.setOnClickListener(this);

		// add a game button to enter in a new game round
		quickGameButton = (ImageButton) findViewById(R.id.buttonQuickGame);
		quickGameButton.setOnClickListener(this);

		// find the availability of sound
		soundButton = (ImageToggleButton) findViewById(R.id.toggleSound);
		soundButton.setOnCheckedStateChangedListener(this);

		gplusButton = (ImageToggleButton) findViewById(R.id.button_gplus);
		gplusButton.setOnCheckedStateChangedListener(this);

		// Hymn support is a resource switch; without it audioPlaybackCtl stays null and the sound
		// toggle only stores its state.
		if (getResources().getBoolean(R.bool.has_hymn)) {
			audioPlaybackCtl = new AudioPlaybackController(getApplicationContext(), R.raw.hymn_short, "hymn_short");
		}

		// prepare for gplus dialog
		activityFromDialog = ActivityFromDialog.DIALOG_SIGNIN_START;
		// The game helper must exist before it is read on the next line and before onStart calls
		// gameHelper.onStart on it.
		application.initializeGameHelper(this);
		gameHelper = application.getGameHelper();
		application.initializeMultiplayHandler(this);

		// initializing GoogleMobileAds
		if (application.hasAds()) {

			Log.d(TAG, "hasAds = true");
			adView = (AdView) findViewById(R.id.adView);
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

			// With test ads, the device id from the application is registered as a test device on
			// the request.
			if (application.hasTestAds()) {
				String deviceId = application.getDeviceId_2();
				Log.d(TAG, "deviceId = " + deviceId);
				adRequestBuilder.addTestDevice(deviceId);
			}

			adView.loadAd(adRequestBuilder.build());

		} else {
			View adContainer = findViewById(R.id.adContainer);
			ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
			// Without ads, the ad container's layout height is set to zero so it takes no room.
			lp.height = 0;
		}

		// show shop and quiz only with in-app-billing
		if (!application.hasInAppBilling()) {
			shopBtn.setVisibility(View.GONE);
			quizButton.setVisibility(View.GONE);
		} else {
			shopBtn.setVisibility(View.VISIBLE);
			quizButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged(): " + hasFocus);

		// Losing focus, for example to a dialog or another activity, pulls the buttons in;
		// regaining it flies them out, so each return to this screen replays the animation.
		if (!hasFocus) {
			resetButtonPosition();
		} else {
			animateFlyoutButtons();
		}

	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();

		// connect the gameHelper to GPlus to test if the user is signed in
		gameHelper.onStart(this);

		if (audioPlaybackCtl != null) {
			audioPlaybackCtl.initialize();
		}

		if (application.hasAds()) {
			// set up of interstitial add
			startInterstitialAd = application.createInterstitialAd(getResources().getString(R.string.ad_id_interstitial_start_game));
			// onAdClosed runs the action stored in processAfterInterstitial and then clears it, so
			// one close leads to at most one launch.
			startInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.d(TAG, "onAdClosed()");
					switch (processAfterInterstitial) {
					case GAME_SELECTION:
						startGameSelectionActivity();
						break;
					case QUICK_GAME:
						startGameActivity();
						break;
					default:
						break;
					}
					processAfterInterstitial = null;
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.d(TAG, "onAdLeftApplication()");
				}

			});

			// set up endInterstitialAdd
			endInterstitialAdd = application.createInterstitialAd(getResources().getString(R.string.ad_id_interstitial_end_game));
			// This interstitial is shown only from cardDeck, so closing it always leads to the
			// card deck.
			endInterstitialAdd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					Log.d(TAG, "onAdClosed()");
					startCardDeckActivity();
				}
			});
		}

		// prepare in-app-billing
		if (application.hasInAppBilling()) {
			String base64PublicKey = application.getBase64PublicKey();
			Log.d(TAG, "onStart() - Initialize IABHelper with base64PublicKey='" + base64PublicKey + "'");
			// Setup finishes asynchronously. Only a successful result starts the task that fetches
			// inventory and purchases; a failure is just logged.
			iabHelper = IabHelper.newInstance(this, FootballdroidApplication.get(this).getBase64PublicKey());
			iabHelper.enableDebugLogging(true, TAG + "-IAB");

			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {

						new IabFetchInventoryAndPurchasesTask(StartActivity.this, StartActivity.this.iabHelper).execute();
					} else {
						Log.e(TAG, "onIabSetupFinished() - failed setting up In-App-Billing: " + result.getMessage());
					}
				}
			});
		}

		// Decide if the splash screen should be shown.
		if (application.isShowSplashScreen()) {
			// show the splash screen
			if (showSplashScreenTask.getStatus() != AsyncTask.Status.RUNNING) {
				showSplashScreenTask.execute();
			}
		} else {
			findViewById(R.id.startSplashScreen).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume()");

		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		// Without usable Play services an error dialog is shown, and dismissing it finishes the
		// activity; sound, menu text, invitations and ads are then not set up for this resume.
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, RC_PLAY_SERVICES_MISSING);
			errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			errorDialog.show();
		} else {
			// initialize the sound
			boolean soundEnabled = application.isSoundEnabled();

			if (audioPlaybackCtl != null) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				// The hymn plays only if sound is on and the application's playHymn flag is set.
				// Clearing the flag keeps a later resume, such as the return from a game, from
				// restarting it; onBackPressed sets it again.
				if (soundEnabled && application.isPlayHymn()) {
					audioPlaybackCtl.startPlayback();
					application.setPlayHymn(false);
				}
			}
			soundButton.setChecked(soundEnabled);
			gplusButton.setChecked(gameHelper.isSignedIn());

			// get the game management information, to create a new game or to resume an existing
			GameManagement gm = application.getGameManagement();
			// A saved GameManagement on the application switches quick game to resume mode, which
			// startGameActivity passes on, and only the matching cycling text is shown and
			// animated. After leaving a running game the resume text shows; with nothing saved the
			// quick game text shows.
			if (gm != null) {
				Log.d(TAG, "Need to restore a previously saved game.");
				gameStartMode = GameStartMode.run_resume;
				quickGameText.clearAnimation();
				quickGameText.setVisibility(View.GONE);
				resumeGameText.setVisibility(View.VISIBLE);
				resumeGameText.startAnimation(AnimationUtils.loadAnimation(this, R.animator.cycle_quick_game_text));
			} else {
				Log.d(TAG, "No game management found, can create a new game.");
				gameStartMode = GameStartMode.run_new;
				resumeGameText.clearAnimation();
				resumeGameText.setVisibility(View.GONE);
				quickGameText.setVisibility(View.VISIBLE);
				quickGameText.startAnimation(AnimationUtils.loadAnimation(this, R.animator.cycle_quick_game_text));
			}

			// The invitation listener is registered only while signed in and in the foreground;
			// onStop unregisters it, and onSignInSucceeded registers it when sign-in completes
			// later.
			if (gameHelper.isSignedIn()) {
				Games.Invitations.registerInvitationListener(gameHelper.getApiClient(), application.getMultiplayHandler());
			}

			// resume the advertising
			if (adView != null) {
				adView.resume();
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.buttonInformation) {
			startActivity(new Intent(getApplicationContext(), InformationActivity.class));

		} else if (id == R.id.buttonCardDeck) {
			cardDeck();

		} else if (id == R.id.buttonGameSelection) {
			// Game selection and quick game offer sign-in once. The application flag is cleared at
			// once, so the next press goes straight on, and the dialog's callbacks continue with
			// the chosen action either way.
			if (application.isShowGooglePlusSignInDialog()) {
				showSignInDialog(ActivityFromDialog.DIALOG_GAME_SELECTION);
				application.setShowGooglePlusSignInDialog(false);

			} else {
				gameSelection();

			}

		} else if (id == R.id.buttonAchievement) {
			if (gameHelper.isSignedIn()) {
				// Achievements and leaderboards use request code 5001, whose result is only acted
				// on when it says a reconnect is required.
				startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 5001);

			} else {
				showSignInDialog(ActivityFromDialog.DIALOG_SIGNIN_ACHIEVEMENT);

			}

		} else if (id == R.id.buttonLeaderboard) {
			if (gameHelper.isSignedIn()) {
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 5001);

			} else {
				showSignInDialog(ActivityFromDialog.DIALOG_SIGNIN_LEADERBOARDS);

			}
		} else if (id == R.id.buttonMultiplayer) {
			if (application.getGameHelper().isSignedIn()) {
				// The opponent picker allows exactly one opponent (min 1, max 1). The result comes
				// back as request code RC_SELECT_PLAYERS.
				startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(gameHelper.getApiClient(), 1, 1), MultiplayHandler.RC_SELECT_PLAYERS);
			} else {
				showSignInDialog(ActivityFromDialog.DIALOG_SIGNIN_MULTIPLAYER);
			}

		} else if (id == R.id.buttonQuickGame) {
			if (application.isShowGooglePlusSignInDialog()) {
				showSignInDialog(ActivityFromDialog.DIALOG_QUICK_GAME);
				application.setShowGooglePlusSignInDialog(false);

			} else {
				gameActivity();

			}
		} else if (id == R.id.button_shop) {
			startActivity(new Intent(getApplicationContext(), ShopActivity.class));
		} else if (id == R.id.buttonQuiz) {
			// Without the quiz shop item, the shop opens with that item passed in the extras
			// instead of the quiz.
			if (application.owningShopItem(ShopItem.QZ)) {
				startActivity(new Intent(getApplicationContext(), QuizActivity.class));
			} else {
				Intent i = new Intent(getApplicationContext(), ShopActivity.class);
				i.putExtra(ShopActivity.BUNDLE_SHOP_ITEM, ShopItem.QZ);
				startActivity(i);
			}
		}
	}

	@Override
	public void onCheckedStateChanged(ImageToggleButton button, boolean newState) {
		if (button.getId() == R.id.toggleSound) {
			// The sound toggle stores the new state on the application and starts or stops the
			// hymn.
			toggleSound(newState);
		} else if (button.getId() == R.id.button_gplus) {
			// change button to let the user log in to/out of gplus
			if (newState) {
				// Turning the toggle on starts sign-in, and its outcome sets the toggle through
				// onSignInSucceeded or onSignInFailed. No dialog action is replayed unless a
				// dialog had set activityFromDialog.
				gameHelper.beginUserInitiatedSignIn();
			} else {
				// Signing out is immediate, so the toggle and toast are updated here rather than
				// in a callback.
				gameHelper.signOut();
				gplusButton.setChecked(false);
				Toast.makeText(getApplicationContext(), R.string.start_signout_successfull, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop()");

		// PAUSE playing back when on stop
		super.onStop();
		// The hymn player is destroyed on each stop and prepared again by initialize in onStart.
		if (audioPlaybackCtl != null) {
			audioPlaybackCtl.destroy();
		}

		if (gameHelper.isSignedIn()) {
			Games.Invitations.unregisterInvitationListener(gameHelper.getApiClient());
		}

		// While a multiplayer GameActivity runs, the game helper stays connected across this stop;
		// the flag is cleared when that activity returns.
		if (!playingMultiplayerGame) {
			gameHelper.onStop();
		}
	}

	@Override
	public void onBackPressed() {
		// show the standard sign in dialog on next activity
		application.setShowGooglePlusSignInDialog(true);
		// Setting playHymn lets the hymn play again the next time onResume runs with sound on.
		application.setPlayHymn(true);

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The multiplay handler lives on the application but is torn down together with this
		// activity.
		application.getMultiplayHandler().destroy();

		if (adView != null) {
			adView.destroy();
		}

		if (iabHelper != null) {
			iabHelper.dispose();
		}

		Log.i(TAG, "onDestroy()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}

		Log.i(TAG, "onPause()");
	}

	@Override
	public void onSignInFailed() {
		Log.w(TAG, "onSignInFailed()");
		Toast.makeText(getApplicationContext(), R.string.start_signin_failed, Toast.LENGTH_LONG).show();

		// A failed sign-in only resets the toggle; activityFromDialog keeps its value.
		gplusButton.setChecked(false);
	}

	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "onSignInSucceeded(): " + activityFromDialog);

		gplusButton.setChecked(true);
		// Registered here because the registration in onResume only happens when the user is
		// already signed in.
		Games.Invitations.registerInvitationListener(gameHelper.getApiClient(), application.getMultiplayHandler());
		// After a successful sign-in, the optional sign-in dialog is no longer offered for game
		// selection or quick game.
		application.setShowGooglePlusSignInDialog(false);

		gameHelper.synchronizeOfflineScore();

		// Replays the menu action that opened the sign-in dialog, so the user lands where they
		// were headed. A sign-in from the toggle carries DIALOG_SIGNIN_START and hits the default
		// branch.
		switch (activityFromDialog) {

		case DIALOG_SIGNIN_LEADERBOARDS:
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 5001);
			break;

		case DIALOG_SIGNIN_ACHIEVEMENT:
			startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 5001);
			break;

		case DIALOG_SIGNIN_MULTIPLAYER:
			startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(gameHelper.getApiClient(), 1, 1), MultiplayHandler.RC_SELECT_PLAYERS);
			break;

		case DIALOG_GAME_SELECTION:
			gameSelection();
			break;

		case DIALOG_QUICK_GAME:
			gameActivity();
			break;

		default:
			/* NOOP */
		}

		// Resetting keeps a later sign-in from replaying the same action.
		activityFromDialog = ActivityFromDialog.DIALOG_SIGNIN_START;

	}

	@Override
	public void onConnected() {
		// accept the received invitation
		showMultiplayerPreparationProgressBar();
		// The progress dialog shows while the room is joined; onGamePrepared or onDialogResult
		// dismisses it.
		if (application.getMultiplayHandler() != null) {
			application.getMultiplayHandler().joinRoomOnInvitationReceived();
		}
	}

	private void showMultiplayerPreparationProgressBar() {
		// One dialog instance is reused until dismissDialog clears the field, so repeated calls
		// only set its message again and reshow it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage(getString(R.string.starting_multiplayer_progress));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Nulling the field makes the next show build a new dialog.
		progressDialog = null;
	}

	@Override
	public void onSignInButtonClicked(ActivityFromDialog dialogType) {
		// The dialog type is kept until sign-in succeeds, and onSignInSucceeded then replays it.
		activityFromDialog = dialogType;
		gameHelper.beginUserInitiatedSignIn();
	}

	@Override
	public void onSignInButtonNotClicked(ActivityFromDialog dialogType) {

		// Declining sign-in still continues for game selection and quick game. The achievement,
		// leaderboard and multiplayer requests are dropped.
		switch (dialogType) {

		case DIALOG_GAME_SELECTION:
			gameSelection();
			break;

		case DIALOG_QUICK_GAME:
			gameActivity();
			break;

		default:
			/* NOOP */
		}
		activityFromDialog = ActivityFromDialog.DIALOG_SIGNIN_START;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		Log.d(TAG, "onActivityResult(" + requestCode + ", " + responseCode + ")");
		// Every returning activity refreshes the toggle first, since a sign-in or sign-out may
		// have happened while it was open.
		gplusButton.setChecked(gameHelper.isSignedIn());

		// A result with request code 9001 reaches the game helper only when OK; any other response
		// just shows a connection failure toast.
		if (requestCode == 9001) {
			if (responseCode == Activity.RESULT_OK) {
				gameHelper.onActivityResult(requestCode, responseCode, intent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.start_signin_failed_connection, Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == MultiplayHandler.RC_SELECT_PLAYERS) {
			application.getMultiplayHandler().onActivityResult(responseCode, intent);

		} else if (requestCode == MultiplayHandler.RC_WAITING_ROOM && responseCode == Activity.RESULT_OK) {
			application.getMultiplayHandler().sendVersion();

		} else if (requestCode == MultiplayHandler.RC_WAITING_ROOM && responseCode != Activity.RESULT_OK) {
			DialogFragment dialogLeftWaitingRoom = LeftWaitingRoomDialogFragment.newInstance();
			dialogLeftWaitingRoom.setCancelable(false);
			dialogLeftWaitingRoom.show(getFragmentManager(), "dialogLeftWaitingRoom");
			application.getMultiplayHandler().leaveRoom();

		} else if (requestCode == 5001) {
			// The 5001 screens and the invitation inbox both sign out when the Games API reports
			// that a reconnect is required.
			if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				gameHelper.signOut();
			}

		} else if (requestCode == MultiplayHandler.RC_INVITATION_INBOX) {
			if (responseCode == Activity.RESULT_OK) {
				showMultiplayerPreparationProgressBar();
				// An invitation accepted from the inbox (RC_INVITATION_INBOX) shows the progress bar while the
				// room is joined. onGamePrepared or onDialogResult closes it.
				application.getMultiplayHandler().joinRoomOnInvitationReceived();
			} else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				gameHelper.signOut();
			}

		} else if (requestCode == RC_START_MULTIPLAYER_GAME) {
			// The multiplayer game has returned, so onStop may disconnect the game helper again.
			playingMultiplayerGame = false;
		} else {
			super.onActivityResult(requestCode, responseCode, intent);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling any dialog that reports to this listener closes the start screen.
		finish();
	}

	/**
	 * Shows a {@link SignInDialogFragment}.
	 * 
	 * @param dialogType
	 *            The type of the dialog to show.
	 */
	private void showSignInDialog(ActivityFromDialog dialogType) {
		// Only game selection and quick game get a hint; every other type passes -1 to the dialog.
		int hintResourceId = -1;

		switch (dialogType) {

		case DIALOG_GAME_SELECTION:
			hintResourceId = R.string.signin_dialog_hint_online_offline_game;
			break;

		case DIALOG_QUICK_GAME:
			hintResourceId = R.string.signin_dialog_hint_online_offline_game;
			break;

		default:
			/* NOOP */
		}

		DialogFragment signInDialog = SignInDialogFragment.newInstance(dialogType, hintResourceId);
		// Not cancellable, so the user must choose inside the dialog, whose choice comes back
		// through onSignInButtonClicked or onSignInButtonNotClicked.
		signInDialog.setCancelable(false);
		signInDialog.show(getFragmentManager(), "dialogSignInAchievements");
	}

	/**
	 * sets the next activity from the game-selection
	 */
	private void gameSelection() {
		// Resumes to the game-selection activity
		if (startInterstitialAd != null && startInterstitialAd.isLoaded()) {
			// The launch is deferred to the interstitial's onAdClosed listener through this flag;
			// an ad that hasn't loaded yet is skipped, not waited for.
			processAfterInterstitial = ProcessAfterInterstitial.GAME_SELECTION;
			startInterstitialAd.show();
		} else {
			startGameSelectionActivity();
		}
	}

	private void startGameSelectionActivity() {
		startActivity(new Intent(getApplicationContext(), GameSelectionActivity.class));
	}

	/**
	 * Displays the cardDeckactivity
	 */
	private void cardDeck() {
		// display the interStitial
		if (endInterstitialAdd != null && endInterstitialAdd.isLoaded()) {
			// The end interstitial's close listener opens the card deck, so both branches end
			// there.
			endInterstitialAdd.show();
		} else {
			startCardDeckActivity();
		}
	}

	private void startCardDeckActivity() {
		// Resumes to the card deck
		Intent i = new Intent(getApplicationContext(), CardDeckActivity.class);

		// inputting list of players in the game
		i.putExtra("bundle.player.objects", (Serializable) application.getCardDeck().getPlayerIds());

		// The card deck gets the player ids from the application's card deck and opens without the
		// shuffle animation.
		i.putExtra("bundle.shuffle.animation", false);

		startActivity(i);
	}

	/**
	 * Starts a quick game, showing the start interstitial first if it is loaded.
	 */
	private void gameActivity() {
		if (startInterstitialAd != null && startInterstitialAd.isLoaded()) {
			processAfterInterstitial = ProcessAfterInterstitial.QUICK_GAME;
			startInterstitialAd.show();
		} else {
			startGameActivity();
		}
	}

	private void startGameActivity() {

		// Quick games always use type GAMES and EASY difficulty with the round count from
		// resources; gameStartMode, chosen in onResume, decides between a new game and resuming
		// the saved one.
		int rounds = getResources().getInteger(R.integer.game_rounds);

		// create a bundle
		Bundle gameActivityInformation = new Bundle();
		gameActivityInformation.putInt("bundle.game.mode.rounds", rounds);
		gameActivityInformation.putSerializable("bundle.game.mode", GameType.GAMES);
		gameActivityInformation.putSerializable("bundle.game.difficulty", GameDifficulty.EASY);
		gameActivityInformation.putSerializable("bundle.game.start.mode", gameStartMode);

		Intent in = new Intent(getApplicationContext(), GameActivity.class);
		in.putExtras(gameActivityInformation);

		startActivity(in);
	}

	/**
	 * Moves the fly-out buttons back to the quick game button.
	 */
	private void resetButtonPosition() {
		// The fly-in list is the fly-out list reversed, so the last button out is the first back
		// in.
		final List<ImageButton> flyInButtonList = new ArrayList<ImageButton>();
		flyInButtonList.add(informationButton);
		flyInButtonList.add(achievementButton);
		flyInButtonList.add(leaderboardButton);

		if (quizButton.getVisibility() == View.VISIBLE) {
			flyInButtonList.add(quizButton);
		}

		flyInButtonList.add(cardDeckButton);
		flyInButtonList.add(multiplayerButton);
		flyInButtonList.add(selectGameButton);

		// playSequentially moves one button at a time, each over the resource duration; with seven
		// buttons the whole pull-in takes seven durations.
		long animationSpeed = getResources().getInteger(R.integer.start_speed_for_button_animation);
		List<Animator> animations = new ArrayList<Animator>();
		for (ImageButton imageButton : flyInButtonList) {
			animations.add(getButtonFlyinAnimation(imageButton, animationSpeed));
		}

		AnimatorSet mainSet = new AnimatorSet();
		mainSet.playSequentially(animations);
		mainSet.start();
	}

	/**
	 * The actual animation that shows the buttons striking out of the quick game button.
	 */
	private void animateFlyoutButtons() {
		// The list order sets both the animation order and each button's slot on the arc, since
		// the index feeds the angle in getButtonFlyoutAnimation.
		final List<ImageButton> flyOutButtonList = new ArrayList<ImageButton>();
		flyOutButtonList.add(selectGameButton);
		flyOutButtonList.add(multiplayerButton);
		flyOutButtonList.add(cardDeckButton);

		if (quizButton.getVisibility() == View.VISIBLE) {
			flyOutButtonList.add(quizButton);
		}

		flyOutButtonList.add(leaderboardButton);
		flyOutButtonList.add(achievementButton);
		flyOutButtonList.add(informationButton);

		long animationSpeed = getResources().getInteger(R.integer.start_speed_for_button_animation);
		List<Animator> animations = new ArrayList<Animator>();
		for (int i = 0; i < flyOutButtonList.size(); i++) {
			// Passing index and count lets each button compute its own angle; with the quiz hidden
			// the count drops from seven to six and the spacing shifts by half a step.
			animations.add(getButtonFlyoutAnimation(flyOutButtonList.get(i), i, flyOutButtonList.size(), animationSpeed));
		}

		AnimatorSet mainSet = new AnimatorSet();
		mainSet.playSequentially(animations);
		mainSet.start();
	}

	/**
	 * Sets the sound properties in the application, starts or stops the playback of the hymn.
	 * 
	 * @param soundEnabled
	 *            The status of the sound.
	 * 
	 */
	private void toggleSound(boolean soundEnabled) {
		// possibility to switch off the sound
		application.setSoundEnabled(soundEnabled);

		// Switching sound on starts the hymn and clears playHymn, so onResume doesn't start it a
		// second time.
		if (audioPlaybackCtl != null) {
			if (!soundEnabled) {
				audioPlaybackCtl.stopPlayback();
			} else {
				audioPlaybackCtl.startPlayback();
				application.setPlayHymn(false);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Multiplay-Handler-Callback
	// ////////////////////////////////////////////////////////////////////

	@Override
	public void onOpponentInvited(Room room) {
		Log.d(TAG, "onOpponentInvited()");

		// Integer.MAX_VALUE as the minimum number of participants means the waiting room never
		// starts the game by itself. The user leaves it, and that result arrives as RC_WAITING_ROOM.
		startActivityForResult(Games.RealTimeMultiplayer.getWaitingRoomIntent(gameHelper.getApiClient(), room, Integer.MAX_VALUE), MultiplayHandler.RC_WAITING_ROOM);
	}

	@Override
	public void onGamePrepared(GameManagement gm, Player opponent) {
		Log.d(TAG, "onGamePrepared()");

		Bundle gameActivityInformation = new Bundle();
		// Multiplayer games always start new, with the prepared GameManagement and the opponent
		// handed over in the extras.
		gameActivityInformation.putSerializable("bundle.game.start.mode", GameStartMode.run_new);
		gameActivityInformation.putSerializable("game.management", gm);
		gameActivityInformation.putSerializable("bundle.game.multiplayer", GamePlayMode.MULTIPLAYER);
		gameActivityInformation.putSerializable("bundle.game.mode", GameType.GAMES);
		gameActivityInformation.putSerializable("bundle.player.opponent", opponent);

		Intent in = new Intent(getApplicationContext(), GameActivity.class);
		in.putExtras(gameActivityInformation);

		// Started for result so that its return reaches the RC_START_MULTIPLAYER_GAME branch and
		// clears playingMultiplayerGame.
		startActivityForResult(in, RC_START_MULTIPLAYER_GAME);

		playingMultiplayerGame = true;
		// Closes the preparation progress that was shown when the invitation was accepted.
		dismissDialog();
	}

	@Override
	public void onVersionsIncompatible(CurrentPlayer needsUpdate) {
		Log.d(TAG, "onVersionsIncompatible(): needsUpdate=" + needsUpdate);

		// The dialog receives needsUpdate and can't be cancelled by back or outside touches.
		DialogFragment dialogFragVersionsIncompatible = VersionsIncompatibleDialogFragment.newInstance(needsUpdate);
		dialogFragVersionsIncompatible.setCancelable(false);
		dialogFragVersionsIncompatible.show(getFragmentManager(), "dialogFragVersionsIncompatible");
	}

	@Override
	public void onInvitationReceived() {
		// Opens the invitation inbox; accepting there returns as RC_INVITATION_INBOX, which shows
		// progress and joins the room.
		startActivityForResult(Games.Invitations.getInvitationInboxIntent(gameHelper.getApiClient()), MultiplayHandler.RC_INVITATION_INBOX);
	}

	@Override
	public void onDialogResult(AbstractPlayDialog.PlayDialogResult result) {
		// Any play dialog result only closes the multiplayer progress dialog.
		dismissDialog();
	}

	private AnimatorSet getButtonFlyoutAnimation(final View button, final int currentItemNumber, final int maxItemNumber, long animationSpeed) {

		// The start point centres the button on the quick game button, so every fly-out begins
		// from behind it.
		float positionStartX = quickGameButton.getX() + quickGameButton.getWidth() / 2 - button.getWidth() / 2;
		float positionStartY = quickGameButton.getY() + quickGameButton.getHeight() / 2 - button.getWidth() / 2;

		// calculate relevant rotation theta
		// wird benötigt, wenn Anzahl an Objekten gerade --> enthält kein Objekt auf Angle 0

		// calculate angle
		int maxNumber = maxItemNumber/2;
		int startAngle = getResources().getInteger(R.integer.start_btn_flyout_angle);
		float angle = 0f;

		// An even count has no middle button, so the fan shifts by half a step. With startAngle 30
		// and six buttons, angle starts at 15 and maxNumber becomes 2, giving -75, -45, -15, 15,
		// 45, 75. startAngle / 2 is integer division, so an odd startAngle loses the half degree.
		if (maxItemNumber%2 == 0) {
			angle += startAngle/2;
			maxNumber--;
		}
		angle = (angle + (maxNumber-currentItemNumber) * (startAngle)) * (-1); // mul -1 to flip circle

		// convert into radians
		double radians = Math.toRadians(angle);

		// calculate position
		int flyoutDist = getResources().getDimensionPixelSize(R.dimen.start_btn_flyout_dist);

		float diffX;
		float diffY;

		// sin gives the horizontal and cos the vertical offset, so 0 degrees moves straight down
		// by flyoutDist (screen y grows downward), -90 moves left by flyoutDist and 90 moves
		// right.
		if (angle == 0f) {
			diffX = 0;
			diffY = flyoutDist;
		} else {
			diffX = (float)(Math.sin(radians) * flyoutDist);
			diffY = (float)(Math.cos(radians) * flyoutDist);
		}

		float positionEndX = positionStartX + diffX;
		float positionEndY = positionStartY + diffY;

		// x and y animate together from the centre to the end point, over animationSpeed
		// milliseconds.
		Animator xAnimation = ObjectAnimator.ofFloat(button, "x", positionStartX, positionEndX);
		Animator yAnimation = ObjectAnimator.ofFloat(button, "y", positionStartY, positionEndY);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(xAnimation, yAnimation);
		set.setDuration(animationSpeed);

		return set;
	}

	private AnimatorSet getButtonFlyinAnimation(final View button, long animationSpeed) {

		// Starts from wherever the button sits now, so a fly-in right after an interrupted fly-out
		// begins from that partial position.
		float positionStartX = button.getX();
		float positionStartY = button.getY();

		// Ends at the same centred point that the fly-out starts from.
		float positionEndX = quickGameButton.getX() + quickGameButton.getWidth() / 2 - button.getWidth() / 2;
		float positionEndY = quickGameButton.getY() + quickGameButton.getHeight() / 2 - button.getWidth() / 2;

		Animator xAnimation = ObjectAnimator.ofFloat(button, "x", positionStartX, positionEndX);
		Animator yAnimation = ObjectAnimator.ofFloat(button, "y", positionStartY, positionEndY);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(xAnimation, yAnimation);
		set.setDuration(animationSpeed);

		return set;
	}

}
