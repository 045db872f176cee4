/*
 * Shows the details of one project, taken from the hosting activity's projectPO: text fields,
 * facilities, amenities, bedroom and carpark tables, a brochure dialog, a map marker, and a
 * cycling photo splash with a thumbnail strip. onCreateView inflates the layout and starts
 * PopulateProjectDetailsAsyncTask, which posts populateDetails to the UI thread. It also starts
 * several threads, and each of them only posts its work back with runOnUiThread. Photos are read
 * from per-project files under the external DCIM folder, and downloadGalleryImage fetches and
 * saves them when they are missing. The loaded bitmaps reach the gallery screens through static
 * fields. Brochure download status is kept in PDFPreference: downloadPDF's receiver writes it and
 * CheckPDFDownlodedAsyncTask polls it.
 */
package sg.eldaza.lpi.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.ListviewSectionAdapter;
import sg.eldaza.lpi.adapter.NPMProjDetailEmailClientAdapter;
import sg.eldaza.lpi.common.CheckInternetConnection;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.component.AutoChangeBackgroundTextView;
import sg.eldaza.lpi.component.CyclicTransitionProjectDetailsPhotoDrawable;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.PDFTools;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.component.ProjectDetailsEmailPopupLayout;
import sg.eldaza.lpi.domain.AmenitiesGroupPO;
import sg.eldaza.lpi.domain.AmenityPO;
import sg.eldaza.lpi.domain.AmentyKeyValuePair;
import sg.eldaza.lpi.domain.CarparksPO;
import sg.eldaza.lpi.domain.NewProjectBedroomsPO;
import sg.eldaza.lpi.domain.NewProjectBrochurePO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectFeaturePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.PDFPO;
import sg.eldaza.lpi.domain.TrackProjInfoPO;
import sg.eldaza.lpi.preference.PDFPreference;
import sg.eldaza.lpi.preference.StoredProjPreference;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class ProjectDetailsFragment extends BaseFragment {
	
	/**
	 * Created in onCreateView. It holds one status per brochure id, written by saveToPreference
	 * and read by the polling task.
	 */
	private PDFPreference pdfPref;
	/**
	 * Status codes written through saveToPreference: 0 while a brochure downloads, 1 once it
	 * finishes, -1 once it fails.
	 */
	private static int DOWNLOADING = 0;
	private static int COMPLETE_DOWNLOAD = 1;	
	private static int FAIL_DOWNLOAD = -1;

	/**
	 * Starts empty in onCreateView; onDestroyView cancels every task in it when
	 * CheckInternetConnection.CONN_STATUS is set.
	 */
	private List<AsyncTask> downloadTasks;	
	AnimationDrawable downloadingPDFAnimator;
	private LinearLayout downloadedFilesListlayout;
	
	private View projectInformationView;
	private HorizontalScrollView hScrollView;
	/**
	 * One white border container per photo, at the same index as projectPhotos;
	 * updateSelectedThumbnail indexes straight into it.
	 */
	private LinearLayout[] thumbnailContainerViews;
	
	private AutoChangeBackgroundTextView buttonMoreLess;
	private Button buttonfile,buttonvideos;
	private LinearLayout pdfContainer;
	private TextView fileEmailButton;
	
	private TextView amenitiesArrowTextView;
	private ImageView npmBgIV;
	
	private TextView taglineTV;
	private TextView descriptionTextview;
	private TextView moreorlessTextview;
	private LinearLayout linearLayoutFeatures;
	
	private TableRow facilitiesTableRow;	
	private TextView facilitesTextView, facilitiesArrowTextView;
	
	private TableRow amenitiesTableRow;	
	private ListView list;
	
	private View filelistview;
	private Dialog ListDialog;
	
	private ProjectDetailsEmailPopupLayout emailPopupLayout;
	private ListView emailClientListView;
	private NPMProjDetailEmailClientAdapter emailClientAdapter;
	
	/**
	 * The project's photo list, read in onCreateView; its size sets JSONCache.IMG_COUNT and the
	 * thumbnail count.
	 */
	private List<NewProjectPhotoPO> projectPhotos;
	private PhotoGalleryRelativeLayout galleryLayout;
	/**
	 * Null until startSplashAnimation builds it, so the scroll listener and the thumbnail clicks
	 * check for null first.
	 */
	CyclicTransitionProjectDetailsPhotoDrawable splashTransition;
	ImageView splashImageView;
	AnimationDrawable loadingAnimation;
	private Runnable splashImgSRunnable;
	

	private RelativeLayout rlimgS;
	private File bitmapDir;
	/**
	 * One slot per photo index, filled from image_i.jpg on disk. A slot stays null when the file
	 * could not be loaded. downloadImages writes into it only while isProjDFront is true.
	 */
	private Drawable[] splashArray;
	/**
	 * Only the non-null splash drawables, in index order; startSplashAnimation uses this compacted
	 * list when perfect is false.
	 */
	private ArrayList<Drawable> splashArrayList = new ArrayList<Drawable>(); 
	/**
	 * Bitmaps handed to PhotoGalleryActivity and PhotoGalleryFragment through their static photos
	 * fields.
	 */
	private Bitmap[] photoBitmaps;
	private ArrayList<Thread> arrLstThread = new ArrayList<Thread>();
	/**
	 * Static, so every instance of this fragment shares one value. The splash loader only ever
	 * sets it to false.
	 */
	private static boolean perfect=true;
	private boolean isProjDFront;
	private boolean firstLoad;
	/**
	 * Null until populateBrochures runs; the file button opens the brochure dialog only when this
	 * list is non-empty.
	 */
	private List<NewProjectBrochurePO> brochures=null;
	
	private GoogleMap map;
	
	/**
	 * Lets anonymous classes and listeners hand this fragment to components such as the gallery
	 * layout and the splash drawable.
	 */
	private ProjectDetailsFragment fragment = this;
	/**
	 * -1 means no thumbnail is highlighted yet; otherwise it is the index whose border is reset on
	 * the next selection.
	 */
	private int prevSelectedThumbnailIdx = -1;
	
	/**
	 * The app's own loader, sized 58 by 58 in onCreate; it fills only the thumbnail strip, while
	 * imgLoader handles the splash and gallery photos.
	 */
	private sg.eldaza.lpi.image.ImageLoader thumbnailImageLoader;
	
	/**
	 * Shared by every imgLoader call here: sync splash loads, gallery downloads and the background
	 * bitmap transfer.
	 */
	DisplayImageOptions options;
	ImageLoader imgLoader = ImageLoader.getInstance();
	PopulateProjectDetailsAsyncTask populateProjectDetailsTask;
	
	private String fileDir ="";
	
	@Override
	public void onTrimMemory(int level) {
	  super.onTrimMemory(level);
	  // MODERATE and higher trim levels drop the image loader's memory cache.
	  if (level >= TRIM_MEMORY_MODERATE) {
	      imgLoader.clearMemoryCache();
	  }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		thumbnailImageLoader = new sg.eldaza.lpi.image.ImageLoader(getActivity(), 58, 58);
		
		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 280 by 250 splash image
		// takes about 140 KB instead of 280 KB. Images are scaled exactly to the target size,
		// cached on disk and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.image_loading)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
		imgLoader.init(ImageLoaderConfiguration.createDefault(activity));
		
		// PopulateProjectDetailsAsyncTask.onPreExecute shows the progress dialog again while the
		// details are filled in.
		activity.hideProgressDialog();
	}
	
	/**
	 * Toggles between the short and the expanded description, using the button's current label as
	 * the only state. "+Read More" expands: unlimited lines and the feature list shown. Any other
	 * label collapses to 5 lines and hides the features. The tagline, the button and a double tap
	 * on the description all call this, so they stay in step.
	 */
	private void expandProjDes()
	{
		if(buttonMoreLess.getText().equals("+Read More")){
			descriptionTextview.setMaxLines(Integer.MAX_VALUE);
		
			linearLayoutFeatures.setVisibility(View.VISIBLE);
		
			buttonMoreLess.setText("-Minimize");
			
			
		}else{
			descriptionTextview.setMaxLines(5);
			buttonMoreLess.setText("+Read More");
			linearLayoutFeatures.setVisibility(View.GONE);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		// Keeps the soft keyboard hidden when the screen opens, even though the email popup holds
		// an EditText.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		projectInformationView = inflater.inflate(R.layout.project_details, container, false);
		// projectPO must be set before anything below reads it, including the populate task and
		// the splash thread.
		projectPO = activity.getProjectPO();
		firstLoad = true;
		pdfPref = new PDFPreference(activity);
		// Maps brochure id to its row view; populateBrochures clears and refills it.
		activity.downloads = new HashMap<>();
		downloadTasks = new ArrayList<AsyncTask>();
		hScrollView = (HorizontalScrollView)projectInformationView.findViewById(R.id.hScrollView_scroll);
		
		final ScrollView mainScrollView = (ScrollView) projectInformationView.findViewById(R.id.scrollView1);
		
		facilitiesTableRow = (TableRow) projectInformationView.findViewById(R.id.tableRow_facilities);
		facilitesTextView = (TextView) projectInformationView.findViewById(R.id.textView_facilities);
		facilitiesArrowTextView = (TextView) projectInformationView.findViewById(R.id.facilities_arrow);
		
		amenitiesTableRow = (TableRow) projectInformationView.findViewById(R.id.tableRow_amenities);
		amenitiesArrowTextView = (TextView) projectInformationView.findViewById(R.id.amenities_arrow);
		
		projectPhotos = projectPO.getPhotos();
		// The splash loop, the splash array size and the bitmap transfer in startSplashAnimation
		// all read this static count instead of projectPhotos.
		JSONCache.IMG_COUNT = projectPhotos.size();
		
		// The task only posts populateDetails back to the UI thread, so details are filled after
		// this method returns and the view is attached.
		populateProjectDetailsTask = new PopulateProjectDetailsAsyncTask();
		populateProjectDetailsTask.execute();
		
		// The thread just posts setUpGoogleMap to the UI thread, deferring the map lookup until
		// after onCreateView has returned the view.
		Thread prepareMapThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						setUpGoogleMap();
					}
				});
			}
		});
		prepareMapThread.start();

		
		// The email link shows only for the exact string "Yes". Calling equals on the literal
		// makes a null value count as no.
		if ("Yes".equals(projectPO.getCanSendEmail())) {
			projectInformationView.findViewById(R.id.textView_email).setVisibility(View.VISIBLE);
			projectInformationView.findViewById(R.id.textView_email).setOnTouchListener(new OnTouchEffectInterface() {				
				@Override
				public void doAction(View v) {
					showSendEmailPopup();
				}
			});
		} else {
			projectInformationView.findViewById(R.id.textView_email).setVisibility(View.GONE);
		}
		
		//prepare tagline
		taglineTV = (TextView) projectInformationView.findViewById(R.id.textView_tagline);
		taglineTV.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				expandProjDes();
				
				
			}
		});
		//prepare gallery image
		Thread prepareGalleryThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						galleryLayout = (PhotoGalleryRelativeLayout) projectInformationView.findViewById(R.id.relativeLayout_photoGallery);
						galleryLayout.setFragment(fragment);
					}
				});
			}
		});
		prepareGalleryThread.start();
	
		//prepare splash
		
		splashImageView = (ImageView) projectInformationView.findViewById(R.id.imageview_splash);
		splashImageView.setFocusableInTouchMode(false);
		// The image_loading_small resource must be an AnimationDrawable, or the cast on the next
		// line throws ClassCastException.
		splashImageView.setImageResource(R.drawable.image_loading_small);		
		loadingAnimation = (AnimationDrawable) splashImageView.getDrawable();	
		float imgHeight = getResources().getDimension(R.dimen.projectDetailsImage_height);
		
		// Uses wrap-content width with the fixed splash height while the placeholder animates;
		// startSplashAnimation switches to match-parent once real photos are ready.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					(int) imgHeight
				);
		param.gravity = Gravity.CENTER;
		splashImageView.setLayoutParams(param);
		
		loadingAnimation.start();	
		
		// Sized by the photo count: 6 photos give slots 0 to 5, matching files image_0.jpg to
		// image_5.jpg.
		splashArray = new Drawable[JSONCache.IMG_COUNT];
		// On the UI thread it loads each stored photo synchronously and decides whether the set on
		// disk is complete. Then it queues downloads when needed and starts the splash cycle.
		Thread prepareSplashThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Log.i("delay", (new Date().getTime())+" bfore get gallery");	
						for(int i=0; i<JSONCache.IMG_COUNT; i++){
						
							// Photos live at DCIM/projs/<encrypted id>/images/image_<i>.jpg under
							// the app's external files folder, the same path downloadImages saves
							// to.
							Uri filename = Uri.parse(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM) +"/projs"+File.separator+projectPO.getEncryptedId()+File.separator+"images"+File.separator+"image_"+i+".jpg");
						    String imgUrl="file://"+filename.getPath();
						    ImageSize targetSize = new ImageSize(280, 250);
						    // Decoded to fit 280 by 250 with the shared options; a missing or
						    // unreadable file yields null, which leaves the slot empty.
						    Bitmap bmp=  imgLoader.loadImageSync(imgUrl, targetSize, options);
						    	splashArray[i]=bmp == null ? null : new BitmapDrawable(bmp);
						}
						Log.i("delay", (new Date().getTime())+" after get gallery");
						final List<NewProjectPhotoPO> projectPhotos=projectPO.getPhotos();
						// If slot 0 is present, non-null slots are copied in order and any gap
						// clears perfect. For example, with 4 photos and slot 2 missing, the list
						// holds 3 drawables and perfect becomes false. If slot 0 is missing, or
						// there are no photos, every photo is downloaded instead and the list
						// stays empty.
						if(splashArray.length>0 && splashArray[0] != null){
							for(int i=0;i<splashArray.length;i++){
								if(splashArray[i]!=null)
									splashArrayList.add(splashArray[i]);
								else
									perfect=false;
							}
						}else{
							downloadGalleryImage(projectPhotos);
							PhotoGalleryActivity.photos=photoBitmaps;
						}
						// Any gap sends all photos to be downloaded again on a background thread,
						// so the saved files are complete next time.
						if(!perfect){
							Thread downloadImage = new Thread(new Runnable() {
								public void run() {
									downloadGalleryImage(projectPhotos);
								}
							});
							downloadImage.start();
						}
					
						// Runs after the arrays are settled, so the transition drawable is built
						// from this pass's results.
						startSplashAnimation();
					}
				});
			}
		});
		prepareSplashThread.start();
		
		filelistview = inflater.inflate(R.layout.download_file_list, null);
		// The dialog inflates its own copy of download_file_list; populateBrochures finds
		// linearlayout_pdf through this dialog, so brochure rows appear here.
		ListDialog = new Dialog(getActivity());
		ListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListDialog.setContentView(R.layout.download_file_list);	
		
		buttonfile = (Button)projectInformationView.findViewById(R.id.buttonfile);
		buttonfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
               // Shows the brochure dialog only when brochures is non-null and non-empty;
               // otherwise an alert with a centred message appears.
               if(brochures != null && brochures.size()>0)
            	   ListDialog.show();
               else{
          		System.out.println("No brouchers");
          		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("No Files");
				builder.setMessage("Empty");
			
				builder.setPositiveButton("OK", null);

		AlertDialog dialog = builder.show();

		// The message view exists only after the dialog has been shown, which is why show() runs
		// before looking it up and centring its text.
		TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		dialog.show();
             
            
            }
            }
        });
		//more or less button
		buttonMoreLess=(AutoChangeBackgroundTextView)projectInformationView.findViewById(R.id.MoreButton);
		descriptionTextview = (TextView) projectInformationView.findViewById(R.id.textView_projectDescription);
		// A double tap on the description expands or collapses it, the same as the tagline and the
		// More button.
		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() 
		{
		     @Override public boolean onDoubleTap(MotionEvent ev)
		     {
		    	expandProjDes();
		    	 return true;
		     }
		 });
		
		descriptionTextview.setOnTouchListener(new View.OnTouchListener()
		 {
		     @Override
		     public boolean onTouch(View v, MotionEvent event)
		     {
		         // Returns the detector's result, so the view consumes only the touches the
		         // detector reports as handled.
		         return gestureDetector.onTouchEvent(event);
		     }
		 });
		linearLayoutFeatures=(LinearLayout)projectInformationView.findViewById(R.id.linearlayout_features);
		
		buttonMoreLess.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				expandProjDes();
				
				
			}
		});
	   
	   buttonvideos=(Button)projectInformationView.findViewById(R.id.buttonvideos);
	   // Always shows a "Coming soon!" alert; no video list is loaded.
	   buttonvideos.setOnClickListener(new OnClickListener() {

		@Override
		    public void onClick(View v) {
		        
				System.out.println("No brouchers");
          		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("No Videos");
				builder.setMessage("Coming soon!");
			
				builder.setPositiveButton("OK", null);

		AlertDialog dialog = builder.show();

		TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		dialog.show();
		    }
		});
		
		mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
				}
		});
		
		// Pauses the splash while the image is off screen and resumes it when it comes back.
		// scrollState remembers the last visibility, so the restart runs once per return to view
		// and not on every scroll event.
		mainScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			boolean scrollState=false;
			@Override
			public void onScrollChanged() {
				Rect scrollBounds = new Rect();
			    mainScrollView.getHitRect(scrollBounds);
			    if (splashImageView.getLocalVisibleRect(scrollBounds)) {
			    	if(scrollState==false){
			    			loadingAnimation.start();
		    				if(splashTransition!=null){
								// The same 3000 and 5000 arguments startSplashAnimation uses, so
								// the cycle resumes at its normal pace.
								splashTransition.startTransition(3000, 5000);
							}
			    		scrollState=true;
			    		Log.i("imgVinScrollV", "true");
			    	}
			       // Any portion of the imageView, even a single pixel, is within the visible window
			    } else {
			    	scrollState=false;
			    	loadingAnimation.stop();
			    	if(splashTransition!=null){
			    		// Out of view, the second argument becomes 1000 * 60 * 60 = 3,600,000,
			    		// which is 720 times the in-view 5000.
			    		splashTransition.startTransition(3000, (1000 * 60 * 60));
			    	}
			    	Log.i("imgVinScrollV", "false");
			       // NONE of the View is within the visible window
			    }
				
			}
	});
		
		facilitiesTableRow.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (facilitesTextView.getVisibility() == View.GONE) {
					facilitesTextView.setVisibility(View.VISIBLE);
					// The scroll is posted so it runs after the next layout has measured the newly
					// visible text; run at once, it would scroll to the old bottom.
					mainScrollView.post(new Runnable() { 
				        public void run() { 
				            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				        } 
				    });
					facilitiesArrowTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow));
				} else {
					facilitesTextView.setVisibility(View.GONE);
					facilitiesArrowTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_arrow));
				}
			}
		});		
		
		amenitiesTableRow.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// list is assigned in populateDetails, which must have run before this row is
				// tapped.
				if (list.getVisibility() == View.GONE) {
					list.setVisibility(View.VISIBLE);
					mainScrollView.post(new Runnable() { 
				        public void run() { 
				            mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				        } 
				    });
					amenitiesArrowTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_arrow));
				} else {
					list.setVisibility(View.GONE);
					amenitiesArrowTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_arrow));
				}
			}
		});
		return projectInformationView;	
	}
	/**
	 * Queues one async load per photo and returns before any image is saved. Each result is
	 * written to image_<i>.jpg by downloadImages. An IOException skips only that photo.
	 */
	public void downloadGalleryImage(List<NewProjectPhotoPO> projectPhotos){
		Bitmap[] bitmaps = new Bitmap[projectPhotos.size()];
		
		projectPO.getEpBlocks();
	
		int imgCount = projectPhotos.size();
		
		for (int i = 0; i < imgCount; i++) {
			final String src = projectPhotos.get(i).getUrl();
			final int index = i;
			final int nextIndex = i+1;
			final String fname = "image_"+index+".jpg";
			try {
				downloadImages(activity, projectPO.getEncryptedId(), src, 0, imgCount, index, fname);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The track record gets the full photo count and project id right after the loads are
		// queued, before any image has finished loading.
		TrackProjInfoPO trackP=new StoredProjPreference(activity).getTrackProj(projectPO.getEncryptedId());
		trackP.setImg_count(imgCount);
		trackP.setEncryptedProjectId(projectPO.getEncryptedId());
		StoredProjPreference stPref= new StoredProjPreference(activity);
		 stPref.updateTrackProj(projectPO.getEncryptedId(), trackP);
	}
	
	/**
	 * Loads one photo from its URL and, on success, saves it as fname under the project's images
	 * folder. Only spaces are escaped, so "a b.jpg" becomes "a%20b.jpg" and other characters pass
	 * through unchanged. The load is async; a failed load saves nothing.
	 */
	private void downloadImages(Context ctx, String projId, String src, int type, final int imgCount, final int index, final String fname) throws IOException {
		 File fileDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM);
		 final File path = new File(fileDir +"/projs"+File.separator+projId+File.separator+"images");
		 new File(path, fname);		 
		 String encodedSrc = src.replaceAll(" ", "%20");
		 final File fPath = path;
		 imgLoader.loadImage(encodedSrc, new SimpleImageLoadingListener() {
			    @Override
			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    	JSONCache.saveSingleImageFile(activity, loadedImage, fPath, fname);
			    	 if(isProjDFront){
							// Replaces the splash slot for this index so the cycle can pick up the
							// fresh image; skipped unless isProjDFront is set.
							splashArray[index]=new BitmapDrawable(loadedImage);
						}
			    }
			});
	}
	/**
	 * Fills every section from projectPO. Title, header texts, facilities, amenities, info rows,
	 * brochures and thumbnails are set in this call. Features, bedrooms and carparks are each
	 * posted to a later UI-thread turn. Facilities and primary amenities must be non-null lists,
	 * since their sizes are read directly.
	 */
	private void populateDetails(final View view) {
		
		Thread prepareJsonThread = new Thread(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						populatePageTitle(view, getString(R.string.menu_projectDetails));
					}
				});
			}
		});
		prepareJsonThread.start();
		((TextView) view.findViewById(R.id.textview_highlightProjectTitle)).setText(projectPO.getProjectName());
		((TextView) view.findViewById(R.id.textview_highlightProjectSummary)).setText(projectPO.getSummary());
		taglineTV.setText(projectPO.getTagline());
		((TextView) view.findViewById(R.id.textView_projectDescription)).setText(projectPO.getDescription());
		
		// display Facility	
		if (projectPO.getFacilities().size() != 0) {			
			// Each facility is trimmed and ends with a newline: [" Pool", "Gym "] becomes
			// "Pool\nGym\n".
			String facilities = "";	
			for (int i = 0; i < projectPO.getFacilities().size(); i++) {
				facilities += projectPO.getFacilities().get(i).trim() +"\n";
			}
			facilitesTextView.setText(facilities);
		} else {
			((LinearLayout) view.findViewById(R.id.relativelayout_facilities)).setVisibility(View.GONE);
		}
	
		//populate amenties Table
		list = (ListView)view.findViewById(R.id.listview1);
        list.setFocusableInTouchMode(false);
		if (projectPO.getPrimaryAmenitiesGroup().size() != 0) {
		
			
			// Flattens the groups into one list with a category row before its names. A group
			// "Leisure" with "Park" and "Spa" gives (category, Leisure), (name, Park), (name,
			// Spa).
			List<AmentyKeyValuePair> amenties = new ArrayList<AmentyKeyValuePair>
			(); 
			for (int i = 0; i < projectPO.getPrimaryAmenitiesGroup().size(); i++) {
				String categoryname = projectPO.getPrimaryAmenitiesGroup().get(i).getCategory();
				amenties.add(new AmentyKeyValuePair("category", categoryname));
				for( int j = 0 ; j <projectPO.getPrimaryAmenitiesGroup().get(i).getAmenities().size() ; j++ ){
					
				String name = projectPO.getPrimaryAmenitiesGroup().get(i).getAmenities().get(j).getName();
				amenties.add(new AmentyKeyValuePair("name", name.trim()));
				}
			}
			
	        ListviewSectionAdapter adapter = new ListviewSectionAdapter(getActivity(), amenties);
	        list.setAdapter(adapter);
	        list.setDivider(null);
	        list.setDividerHeight(0);
	        list.setClickable(false);
	        // The list is display-only: disabled, with no dividers, and sized to its full content
	        // by setListViewHeightBasedOnChildren so the outer ScrollView does all the scrolling.
	        list.setEnabled(false);
	        setListViewHeightBasedOnChildren(list);
		} else {
			((LinearLayout) view.findViewById(R.id.relativelayout_amenities)).setVisibility(View.GONE);
		}
		
		// Each call hides the whole labelled row when its value is null or empty, so only known
		// facts are shown.
		populateProjectInformation(view, R.id.textView_country, projectPO.getCountryDesc(), R.id.linearlayout_country);
		populateProjectInformation(view, R.id.textView_propertyType, projectPO.getPropertyTypeName(), R.id.linearlayout_propertyType);
		populateProjectInformation(view, R.id.textView_developer, projectPO.getDeveloper(), R.id.linearlayout_developer);
		populateProjectInformation(view, R.id.textView_totalUnits, projectPO.getTotalUnits(), R.id.linearlayout_totalUnits);
		populateProjectInformation(view, R.id.textView_top, projectPO.getTopDate(), R.id.linearlayout_top);
		populateProjectInformation(view, R.id.textView_contactNo1, projectPO.getContact(), R.id.linearlayout_contactNo1);
		populateProjectInformation(view, R.id.textView_contactName1, projectPO.getContactName(), R.id.linearlayout_contactName);
		populateProjectInformation(view, R.id.textView_completionDate, projectPO.getCompletionDate(), R.id.linearlayout_completionDate);
		populateProjectInformation(view, R.id.textView_landlot, projectPO.getLandlot(), R.id.linearlayout_landlot);
		populateProjectInformation(view, R.id.textView_landArea, projectPO.getLandAreaSqm(), R.id.linearlayout_landArea);
		populateProjectInformation(view, R.id.textView_plotRatio, projectPO.getPlotRatio(), R.id.linearlayout_plotRatio);
		populateProjectInformation(view, R.id.textView_mukim, projectPO.getMukim(), R.id.linearlayout_mukim);
		populateProjectInformation(view, R.id.textView_tenure, projectPO.getTenureName(), R.id.linearlayout_tenure);
		populateProjectInformation(view, R.id.textView_contactName2, projectPO.getContactName2(), R.id.linearlayout_contactName2);
		populateProjectInformation(view, R.id.textView_contactNo2, projectPO.getContact2(), R.id.linearlayout_contactNo2);
		populateProjectInformation(view, R.id.textView_contactName3, projectPO.getContactName3(), R.id.linearlayout_contactName3);
		populateProjectInformation(view, R.id.textView_contactNo3, projectPO.getContact3(), R.id.linearlayout_contactNo3);
		populateProjectInformation(view, R.id.textView_district, projectPO.getDistrict(), R.id.linearlayout_district);
		populateProjectInformation(view, R.id.textView_location, projectPO.getAddress(), R.id.linearlayout_location);
		populateProjectInformation(view, R.id.textView_proj_account_name, projectPO.getProjectName(), R.id.linearlayout_proj_account_name);		
		populateProjectInformation(view, R.id.textView_launchDate, projectPO.getLaunchDate(), R.id.linearlayout_launchDate);
		populateProjectInformation(view, R.id.textView_carparkLots, projectPO.getCarparkLots(), R.id.linearlayout_carparkLots);
		populateProjectInformation(view, R.id.textView_tenurePeriod, projectPO.getTenurePeriod(), R.id.linearlayout_tenurePeriod);
		populateProjectInformation(view, R.id.textView_projectCurrency, projectPO.getBaseCurrency(), R.id.linearlayout_projectCurrency);
	
		// Brochures and thumbnails are built in this call; thumbnails must exist before the splash
		// transition highlights them through updateSelectedThumbnail.
		populateBrochures(view);
		populateThumbailImages(view);
		Thread prepareProjectFeatureThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						populateProjectFeature(view);
					}
				});
			}
		});
		prepareProjectFeatureThread.start();
		
		Thread prepareProjectBedroomThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						populateBedroomType(view);
					}
				});
			}
		});
		prepareProjectBedroomThread.start();
		
		Thread prepareCarParkFeatureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						populateCarParkType(view);
					}
				});
			}
		});
		prepareCarParkFeatureThread.start();
	}
	/**
	 * Queues a brochure download with DownloadManager into DOWNLOADS/pdf/<brochure id>/<brochure
	 * name>. It records DOWNLOADING and registers a receiver that records the final status. The
	 * same path is opened and attached by the row listeners in populateBrochures.
	 */
	public void downloadPDF(final NewProjectBrochurePO brochure,String pdfUrl,View pdfView) throws MalformedURLException {	
		final Context context = getActivity().getApplicationContext();
		
		String hashedFilename = brochure.getName();
		
		// Create folder for pdf
		File pdfFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf/"+brochure.getId());		
		// mkdir creates only the last level, the brochure-id folder, and its result is not
		// checked.
		if (!pdfFile.exists() && !pdfFile.isDirectory()) {
			pdfFile.mkdir();
		}		
		String downloadPath = new String(pdfFile + "");		
		final File searchFile = new File(downloadPath +File.separator+ hashedFilename);
		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
		
		final DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS + File.separator + "pdf/"+brochure.getId(), hashedFilename);

		// The returned id is what the receiver queries by, since ACTION_DOWNLOAD_COMPLETE is
		// broadcast for every finished download, not only this one.
		final long downloadID = dm.enqueue(request);   // put download in queue
		final String pdfID = brochure.getId();                                                                                             
		// Written before the receiver is registered, so a poller reading this id sees DOWNLOADING
		// until the receiver records an outcome.
		saveToPreference(brochure.getId(), DOWNLOADING);
		
		BroadcastReceiver onComplete = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadID);
				// A broadcast for another download still queries this id; if this one is still
				// pending, neither branch matches and the receiver stays registered.
				Cursor c = dm.query(query);
				final File file = searchFile;
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					// A download that succeeds or fails is recorded, and the receiver is
					// unregistered.
					if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
						Log.i("downloadstate", "success..."+pdfID+", "+COMPLETE_DOWNLOAD);
						saveToPreference(pdfID,  COMPLETE_DOWNLOAD);
						context.unregisterReceiver(this);
						
					} else if (c.getInt(columnIndex) == DownloadManager.STATUS_FAILED){
						Log.i("downloadstate", "fail..."+pdfID+", "+FAIL_DOWNLOAD);
						saveToPreference(pdfID,  FAIL_DOWNLOAD);
						context.unregisterReceiver(this);
						// searchFile is the brochure file itself, so list() returns null for a
						// plain file and only the file delete below takes effect.
						String[] children = file.list();
					    if (children != null) {
						    for (String child : children) {
						        File f = new File(file.getPath(), child);
						        f.delete();
						    }
					    }
					    file.delete();
					}
				}
				c.close();
			}
		};
		// The receiver is registered on the application context, so it outlives this fragment.
		// The success and failure branches above unregister it.
		getActivity().getApplicationContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	
	/**
	 * Stores a status code for a brochure id, carried in PDFPO's size field, for example (id, 1)
	 * after a successful download.
	 */
	private void saveToPreference(String pdfId, int size)
	{
		PDFPO pdfPO=new PDFPO();
		pdfPO.setPdfId(pdfId);
		pdfPO.setSize(size);
		pdfPref.updatePDFPreference(pdfPO);
	}
	/**
	 * Builds one dialog row per brochure and records it in activity.downloads by id. Each row's
	 * name opens the local copy and its email button attaches it. A brochure whose URL fails to
	 * parse throws inside the try, so its row is never added. A null brochure list leaves the
	 * dialog empty.
	 */
	private void populateBrochures(View view) {
		pdfContainer = (LinearLayout) ListDialog.findViewById(R.id.linearlayout_pdf);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		brochures = projectPO.getBrochures();
		activity.downloads.clear();
		if(brochures != null) {
			for (final NewProjectBrochurePO brochure : brochures) {
				String hashedFilename = brochure.getName();
				String downloadPath = new String(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf/"+brochure.getId()) + "");
				new File(downloadPath +File.separator+ hashedFilename);
					
					View pdfView = inflater.inflate(R.layout.project_details_pdf_layout, null);
					
					pdfView.setTag(brochure.getId());
					
					try {
						URI uri = null;
						URL url = null;
						
						
				    	URL tmpURL = new URL(brochure.getUrl());
			   		    // The multi-argument URI constructor quotes illegal characters, so a path
			   		    // "/a b.pdf" comes out as "/a%20b.pdf". A port of -1 from getPort means
			   		    // none and is left out. Invalid parts throw URISyntaxException, caught
			   		    // below.
			   		    uri = new URI( tmpURL.getProtocol(),
									tmpURL.getUserInfo(),
									tmpURL.getHost(),
									tmpURL.getPort(), 
									tmpURL.getPath(),
									tmpURL.getQuery(),
									tmpURL.getRef());
				    	if(uri!=null){
				    		if (uri != null) {
				    			url = uri.toURL();
				    		}else {
				    			url = new URL(brochure.getUrl());
				    		}
						
						ImageView pdfIV = (ImageView) pdfView.findViewById(R.id.imageView_pdfIcon);
						pdfIV.setBackgroundResource(R.drawable.pdf_icon);
						pdfIV.setAdjustViewBounds(true);
						ImageView pdfLIV = (ImageView) pdfView.findViewById(R.id.imgV_pdfLoading);
						pdfLIV.setBackgroundResource(R.drawable.image_loading_small);
						pdfLIV.setImageResource(R.drawable.image_loading_small);
						
						final AnimationDrawable loadingPdf = (AnimationDrawable) pdfLIV.getDrawable();
					
					activity.runOnUiThread(new Runnable() {								
						@Override
						public void run() {
						loadingPdf.start();
						}
						});
						TextView pdfNameTV = (TextView) pdfView.findViewById(R.id.textView_pdfName);
						pdfNameTV.setText(brochure.getName());
						
						ImageView pdfMarkIV = (ImageView) pdfView.findViewById(R.id.imgV_pdfMark);
					
						// The row starts with the downloaded mark visible and the loading image
						// hidden.
						pdfMarkIV.setVisibility(View.VISIBLE);
						pdfLIV.setVisibility(View.GONE);
						
							final String pdfId = brochure.getId();
							final String pdfName = brochure.getName();
							
						// Opens DOWNLOADS/pdf/<id>/<name>, the same path downloadPDF writes to;
						// the file must already be on the device.
						pdfNameTV.setOnTouchListener(new OnTouchEffectInterface() {							
							@Override
							public void doAction(View v) {
								File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf" + File.separator +pdfId + File.separator+pdfName);
								PDFTools.openPDFFromDev(getActivity().getApplicationContext(), file);
							}
						});
			
						fileEmailButton = (TextView) pdfView.findViewById(R.id.fileEmailButton);
											
						fileEmailButton.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View view) {
						      try {
						              System.out.println(brochure.getName()+" is onclick");
						              // getLaunchIntentForPackage returns null when that package
						              // is not installed; the NullPointerException from the next
						              // call is caught below and only printed.
						              Intent sendIntent= activity.getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
						              sendIntent.setType("application/pdf");
						              sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

						        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
						        sendIntent.putExtra(Intent.EXTRA_SUBJECT, projectPO.getProjectName()+" - "+brochure.getName());
						        sendIntent.putExtra(Intent.EXTRA_TEXT,"Sent from HomeFinder \n" + " www.homefinder.example");
						         
						        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf" + File.separator +pdfId + File.separator+pdfName);
						       
						        // Attaches the local brochure as a file URI, subject set to
						        // "<project> - <brochure>".
						        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						        // NEW_TASK lets the mail screen start as its own task.
						        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        startActivity(sendIntent);
						   } catch (Exception e) {
						        e.printStackTrace();
						   }
						    }
						});
				
				pdfContainer.addView(pdfView);		
				// Keyed by brochure id, matching the tag set on the row view, so other code can
				// find a row by its brochure.
				activity.downloads.put(pdfId, pdfView);
				// Hidden as soon as one brochure row is built.
				RelativeLayout pdfimageviewLayout = (RelativeLayout) view.findViewById(R.id.pdfimageviewLayout);
				pdfimageviewLayout.setVisibility(View.GONE);
				    	}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
			}
		}
	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Nothing of this fragment is saved; on re-creation it rebuilds from the activity's
	    // projectPO.
	    super.onSaveInstanceState(outState);
	}
	
	private void setUpGoogleMap() {
		// A non-null map means setup already ran, so later calls do nothing.
		if (map == null) {
			// getMap can return null, for example when the map is unavailable; then no marker or
			// camera move happens.
			// A <fragment> in this fragment's layout is its child (API 17+), not the activity's.
			map = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.mapview)).getMap();
	        if (map != null) {
	        	zoomToMap();
	        }	        
		}
	}
	
	private void zoomToMap() {
		// A null or non-numeric latitude or longitude leaves the map without a marker.
		LatLng latlng;
		try {
			latlng = new LatLng(Double.parseDouble(projectPO.getLatitude()), Double.parseDouble(projectPO.getLongitude()));
		} catch (NullPointerException | NumberFormatException e) {
			return;
		}
		map.addMarker(new MarkerOptions().position(latlng).title(projectPO.getProjectName()));		
		// Moves the camera at once, with no animation, to zoom level 15 centred on the marker.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
	}

	/**
	 * Adds one inflated row per feature to linearlayout_features, the container expandProjDes
	 * shows and hides. The feature list must be non-null.
	 */
	private void populateProjectFeature(View view) {
		LinearLayout container = (LinearLayout) view.findViewById(R.id.linearlayout_features);
		List<NewProjectFeaturePO> features = projectPO.getFeatures();
		LayoutInflater inflater = activity.getLayoutInflater();
		
		for (NewProjectFeaturePO feature : features) {
			ViewGroup projectVG = (ViewGroup) inflater.inflate(R.layout.project_details_feature, null);
			
			TextView tv = (TextView) projectVG.findViewById(R.id.textView_feature);
			tv.setText(feature.getFeature());
			container.addView(projectVG);
		}
	}	
	
	/**
	 * A null or empty value hides the whole row by its container id. Otherwise only the value
	 * TextView is set, and the row's label stays as laid out.
	 */
	private void populateProjectInformation(View view, int textviewId, String text, int linearlayoutId) {
		if (StringUtil.isNullOrEmpty(text)) {
			view.findViewById(linearlayoutId).setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(textviewId)).setText(text);
		}
	}
	
	/**
	 * Builds one bordered thumbnail per photo in list order. The counter gives each thumbnail the
	 * same index as its photo in the splash and gallery. The container array and the click
	 * listeners share that index.
	 */
	private void populateThumbailImages(View view) {
		LinearLayout thumbnailContainer = (LinearLayout) view.findViewById(R.id.linearlayout_thumbnail);
		int thumbnailCounter = 0;
		thumbnailContainerViews = new LinearLayout[projectPhotos.size()];
		for (NewProjectPhotoPO photo : projectPhotos) {
			ImageView iv = createThumbnailImage(); 
			thumbnailImageLoader.DisplayImage(photo.getThumbnailUrl(), iv);
			
			LinearLayout borderContainer = createThumbnailBorder();
			thumbnailContainer.addView(borderContainer);			
			borderContainer.addView(iv);
			thumbnailContainerViews[thumbnailCounter] = borderContainer;
			
			iv.setOnClickListener(new ThumbnailOnClickListener(thumbnailCounter));
			thumbnailCounter++;
		}		
	}
	
	/**
	 * Asks the splash drawable to jump to this thumbnail's photo. Before startSplashAnimation has
	 * run, a tap does nothing.
	 */
	private class ThumbnailOnClickListener implements View.OnClickListener {
		private int idx;
		public ThumbnailOnClickListener(final int idx) {
			this.idx = idx;
		}
		@Override
		public void onClick(View v) {
			if(splashTransition!=null){
				splashTransition.changeImage(this.idx);
				
			}
		}
	}
	
	/**
	 * Square white frame sized by the border dimension, with a right margin and even padding; the
	 * padding shows as the white edge around the image. updateSelectedThumbnail uses the same
	 * border and margin dimensions to compute positions.
	 */
	private LinearLayout createThumbnailBorder() {
		LinearLayout containerRow = new LinearLayout(getActivity());
		float size = getResources().getDimension(R.dimen.projectDetailsThumbnailImage_border);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) size, (int) size);
		
		float marginRight = getResources().getDimension(R.dimen.projectDetailsThumbnailImage_marginRight);
		params.setMargins(0, 0, (int) marginRight, 0);
		containerRow.setLayoutParams(params);
		float padding = getResources().getDimension(R.dimen.projectDetailsThumbnailImage_padding);
		containerRow.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		containerRow.setBackgroundColor(getResources().getColor(R.color.white));
		return containerRow;
	}
	
	/**
	 * Square image of the thumbnail size, centre-cropped so photos of any aspect ratio fill it
	 * without distortion.
	 */
	private ImageView createThumbnailImage() {
		ImageView imageView = new ImageView(getActivity());
		float imageSize = getResources().getDimension(R.dimen.projectDetailsThumbnailImage_size);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imageSize, (int) imageSize);
		
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		
		return imageView;
	}
	
	
	/**
	 * Adds one row per room type with three columns: type, "min - max" size and unit count. Sizes
	 * 700 and 900 show as "700 - 900". With no room types, the container, its wrapper and the
	 * label are all hidden.
	 */
	private void populateBedroomType(View view) {
		LinearLayout bedroomContainer = (LinearLayout) view.findViewById(R.id.linearlayout_bedroomContainer);
		
		bedroomContainer.setFocusableInTouchMode(false);
		LinearLayout relativelayout_bedroom =(LinearLayout) view.findViewById(R.id.Linearlayout_bedroom);
		
		List<NewProjectBedroomsPO> roomTypes = projectPO.getRoomTypes();
		if (roomTypes == null || roomTypes.isEmpty()) {
			bedroomContainer.setVisibility(View.GONE);
			relativelayout_bedroom.setVisibility(View.GONE);
			view.findViewById(R.id.textView_bedroomLabel).setVisibility(View.GONE);
			return;
		}		
		
		for (NewProjectBedroomsPO bedroomPO : roomTypes) {
			LinearLayout newRow = createNewBedroomRow();
			bedroomContainer.addView(newRow);
			
			newRow.addView(createBedroomTypeTextView(bedroomPO.getBedrooms()));
			newRow.addView(createBedroomSizeTextView(bedroomPO.getBedroomMinSize() + " - " + bedroomPO.getBedroomMaxSize()));
			newRow.addView(createBedroomNumTextView(bedroomPO.getBedroomNumberOfUnits()));
		}
	}
	
	/**
	 * Adds one row per carpark type with two columns, type and lot count, reusing the bedroom
	 * column builders. With none, only the container is hidden.
	 */
	private void populateCarParkType(View view) {
		LinearLayout carparkContainer = (LinearLayout) view.findViewById(R.id.linearlayout_carparkContainer);
		carparkContainer.setFocusableInTouchMode(false);
		
		List<CarparksPO> carparkTypes = projectPO.getCarparks();
		if (carparkTypes == null || carparkTypes.isEmpty()) {
			carparkContainer.setVisibility(View.GONE);			
			return;
		}		
		
		for (CarparksPO carparkPO : carparkTypes) {
			LinearLayout newRow = createNewCarParkRow();
			carparkContainer.addView(newRow);
			
			newRow.addView(createBedroomTypeTextView(carparkPO.getType()));
			newRow.addView(createBedroomNumTextView(carparkPO.getNumLots()));
		}
	}	
	
	private TextView createBedroomTypeTextView(final String text) {
		TextView textView = new TextView(getActivity());
		// Width 0 with weight 1 lets the columns split the row width equally, whatever their text
		// length.
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		float marginRight = getResources().getDimension(R.dimen.projectDetailsBedroomRow_margin);
		params.setMargins(0, 0, (int) marginRight, 0);		
		textView.setLayoutParams(params);
		generateBedroomTextViewProperty(text, textView);
		return textView;		
	}
	
	private TextView createBedroomSizeTextView(final String text) {
		TextView textView = new TextView(getActivity());		
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);		
		textView.setLayoutParams(params);
		generateBedroomTextViewProperty(text, textView);
		return textView;		
	}
	
	private TextView createBedroomNumTextView(final String text) {
		TextView textView = new TextView(getActivity());		
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		float marginLeft = getResources().getDimension(R.dimen.projectDetailsBedroomRow_margin);
		params.setMargins((int) marginLeft, 0, 0 ,0);		
		textView.setLayoutParams(params);
		generateBedroomTextViewProperty(text, textView);
		return textView;		
	}
	
	/**
	 * Shared look for every table cell: white background, black centred text.
	 */
	private void generateBedroomTextViewProperty(final String text, final TextView textView) {
		textView.setBackgroundColor(activity.getResources().getColor(R.color.white));
		textView.setTextColor(activity.getResources().getColor(R.color.black));
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
	}
	
	private LinearLayout createNewBedroomRow() {
		LinearLayout containerRow = new LinearLayout(getActivity());
		containerRow.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		float marginTop = getResources().getDimension(R.dimen.projectDetailsBedroomRow_marginTop);
		params.setMargins(0, (int) marginTop, 0, 0);
		containerRow.setLayoutParams(params);		
		return containerRow;
	}
	
	private LinearLayout createNewCarParkRow() {
		LinearLayout containerRow = new LinearLayout(getActivity());
		containerRow.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		float marginTop = getResources().getDimension(R.dimen.projectDetailsBedroomRow_marginTop);
		params.setMargins(0, (int) marginTop, 0, 0);
		containerRow.setLayoutParams(params);		
		return containerRow;
	}
	
	/**
	 * Replaces the loading animation with the photo cycle and wires the gallery hand-off. The full
	 * splashArray is used when perfect is true, the compacted list otherwise. A background thread
	 * prepares the gallery bitmaps. Tapping opens the gallery at the photo currently shown. The
	 * cycle starts with arguments 3000 and 5000.
	 */
	private void startSplashAnimation( ){
		loadingAnimation.stop();
		
		splashImageView.setScaleType(ScaleType.FIT_XY);	
		float imgHeight = getResources().getDimension(R.dimen.projectDetailsImage_height);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) imgHeight
				);
		splashImageView.setLayoutParams(param);
		
		if(perfect)
			{
				splashTransition = new CyclicTransitionProjectDetailsPhotoDrawable(splashArray,fragment);
			}
			else{
				//convert to array for splash
				Drawable[] splashArraySmall=splashArrayList.toArray(new Drawable[splashArrayList.size()]);
				splashTransition = new CyclicTransitionProjectDetailsPhotoDrawable(splashArraySmall,fragment);
			}
			// Clears the background so only the transition drawable shows.
			splashImageView.setBackgroundResource(0);
			splashImageView.setImageDrawable(splashTransition);
			
			Thread transferImg = new Thread(new Runnable() {				
				@Override
				public void run() {
					// With perfect set, each file is loaded async into photoBitmaps. The array is
					// published right after the loop, and slots fill in as loads complete; the
					// gallery holds the same array, so it sees them as they arrive.
					if(perfect){
						photoBitmaps = new Bitmap[JSONCache.IMG_COUNT];
							 
						File fileDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM) +"/projs"+File.separator+projectPO.getEncryptedId()+File.separator+"images");
							for (int i = 0; i < JSONCache.IMG_COUNT; i++) {
								String path= fileDir +File.separator+ "image_"+i+".jpg";
								String uri="file://"+path;
								final int index =i;
						    	imgLoader.loadImage(uri, new SimpleImageLoadingListener() {
								    @Override
								    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								    	photoBitmaps[index]=loadedImage;
								    }
								});
								   
							 }
								                                 
					     }
					else{
						// Otherwise the already-loaded drawables are converted to bitmaps, one per
						// non-null photo, in the compacted list's order.
						photoBitmaps = new Bitmap[splashArrayList.size()];
						for(int i=0; i<splashArrayList.size();i++){
								photoBitmaps[i]=ImageUtil.drawableToBitmap(splashArrayList.get(i));
							}
					}
					PhotoGalleryActivity.photos=photoBitmaps;
					PhotoGalleryFragment.photos=photoBitmaps;
				}
			});
			transferImg.start();
			splashImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PhotoGalleryActivity.class);
					// Passes the transition's current index, so the gallery opens on the photo
					// being shown.
					intent.putExtra("photoIdx", splashTransition.getCurrentDrawableIndex());
					startActivity(intent);
				}
			});
			splashTransition.startTransition(3000, 5000);
	}
	
	/**
	 * Highlights thumbnail idx, restores the previous one to white, then scrolls the strip so the
	 * selected thumbnail is fully visible. The visible strip is taken to be five slots wide. With
	 * a 60 px border and 10 px margin, a slot is 70, so idx 7 spans 490 to 560. At scrollX 0 the
	 * window ends at 350, so it scrolls right by 210.
	 */
	public void updateSelectedThumbnail(final int idx) {
		thumbnailContainerViews[idx].setBackgroundResource(R.drawable.selected_thumbnail);
		
		if (prevSelectedThumbnailIdx != -1) {
			LinearLayout prevLL = thumbnailContainerViews[prevSelectedThumbnailIdx];
			prevLL.setBackgroundColor(getResources().getColor(R.color.white));
		}		
		prevSelectedThumbnailIdx = idx;
		
		float imageSize = getResources().getDimension(R.dimen.projectDetailsThumbnailImage_border);
		float margin = getResources().getDimension(R.dimen.projectDetailsThumbnailImage_marginRight);
		float selectedStartPosition = (imageSize + margin) * idx;
		float selectedEndPosition = (imageSize + margin) + selectedStartPosition;
		
		float totalLength = (imageSize + margin) * 5;
		int startX = hScrollView.getScrollX();
		int endX = hScrollView.getScrollX() + (int) totalLength;
		
		// Selected slot starts left of the window: scroll left by the gap. Ends right of it:
		// scroll right by the overhang. Otherwise the strip stays put.
		if (selectedStartPosition < startX) {
			int diff = startX - (int) selectedStartPosition;
			hScrollView.smoothScrollBy(-diff, 0);
		} else if (selectedEndPosition > endX) {
			int diff = (int) selectedEndPosition - endX;
			hScrollView.smoothScrollBy(diff, 0);
		}			
	}

	/**
	 * Builds the email popup once, adds it over the screen frame and loads the client list. Every
	 * call then hides the main content and shows the popup. hideEmailPopup reverses this and needs
	 * the popup to have been built first.
	 */
	private void showSendEmailPopup() {
		if (emailPopupLayout == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			emailPopupLayout = (ProjectDetailsEmailPopupLayout) inflater.inflate(R.layout.project_details_email, null);
			emailPopupLayout.init(this, projectPO);
			emailPopupLayout.setProjectPO(projectPO);
			
			FrameLayout screenFrame = (FrameLayout) projectInformationView.findViewById(R.id.frameLayout_screen);
			screenFrame.addView(emailPopupLayout);				
			
			//Load client for combo box
			emailClientListView = (ListView) emailPopupLayout.findViewById(R.id.listView_clients);
			loadEmailClientListView();
			
		}
		
		projectInformationView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		emailPopupLayout.setVisibility(View.VISIBLE);
	}	
	
	public void hideEmailPopup() {
		projectInformationView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		emailPopupLayout.setVisibility(View.GONE);
	}	
	
	/**
	 * Removes the map fragment, cancels tracked tasks when the connection flag is set, then drops
	 * view and bitmap references before the views are recycled.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MapFragment f =  (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		if (f != null) {
			getFragmentManager().beginTransaction()
			    .remove(f)
			    .commit();
		}
		
		if (CheckInternetConnection.CONN_STATUS) {
			for (AsyncTask<?, ?, ?> task : downloadTasks) {
				task.cancel(true);
			}
		}
		
		clearCache();
		recycleViews(projectInformationView);
	}
	
	/**
	 * Releases references to views, bitmaps and drawables so they can be collected after the view
	 * is gone. Detaching the transition drawable from splashImageView stops the image view from
	 * holding it. The explicit gc and finalization calls only request collection.
	 */
	private void clearCache() {		
		thumbnailContainerViews = null;
		if (galleryLayout != null) {
			galleryLayout.clearCache();
		}
		galleryLayout = null;
		hScrollView = null;
		splashTransition = null;
		thumbnailImageLoader.clearCache();
		splashImageView.setImageDrawable(null);
		pdfContainer = null;
		System.gc();
		Runtime.getRuntime().runFinalization();
		Runtime.getRuntime().gc();
		ProjectInformationMainActivity.trimCache(getActivity().getApplicationContext());
		photoBitmaps = null;
		
		loadingAnimation = null;
		if (map != null) {
			map.clear();
		}
		
		if (npmBgIV != null) {
			npmBgIV.setImageDrawable(null);
		}
		splashArray = null;
		emailPopupLayout = null;
	}
	
	/**
	 * Appends the client's address to the address field as a comma-separated list: an empty field
	 * becomes "A", "A" becomes "A,B", and "A," also becomes "A,B". The field must hold at least
	 * one character for the last-character check, which the empty case guarantees.
	 */
	public void emailClient(NewProjectClientPO clientPO) {
		EditText emailAdd = (EditText) emailPopupLayout.findViewById(R.id.editText_emailAdd);
		if (emailAdd.getText().toString().isEmpty()) {
			emailAdd.setText("");
			emailAdd.append(clientPO.getEmail());
		} else {
			String emailLst;
			if (emailAdd.getText().subSequence(emailAdd.getText().length() - 1, emailAdd.getText().length()).toString().equals(",")) {
				emailLst = clientPO.getEmail();
			} else {
				emailLst = ","+clientPO.getEmail();
			}
			emailAdd.append(emailLst);
		}
	}
	/**
	 * Requests the loadClients action for this project and the signed-in user, then maps each
	 * entry of the "clients" array to NewProjectClientPO. The first response creates the adapter;
	 * later ones replace its list and refresh. The list starts empty and is filled only in the
	 * response handler.
	 */
	private void loadEmailClientListView() {
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
		String url = "http://www.agentdata.example/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClients");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		new SimpleRequestResponseTask(activity, url, parametersMap, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {			
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray clientArray = json.getJSONArray("clients");
				
				for (int i = 0; i < clientArray.length(); i++) {
					JSONObject clientObj = clientArray.getJSONObject(i);
					NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
					clients.add(clientPO);
				}
				
				if (emailClientAdapter == null) {
					emailClientAdapter = new NPMProjDetailEmailClientAdapter(activity, clients, fragment);
					emailClientListView.setAdapter(emailClientAdapter);
				} else {
					emailClientAdapter.setClients(clients);
					emailClientListView.setAdapter(emailClientAdapter);
					emailClientAdapter.notifyDataSetChanged();
				}
			}
		}).execute();		
	}
	
	@Override
	public void showMainScreen(boolean show) {
	
	
		// Only true has an effect: it shows the main content. false leaves the screen as it is.
		if (show) {
			projectInformationView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
			
		}
	}
		
	/**
	 * Shows the progress dialog, posts populateDetails to the UI thread from the background, then
	 * hides the dialog. All view work happens on the UI thread, since doInBackground only posts
	 * it.
	 */
	private class PopulateProjectDetailsAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			activity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					populateDetails(projectInformationView);					
				}
			});
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {	
			activity.hideProgressDialog();
		}
	}
	
	/**
	 * Shows a row's loading animation until that brochure's stored status settles, then shows the
	 * downloaded mark on success. On failure only the loading image is hidden.
	 */
	public class CheckPDFDownlodedAsyncTask extends AsyncTask<Void, Void, Void> {
		private AnimationDrawable loadingIndPDF;
		private NewProjectBrochurePO brochure;
		private View pdfView;
		
		public CheckPDFDownlodedAsyncTask(NewProjectBrochurePO brochure, View pdfView) {
			this.brochure = brochure;
			this.pdfView = pdfView;
			
		}
		@Override
		public void onPreExecute() {
			ImageView pdfImg = (ImageView) pdfView.findViewById(R.id.imgV_pdfLoading);
			pdfImg.setImageResource(R.drawable.image_loading_small);
			// The loading resource must be an AnimationDrawable for this cast, as in the splash
			// placeholder.
			loadingIndPDF = (AnimationDrawable) pdfImg.getDrawable();
			
			loadingIndPDF.start();
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					boolean downloaded = false;
					boolean failed = false;
					// This polls the stored status every 3 seconds until it reads
					// COMPLETE_DOWNLOAD or FAIL_DOWNLOAD. A DOWNLOADING status keeps it looping.
					// It runs on its own thread, so doInBackground returns at once; the row is
					// updated on the UI thread when this loop ends.
					while (!downloaded && !failed) {
						if (pdfPref.getPDFStatus(brochure.getId()) == COMPLETE_DOWNLOAD) {
							downloaded = true;
						} else if (pdfPref.getPDFStatus(brochure.getId()) == FAIL_DOWNLOAD) {
							failed = true;
						} else {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								Log.e("Error on sleep", String.valueOf(e.getMessage()));
							}
						}
					}
					final boolean complete = downloaded;
					// The view changes are posted to the main looper because this loop runs on a
					// plain thread that must not touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							loadingIndPDF.stop();
							pdfView.findViewById(R.id.imgV_pdfLoading).setVisibility(View.GONE);
							if (complete) {
								pdfView.findViewById(R.id.imgV_pdfMark).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			};
			new Thread(runnable).start();
			return null;
		}
		
		@Override
    	public void onPostExecute(Void result) {
			// The row is updated by the polling thread once the status settles.
		}
	}
	
	/**
	 * Sets a list's height to the sum of its items' measured heights plus the divider gaps, so it
	 * shows fully inside a ScrollView. Three items of 40 px with divider height 0 give 120.
	 * measure(0, 0) measures each item with an unspecified size. The adapter must be a
	 * ListviewSectionAdapter, or the cast throws.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	       ListviewSectionAdapter listAdapter = (ListviewSectionAdapter) listView.getAdapter(); 
	       if (listAdapter == null) {
	            return;
	        }

	        int totalHeight = 0;
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        }
	   
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Divider gaps are count - 1; with zero items and divider height 0, as populateDetails
	        // sets, the height is 0.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
	        listView.setLayoutParams(params); 
	    }
	
	/**
	 * Process-wide singleton that registers receivers and remembers them in a static list.
	 * unregisterReceiver calls the context only for receivers it registered itself, so an unknown
	 * receiver is ignored without the platform's IllegalArgumentException.
	 */
	public static class ReceiverManager {
	    private Context context;
	    /**
	     * Static list shared by every call; it records each registration made through this
	     * manager.
	     */
	    private static final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	    private static ReceiverManager ref;

	    private ReceiverManager(Context context){
	        this.context = context;
	    }

	    /**
	     * Keeps whichever context the first call passes; contexts from later calls are ignored.
	     */
	    public static synchronized ReceiverManager init(Context context) {
	        if(ref == null){
	            ref = new ReceiverManager(context);
	        }
	        return ref;
	    }

	    public Intent registerReceiver (BroadcastReceiver receiver, IntentFilter intentFilter) {
	        receivers.add(receiver);
	        // Returns the platform result, the current sticky broadcast for the filter if there is
	        // one, else null.
	        Intent x = context.registerReceiver(receiver, intentFilter);
	        return x;
	    }

	    public boolean isReceiverRegistered(BroadcastReceiver receiver) {
	        // Receivers do not override equals, so this compares by identity: only the same object
	        // counts as registered.
	        boolean registered = receivers.contains(receiver);
	        return registered;
	    }

	    public void unregisterReceiver (BroadcastReceiver receiver) {
	        if(isReceiverRegistered(receiver)){
	            receivers.remove(receiver);
	            context.unregisterReceiver(receiver);
	        }
	    }
	}
	
}
