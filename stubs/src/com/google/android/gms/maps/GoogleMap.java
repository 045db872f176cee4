// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served by any
// registry we reach): no tiles, it keeps the markers and the camera target and zoom, and has its
// MapFragment's view redrawn when they change.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target = new LatLng(0, 0);
	float zoom = 2;
	View view;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		redraw();
	}

	public void clear() {
		markers.clear();
		redraw();
	}

	private void redraw() {
		if (view != null) {
			view.postInvalidate();
		}
	}
}
