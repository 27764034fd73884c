package com.talvenia.demo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talvenia.demo.android.view.MapFragment;
import com.talvenia.platform.client.comms.ServerConnectivity;
import com.talvenia.platform.data.NumericList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A10: [latitude, longitude, bearing] published on the demo car's device.loc channel adds its
 * marker to the map (also when a location came before the map was set up) and the next values
 * move it, with the camera following; the info window's click bounces the marker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApplication.class)
public class CarMapTest extends AppDriver {

	@Test
	public void carMarkerFollowsDeviceLocation() throws Exception {
		startConnected();
		// as the user grants it
		Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A location reaches the map screen before its map is set up.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_navigate_map));
		MapFragment mapFragment = (MapFragment) field(activity, "mapFragment");
		Message early = mapFragment.handler.obtainMessage();
		Bundle data = new Bundle();
		data.putDoubleArray("value", new double[] { 1.30, 103.80, 0.0 });
		data.putString("channelName", "clickdrivedemo:demoCar:device.loc");
		early.setData(data);
		mapFragment.handler.sendMessageAtFrontOfQueue(early);
		idle();
		assertSame(mapFragment, current());
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		final Map<?, ?> markers = (Map<?, ?>) field(mapFragment, "markers");

		publish(1.3521, 103.8198, 90.0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !markers.isEmpty();
			}
		});
		final Marker car = (Marker) markers.get("VW Touran 1.4 TSi");
		assertEquals(103.8198, car.getPosition().longitude, 1e-9);
		publish(1.36, 103.83, 45.0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return car.getPosition().latitude == 1.36;
			}
		});
		assertEquals(103.83, car.getPosition().longitude, 1e-9);
		// The camera follows the car: it is at the map's centre.
		Projection view = map.getProjection();
		Point corner = view.toScreenLocation(view.getVisibleRegion().nearRight);
		assertEquals(new Point(corner.x / 2, corner.y / 2), view.toScreenLocation(car.getPosition()));

		// With the device's own location known, a click on the info window frames both, then the
		// car drops from above back onto its position.
		Location here = new Location("gps");
		here.setLatitude(1.30);
		here.setLongitude(103.80);
		Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();
		mapFragment.onInfoWindowClick(car);
		idle();
		assertTrue(car.getPosition().latitude > 1.36);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1.36, car.getPosition().latitude, 1e-4);
	}

	private static void publish(Double... values) throws Exception {
		ServerConnectivity.getClientInterface(ServerConnectivity.Type.WEBSOCKET).publish(
				"clickdrivedemo:demoCar:device.loc", new NumericList(Arrays.asList(values)));
	}
}
