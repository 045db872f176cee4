/*
 * Shows a project's site map image, which the user can zoom, and overlays point-of-interest
 * markers that open either a photo popup or an elevation-plan popup. onCreate loads the map, taken
 * from a local cached file when one exists and from the project's URL otherwise, into an ImageView
 * wrapped by a PhotoViewAttacher. A switch fetches the POIs through loadPOIData on first use and
 * then rebuilds the markers with loadPoints. Tapping a unit in an elevation plan calls
 * showUpdatePopup, which records selectedUnitPO and loads the client list for emailing floor
 * plans. The static PROJECT_PO must be assigned before this activity starts, because onCreate and
 * most handlers read it directly.
 */
package sg.eldaza.lpi.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.ElevationPlanEmailClientWithFrameAdapter;
import sg.eldaza.lpi.common.EmailUtil;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.MigrateNewProjSiteMapPopUpToNewProjSiteMap;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.ElevationPlanPopupView;
import sg.eldaza.lpi.component.ElevationPlanUpdateUnitPopupView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.KeyValue;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPO;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPopupPO;
import sg.eldaza.lpi.fragment.UpdateUnitRemarkHelper;
import sg.eldaza.lpi.photoview.PhotoViewAttacher;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class SiteMapEditorActivity extends BaseActivity implements ElevationPlanPopupView.ElevationPlanDelegate, ElevationPlanUpdateUnitPopupView.ElevationPlanUpdateUnitDelegate {

    DisplayImageOptions options;
    ImageLoader imgLoader = ImageLoader.getInstance();

    /**
     * Public static flag, shared across instances; nothing in this class reads or writes it.
     */
    public static boolean chkUpdate = false;
    /**
     * Static so other components can reach the current attacher; it is replaced whenever the
     * bitmap size or the marker list changes.
     */
    public static PhotoViewAttacher mAttacher;

    private ImageView sitemapImageView;

    private String projectId;
    private String priceTypeId;
    private Switch viewTouchPointSwitch;
    /**
     * Cached POIs from the server; stays null until the first successful fetch, and the switch
     * fetches again only while it is null or empty.
     */
    private List<NewProjectSiteMapPoiPopupPO> poiList;
    private List<NewProjectElevationPlanBlockPO> epBlocks;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Resolved by showUpdatePopup from PROJECT_PO's blocks, then read by the remark helper and the
     * floor-plan email, so those need a prior showUpdatePopup call.
     */
    private NewProjectElevationPlanUnitPO selectedUnitPO;
    private String currentBlk;

    private ElevationPlanEmailClientWithFrameAdapter emailClientAdapter;
    private ListView emailClientListView;
    private PhotoGalleryRelativeLayout galleryLayout;

    private CurrencyConverter selectedCurrencyConverter;
    private Date priceListDateUpdDate;
    private NewProjectAppointmentPO currentAppt;
    /**
     * Pixel size of the loaded site map bitmap; both stay 0 until the image load completes.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Marker views shared with PhotoViewAttacher; loadPoints clears and refills it before building
     * a new attacher.
     */
    private List<View> redMarkerViewList;
    private RelativeLayout photoEditorContainer;

    private ElevationPlanUpdateUnitPopupView updateUnitPopupView;

    /**
     * Stretches the ImageView's bitmap to exactly the parent's width and height, then sizes the
     * view to match.
     */
    private void scaleImage(ImageView view) {
        // Get bitmap from the ImageView.
        Bitmap bitmap = null;

        Drawable drawing = view.getDrawable();
        // Without a drawable there is nothing to scale; the cast below also assumes the drawable
        // is a BitmapDrawable.
        if (drawing == null) {
            return;
        }
        bitmap = ((BitmapDrawable) drawing).getBitmap();

        // Get current dimensions AND the desired bounding box
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bounding_x = ((View) view.getParent()).getWidth();
        int bounding_y = ((View) view.getParent()).getHeight();

        // Scale each axis separately so the image fills the parent's bounds.
        float xScale = ((float) bounding_x) / width;
        float yScale = ((float) bounding_y) / height;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);

        // Create a new bitmap and convert it to a format understood by the
        // ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = scaledBitmap.getWidth(); // re-use
        height = scaledBitmap.getHeight(); // re-use
        BitmapDrawable result = new BitmapDrawable(this.getApplicationContext().getResources(), scaledBitmap);

        // Apply the scaled bitmap
        view.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Holds this activity under a second name so anonymous callbacks can pass it to the client
     * adapter.
     */
    private SiteMapEditorActivity fragment = this;
    /**
     * Set by the caller before launch; onCreate reads its blocks, encrypted id and site map URL
     * without null checks.
     */
    public static MarketingCircleNewProjectProfilePO PROJECT_PO;

    protected SiteMapEditorActivity activity = this;

    public boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elevation_plan_site_map_editor);

        // Fade-in, disk-cached, RGB_565 display options for the image loader.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_loading).resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

        // The shared ImageLoader must be initialised before the loadImage call below.
        imgLoader.init(ImageLoaderConfiguration.createDefault(activity));

        // All of these extras are required; getExtras() returns null and this line throws if the
        // intent carries no extras.
        projectId = getIntent().getExtras().getString("projectId");
        priceTypeId = getIntent().getExtras().getString("priceTypeId");
        priceListDateUpdDate = (Date) getIntent().getExtras().get("priceListDateUpdDate");
        selectedCurrencyConverter = (CurrencyConverter) getIntent().getExtras().get("selectedCurrencyConverter");
        currentAppt = (NewProjectAppointmentPO) getIntent().getExtras().get("currentAppt");

        epBlocks = PROJECT_PO.getEpBlocks();

        findViewById(R.id.textView_galleryBack1).setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                finish();
            }
        });

        updateUnitPopupView = (ElevationPlanUpdateUnitPopupView) findViewById(R.id.relativeLayout_updatePopup);
        if (updateUnitPopupView != null) {
            // Click on grey area to close popup
            updateUnitPopupView.delegate = this;
            updateUnitPopupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closeUpdatePopUp();
                    return true;
                }
            });
        }

        galleryLayout = (PhotoGalleryRelativeLayout) findViewById(R.id.relativeLayout_photoGallery);

        sitemapImageView = (ImageView) findViewById(R.id.imageView_photo);

        // Cached elevation assets are kept under the app's external DCIM folder, in a subfolder
        // named by the project's encrypted id.
        final File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/projs" + File.separator + PROJECT_PO.getEncryptedId() + File.separator + "elevation");

        File file = new File(path, "image_0" + ".jpg");
        // The local copy wins when it exists; otherwise the image is fetched from the site map's
        // URL.
        String uri = file.exists() ? "file://" + file : PROJECT_PO.getSiteMap().getUrl();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.i("imagesize", displayMetrics.widthPixels + ", " + sitemapImageView.getHeight());

        imgLoader.loadImage(uri, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sitemapImageView.setImageBitmap(loadedImage);
                bitmapWidth = loadedImage.getWidth();
                bitmapHeight = loadedImage.getHeight();
                // Reads redMarkerViewList when the load finishes, by which time the list below has
                // been assigned.
                mAttacher = new PhotoViewAttacher(sitemapImageView, redMarkerViewList, bitmapWidth, bitmapHeight);

            }
        });

        redMarkerViewList = new ArrayList<>();
        // An attacher is attached right away so zooming works at once; at this point the bitmap
        // dimensions are still 0.
        mAttacher = new PhotoViewAttacher(sitemapImageView, redMarkerViewList, bitmapWidth, bitmapHeight);

        viewTouchPointSwitch = (Switch) findViewById(R.id.switch_touchPoint);
        viewTouchPointSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The first switch-on goes to the server; later toggles reuse the cached list
                    // and only rebuild the markers.
                    if (poiList == null || poiList.size() == 0) {
                        loadPOIData(true);
                    } else {
                        loadPoints();
                    }
                } else {
                    // Turning the switch off removes every marker and popup view but keeps
                    // poiList, so turning it back on needs no request.
                    clearPOI();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImageView's reference to the site map bitmap when the activity is torn
        // down.
        sitemapImageView.setImageDrawable(null);
    }

    /**
     * Undoes the visibility changes made by showUpdatePopup: the main content comes back and the
     * update form is hidden.
     */
    public void closeUpdatePopUp() {
        UIUtil.hideKeyboard(this);
        findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
        updateUnitPopupView.setVisibility(View.GONE);
    }

    /**
     * Renders the screen frame layout, map and overlays included, into a bitmap.
     */
    private Bitmap getScreenShot() {
        FrameLayout frame = (FrameLayout) this.findViewById(R.id.frameLayout_screen);
        Bitmap screenShot = ImageUtil.getBitmapFromView(this, frame);
        return screenShot;
    }

    @Override
    public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO, View cellView) {

        for (NewProjectElevationPlanBlockPO blockPO : PROJECT_PO.getEpBlocks()) {
            if (blockPO.getName().equals(unitPO.getBlock())) {
                for (NewProjectElevationPlanUnitPO unit : blockPO.getUnits()) {
                    if (unit.getStack().equals(unitPO.getStack()) && unit.getFloor().equals(unitPO.getFloor())) {
                        selectedUnitPO = unit;

                        // Stops only the unit loop; the block loop goes on, though only a block
                        // with the same name can match again.
                        break;
                    }
                }
            }
        }

        // If nothing matched on this call, selectedUnitPO keeps the value from an earlier call, or
        // stays null.
        List<String> specialIndList = selectedUnitPO.getSpecialSymbols();

        // The star icon is reset first and then shown only if one of the unit's special symbols is
        // "*".
        cellView.findViewById(R.id.imageView_starBuy).setVisibility(View.INVISIBLE);
        for (String specialInd : specialIndList) {
            if ("*".equals(specialInd)) {
                cellView.findViewById(R.id.imageView_starBuy).setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.relativelayout_content).setVisibility(View.GONE);

        emailClientListView = (ListView) findViewById(R.id.listview_emailClient);

        galleryLayout.setVisibility(View.GONE);
        // The form gets the full-access flag, so what it shows depends on hasAccess().
        updateUnitPopupView.doShowUpdatePopup(selectedUnitPO, PROJECT_PO, selectedCurrencyConverter, hasAccess(), currentAppt, this, cellView, priceTypeId);

        // Runs after the form is shown and emailClientListView is looked up, because the response
        // handler sets the adapter on that list.
        loadEmailClientListView();

    }

    /**
     * True only when the project's elevation-plan access entry has the full-access value; it
     * expects that entry to exist.
     */
    private boolean hasAccess() {
        KeyValue accessObj = PROJECT_PO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
        return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue());
    }

    /**
     * Sends the same POI request as loadPOIData with the progress bar always on, replaces poiList
     * with the response and redraws the markers.
     */
    private void reloadData() {
        String url = "http://www.property-app.example/mobile/ipad/loadNewProject.mobile4";
        SimpleRequestResponseTask reloadPriceListForProjectIdTask = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "poiList", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray poisJS = (JSONArray) json.get("poiList");
                poiList = new ArrayList<>();
                for (int i = 0; i < poisJS.length(); i++) {
                    JSONObject projectObj = poisJS.getJSONObject(i);
                    NewProjectSiteMapPoiPO poiPO = getJacksonObjMapper().readValue(projectObj.toString(), NewProjectSiteMapPoiPO.class);
                    NewProjectSiteMapPoiPopupPO popupPO = new NewProjectSiteMapPoiPopupPO();
                    MigrateNewProjSiteMapPopUpToNewProjSiteMap.setProjSiteMap(popupPO, poiPO);
                    poiList.add(popupPO);
                }
                loadPoints();
            }
        });
        reloadPriceListForProjectIdTask.execute();
    }

    /**
     * Empties the POI container, which removes the markers and the popups attached beside them.
     */
    private void clearPOI() {
        RelativeLayout photoContainer = (RelativeLayout) findViewById(R.id.relativeLayout_poiContainer);
        photoContainer.removeAllViews();
    }

    /**
     * Requests the project's POIs, converts each JSON entry into a popup-capable POI, replaces
     * poiList and then draws the markers.
     */
    private void loadPOIData(boolean showProgressBar) {
        String url = "http://www.property-app.example/mobile/ipad/loadNewProject.mobile4";
        SimpleRequestResponseTask reloadPriceListForProjectIdTask = new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), "poiList", showProgressBar, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray poisJS = (JSONArray) json.get("poiList");
                poiList = new ArrayList<>();
                for (int i = 0; i < poisJS.length(); i++) {
                    JSONObject projectObj = poisJS.getJSONObject(i);
                    // Each entry is bound with Jackson to the plain POI type and then copied into
                    // the popup subtype, which can hold a popup view.
                    NewProjectSiteMapPoiPO poiPO = getJacksonObjMapper().readValue(projectObj.toString(), NewProjectSiteMapPoiPO.class);
                    NewProjectSiteMapPoiPopupPO popupPO = new NewProjectSiteMapPoiPopupPO();
                    MigrateNewProjSiteMapPopUpToNewProjSiteMap.setProjSiteMap(popupPO, poiPO);
                    poiList.add(popupPO);
                }
                // Runs inside the response handler, so markers are drawn only after the list has
                // been fully rebuilt.
                loadPoints();
            }
        });
        reloadPriceListForProjectIdTask.execute();
    }

    /**
     * Inflates one marker per cached POI into the POI container, gives it a popup based on its
     * type, and hands the new markers to a fresh attacher.
     */
    private void loadPoints() {
        RelativeLayout relative = (RelativeLayout) findViewById(R.id.relativeLayout_poiContainer);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the tracking list is cleared here; the container's old views stay until clearPOI
        // runs.
        redMarkerViewList.clear();
        for (NewProjectSiteMapPoiPopupPO poiPO : poiList) {

            final View redMarkerView = inflater.inflate(R.layout.elevation_plan_touch_point_view, null);
            // The tag holds the POI so a marker can be traced back to its data.
            redMarkerView.setTag(poiPO);
            int markerSize = getResources().getDimensionPixelSize(R.dimen.siteMap_markerSize);
            relative.addView(redMarkerView, new ViewGroup.LayoutParams(markerSize, markerSize));

            // "P" markers open a photo selector and "E" markers open an elevation plan; markers of
            // any other type are still added but get no popup or touch action.
            if ("P".equals(poiPO.getType())) {
                setUpPhotoSelectorPopup(relative, inflater, poiPO, redMarkerView);
            } else if ("E".equals(poiPO.getType())) {
                setUpElevationPlanPopup(relative, inflater, poiPO, redMarkerView);
            }
            redMarkerViewList.add(redMarkerView);

        }

        // A new attacher is built so it receives the refreshed marker list with the current bitmap
        // size.
        mAttacher = new PhotoViewAttacher(sitemapImageView, redMarkerViewList, bitmapWidth, bitmapHeight);
    }

    /**
     * Adds a hidden elevation-plan popup for one POI and wires three actions: the marker shows the
     * plan, the corner handle resizes the popup, and a long press starts a drag.
     */
    private void setUpElevationPlanPopup(RelativeLayout relative, LayoutInflater inflater, NewProjectSiteMapPoiPopupPO poiPO, View redMarkerView) {
        final View elevationPopup = inflater.inflate(R.layout.elevation_plan_popup_view, null);
        elevationPopup.findViewById(R.id.expand_img).setBackgroundResource(R.drawable.expandable_blue_normal);
        // Starts at 300x350 pixels; the resize handler below treats 300 as its base size.
        relative.addView(elevationPopup, new ViewGroup.LayoutParams(300, 350));
        elevationPopup.setVisibility(View.GONE);

        final ElevationPlanPopupView popupView = (ElevationPlanPopupView) elevationPopup.findViewById(R.id.relativeLayout_epContainer);
        popupView.delegate = this;
        final String block = poiPO.getBlock();

        final String stack = poiPO.getStack();

        ((TextView) popupView.findViewById(R.id.textView_block)).setText("Block " + block + (StringUtil.isNullOrEmpty(stack) ? "" : ", Stack" + stack));

        final LinearLayout popupWindow = (LinearLayout) elevationPopup.findViewById(R.id.relativeLayout_epContainer);

        elevationPopup.findViewById(R.id.expand_img).setOnTouchListener(new View.OnTouchListener() {
            // Drag state for the resize handle, kept between touch events in the listener
            // instance.
            int orgX, orgY;
            int offsetX, offsetY;
            int orgWidth, orgHeight;
            float xValue, yValue;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Records where the finger went down and where the popup sits, so later moves
                    // are measured from these values.
                    case MotionEvent.ACTION_DOWN:

                        orgX = (int) event.getRawX();
                        orgY = (int) event.getRawY();

                        orgWidth = popupWindow.getRootView().getMeasuredWidth();
                        orgHeight = popupWindow.getRootView().getMeasuredHeight();

                        v.setBackgroundResource(R.drawable.expandable_blue_press);
                        // The pressed drawable is shown with extra top-left padding while the
                        // handle is held.
                        v.setPadding(64, 64, 0, 0);

                        Rect rectf = new Rect();
                        popupWindow.getLocalVisibleRect(rectf);
                        Log.i("rectPoints", rectf.width() + " width");
                        Log.i("rectPoints", rectf.height() + " height");
                        Log.i("rectPoints", rectf.left + " left");
                        Log.i("rectPoints", rectf.right + " right");
                        xValue = popupWindow.getX();
                        yValue = popupWindow.getY();
                        popupWindow.setX(xValue);
                        popupWindow.setY(yValue);

                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.expandable_blue_normal);
                        v.setPadding(64, 64, 3, 3);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Offset from the touch-down point in screen pixels.
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;

                        elevationPopup.getX();
                        elevationPopup.getY();
                        // New width and height are 300 plus the offset, with a floor of 200:
                        // dragging 100 px right gives 400, 50 px left gives 250, and 150 px left
                        // is held at 200.
                        int xVal = offsetX + 300 < 200 ? 200 : offsetX + 300;
                        int i = offsetY + 300 < 200 ? 200 : offsetY + 300;

                        // Resize the popup according to the drag offset.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(xVal, i);
                        // Margins come from the position recorded on touch-down, so the top-left
                        // corner stays fixed while the size changes.
                        params.leftMargin = (int) xValue;
                        params.topMargin = (int) yValue;
                        popupWindow.setLayoutParams(params);

                        break;

                    default:
                        break;
                }

                // Consumes every event so this view keeps receiving the move and up events of the
                // gesture.
                return true;
            }
        });

        elevationPopup.setVisibility(View.GONE);
        popupView.findViewById(R.id.textView_close).setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                elevationPopup.setVisibility(View.GONE);
            }
        });
        // Shows the plan for the POI's block, limited to its stack when one is given, then zooms
        // the map toward the marker.
        redMarkerView.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                for (NewProjectElevationPlanBlockPO blockPO : epBlocks) {
                    if (blockPO.getName().equals(block)) {
                        // Works on a copy with units so that stack filtering never alters the
                        // block list shared with PROJECT_PO.
                        NewProjectElevationPlanBlockPO newblockPO = new NewProjectElevationPlanBlockPO();
                        blockPO.copyToWithUnits(newblockPO);

                        // With no stack set, every unit of the block is shown.
                        if (!StringUtil.isNullOrEmpty(stack)) {
                            List<NewProjectElevationPlanUnitPO> units = newblockPO.getUnits();
                            List<NewProjectElevationPlanUnitPO> filteredUnits = new ArrayList<>();
                            for (NewProjectElevationPlanUnitPO unitPO : units) {
                                if (stack.equals(unitPO.getStack())) {
                                    filteredUnits.add(unitPO);
                                }
                            }
                            newblockPO.setUnits(filteredUnits);
                        }

                        popupView.showElevationPlan(newblockPO, priceListDateUpdDate, selectedCurrencyConverter, priceTypeId);
                        // Only the first block with a matching name is used.
                        break;
                    }
                }
                // The popup becomes visible even when no block matched, in which case it keeps
                // whatever it showed before.
                elevationPopup.setVisibility(View.VISIBLE);
                // Zooms to 1.75x at the marker's position within its parent.
                mAttacher.zoomTo((float) 1.75, v.getX(), v.getY());
            }
        });
        // Stores the popup on the POI so the data object refers to its view.
        poiPO.setPopupMenu(elevationPopup);

        elevationPopup.findViewById(R.id.relativeLayout_epContainer).setOnLongClickListener(new MyTouchListener());
        // Makes the whole POI container a drop target, so a dragged popup can be placed anywhere
        // in it.
        findViewById(R.id.relativeLayout_poiContainer).setOnDragListener(new MyDragListener());
    }

    /**
     * Adds a hidden 280x50 photo selector beside the marker; tapping the marker only shows it.
     */
    private void setUpPhotoSelectorPopup(RelativeLayout relative, LayoutInflater inflater, NewProjectSiteMapPoiPopupPO poiPO, View redMarkerView) {

        final View photoSelectorPopup = inflater.inflate(R.layout.elevation_plan_site_map_editor_photo_popup, null);
        relative.addView(photoSelectorPopup, new ViewGroup.LayoutParams(280, 50));
        photoSelectorPopup.setVisibility(View.GONE);
        initPhotoSelectorPopup(poiPO, photoSelectorPopup);

        poiPO.setPopupMenu(photoSelectorPopup);

        redMarkerView.setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                photoSelectorPopup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the photo selector's title, wires its close and photo actions, and makes its editor
     * area draggable inside the POI container.
     */
    private void initPhotoSelectorPopup(final NewProjectSiteMapPoiPO poiPO, final View photoSelectorPopup) {

        TextView blockTV = (TextView) photoSelectorPopup.findViewById(R.id.textView_block);
        // Records the block of the POI most recently set up, overwritten for each photo POI.
        currentBlk = poiPO.getBlock();
        blockTV.setText(poiPO.getName());

        photoSelectorPopup.findViewById(R.id.textView_close).setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                photoSelectorPopup.setVisibility(View.GONE);
            }
        });

        photoSelectorPopup.findViewById(R.id.textView_photo).setOnTouchListener(new OnTouchEffectInterface() {
            @Override
            public void doAction(View v) {
                // Each tap starts a new background load of that POI's photos.
                new ShowPhotoBitmapTask(poiPO).execute();
            }

        });

        // Keeps only the editor container of the last photo popup built.
        photoEditorContainer = (RelativeLayout) photoSelectorPopup.findViewById(R.id.relativeLayout_photoEditorContainer);
        photoEditorContainer.setTag("Photo Editor Container");
        photoSelectorPopup.findViewById(R.id.relativeLayout_photoEditorContainer).setOnLongClickListener(new MyTouchListener());
        findViewById(R.id.relativeLayout_poiContainer).setOnDragListener(new MyDragListener());
    }

    /**
     * Starts a drag with the pressed view itself as local state and hides it; MyDragListener shows
     * it again on drop.
     */
    private final class MyTouchListener implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            // The clip data is empty; the drop handler needs only the local state.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            v.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Handles drops on the POI container by moving the dragged view into it; the other drag events
     * are only logged.
     */
    class MyDragListener implements View.OnDragListener {

        Drawable enterShape = getResources().getDrawable(R.drawable.shape_droptarget);
        Drawable normalShape = getResources().getDrawable(R.drawable.shape);

        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d("DND", "Action is DragEvent.ACTION_DRAG_STARTED");
                    // Do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("DND", "Action is DragEvent.ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d("DND", "Action is DragEvent.ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d("DND", "ACTION_DROP event");

                    // Move the dragged view into the drop container, centred on the drop point
                    View viewP = (View) event.getLocalState();
                    ViewGroup ownerP = (ViewGroup) viewP.getParent();
                    // A view must leave its old parent before it can be added to another.
                    ownerP.removeView(viewP);

                    RelativeLayout containerP = (RelativeLayout) v;

                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    containerP.addView(viewP);
                    // Centres the view on the drop point: a 280x50 view dropped at (400, 300) is
                    // placed at (260, 275).
                    viewP.setX(x - viewP.getWidth() / 2);
                    viewP.setY(y - viewP.getHeight() / 2);
                    // Shows the view again, since it was hidden when the drag started.
                    viewP.setVisibility(View.VISIBLE);

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d("DND", "Action is DragEvent.ACTION_DRAG_ENDED");

                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.d("DND", "Action is DragEvent.ACTION_DRAG_LOCATION");
                default:
                    break;
            }
            // Returning true for every event, ACTION_DRAG_STARTED included, keeps this view
            // receiving the rest of the drag.
            return true;
        }
    }

    /**
     * Builds the POI request, sent with the plain project id from the intent and the logged-in
     * user's email.
     */
    public Map<String, String> populateRequestParameterMap() {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadPoiForSiteMap");
        parametersMap.put("newProjectId", projectId);
        parametersMap.put("username", UserPreference.getEmail(this));
        return parametersMap;
    }

    /**
     * Downloads every photo of one POI off the UI thread, then opens the gallery at the first
     * photo or reports that there are none.
     */
    private class ShowPhotoBitmapTask extends AsyncTask<Void, Void, Void> {

        private Bitmap[] photos;
        private NewProjectSiteMapPoiPO poiPO;

        public ShowPhotoBitmapTask(NewProjectSiteMapPoiPO poiPO) {
            super();
            this.poiPO = poiPO;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<NewProjectPhotoPO> photoList = poiPO.getPhotos();
            // With no photo list, photos stays null and onPostExecute shows the no-photo alert.
            if (photoList != null) {
                photos = new Bitmap[photoList.size()];
                int counter = 0;
                for (NewProjectPhotoPO photoPO : photoList) {
                    // Photos download one after another in list order, so gallery indices follow
                    // the POI's photo order.
                    photos[counter++] = ImageUtil.getBitmapFromURLWithoutScaleDown(SiteMapEditorActivity.this, photoPO.getUrl());
                }
                PhotoGalleryActivity.photos = photos;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideProgressDialog();

            // An empty list gives a zero-length array, which is also treated as having no photos.
            if (photos != null && photos.length > 0) {
                Intent intent = new Intent(SiteMapEditorActivity.this, PhotoGalleryActivity.class);
                intent.putExtra("photoIdx", 0);
                startActivity(intent);

            } else {
                UIUtil.getAlertDialog(SiteMapEditorActivity.this, "Info", "No Photo Available").show();
            }

        }

    }

    @Override
    void setViews() {
    }

    /**
     * The helper receives selectedUnitPO, the unit resolved by the last showUpdatePopup, together
     * with the screen frame and the project.
     */
    @Override
    public void showUpdateRemarkPopup(NewProjectElevationPlanUnitPO unitPO) {
        new UpdateUnitRemarkHelper(findViewById(R.id.frameLayout_screen), this, selectedUnitPO, PROJECT_PO);
    }

    /**
     * Emails the selected unit's floor-plan links to one client as HTML.
     */
    public void emailClientFloorPlan(NewProjectClientPO clientPO) {

        // For block "A", floor "05" and stack "12" the subject reads "Floor Plans for Block A,
        // Unit #05-12 of Project '…'".
        String subject = "Floor Plans for Block " + selectedUnitPO.getBlock() + ", Unit #" + selectedUnitPO.getFloor() + "-" + selectedUnitPO.getStack() + " of Project '" + PROJECT_PO.getProjectName() + "'";

        String content = "Unit Type: " + selectedUnitPO.getUnitType() + " (" + selectedUnitPO.getRoomType() + " - " + selectedUnitPO.getSize() + "sqft)<br/>";
        content += "<br/>";
        content += "Floorplans:<br/>";
        content += "<br/>";
        Log.e("HTML", content);
        List<NewProjectPhotoPO> floorPlans = getFloorPlansForUnit(selectedUnitPO);
        // Writes one link per floor-plan photo; with no unit type match the body has only its
        // header lines.
        if (floorPlans != null) for (NewProjectPhotoPO photoPO : floorPlans) {

            String url = "<a href='" + photoPO.getUrl() + "'>" + photoPO.getUrl() + "</a>";
            content += url;
            content += "<br/>";
        }

        EmailUtil.sendHTMLEmail(activity, clientPO.getEmail(), subject, content);
    }

    /**
     * Finds the floor plans of the project's unit type whose name equals the unit's type; returns
     * null when none matches, and the last match wins if several do.
     */
    private List<NewProjectPhotoPO> getFloorPlansForUnit(NewProjectElevationPlanUnitPO unitPO) {

        List<NewProjectElevationPlanUnitTypePO> epUnitTypes = PROJECT_PO.getEpUnitTypes();
        List<NewProjectPhotoPO> floorPlansPhotoList = null;
        for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
            if (unitTypePO.getName().equals(unitPO.getUnitType())) {
                floorPlansPhotoList = unitTypePO.getFloorPlans();
            }
        }
        return floorPlansPhotoList;

    }

    /**
     * Fetches the project's clients and shows them in the email list, building the adapter on the
     * first response and reusing it with new data afterwards.
     */
    private void loadEmailClientListView() {

        final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
        String url = "http://www.property-app.example/mobile/ipad/loadNewProject.mobile4";

        activity = this;
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "loadClients");
        // This request uses the project's encrypted id, while the POI request uses the projectId
        // extra.
        parametersMap.put("newProjectId", PROJECT_PO.getEncryptedId());
        parametersMap.put("username", UserPreference.getEmail(activity));
        SimpleRequestResponseTask loadClientTask = new SimpleRequestResponseTask(activity, url, parametersMap, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {
                JSONArray clientArray = json.getJSONArray("clients");

                // The handler reuses the same list object, so it is cleared before being refilled.
                clients.clear();
                for (int i = 0; i < clientArray.length(); i++) {
                    JSONObject clientObj = clientArray.getJSONObject(i);
                    NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
                    clients.add(clientPO);
                    // Logs by index, which matches because entries are added in array order after
                    // the clear.
                    Log.i("emailClients", String.valueOf(clients.get(i).getEmail()));

                }

                if (emailClientAdapter == null) {
                    // The adapter receives this activity as the floor-plan email handler, so a
                    // client chosen in the list can call emailClientFloorPlan.
                    emailClientAdapter = new ElevationPlanEmailClientWithFrameAdapter((BaseActivity) activity, clients, fragment);
                    emailClientListView.setAdapter(emailClientAdapter);
                    emailClientAdapter.notifyDataSetChanged();

                } else {
                    emailClientAdapter.setClients(clients);
                    emailClientAdapter.notifyDataSetChanged();
                }
            }
        });
        loadClientTask.execute();
    }

    @Override
    public void changeCellBackgroundForFilterOption() {
    }
}
