package com.elnenix.infinite;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host set-up: Robolectric's ShadowActivity answers getParent() from its own field, which LocalActivityManager
 * never sets; this falls back to the parent Android gave the activity, so ActivityGroup tabs can reach their group. */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		// The shadow's own field wins when set; only when it is null does the framework's mParent
		// answer, and that can be null too.
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
