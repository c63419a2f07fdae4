package com.hg.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's getParent ignores the parent that LocalActivityManager sets, so a child
 * of MainGroup would not find its group; this falls back to the real mParent field.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Robolectric's answer is kept when it has one. mParent is read only when it gives null.
		return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
	}
}
