// Stand-in for the AMap location SDK: a fix whose extras carry "desc", a text description of the place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
