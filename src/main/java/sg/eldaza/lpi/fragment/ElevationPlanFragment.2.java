package sg.eldaza.lpi.fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.CompareFloorPlanActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.adapter.ElevationPlanChangePriceTypeAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanEmailClientAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanFilterUnitTypeAdapter;
import sg.eldaza.lpi.common.CheckInternetConnection;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.NumberTextWatcher;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;

/**
 * This fragment shows the elevation plan of units per block, with filters, unit update popups and
 * floor plan actions. It acts as the delegate of its zoomable CustomScrollView.
 */
public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {

	private View elevationPlanView;
	private TextView availableTV;
	private TextView interestedTV;
	private TextView soldTV;
	private TextView makeAvailableTV;
	private TextView markReservedTV;

	private TextView siteMapTV;
	private RelativeLayout updateContainer;
	private RelativeLayout updateContentContainer;

	private TextView updatePriceTV;
	private ImageView refreshIV;

	private TextView filterUnitTypeTV;
	private TextView filterUnitButtonTV;
	private ListView filterUnitTypeListView;
	private ElevationPlanFilterUnitTypeAdapter filterUnitTypeAdapter;
	private CheckBox residentialCheckBox;
	private CheckBox commercialCheckBox;
	private CheckBox filterCheckAllCheckBox;
	private LinearLayout changePriceTypeLL;
	private TextView changePriceTypeTV;
	private ListView changePriceTypeListView;
	private ElevationPlanChangePriceTypeAdapter changePriceTypeAdapter;
	private LinearLayout changeCurrencyLL;
	private ListView currencyConvertListView;
	private TextView changeCurrencyTV;

	private SeekBar priceSB;
	private TextView updateSubmitUpdatePriceTV;
	private TextView filterPriceTV;
	private RelativeLayout showAllContainer;
	private Button btnShowAllBack;
	private TextView doneSpecialIndPopup;
	private List<NewProjectElevationPlanBlockPO> epBlocks;
	private String currentBlk;
	private CustomScrollView customSV;

	private TextView updateBlockTV;
	private TextView updateUnitTypeTV;
	private TextView updateLastUpdateDteTV;
	private EditText updatePriceEt;
	private TextView showCurrencySign;
	private TextView updateCancelUpdatePriceTV;

	private TextView updateMarkSpecialTypeTV;
	private TextView updateMassUnitStatusesTV;
	private TextView updateEmailFloorPlanTV;
	private TextView updateConfirmSaleTV;
	private TextView markSoldTV;
	private TextView showInterestSpace;
	private TextView showInterestTV;
	private ImageButton infoImageButton;
	private LinearLayout legendPanelLinearLayout;
	private PhotoGalleryRelativeLayout galleryLayout;
	private TextView btnShowAll;
	private TextView updateUnitTextView;
	private TextView updateSizeTextView;
	private ImageView updateStatusAvailabliltyImageView;
	private TextView updateStatusAvailabliltyTextView;
	private TextView selectedUnitTypeTV;
	private WindowManager windowManager;
	private LinearLayout advancedOptionLinearLayout;
	private LinearLayout actionButtonsLayout;
	private TextView showAdvancedOptionPopupTV;
	private LinearLayout priceTypeRowContainer;
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	private ListView lstBlocks;
	private LinearLayout priceListPopupMenu;
	private TextView priceListTV;
	private RelativeLayout stackContainer;
	private RelativeLayout levelContainer;
	private RelativeLayout unitsContainer;
	private LinearLayout filterUnitTypePopupLinearLayout;
	private LinearLayout selectionPictureView;
	private LinearLayout specialIndPopUpLayout;
	private LinearLayout blkDropDownBox;
	private TextView blkDropDown;
	private TextView capturePricePopupTV;
	private TextView filterSpecialTypeTV;
	private LinearLayout advancedOptionMenuSelectionLL;
	private TextView compareFloorPlansTV;
	/**
	 * These prefixes start the advanced filter description, for example "Currency: " followed by
	 * the label.
	 */
	private static String ADVANCE_FILTER_CURRENCY_PREFIX = "Currency:";
	private static String ADVANCE_FILTER_PRICE_TYPE_PREFIX = "Price Type:";
	private TextView offline_mode;
	private TextView blockTitleTV;
	private TextView updateCapturedPriceTV;
	private RelativeLayout capturePriceContainer;
	private LinearLayout capturePriceListPhotoContainer;
	private ListView emailClientListView;
	private int emailButtonMarginBottom;
	private EditText searchClientET;
	private ElevationPlanEmailClientAdapter emailClientAdapter;
	private RelativeLayout chooseClientRelativeLayout;
	private TextView doneFilterPriceTV;
	private LinearLayout seekBarRL;
	private TextView desiredPriceTV;
	private TextView lowestPriceTV;
	private TextView highestPriceTV;
	private int updatePriceTVVisibility;
	private RelativeLayout chooseJoinAgencyContainer;
	private ListView chooseJoinAgencyLV;
	private Switch psmOnOffSwitch;
	private String advanceFilterCurrencyDesc;
	private String advanceFilterPriceTypeDesc;
	private TextView advanceFilterDesc;
	private LinearLayout blockUnblockHeaderLL;
	private LinearLayout compareFloorPlanHeaderLL;
	private List<String> compareSelectedUnitTypeList;
	private NewProjectAppointmentPO currentAppt;
	/**
	 * Currency
	 */
	private List<CurrencyConverter> currencyList;
	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	private CurrencyConverter selectedCurrencyConverter;
	
	private List<String> selectedSpecialIndList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		elevationPlanView = inflater.inflate(R.layout.elevation_plan_main, container, false);
		lstBlocks = (ListView) elevationPlanView.findViewById(R.id.listView_blocks);
		offline_mode = (TextView) elevationPlanView.findViewById(R.id.textView_offline_mode);
		blockTitleTV = (TextView) elevationPlanView.findViewById(R.id.textView_blkTitle);
		stackContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_stacks);
		levelContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_level);
		unitsContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_units);
		Log.i("conStatus",String.valueOf(CheckInternetConnection.CONN_STATUS));
		// The offline banner reflects the connection status only at the moment the view is
		// created.
		if(CheckInternetConnection.CONN_STATUS)
			offline_mode.setVisibility(View.GONE);
		else
			offline_mode.setVisibility(View.VISIBLE);
		Runnable titleRunnable = new Runnable() {
			@Override
			public void run() {
				populatePageTitle(elevationPlanView, getString(R.string.menu_elevationPlan));
			}
		};
		(new Thread(titleRunnable)).start();

		filterUnitTypePopupLinearLayout = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_filterPopup);
		filterUnitTypePopupLinearLayout.setOnTouchListener(new OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the popup from reaching the views beneath
				// it.
				return true;
			}
		});

		blkDropDown = (TextView) elevationPlanView.findViewById(R.id.block_dropdown);
		blkDropDownBox = (LinearLayout) elevationPlanView.findViewById(R.id.npm_blocks_drodown);
		showAdvancedOptionPopupTV = (TextView) elevationPlanView.findViewById(R.id.textView_advanced);
		showAdvancedOptionPopupTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				int x = (int) elevationPlanView.findViewById(R.id.textView_advanced).getX();
				int w = v.getWidth();
				// This centres the popup under the button: left edge + half the button width -
				// half the popup width. For example, x 400, width 100 and popup 300 give 400 + 50
				// - 150 = 300.
				x = (x + w / 2) - (advancedOptionLinearLayout.getWidth() / 2);

				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int h = v.getHeight();
				Point p = new Point();
				p.x = x;

				Window window = activity.getWindow();
				// When the content view starts below the status bar, screen coordinates include
				// the status bar, so its height is taken off to place the popup relative to the
				// content. For example, top 200, height 40 and bar 24 give y = 216.
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

				if (contentViewTop > 0) {
					p.y = location[1] + h - getStatusBarHeight();
				} else {
					p.y = location[1] + h;
				}
				// The price type list is rebuilt before the menu opens so it shows the current
				// choice.
				populateChangePriceTypeListView();
				showAdvancedOptionMenu(p);
			}
		});

		selectionPictureView = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_selectionPopup);
		
		availableTV = (TextView) elevationPlanView.findViewById(R.id.textView_available);
		interestedTV = (TextView) elevationPlanView.findViewById(R.id.textView_interested);
		soldTV = (TextView) elevationPlanView.findViewById(R.id.textView_sold);
		
		customSV = (CustomScrollView) elevationPlanView.findViewById(R.id.datascrollview);
		customSV.delegate = this;
		customSV.setZoomable(true);

		advancedOptionLinearLayout = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_advanceFilterPopup);
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		legendPanelLinearLayout = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_legendPanel);
		infoImageButton = (ImageButton) elevationPlanView.findViewById(R.id.imageView_info);
		galleryLayout = (PhotoGalleryRelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_photoGallery);
		galleryLayout.setFragment(this);
		selectedUnitTypeTV = (TextView) elevationPlanView.findViewById(R.id.textView_selectedUnitType);
		filterUnitTypeListView = (ListView) elevationPlanView.findViewById(R.id.listview_filter);

		viewPricePopupTV = (TextView) elevationPlanView.findViewById(R.id.textView_viewPricePopUp);
		capturePricePopupTV = (TextView) elevationPlanView.findViewById(R.id.textView_capturePricePopUp);
		priceListPopupMenu = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_priceListPopup);
		priceListTV = (TextView) elevationPlanView.findViewById(R.id.textView_priceList);
		priceListTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This toggles the price list menu. The button is blue while the menu is open.
				priceListPopupMenuShowed = !priceListPopupMenuShowed;
				showPriceListMenuPopup(priceListPopupMenuShowed);
				priceListTV.setBackgroundResource(priceListPopupMenuShowed?R.drawable.blue_button:R.drawable.button);
			}
		});

		capturePricePopupTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showCapturePricePopup();
			}
		});

		viewPricePopupTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				viewPriceListAction(true);
			}
		});

		filterPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_filterPrice);
		filterPriceTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag works as the price filter flag, and a null tag counts as not filtered.
				// Clearing the filter sets desiredPrice to -1 and repaints the cells.
				String tag = filterPriceTV.getTag() == null ? "" : filterPriceTV.getTag().toString();
				if ("isFiltered".equals(tag)) {
					showSeekbar = false;
					desiredPrice = -1;
					filterPriceTV.setTag("");
					filterPriceTV.setBackgroundResource(R.drawable.button);
					changeCellBackgroundForFilterOption();
				} else {
					// Starting a filter only marks it and toggles the bar. The cells are repainted
					// when the user moves the SeekBar.
					showSeekbar = !showSeekbar;
					filterPriceTV.setTag("isFiltered");
					filterPriceTV.setBackgroundResource(R.drawable.blue_button);
				}
				showPriceSeekBarLayout(showSeekbar);
			}
		});

		filterUnitTypeTV = (TextView) elevationPlanView.findViewById(R.id.textView_filter);
		filterUnitTypeTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the popup is closed and a unit type filter is active, a tap clears the
				// filter. Otherwise the tap opens or closes the popup. A null or empty selection
				// always takes the toggle path.
				if (filterUnitShowed || (selectedUnitTypes == null || selectedUnitTypes.isEmpty())) {
					filterUnitShowed = !filterUnitShowed;

					filterUnitTypePopupLinearLayout.setVisibility(filterUnitShowed ? View.VISIBLE : View.INVISIBLE);
					filterUnitTypeTV.setBackgroundResource(R.drawable.blue_button);
					populateFilterUnitListView();

					if (!filterUnitShowed)
						hideFilterUnitTypePopUp();

					// The popup is positioned only once. Later opens keep the first x.
					if (!filterUnitPositioned) {
						int x = (int) filterUnitTypeTV.getX();
						// measure(0, 0) uses unspecified specs, so this gives the button's natural
						// width.
						filterUnitTypeTV.measure(0, 0); // must call measure!
						int w = filterUnitTypeTV.getMeasuredWidth();
						x = (x + w / 2) - (filterUnitTypePopupLinearLayout.getWidth() / 2);
						filterUnitTypePopupLinearLayout.setX(x);

						filterUnitPositioned = true;
					}
				} else {
					selectedUnitTypes.clear();
					changeCellBackgroundForFilterOption();
					hideFilterUnitTypePopUp();
				}
			}
		});

		filterUnitButtonTV = (TextView) elevationPlanView.findViewById(R.id.textView_filterButton);
		filterUnitButtonTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// An unchecked category drops its unit types ("C" or "R") from the selection
				// before the empty check. An empty result shows the alert and leaves the cells
				// unchanged.
				if (!commercialCheckBox.isChecked()) {
					removeSelectedUnitByType("C");
				}
				if (!residentialCheckBox.isChecked()) {
					removeSelectedUnitByType("R");
				}

				if (selectedUnitTypes.isEmpty()) {
					UIUtil.getAlertDialog(activity, "Alert", "Please select at least one unit type.").show();
				} else {
					changeCellBackgroundForFilterOption();
				}
			}
		});

		// The unit type popup starts hidden.
		hideFilterUnitTypePopUp();
		infoImageButton.setClickable(true);
		infoImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHideLegendPanel();
			}
		});

		blkDropDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// The dropdown is anchored at the button's left edge, just below it.
				int x = location[0];
				int h = v.getHeight();
				int y = 0;
				Window window = activity.getWindow();
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

				if (contentViewTop > 0) {
					y = location[1] + h - getStatusBarHeight();
				} else {
					y = location[1] + h;
				}

				popUpBlkDropDown(x, y);
			}
		});

		viewPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_viewPrice);
		viewPriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				viewPriceListAction(true);
			}

		});

		siteMapTV = (TextView) elevationPlanView.findViewById(R.id.textView_siteMap);
		siteMapTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				viewSiteMapAction();
			}
		});

		refreshIV = (ImageView) elevationPlanView.findViewById(R.id.imageView_refresh);
		refreshIV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				loadFromOnline(true);
			}
		});

		updateContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_updatePopup);
		showAllContainer = (RelativeLayout) updateContainer.findViewById(R.id.relativelayout_showall_content);
		updateContentContainer = (RelativeLayout) updateContainer.findViewById(R.id.relativeLayout_updateContent);
		updateStatusAvailabliltyImageView = (ImageView) updateContainer.findViewById(R.id.imageView_statusAvailability);
		updateStatusAvailabliltyTextView = (TextView) updateContainer.findViewById(R.id.textView_statusAvailability);
		updateUnitTextView = (TextView) updateContainer.findViewById(R.id.textView_unit);
		updateSizeTextView = (TextView) updateContainer.findViewById(R.id.textView_size);
		updatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_price);
		btnShowAll = (TextView) updateContainer.findViewById(R.id.textView_showAll);
		btnShowAllBack = (Button) showAllContainer.findViewById(R.id.btn_showall_back);

		updateViewPriceListTV = (TextView) updateContainer.findViewById(R.id.textView_viewPriceList);
		updateViewPriceListJoinAgencyTV = (TextView) updateContainer.findViewById(R.id.textView_viewJoinAgency);
		updateBlockTV = (TextView) updateContainer.findViewById(R.id.textView_block);
		updateUnitTypeTV = (TextView) updateContainer.findViewById(R.id.textView_type);
		updateLastUpdateDteTV = (TextView) updateContainer.findViewById(R.id.textView_lastUpdated);
		updateUpdatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_updatePrice);
		updatePriceEt = (EditText) updateContainer.findViewById(R.id.editText_updatePrice);
		showCurrencySign = (TextView) updateContainer.findViewById(R.id.textview_showcurrencysign);
		updateUpdatePriceButtonRL = (RelativeLayout) updateContainer.findViewById(R.id.relativelayout_updatePrice);
		updateCancelUpdatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_cancelUpdatePrice);
		updateSubmitUpdatePriceTV = (TextView) updateContainer.findViewById(R.id.textView_submitUpdatePrice);
		updateViewFloorPlanTV = (TextView) updateContainer.findViewById(R.id.textView_viewFloorPlan);
		
		priceTypeRowContainer = (LinearLayout) showAllContainer.findViewById(R.id.linearlayout_pricetype);
		updateEmailFloorPlanTV = (TextView) updateContainer.findViewById(R.id.textView_emailFloorPlan);
		showInterestSpace = (TextView) updateContainer.findViewById(R.id.space_interest);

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
		updateUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// The current visibility of the price text and the price list link is saved so
				// cancel can restore it. The flag stops a second tap from overwriting the saved
				// values with GONE.
				if (!isUpdatePriceShow) {
					isUpdatePriceShow = true;
					updatePriceTVVisibility = updatePriceTV.getVisibility();
					updateViewPriceListTVVisibility = updateViewPriceListTV.getVisibility();
					updatePriceEt.setVisibility(View.VISIBLE);
					showCurrencySign.setVisibility(View.VISIBLE);

					updatePriceTV.setVisibility(View.GONE);
					updateViewPriceListTV.setVisibility(View.GONE);
					updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
					updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
					updateSubmitUpdatePriceTV.setVisibility(View.VISIBLE);
					updateConfirmSaleTV.setVisibility(View.GONE);
				}
			}
		});

		updateCancelUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				isUpdatePriceShow = false;
				// These restore the visibilities saved when the price editor was opened.
				updatePriceTV.setVisibility(updatePriceTVVisibility);
				updateViewPriceListTV.setVisibility(updateViewPriceListTVVisibility);
				updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
				showCurrencySign.setVisibility(View.VISIBLE);
				hideChooseJoinAgencyContainer();
				updatePriceEt.setVisibility(View.GONE);
				updateUpdatePriceButtonRL.setVisibility(View.GONE);
			}
		});

		updateViewFloorPlanTV.setClickable(true);
		updateViewFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				new PopulateFloorPlanBitmapTask(selectedUnitPO).execute();
			}
		});

		updateViewRemarksTV = (TextView) updateContainer.findViewById(R.id.textView_viewRemarks);
		updateViewRemarksTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hideMarkSpecialIndPopup();
				new UpdateUnitRemarkHelper(elevationPlanView, activity, selectedUnitPO, projectPO);
			}
		});

		specialIndPopUpLayout = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_specialIndPopup);
		specialIndPopUpLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the popup from reaching the views beneath
				// it.
				return true;
			}
		});

		updateMarkSpecialTypeTV = (TextView) updateContainer.findViewById(R.id.textView_markSpecialTypes);
		updateMarkSpecialTypeTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showSpecialFilter = !showSpecialFilter;
				showSpecialTypePopup(v, showSpecialFilter);
			}
		});

		doneSpecialIndPopup = (TextView) elevationPlanView.findViewById(R.id.textView_doneSpecialIndPopup);

		chooseClientRelativeLayout = (RelativeLayout) updateContainer.findViewById(R.id.relativeLayout_chooseClient);
		updateEmailFloorPlanTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showChooseClient = !showChooseClient;
				showChooseClientPopup(showChooseClient);
			}
		});

		actionButtonsLayout = (LinearLayout) updateContainer.findViewById(R.id.linearlayout_actionButtons);
		ViewTreeObserver vto = actionButtonsLayout.getViewTreeObserver();
		// This runs before every draw, not just once, so emailButtonMarginBottom always holds the
		// latest bottom margin. Returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionButtonsLayout.getLayoutParams();
				emailButtonMarginBottom = lp.bottomMargin;

				return true;
			}
		});

		updateViewPriceListTV.setClickable(true);
		updateViewPriceListTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				new PopulatePriceListBitmapTask(false).execute();
			}
		});

		updateSubmitUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.hideKeyboard(activity);
				// Commas added by NumberTextWatcher are stripped before sending, so "1,250,000" is
				// sent as "1250000".
				String price = updatePriceEt.getText().toString().replace(",", "");
				updateUnitInformation(null, price, null,null);
			}
		});

		// A touch anywhere on the dim update layer closes the popup.
		updateContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeUpdatePopUp();
				return true;
			}
		});

		// Touches inside the popup content are consumed so they don't reach the layer behind it
		// and close the popup.
		updateContentContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		updateConfirmSaleTV = (TextView) updateContainer.findViewById(R.id.textView_confirmSale);
		updateConfirmSaleTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.elevationPlan_confirmSoldPrompt)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The sale is sent with status "S" and whatever price is in the
								// field. Cancel does nothing.
								String price = updatePriceEt.getText().toString().replace(",", "");
								updateUnitInformation("S", price, null,null);
							}
						}).setNeutralButton(getString(R.string.cancel), null).create().show();
			}
		});

		markSoldTV = (TextView) updateContainer.findViewById(R.id.textView_markSold);
		markSoldTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// This reuses the price editor, but with Confirm Sale in place of Submit. The
				// joint agency link shows only when the project has at least one joint agency.
				if (!isUpdatePriceShow) {
					isUpdatePriceShow = true;
					updatePriceTVVisibility = updatePriceTV.getVisibility();
					updateViewPriceListTVVisibility = updateViewPriceListTV.getVisibility();
					updatePriceEt.setVisibility(View.VISIBLE);

					updatePriceTV.setVisibility(View.GONE);
					updateViewPriceListTV.setVisibility(View.GONE);
					if (projectPO.getJointAgencies() != null && !projectPO.getJointAgencies().isEmpty()) {
						updateViewPriceListJoinAgencyTV.setVisibility(View.VISIBLE);
					} else {
						updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);	
					}
					updateSubmitUpdatePriceTV.setVisibility(View.GONE);
					updateConfirmSaleTV.setVisibility(View.VISIBLE);
					
					updateUpdatePriceButtonRL.setVisibility(View.VISIBLE);
				}
			}
		});

		showInterestTV = (TextView) updateContainer.findViewById(R.id.textView_showInterest);
		showInterestTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// The interest is recorded against the current appointment's client, so
				// currentAppt and its client must be set when this button is reachable.
				updateUnitInformation(null, null, currentAppt.getClient().getId(),null);
			}
		});

		markReservedTV = (TextView) updateContainer.findViewById(R.id.textView_markReserved);
		markReservedTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.elevationPlan_confirmReservedPrompt)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The reservation is sent with status "R" and no price or client.
								updateUnitInformation("R", null, null,null);
							}
						}).setNeutralButton(getString(R.string.cancel), null).create().show();
			}
		});

		makeAvailableTV = (TextView) updateContainer.findViewById(R.id.textView_makeAvailable);
		makeAvailableTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.elevationPlan_confirmAvailablePrompt)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The unit is set back to status "A" with no price or client.
								updateUnitInformation("A", null, null,null);
							}
						}).setNeutralButton(getString(R.string.cancel), null).create().show();
			}
		});

		updateCapturedPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_upload);
		updateCapturedPriceTV.setOnTouchListener(new OnTouchEffectInterface() {
						
			@Override
			public void doAction(View v) {
				
				uploadPriceList();
				
			}
		});
		
		capturePriceContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_capturePricePopup);
		capturePriceListPhotoContainer = (LinearLayout) capturePriceContainer.findViewById(R.id.linearlayout_photosContainer);
		emailClientListView = (ListView) elevationPlanView.findViewById(R.id.listview_emailClient);
		searchClientET = (EditText) elevationPlanView.findViewById(R.id.editText_searchClient);
		searchClientET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = searchClientET.getText().toString();
				// The client list is refiltered on every edit, with the keyword trimmed.
				emailClientAdapter.getFilter().filter(keyword.trim());
			}
		});

		priceSB = (SeekBar) elevationPlanView.findViewById(R.id.seekBar_price);
		seekBarRL = (LinearLayout) elevationPlanView.findViewById(R.id.relativeLayout_seekBar);
		// The price bar starts hidden.
		showPriceSeekBarLayout(false);

		desiredPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_desiredPrice);
		lowestPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_lowestPrice);
		highestPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_highestPrice);

		priceSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Each SeekBar step is 1000 in price units, counted up from lowestPrice. For
					// example, lowestPrice 800000 at progress 250 gives 1050000. Only changes made
					// by the user refilter the cells, so setProgress calls from code leave the
					// filter alone.
					desiredPrice = (progress * 1000) + lowestPrice;
					desiredPriceTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(
							selectedCurrencyConverter.getSuffix(), desiredPrice + ""));
					changeCellBackgroundForFilterOption();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The bar's container consumes drags and touches so the zoomable scroll view behind it
		// doesn't pan.
		seekBarRL.setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return true;
			}
		});
		
		seekBarRL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		priceSB.setOnDragListener(new OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				return true;
			}
		});

		// Returning false lets the SeekBar handle its own touches.
		priceSB.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		residentialCheckBox = (CheckBox) elevationPlanView.findViewById(R.id.checkbox_residential);
		residentialCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				populateFilterUnitListView();
			}
		});

		commercialCheckBox = (CheckBox) elevationPlanView.findViewById(R.id.checkbox_commercial);
		commercialCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				populateFilterUnitListView();
			}
		});

		filterCheckAllCheckBox = (CheckBox) elevationPlanView.findViewById(R.id.checkbox_filterUnitTypeCheckAll);
		filterCheckAllCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The adapter's state array is changed in place. The selection is synced to match,
				// and then the list is told to redraw its checkboxes.
				boolean[] checkBoxStateArray = filterUnitTypeAdapter.getCheckBoxState();

				for (int i = 0; i < checkBoxStateArray.length; i++) {
					checkBoxStateArray[i] = isChecked;
				}

				List<NewProjectElevationPlanUnitTypePO> epUnitTypes = filterUnitTypeAdapter.getEpUnitTypes();
				for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
					if (isChecked) {
						addToSelectedUnitTypes(unitTypePO);
					} else {
						removeSelectedUnitTypes(unitTypePO);
					}
				}

				filterUnitTypeAdapter.notifyDataSetChanged();
			}
		});

		doneFilterPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_doneFilterPrice);
		doneFilterPriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showSeekbar = false;
				showPriceSeekBarLayout(showSeekbar);
			}
		});

		filterSpecialTypeTV = (TextView) elevationPlanView.findViewById(R.id.textView_filterSpecialType);
		filterSpecialTypeTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// If the popup is closed and a special type filter is active, a tap clears it. If
				// the popup is closed with no filter, a tap opens it. If the popup is open, a tap
				// hides it.
				if (!markSpecialPopupShowed) {
					if (selectedSpecialIndList!=null && !selectedSpecialIndList.isEmpty()) {
						selectedSpecialIndList.clear();
						changeCellBackgroundForFilterOption();
						hideFilterSpecialIndPopup();
					}else{
						filterSpecialTypeTV.setBackgroundResource(R.drawable.blue_button);
						showSpecialTypePopup(v, true);
						populateFilterSpecialIndDisplay();
					}
				} else {
					hideFilterSpecialIndPopup();
				}

			}
		});

		advancedOptionMenuSelectionLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_advanceMenu);
		changeCurrencyLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_currencyConverter);
		changePriceTypeLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_changePriceType);
		
		View doneSelectedCurrencyTV = elevationPlanView.findViewById(R.id.textView_doneSelectedCurrency);
		doneSelectedCurrencyTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// The chosen converter is applied before the menu closes and the description is
				// rebuilt.
				updateCurrency(selectedCurrencyConverter);
				showHideAdvancedOptionMenu();
				advanceFilterCurrencyDesc = ADVANCE_FILTER_CURRENCY_PREFIX + " "+ selectedCurrencyConverter.getLabel();
				updateAdvanceFilterDescTextView();
			}
		});
		
		currencyConvertListView = (ListView) elevationPlanView.findViewById(R.id.listview_currency);	
		populateCurrencyConverterListView();
		((TextView) elevationPlanView.findViewById(R.id.textView_baseCurrency)).setText(activity.getString(R.string.elevationPlan_baseCurrency, projectPO.getBaseCurrency()));

		changePriceTypeListView = (ListView) elevationPlanView.findViewById(R.id.listview_changePriceType);

		changeCurrencyTV = (TextView) elevationPlanView.findViewById(R.id.textView_changeCurrency);
		changeCurrencyTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showMassBlockUnblockView(false);
				advancedOptionMenuSelectionLL.setVisibility(View.GONE);
				changeCurrencyLL.setVisibility(View.VISIBLE);
			}
		});

		changePriceTypeTV = (TextView) elevationPlanView.findViewById(R.id.textView_changePriceType);
		changePriceTypeTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showMassBlockUnblockView(false);
				advancedOptionMenuSelectionLL.setVisibility(View.GONE);
				changePriceTypeLL.setVisibility(View.VISIBLE);
			}
		});

		compareFloorPlansTV = (TextView) elevationPlanView.findViewById(R.id.textView_compareFloorPlans);
		compareFloorPlansTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showAdvancedOptionMenu(false);
				showMassBlockUnblockView(false);
				showCompareFloorPlanView(true);
				// The tick on every cell is hidden so the compare view starts with nothing marked.
				for (View selectedTick : ProjectInformationMainActivity.cellLayoutList) {
					selectedTick.findViewById(R.id.imageView_tick).setVisibility(View.GONE);
				}
			}
		});

		elevationPlanView.findViewById(R.id.textView_doneChangePriceDisplay)
				.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						showHideAdvancedOptionMenu();
						// Every price type is passed to updatePriceType with its checked state.
						// The description and the shared selectedPriceTypePO id are set from a
						// checked entry.
						boolean[] checkBoxStateArray = changePriceTypeAdapter.getCheckBoxState();
						for (int i = 0; i < checkBoxStateArray.length; i++) {
							updatePriceType(checkBoxStateArray[i]);
							advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX;
							if (checkBoxStateArray[i]) {
								advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX + " "
										+ ProjectInformationMainActivity.priceTypes.get(i).getPriceType();
								ProjectInformationMainActivity.selectedPriceTypePO.setPriceTypeId(ProjectInformationMainActivity.priceTypes.get(i).getId());
								updateAdvanceFilterDescTextView();
							}
						}
						
						// Prices are converted again after the price type change.
						updateCurrency(selectedCurrencyConverter);
					}
				});

		// The first descriptions come from the selected converter and the first price type. When
		// currencyList is not empty, selectedCurrencyConverter must be set.
		if (currencyList!=null && !currencyList.isEmpty()) {
			advanceFilterCurrencyDesc = ADVANCE_FILTER_CURRENCY_PREFIX + " "
					+ selectedCurrencyConverter.getLabel();
		}

		if (priceTypeList!=null && !priceTypeList.isEmpty()) {
			advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX + " "
					+ priceTypeList.get(0);
		}

		advanceFilterDesc = (TextView) elevationPlanView.findViewById(R.id.textView_advancedFilterDesc);
		updateAdvanceFilterDescTextView();

		currencyConvertListView = (ListView) elevationPlanView.findViewById(R.id.listview_currency);
		changePriceTypeListView = (ListView) elevationPlanView.findViewById(R.id.listview_changePriceType);
		advanceFilterDesc = (TextView) elevationPlanView.findViewById(R.id.textView_advancedFilterDesc);

		Runnable changePriceRunnable = new Runnable() {
			@Override
			public void run() {
				populateCurrencyConverterListView();
				populateChangePriceTypeListView();
				
				if (currencyList!=null && !currencyList.isEmpty()) {
					advanceFilterCurrencyDesc = ADVANCE_FILTER_CURRENCY_PREFIX + " "
							+ selectedCurrencyConverter.getLabel();
				}

				if (priceTypeList!=null && !priceTypeList.isEmpty()) {
					advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX + " "
							+ ProjectInformationMainActivity.selectedPriceTypePO.getPriceType();
				}

				updateAdvanceFilterDescTextView();
			}
		};
		(new Thread(changePriceRunnable)).start();
		
		Runnable filterRunnable = new Runnable(){
			@Override
			public void run() {
				resetFilters();
				implementAccessControl();
				addCameraBox();
			}
		};
		(new Thread(filterRunnable)).start();
		
		elevationPlanView.findViewById(R.id.imageView_infoContainer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHideLegendPanel();
			}
		});

		blockUnblockHeaderLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_blockUnblockHeader);
		// A touch on the block/unblock header closes the compare view and is consumed.
		blockUnblockHeaderLL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCompareFloorPlanView(false);
				return true;
			}
		});

		updateMassUnitStatusesTV = (TextView) elevationPlanView.findViewById(R.id.textView_updateMassUnitStatuses);
		// Mass status updates are hidden from users without access.
		if(!hasAccess()){
			updateMassUnitStatusesTV.setVisibility(View.GONE);
		}
		
		updateMassUnitStatusesTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showAdvancedOptionMenu(false);
				showCompareFloorPlanView(false);
				showMassBlockUnblockView(true);
			}
		});

		elevationPlanView.findViewById(R.id.textView_cancelBlockUnblock).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showMassBlockUnblockView(false);
			}
		});

		elevationPlanView.findViewById(R.id.textView_massBlock).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// "U" is the status code sent to block the chosen units.
				updateUnitAvailability("U");
				showMassBlockUnblockView(false);
			}
		});

		elevationPlanView.findViewById(R.id.textView_massUnBlock).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				// "A" is the status code sent to unblock the chosen units, making them available.
				updateUnitAvailability("A");
				showMassBlockUnblockView(false);
			}
		});


		chooseJoinAgencyLV = (ListView) elevationPlanView.findViewById(R.id.listview_joinAgency);
		chooseJoinAgencyContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_chooseJoinAgency);

		updateViewPriceListJoinAgencyTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showChooseJoinAgencyPopUp(v);
			}
		});

		psmOnOffSwitch = (Switch) elevationPlanView.findViewById(R.id.switch_psm);
		psmOnOffSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The unit display is redrawn with the PSM setting, and then the advanced menu is
				// closed.
				updateUnitInformationDisplay(isChecked, null);
				showHideAdvancedOptionMenu();
			}
		});

		compareFloorPlanHeaderLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_compareFloorPlan);
		compareFloorPlanHeaderLL.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the popup from reaching the views beneath
				// it.
				return true;
			}
		});

		elevationPlanView.findViewById(R.id.textView_cancelCompareFloorPlan).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showCompareFloorPlanView(false);
			}
		});
		
		elevationPlanView.findViewById(R.id.textView_compareFloorPlanAction).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				Intent intent = new Intent(activity, CompareFloorPlanActivity.class);
				List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();
				List<NewProjectElevationPlanUnitTypePO> unitTypeList = new ArrayList<NewProjectElevationPlanUnitTypePO>();
				// Each selected name maps to the first project unit type with the same name. Names
				// with no match are skipped. At least one name must be selected before the compare
				// screen opens.
				if(compareSelectedUnitTypeList.size() != 0)
				{
					for(String unitType : compareSelectedUnitTypeList)
					{
						for(NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes){
							if(unitTypePO.getName().equals(unitType))
							{
								unitTypeList.add(unitTypePO);
								break;
							}
						}
						
					}
						
					intent.putExtra("selectedUnitTypes", (ArrayList<NewProjectElevationPlanUnitTypePO>) unitTypeList);
					startActivity(intent);
				}else{
					UIUtil.getAlertDialog(activity, "Compare Floor Plans", "You must at least select one unit type").show();
				}
			}
		});

		lstBlocks.setOnItemClickListener(new OnItemClickListener(){
        	
        	@Override
			public void onItemClick(AdapterView<?> adaptar, View view, int position, long id) {
				// The chosen block name is shown, kept on the fragment and copied to the activity
				// before the block's cells are rebuilt.
				blkDropDown.setText((String) blocksList.get(position).get("blockName"));
        		currentBlk = (String) blocksList.get(position).get("blockName");
				activity.currentBlkAct = currentBlk;
        		populateBlocksInformation(epBlocks, true);
        		
        		int[] location = new int[2];
        		blkDropDown.getLocationOnScreen(location);
        		int x = location[0];
        		int h = blkDropDown.getHeight();
        		int y = 0;
        		Window window = activity.getWindow();
        		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        		
        		if (contentViewTop > 0) {
        			y = location[1] + h - getStatusBarHeight();
        		} else {
        			y = location[1] + h;
        		}
        		
        		popUpBlkDropDown(x, y);
        		popUpBlkDropDown(x, y);
        		// The block list box is always hidden after a pick.
        		blkDropDownBox.setVisibility(View.GONE);
        	}
         });
		
		// Filters are reset and access rules applied before the project is loaded, so the first
		// render uses them.
		resetFilters();
		implementAccessControl();
		loadProject(true);
		populateChangePriceTypeListView();
		
		elevationPlanView.findViewById(R.id.npm_blocks_cancel).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				blkDropDownBox.setVisibility(View.GONE);
				// Returning false lets the touch go on to other handlers.
				return false;
			}
		});
		
		// A pending update flag triggers one online reload and is then cleared, so later
		// recreations read locally.
		if (ProjectInformationMainActivity.elevationPlanUpdated) {
			loadFromOnline(true);
			ProjectInformationMainActivity.elevationPlanUpdated = false;
		}

		return elevationPlanView;
	}
	
}
