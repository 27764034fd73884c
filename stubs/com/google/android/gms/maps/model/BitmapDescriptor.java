// Stand-in for the Google Maps Android API (not served from Maven Central): a plain replacement
// with only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * A marker image, named by its drawable resource id.
 */
public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
