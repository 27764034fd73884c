// Stand-in for the Google Maps Android API (not served from Maven Central): a plain replacement
// with only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map: its position, title, icon and whether its info window shows.
 */
public final class Marker {

	private final List<Marker> markers;
	private LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;

	/**
	 * markers is the map's list of markers, which remove() takes this one out of.
	 */
	public Marker(MarkerOptions options, List<Marker> markers) {
		this.markers = markers;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public void remove() {
		infoWindowShown = false;
		markers.remove(this);
	}
}
