/*
 * Compares the waves Level builds for each shipped level with values recomputed from the same
 * level and formation dictionaries, object by object. The main test walks each level's sequence,
 * pairing entries with built waves by a running index, and hands each pair to checkPause or
 * checkWave; checkWave uses matchFormation to find a formation's start height and records every
 * feature it meets in seen, so the final assertion proves that each kind of move, stop, block and
 * random value was exercised at least once. The second test builds a private Level from a small
 * hand-made dictionary to cover a random diagonal end without bounds and a halting wave move.
 */
package com.hg.candycarnage.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.candycarnage.AppTest;
import com.hg.candycarnage.map.Map;
import com.hg.candycarnage.objects.Butcher;
import com.hg.candycarnage.objects.GameObject;
import com.hg.candycarnage.objects.Princess;
import com.hg.candycarnage.scenes.MenuScene;
import com.hg.candycarnage.util.Util;
import com.hg.candycarnage.waves.Wave;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The level rules: every wave of the 32 shipped level files, built by Level, against what its file
 * says (objects of the formation, start height, speed, time to the next wave, move type and its
 * values, stops, blocks). Shuffled levels are checked in count only.
 */
public class LevelTest extends AppTest {
	/**
	 * Tolerance for float comparisons of positions and move values.
	 */
	private static final float E = 1e-3f;
	/**
	 * Object width and height read from Level; all expected positions and heights are derived from
	 * them.
	 */
	private float goW, goH;
	private NSDictionary formations;
	private final Set<String> seen = new TreeSet<String>();
	private final Set<Integer> randomPicks = new TreeSet<Integer>();

	/**
	 * Returns null for a missing key, which callers use to tell absent settings from present ones.
	 */
	private static String s(NSDictionary d, String key) {
		Object o = d.objectForKey(key);
		return o == null ? null : o.toString();
	}

	/**
	 * Callers pass -1 for values a wave is expected to carry, and 0 or 1 as defaults for optional
	 * bounds.
	 */
	private static float f(NSDictionary d, String key, float fallback) {
		String v = s(d, key);
		return v == null ? fallback : Float.parseFloat(v);
	}

	/**
	 * Maps a height fraction onto the map, keeping half an object inside: 0 gives goH/2 and 1
	 * gives mapHeight; with mapHeight 320 and goH 40, 0.5 gives 300 * 0.5 + 20 = 170.
	 */
	private float y(float fraction) {
		return (Map.mapHeight - goH / 2) * fraction + goH / 2;
	}

	/**
	 * Flags become 1 or 0 and numbers floats, so every field can be compared with one float
	 * assertion.
	 */
	private float get(GameObject go, String name) throws Exception {
		Object v = field(go, name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).floatValue();
	}

	@Test
	public void everyShippedWaveIsBuiltAsItsFileSays() throws Exception {
		runUntil(MenuScene.class, 8);
		// A fixed seed makes the random formations, heights and times repeat from run to run.
		Util.rand.setSeed(5);
		Level level = Level.getInstance();
		goW = (Float) field(level, "goWidth");
		goH = (Float) field(level, "goHeight");
		formations = (NSDictionary) field(level, "formationsFileDict");
		for (int n = 1; n <= 32; n++) {
			NSDictionary dict = level.getLevelDictionary(n);
			// Shuffled levels change the order of waves, so only their total count is checked.
			boolean shuffled = "TRUE".equals(s(dict, "shuffle_elements"));
			Vector<Wave> waves = level.createWavesFromLevelID(n);
			int i = 0;
			// A TIME_ entry yields one pause wave whose time follows the prefix ("TIME_1500" is
			// 1500 ms); any other entry yields as many waves as its quantity, and i tracks the
			// built wave each entry should match.
			for (Object id : (ArrayList<?>) dict.objectForKey("sequence")) {
				String waveId = id.toString();
				if (waveId.startsWith("TIME_")) {
					if (!shuffled) checkPause(waves.get(i), Long.parseLong(waveId.substring(5)));
					i++;
					continue;
				}
				NSDictionary w = (NSDictionary) dict.objectForKey(waveId);
				for (int q = Integer.parseInt(s(w, "quantity")); q > 0; q--, i++) {
					if (!shuffled) checkWave(waves.get(i), w, "level " + n + " " + waveId);
				}
			}
			assertEquals("waves of level " + n, i, waves.size());
		}
		// The TreeSet keeps the names sorted, so the whole set can be compared as one string.
		assertEquals("[CIRCLE, DIAGONAL, DIAGONAL RANDOM, LINEAR, PLATEAU, PYRAMID, RAND_, TIME_, WAVE, "
				+ "block, formation, start_y RANDOM, stop, time RANDOM]", seen.toString());
		// More than one distinct pick index shows that RAND_ formations did not always resolve to
		// the same choice.
		assertTrue("random formations all alike: " + randomPicks, randomPicks.size() > 1);
	}

	private static NSDictionary wave(String... keysAndValues) {
		NSDictionary w = new NSDictionary();
		// Defaults are set first and the caller's pairs afterwards, so a caller's key replaces the
		// default of the same name.
		String[] common = { "start_y", "0.5", "formation", "SINGLE_PRINCESS", "quantity", "1", "velocity", "100", "time_to_next_wave", "1000" };
		for (String[] kv : new String[][] { common, keysAndValues }) {
			for (int k = 0; k < kv.length; k += 2) w.setObject(kv[k], kv[k + 1]);
		}
		return w;
	}

	/**
	 * A random diagonal end with no bounds of its own, in a level's first wave, takes the whole
	 * height; a wave move halts at its stop for the stop's time.
	 */
	@Test
	public void diagonalRandomEndWithoutBoundsAndWaveStop() throws Exception {
		runUntil(MenuScene.class, 8);
		// A fresh instance from the private constructor keeps the shared Level from getInstance
		// untouched.
		Constructor<Level> create = Level.class.getDeclaredConstructor();
		create.setAccessible(true);
		final Level level = create.newInstance();
		NSDictionary dict = new NSDictionary();
		dict.setObject("sequence", new ArrayList<String>(List.of("w1", "w2")));
		dict.setObject("w1", wave("move_type", "DIAGONAL", "diagonal_end", "RANDOM"));
		dict.setObject("w2", wave("move_type", "WAVE", "wave_periods", "1", "wave_amplitude", "0.5", "stop_position", "0.3", "stop_time", "1"));
		((NSDictionary[]) field(level, "levels"))[0] = dict;
		// Built on a daemon thread with a 10 s limit, so a build that never ends fails with a
		// timeout instead of blocking the test.
		FutureTask<Vector<Wave>> build = new FutureTask<Vector<Wave>>(() -> level.createWavesFromLevelID(1));
		Thread builder = new Thread(build);
		builder.setDaemon(true);
		builder.start();
		Vector<Wave> waves = build.get(10, TimeUnit.SECONDS);
		float end = get(waves.get(0).waveObjects.get(0), "moveTypeDiagonalEnd");
		assertTrue("end " + end, end > 0 && end <= 1);

		GameObject go = waves.get(1).waveObjects.get(0);
		while (go.position.x < Map.mapWidth * 0.3f) go.performMovement(0.05f);
		float x = go.position.x, y = go.position.y;
		// 19 frames are 0.95 s, under the 1 s stop_time, so the position must not change at all.
		for (int frame = 0; frame < 19; frame++) {
			go.performMovement(0.05f);
			assertEquals("frame " + frame, x, go.position.x, 0);
			assertEquals("frame " + frame, y, go.position.y, 0);
		}
		// Five more frames pass the end of the stop, and the object must move on to the right.
		for (int frame = 0; frame < 5; frame++) go.performMovement(0.05f);
		assertTrue(go.position.x > x);
	}

	private void checkPause(Wave wave, long ms) throws Exception {
		seen.add("TIME_");
		assertEquals(ms, wave.timeToNextWave);
		// A pause wave holds a single butcher on a linear move.
		assertEquals(1, wave.waveObjects.size());
		assertTrue(wave.waveObjects.get(0) instanceof Butcher);
		assertEquals(GameObject.MoveType.LINEAR, field(wave.waveObjects.get(0), "moveType"));
	}

	private void checkWave(Wave wave, NSDictionary w, String at) throws Exception {
		// the objects and where they start
		String formation = s(w, "formation");
		List<GameObject> objects = wave.waveObjects;
		float startY;
		// A SINGLE_ formation is one princess or butcher starting half its width left of the map
		// edge.
		if (formation.startsWith("SINGLE_")) {
			assertEquals(at, 1, objects.size());
			GameObject go = objects.get(0);
			assertEquals(at, formation.equals("SINGLE_PRINCESS") ? Princess.class : Butcher.class, go.getClass());
			assertEquals(at, -go.contentSize().width / 2, go.position.x, E);
			startY = go.position.y;
		} else {
			List<String> names = new ArrayList<String>();
			// RAND_n lists its choices under the keys "1" to n, so RAND_3 reads keys 1, 2 and 3;
			// the first formation that matches the built objects wins and its index is recorded.
			if (formation.startsWith("RAND_")) {
				seen.add("RAND_");
				for (int k = 1; k <= Integer.parseInt(formation.substring(5)); k++) names.add(s(w, "" + k));
			} else {
				seen.add("formation");
				names.add(formation);
			}
			startY = Float.NaN;
			for (int k = 0; k < names.size() && Float.isNaN(startY); k++) {
				startY = matchFormation((NSDictionary) formations.objectForKey(names.get(k)), objects);
				if (!Float.isNaN(startY) && names.size() > 1) randomPicks.add(k + 1);
			}
			assertTrue(at + ": objects are none of " + names, !Float.isNaN(startY));
		}
		if ("RANDOM".equals(s(w, "start_y"))) {
			seen.add("start_y RANDOM");
			// A random start height lies strictly between random_bot and random_top, which default
			// to 0 and 1.
			assertTrue(at, startY > y(f(w, "random_bot", 0)) && startY < y(f(w, "random_top", 1)));
		} else {
			assertEquals(at, y(f(w, "start_y", -1)), startY, E);
		}

		// speed and time to the next wave
		for (GameObject go : objects) assertEquals(at, f(w, "velocity", -1), go.velocity, E);
		if ("RANDOM".equals(s(w, "time_to_next_wave"))) {
			seen.add("time RANDOM");
			// A random time lies in the half-open range from Random_time_min to Random_time_max.
			assertTrue(at, wave.timeToNextWave >= f(w, "Random_time_min", -1) && wave.timeToNextWave < f(w, "Random_time_max", -1));
		} else {
			assertEquals(at, (long) f(w, "time_to_next_wave", -1), wave.timeToNextWave);
		}

		// the move and its values
		String type = s(w, "move_type");
		seen.add(type);
		GameObject go = objects.get(0);
		assertEquals(at, GameObject.MoveType.valueOf(type), field(go, "moveType"));
		// Each row names a move type, then pairs of file key and object field checked for that
		// type.
		String[][] values = {
				{ "WAVE", "wave_periods", "moveTypeWavePeriods", "wave_mirror", "moveTypeWaveMirror", "wave_sinus", "moveTypeWaveSinus" },
				{ "PLATEAU", "plateau_periods", "moveTypePlateauPeriods", "plateau_bot", "moveTypePlateauBottom", "plateau_top", "moveTypePlateauTop", "plateau_mirror", "moveTypePlateauMirror" },
				{ "CIRCLE", "circle_mirror", "moveTypeCircleMirror" },
				{ "PYRAMID", "pyramid_periods", "moveTypePyramidPeriods", "pyramid_bot", "moveTypePyramidDown", "pyramid_top", "moveTypePyramidUp", "pyramid_mirror", "moveTypePyramidRising" } };
		for (String[] v : values) {
			for (int k = 1; v[0].equals(type) && k < v.length; k += 2) {
				// Keys ending in mirror or sinus are flags, TRUE giving 1 and anything else 0.
				boolean flag = v[k].endsWith("mirror") || v[k].endsWith("sinus");
				float expected = flag ? ("TRUE".equals(s(w, v[k])) ? 1 : 0) : f(w, v[k], -1);
				assertEquals(at + " " + v[k], expected, get(go, v[k + 1]), E);
			}
		}
		if (type.equals("WAVE")) {
			// The amplitude fraction is scaled by half the usable map height.
			assertEquals(at, f(w, "wave_amplitude", -1) * (Map.mapHeight - goH / 2) / 2, get(go, "moveTypeWaveAmplitude"), E);
		} else if (type.equals("CIRCLE")) {
			assertEquals(at, f(w, "circle_start", -1) * Map.mapWidth, get(go, "moveTypeCircleStart"), E);
			// The circle start is a fraction of map width and the diameter a fraction of a quarter
			// of map height.
			assertEquals(at, f(w, "circle_diameter", -1) * Map.mapHeight / 4, get(go, "moveTypeCircleDiameter"), E);
		} else if (type.equals("DIAGONAL")) {
			float end = get(go, "moveTypeDiagonalEnd");
			if ("RANDOM".equals(s(w, "diagonal_end"))) {
				seen.add("DIAGONAL RANDOM");
				float bot = f(w, "diagonal_bot", 0), top = f(w, "diagonal_top", 1);
				// A random diagonal end is stored as a fraction of map height, so the bounds are
				// mapped through y and divided by it.
				assertTrue(at, end > y(bot) / Map.mapHeight && end < y(top) / Map.mapHeight);
			} else {
				assertEquals(at, f(w, "diagonal_end", -1), end, E);
			}
		}
		if (w.objectForKey("stop_position") != null) seen.add("stop");
		for (String[] stop : new String[][] { { "stop_position", "stopMovementPosition" }, { "stop_time", "stopMovementTime" },
				{ "stop_position2", "stopMovementPosition2" }, { "stop_time2", "stopMovementTime2" } }) {
			// Stop settings missing from the file must leave the object's fields at 0.
			assertEquals(at + " " + stop[0], f(w, stop[0], 0), get(go, stop[1]), E);
		}
		// a block keeps each object's place in the formation along the path, else all take the same path
		if (!type.equals("PLATEAU")) {
			// The block key is the lowercased move type plus _block, for example wave_block;
			// PLATEAU waves are skipped here.
			boolean block = "TRUE".equals(s(w, type.toLowerCase() + "_block"));
			if (block && objects.size() > 1) seen.add("block");
			for (GameObject o : objects) {
				// A formation member's offset is the negated start x, a single object's is 0.
				float place = formation.startsWith("SINGLE_") ? 0 : -o.position.x;
				assertEquals(at + " block", block ? place : 0, get(o, "movementXOffset"), E);
			}
		}
	}

	/** The formation's start height if the objects are the formation's, else NaN. */
	private float matchFormation(NSDictionary formation, List<GameObject> objects) {
		// A formation whose key count differs from the number of objects cannot match.
		if (formation.getKeys().size() != objects.size()) return Float.NaN;
		float startY = Float.NaN;
		for (int k = 0; k < objects.size(); k++) {
			NSDictionary o = (NSDictionary) formation.objectForKey("object_" + (k + 1));
			GameObject go = objects.get(k);
			Class<?> kind = "PRINCESS".equals(s(o, "character")) ? Princess.class : Butcher.class;
			// Expected start x: with pos_x 2, character_distance_x 1.5 and goW 40, the object sits
			// at -2 * 40 * 1.5 - 40 = -160.
			float x = -f(o, "pos_x", 0) * goW * f(o, "character_distance_x", 0) - goW;
			float dy = f(o, "pos_y", 0) * goH * f(o, "character_distance_y", 0);
			// The first object fixes the start height; every other object must sit at that height
			// plus its own offset.
			if (k == 0) startY = go.position.y - dy;
			if (go.getClass() != kind || Math.abs(go.position.x - x) > E || Math.abs(go.position.y - dy - startY) > E) {
				return Float.NaN;
			}
		}
		return startY;
	}
}
