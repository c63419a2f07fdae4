// Stand-in for the game engine: feature switches from assets/features.properties,
// overridden by a private file of the same name.
package com.hg.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Configuration {
	private static final String FILE = "features.properties";
	private static volatile HashMap<String, String> features = new HashMap<String, String>();

	public static void init(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		try (InputStream in = context.getAssets().open(FILE)) {
			readLines(in, map);
		} catch (Exception e) {
			// no features
		}
		File f = new File(context.getFilesDir(), FILE);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				readLines(in, map);
			} catch (Exception e) {
				// keep the asset's values
			}
		}
		features = map;
	}

	private static void readLines(InputStream in, HashMap<String, String> map) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq <= 0)
				continue;
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (value.equals("off"))
				map.remove(key);
			else
				map.put(key, value);
		}
	}

	/** The feature's value, or null when it is off. */
	public static Object getFeature(String key) {
		return features.get(key);
	}
}
