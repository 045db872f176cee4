package sg.eldaza.lpi.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.adapter.ElevationPlanEmailClientWithSiteMapFrameAdapter;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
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
import sg.eldaza.lpi.photoview.PhotoViewAttacher;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.ShowPopUpAsyncTaskForSiteMap;
import sg.eldaza.lpi.tasks.ShowPopUpAsyncTaskForSiteMapFragment;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * The site map inside the project screen, the in-activity twin of SiteMapEditorActivity. It shows
 * the cached site map image with zoom and pan; the touch-point switch loads the points of interest
 * ("P" opens the point's photos, "E" a small elevation plan of its block), and a unit tapped in such
 * a plan opens the unit update popup over a blurred copy of the screen, with the clients to email
 * the floor plans to. The project, appointment and price type are the ones the elevation plan left
 * on the activity.
 */
public class SiteMapFragment extends BaseFragment implements ElevationPlanPopupView.ElevationPlanDelegate,
		ElevationPlanUpdateUnitPopupView.ElevationPlanUpdateUnitDelegate {

	private ImageLoader imgLoader = ImageLoader.getInstance();
	private PhotoViewAttacher mAttacher;

	private View siteMapView;
	private ImageView sitemapImageView;
	private RelativeLayout poiContainer;
	private ElevationPlanUpdateUnitPopupView updateUnitPopupView;
	private PhotoGalleryRelativeLayout galleryLayout;
	private ListView emailClientListView;
	private ElevationPlanEmailClientWithSiteMapFrameAdapter emailClientAdapter;

	private List<NewProjectSiteMapPoiPopupPO> poiList;
	private List<View> redMarkerViewList = new ArrayList<View>();
	private NewProjectElevationPlanUnitPO selectedUnitPO;

	private String priceTypeId;
	private Date priceListDateUpdDate;
	private CurrencyConverter selectedCurrencyConverter;
	private NewProjectAppointmentPO currentAppt;

	private SiteMapFragment fragment = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity.hideProgressDialog();

		// The elevation plan keeps its project, appointment and price type on the activity.
		if (activity.projectPOAct != null) {
			projectPO = activity.projectPOAct;
		}
		// The unit popup publishes the project its updates answer with here (as for SiteMapEditorActivity).
		SiteMapEditorActivity.PROJECT_PO = projectPO;
		currentAppt = activity.currentApptAct;
		priceTypeId = ProjectInformationMainActivity.selectedPriceTypePO.getPriceTypeId();
		// Before the elevation plan has chosen one, the project's default price type.
		if (priceTypeId == null && ProjectInformationMainActivity.defaultPriceTypeId != null) {
			priceTypeId = ProjectInformationMainActivity.defaultPriceTypeId.getId();
		}

		List<NewProjectPhotoPO> priceList = projectPO.getPricelists();
		if (priceList != null && !priceList.isEmpty()) {
			priceListDateUpdDate = DateUtil.convert(priceList.get(0).getDateUpd(), "dd MMM yy HH:mm");
		}

		// Prices are shown in the project's base currency.
		for (CurrencyConverter cc : Constants.getCurrencyConverter()) {
			if (cc.getCurrencyShortName().equals(projectPO.getBaseCurrency())) {
				selectedCurrencyConverter = cc;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleViews(siteMapView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		siteMapView = inflater.inflate(R.layout.elevation_plan_site_map_editor, container, false);

		siteMapView.findViewById(R.id.textView_galleryBack1).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				activity.closePhotoGallery();
			}
		});

		updateUnitPopupView = (ElevationPlanUpdateUnitPopupView) siteMapView.findViewById(R.id.relativeLayout_updatePopup);
		updateUnitPopupView.delegate = this;
		// A touch on the area around the popup closes it.
		updateUnitPopupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeUpdatePopUp();
				return true;
			}
		});

		galleryLayout = (PhotoGalleryRelativeLayout) siteMapView.findViewById(R.id.relativeLayout_photoGallery);
		sitemapImageView = (ImageView) siteMapView.findViewById(R.id.imageView_photo);
		poiContainer = (RelativeLayout) siteMapView.findViewById(R.id.relativeLayout_poiContainer);
		poiContainer.setOnDragListener(new MyDragListener());

		// The site map saved with the project download, or the server's copy when it is missing.
		File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/projs" + File.separator
				+ projectPO.getEncryptedId() + File.separator + "elevation");
		File file = new File(path, "image_0" + ".jpg");
		String uri = "file://" + file;
		if (!file.exists() && projectPO.getSiteMap() != null) {
			uri = projectPO.getSiteMap().getUrl();
		}

		imgLoader.init(ImageLoaderConfiguration.createDefault(activity));
		imgLoader.loadImage(uri, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				sitemapImageView.setImageBitmap(loadedImage);
				mAttacher = new PhotoViewAttacher(sitemapImageView, redMarkerViewList, loadedImage.getWidth(),
						loadedImage.getHeight());
			}
		});

		((Switch) siteMapView.findViewById(R.id.switch_touchPoint))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							if (poiList == null || poiList.size() == 0) {
								loadPOIData(true);
							} else {
								loadPoints();
							}
						} else {
							clearPOI();
						}
					}
				});

		return siteMapView;
	}

	private void loadPOIData(boolean showProgressBar) {
		String url = "http://www.property-app.example/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadPoiForSiteMap");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));

		new SimpleRequestResponseTask(activity, url, parametersMap, "poiList", showProgressBar,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray poisJS = json.getJSONArray("poiList");
						poiList = new ArrayList<NewProjectSiteMapPoiPopupPO>();
						for (int i = 0; i < poisJS.length(); i++) {
							NewProjectSiteMapPoiPO poiPO = activity.getJacksonObjMapper().readValue(
									poisJS.getJSONObject(i).toString(), NewProjectSiteMapPoiPO.class);
							NewProjectSiteMapPoiPopupPO popupPO = new NewProjectSiteMapPoiPopupPO();
							MigrateNewProjSiteMapPopUpToNewProjSiteMap.setProjSiteMap(popupPO, poiPO);
							poiList.add(popupPO);
						}
						loadPoints();
					}
				}).execute();
	}

	private void clearPOI() {
		poiContainer.removeAllViews();
		redMarkerViewList.clear();
	}

	/**
	 * One marker per point, tagged with the point so the attacher keeps it over its place on the
	 * image, plus the point's popup.
	 */
	private void loadPoints() {
		clearPOI();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int markerSize = getResources().getDimensionPixelSize(R.dimen.siteMap_markerSize);

		for (NewProjectSiteMapPoiPopupPO poiPO : poiList) {
			View redMarkerView = inflater.inflate(R.layout.elevation_plan_touch_point_view, null);
			redMarkerView.setTag(poiPO);
			poiContainer.addView(redMarkerView, new ViewGroup.LayoutParams(markerSize, markerSize));

			if ("P".equals(poiPO.getType())) {
				setUpPhotoSelectorPopup(inflater, poiPO, redMarkerView);
			} else if ("E".equals(poiPO.getType())) {
				setUpElevationPlanPopup(inflater, poiPO, redMarkerView);
			}
			redMarkerViewList.add(redMarkerView);
		}
	}

	private void setUpElevationPlanPopup(LayoutInflater inflater, NewProjectSiteMapPoiPopupPO poiPO, View redMarkerView) {
		final View elevationPopup = inflater.inflate(R.layout.elevation_plan_popup_view, null);
		elevationPopup.findViewById(R.id.expand_img).setBackgroundResource(R.drawable.expandable_blue_normal);
		poiContainer.addView(elevationPopup, new ViewGroup.LayoutParams(300, 350));
		elevationPopup.setVisibility(View.GONE);

		final ElevationPlanPopupView popupView = (ElevationPlanPopupView) elevationPopup.findViewById(R.id.relativeLayout_epContainer);
		popupView.delegate = this;
		final String block = poiPO.getBlock();
		final String stack = poiPO.getStack();
		((TextView) popupView.findViewById(R.id.textView_block)).setText("Block " + block
				+ (StringUtil.isNullOrEmpty(stack) ? "" : ", Stack" + stack));

		final LinearLayout popupWindow = (LinearLayout) popupView;

		// Dragging the corner resizes the popup from its top-left corner.
		elevationPopup.findViewById(R.id.expand_img).setOnTouchListener(new View.OnTouchListener() {
			int orgX, orgY;
			float xValue, yValue;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					orgX = (int) event.getRawX();
					orgY = (int) event.getRawY();
					v.setBackgroundResource(R.drawable.expandable_blue_press);
					v.setPadding(64, 64, 0, 0);
					xValue = popupWindow.getX();
					yValue = popupWindow.getY();
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.expandable_blue_normal);
					v.setPadding(64, 64, 3, 3);
					break;
				case MotionEvent.ACTION_MOVE:
					int offsetX = (int) event.getRawX() - orgX;
					int offsetY = (int) event.getRawY() - orgY;
					int width = offsetX + 300 < 200 ? 200 : offsetX + 300;
					int height = offsetY + 300 < 200 ? 200 : offsetY + 300;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
					params.leftMargin = (int) xValue;
					params.topMargin = (int) yValue;
					popupWindow.setLayoutParams(params);
					break;
				default:
					break;
				}
				return true;
			}
		});

		popupView.findViewById(R.id.textView_close).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				elevationPopup.setVisibility(View.GONE);
			}
		});

		// The popup shows a copy of the point's block, narrowed to the point's stack when it has one.
		redMarkerView.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				for (NewProjectElevationPlanBlockPO blockPO : projectPO.getEpBlocks()) {
					if (blockPO.getName().equals(block)) {
						NewProjectElevationPlanBlockPO newblockPO = new NewProjectElevationPlanBlockPO();
						blockPO.copyToWithUnits(newblockPO);

						if (!StringUtil.isNullOrEmpty(stack)) {
							List<NewProjectElevationPlanUnitPO> filteredUnits = new ArrayList<NewProjectElevationPlanUnitPO>();
							for (NewProjectElevationPlanUnitPO unitPO : newblockPO.getUnits()) {
								if (stack.equals(unitPO.getStack())) {
									filteredUnits.add(unitPO);
								}
							}
							newblockPO.setUnits(filteredUnits);
						}

						popupView.showElevationPlan(newblockPO, priceListDateUpdDate, selectedCurrencyConverter, priceTypeId);
						break;
					}
				}
				elevationPopup.setVisibility(View.VISIBLE);
				if (mAttacher != null) {
					mAttacher.zoomTo((float) 1.75, v.getX(), v.getY());
				}
			}
		});
		poiPO.setPopupMenu(elevationPopup);

		popupView.setOnLongClickListener(new MyTouchListener());
	}

	private void setUpPhotoSelectorPopup(LayoutInflater inflater, final NewProjectSiteMapPoiPopupPO poiPO, View redMarkerView) {
		final View photoSelectorPopup = inflater.inflate(R.layout.elevation_plan_site_map_editor_photo_popup, null);
		poiContainer.addView(photoSelectorPopup, new ViewGroup.LayoutParams(280, 50));
		photoSelectorPopup.setVisibility(View.GONE);

		((TextView) photoSelectorPopup.findViewById(R.id.textView_block)).setText(poiPO.getName());

		photoSelectorPopup.findViewById(R.id.textView_close).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				photoSelectorPopup.setVisibility(View.GONE);
			}
		});

		photoSelectorPopup.findViewById(R.id.textView_photo).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				new ShowPhotoBitmapTask(poiPO).execute();
			}
		});

		photoSelectorPopup.findViewById(R.id.relativeLayout_photoEditorContainer).setOnLongClickListener(new MyTouchListener());
		poiPO.setPopupMenu(photoSelectorPopup);

		redMarkerView.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				photoSelectorPopup.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * A long press starts dragging the popup around the point container.
	 */
	private final class MyTouchListener implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			ClipData data = ClipData.newPlainText("", "");
			v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
			v.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	/**
	 * Moves the dragged view into the drop container, centred on the drop point.
	 */
	private class MyDragListener implements View.OnDragListener {
		public boolean onDrag(View v, DragEvent event) {
			if (event.getAction() == DragEvent.ACTION_DROP) {
				View viewP = (View) event.getLocalState();
				((ViewGroup) viewP.getParent()).removeView(viewP);
				RelativeLayout containerP = (RelativeLayout) v;
				containerP.addView(viewP);
				viewP.setX(event.getX() - viewP.getWidth() / 2);
				viewP.setY(event.getY() - viewP.getHeight() / 2);
				viewP.setVisibility(View.VISIBLE);
			}
			return true;
		}
	}

	/**
	 * Downloads the point's photos and opens them in the photo gallery.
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
			activity.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NewProjectPhotoPO> photoList = poiPO.getPhotos();
			if (photoList != null) {
				photos = new Bitmap[photoList.size()];
				int counter = 0;
				for (NewProjectPhotoPO photoPO : photoList) {
					photos[counter++] = ImageUtil.getBitmapFromURLWithoutScaleDown(activity, photoPO.getUrl());
				}
				PhotoGalleryActivity.photos = photos;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			activity.hideProgressDialog();

			if (photos != null && photos.length > 0) {
				Intent intent = new Intent(activity, PhotoGalleryActivity.class);
				intent.putExtra("photoIdx", 0);
				startActivity(intent);
			} else {
				UIUtil.getAlertDialog(activity, "Info", "No Photo Available").show();
			}
		}
	}

	/**
	 * A unit tapped in a point's elevation plan. The plan shows a copy of the block, so the
	 * project's own unit is looked up by block, stack and floor. The popup opens over a blurred copy
	 * of the screen.
	 */
	@Override
	public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO, final View cellView) {
		projectPO = SiteMapEditorActivity.PROJECT_PO;
		selectedUnitPO = unitPO;
		for (NewProjectElevationPlanBlockPO blockPO : projectPO.getEpBlocks()) {
			if (blockPO.getName().equals(unitPO.getBlock())) {
				for (NewProjectElevationPlanUnitPO unit : blockPO.getUnits()) {
					if (unit.getStack().equals(unitPO.getStack()) && unit.getFloor().equals(unitPO.getFloor())) {
						selectedUnitPO = unit;
						break;
					}
				}
			}
		}

		cellView.findViewById(R.id.imageView_starBuy).setVisibility(View.INVISIBLE);
		List<String> specialIndList = selectedUnitPO.getSpecialSymbols();
		if (specialIndList != null) {
			for (String specialInd : specialIndList) {
				if ("*".equals(specialInd)) {
					cellView.findViewById(R.id.imageView_starBuy).setVisibility(View.VISIBLE);
				}
			}
		}

		Bitmap screenShot = getScreenShot(activity, siteMapView);
		new ShowPopUpAsyncTaskForSiteMapFragment(activity, new ShowPopUpAsyncTaskForSiteMap.ShowPopUpCallbackInterface() {
			@Override
			public void popup(Bitmap blurredMap) {
				updateUnitPopupView.setBackground(new BitmapDrawable(getResources(), blurredMap));
				siteMapView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
				galleryLayout.setVisibility(View.GONE);
				emailClientListView = (ListView) siteMapView.findViewById(R.id.listview_emailClient);

				updateUnitPopupView.doShowUpdatePopupSiteMap(selectedUnitPO, projectPO, selectedCurrencyConverter, hasAccess(),
						currentAppt, fragment, cellView, priceTypeId);
				loadEmailClientListView();
			}
		}).execute(screenShot);
	}

	@Override
	public void changeCellBackgroundForFilterOption() {
	}

	public void closeUpdatePopUp() {
		UIUtil.hideKeyboard(activity);
		siteMapView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		updateUnitPopupView.setVisibility(View.GONE);
	}

	private boolean hasAccess() {
		KeyValue accessObj = projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
		return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue());
	}

	@Override
	public void showUpdateRemarkPopup(NewProjectElevationPlanUnitPO unitPO) {
		new UpdateUnitRemarkHelper(siteMapView.findViewById(R.id.frameLayout_screen), activity, selectedUnitPO, projectPO);
	}

	/**
	 * Opens a mail to the client listing the links to the selected unit's floor plans.
	 */
	public void emailClientFloorPlan(NewProjectClientPO clientPO) {
		String subject = "Floor Plans for Block " + selectedUnitPO.getBlock() + ", Unit #" + selectedUnitPO.getFloor() + "-"
				+ selectedUnitPO.getStack() + " of Project '" + projectPO.getProjectName() + "'";

		String content = "Unit Type: " + selectedUnitPO.getUnitType() + " (" + selectedUnitPO.getRoomType() + " - "
				+ selectedUnitPO.getSize() + "sqft)<br/>";
		content += "<br/>";
		content += "Floorplans:<br/>";
		content += "<br/>";

		List<NewProjectPhotoPO> floorPlans = getFloorPlansForUnit(selectedUnitPO);
		if (floorPlans != null) {
			for (NewProjectPhotoPO photoPO : floorPlans) {
				content += "<a href='" + photoPO.getUrl() + "'>" + photoPO.getUrl() + "</a>";
				content += "<br/>";
			}
		}

		EmailUtil.sendHTMLEmail(activity, clientPO.getEmail(), subject, content);
	}

	private List<NewProjectPhotoPO> getFloorPlansForUnit(NewProjectElevationPlanUnitPO unitPO) {
		List<NewProjectPhotoPO> floorPlansPhotoList = null;
		for (NewProjectElevationPlanUnitTypePO unitTypePO : projectPO.getEpUnitTypes()) {
			if (unitTypePO.getName().equals(unitPO.getUnitType())) {
				floorPlansPhotoList = unitTypePO.getFloorPlans();
			}
		}
		return floorPlansPhotoList;
	}

	private void loadEmailClientListView() {
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();
		String url = "http://www.property-app.example/mobile/ipad/loadNewProject.mobile4";

		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClients");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));

		new SimpleRequestResponseTask(activity, url, parametersMap, "clients",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray clientArray = json.getJSONArray("clients");
						for (int i = 0; i < clientArray.length(); i++) {
							clients.add(activity.getJacksonObjMapper().readValue(clientArray.getJSONObject(i).toString(),
									NewProjectClientPO.class));
						}

						if (emailClientAdapter == null) {
							emailClientAdapter = new ElevationPlanEmailClientWithSiteMapFrameAdapter(activity, clients, fragment);
							emailClientListView.setAdapter(emailClientAdapter);
						} else {
							emailClientAdapter.setClients(clients);
							emailClientListView.setAdapter(emailClientAdapter);
							emailClientAdapter.notifyDataSetChanged();
						}
					}
				}).execute();
	}
}
