/*
 * A popup panel that shows one elevation-plan unit and lets the user act on it: it displays
 * status, block, type, size, special symbols and price, and lets users with access change the
 * price, availability or special symbols, or record a client's interest. A host calls
 * doShowUpdatePopup (activity host) or doShowUpdatePopupSiteMap (fragment host); either call
 * stores the unit, project, currency converter and host, looks up the child views once through
 * initComponent, fills the views and ends with populateShowAllContainer. Every action goes through
 * updateUnitInformation, which posts the change to the server. The returned project replaces the
 * stored one, and refreshPopUp then finds the unit again, redraws its grid cell through
 * refreshCellView and reopens the popup through showUpdatePopup. Host-dependent calls use the
 * activity field when it is set and otherwise the static SiteMapFragment.activity. Floor-plan and
 * price-list bitmaps load in two AsyncTasks that share the isLoading flag.
 */
package sg.eldaza.lpi.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NameValuePO;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.domain.NewProjectSpecialIndPO;
import sg.eldaza.lpi.fragment.SiteMapFragment;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * Keeps all state in fields that are reused each time a unit is shown. The delegate methods it
 * implements are the filter recolouring near the end of the class and an empty two-argument
 * showUpdatePopup.
 */
public class ElevationPlanUpdateUnitPopupView extends RelativeLayout implements ElevationPlanPopupView.ElevationPlanDelegate {

	/**
	 * Callback through which the host opens the remark editor for the unit currently shown. The
	 * remarks button calls it.
	 */
	public interface ElevationPlanUpdateUnitDelegate {
		public void showUpdateRemarkPopup(NewProjectElevationPlanUnitPO unitPO);
	}
	
	private Context context;
	/**
	 * Must be assigned by the host before the remarks button is tapped, or the call through it
	 * throws a NullPointerException.
	 */
	public ElevationPlanUpdateUnitDelegate delegate;
	/**
	 * Chooses which of the unit's prices drives the main price text and its last-updated date.
	 */
	private String priceTypeId;
	
	private RelativeLayout updateContentContainer;
	private RelativeLayout updateContainer;
	private RelativeLayout showAllContainer;
	private TextView updateStatusAvailabliltyTextView;
	private TextView updateBlockTV;
	private TextView updateUnitTypeTV;
	private TextView updateLastUpdateDteTV;
	private TextView updateUpdatePriceTV;
	private TextView updateCancelUpdatePriceTV;
	private TextView updateSubmitUpdatePriceTV;
	private TextView updateUnitTextView;
	private TextView updateSizeTextView;
	private TextView updatePriceTV;
	private EditText updatePriceEt;
	private LinearLayout priceTypeRowContainer;
	private RelativeLayout updateUpdatePriceButtonRL;
	private RelativeLayout chooseClientRelativeLayout;
	private PhotoGalleryRelativeLayout galleryLayout;
	private ImageView updateStatusAvailabliltyImageView;
	private TextView updateViewFloorPlanTV;
	private TextView btnShowAll;
	private TextView showCurrencySign;
	private TextView updateViewRemarksTV;
	private TextView updateEmailFloorPlanTV;
	private TextView updateMarkSpecialTypeTV;
	private TextView doneSpecialIndPopup;
	private TextView updateViewPriceListTV;
	private TextView updateViewPriceListJoinAgencyTV;
	private Button btnShowAllBack;
	private TextView updateConfirmSaleTV;
	private TextView markSoldTV;
	private TextView markReservedTV;
	private TextView makeAvailableTV;
	private TextView showInterestTV;
	private TextView showInterestSpace;

	private LayoutInflater inflater;
	private LinearLayout specialIndPopUpLayout;
	private LinearLayout actionButtonsLayout;
	
	/**
	 * Visibilities saved when the price editor opens and put back when it is cancelled.
	 */
	private int updatePriceTVVisibility;
	private int updateViewPriceListTVVisibility;
	/**
	 * Used to place the choose-client panel just above the email button. The margin is read by a
	 * pre-draw listener set up in initComponent.
	 */
	private int emailButtonHeight;
	private int emailButtonMarginBottom;
	
	View view = null;
	private Bitmap blurBitMap;
	private Bitmap[] priceListBitmapsArray;
	private boolean screenDirty  = false;
	/**
	 * Shared by both bitmap tasks. A task that starts while another is loading cancels itself in
	 * onPreExecute.
	 */
	private boolean isLoading;
	/**
	 * True while the price editor is open. It stops a second tap from saving the editor's own GONE
	 * states over the visibilities saved by the first tap.
	 */
	private boolean isUpdatePriceShow = false;
	/**
	 * Set by both show methods. refreshPopUp only redraws when it is true.
	 */
	private boolean popUpIsShowed = false;
	/**
	 * Toggled on every show-or-hide of the special-type popup, so it must stay in step with that
	 * popup's visibility.
	 */
	private boolean markSpecialPopupShowed =false;
	private boolean chooseJoinAgencyShowed = false;
	/**
	 * Toggled by the email button. showUpdatePopup and the mark-special button reset it to false.
	 */
	private boolean showChooseClient= false;
	private boolean hasAccess;
	
	private MarketingCircleNewProjectProfilePO projectPO;
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	private View specialIndPopupV;
	private NewProjectAppointmentPO currentAppt;
	/**
	 * Rebuilt each time the special-type rows are rebuilt. The star-buy box comes first, then one
	 * box per project special type.
	 */
	private List<CheckBox> specialIndCheckBoxList;
	private CurrencyConverter selectedCurrencyConverter;
	/**
	 * Symbols chosen the last time the special-type popup was confirmed. The filter recolouring
	 * matches cells against them.
	 */
	private List<String> selectedSpecialIndList;
	
	/**
	 * Set only by doShowUpdatePopup. When it is null, host calls fall back to the fragment or to
	 * the static SiteMapFragment.activity.
	 */
	private SiteMapEditorActivity activity;
	private SiteMapFragment fragActivity;
	/**
	 * Filled with every unit type of the project when a floor plan is loaded. The filter
	 * recolouring reads it.
	 */
	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	private View cellView;
	private List<View> cellLayoutList;
	private NewProjectElevationPlanUnitPO updatedUnit;
	private boolean viewHasInit =false;
	private String selectedJoinAgencyCode;

	/**
	 * All three constructors only keep the context. Child views are looked up later, on the first
	 * show call, by initComponent.
	 */
	public ElevationPlanUpdateUnitPopupView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ElevationPlanUpdateUnitPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ElevationPlanUpdateUnitPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Rebuilds the show-all panel with one row per project price type. Each row shows the type
	 * name, the currency suffix, and, for the unit price with that type id, the converted price
	 * and its update date. A type the unit has no price for keeps the row's inflated text. It
	 * needs projectPO, selectedUnitPO and selectedCurrencyConverter set and initComponent already
	 * run. It also switches back to the main content panel.
	 */
	public void populateShowAllContainer(){
		LayoutInflater inflater = null;
		if(activity != null){
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}else{
			inflater = (LayoutInflater) SiteMapFragment.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		showAllContainer.setVisibility(View.GONE);
		updateContentContainer.setVisibility(View.VISIBLE);
		// Clears earlier rows so that repeated show calls don't stack duplicates.
		priceTypeRowContainer.removeAllViews();
		for(NewProjectPriceTypePO priceTypePO : projectPO.getPriceTypes()){
			final View priceTypeView = inflater.inflate(R.layout.show_all_price_type_row, null);
			TextView pirceTypeLabel = (TextView) priceTypeView.findViewById(R.id.priceType_label);
			TextView priceSignLabel = (TextView) priceTypeView.findViewById(R.id.priceSign_label);
			TextView tvLastUpdateDate = (TextView) priceTypeView.findViewById(R.id.tv_lastupdate_date);
			EditText pirceTypeText = (EditText) priceTypeView.findViewById(R.id.priceType_text);
			pirceTypeLabel.setText(priceTypePO.getPriceType());
			priceSignLabel.setText(selectedCurrencyConverter.getSuffix());
			// If several unit prices share this type id, the last one in the list decides the
			// row's text and date.
			for(NewProjectElevationPlanUnitPricePO price: selectedUnitPO.getPrices()){
				if(price.getPriceTypeId().equals(priceTypePO.getId()))
				{
					// Stored price times rate, rounded: "1200000" at rate 0.74 gives 888000.
					// parseInt throws NumberFormatException on commas or decimals.
					long convertPrice = Math.round(Integer.parseInt(price.getPrice()) * selectedCurrencyConverter.getRates());
					pirceTypeText.setText(NumberUtil.formatPriceCommaWithCurrencySymbol("",String.valueOf(convertPrice)));
					// The row's field carries its price object as its tag.
					pirceTypeText.setTag(price);
					tvLastUpdateDate.setText(" " + price.getPriceUpdDte()+ " ");
				}
			}
			// The field is disabled in both branches, so rows in this panel only display prices.
			if(updateUpdatePriceTV.getVisibility() ==View.VISIBLE){
				pirceTypeText.setEnabled(false);
			}else{
				pirceTypeText.setEnabled(false);
			}
			priceTypeRowContainer.addView(priceTypeView);
		}
		
	}
	
	/**
	 * Looks up every child view and installs every listener. viewHasInit is set first so the show
	 * methods call this only once. It reads projectPO at its end, so the show methods assign the
	 * project before calling it.
	 */
	private void initComponent(){
		viewHasInit =true;
		
		updateContentContainer = (RelativeLayout) findViewById(R.id.relativeLayout_updateContent);
		updateContainer = (RelativeLayout) findViewById(R.id.relativeLayout_updatePopup);
		// The show-all panel and its row container are searched inside their parent containers
		// rather than the whole popup.
		showAllContainer = (RelativeLayout) updateContainer.findViewById(R.id.relativelayout_showall_content);
		updateStatusAvailabliltyImageView = (ImageView) findViewById(R.id.imageView_statusAvailability);
		updateStatusAvailabliltyTextView = (TextView) findViewById(R.id.textView_statusAvailability);
		updateUnitTextView = (TextView) findViewById(R.id.textView_unit);
		updateSizeTextView = (TextView) findViewById(R.id.textView_size);
		updatePriceTV = (TextView) findViewById(R.id.textView_price);
		updateViewPriceListTV = (TextView) findViewById(R.id.textView_viewPriceList);
		updateViewPriceListJoinAgencyTV = (TextView) findViewById(R.id.textView_viewJoinAgency);
		updateBlockTV = (TextView) findViewById(R.id.textView_block);
		updateUnitTypeTV = (TextView) findViewById(R.id.textView_type);
		updateLastUpdateDteTV = (TextView) findViewById(R.id.textView_lastUpdated);
		updateUpdatePriceTV = (TextView) findViewById(R.id.textView_updatePrice);
		updatePriceEt = (EditText) findViewById(R.id.editText_updatePrice);
		updateUpdatePriceButtonRL = (RelativeLayout) findViewById(R.id.relativelayout_updatePrice);
		updateCancelUpdatePriceTV = (TextView) findViewById(R.id.textView_cancelUpdatePrice);
		updateSubmitUpdatePriceTV = (TextView) findViewById(R.id.textView_submitUpdatePrice);
		updateViewFloorPlanTV = (TextView) findViewById(R.id.textView_viewFloorPlan);
		chooseClientRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_chooseClient);
		priceTypeRowContainer = (LinearLayout) showAllContainer.findViewById(R.id.linearlayout_pricetype);
		btnShowAll = (TextView) updateContentContainer.findViewById(R.id.textView_showAll);
		btnShowAllBack = (Button) showAllContainer.findViewById(R.id.btn_showall_back);
		showCurrencySign = (TextView) updateContentContainer.findViewById(R.id.textview_showcurrencysign); 
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a non-null root attaches the special-type popup to the content container
		// and returns that root. So lookups through specialIndPopupV search the whole content
		// container, and plain findViewById on this view also finds the popup's check boxes.
		specialIndPopupV = inflater.inflate(R.layout.elevation_plan_special_ind_popup, updateContentContainer);
		doneSpecialIndPopup = (TextView) specialIndPopupV.findViewById(R.id.textView_doneSpecialIndPopup);
		updateEmailFloorPlanTV = (TextView) findViewById(R.id.textView_emailFloorPlan);
		showInterestSpace = (TextView) findViewById(R.id.space_interest);
		
		// The back button and the show-all button switch between the show-all panel and the main
		// content panel.
		btnShowAllBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllContainer.setVisibility(View.GONE);
				updateContentContainer.setVisibility(View.VISIBLE);
				
			}
		});
		btnShowAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllContainer.setVisibility(View.VISIBLE);
				updateContentContainer.setVisibility(View.GONE);
			}
		});
		updatePriceEt.addTextChangedListener(new NumberTextWatcher(updatePriceEt));
		// First tap saves the current visibility of the price text and the price-list link, then
		// swaps in the price editor with its submit button. Later taps do nothing until cancel
		// clears isUpdatePriceShow.
		updateUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				if(!isUpdatePriceShow){
					isUpdatePriceShow = true;
					updatePriceTVVisibility = updatePriceTV.getVisibility();
					updateViewPriceListTVVisibility = updateViewPriceListTV.getVisibility();
					
					updatePriceEt.setVisibility(View.VISIBLE);
					updatePriceTV.setVisibility(View.GONE);
					updateViewPriceListTV.setVisibility(View.GONE);
					updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
					updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
					updateSubmitUpdatePriceTV.setVisibility(View.VISIBLE);
					// updateConfirmSaleTV is looked up further down in this method. The listener
					// reads it only when tapped, by which time it is assigned.
					updateConfirmSaleTV.setVisibility(View.GONE);
				}
			}
		});
		
		// Restores the two saved visibilities and hides the editor and its whole button row. The
		// submit and confirm buttons inside the row keep whatever visibility they had.
		updateCancelUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				isUpdatePriceShow = false;
				updatePriceTV.setVisibility(updatePriceTVVisibility);
				updateViewPriceListTV.setVisibility(updateViewPriceListTVVisibility);
				updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
				hideChooseJoinAgencyContainer();
				updatePriceEt.setVisibility(View.GONE);
				updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);
			}
		});
		
		updateViewFloorPlanTV.setClickable(true);
		updateViewFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// The task gets the unit selected at tap time, so a later switch of unit doesn't
				// change which floor plans load.
				new PopulateFloorPlanBitmapTask(selectedUnitPO).execute(new Void[0]);
			}
		});
		
		updateViewRemarksTV = (TextView) findViewById(R.id.textView_viewRemarks);
		updateViewRemarksTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hideMarkSpecialIndPopup();
				delegate.showUpdateRemarkPopup(selectedUnitPO);
			}
		});
		
		updateMarkSpecialTypeTV = (TextView) findViewById(R.id.textView_markSpecialTypes);
		updateMarkSpecialTypeTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Closes the choose-client panel before toggling the special-type popup, so the
				// two never show together.
				showChooseClient = false; 
				showChooseClientPopup(showChooseClient);
				showSpecialTypePopup(v, false);
			}
		});
		
		chooseClientRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_chooseClient);
		
		updateEmailFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Each tap flips the choose-client panel between shown and hidden.
				showChooseClient = !showChooseClient; 
				showChooseClientPopup(showChooseClient);
			}
		});
		
		updateViewPriceListTV.setClickable(true);
		updateViewPriceListTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// The price list opens with inMainScreen false, the value the gallery is given in
				// onPostExecute.
				new PopulatePriceListBitmapTask(false).execute(new Void[0]);
			}
		});
		
		updateSubmitUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				
				if(activity != null){
					UIUtil.hideKeyboard(activity);
				}else{
					UIUtil.hideKeyboard(SiteMapFragment.activity);
				}
				String price = updatePriceEt.getText().toString();
				// The price goes to the server without grouping commas, so "1,250,000" is sent as
				// "1250000". Status, client and symbols are null, so only the price is sent.
				price = price.replace(",", "");
				updateUnitInformation(null, price, null, null);
			}
		});
		
		// Returning true consumes every touch on the content container, so taps on empty parts of
		// the popup don't reach views behind it.
		updateContentContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		actionButtonsLayout = (LinearLayout) findViewById(R.id.linearlayout_actionButtons);
		// The listener returns true so drawing goes ahead, and it stays registered. The bottom
		// margin is therefore re-read before every draw and is current when the choose-client
		// panel is placed.
		ViewTreeObserver actionButtonsVto = actionButtonsLayout.getViewTreeObserver();
		actionButtonsVto.addOnPreDrawListener(
			new ViewTreeObserver.OnPreDrawListener() {
			    @Override
			    public boolean onPreDraw() {
			    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionButtonsLayout.getLayoutParams();
			    	emailButtonMarginBottom =lp.bottomMargin;
			        return true;
			    }
		});
		
		updateConfirmSaleTV = (TextView) findViewById(R.id.textView_confirmSale);
		// Asks for confirmation. OK sends status "S" together with the price typed in the editor,
		// with commas removed. The neutral cancel button has no listener and only closes the
		// dialog.
		updateConfirmSaleTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				
				AlertDialog.Builder builder;
				if(activity != null){
					builder = UIUtil.getAlertDialogBuilder(activity);
				}else{
					builder = UIUtil.getAlertDialogBuilder(SiteMapFragment.activity);
				}
				builder
				.setMessage(R.string.elevationPlan_confirmSoldPrompt)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						String price = updatePriceEt.getText().toString();
						price = price.replace(",", "");
						updateUnitInformation("S", price, null, null);
					}
				})
				.setNeutralButton(context.getString(R.string.cancel), null)
				.create().show();
				
			}
		});
		
		markSoldTV = (TextView) findViewById(R.id.textView_markSold);
		// Opens the same editor as the update-price button but shows the confirm-sale button
		// instead of submit. The joint-agency view is shown only when the project has joint
		// agencies.
		markSoldTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				if(!isUpdatePriceShow){
					isUpdatePriceShow = true;
					updatePriceTVVisibility = updatePriceTV.getVisibility();
					updateViewPriceListTVVisibility = updateViewPriceListTV.getVisibility();
					
					updatePriceEt.setVisibility(View.VISIBLE);
					updatePriceTV.setVisibility(View.GONE);
					updateViewPriceListTV.setVisibility(View.GONE);
					
					if(projectPO.getJointAgencies() != null && !projectPO.getJointAgencies().isEmpty()){
						updateViewPriceListJoinAgencyTV.setVisibility(View.VISIBLE);
					}else{
						updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
					}
					updateSubmitUpdatePriceTV.setVisibility(View.GONE);
					updateConfirmSaleTV.setVisibility(View.VISIBLE);
					updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
				}
			}
		});
		
		showInterestTV = (TextView) findViewById(R.id.textView_showInterest);
		showInterestTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// Sends the current appointment's client id. doShowUpdatePopup shows this button
				// only when an appointment is present, so currentAppt is non-null whenever it can
				// be tapped.
				updateUnitInformation(null, null, currentAppt.getClient().getId(), null);
			}
		});
		
		markReservedTV = (TextView) findViewById(R.id.textView_markReserved);
		markReservedTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.getAlertDialogBuilder(context)
				.setMessage(R.string.elevationPlan_confirmReservedPrompt)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After confirmation only the availability "R" is sent; price, client and
						// symbols stay unchanged.
						updateUnitInformation("R", null, null, null);
					}
				}).setNeutralButton(context.getString(R.string.cancel), null)
				.create().show();
			}
		});
		
		makeAvailableTV = (TextView) findViewById(R.id.textView_makeAvailable);
		makeAvailableTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.getAlertDialogBuilder(context)
				.setMessage(R.string.elevationPlan_confirmAvailablePrompt)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After confirmation only the availability "A" is sent.
						updateUnitInformation("A", null, null, null);
					}
				}).setNeutralButton(context.getString(R.string.cancel), null)
				.create().show();
			}
		});
		
		populateJoinAgencyListView(projectPO.getJointAgencies());
	}
	
	/**
	 * Works out a position that centres popUpLayout above v. For example, a button at x 400 and
	 * 100 wide under a popup 300 wide gives x = 450 - 150 = 300. The status-bar height is
	 * subtracted from y only when the content view starts below the top of the window. The
	 * computed coordinates are only logged; the point returned is set to x 0, y 130.
	 */
	private Point getPopupLocation(View v, View popUpLayout){
		int []location = new int[2];
		v.getLocationOnScreen(location);
		int locationX = location[0];
		int buttonWidth = v.getWidth();
		int buttonCenterX = locationX + buttonWidth/2;
		int popupWidth = popUpLayout.getWidth();
		int xAxis = buttonCenterX - popupWidth/2;
		
		Point point = new Point();
		point.x = xAxis;
		
		int contentViewTop;
		if(activity != null){
			contentViewTop = activity.getWindow().findViewById(android.R.id.content).getTop();
		}else{
			// Without an activity host, the fragment's activity supplies the window.
			contentViewTop = fragActivity.getActivity().getWindow().findViewById(android.R.id.content).getTop();
		}
		int statusBar = 0;
		if(contentViewTop>0)
			statusBar = getStatusBarHeight();
		point.y = location[1] - popUpLayout.getHeight() - statusBar;
		Log.i("x/y", point.x + "/" + point.y);
		point.x = 0;
		point.y = 130;
		return point;
	}
	
	/**
	 * Reads the platform's status_bar_height dimension. It returns 0 when the resource isn't
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {		
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Handles confirmation of the special-type popup. It collects the chosen symbols, "*" for the
	 * star-buy box plus the tag of each checked row. It then rebuilds the legend and the check
	 * boxes from the unit's stored symbols and sends the chosen list to the server. Collecting
	 * must come first, because populateMarkSpecialIndDisplay resets and re-checks the boxes from
	 * the stored list. The new symbols appear once the server reply reopens the popup.
	 */
	private void handleDoneSpecialIndListener(){
		List<String> specialInds = new ArrayList<String>();
		NewProjectElevationPlanUnitPO unit = selectedUnitPO;
		// The field keeps the same list object, so it sees the symbols added below.
		selectedSpecialIndList = specialInds;
		CheckBox starBuyCB = (CheckBox)findViewById(R.id.checkBox_starBuy);
		if(starBuyCB.isChecked()){
			specialInds.add("*");
		}
		
		LinearLayout specialTypePopupContainer = (LinearLayout)findViewById(R.id.linearlayout_specialType);
		for(int i = 0; i < specialTypePopupContainer.getChildCount(); i++){
			View rowView = specialTypePopupContainer.getChildAt(i);
			CheckBox cb = (CheckBox)rowView.findViewById(R.id.checkBox_specialInd);
			if(cb.isChecked()){
				// A row's tag is its symbol, set when the rows are built in
				// populateSpecialTypeDisplay.
				specialInds.add(rowView.getTag().toString());
			}
		}
		
		((LinearLayout)findViewById(R.id.linearlayout_updateSpecialTypeContainer)).removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The legend is built from the symbols already stored on the unit, not from the boxes just
		// ticked.
		List<String> specialIndList = unit.getSpecialSymbols();
		if(specialIndList!=null){
			for(String specialInd: specialIndList){
				if("*".equals(specialInd)){
					findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.VISIBLE);
				}else{
					View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
					TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
					// Enlarges the legend symbol by half, so a 20-pixel box becomes 30.
					specialIndTV.getLayoutParams().height = (int)(specialIndTV.getLayoutParams().height*1.5 );
					specialIndTV.getLayoutParams().width = (int)(specialIndTV.getLayoutParams().width*1.5 );
					specialIndTV.setText(specialInd);
					((LinearLayout)findViewById(R.id.linearlayout_updateSpecialTypeContainer)).addView(specialIndView);
				} 
			}
		}
		populateMarkSpecialIndDisplay(specialIndList);
		// The whole chosen list is sent. An empty selection is sent as the JSON array "[]".
		updateUnitInformation(null, null, null, specialInds);
		// Sets a static flag on SiteMapEditorActivity after the request has been started.
		SiteMapEditorActivity.chkUpdate = true;
	}
	
	/**
	 * Finds the popup layout on first use, computes its position and sets its title. It installs a
	 * done listener each time, replacing the previous one, then toggles the popup.
	 */
	private void showSpecialTypePopup(View v, boolean isFilter){
		if(specialIndPopUpLayout==null){
			specialIndPopUpLayout = (LinearLayout) specialIndPopupV.findViewById(R.id.linearlayout_specialIndPopup);
		}
		Point point = getPopupLocation(v, specialIndPopUpLayout);
		TextView titleTV = (TextView) specialIndPopupV.findViewById(R.id.textView_specialIndTitle);
		titleTV.setText(R.string.elevationPlan_markSpecialType);
		doneSpecialIndPopup.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				handleDoneSpecialIndListener();
				markSpecialPopupShowed = false;
				// Done always hides the popup and resets the flag, so the next mark-special tap
				// shows it again.
				specialIndPopUpLayout.setVisibility(View.INVISIBLE);
			}
		});
		showMarkSpecialInd(point);
	}
	
	private void showMarkSpecialInd(Point p){
		specialIndPopUpLayout.setX(p.x);
		specialIndPopUpLayout.setY(p.y);
		showHideMarkSpecialIndPopup();
	}
	
	/**
	 * Flips the flag and matches the visibility to it, so a second mark-special tap before done
	 * hides the popup.
	 */
	private void showHideMarkSpecialIndPopup(){
		markSpecialPopupShowed = !markSpecialPopupShowed;
		if(markSpecialPopupShowed){
			specialIndPopUpLayout.setVisibility(View.VISIBLE);
		}else{
			specialIndPopUpLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows or hides the choose-client panel. Showing measures the email button with unspecified
	 * size specs and sets the panel's bottom margin to that height plus the captured margin. For
	 * example, 48 + 16 gives 64, which places the panel just above the button. The left and top
	 * margins become 0 and the right margin is kept.
	 */
	private void showChooseClientPopup(boolean show){
		hideMarkSpecialIndPopup();
		hideChooseJoinAgencyContainer();
		if(show){
			chooseClientRelativeLayout.setVisibility(View.VISIBLE);
			LayoutParams params = (LayoutParams) chooseClientRelativeLayout.getLayoutParams();
			updateEmailFloorPlanTV.measure(0, 0);
			emailButtonHeight = updateEmailFloorPlanTV.getMeasuredHeight();
			params.setMargins(0, 0, params.rightMargin, emailButtonHeight+emailButtonMarginBottom);
		}else{
			chooseClientRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	private void hideMarkSpecialIndPopup(){
	}
	
	private void hideChooseJoinAgencyContainer(){
	}
	
	/**
	 * Fragment-host counterpart of doShowUpdatePopup. It stores the fragment instead of the
	 * activity and leaves the activity field alone. It opens on the main content panel rather than
	 * the outer update container and builds the special-type rows with the fragment's inflater. It
	 * also fills the price editor from the formatted price text rather than from the unit's own
	 * price.
	 */
	@SuppressWarnings("deprecation")
	public void doShowUpdatePopupSiteMap(final NewProjectElevationPlanUnitPO unitPO,	final MarketingCircleNewProjectProfilePO _projectPO, CurrencyConverter selectedCurrencyConverter, boolean hasAccess, NewProjectAppointmentPO _currentAppt, SiteMapFragment siteMapFragment, View cellView,String priceTypeId){
		this.priceTypeId = priceTypeId;
		this.selectedUnitPO = unitPO;
		this.projectPO = _projectPO;
		this.currentAppt = _currentAppt;
		this.fragActivity = siteMapFragment;
		this.hasAccess = hasAccess;
		this.selectedCurrencyConverter = selectedCurrencyConverter;
		this.cellView = cellView;
		if(!viewHasInit){
			initComponent();
		}
		showAllContainer.setVisibility(View.GONE);
		updateContentContainer.setVisibility(View.VISIBLE);
		
		String priceListDateUpd = null;
		Date priceListDateUpdDate = null;
		// The first price-list photo's update time, in the "dd MMM yy HH:mm" form, is the date the
		// unit price is compared against below.
		List<NewProjectPhotoPO> priceList = this.projectPO.getPricelists();
		if(priceList != null && !priceList.isEmpty()){
			NewProjectPhotoPO photoPO = priceList.get(0);
			priceListDateUpd = photoPO.getDateUpd();
			priceListDateUpdDate = DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
		}
		
		this.popUpIsShowed = true;
		// The star-buy legend is hidden here, then made visible only if the unit's symbols include
		// "*".
		findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.linearlayout_updateSpecialTypeContainer)).removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		List<String> specialIndList = unitPO.getSpecialSymbols();
		findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.INVISIBLE);
		if(specialIndList!=null){
			for(String specialInd: specialIndList){
				if("*".equals(specialInd)){
					findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.VISIBLE);
				}else{
					View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
					TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
					specialIndTV.getLayoutParams().height = (int)(specialIndTV.getLayoutParams().height*1.5 );
					specialIndTV.getLayoutParams().width = (int)(specialIndTV.getLayoutParams().width*1.5 );
					specialIndTV.setText(specialInd);
					((LinearLayout)findViewById(R.id.linearlayout_updateSpecialTypeContainer)).addView(specialIndView);
				} 
			}
		}
		
		if(specialIndList == null || specialIndList.size() == 0){
			findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.INVISIBLE);
		}
		
		populateMarkSpecialIndSiteMapDisplay(specialIndList);
		updatePriceEt.setVisibility(View.GONE);
		updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);
		// The unit's availability code must be a key of UNIT_ICON_MAP; a missing key gives null,
		// and unboxing it throws.
		updateStatusAvailabliltyImageView.setImageResource(NewProjectElevationPlanUnitPO.UNIT_ICON_MAP.get(unitPO.getAvailability()));
		updateStatusAvailabliltyTextView.setText(NewProjectElevationPlanUnitPO.UNIT_MAP.get(unitPO.getAvailability()));
		// The unit label joins floor and stack, for example "#12-05".
		updateUnitTextView.setText("#"+unitPO.getFloor()+"-"+unitPO.getStack());
		updateSizeTextView.setText(unitPO.getSize()+" sqft");
		String priceDateUpd = null;
		List<NewProjectElevationPlanUnitPricePO> lstPriceTypes = unitPO.getPrices();
		// Takes the update date of the unit price whose type id matches priceTypeId. If several
		// match, the last one wins; if none match, the date stays null.
		for(int i=0; i<lstPriceTypes.size();i++){
			if(lstPriceTypes.get(i).getPriceTypeId().equals(priceTypeId)){
				priceDateUpd = lstPriceTypes.get(i).getPriceUpdDte();
			}
		}
		
		// The price is shown only when that date parses and is later than the price-list date, or
		// when there is no price-list date. A missing unit-price date, a date that fails to parse
		// while a price-list date exists, or a date not later than the price-list date means no
		// price is shown.
		boolean showPrice = false;
		if(priceDateUpd != null){
			Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
			if((priceUpdDate != null && priceListDateUpdDate == null) || (priceUpdDate != null && priceListDateUpdDate != null && priceUpdDate.after(priceListDateUpdDate)) || (priceUpdDate == null && priceListDateUpdDate == null)){
				showPrice = true;
			}
		}
		
		if(showPrice){
			updatePriceTV.setVisibility(View.VISIBLE);
			updateViewPriceListTV.setVisibility(View.GONE);
			btnShowAll.setVisibility(View.VISIBLE);
			showCurrencySign.setVisibility(View.VISIBLE);
			updateViewPriceListJoinAgencyTV.setVisibility(View.GONE);
			long convertedPrice = 0;
			List<NewProjectElevationPlanUnitPricePO> priceTypeLst = unitPO.getPrices();
			String price = null;
			String appendTxt = null;
			// A sold unit skips the price lookup, so price stays null and the text below becomes
			// "Not Available".
			if(!"S".equals(unitPO.getAvailability())){
				for(int i=0; i<priceTypeLst.size();i++){
					if(priceTypeLst.get(i).getPriceTypeId().equals(priceTypeId)){
						price = priceTypeLst.get(i).getPrice();
						convertedPrice = Math.round(Integer.parseInt(price) * selectedCurrencyConverter.getRates());
						// The price-type name is appended after a tab in parentheses, for example
						// "888,000\t (Standard)".
						appendTxt = "\t ("+priceTypeLst.get(i).getPriceType()+")";
					}
				}
				btnShowAll.setVisibility(View.VISIBLE);
			}
			else{
				btnShowAll.setVisibility(View.GONE);
			}
			
			if(price != null){
				showCurrencySign.setText(selectedCurrencyConverter.getSuffix());
				// Round-trips the price through int, which drops leading zeros ("0012" becomes
				// "12") and throws on any non-integer text.
				int priceInt = Integer.parseInt(price);
				price = String.valueOf(priceInt);
			}
			
			ColorStateList txtColor = getResources().getColorStateList(R.color.default_font_color);
			String priceText = StringUtil.isNullOrEmpty(price) ? "Not Available" : NumberUtil.formatPriceCommaWithCurrencySymbol("",String.valueOf(convertedPrice));
			updatePriceTV.setText(priceText);
			updatePriceTV.setTextColor(txtColor);
			if(appendTxt != null){
				updatePriceTV.append(appendTxt);
			}
			updatePriceEt.setText(StringUtil.isNullOrEmpty(priceText) ? "" : priceText);
			updateLastUpdateDteTV.setText(priceDateUpd == null ? "" :priceDateUpd); 
		}else if("S".equals(unitPO.getAvailability())){
			ColorStateList txtColor = getResources().getColorStateList(R.color.red);
			updateViewPriceListTV.setVisibility(View.GONE);
			btnShowAll.setVisibility(View.GONE);
			showCurrencySign.setVisibility(View.GONE);
			String priceVal = "";
			if("S".equals(unitPO.getAvailability())){
				priceVal = "Sold";
			}else{
				priceVal = "No Available";
			}
			updatePriceTV.setText(priceVal);
			updatePriceTV.setTextColor(txtColor);
			updatePriceTV.setVisibility(View.VISIBLE);
		}else{
			showCurrencySign.setVisibility(View.GONE);
			if(this.projectPO.getPricelists().size()>0){
				updateViewPriceListTV.setVisibility(View.VISIBLE);
				updatePriceTV.setVisibility(View.GONE);
			}else{
				updateViewPriceListTV.setVisibility(View.GONE);
				String price = !"S".equals(unitPO.getAvailability()) ? "No Available" : "Sold";
				updatePriceTV.setText(price);
				updatePriceTV.setVisibility(View.VISIBLE);
			}
			btnShowAll.setVisibility(View.GONE);
			updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
			// The last-updated field takes the price-list date in this case, which may be null.
			updateLastUpdateDteTV.setText(priceListDateUpd);
			updatePriceEt.setText("");
		}
		updateBlockTV.setText(unitPO.getBlock());
		updateUnitTypeTV.setText(unitPO.getUnitType()+" ("+unitPO.getRoomType()+")");
		
		// The interest button appears only with an appointment and an unsold unit. The spacer
		// takes its place otherwise.
		boolean isSold = "S".equals(unitPO.getAvailability());
		if(currentAppt != null){
			showInterestTV.setVisibility(isSold ? View.GONE : View.VISIBLE);
			showInterestSpace.setVisibility(isSold ? View.VISIBLE : View.GONE);
		}else{
			showInterestTV.setVisibility(View.GONE);
			showInterestSpace.setVisibility(View.VISIBLE);
		}
		
		updateViewRemarksTV.setVisibility(!hasAccess ? View.GONE : View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift between
		// sold and unsold units.
		updateUpdatePriceTV.setVisibility(isSold || !hasAccess ? View.INVISIBLE : View.VISIBLE);
		
		// Status buttons by availability: "S" offers make-available and reserve; "R" offers
		// make-available and sell; "A" offers reserve and sell. Any other code leaves the three
		// buttons as the previous unit left them.
		if("S".equals(unitPO.getAvailability())){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			// Only the sold case gives make-available a right margin, because reserve sits beside
			// it there.
			float margin = getResources().getDimension(R.dimen.elevationPlan_makeAvail_margin);
			lp.rightMargin =(int)margin;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.GONE);
		}else if("R".equals(unitPO.getAvailability())){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			lp.rightMargin = 0;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.GONE);
			markSoldTV.setVisibility(View.VISIBLE);
		}else if("A".equals(unitPO.getAvailability())){
			makeAvailableTV.setVisibility(View.GONE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.VISIBLE);
		}
		// Without edit rights the availability buttons stay hidden, whatever the unit's status.
		markSoldTV.setVisibility(!hasAccess ? View.GONE : markSoldTV.getVisibility());
		markReservedTV.setVisibility(!hasAccess ? View.GONE : markReservedTV.getVisibility());
		makeAvailableTV.setVisibility(!hasAccess ? View.GONE : makeAvailableTV.getVisibility());
		// The panel becomes visible before the show-all rows are filled; both happen on the same
		// call.
		this.setVisibility(View.VISIBLE);
		populateShowAllContainer();
	}
	
	/**
	 * Activity-host entry point, and the one showUpdatePopup uses to redraw after a server update.
	 * It stores every argument, including a possibly null activity, runs initComponent once, shows
	 * the outer update container and fills the views as the fragment variant does.
	 */
	@SuppressWarnings("deprecation")
	public void doShowUpdatePopup(final NewProjectElevationPlanUnitPO unitPO,	final MarketingCircleNewProjectProfilePO _projectPO, CurrencyConverter selectedCurrencyConverter, boolean hasAccess, NewProjectAppointmentPO _currentAppt, SiteMapEditorActivity siteMapActivity, View cellView, String priceTypeId){
		this.priceTypeId = priceTypeId;
		this.selectedUnitPO = unitPO;
		this.projectPO = _projectPO;
		this.currentAppt = _currentAppt;
		this.activity = siteMapActivity;
		this.hasAccess = hasAccess;
		this.selectedCurrencyConverter = selectedCurrencyConverter;
		this.cellView = cellView;
		if(!viewHasInit){
			initComponent();
		}
		// Makes the outer container visible. The show-all panel is reset later, by
		// populateShowAllContainer.
		updateContainer.setVisibility(View.VISIBLE);
		
		String priceListDateUpd = null;
		Date priceListDateUpdDate = null;
		// The first price list's update time is the reference date for deciding whether the unit
		// price is recent enough to show.
		List<NewProjectPhotoPO> priceList = this.projectPO.getPricelists();
		if(priceList != null && !priceList.isEmpty()){
			NewProjectPhotoPO photoPO = priceList.get(0);
			priceListDateUpd = photoPO.getDateUpd();
			priceListDateUpdDate = DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
		}
		
		this.popUpIsShowed = true;
		findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.linearlayout_updateSpecialTypeContainer)).removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Legend rows and the star-buy marker are rebuilt from this unit's stored symbols.
		List<String> specialIndList = unitPO.getSpecialSymbols();
		findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.INVISIBLE);
		if(specialIndList!=null){
			for(String specialInd: specialIndList){
				if("*".equals(specialInd)){
					findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.VISIBLE);
				}else{
					View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
					TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
					specialIndTV.getLayoutParams().height = (int)(specialIndTV.getLayoutParams().height*1.5 );
					specialIndTV.getLayoutParams().width = (int)(specialIndTV.getLayoutParams().width*1.5 );
					specialIndTV.setText(specialInd);
					((LinearLayout)findViewById(R.id.linearlayout_updateSpecialTypeContainer)).addView(specialIndView);
				} 
			}
		}
		
		if(specialIndList == null || specialIndList.size() == 0){
			findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.INVISIBLE);
		}
		
		// Rebuilds the special-type check boxes with the activity's inflater when one is set.
		populateMarkSpecialIndDisplay(specialIndList);
		updatePriceEt.setVisibility(View.GONE);
		updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE);
		updateStatusAvailabliltyImageView.setImageResource(NewProjectElevationPlanUnitPO.UNIT_ICON_MAP.get(unitPO.getAvailability()));
		updateStatusAvailabliltyTextView.setText(NewProjectElevationPlanUnitPO.UNIT_MAP.get(unitPO.getAvailability()));
		updateUnitTextView.setText("#"+unitPO.getFloor()+"-"+unitPO.getStack());
		updateSizeTextView.setText(unitPO.getSize()+" sqft");
		String priceDateUpd = null;
		List<NewProjectElevationPlanUnitPricePO> lstPriceTypes = unitPO.getPrices();
		// The update date of the last unit price matching priceTypeId, or null when none matches.
		for(int i=0; i<lstPriceTypes.size();i++){
			if(lstPriceTypes.get(i).getPriceTypeId().equals(priceTypeId)){
				priceDateUpd = lstPriceTypes.get(i).getPriceUpdDte();
			}
		}
		
		// Same rule as the fragment variant: the unit price must be dated after the price list, or
		// there must be no price-list date.
		boolean showPrice = false;
		if(priceDateUpd != null){
			Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
			if((priceUpdDate != null && priceListDateUpdDate == null) || (priceUpdDate != null && priceListDateUpdDate != null && priceUpdDate.after(priceListDateUpdDate)) || (priceUpdDate == null && priceListDateUpdDate == null)){
				showPrice = true;
			}
		}
		
		if(showPrice){
			updatePriceTV.setVisibility(View.VISIBLE);
			updateViewPriceListTV.setVisibility(View.GONE);
			btnShowAll.setVisibility(View.VISIBLE);
			showCurrencySign.setVisibility(View.VISIBLE);
			updateViewPriceListJoinAgencyTV.setVisibility(View.GONE);
			long convertedPrice = 0;
			List<NewProjectElevationPlanUnitPricePO> priceTypeLst = unitPO.getPrices();
			String price = null;
			String appendTxt = null;
			// Sold units keep price null, which yields "Not Available" and hides show-all.
			if(!"S".equals(unitPO.getAvailability())){
				for(int i=0; i<priceTypeLst.size();i++){
					if(priceTypeLst.get(i).getPriceTypeId().equals(priceTypeId)){
						price = priceTypeLst.get(i).getPrice();
						convertedPrice = Math.round(Integer.parseInt(price) * selectedCurrencyConverter.getRates());
						appendTxt = "\t ("+priceTypeLst.get(i).getPriceType()+")";
					}
				}
				btnShowAll.setVisibility(View.VISIBLE);
			}
			else{
				btnShowAll.setVisibility(View.GONE);
			}
			
			if(price != null){
				showCurrencySign.setText(selectedCurrencyConverter.getSuffix());
				int priceInt = Integer.parseInt(price);
				price = String.valueOf(priceInt);
			}
			
			ColorStateList txtColor = getResources().getColorStateList(R.color.default_font_color);
			String priceText = StringUtil.isNullOrEmpty(price) ? "Not Available" : NumberUtil.formatPriceCommaWithCurrencySymbol("",String.valueOf(convertedPrice));
			updatePriceTV.setText(priceText);
			updatePriceTV.setTextColor(txtColor);
			if(appendTxt != null){
				updatePriceTV.append(appendTxt);
			}
			// The editor is left empty when the unit's own price field is empty, even if a typed
			// price was found above.
			updatePriceEt.setText(StringUtil.isNullOrEmpty(unitPO.getPrice()) ? "" : priceText);
			updateLastUpdateDteTV.setText(priceDateUpd == null ? "" :priceDateUpd); 
		}else if("S".equals(unitPO.getAvailability())){
			ColorStateList txtColor = getResources().getColorStateList(R.color.red);
			updateViewPriceListTV.setVisibility(View.GONE);
			btnShowAll.setVisibility(View.GONE);
			showCurrencySign.setVisibility(View.GONE);
			String priceVal = "";
			if("S".equals(unitPO.getAvailability())){
				priceVal = "Sold";
			}else{
				priceVal = "No Available";
			}
			updatePriceTV.setText(priceVal);
			updatePriceTV.setTextColor(txtColor);
			updatePriceTV.setVisibility(View.VISIBLE);
		}else{
			showCurrencySign.setVisibility(View.GONE);
			if(this.projectPO.getPricelists().size()>0){
				updateViewPriceListTV.setVisibility(View.VISIBLE);
				updatePriceTV.setVisibility(View.GONE);
			}else{
				updateViewPriceListTV.setVisibility(View.GONE);
				String price = !"S".equals(unitPO.getAvailability()) ? "No Available" : "Sold";
				updatePriceTV.setText(price);
				updatePriceTV.setVisibility(View.VISIBLE);
			}
			btnShowAll.setVisibility(View.GONE);
			updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
			updateLastUpdateDteTV.setText(priceListDateUpd);
			updatePriceEt.setText("");
		}
		updateBlockTV.setText(unitPO.getBlock());
		updateUnitTypeTV.setText(unitPO.getUnitType()+" ("+unitPO.getRoomType()+")");
		
		// Sold units hide the interest button but keep the spacer.
		boolean isSold = "S".equals(unitPO.getAvailability());
		if(currentAppt != null){
			showInterestTV.setVisibility(isSold ? View.GONE : View.VISIBLE);
			showInterestSpace.setVisibility(isSold ? View.VISIBLE : View.GONE);
		}else{
			showInterestTV.setVisibility(View.GONE);
			showInterestSpace.setVisibility(View.VISIBLE);
		}
		
		updateViewRemarksTV.setVisibility(!hasAccess ? View.GONE : View.VISIBLE);
		updateUpdatePriceTV.setVisibility(isSold || !hasAccess ? View.INVISIBLE : View.VISIBLE);
		
		// Chooses which status changes are offered. A status other than "S", "R" or "A" leaves the
		// earlier visibilities in place.
		if("S".equals(unitPO.getAvailability())){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			float margin = getResources().getDimension(R.dimen.elevationPlan_makeAvail_margin);
			lp.rightMargin =(int)margin;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.GONE);
		}else if("R".equals(unitPO.getAvailability())){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			lp.rightMargin = 0;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.GONE);
			markSoldTV.setVisibility(View.VISIBLE);
		}else if("A".equals(unitPO.getAvailability())){
			makeAvailableTV.setVisibility(View.GONE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.VISIBLE);
		}
		// Without edit rights the availability buttons stay hidden, whatever the unit's status.
		markSoldTV.setVisibility(!hasAccess ? View.GONE : markSoldTV.getVisibility());
		markReservedTV.setVisibility(!hasAccess ? View.GONE : markReservedTV.getVisibility());
		makeAvailableTV.setVisibility(!hasAccess ? View.GONE : makeAvailableTV.getVisibility());
		this.setVisibility(View.VISIBLE);
		populateShowAllContainer();
	}
	
	/**
	 * Rebuilds the special-type rows from the project's types, unticks all boxes, attaches the
	 * two-box limit, then ticks the boxes for the given symbols ("*" ticks star buy). Because the
	 * limit is attached before the ticking, it applies here too. For example, a unit stored with
	 * "*", "A" and "B" shows star buy and "A" ticked, while "B" is ticked and then at once
	 * unticked as the third box.
	 */
	private void populateMarkSpecialIndDisplay(List<String> specialIndList){
		populateSpecialTypeDisplay(projectPO.getSpecialInds());
		resetSpecialIndCheckBox();
		setSpecialIndCheckBoxListener(false);
		LinearLayout specialTypePopupContainer = (LinearLayout)specialIndPopupV.findViewById(R.id.linearlayout_specialType);
		CheckBox starBuyCB = (CheckBox)findViewById(R.id.checkBox_starBuy);
		if(specialIndList!=null){
			for(String specialInd: specialIndList){
				if("*".equals(specialInd)){
					starBuyCB.setChecked(true);
					continue;
				}
				for(int i = 0; i < specialTypePopupContainer.getChildCount(); i++){
					View rowView = specialTypePopupContainer.getChildAt(i);
					// Matches the symbol against each row's tag. A symbol with no project row is
					// skipped.
					if(rowView.getTag().equals(specialInd)){
						CheckBox cb = (CheckBox)rowView.findViewById(R.id.checkBox_specialInd);
						cb.setChecked(true);
					} 
				}
			}
		}
		// Hides the star-buy legend when the unit has no symbols at all.
		if(specialIndList == null || specialIndList.size() == 0){
			findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Same steps as populateMarkSpecialIndDisplay but builds the rows with the fragment's
	 * inflater.
	 */
	private void populateMarkSpecialIndSiteMapDisplay(List<String> specialIndList){
		populateSpecialTypeSiteMapDisplay(projectPO.getSpecialInds());
		resetSpecialIndCheckBox();
		setSpecialIndCheckBoxListener(false);
		LinearLayout specialTypePopupContainer = (LinearLayout)specialIndPopupV.findViewById(R.id.linearlayout_specialType);
		CheckBox starBuyCB = (CheckBox)findViewById(R.id.checkBox_starBuy);
		if(specialIndList!=null){
			for(String specialInd: specialIndList){
				if("*".equals(specialInd)){
					starBuyCB.setChecked(true);
					continue;
				}
				for(int i = 0; i < specialTypePopupContainer.getChildCount(); i++){
					View rowView = specialTypePopupContainer.getChildAt(i);
					if(rowView.getTag().equals(specialInd)){
						CheckBox cb = (CheckBox)rowView.findViewById(R.id.checkBox_specialInd);
						cb.setChecked(true);
					} 
				}
			}
		}
		if(specialIndList == null || specialIndList.size() == 0){
			findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds one check-box row per project special type, using the fragment's activity for
	 * inflation, so fragActivity must be set. The row view and its box are both tagged with the
	 * symbol.
	 */
	private void populateSpecialTypeSiteMapDisplay(List<NewProjectSpecialIndPO> specialInds){
		LinearLayout specialTypePopupContainer = (LinearLayout)specialIndPopupV.findViewById(R.id.linearlayout_specialType);
		// Removes the previous rows so rows don't pile up across shows.
		if(specialTypePopupContainer.getChildCount() > 0){
			specialTypePopupContainer.removeAllViews();
		}
		
		LayoutInflater inflater = (LayoutInflater) fragActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		specialIndCheckBoxList = new ArrayList<CheckBox>();
		CheckBox starBuyCb = (CheckBox)specialIndPopupV.findViewById(R.id.checkBox_starBuy);
		// The star-buy box is tagged "*" and placed first in the list, so it counts toward the
		// limit on ticked boxes.
		starBuyCb.setTag("*");
		specialIndCheckBoxList.add(starBuyCb);
		for(NewProjectSpecialIndPO specialInd: specialInds){
			View specialIndRowView = inflater.inflate(R.layout.elevation_plan_special_ind_popup_row, null);
			TextView specialIndSymbolTV = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndSymbol);
			TextView specialIndNameTV = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndName);
			specialIndSymbolTV.setText(specialInd.getSymbol());
			specialIndNameTV.setText(specialInd.getName());
			specialIndRowView.setTag(specialInd.getSymbol());
			CheckBox specialIndCB = (CheckBox)specialIndRowView.findViewById(R.id.checkBox_specialInd);
			specialIndCB.setTag(specialInd.getSymbol());
			specialIndCheckBoxList.add(specialIndCB);
			specialTypePopupContainer.addView(specialIndRowView);
		}
	}
	
	/**
	 * Same as the site-map variant, except that the inflater comes from the activity when one is
	 * set and from the fragment otherwise.
	 */
	private void populateSpecialTypeDisplay(List<NewProjectSpecialIndPO> specialInds){
		LinearLayout specialTypePopupContainer = (LinearLayout)specialIndPopupV.findViewById(R.id.linearlayout_specialType);
		if(specialTypePopupContainer.getChildCount() > 0){
			specialTypePopupContainer.removeAllViews();
		}
		
		LayoutInflater inflater = null;
		if(activity != null){
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}else{
			inflater = (LayoutInflater) fragActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		specialIndCheckBoxList = new ArrayList<CheckBox>();
		CheckBox starBuyCb = (CheckBox)specialIndPopupV.findViewById(R.id.checkBox_starBuy);
		starBuyCb.setTag("*");
		specialIndCheckBoxList.add(starBuyCb);
		for(NewProjectSpecialIndPO specialInd: specialInds){
			View specialIndRowView = inflater.inflate(R.layout.elevation_plan_special_ind_popup_row, null);
			TextView specialIndSymbolTV = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndSymbol);
			TextView specialIndNameTV = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndName);
			specialIndSymbolTV.setText(specialInd.getSymbol());
			specialIndNameTV.setText(specialInd.getName());
			specialIndRowView.setTag(specialInd.getSymbol());
			CheckBox specialIndCB = (CheckBox)specialIndRowView.findViewById(R.id.checkBox_specialInd);
			specialIndCB.setTag(specialInd.getSymbol());
			specialIndCheckBoxList.add(specialIndCB);
			specialTypePopupContainer.addView(specialIndRowView);
		}
	}
	
	/**
	 * Unticks star buy and every row box. Unticking never triggers the limit, which acts only on
	 * ticking.
	 */
	private void resetSpecialIndCheckBox(){
		LinearLayout specialTypePopupContainer = (LinearLayout)specialIndPopupV.findViewById(R.id.linearlayout_specialType);
		CheckBox starBuyCB = (CheckBox)findViewById(R.id.checkBox_starBuy);
		starBuyCB.setChecked(false);
		for(int i = 0; i < specialTypePopupContainer.getChildCount(); i++){
			View rowView = specialTypePopupContainer.getChildAt(i);
			CheckBox cb = (CheckBox)rowView.findViewById(R.id.checkBox_specialInd);
			cb.setChecked(false);
		}
	}
	
	/**
	 * With forFilter true, listeners are removed. Otherwise each box gets a listener that counts
	 * the ticked boxes, star buy included, after a box is ticked and unticks it again when the
	 * count passes 2. For example, with star buy and "A" ticked, ticking "B" gives 3, so "B" is
	 * unticked.
	 */
	private void setSpecialIndCheckBoxListener(boolean forFilter){
		for(final CheckBox cb: specialIndCheckBoxList){
			if(forFilter){
				cb.setOnCheckedChangeListener(null);
			}else{
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							// At most two special types may be checked at once
							int totalChecked = 0;
							for(CheckBox checkBox: specialIndCheckBoxList){
								if(checkBox.isChecked()){
									totalChecked++;
								}
							}
							if(totalChecked > 2){
								cb.setChecked(false);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Returns the first project unit type whose name equals the unit's type, or null when none
	 * does. The floor-plan task reads its plan count from it.
	 */
	private NewProjectElevationPlanUnitTypePO getElevationPlanUnit(NewProjectElevationPlanUnitPO unitPO){
		List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();
		for(NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes){
			if(unitTypePO.getName().equals(unitPO.getUnitType())){
				return unitTypePO;
			}
		}
		return null;
	}
	
	/**
	 * Loads the unit type's floor-plan bitmaps off the main thread and opens PhotoGalleryActivity
	 * on them. It shows a progress dialog meanwhile, or an info dialog when there is nothing to
	 * show.
	 */
	private class PopulateFloorPlanBitmapTask extends AsyncTask<Void, Void, Void> {
		private NewProjectElevationPlanUnitPO unitPO;
		private Bitmap[] photos;

		public PopulateFloorPlanBitmapTask(NewProjectElevationPlanUnitPO unitPO) {
			this.unitPO = unitPO;
		}
		
		@Override
		protected void onPreExecute() {
			// If another load is running, the task cancels itself. A cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so only the running task clears isLoading.
			if (!isLoading) {
				if(activity != null){
					activity.showProgressDialog();
				}else{
					SiteMapFragment.activity.showProgressDialog();
				}
				isLoading = true;
			} else {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NewProjectPhotoPO> floorPlansPhotoList = getFloorPlansForUnit(unitPO);
			// Whenever the floor-plan list below is non-null, some type matched the name, so this
			// lookup also finds a type and its floor-plan count is available.
			NewProjectElevationPlanUnitTypePO elevationPlanUnit = getElevationPlanUnit(unitPO);
			if (floorPlansPhotoList != null) {
				photos = new Bitmap[floorPlansPhotoList.size()];
				int counter = 0;
				for (NewProjectPhotoPO photoPO : floorPlansPhotoList) {
					if(activity != null){
						// Each bitmap is read from the app's external DCIM directory by photo
						// type, photo id, the project's encrypted id and the number of floor plans
						// of the type.
						photos[counter++] = JSONCache.getFloorPlanFromFile(
								activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), 
								photoPO.getType(), photoPO.getId(), 
								projectPO.getEncryptedId(),
								elevationPlanUnit.getFloorPlans().size());
					}else{
						photos[counter++] = JSONCache.getFloorPlanFromFile(
								SiteMapFragment.activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), 
								photoPO.getType(), photoPO.getId(), 
								projectPO.getEncryptedId(),
								elevationPlanUnit.getFloorPlans().size());
					}
				}
				// The bitmaps go to the gallery through a static field, set before onPostExecute
				// starts the activity.
				PhotoGalleryActivity.photos = photos;
				return null;
			}else{
				return null;
			}
		}
		
		/**
		 * Returns the floor plans of the last unit type whose name matches, or null when none
		 * matches.
		 */
		private List<NewProjectPhotoPO> getFloorPlansForUnit(NewProjectElevationPlanUnitPO unitPO){
			List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();
			// A side effect: all project unit types become the filter's selected types.
			selectedUnitTypes = projectPO.getEpUnitTypes();
			List<NewProjectPhotoPO> floorPlansPhotoList = null;
			for(NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes){
				if(unitTypePO.getName().equals(unitPO.getUnitType())){
					floorPlansPhotoList = unitTypePO.getFloorPlans();
				}
			}
			return floorPlansPhotoList;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(activity != null){
				activity.hideProgressDialog();
			}else{
				SiteMapFragment.activity.hideProgressDialog();
			}
			isLoading = false;
			// The gallery opens only when at least one floor plan was read. The description reads
			// like "Unit Type: B1 (2BR - 861sqft)", and the gallery starts at the first photo.
			if(photos != null && photos.length > 0)
			{String desc = "Unit Type: "+ selectedUnitPO.getUnitType()+ " ("+ selectedUnitPO.getRoomType()+ " - "+ selectedUnitPO.getSize()+ "sqft)";
				Intent intent;
				if(activity != null){
					intent = new Intent(activity, PhotoGalleryActivity.class);
				}else{
					intent = new Intent(SiteMapFragment.activity, PhotoGalleryActivity.class);
				}
				intent.putExtra("photoIdx", 0);
				intent.putExtra("description", desc);
				context.startActivity(intent);
				hideMarkSpecialIndPopup();
			}else{
				// No matching unit type, or an empty plan list, gives an info dialog instead.
				if(activity != null){
					UIUtil.getAlertDialog(activity, "Info", "No Floor Plan Available").show();
				}else{
					UIUtil.getAlertDialog(SiteMapFragment.activity, "Info", "No Floor Plan Available").show();
				}
			}
		}
	}
	
	/**
	 * Hides the in-screen gallery if the price-list task has found it; before that, galleryLayout
	 * is null.
	 */
	public void hideGalleryLayout() {
		if(galleryLayout != null){
			galleryLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads every project price-list bitmap off the main thread, then shows them in the in-screen
	 * gallery found in the host's frameLayout_screen. The project's price-list list must be
	 * non-null.
	 */
	private class PopulatePriceListBitmapTask extends AsyncTask<Void, Void, Void> {
		private boolean inMainScreen = false;

		public PopulatePriceListBitmapTask(boolean inMainScreen) {
			this.inMainScreen = inMainScreen;
		}

		@Override
		protected void onPreExecute() {
			if (!isLoading) {
				if(activity != null){
					activity.showProgressDialog();
				}else{
					SiteMapFragment.activity.showProgressDialog();
				}
				isLoading = true;
			} else {
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();
			priceListBitmapsArray = new Bitmap[pricelists.size()];
			int counter = 0;
			for(NewProjectPhotoPO pricePhotoPO: pricelists){
				// Reads from the context's external DCIM directory whichever host is active, using
				// the project's encrypted id and the photo id.
				priceListBitmapsArray[counter++] = JSONCache.getPriceListsFromFile(context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
						projectPO.getEncryptedId(), pricePhotoPO.getId());
			}
			// The gallery reads the bitmaps from this static field, filled before onPostExecute
			// shows it.
			PhotoGalleryRelativeLayout.photos = priceListBitmapsArray;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(activity != null){
				activity.hideProgressDialog();
			}else{
				SiteMapFragment.activity.hideProgressDialog();
			}
			isLoading = false;
			if(activity != null){
				view = activity.findViewById(R.id.frameLayout_screen);
				galleryLayout = (PhotoGalleryRelativeLayout)view.findViewById(R.id.relativeLayout_photoGallery);
			}else{
				view = SiteMapFragment.activity.findViewById(R.id.frameLayout_screen);
				galleryLayout = (PhotoGalleryRelativeLayout)view.findViewById(R.id.relativeLayout_photoGallery);
			}
			
			// The gallery is found anew after each load, so hideGalleryLayout acts on the one last
			// shown.
			galleryLayout.setInMainScreen(inMainScreen);
			loadPhotoGallery();
		}
	}
	
	/**
	 * Gives the gallery the screen view, then makes its two show calls in this order.
	 */
	private void loadPhotoGallery(){
		galleryLayout.setProjDetFrag(view);
		galleryLayout.showGalleryOfUpdElevation(true);
		galleryLayout.showGalleryOfUpdElevation();
	}
	
	
	/**
	 * Sends one change for the selected unit. The form always carries action, newProjectId,
	 * username (the stored user email) and unitId; the other fields are added only when non-null.
	 * For example, reserving adds unitAvailability=R, confirming a sale adds S with soldAgency and
	 * price, and symbols add specialSymbols. The reply's "newProjectPO" object is read with the
	 * host's Jackson mapper into a new project, stored, and the popup is refreshed.
	 */
	private void updateUnitInformation(String status, String price, String clientId, List<String> specialInds){
		String url = "https://www.newprojects.example/mobile/ipad/loadNewProject.mobile4";
		String unitId = selectedUnitPO.getId();
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "updateUnitInformation");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		
		if(activity != null){
			parametersMap.put("username", UserPreference.getEmail(activity));
		}else{
			parametersMap.put("username", UserPreference.getEmail(fragActivity.getActivity()));
		}
		parametersMap.put("unitId", unitId);
		if(status != null){
			parametersMap.put("unitAvailability", status);
			// A sale also carries the selected agency code, put into the map even when it is null.
			if ("S".equals(status)){
				parametersMap.put("soldAgency", selectedJoinAgencyCode);
			}
		}
		
		if(price != null){
			parametersMap.put("price", price);
		}
		if(clientId != null){
			parametersMap.put("clientId", clientId);
		}
		if(specialInds != null){
			JSONArray jsonArray = new JSONArray();
			for(String specialInd: specialInds){
				jsonArray.put(specialInd);
			}
			// The symbols go as one JSON array string, for example ["*","A"].
			parametersMap.put("specialSymbols", jsonArray.toString());
		}
		
		
		// The try covers building and starting the task; exceptions inside handleResponse are
		// raised later, on the task.
		try {
			if(activity != null){
				new SimpleRequestResponseTask(activity, url, parametersMap, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONObject projectObj = (JSONObject) json.get("newProjectPO");
						projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
						setProjectPO(projectPO);
						refreshPopUp();
					}}).execute(new Void[0]);
			}else{
				new SimpleRequestResponseTask(SiteMapFragment.activity, url, parametersMap, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONObject projectObj = (JSONObject) json.get("newProjectPO");
						projectPO = SiteMapFragment.activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
						setProjectPO(projectPO);
						refreshPopUp();
					}}).execute(new Void[0]);
			}
		} catch (Exception e) {
			Log.e("Error updating unit information",String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Replaces the stored project and also writes the static PROJECT_PO on SiteMapEditorActivity.
	 */
	private void setProjectPO(MarketingCircleNewProjectProfilePO projectPO2) {
		this.projectPO=projectPO2;
		SiteMapEditorActivity.PROJECT_PO=projectPO2;
	}

	/**
	 * After a server reply, searches every block of the new project for the shown unit's id. At
	 * the first match it makes that unit the selection, redraws the cell passed to the show call,
	 * copies the block name onto the unit and reopens the popup. If no unit matches, nothing
	 * changes.
	 */
	private void refreshPopUp(){
		if(popUpIsShowed){
			String unitId = selectedUnitPO.getId();
			List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();
			for(NewProjectElevationPlanBlockPO epBlock: epBlocks){
				List<NewProjectElevationPlanUnitPO> units = epBlock.getUnits();
				for(NewProjectElevationPlanUnitPO unit: units){
					if(unit.getId().equals(unitId)){
						selectedUnitPO = unit;
						updatedUnit = unit;
						refreshCellView(cellView, unit);
						unit.setBlock(epBlock.getName());
						showUpdatePopup(unit);
						return;
					}
				}
			}
		}		
	}
	
	/**
	 * Resets the price editor flag, closes the choose-client panel and the gallery, then reruns
	 * doShowUpdatePopup with the stored project, converter, access, appointment, cell and price
	 * type. Under a fragment host the activity field is null, so the host fallbacks still apply.
	 */
	public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO){
		this.isUpdatePriceShow = false;
		showChooseClient = false;
		showChooseClientPopup(this.showChooseClient);
		this.hideGalleryLayout();
		this.selectedUnitPO = unitPO;
		if(galleryLayout != null){
			galleryLayout.setVisibility(View.GONE);
		}
		doShowUpdatePopup(unitPO, this.projectPO, this.selectedCurrencyConverter, this.hasAccess, this.currentAppt, activity, this.cellView, this.priceTypeId);
	}
	
	private void populateJoinAgencyListView(List<NameValuePO> jointAgencies){
	}
	
	
	/**
	 * Recolours every grid cell in the static list for the current filter. Empty-block cells
	 * become transparent. Other cells test the chosen special symbols (any one present in the
	 * cell's comma-separated symbol tag counts; no choice matches everything) and the selected
	 * unit types (no selection matches everything). A cell gets ep_bg only when all four flags are
	 * true, otherwise ep_bgLight.
	 */
	@Override
	public void changeCellBackgroundForFilterOption(){
		for(View cell: ElevationPlanPopupView.cellLayoutList){
			LinearLayout unitInfoLayout = (LinearLayout)cell.findViewById(R.id.linearLayout_unitInfo);
			if(UNIT_CELL_TAG_EMPTY_BLOCK.equals(cell.getTag())){
				unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			}else{
				boolean unitTypeFound = false;
				boolean statusTypeFound =  false;
				boolean priceFound =  false;
				boolean specialIndFound =  false;
				if(selectedSpecialIndList!=null && !selectedSpecialIndList.isEmpty()){
					String cellSpecialInd = (String) cell.getTag(R.id.cellTagSpecialInd);
					if(!StringUtil.isNullOrEmpty(cellSpecialInd)){
						// Splits the cell's symbol tag on a literal comma. Java's split drops
						// trailing empty strings, so "*,A," gives ["*","A"].
						String [] cellSpecialIndArray = convertStringToStringArray(cellSpecialInd, ",");
						for(String selectedSpecInd: selectedSpecialIndList){
							for(int i = 0 ; i < cellSpecialIndArray.length; i++){
								if(selectedSpecInd.equals(cellSpecialIndArray[i])){
									specialIndFound = true;
								}
							}
							
						}
					}
				}else{
					specialIndFound = true;
				}
				
				if(selectedUnitTypes!=null && selectedUnitTypes.size()>0){
					for (Iterator<NewProjectElevationPlanUnitTypePO> j = selectedUnitTypes.iterator(); j.hasNext();) {
						NewProjectElevationPlanUnitTypePO selectedUnitTypePO = (NewProjectElevationPlanUnitTypePO) j.next();
						String type = selectedUnitTypePO.getName(); 
						
						if (cell.getTag() != null) {
							// For a tag such as "A{}B1{}05", the first divider sits at index 1, so
							// the type starts at 3 and ends at the last divider at 5, giving "B1".
							String cellTag = cell.getTag().toString();
							
							// The unit type sits between the first and the last divider of the cell tag
							String unitType = cellTag.substring(cellTag.indexOf(UNIT_CELL_TAG_DIVIDER) + UNIT_CELL_TAG_DIVIDER.length(), cellTag.lastIndexOf(UNIT_CELL_TAG_DIVIDER));
							if(type.equals(unitType)){
								unitTypeFound = true;
								break;
							}
						}
					}
				}else{
					unitTypeFound = true;
				}
				
				
				if (unitTypeFound && statusTypeFound && priceFound && specialIndFound) {
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
				} else {
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bgLight));
				}
			}
			
		}
		
		
	}
	
	/**
	 * Pattern.quote makes split treat the delimiter literally, so characters such as "{", "}" or
	 * "." aren't read as regex syntax.
	 */
	private String[] convertStringToStringArray(String line, String delimiter){
		return line.split(Pattern.quote(delimiter)); 
	}

	/**
	 * Divider between the segments of a cell tag. An empty block's tag is
	 * "EMPTY_BLOCK{}EMPTY_BLOCK{}EMPTY_BLOCK".
	 */
	private static String UNIT_CELL_TAG_DIVIDER = "{}";
	private static String UNIT_CELL_TAG_EMPTY_BLOCK = "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK";
	/**
	 * Rewrites one grid cell from a unit: price, size, type, interest count, special-symbol
	 * legend, price per square foot, status icon and text colours. It inflates legend rows with
	 * the inflater field set by initComponent, so it needs the view to have been shown once.
	 */
	public void refreshCellView(View cellView, NewProjectElevationPlanUnitPO unit){
		TextView priceTV = (TextView) cellView.findViewById(R.id.textView_price);
		TextView sizeTV = (TextView) cellView.findViewById(R.id.textView_size);
		TextView psfTV = (TextView) cellView.findViewById(R.id.textView_psf);
		TextView unitTypeTV = (TextView) cellView.findViewById(R.id.textView_unitType);
		TextView interestCountTV = (TextView) cellView.findViewById(R.id.textView_interestCount);
		ImageView statusIV = (ImageView) cellView.findViewById(R.id.imageView_unitStatus);
		LinearLayout unitInfoLayout = (LinearLayout) cellView.findViewById(R.id.linearLayout_unitInfo);
		ImageView starBuyIV = (ImageView) cellView.findViewById(R.id.imageView_starBuy);
		priceTV.setText(unit.getPrice());
		sizeTV.setText(unit.getSize());
		unitTypeTV.setText(unit.getUnitType());
		interestCountTV.setText(unit.getNumInterested());
		List<String> specialIndList = unit.getSpecialSymbols();
		// The star-buy icon and the legend are cleared first, then rebuilt from the unit's
		// symbols.
		starBuyIV.setVisibility(View.INVISIBLE);
		((LinearLayout)cellView.findViewById(R.id.linearlayout_specialIndContainer)).removeAllViews();
		String specialIndStr = "";
		if(specialIndList != null){
			for(String specialInd: specialIndList){
				specialIndStr += specialInd + ",";
				if("*".equals(specialInd)){
					starBuyIV.setVisibility(View.VISIBLE);
				}else{
					View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
					TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
					specialIndTV.setText(specialInd);
					((LinearLayout)cellView.findViewById(R.id.linearlayout_specialIndContainer)).addView(specialIndView);
				} 
			}
		}
		// Overwrites the plain size text set above with "861 sqft"-style text and keeps the raw
		// size as the view's tag.
		sizeTV.setText(unit.getSize() + " sqft");
		sizeTV.setTag(unit.getSize());
		String price = unit.getPrice();
		String priceDateUpd = unit.getPriceUpd();
		DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
		// The size must be a plain integer; any other text makes parseInt throw.
		if (!StringUtil.isNullOrEmpty(price) && !StringUtil.isNullOrEmpty(unit.getSize()) && Integer.parseInt(unit.getSize()) > 0) {
			String size = unit.getSize();
			int sizeInt = Integer.parseInt(size);
			int priceInt = Integer.parseInt(price);
			// Converted price over size by integer division: 1250000 / 1100 = 1136 at rate 1. When
			// price or size is empty or the size is 0, psfTV keeps its earlier text.
			psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(Math.round(priceInt * selectedCurrencyConverter.getRates()) / sizeInt))  + " psf");
		}
		unitTypeTV.setText(unit.getUnitType());
		// Overwrites the earlier count text with a bracketed form such as "(3)".
		interestCountTV.setText("("+unit.getNumInterested()+")");
		unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
		unitInfoLayout.setEnabled(true);
		int imageRes = 0;
		int textColorRes = R.color.white;
		// Status styling: empty or "A" gives the available icon, white text and a visible interest
		// count; "R" gives the interested icon in yellow; "S" gives the sold icon in red. "U"
		// gives gray text on a dimmed background with the cell disabled, and imageRes 0 clears the
		// icon. Any other code also clears the icon and keeps white text.
		if(StringUtil.isNullOrEmpty(unit.getAvailability()) || "A".equals(unit.getAvailability())){
			interestCountTV.setVisibility(View.VISIBLE);
			imageRes = R.drawable.available;
			textColorRes = R.color.white;
		}else if("R".equals(unit.getAvailability())){
			interestCountTV.setVisibility(View.GONE);
			imageRes = R.drawable.interested;
			textColorRes = R.color.yellow;
		}else if("S".equals(unit.getAvailability())){
			interestCountTV.setVisibility(View.GONE);
			imageRes = R.drawable.sold;
			textColorRes = R.color.sold_red;
		}else if("U".equals(unit.getAvailability())){
			interestCountTV.setVisibility(View.GONE);
			unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
			textColorRes = R.color.gray;
			unitInfoLayout.setEnabled(false);
		}
		statusIV.setImageResource(imageRes);
		sizeTV.setTextColor(getResources().getColor(textColorRes));
		unitTypeTV.setTextColor(getResources().getColor(textColorRes));
		psfTV.setTextColor(getResources().getColor(textColorRes));
		priceTV.setTextColor(getResources().getColor(textColorRes));
	}

	@Override
	public void showUpdatePopup(NewProjectElevationPlanUnitPO unitPO, View cellView) {
	}

}
