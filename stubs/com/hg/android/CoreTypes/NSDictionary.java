// Stand-in for the game engine: a dictionary read from and written to XML property lists.
package com.hg.android.CoreTypes;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NSDictionary extends NSObject {
	// Values as read: String (numbers and booleans too), NSDictionary or ArrayList<Object>.
	// Values set in code keep their type until written.
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public NSDictionary() {
	}

	/** Reads a file from the app's private files; null when it is absent or unreadable. */
	public static NSDictionary dictionaryWithContentsOfFile(Context context, String name) {
		try (InputStream in = context.openFileInput(name)) {
			return read(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads a plist from the assets; null when it is absent or unreadable. */
	public static NSDictionary dictionaryWithAsset(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return read(in);
		} catch (Exception e) {
			return null;
		}
	}

	private static NSDictionary read(InputStream in) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(in, null);
		int ev;
		while ((ev = p.next()) != XmlPullParser.END_DOCUMENT) {
			if (ev == XmlPullParser.START_TAG && p.getName().equals("dict"))
				return (NSDictionary) readValue(p);
		}
		return null;
	}

	private static Object readValue(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict")) {
			NSDictionary d = new NSDictionary();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key"))
					key = p.nextText();
				else
					d.map.put(key, readValue(p));
			}
			return d;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG)
				list.add(readValue(p));
			return list;
		}
		String text = p.nextText();
		if (tag.equals("true") || tag.equals("false"))
			return tag;
		return text.trim();
	}

	public void writeToFile(Context context, String name) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		writeValue(sb, this);
		sb.append("</plist>\n");
		try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			android.util.Log.w("NSDictionary", "cannot write " + name, e);
		}
	}

	private static void writeValue(StringBuilder sb, Object v) {
		if (v instanceof NSDictionary) {
			sb.append("<dict>\n");
			for (Map.Entry<String, Object> e : ((NSDictionary) v).map.entrySet()) {
				sb.append("<key>").append(escape(e.getKey())).append("</key>\n");
				writeValue(sb, e.getValue());
			}
			sb.append("</dict>\n");
		} else if (v instanceof List) {
			sb.append("<array>\n");
			for (Object o : (List<?>) v)
				writeValue(sb, o);
			sb.append("</array>\n");
		} else if (v instanceof Boolean) {
			sb.append((Boolean) v ? "<true/>\n" : "<false/>\n");
		} else if (v instanceof Float || v instanceof Double) {
			sb.append("<real>").append(v).append("</real>\n");
		} else if (v instanceof Number) {
			sb.append("<integer>").append(v).append("</integer>\n");
		} else {
			sb.append("<string>").append(escape(String.valueOf(v))).append("</string>\n");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public Object objectForKey(String key) {
		return map.get(key);
	}

	public void setObject(String key, Object value) {
		map.put(key, value);
	}

	public Set<String> getKeys() {
		return map.keySet();
	}

	public int getIntValue(String key) {
		return (int) number(map.get(key));
	}

	public float getFloatValue(String key) {
		return (float) number(map.get(key));
	}

	public boolean getBooleanValue(String key) {
		Object o = map.get(key);
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		if (o == null)
			return false;
		String s = o.toString().trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
	}

	private static double number(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		if (o == null)
			return 0;
		String s = o.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))
			return 1;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
