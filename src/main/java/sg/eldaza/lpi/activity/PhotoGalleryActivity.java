/*
 * Shows a full-screen swipeable gallery of the bitmaps a caller places in the static photos array
 * before starting this activity. Each bitmap becomes a TouchImageView that is given the pager, and
 * the pager opens at the index taken from the intent.
 */
package sg.eldaza.lpi.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.SimplePagerAdapter;
import sg.eldaza.lpi.component.DeactivableViewPager;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.TouchImageView;

public class PhotoGalleryActivity extends BaseActivity {

	/**
	 * These static arrays are shared across instances, and photos must be set before onCreate or
	 * the loop below throws a NullPointerException.
	 */
	public static Bitmap[] thumbnails;
	public static Bitmap[] photos;

	private List<View> photoViews;

	private DeactivableViewPager pager;

	private int photoIdx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_gallery);

		// The gallery opens on the photo the caller names (the first when it names none).
		photoIdx = getIntent().getIntExtra("photoIdx", 0);

		pager = (DeactivableViewPager) findViewById(R.id.viewpager_photos);
		findViewById(R.id.textView_galleryBack).setOnTouchListener(
				new OnTouchEffectInterface() {
					@Override
					public void doAction(View v) {
						finish();
					}
				});

		photoViews = new ArrayList<View>();
		// One page per bitmap in array order, so a page index equals the photo's array index,
		// which is what photoIdx relies on.
		for (Bitmap photo : photos) {
			TouchImageView iv = new TouchImageView(this);
			iv.setImageBitmap(photo);
			iv.setPager(pager);
			photoViews.add(iv);
		}
		
		pager.setAdapter(new SimplePagerAdapter(photoViews));
		pager.setCurrentItem(photoIdx);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// These toasts only report the new orientation; the pages are not rebuilt here.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	void setViews() {
	}

}
