/*
 * Shows a swipeable set of photos with one description. populateView sets the textView_description
 * text and builds one TouchImageView per bitmap, each linked to the viewpager_photos pager, then
 * hands the list to a SimplePagerAdapter. Both views are looked up inside this layout, so its
 * content must be inflated before populateView runs.
 */
package sg.eldaza.lpi.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.SimplePagerAdapter;

public class ImageViewerLayout extends RelativeLayout {
	private Context context;
	private DeactivableViewPager pager;
    public Bitmap[] photos;
    
	public ImageViewerLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public ImageViewerLayout(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	public ImageViewerLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	 
	public void populateView(Bitmap[] photos,String description){
		pager = (DeactivableViewPager) findViewById(R.id.viewpager_photos);
		TextView descriptionTV = ((TextView) findViewById(R.id.textView_description));
		
		descriptionTV.setText(description);
		
		final List<View> photoViews = new ArrayList<View>();
		
		// Pages follow the array order; an empty array gives a pager with no pages.
		for(Bitmap photo:photos){
			TouchImageView iv = new TouchImageView(context);
			iv.setImageBitmap(photo);
			iv.setPager(pager);
			
			photoViews.add(iv);
		}
			
		pager.setAdapter(new SimplePagerAdapter(photoViews));
	}
}
