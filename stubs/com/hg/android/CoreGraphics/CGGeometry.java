// Stand-in for the game engine: plain geometry types (points, sizes, rectangles).
package com.hg.android.CoreGraphics;

public class CGGeometry {
	public static class CGPoint {
		public float x, y;

		public CGPoint() {
		}

		public CGPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(CGPoint p) {
			set(p.x, p.y);
		}

		@Override
		public String toString() {
			return "(" + x + "," + y + ")";
		}
	}

	public static class CGSize {
		public float width, height;

		public CGSize() {
		}

		public CGSize(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public void set(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public void set(CGSize s) {
			set(s.width, s.height);
		}
	}

	public static class CGRect {
		public final CGPoint origin = new CGPoint();
		public final CGSize size = new CGSize();

		public CGRect() {
		}

		public CGRect(float x, float y, float w, float h) {
			set(x, y, w, h);
		}

		public void set(float x, float y, float w, float h) {
			origin.set(x, y);
			size.set(w, h);
		}

		public void set(CGRect r) {
			set(r.origin.x, r.origin.y, r.size.width, r.size.height);
		}
	}

	public static final CGPoint CGPointZero = new CGPoint();

	public static CGPoint CGPointMake(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGSize CGSizeMake(float w, float h) {
		return new CGSize(w, h);
	}

	public static CGRect CGRectMake(float x, float y, float w, float h) {
		return new CGRect(x, y, w, h);
	}

	public static boolean CGRectIntersectsRect(CGRect a, CGRect b) {
		return a.origin.x < b.origin.x + b.size.width && b.origin.x < a.origin.x + a.size.width
				&& a.origin.y < b.origin.y + b.size.height && b.origin.y < a.origin.y + a.size.height;
	}

	public static boolean CGRectContainsPoint(CGRect r, CGPoint p) {
		return p.x >= r.origin.x && p.x <= r.origin.x + r.size.width
				&& p.y >= r.origin.y && p.y <= r.origin.y + r.size.height;
	}
}
