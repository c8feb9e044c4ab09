/*
 * Looks up a string meta-data entry of this application by key, returning null when it cannot be
 * found.
 */
package com.elnenix.infinite.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaiduUtils {

	/** A meta-data value of the application in the manifest, or null. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none for the application; the method
			// then falls through to null.
			if (ai.metaData != null) {
				// Bundle.getString gives null for a missing key or for a value that is not a
				// string.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
