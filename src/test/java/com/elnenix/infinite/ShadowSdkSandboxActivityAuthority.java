package com.elnenix.infinite;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: LocalActivityManager (the ActivityGroup tabs) asks this SDK 35 class, which fails under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent is treated as not a sandbox one, so tab activities start without reaching
		// the class that fails.
		return false;
	}
}
