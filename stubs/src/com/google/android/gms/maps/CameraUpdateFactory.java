// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (not served by
// any registry we reach): only the factory method the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
