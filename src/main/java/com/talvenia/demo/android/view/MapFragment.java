/*
 * Shows a demo car on a map, moving it from messages posted to the fragment's Handler, while the
 * camera follows the device's GPS fix. Handler messages whose channel name ends in "loc" carry
 * latitude, longitude and bearing: the first successful one adds the car marker, later ones move
 * it, and both animate the camera onto it. GPS fixes update currentLocation and, in TRACK_LOCATION
 * mode, recentre the camera. Clicking a marker's info window chains three steps: pan to the
 * midpoint between the device and the marker, zoom so both fit, then drop the marker with a
 * bounce. New camera positions take their zoom and bearing from CameraMonitor, which starts
 * recording camera changes only once a marker has been added.
 */
package com.talvenia.demo.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.actionbarsherlock.app.SherlockFragment;
import com.talvenia.demo.android.app.R;
import com.talvenia.demo.android.app.util.IconUtils;
import com.talvenia.platform.utils.log.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MapFragment extends SherlockFragment implements LocationListener, OnInfoWindowClickListener {

	/**
	 * Only TRACK_LOCATION is checked here: with any other mode GPS fixes still update
	 * currentLocation but no longer move the camera.
	 */
	public static enum TrackingMode {
		TRACK_LOCATION, TRACK_THUMBTACK, NONE
	}

	private static final float DEFAULT_BEARING = 0f;
	/**
	 * Used until CameraMonitor has recorded a positive zoom.
	 */
	private static final float DEFAULT_ZOOM_LEVEL = 16f;
	/**
	 * Marker key and title of the car; IconUtils picks its icon from this string.
	 */
	protected static final String DEMO_CAR = "VW Touran 1.4 TSi";

	/**
	 * Static, so the last inflated view is shared by every instance of this fragment; onCreateView
	 * detaches it from any old parent before replacing it.
	 */
	private static View savedView;
	private GoogleMap map;

	/**
	 * Keyed by entity id; removeMarker takes a marker off the map but leaves its entry, which
	 * addMarker then overwrites.
	 */
	private HashMap<String, Marker> markers = new HashMap<String, Marker>();
	/**
	 * Camera callbacks still pending; each removes itself when it finishes or is cancelled.
	 */
	private List<CancelableCallback> animations = new LinkedList<CancelableCallback>();

	/**
	 * Built in the constructor, so it runs on the looper of the thread that constructs the
	 * fragment.
	 */
	public Handler handler;

	/**
	 * Track mode.
	 */
	private TrackingMode trackingMode = TrackingMode.TRACK_LOCATION;

	/**
	 * Last GPS fix, null until the first onLocationChanged; showDirectionProjection does nothing
	 * without it.
	 */
	private LatLng currentLocation;

	private final CameraMonitor cameraMonitor = new CameraMonitor();

	public MapFragment() {
		super();
		handler = new Handler(new Handler.Callback() {

			private boolean first = true;

			@Override
			public boolean handleMessage(Message msg) {

				// Each message must carry a "channelName" string; other channels are ignored but
				// still reported as handled.
				String channelName = msg.getData().getString("channelName");
				if (channelName.endsWith("loc")) {
					double[] dArray = msg.getData().getDoubleArray("value");
					if (Logger.isDebug()) {
						Logger.debug("Map: " + Arrays.toString(dArray));
					}

					// The "value" array is laid out as latitude, longitude, bearing, so it needs
					// at least three entries; for example {52.5, 13.4, 90.0} puts the car there
					// heading east.
					LatLng pos = new LatLng(dArray[0], dArray[1]);
					float bearing = (float) dArray[2];
					// Messages create the car marker until it is on the map, and later ones only
					// move it; "first" belongs to this handler, so each fragment instance adds the
					// marker once.
					if (first) {
						// addMarker returns null while the map has not been found yet, so a later
						// message tries to add again.
						first = addMarker(DEMO_CAR, pos, bearing) == null;
					} else {
						moveMarker(DEMO_CAR, pos, bearing);
					}
				}

				return true;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A view can have only one parent, so the previous view is removed from its old container
		// first.
		if (savedView != null) {
			ViewGroup parent = (ViewGroup) savedView.getParent();
			if (parent != null) {
				parent.removeView(savedView);
			}
		}

		// On InflateException the previous view, already detached above, is returned instead.
		try {
			savedView = inflater.inflate(R.layout.map_layout, container, false);
		} catch (InflateException e) {

		}
		setUpMapIfNeeded();
		return savedView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries the map lookup on resume in case onCreateView could not get it yet.
		setUpMapIfNeeded();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Needs an attached activity whose fragment manager holds a SupportMapFragment with id
	 * R.id.map; the map is set up once, and a null result from getMap leaves it to the next call.
	 */
	private void setUpMapIfNeeded() {
		if (map == null) {
			map = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (map != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// The map's own location layer stays off; the device position comes from this fragment as
		// LocationListener instead.
		map.setMyLocationEnabled(false);
		map.setOnCameraChangeListener(cameraMonitor);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setCompassEnabled(false);
		map.setOnInfoWindowClickListener(this);
		// The device's own location, which the direction view of an info-window click needs.
		try {
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
		} catch (SecurityException e) {
			Logger.warn("No location permission: " + e.getMessage());
		}
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		// Last step of the chain: once pan and zoom are done, the marker bounces; finished keeps
		// onFinish from bouncing it twice.
		CancelableCallback cam = new CancelableCallback() {

			private boolean finished = false;

			@Override
			public void onFinish() {
				if (!finished) {
					animateMarker(marker);
				}
				finished = true;
				animations.remove(this);
			}

			@Override
			public void onCancel() {
				// Also reached when showDirectionProjection has no current location and cancels at
				// once.
				Logger.log("Animation finished... oh well");
				animations.remove(this);
				finished = true;
			}
		};
		animations.add(cam);
		showDirectionProjection(marker, cam);
	}

	/**
	 * Gets map tracking mode.
	 */
	public TrackingMode getTrackingMode() {
		return this.trackingMode;
	}

	/**
	 * Sets map tracking mode.
	 */
	public void setTrackingMode(TrackingMode trackingMode) {
		this.trackingMode = trackingMode;
	}

	/**
	 * Adds on-map marker.
	 */
	private Marker addMarker(String entityId, LatLng position, float bearing) {
		Logger.log("Adding marker: " + entityId);
		if (map != null && position != null) {
			Marker m;
			removeMarker(entityId);
			m = map.addMarker(new MarkerOptions()
					.position(position)
					.title(entityId)
					.icon(BitmapDescriptorFactory.fromResource(IconUtils.getIconResource(entityId))));
			m.showInfoWindow();
			markers.put(entityId, m);
			trackToEntity(position, bearing);
			// From here on camera changes update the zoom and bearing that getCamera uses.
			cameraMonitor.start();
			return m;
		}
		return null;
	}

	/**
	 * Removes marker from map.
	 */
	private void removeMarker(String entityId) {
		if (markers.containsKey(entityId)) {
			markers.get(entityId).remove();
		}
	}

	/**
	 * Moves map marker.
	 */
	private void moveMarker(String entityId, LatLng newPosition, float bearing) {
		// Does nothing when no marker has been added under this id.
		Marker m = markers.get(entityId);
		if (map != null && m != null && newPosition != null) {
			Logger.debug("Updating position - " + entityId + ": " + newPosition);
			m.setPosition(newPosition);
			trackToEntity(newPosition, bearing);
		}
	}

	/**
	 * Tracks given entity by forcing map camera to follow it while not losing
	 * track.
	 */
	private void trackToEntity(LatLng position, float bearing) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(position, bearing)));
		}
	}

	/**
	 * Tracks given entity by forcing map camera to follow it while not losing
	 * track.
	 */
	private void trackToEntity(LatLng position, float bearing, CancelableCallback cam) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(position, bearing)), cam);
		}

	}

	/**
	 * Moves the camera to the midpoint between the current location and the
	 * marker, then zooms so that both are in view.
	 */
	private final void showDirectionProjection(final Marker m, final CancelableCallback callback) {

		// Without a known current location nothing animates and the given callback is cancelled.
		if (this.currentLocation != null) {
			// Location.bearingTo gives degrees east of true north, so rotating the camera to it
			// puts the marker straight ahead of the device on screen.
			float bearing = getBearing(currentLocation, m.getPosition());

			LatLngBounds bounds = LatLngBounds.builder().include(this.currentLocation).include(m.getPosition())
					.build();
			// Second step: runs when the pan ends and hands the caller's callback to the zoom, so
			// that callback fires only after both steps.
			CancelableCallback cb = new CancelableCallback() {

				private boolean finished = false;

				@SuppressLint("NewApi")
				@Override
				public void onFinish() {
					if (!finished) {
						Display display = getActivity().getWindowManager().getDefaultDisplay();

						// Initialize the display size (width,height)
						int displaySizeW;
						int displaySizeH;

						// Get the screen resolution
						if (Build.VERSION.SDK_INT < 13) {

							@SuppressWarnings("deprecation")
							int width = display.getWidth();
							@SuppressWarnings("deprecation")
							int height = display.getHeight();

							displaySizeW = width;
							displaySizeH = height;

						} else {

							Point size = new Point();
							display.getSize(size);
							int width = size.x;
							int height = size.y;

							displaySizeW = width;
							displaySizeH = height;
						}

						// Measured on the region visible after the pan, which is already centred
						// between the two points.
						float zf = calculateZoomFactor(currentLocation, m.getPosition(), map.getProjection()
								.getVisibleRegion());
						map.animateCamera(CameraUpdateFactory.zoomBy(zf), callback);
					}
					finished = true;
					animations.remove(this);
				}

				@Override
				public void onCancel() {
					// Cancelling the pan cancels the rest of the chain too.
					callback.onCancel();
					finished = true;
					animations.remove(this);
				}
			};
			animations.add(cb);
			// First step: centre on the midpoint, turned to the bearing, at the monitor's current
			// zoom.
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(getCenter(currentLocation,
					m.getPosition()), bearing)), cb);
		} else {
			callback.onCancel();
		}
	}

	/**
	 * Returns a zoomBy amount in levels: each level doubles the scale, so log2 of the ratio makes
	 * the two points span 60% of the left edge's length. For example, edge 2000 m and points 600 m
	 * apart give 0.6*2000/600 = 2, so zoom in by 1; equal lengths give 0.6, about -0.74 levels.
	 * Identical points give distance 0 and a result of positive infinity.
	 */
	private float calculateZoomFactor(LatLng l1, LatLng l2, VisibleRegion vr) {
		float viewDistance = getDistance(vr.farLeft, vr.nearLeft);
		float distance = getDistance(l1, l2);
		double zoomFactor = 0.6 * (viewDistance / distance);
		return (float) (Math.log10(zoomFactor) / Math.log10(2));
	}

	/**
	 * Walks half the distance from l1 along the bearing. For example l1 (0,0) and l2 (0,1):
	 * factorLat is 0, bearing is 90, factorLng is 1/distance, so deltaLon is 0.5 and the centre is
	 * (0,0.5).
	 */
	private LatLng getCenter(LatLng l1, LatLng l2) {
		float bearing = getBearing(l1, l2);
		float distance = getDistance(l1, l2);
		// Degrees per metre along each axis; these turn the half-distance in metres back into
		// degree offsets. Points sharing a latitude or a longitude have no offset along it.
		double factorLat = l1.latitude == l2.latitude ? 0 : Math.abs((l1.latitude - l2.latitude) / getDistance(l1, new LatLng(l2.latitude, l1.longitude)));
		double factorLng = l1.longitude == l2.longitude ? 0 : Math.abs((l1.longitude - l2.longitude)
				/ getDistance(l1, new LatLng(l1.latitude, l2.longitude)));
		// Cosine and sine split the distance into its north and east parts.
		float deltaLat = (float) (distance * factorLat * Math.cos(Math.toRadians(bearing)) / 2f);
		float deltaLon = (float) (distance * factorLng * Math.sin(Math.toRadians(bearing)) / 2f);
		return new LatLng(l1.latitude + deltaLat, l1.longitude + deltaLon);
	}

	/**
	 * Logs the distance in metres from currentLocation to each marker.
	 */
	private void checkDistance(LatLng ll) {
		for (Marker m : markers.values()) {
			float distance = getDistance(currentLocation, m.getPosition());
			Logger.log("Distance: " + distance);
		}
	}

	private float getBearing(LatLng l1, LatLng l2) {
		Location lo1 = getLocation(l1);
		Location lo2 = getLocation(l2);
		return lo1.bearingTo(lo2);
	}

	/**
	 * Distance in metres, from Location.distanceTo.
	 */
	private float getDistance(LatLng l1, LatLng l2) {
		Location lo1 = getLocation(l1);
		Location lo2 = getLocation(l2);
		return lo1.distanceTo(lo2);
	}

	/**
	 * Only latitude and longitude are set; the provider name just labels the object.
	 */
	private final Location getLocation(LatLng ll) {
		Location l = new Location("passive");
		l.setLatitude(ll.latitude);
		l.setLongitude(ll.longitude);
		return l;

	}

	/**
	 * Drops the marker from 100 pixels above its position back onto it over 1500 ms, one frame
	 * every 20 ms. At t = 0 it sits at startLatLng and at t = 1 at its own position; values
	 * between come from the bounce curve.
	 */
	private void animateMarker(final Marker marker) {
		final LatLng ll = marker.getPosition();

		// Bound to the calling thread's looper; this local hides the handler field.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = map.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		// Negative y on screen is upward, so the start point is 100 pixels above the marker.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		// Hidden during the bounce and shown again when t reaches 1.
		marker.hideInfoWindow();
		final Interpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * ll.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * ll.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					// Post again 20ms later.
					handler.postDelayed(this, 20);
				} else {
					marker.showInfoWindow();
				}
			}
		});

	}

	/**
	 * A Location without a bearing reports 0, which turns the camera to north.
	 */
	public void updateLocation(Location location) {
		LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
		currentLocation = ll;
		if (trackingMode == TrackingMode.TRACK_LOCATION) {
			trackToLocation(ll, location.getBearing());
		}
	}

	/**
	 * Tracks location.
	 */
	public void trackToLocation(LatLng ll, float bearing) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(ll, bearing)));
		}
	}

	/**
	 * Tracks location.
	 */
	public void trackToLocation(LatLng ll, float bearing, final CancelableCallback callback) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(ll, bearing)), callback);
		}
	}

	/**
	 * Keeps the bearing last recorded by CameraMonitor instead of taking one.
	 */
	public void trackToLocation(LatLng ll, final CancelableCallback callback) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(ll)), callback);
		}
	}

	public void trackToLocation(LatLng ll) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newCameraPosition(getCamera(ll)));
		}
	}

	/**
	 * Both builders take zoom from CameraMonitor and tilt the camera 50 degrees.
	 */
	private CameraPosition getCamera(LatLng latlng) {
		return new CameraPosition.Builder().target(latlng).zoom(cameraMonitor.getCurrentZoomLevel())
				.bearing(cameraMonitor.getCurrentBearing()).tilt(50).build();
	}

	private CameraPosition getCamera(LatLng latlng, float bearing) {
		return new CameraPosition.Builder().target(latlng).zoom(cameraMonitor.getCurrentZoomLevel()).bearing(bearing)
				.tilt(50).build();
	}

	@Override
	public void onLocationChanged(Location location) {
		updateLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Logger.log("Provider disabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Logger.log("Provider enabled: " + provider);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Records the map's zoom and bearing after start(), so tracking keeps the user's zoom and
	 * direction rather than resetting them.
	 */
	private final class CameraMonitor implements OnCameraChangeListener {

		private float zoomLevel = DEFAULT_ZOOM_LEVEL;
		/**
		 * -1 means nothing recorded yet; getCurrentBearing turns it, and any value not above 0,
		 * into DEFAULT_BEARING.
		 */
		private float bearing = -1f;
		private boolean start = false;

		@Override
		public void onCameraChange(CameraPosition cp) {
			if (start) {
				Logger.log("Current Zoom: " + this.zoomLevel + ", new zoom: " + cp.zoom);
				this.bearing = cp.bearing;
				this.zoomLevel = cp.zoom;
			}

		}

		public void start() {
			start = true;
		}

		float getCurrentZoomLevel() {
			// A zoom not above 0 falls back to 16.
			return zoomLevel > 0 ? zoomLevel : DEFAULT_ZOOM_LEVEL;
		}

		float getCurrentBearing() {
			return (bearing > 0) ? bearing : DEFAULT_BEARING;
		}
	}

	public interface MapClosingListener {
		void mapClosing();
	}
}
