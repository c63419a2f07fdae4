/*
 * Loads the level and formation property lists, turns a level's "sequence" of entries into Wave
 * objects made of positioned Princess and Butcher objects, and then runs those waves over time.
 * Waves are built either all at once by createWaves, or one sequence entry per frame by buildWaves
 * followed by update in the BUILDING state; after the incremental build the first wave starts at
 * once and state becomes RUNNING. For each wave entry the code picks a formation, a start height,
 * a velocity, a delay to the next wave and a move type, and collects the move type's settings into
 * a parameter map passed to the Wave. While running, update advances every wave, starts the next
 * wave once the accumulated time passes the last started wave's timeToNextWave, and sets FINISHED
 * once every wave reports finished. The cached dictionaries read during building are filled by
 * loadAllLevels, so that call must come first.
 */
package com.hg.candycarnage.level;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.candycarnage.Game;
import com.hg.candycarnage.map.Map;
import com.hg.candycarnage.objects.Butcher;
import com.hg.candycarnage.objects.GameObject;
import com.hg.candycarnage.objects.Princess;
import com.hg.candycarnage.scenes.GameScene;
import com.hg.candycarnage.scenes.LevelSelectionScene;
import com.hg.candycarnage.util.Util;
import com.hg.candycarnage.waves.Wave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

/**
 * One shared instance holds the cached level data and the waves of the level in play, with a
 * Butcher's content size as the unit for all grid positions.
 */
public class Level {

	private static Level instance = null;
	/**
	 * Progress of the incremental build. startBuildingWavesFromLevelID sets these three fields,
	 * and buildWave resets them to 0 and null once it has finished.
	 */
	int levelBuildWavesIndex;
	ArrayList<String> levelBuildWavesSequence;
	NSDictionary levelBuildDict;
	
	/**
	 * Incremented in the constructor and decremented in finalize, so it counts Level objects that
	 * have not yet been finalized.
	 */
	public static int instances = 0;
	/**
	 * Values of state. update acts only on RUNNING and BUILDING, so READY, FINISHED and IDLE do
	 * nothing there.
	 */
	public static final int READY = 0;
	public static final int RUNNING = 1;
	public static final int FINISHED = 2;
	public static final int IDLE = 3;
	public static final int BUILDING = 4;
	/**
	 * Waves of the current level in start order. startWave indexes into this list, and its last
	 * element is flagged as the last wave.
	 */
	public Vector<Wave> levelWaves = new Vector<Wave>();
	/**
	 * Delay parsed from the most recent TIME_ entry.
	 */
	private int timeSpend;
	/**
	 * Sum of dt times 1000 since the last wave start. It is compared with timeToNextWave and reset
	 * to 0 when the next wave starts.
	 */
	private static float allDt=0;
	/**
	 * Used only in game mode 0, as the wait between all waves finishing and state becoming
	 * FINISHED.
	 */
	private long delayBeforeHighscoreScene = 1500;// in milliseconds
	private int numberOfPrincesses;
	public int state;
	private Wave lastStartedWave;
	private long lastWaveStartTime;
	private long lastWaveFinishedTime;
	/**
	 * Count taken from the digits after a RAND_ prefix; the formation is chosen among that many
	 * keys.
	 */
	private int sumOfRandomFormations;
	/**
	 * Move-type parameters of the wave being built. createWaveFromDictionary replaces this map for
	 * every wave.
	 */
	private HashMap<String,Object> parameters = new HashMap<String,Object>();
	/**
	 * Indexed by level number minus one, filled by loadAllLevels.
	 */
	private NSDictionary[] levels = new NSDictionary[LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS];
	private NSDictionary formationsFileDict;
	/**
	 * Measured from a Butcher once, and used as the cell size and margin for every character
	 * whatever its own size.
	 */
	private float goHeight;
	private float goWidth;
	private float goOffsetX;
	
	
	/**
	 * Random start height bounds as fractions of the map height. They keep the values of the last
	 * start_y RANDOM wave, and getMoveTypeDiagonal reuses them as defaults.
	 */
	float randTopFloat = 1.0f;
	float randBotFloat = 0.0f;
	
	/**
	 * Creates a throwaway Butcher only to read its content size; goOffsetX equals the width, so
	 * raster positions start one object width beyond the first column.
	 */
	private Level() {
		Level.instances++;
		GameObject butcher = new Butcher();
		goHeight = butcher.contentSize().height;
		goWidth = butcher.contentSize().width;
		goOffsetX = butcher.contentSize().width;
	}
	
	@Override
	protected void finalize() throws Throwable {
		Level.instances--;
		super.finalize();
	}
	
	/**
	 * Creates the instance lazily on first call and returns the same object afterwards.
	 */
	static public Level getInstance() {

		if (instance == null) {
			instance = new Level();
		}
		return instance;
	}
	
	/**
	 * Reads files levelnr_1.plist up to levelnr_MAXIMAL_NUMBER_OF_LEVELS.plist from the level
	 * asset folder into levels, plus the shared formations.plist.
	 */
	public void loadAllLevels() {
		for (int i=0; i<LevelSelectionScene.MAXIMAL_NUMBER_OF_LEVELS; i++) {
			String levelFile = "levelnr_" + (i+1) + ".plist";
			levels[i] = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), "level/" + levelFile);
		}
		formationsFileDict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), "level/formations.plist");
	}
	
	
	
	/**
	 * Level numbers are 1-based: level 1 reads levels[0].
	 */
	public NSDictionary getLevelDictionary (int levelNr) {
		return levels[levelNr-1];
	}
	
	/**
	 * Creates a Princess or a Butcher from the "character" entry of one formation object, then
	 * places it on the raster from its pos_x, pos_y and spacing factors.
	 */
	private GameObject getGameObjectByDictionary(NSDictionary objectDict, float startY) {

		GameObject go = null;
		String characterString = (String) objectDict.objectForKey("character");
		if (characterString.equals("PRINCESS")) {
			go = new Princess();
		} else if (characterString.equals("BUTCHER")) {
			go = new Butcher();
		}
		int posX = objectDict.getIntValue("pos_x");
		int posY = objectDict.getIntValue("pos_y");
		float distanceX = objectDict.getFloatValue("character_distance_x");
		float distanceY = objectDict.getFloatValue("character_distance_y");
		
		
		setPositionByRaster(go, posX, posY, distanceX, distanceY, startY);
		
		return go;
	}
	

	private void setPositionByRaster(GameObject go, int posX, int posY, float distanceX, float distanceY,
			float startY) {

		
		// Columns step towards negative x and rows step upward from startY. With goWidth 40,
		// distanceX 1.5 and posX 2, x = -2*60 - 40 = -160.
		float x = -posX * (goWidth * distanceX) - goOffsetX;
		float y = posY * (goHeight * distanceY) + startY;
		// The movement offset holds the distance back to x 0 and the row height above startY, so
		// objects of one formation keep their shape while moving.
		go.setMovementOffset(-x,(posY * (goHeight * distanceY)));
		go.setStartPosition(x,y);
		
		
	}

	//create all wave's GameObjects by formation name
	private Vector<GameObject> getWaveObjectsByFormation(String formation, float startY, NSDictionary waveDict) {

		//create all gameObjects out of the wave's set formation
		Vector<GameObject> waveObjects = new Vector<GameObject>();
		GameObject go = null;
		
		boolean createSingleObject = false;
		
		// A SINGLE_ formation makes one object, centred half its width left of x 0 at startY, and
		// never reads waveDict.
		if (formation.equals("SINGLE_PRINCESS")) {
			createSingleObject = true;
			go = new Princess();
		} else if (formation.equals("SINGLE_BUTCHER")) {
			createSingleObject = true;
			go = new Butcher();

		}
		
		if (createSingleObject) {
			//Position the single character gameObject

			go.setStartPosition(-go.contentSize().width/2f,startY);
			waveObjects.add(go);
		}
		//check if random formation and get the formation string
		else if (formation.startsWith("RAND_")) {
			//get the number of formations after the "RAND_" prefix
			char[] numberOfFormations = new char[formation.length()-5];
			// Copies the characters after the five-character RAND_ prefix.
			for (int c=0; formation.length()-5 > c; c++) {
				numberOfFormations[c] = formation.charAt(c+5);
			}
			// For RAND_3 the count is 3, so the wave dictionary is asked for key "1", "2" or "3",
			// and that entry names a formation in formations.plist.
			sumOfRandomFormations = Integer.parseInt(String.valueOf(numberOfFormations));

			//get the formation string
			String formationString = (String) waveDict.objectForKey("" + (Util.rand.nextInt(sumOfRandomFormations) + 1));
			NSDictionary formationDict = (NSDictionary) formationsFileDict.objectForKey(formationString);
			if (formationDict == null) {
				GameScene.logError("Failed to load <formation> out of formations.plist");
			}
			// Objects are looked up as object_1 up to object_n, where n is the number of keys, so
			// a formation's keys must be exactly that numbered run.
			int numberOfObjects = formationDict.getKeys().size();
			
			for (int i=0; i<numberOfObjects; i++) {
				String objectID = "object_" + (i+1);
				NSDictionary objectDict = (NSDictionary) formationDict.objectForKey(objectID);	
				GameObject gObj = getGameObjectByDictionary(objectDict, startY);
				
				waveObjects.add(gObj);	
			}			
		} else {
			// Any other name is looked up directly as a key of formations.plist.
			if (formationsFileDict == null) {
				GameScene.logError("Failed to load formations.plist");
			}
			NSDictionary formationDict = (NSDictionary) formationsFileDict.objectForKey(formation);
			if (formationDict == null) {
				GameScene.logError("Failed to load <formation> out of formations.plist");
			}
			int numberOfObjects = formationDict.getKeys().size();
			
			for (int i=0; i<numberOfObjects; i++) {
				String objectID = "object_" + (i+1);
				NSDictionary objectDict = (NSDictionary) formationDict.objectForKey(objectID);
				
				GameObject gObj = getGameObjectByDictionary(objectDict, startY);
				
				waveObjects.add(gObj);
			}
		}
		return waveObjects;
	}
	
	//create a wave object by given NSDictionary
	private Wave createWaveFromDictionary(NSDictionary waveDict) {
		
		// A fresh map per wave keeps keys of a previous wave's move type from carrying over into
		// this one.
		parameters = new HashMap<String,Object>();
	
		String startYString = (String) waveDict.objectForKey("start_y");
		
		float startY;
		// RANDOM picks a height strictly between random_bot and random_top, which default to 0 and
		// 1, and also stores these bounds in the shared fields.
		if (startYString.equals("RANDOM")) {

			String randTop = (String) waveDict.objectForKey("random_top");
			if (randTop != null) {
				randTopFloat = Float.parseFloat(randTop);
			} else {
				randTopFloat = 1.0f;
			}
			
			String randBot = (String) waveDict.objectForKey("random_bot");
			if (randBot != null) {
				randBotFloat = Float.parseFloat(randBot);
			} else {
				randBotFloat = 0.0f;
			}
			
			startY = createRandomNumberBetween(randBotFloat,randTopFloat);

		} else {
			// A number is read as a fraction of the map height and turned into a pixel y.
			float y = Float.parseFloat(startYString);
			startY = getYposByFractionOfMapHeight(y);
		}
		
		String formationString = (String) waveDict.objectForKey("formation");
		Vector<GameObject> waveObjects = new Vector<GameObject>();

		waveObjects = getWaveObjectsByFormation(formationString, startY, waveDict);
		
		
		String velocityString = (String)waveDict.objectForKey("velocity");
		float velocity = Float.parseFloat(velocityString);
		//get time_to_next_wave
		String timeString = (String) waveDict.objectForKey("time_to_next_wave");
		Long timeToNextWave;
		// A RANDOM delay uses the keys Random_time_min and Random_time_max, with a capital R.
		if (timeString.equals("RANDOM")) {
			
			int min = Integer.parseInt((String) waveDict.objectForKey("Random_time_min"));
			int max = Integer.parseInt((String) waveDict.objectForKey("Random_time_max"));

			timeToNextWave = getRandomValue(min,max);

		} else {
			timeToNextWave = Long.parseLong(timeString);
		}

		//get movement type 
		String MoveTypeString = (String) waveDict.objectForKey("move_type");
		// The move_type string must match an enum constant name exactly, otherwise valueOf throws
		// IllegalArgumentException.
		GameObject.MoveType moveType = GameObject.MoveType.valueOf(MoveTypeString);
		
		
		//get all wave parameters by move type
		if (moveType.equals(GameObject.MoveType.WAVE)) {
			getMoveTypeWave(waveDict);

		} else if (moveType.equals(GameObject.MoveType.PLATEAU)) {
			getMoveTypePlateau(waveDict);
			
		} else if (moveType.equals(GameObject.MoveType.CIRCLE)) {
			getMoveTypeCircle(waveDict);
			
		} else if (moveType.equals(GameObject.MoveType.LINEAR)) {
			getMoveTypeLinear(waveDict);
			
		} else if (moveType.equals(GameObject.MoveType.DIAGONAL)) {
			getMoveTypeDiagonal(waveDict);
			
		} else if (moveType.equals(GameObject.MoveType.PYRAMID)) {
			getMoveTypePyramid(waveDict);
			
		} 

		// Velocity, delay and move settings go on the wave only after its objects exist, because
		// the Wave is constructed from those objects.
		Wave wave = new Wave(waveObjects);
		wave.setVelocities(velocity);
		wave.setTimeToNextWave(timeToNextWave);
		wave.setMoveTypes(moveType, parameters);
		
		return wave;		
	}

	/**
	 * The periods, bottom and top entries are required floats and are stored under pyramid_bottom
	 * and pyramid_top, not the file's key names. Mirror and block are true only for the exact
	 * string TRUE.
	 */
	private void getMoveTypePyramid(NSDictionary waveDict) {

		String amountOfPeriodsString = (String)waveDict.objectForKey("pyramid_periods");
		float periods = Float.parseFloat(amountOfPeriodsString);
		parameters.put("pyramid_periods", periods);
		
		String pyramidBottomString = (String)waveDict.objectForKey("pyramid_bot");
		float bottom = Float.parseFloat(pyramidBottomString);
		parameters.put("pyramid_bottom", bottom);
		
		String pyramidTopString = (String)waveDict.objectForKey("pyramid_top");
		float top = Float.parseFloat(pyramidTopString);
		parameters.put("pyramid_top", top);
		
		String pyramidMirrorString = (String)waveDict.objectForKey("pyramid_mirror");
		if (pyramidMirrorString != null && pyramidMirrorString.equals("TRUE")) {
			parameters.put("pyramid_mirror", new Boolean(true));	
		} else {
			parameters.put("pyramid_mirror", new Boolean(false));	
		}
		
		String pyramidBlockString = (String)waveDict.objectForKey("pyramid_block");
		if (pyramidBlockString != null && pyramidBlockString.equals("TRUE")) {
			parameters.put("pyramid_block", new Boolean(true));	
		} else {
			parameters.put("pyramid_block", new Boolean(false));	
		}
		
		getStopPosition(parameters,waveDict);
		
	}

	/**
	 * The diagonal end is stored as a fraction of the map height. Either it is read directly, or
	 * with RANDOM it is drawn between diagonal_bot and diagonal_top.
	 */
	private void getMoveTypeDiagonal(NSDictionary waveDict) {

		float end;
		
		String endString = (String)waveDict.objectForKey("diagonal_end");
		if (endString.equals("RANDOM")) {
			
			String randEnd = (String) waveDict.objectForKey("diagonal_top");
			float randEndTopFloat;
			if (randEnd != null) {
				randEndTopFloat = Float.parseFloat(randEnd);
			} else {
				// If no diagonal_top is given, this falls back to the random bounds of the last
				// wave that used start_y RANDOM, or to the whole height (0 to 1) before any such
				// wave.
				randEndTopFloat = randTopFloat;
			}
			
			randEnd = (String) waveDict.objectForKey("diagonal_bot");
			float randEndBotFloat;
			if (randEnd != null) {
				randEndBotFloat = Float.parseFloat(randEnd);
			} else {
				randEndBotFloat = randBotFloat;
			}
			
			float randomY = createRandomNumberBetween(randEndBotFloat,randEndTopFloat);
			// The random value is a pixel y, so dividing by mapHeight turns it back into a
			// fraction. With mapHeight 320, goHeight 40 and a draw of 0.5, y is 170 and end is
			// 0.53125, not 0.5.
			end = randomY / Map.mapHeight;

		} else {
			end = Float.parseFloat(endString);
		}
		 
		parameters.put("diagonal_end", end);
		
		getStopPosition(parameters,waveDict);
		
		String diagonalBlockString = (String)waveDict.objectForKey("diagonal_block");
		if (diagonalBlockString != null && diagonalBlockString.equals("TRUE")) {
			parameters.put("diagonal_block", new Boolean(true));	
		} else {
			parameters.put("diagonal_block", new Boolean(false));	
		}		
	}

	/**
	 * Linear movement reads only its block flag and the stop settings.
	 */
	private void getMoveTypeLinear(NSDictionary waveDict) {

		String linearBlockString = (String)waveDict.objectForKey("linear_block");
		if (linearBlockString != null && linearBlockString.equals("TRUE")) {
			parameters.put("linear_block", new Boolean(true));	
		} else {
			parameters.put("linear_block", new Boolean(false));	
		}

		getStopPosition(parameters,waveDict);
		
	}

	private void getMoveTypeCircle(NSDictionary waveDict) {
		
		String startString = (String)waveDict.objectForKey("circle_start");
		float start = Float.parseFloat(startString);
		// circle_start is a fraction of the map width. With mapWidth 480, a value of 0.5 becomes
		// 240.
		start *= Map.mapWidth;
		parameters.put("circle_start", start);
		
		String diameterString = (String)waveDict.objectForKey("circle_diameter");
		float diameter = Float.parseFloat(diameterString);
		// The diameter fraction is scaled by a quarter of the map height. With mapHeight 320, a
		// value of 1 becomes 80.
		diameter *= Map.mapHeight/4;
		parameters.put("circle_diameter", diameter);

		String circleMirrorString = (String)waveDict.objectForKey("circle_mirror");
		if (circleMirrorString != null && circleMirrorString.equals("TRUE")) {
			parameters.put("circle_mirror", new Boolean(true));	
		} else {
			parameters.put("circle_mirror", new Boolean(false));	
		}
		
		
		String circleBlockString = (String)waveDict.objectForKey("circle_block");
		if (circleBlockString != null && circleBlockString.equals("TRUE")) {
			parameters.put("circle_block", new Boolean(true));	
		} else {
			parameters.put("circle_block", new Boolean(false));	
		}

		getStopPosition(parameters,waveDict);
		
	}

	/**
	 * Same layout as the pyramid settings but with no block flag. Periods, bottom and top are
	 * required floats, stored under plateau_bottom and plateau_top.
	 */
	private void getMoveTypePlateau(NSDictionary waveDict) {
		
		String amountOfPeriodsString = (String)waveDict.objectForKey("plateau_periods");
		float periods = Float.parseFloat(amountOfPeriodsString);
		parameters.put("plateau_periods", periods);
		
		String plateauBottomString = (String)waveDict.objectForKey("plateau_bot");
		float bottom = Float.parseFloat(plateauBottomString);
		parameters.put("plateau_bottom", bottom);
		
		String plateauTopString = (String)waveDict.objectForKey("plateau_top");
		float top = Float.parseFloat(plateauTopString);
		parameters.put("plateau_top", top);
		
		String plateauMirrorString = (String)waveDict.objectForKey("plateau_mirror");
		if (plateauMirrorString != null && plateauMirrorString.equals("TRUE")) {
			parameters.put("plateau_mirror", new Boolean(true));	
		} else {
			parameters.put("plateau_mirror", new Boolean(false));	
		}

		getStopPosition(parameters,waveDict);
		
	}

	private void getMoveTypeWave(NSDictionary waveDict) {

		String amountOfPeriodsString = (String)waveDict.objectForKey("wave_periods");
		float periods = Float.parseFloat(amountOfPeriodsString);
		parameters.put("wave_periods", periods);
		
		String amplitudeString = (String)waveDict.objectForKey("wave_amplitude");
		float amplitude = Float.parseFloat(amplitudeString);
		//scale the amplitude fraction to half of the usable map height
		amplitude *= (Map.mapHeight - goHeight/2)/2;
		// With mapHeight 320 and goHeight 40 the scale is 150, so an amplitude of 0.5 becomes 75.
		parameters.put("wave_amplitude", amplitude);
		
		String waveMirrorString = (String)waveDict.objectForKey("wave_mirror");
		if (waveMirrorString != null && waveMirrorString.equals("TRUE")) {
			parameters.put("wave_mirror", new Boolean(true));		
		} else {
			parameters.put("wave_mirror", new Boolean(false));	
		}

		// Like the mirror and block flags, wave_sinus is true only for the exact string TRUE and
		// false when absent.
		String waveSinusString = (String) waveDict.objectForKey("wave_sinus");
		if (waveSinusString != null && waveSinusString.equals("TRUE")) {
			parameters.put("wave_sinus", new Boolean(true));		
		} else {
			parameters.put("wave_sinus", new Boolean(false));	
		}
		
		String waveBlockString = (String) waveDict.objectForKey("wave_block");
		if (waveBlockString != null && waveBlockString.equals("TRUE")) {
			parameters.put("wave_block", new Boolean(true));		
		} else {
			parameters.put("wave_block", new Boolean(false));	
		}		

		getStopPosition(parameters,waveDict);

	}


	
	/**
	 * Creates a new Vector of Wave objects from a Level's ID. All parameters are set up.
	 * @param levelNr number of the Level
	 * @return Vector of Wave objects with all parameters set up
	 */
	public Vector<Wave> createWavesFromLevelID(int levelNr) {
		// Builds every wave of the level in one call. Each non-TIME entry is built quantity times,
		// and each copy calls createWaveFromDictionary again, so random heights, formations and
		// delays are drawn anew per copy.
		Vector<Wave> waves = new Vector<Wave>();
		
		NSDictionary levelDict = getLevelDictionary(levelNr);
		
		ArrayList<String> levelWavesSequence = (ArrayList<String>) levelDict.objectForKey("sequence");
		
		if (levelWavesSequence == null) {
			GameScene.logError("Failed to load the \"sequence\" for Level " + GameScene.getInstance().getCurrentLevel());
		}
		int quantity = 0;
		for (String waveID : levelWavesSequence) {
			// A TIME_ entry such as TIME_2000 adds one wave whose timeToNextWave is 2000.
			if (waveID.startsWith("TIME_")) {
				//get the time after the "TIME_" prefix
				char[] timeBox = new char[waveID.length()-5];
				for (int c=0; waveID.length()-5 > c; c++) {
					timeBox[c] = waveID.charAt(c+5);
				}
				timeSpend = Integer.parseInt(String.valueOf(timeBox));
				quantity = 1;
				
				for (int j=0; j<quantity; j++) {
					Wave wave = createEmptyWave(timeSpend);
					waves.add(wave);
				}
				
			} else {
				NSDictionary waveDict = (NSDictionary) levelDict.objectForKey(waveID);
				if (waveDict == null) {
					GameScene.logError("Failed to load the Wave configuration from \"sequence\" for Level " + GameScene.getInstance().getCurrentLevel());
				}
				// quantity is a required integer string; 0 adds no wave for that entry.
				quantity = Integer.parseInt((String)waveDict.objectForKey("quantity"));
				
				for (int j=0; j<quantity; j++) {
					Wave wave = createWaveFromDictionary(waveDict);
					waves.add(wave);
				}
			}
		}
		String shuffleWaves = (String) levelDict.objectForKey("shuffle_elements");
		// Shuffling reorders every wave, TIME_ waves included, so the last wave may be any of
		// them.
		if (shuffleWaves != null && shuffleWaves.equals("TRUE")) {
			Collections.shuffle(waves);
		}
		return waves;		
	}
	
	//buildWavesFromLevelID over multiple frames
		/**
		 * Prepares building the Wave objects of a Level over multiple frames via buildWave().
		 * @param levelNr number of the Level
		 */
		public void startBuildingWavesFromLevelID(int levelNr) {
			// Clears old waves first so that buildWave appends to an empty levelWaves.
			clear();
			
			levelBuildDict = getLevelDictionary(levelNr);
			
			levelBuildWavesSequence = (ArrayList<String>) levelBuildDict.objectForKey("sequence");
			levelBuildWavesIndex = 0;
			
			if (levelBuildWavesSequence == null) {
				GameScene.logError("Failed to load the \"sequence\" for Level " + GameScene.getInstance().getCurrentLevel());
			}
			
			state = BUILDING;
		}

		// returns true when finished building
		public boolean buildWave() {
			// Must follow startBuildingWavesFromLevelID. Each call handles one sequence entry, and
			// the call after the last entry shuffles if asked, resets the build fields and returns
			// true, so n entries take n+1 calls.
			Wave wave;
			boolean finished = false;
			if (levelBuildWavesIndex < levelBuildWavesSequence.size()) {
				String waveID = levelBuildWavesSequence.get(levelBuildWavesIndex);
				if (waveID.startsWith("TIME_")) {
					//get the time after the "TIME_" prefix
					char[] timeBox = new char[waveID.length()-5];
					for (int c=0; waveID.length()-5 > c; c++) {
						timeBox[c] = waveID.charAt(c+5);
					}
					timeSpend = Integer.parseInt(String.valueOf(timeBox));
					int quantity = 1;
					
					for (int j=0; j<quantity; j++) {
						wave = createEmptyWave(timeSpend);
						levelWaves.add(wave);
					}
					
				} else {
					NSDictionary waveDict = (NSDictionary) levelBuildDict.objectForKey(waveID);
					if (waveDict == null) {
						GameScene.logError("Failed to load the Wave configuration from \"sequence\" for Level " + GameScene.getInstance().getCurrentLevel());
					}
					int quantity = Integer.parseInt((String)waveDict.objectForKey("quantity"));
					
					for (int j=0; j<quantity; j++) {
						wave = createWaveFromDictionary(waveDict);
						levelWaves.add(wave);
					}
				}
				levelBuildWavesIndex++;
			} else {
				String shuffleWaves = (String) levelBuildDict.objectForKey("shuffle_elements");
				if (shuffleWaves != null && shuffleWaves.equals("TRUE")) {
					Collections.shuffle(levelWaves);
				}
				levelBuildWavesSequence = null;
				levelBuildWavesIndex = 0;
				levelBuildDict = null;
				
				finished = true;
			}
			return finished;
		}
		
		
		
		/*
		 * Parameters:
		 * 		fractionOfMapHeight -> a position on the y axis as a fraction of the map height
		 * Return:
		 * 		returns the corresponding real position on the y axis
		 */
		private float getYposByFractionOfMapHeight(float fractionOfMapHeight) {
			// Maps 0 to half an object height and 1 to the full map height. With mapHeight 320 and
			// goHeight 40, 0.5 gives 300*0.5 + 20 = 170.
			return (Map.mapHeight-goHeight/2) * fractionOfMapHeight + goHeight/2;
		}

		private long getRandomValue(int min, int max) {
			// nextFloat is below 1 and the cast truncates, so min 1000 and max 3000 give a value
			// from 1000 to 2999.
			int span = max - min;
			int randTime = (int) (Util.rand.nextFloat() * span);
			return randTime + min;
		}
		
		private void getStopPosition(HashMap<String,Object> parameters, NSDictionary waveDict) {
			
			// Each stop key is optional. A missing key, a null dictionary or an unparseable value
			// ends in the catch and stores Integer 0 instead of a Float.
			try {
				parameters.put("stopPosition", Float.parseFloat((String) waveDict.objectForKey("stop_position")));
			} catch (Exception e) {
				parameters.put("stopPosition", 0);
			}
			
			try {
				parameters.put("stopTime", Float.parseFloat((String) waveDict.objectForKey("stop_time")));
			} catch (Exception e) {
				parameters.put("stopTime", 0);
			}

			try {
				parameters.put("stopPosition2", Float.parseFloat((String) waveDict.objectForKey("stop_position2")));
			} catch (Exception e) {
				parameters.put("stopPosition2", 0);
			}

			try {
				parameters.put("stopTime2", Float.parseFloat((String) waveDict.objectForKey("stop_time2")));
			} catch (Exception e) {
				parameters.put("stopTime2", 0);
			}
		}
		
	
	/**
	 * Builds the wave used for a TIME_ entry: one Butcher moving linearly with linear_block set,
	 * whose timeToNextWave is the given time.
	 */
	private Wave createEmptyWave(long time) {
		
		// This local map shadows the field, so building a TIME_ wave leaves the shared parameters
		// untouched.
		HashMap<String,Object> parameters = new HashMap<String,Object>();	
	
		parameters.put("linear_block", new Boolean(true));	
		String startYString = "50";
		float y = Float.parseFloat(startYString);
		float startY = getYposByFractionOfMapHeight(y);
		
		
		String formationString = "SINGLE_BUTCHER";

		Vector<GameObject> waveObjects = new Vector<GameObject>();

		// Passing null is possible only because the SINGLE_BUTCHER branch never reads waveDict.
		waveObjects = getWaveObjectsByFormation(formationString, startY, null);
		
		float velocity = 100.0f*1000.0f;
		
		//get time_to_next_wave
		Long timeToNextWave = time;

		//get movement type 
		String MoveTypeString = "LINEAR";
		GameObject.MoveType moveType = GameObject.MoveType.valueOf(MoveTypeString);
		
		//get the stop parameters
		getStopPosition(parameters,null);

		// getStopPosition was given no dictionary, so all four stop values are 0.
		Wave wave = new Wave(waveObjects);
		wave.setVelocities(velocity);
		wave.setTimeToNextWave(timeToNextWave);
		wave.setMoveTypes(moveType, parameters);
		
		return wave;		
	}

	public float createRandomNumberBetween (float bot,float top) {
		float randomNumber = 0;
		// Rejection sampling: draws until the value lies strictly between bot and top. It needs
		// bot below top with some overlap of the range 0 to 1, and a bound of 0 is never itself
		// returned.
		while (!(randomNumber > bot && randomNumber < top)) {
			randomNumber = Util.rand.nextFloat();
		}
		// Same mapping as getYposByFractionOfMapHeight, giving a pixel y.
		float randY = (Map.mapHeight - goHeight/2) * randomNumber;
		return randY + goHeight/2;
	}

	
	/**
	 * Lets each wave release its own content before the list is emptied.
	 */
	public void clear() {
		for (Wave w : levelWaves) {
			w.clear();
		}
		levelWaves.removeAllElements();
	}
	
	
	
	/**
	 * Synchronous path: waves are ready for startFirstWave in the same call, and state becomes
	 * READY.
	 */
	public void createWaves(int levelNr) {
		clear();
		levelWaves = createWavesFromLevelID(levelNr);
		updateNumberOfPrincesses();
		state = READY;
	}
	
	/**
	 * Incremental path: update then builds one entry per frame and starts the first wave itself.
	 */
	public void buildWaves(int levelNr) {
		clear();
		startBuildingWavesFromLevelID(levelNr);
		state = BUILDING;
	}
	
	/**
	 * Counts Princess objects across all waves of the level.
	 */
	public void updateNumberOfPrincesses () {
		numberOfPrincesses = 0;
		for (Wave wave : levelWaves) {
			for (GameObject go : wave.waveObjects) {
				if (go instanceof Princess) {
					numberOfPrincesses++;
				}
			}		
		}
	}
	
	public int getNumberOfPrincesses() {
		return numberOfPrincesses;
	}
	
	/**
	 * Expects at least one wave. It resets the wave timer and the game-over flag before starting
	 * wave 0.
	 */
	public void startFirstWave() {
		allDt = 0;
		GameScene.isGameOver = false;

		startWave(0);
		state = RUNNING;
	}

	/**
	 * Starts the wave after the last started one by its position in levelWaves.
	 */
	public void startNextWave() {
		int currentWaveID = levelWaves.indexOf(lastStartedWave);
		currentWaveID++;

		startWave(currentWaveID);
		
	}
	
	/**
	 * The wave at the final index is started as the last wave, which stops update_running from
	 * starting any wave after it.
	 */
	private void startWave(int wave) {
		boolean isLastWave = false;
		if (wave == levelWaves.size()-1) {
			isLastWave = true;
		}
		levelWaves.get(wave).start(GameScene.getInstance().map,isLastWave);
		lastStartedWave = levelWaves.get(wave);
		lastWaveStartTime = System.currentTimeMillis();		
	}
	
	/**
	 * Every object is updated each frame, whether or not its wave is active; only active waves get
	 * their own update.
	 */
	public void update_running(float dt) {
		
		boolean allLevelWavesFinished = true;
		// update all Waves and their GameObjects
		for (Wave w : levelWaves) {
			if (w.isActive) {
				w.update(dt);
			}
			if (!w.isFinished) {
				allLevelWavesFinished = false;
				// Refreshed on every frame that has an unfinished wave, so once all are finished
				// it holds the time of the last such frame.
				lastWaveFinishedTime = System.currentTimeMillis();
			}
			for (GameObject go : w.waveObjects) {
				go.update(dt);
			}
		}
		// Mode 0 waits delayBeforeHighscoreScene milliseconds after that time before setting
		// FINISHED; mode 1 sets it as soon as all waves are finished.
		switch (Game.gameMode) {
		case 0: {
			if (allLevelWavesFinished && 
					System.currentTimeMillis()-lastWaveFinishedTime > delayBeforeHighscoreScene) {
				state = FINISHED;
			}
			break;
		}
		case 1: {
			if (allLevelWavesFinished) {
				state = FINISHED;
			}
			break;
			}
		}
		allDt += dt*1000;
		// With timeToNextWave 2000 and dt 0.016, the sum first exceeds 2000 on the 126th frame,
		// and then the next wave starts.
		if (allDt > lastStartedWave.timeToNextWave && !lastStartedWave.isLastWave) {
			allDt = 0;
			startNextWave();
		}

	}
	
	/**
	 * Builds one sequence entry per frame; once done it counts princesses and starts the first
	 * wave, which moves state on to RUNNING.
	 */
	public void update_building(float dt) {
		
		if (buildWave()) {
			updateNumberOfPrincesses();
			state = READY;
			startFirstWave();			
		}
		
	}
	
	/**
	 * Dispatches on state; other states do nothing here.
	 */
	public void update(float dt) {
		
		switch (this.state) {
		case RUNNING:
			update_running(dt);
			break;
			
		case BUILDING:
			update_building(dt);
			break;
		}
		
	}
	

	
}
