// Stand-in for the Google Maps Android API (not served from Maven Central): a plain replacement
// with only the members this app calls.
package com.google.android.gms.maps.model;

/**
 * What a new marker gets: position, title and icon.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
