// Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (not served by any
// registry we reach): a fragment whose view is a plain pale-green panel on which the GoogleMap's
// markers are drawn as red dots with their titles, placed around the camera target at the
// camera's zoom (256 px per world width at zoom 0, as on the real map), and the target and zoom
// are written in a corner.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap.view = new MapView(inflater.getContext());
		return mMap.view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMap.view = null;
	}

	private class MapView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float density = getResources().getDisplayMetrics().density;
			canvas.drawColor(Color.rgb(0xe5, 0xf2, 0xdc));
			mPaint.setTextSize(12 * density);
			float pxPerDegree = (float) (256 * Math.pow(2, mMap.zoom) / 360) * density;
			for (Marker marker : mMap.markers) {
				float x = getWidth() / 2f + (float) (marker.getPosition().longitude - mMap.target.longitude) * pxPerDegree;
				float y = getHeight() / 2f - (float) (marker.getPosition().latitude - mMap.target.latitude) * pxPerDegree;
				mPaint.setColor(Color.RED);
				canvas.drawCircle(x, y, 6 * density, mPaint);
				if (marker.getTitle() != null) {
					mPaint.setColor(Color.BLACK);
					canvas.drawText(marker.getTitle(), x + 8 * density, y + 4 * density, mPaint);
				}
			}
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(mMap.target.latitude + ", " + mMap.target.longitude + "  zoom " + mMap.zoom,
					4 * density, getHeight() - 4 * density, mPaint);
		}
	}
}
