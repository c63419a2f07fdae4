/*
 * Hosts the game's screens as child activities inside one activity group, showing one child at a
 * time by making its window the group's content view. onCreate starts either the more-games intro
 * or the game activity. switchActivity destroys the current child and starts the next; a switch
 * asked for while onCreate's child is still starting is stored in pendingIntent and run once that
 * start returns. The group keeps itself in a static instance read by the static switch methods and
 * by other classes. It also runs the settings menu and drops key presses that come shortly after a
 * touch.
 */
package com.hg.candycarnage;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.R;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.MoreGamesWebActivity;
import com.openfeint.api.ui.Dashboard;

public class MainGroup extends ActivityGroup {
	/**
	 * Set to landscape in onCreate and applied with setRequestedOrientation before the pending
	 * switch and by the more-games listener.
	 */
	public static int gameOrientation;
	
	public static final Class<? extends Activity> moreGamesActivityClass = MoreGamesWebActivity.class;
	public static final Class<? extends Activity> gameActivityClass = MainActivity.class;
	
	/**
	 * Decor view of the current child, set by registerContentView; the wake lock and system UI
	 * calls act on it.
	 */
	private View contentView;
	private boolean inappBillingAllowed = true;
	/**
	 * True while a child is being started, so a switch asked for from inside that start is stored
	 * instead of run at once.
	 */
	private boolean isActivityStarting;
	/**
	 * Set by any switch request; onCreate checks it so the first child's window is not installed
	 * if that child already asked to switch.
	 */
	private boolean switchedStartingActivity;
	private Intent pendingIntent;
	
	public boolean inappBillingAllowed() {
		return inappBillingAllowed;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before any child starts, because a starting child may call the static
		// switchActivity, which reads instance.
		MainGroup.instance = this;
		Configuration.init(getApplicationContext());
		MoreGames.init(getApplicationContext());
		
		gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		
		isActivityStarting = true;
		switchedStartingActivity = false;
		
		if(MoreGames.hasMoreGamesIntro()) {
			// Ids come from the static counter, so the first child gets "0" and the next "1".
			Window w = getLocalActivityManager().startActivity(String.valueOf(activityID++), new Intent(this, moreGamesActivityClass));
			if(!switchedStartingActivity)
				registerContentView(w.getDecorView());
		}
		else {
			Window w = getLocalActivityManager().startActivity(String.valueOf(activityID++), new Intent(this, gameActivityClass));
			if(!switchedStartingActivity)
				registerContentView(w.getDecorView());
		}
		isActivityStarting = false;
		// Runs a switch asked for during the start above, with the game orientation set first.
		if (pendingIntent != null) {
			setRequestedOrientation(gameOrientation);
			switchActivity(pendingIntent);
			pendingIntent = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process, so static fields such as instance and activityID start afresh on
		// the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	private static int activityID = 0;
	
	private static MainGroup instance;
	
	public static MainGroup getInstance() {
		return instance;
	}
	
	
	public static void switchActivity(Class<? extends Activity> nextActivity) {
		switchActivity(new Intent (instance, nextActivity));
	}
	
	public static void switchActivity(Intent i) {
		// Set even when the switch is deferred, so onCreate knows to skip the first child's
		// window.
		instance.switchedStartingActivity = true;
		if (instance.isActivityStarting) {
			instance.pendingIntent = i;
		}
		else {
			LocalActivityManager m = instance.getLocalActivityManager();
			String runningActivity = m.getCurrentId();
			// The running child is destroyed, with finish set, before the next one starts.
			m.destroyActivity(runningActivity, true);
		
			// Raised around the start so a nested switch from the new child is stored rather than
			// run.
			instance.isActivityStarting = true;
			Window w = m.startActivity(String.valueOf(activityID++), i);
			instance.isActivityStarting = false;
			// The new child is sent focus directly.
			instance.getCurrentActivity().onWindowFocusChanged(true);
			instance.registerContentView(w.getDecorView().getRootView());
			instance.setWakeLock();
		}
	}
	
	private void setWakeLock() {
		if (contentView != null) {
			contentView.setKeepScreenOn(true);
		}
	}
	
	private void registerContentView(View v) {
		this.contentView = v;
		
		// From API 11 the listener copies each reported visibility back onto the view, and the
		// flag value 1 is applied.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			instance.contentView.setOnSystemUiVisibilityChangeListener(new SystemUIVisibilityListener(instance.contentView));
			instance.contentView.setSystemUiVisibility(1);
		}
		setContentView(v);
        // The action bar is hidden whenever one exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
        	getActionBar().hide();
        }
	}
	
	public void hideActionBar() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
			if(contentView != null) {
				contentView.setSystemUiVisibility(1);
			}
		}
	}
	
	public void showActionBar() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().show();
			if(contentView != null) {
				contentView.setSystemUiVisibility(0);
			}
		}
	}
	
	public void onRequestActionBar() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(getActionBar().isShowing()) {
				// Toggles the window's decor view, not contentView.
				getWindow().getDecorView().setSystemUiVisibility(1);
				getActionBar().hide();
			}
			else {
				getWindow().getDecorView().setSystemUiVisibility(0);
				getActionBar().show();
			}
		}
	}
	
	public static class SystemUIVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
		private View v;
		
		public SystemUIVisibilityListener(View view) {
			v = view;
		}
		
		public void onSystemUiVisibilityChange(int visibility) {
			if(v != null) {
				v.setSystemUiVisibility(visibility);
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		String s;
		if (MainActivity.vibra) {
			s = getString(R.string.T_MENU_ON);
		} else {
			s = getString(R.string.T_MENU_OFF);
		}
		
		//init vibrator item
		MenuItem itemVibrator = menu.findItem(R.id.settings_vibra);
		itemVibrator.setTitle(getString(R.string.T_MENU_VIBRA) + " " + s);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// From API 11 the vibration entry is hidden on devices that report no vibrator.
			itemVibrator.setVisible(((Vibrator)getSystemService(VIBRATOR_SERVICE)).hasVibrator());
		}

		//init openfeint item
		MenuItem itemOpenFeint = menu.findItem(R.id.settings_openfeint);
		// The dashboard entry shows only when its feature is configured.
		if (Configuration.getFeature("openfeint") != null) {
			itemOpenFeint.setVisible(true);
		} else {
			itemOpenFeint.setVisible(false);
		}
		
		return true;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.settings, menu);
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.settings_vibra:
    		// The flag flips, icon and title follow the new state, and it is stored in the
    		// savegame dictionary; it reaches disk only through Savegame.writeToFile.
    		MainActivity.vibra = !MainActivity.vibra;
    		if(MainActivity.vibra == false){
    			item.setIcon(R.drawable.settings_vibra_off);
    			item.setTitle(getString(R.string.T_MENU_VIBRA) + " " + getString(R.string.T_MENU_OFF));
    		}else{
    			item.setIcon(R.drawable.settings_vibra_on);
    			item.setTitle(getString(R.string.T_MENU_VIBRA) + " " + getString(R.string.T_MENU_ON));
    		}
    		Savegame.saveVibraSettings(MainActivity.vibra);
    		return true;
    	case R.id.settings_info:
    		Resources r = getResources();
			AlertDialog.Builder dialog = new AlertDialog.Builder(MainGroup.this);
			dialog.setMessage(r.getString(R.string.T_COPYRIGHT)+r.getString(R.string.T_MENU_INFO_VENDOR)+"\n"+r.getString(R.string.T_APPNAME)+"\n"+MainActivity.instance.getVersion());
			dialog.setCancelable(false);
			dialog.setPositiveButton(r.getString(R.string.T_MENU_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Closing the dialog clears the activity's current dialog and resumes the
					// director.
					MainActivity.instance.currentDialog = null;
					CCDirector.sharedDirector().resume();
				}
			});
			dialog.show();
    		return true;
    	case R.id.settings_openfeint:
    		if (MainActivity.hasOpenFeint) {
    			Dashboard.open();
    		}
    		return true;
    	case R.id.settings_sound:
    		MainActivity.instance.showDialog(MainActivity.DIALOG_SOUND);
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//ignore key presses shortly after a touch
		if (ResHandler.getContext() == null || CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}
	
}
