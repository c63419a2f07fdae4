/*
 * Holds save data in one static dictionary, loaded from savegame.plist on first access and kept in
 * memory afterwards. Every getter and setter calls checkForNull first, so the file is read at most
 * once per process, and a missing or unreadable file starts an empty dictionary. Setters only
 * change memory; writeToFile saves it. Score, star and level setters keep only improvements unless
 * forced, and loadSavedSettings copies stored sound and vibration settings into their runtime
 * fields.
 */
package com.hg.candycarnage;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.candycarnage.scenes.LevelSelectionScene;
import com.hg.candycarnage.sound.Sound;

public class Savegame {
	public static Savegame instance;
	/**
	 * Null until checkForNull first runs.
	 */
	private static NSDictionary savegame=null;
	
	
	private static void checkForNull(){
		if(savegame==null){
			// Loading needs ResHandler's context to be set.
			savegame = NSDictionary.dictionaryWithContentsOfFile(ResHandler.getContext(), "savegame.plist");
			if(savegame==null){
				savegame = new NSDictionary();
			}	
		}
	}
	
	public static void writeToFile(){
		// Does not call checkForNull, so some earlier access must have created the dictionary.
		savegame.writeToFile(ResHandler.getContext(), "savegame.plist");
	}
	
	public static void saveCarnageModeHighscore(int value,boolean forced){
		checkForNull();
		
        // Only a higher score replaces the stored one unless forced; with 500 stored, saving 400
        // keeps 500.
        if (savegame.getIntValue("CarnageModeHighscore") < value || forced) {
        	savegame.setObject("CarnageModeHighscore", value);
        }
	}
	public static void saveWasLevelAlreadyPlayed(int level, int value,boolean forced){
		checkForNull();
		
        // Written only while the stored value is 0, so the first non-zero value stays unless
        // forced.
        if (savegame.getIntValue("Level"+level+"alreadyPlayed") == 0 || forced) {
        	savegame.setObject("Level"+level+"alreadyPlayed", value);
        }
	}
	public static void savePlayableLevel(int level,boolean forced){
		checkForNull();
        // Stores level + 1 as the playable count; finishing level 3 stores 4 if that exceeds the
        // current value.
        if ((level + 1) > savegame.getIntValue("playableLevel") || forced) {
        	savegame.setObject("playableLevel", (level + 1));
        }
	}
	public static void saveHighscore(int highscore,boolean forced){
		checkForNull();
		if (highscore>savegame.getIntValue("highscore") || forced) {
			savegame.setObject("highscore", highscore);
        }
	}

	public static void saveButtonFacebookWasShown(boolean isShown){
		checkForNull();
		savegame.setObject("buttonFacebookWasShown", isShown);
	}
	public static void saveVibraSettings(boolean vibra){
		checkForNull();
		savegame.setObject("vibra", vibra);
	}
	public static void saveSwipeEffectSettings(boolean showSwipeEffects){
		checkForNull();
		savegame.setObject("showSwipeEffects", showSwipeEffects);
	}
	public static void saveSoundSFXBarSettings(float sfxBar){
		checkForNull();
		savegame.setObject("sfxBar", sfxBar);
	}
	public static void saveSoundMusicBarSettings(float musicBar){
		checkForNull();
		// Key spelled MusicBar; loadSavedSettings reads the same spelling.
		savegame.setObject("MusicBar", musicBar);
	}
	public static void saveSoundSFXClickSettings(boolean sfxClick){
		checkForNull();
		savegame.setObject("sfxClick", sfxClick);
	}
	public static void saveSoundMusicClickSettings(boolean musicClick){
		checkForNull();
		savegame.setObject("MusicClick", musicClick);
	}
	
	public static void saveLevelStars(int level,int stars,boolean forced){
		checkForNull();
		// Star key is "level" plus the number, so level 5 uses level5, apart from level5score.
		if (stars>savegame.getIntValue("level"+Integer.toString(level)) || forced) {
			savegame.setObject("level"+Integer.toString(level), stars);
        }
	}
	public static void saveLevelScore(int level,int score,boolean forced){
		checkForNull();
		if (score>savegame.getIntValue("level"+level+"score") || forced) {
			savegame.setObject("level"+level+"score", score);
        }
	}
	public static void saveNumberOfGamestarts(int value) {
		checkForNull();
		savegame.setObject("gamestarts", value);
	}
	
	public static float getFloatValueByKey(String key) {
		checkForNull();
		return savegame.getFloatValue(key);
	}
	public static boolean getBoolValueByKey(String key) {
		checkForNull();
		return savegame.getBooleanValue(key);
	}
	public static int getNumberOfGamestarts() {
		checkForNull();
		return savegame.getIntValue("gamestarts");
	}
	public static int getLevelScore(int level){
		checkForNull();
		return savegame.getIntValue("level"+level+"score");
	}
	public static int getWasLevelAlreadyPlayed(int level){
		checkForNull();
		// Capitalised key, separate from the lowercase level keys.
		return savegame.getIntValue("Level"+level+"alreadyPlayed");
	}
	public static int getCarnageModeHighscore(){
		checkForNull();
		return savegame.getIntValue("CarnageModeHighscore");
	}
	public static int getLevelStars(int level){
		checkForNull();
		return savegame.getIntValue("level"+Integer.toString(level));
	}
	public static int getHighscore(){
		checkForNull();
		return savegame.getIntValue("highscore");
	}
	public static int getPlayableLevels() {
		checkForNull();
		return savegame.getIntValue("playableLevel");
	}
	
	public static int getGlobalStars(){
		int reachedStars=0;
		// Sums levels 1 to MAXIMAL_NUMBER_OF_LEVELS; i + 1 turns the zero-based loop into the
		// one-based keys.
		for (int i = 0; i < LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS; i++) {
			reachedStars += getLevelStars(i+1);
		}
		return reachedStars;
	}
	public static int getGlobalHighscore(){
		int highscore=0;
		for (int i = 0; i < LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS; i++) {
			highscore += getLevelScore(i+1);
		}
		return highscore;
	}
	
    public static boolean getBoolValueByKey(String key, boolean defaultValue) {
    	checkForNull();
    	// The default applies only when the key is absent; a stored false or 0 is returned as
    	// stored.
    	return savegame.objectForKey(key) == null ? defaultValue : savegame.getBooleanValue(key);
    }
    public static float getFloatValueByKey(String key, float defaultValue) {
    	checkForNull();
    	return savegame.objectForKey(key) == null ? defaultValue : savegame.getFloatValue(key);
    }
    public static int getIntValueByKey(String key, int defaultValue) {
    	checkForNull();
    	return savegame.objectForKey(key) == null ? defaultValue : savegame.getIntValue(key);
    }

    public static void save(String key, int value) {
    	checkForNull();
    	savegame.setObject(key, value);
    }
    
	public static void loadSavedSettings(){
		// Defaults: effects volume 0.8, music volume Sound.DEFAULT_MUSIC_VOLUME, with both sound
		// switches and vibration on.
		Sound.volumeSfx = Savegame.getFloatValueByKey("sfxBar", 0.8f);
		Sound.volumeMusic = Savegame.getFloatValueByKey("MusicBar", Sound.DEFAULT_MUSIC_VOLUME);
        
        Sound.sfxEnabled = Savegame.getBoolValueByKey("sfxClick", true);
        Sound.musicEnabled = Savegame.getBoolValueByKey("MusicClick", true);
        
        MainActivity.vibra = Savegame.getBoolValueByKey("vibra", true);

   	}
}
