// Stand-in for the game engine: root object type.
package com.hg.android.CoreTypes;

public class NSObject {
	public NSObject() {
	}

	/** Constructs through the public no-arg constructor, without any init. */
	public static <T> T alloc(Class<T> cls) {
		try {
			return cls.getConstructor().newInstance();
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException) throw (RuntimeException) c;
			if (c instanceof Error) throw (Error) c;
			throw new RuntimeException(c);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
