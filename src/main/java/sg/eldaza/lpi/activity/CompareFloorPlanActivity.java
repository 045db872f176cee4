/*
 * Shows the floor plans of several selected unit types side by side for comparison. The list
 * arrives in the "selectedUnitTypes" intent extra. A background task fills each unit type's
 * bitmaps, reading cached JPEGs from external storage or downloading and caching them. Its
 * onPostExecute then lays out one ImageViewerLayout per unit type in two rows or columns. The
 * rotate button shifts the list by one place and reruns the task. onDestroy clears
 * isCmpFlrPlnFront so late downloads are not kept.
 */
package sg.eldaza.lpi.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.component.ImageViewerLayout;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;

public class CompareFloorPlanActivity extends BaseActivity {
	ImageLoader imgLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	List<NewProjectElevationPlanUnitTypePO> selectedUnitTypeList;
	
	private CompareFloorPlanActivity activity = this;
	/**
	 * This var indicate whether the Compare Floor Plan Activity is still in the foreground.
	 * <code>true</code> means Activity still in foreground, used in background async task to decide whether to keep a downloaded bitmap
	 * <code>false</code> means Activity not visible to user, set in <code>onDestroy()</code>
	 */
	private boolean isCmpFlrPlnFront = true;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elevation_plan_compare_floor_plan);
		
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.lpi_loading)
			.showImageForEmptyUri(R.drawable.lpi_default)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
		
		isCmpFlrPlnFront = true;
		
		imgLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// The extra must be an ArrayList of unit types; the unchecked cast trusts the sender.
		selectedUnitTypeList = (ArrayList<NewProjectElevationPlanUnitTypePO>)getIntent().getSerializableExtra("selectedUnitTypes");
		
		
		findViewById(R.id.textView_galleryBack).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				CompareFloorPlanActivity.this.finish();
			}
		});
		
		
		findViewById(R.id.imageview_rotate).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				//rotate position of each unitType in the list 
				if (selectedUnitTypeList.size() <= 1) {
					return ;
				} 
				
				//move all elements [1 , n-1 element] to [0,n-2] ; then set [n-1 element] = first element
				NewProjectElevationPlanUnitTypePO firstUnitTypePO;
				firstUnitTypePO = selectedUnitTypeList.get(0);
				
				
				List<NewProjectElevationPlanUnitTypePO> arrangedList = new ArrayList<NewProjectElevationPlanUnitTypePO>();
				for(int idx = 1; idx < selectedUnitTypeList.size(); idx++) {
					arrangedList.add(selectedUnitTypeList.get(idx));
				}
				
				// Moves the first item to the end, e.g. [A, B, C] becomes [B, C, A].
				arrangedList.add(firstUnitTypePO);
				
				selectedUnitTypeList.clear();
				selectedUnitTypeList.addAll(arrangedList);
				
				//reload image
				new PopulateFloorPlanBitmapTask(arrangedList).execute();
			}
		});
		
		
		
		//Populate floor plans container
		new PopulateFloorPlanBitmapTask(selectedUnitTypeList).execute();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isCmpFlrPlnFront = false;
	}

	
	@Override
	void setViews() {}

	
	private class PopulateFloorPlanBitmapTask extends  AsyncTask<Void, Void, Void> {
		private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypeList;
	
		public PopulateFloorPlanBitmapTask(List<NewProjectElevationPlanUnitTypePO> selectedUnitTypeList) {
			this.selectedUnitTypeList = selectedUnitTypeList;
		}
		
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();			
		}

		
		@Override
		protected Void doInBackground(Void... params) {
				for (final NewProjectElevationPlanUnitTypePO po : selectedUnitTypeList) {
					final List<NewProjectPhotoPO> floorPlansPhotoList = po.getFloorPlans();
					// Once an array is set, even one with null slots, this unit type is not
					// fetched again by later runs.
					if (floorPlansPhotoList != null && po.getBitmapPhotos() == null) {
						final Bitmap[] photos = new Bitmap[floorPlansPhotoList.size()];
				 		
						int counter = 0;
						for (NewProjectPhotoPO photoPO : floorPlansPhotoList) {
							final int index = counter;
							final String fname = new StringBuilder()
								.append(photoPO.getId())
								.append(".jpg").toString();
							
							// Cache layout is DCIM/projs/<encryptedProjectId>/<photo type>/<photo
							// id>.jpg under the app's external files dir. It depends on the static
							// project id held by ProjectInformationMainActivity.
							final File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM)  
									+"/projs" 
									+ File.separator + ProjectInformationMainActivity.encryptedProjectId 
									+ File.separator + photoPO.getType()); 
							
							File file = new File(path, fname); 
							if(file.exists()) {
								//load from cached file
								String uri = "file://" + file;
								// A cached file is kept whether or not the activity is still in
								// front.
								photos[index] = imgLoader.loadImageSync(uri, options);
								
							} else {
								//load from url
								Bitmap loadedImage = imgLoader.loadImageSync(photoPO.getUrl(), options);
								if (loadedImage != null) {
									JSONCache.saveSingleImageFile(activity, loadedImage, path, fname);
								}
								
								if (isCmpFlrPlnFront) {
									// If the activity was destroyed during the download, the slot
									// stays null, but the image has still been written to the
									// cache above.
									photos[index] = loadedImage;
								}
							}
							
							counter++;
						}
					
						// Slot order matches getFloorPlans order because index follows the loop
						// counter.
						po.setBitmapPhotos(photos);
				}
			}
			
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			int count = 0;
			LinearLayout floorPlanRow;
			LinearLayout floorPlanContainer = (LinearLayout)activity.findViewById(R.id.linearlayout_floorPlansContainer);
			// Clearing first lets a rerun after rotation rebuild the layout from scratch.
			floorPlanContainer.removeAllViews();
			List<LinearLayout> rowList = new ArrayList<LinearLayout>(); 

			for (NewProjectElevationPlanUnitTypePO po : selectedUnitTypeList) {
				
				ImageViewerLayout imageViewerLayout = (ImageViewerLayout) inflater.inflate(R.layout.elevation_plan_compare_floor_plan_row, null);
				String desc = "Unit Type: "+ po.getName() + " (" + po.getRoomTypeDesc() + " - "+ po.getSize() + "sqft)";
				imageViewerLayout.populateView(po.getBitmapPhotos(), desc);
				
				//2 row containers, items are distributed alternately
				if (count < 2) {
					floorPlanRow = createNewRow();
					floorPlanContainer.addView(floorPlanRow);
					
					rowList.add(floorPlanRow);
				} 
				else {
					// The first two items each get a new row, and later ones alternate. Item 2
					// goes to row 0, item 3 to row 1 and item 4 to row 0 again.
					floorPlanRow =	rowList.get(count % 2);		
				}
				
				floorPlanRow.addView(imageViewerLayout);
				
				//set layout params weight of child element (imageViewerLayout) to 1
				LinearLayout.LayoutParams params;
				// Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Items then share a row's
				// width equally (width 0, weight 1); otherwise they share a column's height.
				if (getResources().getConfiguration().orientation == 1) {
					params = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1);
					imageViewerLayout.setLayoutParams(params);
				} 
				else {
					params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1);
					imageViewerLayout.setLayoutParams(params);
				}
				
				
				count++;
			}
			
			
			// Closes the dialog opened in onPreExecute once every view is placed.
			hideProgressDialog();
		}
		
		
		private LinearLayout createNewRow() {
			LinearLayout containerRow = new LinearLayout(activity);
			LinearLayout.LayoutParams params;
			
			// In portrait, rows are horizontal and stacked, each taking an equal share of height.
			// In landscape, they become vertical columns that share the width.
			if (getResources().getConfiguration().orientation == 1) {
				containerRow.setOrientation(LinearLayout.HORIZONTAL);
				params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1);
			} 
			else {
				containerRow.setOrientation(LinearLayout.VERTICAL);
				params = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1);
			}
			containerRow.setLayoutParams(params);
			
			return containerRow;
		}
	}
}
