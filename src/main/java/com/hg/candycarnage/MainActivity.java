package com.hg.candycarnage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.scenes.MenuScene;
import com.hg.candycarnage.scenes.PauseScene;
import com.hg.candycarnage.scenes.SplashScene;
import com.hg.candycarnage.sound.Sound;
import com.openfeint.api.resource.Leaderboard;

/**
 * The game activity, a child of MainGroup: hosts the engine's view and the ad banner, and connects
 * the engine, sound, savegame, billing, tracking and leaderboards to the activity's lifecycle.
 */
public class MainActivity extends Activity {

	public static final int DIALOG_SOUND = 1;
	private static final String AD_UNIT_ID = "candycarnage";
	private static final String TRACKER_ACCOUNT = "candycarnage";

	public static MainActivity instance;
	public static boolean vibra = true;
	public static boolean hasOpenFeint;
	public static boolean showSwipeEffects = true;

	/** False only while a level is played. */
	public boolean isInMenu = true;
	public boolean iapAllowed;
	public IapHelper iapHelper;
	/** Ads are active unless remove_ads was bought. */
	public boolean hasAd;
	public boolean purchasedRemoveAds;
	public String leaderboardIdCandy = "candy";
	public String leaderboardIdCarnage = "carnage";
	/** The dialog on screen, or null; the engine is paused while it is shown. */
	public Dialog currentDialog;
	public GoogleAnalyticsTracker tracker;

	private FrameLayout adFrame;
	private Button adCloseButton;
	private boolean adRequested, adCloseRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: scenes and tests reach the activity through this static.
		instance = this;
		ResHandler.setContext(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// winSize is valid from here on, which Util's static fields need.
		View glView = CCDirector.sharedDirector().attachInView(this);
		// Focus keeps key events inside this activity rather than in the group.
		glView.setFocusable(true);
		glView.setFocusableInTouchMode(true);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(glView);
		// The banner is sized in pixels like the game's coordinates (Util.getPlaceForPrincessesLabel).
		adFrame = new FrameLayout(this);
		adFrame.addView(new AdView(this, AdSize.BANNER, AD_UNIT_ID));
		adCloseButton = new Button(this);
		adCloseButton.setText("X");
		adCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeAd();
			}
		});
		adFrame.addView(adCloseButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// Hidden until updateAd finds every condition for showing it.
		adFrame.setVisibility(View.GONE);
		layout.addView(adFrame, new FrameLayout.LayoutParams(AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight(), Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
		glView.requestFocus();

		Savegame.loadSavedSettings();
		showSwipeEffects = Savegame.getBoolValueByKey("showSwipeEffects", true);
		Sound.init();

		iapAllowed = MainGroup.getInstance().inappBillingAllowed();
		iapHelper = new IapHelper(this);
		iapHelper.onCreate();
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(TRACKER_ACCOUNT, this);
		hasOpenFeint = Configuration.getFeature("openfeint") != null;
		// Cleared by handlePurchasedItems once remove_ads is known to be owned.
		hasAd = true;

		// The splash runs only after savegame, sound, billing and tracking are set up.
		CCDirector.sharedDirector().runWithScene(SplashScene.node(SplashScene.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		iapHelper.onStart();
	}

	@Override
	protected void onStop() {
		iapHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseEngine();
		// Written on every pause, so settings and progress are kept if the process is ended
		// afterwards.
		Savegame.writeToFile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeEngine();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus loss pauses as well, for windows that cover the game without an onPause.
		if (hasFocus) {
			resumeEngine();
		} else {
			pauseEngine();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			iapHelper.purge();
		} catch (NullPointerException e) {
			// billing setup had not finished
		}
		tracker.stopSession();
		Sound.clearSounds();
		CCDirector.sharedDirector().end();
		super.onDestroy();
	}

	/**
	 * Pauses engine and sound; a level in play is paused as with the hud's pause button, so it
	 * comes back under the pause menu.
	 */
	private void pauseEngine() {
		CCDirector.sharedDirector().pause();
		Sound.onSystemPause();
		// The scene check and the pause menu run on the GL thread, where the scenes are changed.
		runOnGlThread(new Runnable() {
			public void run() {
				GameScene game = GameScene.getInstance();
				// Only a running GameScene is paused, so a second pause does not stack a pause
				// menu on the first.
				if (!isInMenu && game != null && CCDirector.sharedDirector().runningScene() == game) {
					game.hasToUpdate = false;
					PauseScene.showPauseScene();
				}
			}
		});
	}

	/**
	 * Resumes engine and sound unless a dialog is shown; the sound stays paused under the pause
	 * menu, which resumes it itself.
	 */
	private void resumeEngine() {
		// The dialog's dismiss listener clears currentDialog and then calls this again.
		if (currentDialog == null) {
			CCDirector.sharedDirector().resume();
			// Sound resumes only if it was paused, and not under the pause menu.
			if (Sound.isPaused && !(CCDirector.sharedDirector().runningScene() instanceof PauseScene)) {
				Sound.onSystemResume();
			}
		}
	}

	/**
	 * Key-ups go to the running scene; BACK is consumed there, MENU is left to MainGroup's options
	 * menu.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyUp(keyCode, event);
		}
		CCDirector.sharedDirector().onKeyUp(keyCode, event);
		// BACK returns true so the system does not close the activity; the scene has already seen
		// it.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}

	public void runOnGlThread(Runnable r) {
		CCDirector.sharedDirector().runOnGlThread(r);
	}

	public void showAd() {
		adRequested = true;
		updateAd();
	}

	public void removeAd() {
		adRequested = false;
		updateAd();
	}

	/** The X on the in-game banner closes it until the next showAd. */
	public void showXButtonOnAd() {
		adCloseRequested = true;
		updateAd();
	}

	public void removeXButtonFromAd() {
		adCloseRequested = false;
		updateAd();
	}

	/** Menus show the banner at the top centre, play at the top right, next to the hud. */
	private void updateAd() {
		// The banner needs all four: requested, allowed by the game, ads on, and remove_ads not
		// bought.
		final boolean show = adRequested && Game.showAd && hasAd && !purchasedRemoveAds;
		// The X is shown only during play.
		final boolean showClose = adCloseRequested && !isInMenu;
		// The values are taken on the calling thread; the views are changed on the UI thread, the
		// only thread allowed to touch them.
		final int gravity = Gravity.TOP | (isInMenu ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
		runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adFrame.getLayoutParams();
				// Layout params are set only when the gravity changes, so an unchanged call causes
				// no new layout.
				if (params.gravity != gravity) {
					params.gravity = gravity;
					adFrame.setLayoutParams(params);
				}
				adCloseButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
				adFrame.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Applies a bought item, or with null every item owned.
	 */
	public void handlePurchasedItems(String item) {
		if (item == null) {
			// Each owned item is applied as if just bought; only these two items are looked up.
			for (String owned : new String[] { "remove_ads", "unlock_all_levels" }) {
				if (iapHelper.isItemPurchased(owned)) {
					handlePurchasedItems(owned);
				}
			}
		} else if (item.equals("remove_ads")) {
			purchasedRemoveAds = true;
			hasAd = false;
			removeAd();
			// The menu's nodes are changed on the GL thread; with no MenuScene or no buy button
			// nothing happens.
			runOnGlThread(new Runnable() {
				public void run() {
					if (MenuScene.instance != null && MenuScene.instance.buyButton != null) {
						MenuScene.instance.buyButton.setVisible(false);
					}
				}
			});
		} else if (item.equals("unlock_all_levels")) {
			// stores 32 playable levels
			Savegame.savePlayableLevel(31, false);
			// Written at once, not only on the next pause.
			Savegame.writeToFile();
		}
	}

	public void sendCandyScore(long score) {
		if (hasOpenFeint) {
			Leaderboard.submitScore(leaderboardIdCandy, score);
		}
	}

	public void sendCarnageScore(int score) {
		if (hasOpenFeint) {
			Leaderboard.submitScore(leaderboardIdCarnage, score);
		}
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string when the package is not found.
			return "";
		}
	}

	/**
	 * The sound dialog: effects and music on/off and their volumes. The settings are applied and
	 * saved when it closes. Built on MainGroup, since a child activity has no window token of its
	 * own.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_SOUND) {
			return super.onCreateDialog(id);
		}
		Context c = MainGroup.getInstance();
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		final CheckBox sfxClick = new CheckBox(c);
		sfxClick.setText(getString(R.string.T_MENU_SFX));
		sfxClick.setChecked(Sound.sfxEnabled);
		layout.addView(sfxClick);
		final SeekBar sfxBar = new SeekBar(c);
		sfxBar.setMax(100);
		// Volumes 0..1 shown as 0..100, e.g. 0.3 becomes 30.
		sfxBar.setProgress(Math.round(Sound.volumeSfx * 100));
		layout.addView(sfxBar);
		final CheckBox musicClick = new CheckBox(c);
		musicClick.setText(getString(R.string.T_MENU_MUSIC));
		musicClick.setChecked(Sound.musicEnabled);
		layout.addView(musicClick);
		final SeekBar musicBar = new SeekBar(c);
		musicBar.setMax(100);
		musicBar.setProgress(Math.round(Sound.volumeMusic * 100));
		layout.addView(musicBar);

		// The OK button has no listener; it only dismisses, and the dismiss listener applies the
		// settings.
		Dialog dialog = new AlertDialog.Builder(c).setView(layout).setPositiveButton(getString(R.string.T_MENU_OK), null).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface d) {
				// While currentDialog is set, resumeEngine leaves the engine paused, even if focus
				// comes back.
				currentDialog = (Dialog) d;
				CCDirector.sharedDirector().pause();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				Sound.sfxEnabled = sfxClick.isChecked();
				Sound.musicEnabled = musicClick.isChecked();
				// A bar at 30 gives 0.3f.
				Sound.volumeSfx = sfxBar.getProgress() / 100f;
				Sound.volumeMusic = musicBar.getProgress() / 100f;
				Sound.updateVolumes();
				// While paused, Sound.onSystemResume applies the settings later.
				if (!Sound.isPaused) {
					Sound.updateSettings();
				}
				Savegame.saveSoundSFXClickSettings(Sound.sfxEnabled);
				Savegame.saveSoundMusicClickSettings(Sound.musicEnabled);
				Savegame.saveSoundSFXBarSettings(Sound.volumeSfx);
				Savegame.saveSoundMusicBarSettings(Sound.volumeMusic);
				Savegame.writeToFile();
				// Cleared before resumeEngine, which would otherwise skip the resume.
				currentDialog = null;
				resumeEngine();
			}
		});
		return dialog;
	}
}
