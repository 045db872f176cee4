/*
 * Shows each bitmap in the static photos array as a swipeable, touch-enabled TouchImageView page
 * in a ViewPager, opening at photoIdx. photos must be filled before the view is created, because
 * onCreateView iterates it directly. Tapping the close label asks the host activity to close the
 * gallery.
 */
package sg.eldaza.lpi.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.SimplePagerAdapter;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.TouchImageView;

public class PhotoGalleryFragment extends BaseFragment {

	/**
	 * Static, so a caller can set it before showing the fragment, and it outlives any single
	 * instance.
	 */
	public static Bitmap[] photos, thumbnails;
	private int photoIdx;
	private View galleryView;
	private ProjectInformationMainActivity activity;
	private ViewPager pager;
	private List<View> photoViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference so the inflated layout and its image views can be freed
		// together.
		galleryView = null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.galleryView = inflater.inflate(R.layout.photo_gallery_fragment, container, false);
		// Cast to the project activity so that the close handler can call closePhotoGallery.
		this.activity = (ProjectInformationMainActivity) getActivity();
		this.pager = (ViewPager) galleryView.findViewById(R.id.viewpager_photos);

		// Load original photos
		this.photoViews = new ArrayList<View>();
		for (Bitmap photo : photos) {
			TouchImageView iv = new TouchImageView(activity);
			iv.setImageBitmap(photo);
			this.photoViews.add(iv);
		}

		this.pager.setAdapter(new SimplePagerAdapter(this.photoViews));
		this.pager.setCurrentItem(photoIdx);

		// Activate action events
		TextView closeTV = (TextView) galleryView.findViewById(R.id.textView_close);
		closeTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				activity.closePhotoGallery();
			}
		});

		return galleryView;
	}
}
