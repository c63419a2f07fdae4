package com.hg.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host fix: Robolectric's ActivityGroup shadow answers getCurrentActivity from a field nothing
 * sets; this shadow leaves the real method (the LocalActivityManager's current child) in place.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity {
}
