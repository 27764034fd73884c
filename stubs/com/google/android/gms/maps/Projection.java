// Stand-in for the Google Maps Android API (not served from Maven Central): a plain replacement
// with only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to and from the earth in the Web Mercator projection (256 pixels for the world at
 * zoom 0), with the camera's target at the centre of a width x height view; bearing and tilt are
 * not applied.
 */
public final class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double worldSize() {
		return 256d * Math.pow(2d, camera.zoom);
	}

	private double worldX(LatLng ll) {
		return (ll.longitude + 180d) / 360d * worldSize();
	}

	private double worldY(LatLng ll) {
		double sin = Math.sin(Math.toRadians(ll.latitude));
		return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * worldSize();
	}

	public Point toScreenLocation(LatLng location) {
		double x = worldX(location) - worldX(camera.target) + width / 2d;
		double y = worldY(location) - worldY(camera.target) + height / 2d;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = worldX(camera.target) + point.x - width / 2d;
		double y = worldY(camera.target) + point.y - height / 2d;
		double lng = x / worldSize() * 360d - 180d;
		double n = Math.PI - 2d * Math.PI * y / worldSize();
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng nearLeft = fromScreenLocation(new Point(0, height));
		LatLng nearRight = fromScreenLocation(new Point(width, height));
		LatLng farLeft = fromScreenLocation(new Point(0, 0));
		LatLng farRight = fromScreenLocation(new Point(width, 0));
		LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft)
				.include(farRight).build();
		return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
	}
}
