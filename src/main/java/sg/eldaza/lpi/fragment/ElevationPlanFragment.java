/*
 * Shows one project's elevation plan as a zoomable grid of unit cells, with one column per stack
 * and one row per level, and lets the user filter, recolour and edit units. Stack and level label
 * strips follow the grid's scroll. onCreateView wires every view, then loadProject parses the
 * cached project through loadJSONFromFile, which picks the price type and currency and starts
 * PopulateElevationPlanTask for the current block. populateDataTable fills
 * ProjectInformationMainActivity.cellLayoutList, and every filter, price range and mass action
 * reads back the tags on those cells. Server edits go through SimpleRequestResponseTask, replace
 * projectPO and rebuild the grid, while the background tasks share the isLoading flag.
 */
package sg.eldaza.lpi.fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import org.apache.http.client.ClientProtocolException;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.CompareFloorPlanActivity;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.adapter.CurrencyConverterAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanChangePriceTypeAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanEmailClientAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanFilterUnitTypeAdapter;
import sg.eldaza.lpi.common.CheckInternetConnection;
import sg.eldaza.lpi.common.Constants;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.EmailUtil;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.ElevationPlanPopupView;
import sg.eldaza.lpi.component.NumberTextWatcher;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.KeyValue;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NameValuePO;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectBedroomsPO;
import sg.eldaza.lpi.domain.NewProjectClientPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;
import sg.eldaza.lpi.domain.NewProjectSpecialIndPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.HTTPUploadImageTask;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate{

	private static final String FILTER_TYPE_ALL = "A";
	private static final String FILTER_TYPE_COMMERCIAL = "C";
	private static final String FILTER_TYPE_RESIDENTIAL = "R";
	private static final int SEEK_BAR_INTERVAL = 1000;
	private static final String STATUS_PRESSED = "1";
	private static final String STATUS_UNPRESSED = "0";
	/**
	 * Joins the three parts of a cell's plain tag: availability, unit type and price, as in
	 * A{}3BR-A{}1250000. Readers take the availability before the first divider, the price after
	 * the last divider and the unit type in between. A null availability or price is written by
	 * string concatenation as the text null.
	 */
	private static String UNIT_CELL_TAG_DIVIDER = "{}";
	/**
	 * Plain tag of the transparent padding cells in the empty trailing stack. It keeps the
	 * three-part shape, so tag parsing still finds two dividers and does not throw. Its price part
	 * is not an integer, so these cells never enter the price range.
	 */
	private static String UNIT_CELL_TAG_EMPTY_BLOCK = 
			"EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK";
	private static boolean ePlanSaveInstanceStatus = false;
	/**
	 * Prefixes of the two halves of the advanced filter summary, which
	 * updateAdvanceFilterDescTextView joins as currency, a comma, then price type.
	 */
	private static String ADVANCE_FILTER_CURRENCY_PREFIX = "Currency:";
	private static String ADVANCE_FILTER_PRICE_TYPE_PREFIX = "Price Type:";

	/**
	 * Shared image loader singleton. PopulateFloorPlanBitmapTask loads floor plans through it
	 * synchronously, using the options built in onCreate.
	 */
	ImageLoader imgLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	private WindowManager windowManager;
	private View elevationPlanView;
	private CustomScrollView customSV;
	private ListView lstBlocks;
	private RelativeLayout levelContainer;
	private RelativeLayout stackContainer;
	private RelativeLayout unitsContainer;
	private LinearLayout advancedOptionLinearLayout;
	private LinearLayout legendPanelLinearLayout;
	private TextView advanceFilterDesc;
	private String advanceFilterCurrencyDesc;
	private String advanceFilterPriceTypeDesc;
	private LinearLayout advancedOptionMenuSelectionLL;
	private TextView showAdvancedOptionPopupTV;
	private TextView showInterestSpace;
	private TextView showInterestTV;
	private TextView filterUnitButtonTV;
	
	private TextView siteMapTV;
	private TextView filterSpecialTypeTV;
	
	/**
	 * Emailing client related
	 */
	private LinearLayout actionButtonsLayout;
	private ListView emailClientListView;
	private RelativeLayout chooseClientRelativeLayout;
	private EditText searchClientET;
	private ElevationPlanEmailClientAdapter emailClientAdapter;
	/**
	 * Measured height of the email floor plan button and its bottom margin, captured before each
	 * draw. Their sum becomes the client picker's bottom margin, so the picker sits just above
	 * that button.
	 */
	private int emailButtonHeight;
	private int emailButtonMarginBottom;
	
	/**
	 * Cell height and column width taken from the measured grid by resizeTableAfterDataPopulation.
	 * The level and stack labels are sized from them, so both stay 0 until a grid has been
	 * measured.
	 */
	private int levelHeight = 0;
	private int stackWidth = 0;

	private LinearLayout filterUnitTypePopupLinearLayout; 
	private TextView filterUnitTypeTV;
	private ElevationPlanFilterUnitTypeAdapter filterUnitTypeAdapter;
	private ListView filterUnitTypeListView;
	/**
	 * One map per block, keyed blockName, backing the block dropdown. An item click reads the
	 * block name back by list position, so the order must match the adapter's.
	 */
	final List<Map<String, ?>> blocksList = new LinkedList<Map<String, ?>>();
	
	/**
	 * True while the unit update popup is open. refreshPopUp reopens the popup with fresh data
	 * only while this is set, and closeUpdatePopUp clears it.
	 */
	private boolean popUpIsShowed = false;

	private LinearLayout capturePriceListPhotoContainer;
	private View selectedCapturePriceView;
	/**
	 * Incremented for every capture box created. The box's tag is this number as text, which
	 * removeCapturedPhotoView matches to find the box to delete.
	 */
	private int counterTagId = 0;
	/**
	 * Busy flag shared by the grid, floor plan and price list tasks. Each task cancels itself in
	 * onPreExecute while the flag is set, sets it otherwise, and clears it in onPostExecute.
	 */
	private boolean isLoading = false;
	/**
	 * Upload bookkeeping. uploadPriceList resets the counters and sets the total, and each upload
	 * reply adds one entry and one count. The confirmation call goes out when the two counts meet.
	 */
	private int totalPhotoUploadCount = 0;
	private int numUploadedCount = 0;
	private JSONArray allPhotoJSONArray = new JSONArray();

	private TextView updateViewPriceListTV;
	private TextView updateBlockTV;
	private RelativeLayout showAllContainer;
	private LinearLayout priceTypeRowContainer;
	private Button btnShowAllBack;
	private TextView btnShowAll;
	private Switch psmOnOffSwitch;
	
	private RelativeLayout updateUpdatePriceButtonRL;
	
	/**
	 * Price list images, handed to PhotoGalleryRelativeLayout.photos by
	 * PopulatePriceListBitmapTask and dropped by clearCache.
	 */
	private Bitmap[] priceListBitmapsArray;
	/**
	 * Date of the first project price list, kept raw and parsed with the pattern dd MMM yy HH:mm.
	 * A unit price whose own update date is earlier than this one is treated as superseded by the
	 * list, and its text is blanked in the grid.
	 */
	private String priceListDateUpd;
	private Date priceListDateUpdDate;

	private TextView availableTV;
	private TextView blkDropDown;
	private LinearLayout blkDropDownBox;
	private TextView blockTitleTV;
	private LinearLayout blockUnblockHeaderLL;
	private RelativeLayout capturePriceContainer;
	private TextView capturePricePopupTV;
	private LinearLayout changeCurrencyLL;
	private TextView changeCurrencyTV;
	private ElevationPlanChangePriceTypeAdapter changePriceTypeAdapter;
	private LinearLayout changePriceTypeLL;
	private ListView changePriceTypeListView;
	private TextView changePriceTypeTV;
	private RelativeLayout chooseJoinAgencyContainer;
	private ListView chooseJoinAgencyLV;
	private CheckBox commercialCheckBox;
	private LinearLayout compareFloorPlanHeaderLL;
	private TextView compareFloorPlansTV;
	/**
	 * Unit type names ticked in compare mode, in the order ticked, at most four. A new list is
	 * made each time compare mode opens.
	 */
	private List<String> compareSelectedUnitTypeList;
	private ListView currencyConvertListView;
	/**
	 * Currency
	 */
	private List<CurrencyConverter> currencyList;
	private NewProjectAppointmentPO currentAppt;
	/**
	 * Name of the block being shown. When it is empty, populateBlocksInformation takes the first
	 * block of the project; clearCache empties it.
	 */
	private String currentBlk;
	/**
	 * The project's dateUpd from the last parse, sent as dateLastLoad on every reload.
	 */
	private String dataLastLoadElevation;
	private TextView desiredPriceTV;
	private TextView doneFilterPriceTV;
	private TextView doneSpecialIndPopup;
	private List<NewProjectElevationPlanBlockPO> epBlocks;
	private CheckBox filterCheckAllCheckBox;
	private TextView filterPriceTV;
	private PhotoGalleryRelativeLayout galleryLayout;
	private TextView highestPriceTV;
	private ImageButton infoImageButton;
	private TextView interestedTV;
	private TextView lowestPriceTV;
	private TextView makeAvailableTV;
	private TextView markReservedTV;
	private TextView markSoldTV;
	private TextView offline_mode;
	private LinearLayout priceListPopupMenu;
	private TextView priceListTV;
	private SeekBar priceSB;
	/**
	 * Id of the price type whose price the cells show and with which price edits are sent.
	 * loadJSONFromFile sets it to the first type, then to the first type flagged as default, and
	 * refreshChangePriceList can replace it.
	 */
	private String priceTypeId;
	private ImageView refreshIV;
	private CheckBox residentialCheckBox;
	private LinearLayout seekBarRL;
	/**
	 * Currency used for display: its rate multiplies the stored base prices and its suffix
	 * prefixes the figures. populateCurrencyConverterListView sets it to the entry matching the
	 * project's base currency. Most price formatting in this class reads it directly, so it must
	 * be set before a grid is drawn.
	 */
	private CurrencyConverter selectedCurrencyConverter;
	private String selectedJoinAgencyCode;
	/**
	 * Symbols picked in the special type filter, with * standing for Star Buy. An empty list means
	 * the filter is off.
	 */
	private List<String> selectedSpecialIndList;
	private List<String> selectedUnitIds;
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	private TextView selectedUnitTypeTV;
	/**
	 * Unit types highlighted by the unit type filter; an empty list means no unit type filter.
	 * Membership is kept by id, while highlighting compares names against the cell tags.
	 */
	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	private List<NewProjectElevationPlanUnitTypePO> selectedZoneUnitTypesGrouped;
	private LinearLayout selectionPictureView;
	private TextView showCurrencySign;
	private TextView soldTV;
	/**
	 * The Star Buy box first, then one box per project special indicator. Each box's tag is its
	 * symbol.
	 */
	private List<CheckBox> specialIndCheckBoxList;
	private LinearLayout specialIndPopUpLayout;
	private TextView updateCancelUpdatePriceTV;
	private TextView updateCapturedPriceTV;
	private TextView updateConfirmSaleTV;
	private RelativeLayout updateContainer;
	private RelativeLayout updateContentContainer;
	private TextView updateEmailFloorPlanTV;
	private TextView updateLastUpdateDteTV;
	private TextView updateMarkSpecialTypeTV;
	private TextView updateMassUnitStatusesTV;
	private EditText updatePriceEt;
	private TextView updatePriceTV;
	/**
	 * Visibilities of the price text and the view-price-list button, saved when the price editor
	 * opens and restored by cancel.
	 */
	private int updatePriceTVVisibility;
	private TextView updateSizeTextView;
	private ImageView updateStatusAvailabliltyImageView;
	private TextView updateStatusAvailabliltyTextView;
	private TextView updateSubmitUpdatePriceTV;
	private TextView updateUnitTextView;
	private TextView updateUnitTypeTV;
	private TextView updateUpdatePriceTV;
	private TextView updateViewFloorPlanTV;
	private TextView updateViewPriceListJoinAgencyTV;
	private int updateViewPriceListTVVisibility;
	private TextView updateViewRemarksTV;
	private TextView viewPricePopupTV;
	private TextView viewPriceTV;

	private boolean filterUnitShowed = false;
	/**
	 * Set once the unit type popup has been centred under its button. Relisting the unit types
	 * clears it, so the next opening centres the popup again.
	 */
	private boolean filterUnitPositioned = false;
	private boolean priceListPopupMenuShowed = false;
	private boolean advancedOptionMenuShowed = false;
	private boolean markSpecialPopupShowed = false;
	private boolean chooseJoinAgencyShowed = false;
	/**
	 * True in mass block/unblock mode. Only then do taps on stack and level labels tick whole
	 * columns or rows.
	 */
	private boolean markMultipleUnitView = false;
	/**
	 * The fragment itself, for adapters built inside anonymous listeners, where this would be the
	 * listener.
	 */
	private ElevationPlanFragment fragment = this;
	/**
	 * Status filter: empty for none, otherwise A, R or S, compared with the availability part of
	 * each cell tag.
	 */
	private String selectedFilterStatus = "";
	private boolean showChooseClient = false;
	private boolean showSpecialFilter = false;
	/**
	 * Both start at -1 (no price known), so the first price replaces either.
	 */
	private long lowestPrice = -1;
	private long highestPrice = -1;
	/**
	 * Price ceiling of the seek bar filter, in the display currency. At -1 or 0 every cell passes
	 * the price test.
	 */
	private long desiredPrice = -1;
	private boolean showSeekbar = false;
	/**
	 * Guards the update-price and mark-sold buttons so a second tap while the editor is open does
	 * not overwrite the saved visibilities.
	 */
	private boolean isUpdatePriceShow = false;
	List<String> priceTypeList = new ArrayList<String>();

	/**
	 * True while compare mode is open. The tick handler in populateDataTable then selects whole
	 * unit types instead of single units.
	 */
	private boolean showCompareFloorPlan = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Images are cached on disk, scaled exactly to the target and decoded as RGB_565, two
		// bytes per pixel, with a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		// Configures the singleton with the library's defaults before any load call.
		imgLoader.init(ImageLoaderConfiguration.createDefault(activity));


	}

	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);
		// Runs at TRIM_MEMORY_RUNNING_CRITICAL and every higher level, which includes the
		// UI-hidden and background levels. clearCache drops the price list bitmaps and the status
		// icon and empties currentBlk, so the next block population starts from the first block.
		if(level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL){
			Log.w("trimMemoryModerate", level + "");
			clearCache();
		}
	}
	
	/**
	 * Rebuilds the unit popup's show-all page with one row per project price type. Each row holds
	 * the selected unit's price for that type in the selected currency, plus the date it was
	 * updated. It needs selectedUnitPO and selectedCurrencyConverter set, and doShowUpdatePopup
	 * calls it as its last step.
	 */
	@SuppressWarnings("deprecation")
 public void populateShowAllContainer(){
		final LayoutInflater inflater = (LayoutInflater) 
				activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		// Opening a unit therefore lands on the main popup content, not on the show-all page.
		showAllContainer.setVisibility(View.GONE);
		updateContentContainer.setVisibility(View.VISIBLE);
		
		// Drops the previous unit's rows before the new ones are added.
		priceTypeRowContainer.removeAllViews();
		
		
		
		
		for(final NewProjectPriceTypePO priceTypePO: projectPO.getPriceTypes()){
			
			final View priceTypeView = inflater.inflate(R.layout.show_all_price_type_row, null);
			
			
			final TextView pirceTypeLabel = (TextView) priceTypeView.findViewById(R.id.priceType_label);
			final TextView priceSignLabel = (TextView) priceTypeView.findViewById(R.id.priceSign_label);
			final TextView tvLastUpdateDate = (TextView) priceTypeView.findViewById(R.id.tv_lastupdate_date);
			final EditText pirceTypeText = (EditText) priceTypeView.findViewById(R.id.priceType_text);
			
			
			pirceTypeLabel.setText(priceTypePO.getPriceType());
			priceSignLabel.setText(selectedCurrencyConverter.getSuffix());
			
			
			// If the unit holds several entries of this type, the last one wins. With none, the
			// row keeps empty price and date text.
			for(NewProjectElevationPlanUnitPricePO price: selectedUnitPO.getPrices()){
				
				if(price.getPriceTypeId().equals(priceTypePO.getId())){
					// The stored price string is parsed as an int, scaled by the selected rate
					// and rounded. For example, "1500000" at a rate of 0.74 gives 1110000. A
					// non-numeric, empty or out-of-int-range price throws NumberFormatException
					// and aborts the whole row build.
					long convertPrice = Math.round(Integer.parseInt(price.getPrice()) * selectedCurrencyConverter.getRates());
					pirceTypeText.setText(NumberUtil.formatPriceCommaWithCurrencySymbol("", convertPrice + ""));
					// The price entry itself is kept on the field.
					pirceTypeText.setTag(price);
					tvLastUpdateDate.setText(" " + price.getPriceUpdDte() + " ");
					
				}
				
			}
			
			
			
			if(updateUpdatePriceTV.getVisibility() == View.VISIBLE){
				pirceTypeText.setEnabled(false);
			}else{
				pirceTypeText.setEnabled(false);
			}
			
			desiredPriceTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(
					selectedCurrencyConverter.getSuffix(), desiredPrice + ""));
			
			
			priceTypeRowContainer.addView(priceTypeView);
			
			
		}
		
	}

	/**
	 * Inflates the screen and binds every view and listener. It then resets the filters, applies
	 * access control and loads the cached project on this thread. Two posted runnables repeat part
	 * of that work after the first layout pass. If the activity flagged the plan as updated, an
	 * online reload follows.
	 */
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
		// The connection state is read once here, so the offline banner does not follow later
		// changes.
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
				return true;
			}
		});

		blkDropDown = (TextView) elevationPlanView.findViewById(R.id.block_dropdown);
		blkDropDownBox = (LinearLayout) elevationPlanView.findViewById(R.id.npm_blocks_drodown);
		showAdvancedOptionPopupTV = (TextView) elevationPlanView.findViewById(R.id.textView_advanced);
		showAdvancedOptionPopupTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Centres the menu under the button: x is the button's left plus half its width
				// minus half the menu width. A button at 600 px that is 100 px wide and a 300 px
				// menu give 500. y is the button's bottom on screen, less the status bar height
				// when the content view sits below it.
				int x = (int) elevationPlanView.findViewById(R.id.textView_advanced).getX();
				int w = v.getWidth();
				x = (x + w / 2) - (advancedOptionLinearLayout.getWidth() / 2);

				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int h = v.getHeight();
				Point p = new Point();
				p.x = x;

				Window window = activity.getWindow();
				int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

				if (contentViewTop > 0) {
					p.y = location[1] + h - getStatusBarHeight();
				} else {
					p.y = location[1] + h;
				}
				// The price type list is rebuilt before the menu shows.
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
				// Each tap flips the price list menu and the button colour together.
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
				// The tag isFiltered marks an active price filter. A tap while it is set clears
				// the filter, putting desiredPrice back to -1, and repaints the cells. Otherwise
				// the tap sets the tag and flips the seek bar panel.
				String tag = filterPriceTV.getTag() == null ? "" : filterPriceTV.getTag().toString();
				if ("isFiltered".equals(tag)) {
					showSeekbar = false;
					desiredPrice = -1;
					filterPriceTV.setTag("");
					filterPriceTV.setBackgroundResource(R.drawable.button);
					changeCellBackgroundForFilterOption();
				} else {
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
				// With the popup open, or no unit types selected, the tap toggles the popup. With
				// a selection active and the popup closed, the tap instead clears the selection
				// and repaints.
				if (filterUnitShowed || (selectedUnitTypes == null || selectedUnitTypes.isEmpty())) {
					filterUnitShowed = !filterUnitShowed;

					filterUnitTypePopupLinearLayout.setVisibility(filterUnitShowed ? View.VISIBLE : View.INVISIBLE);
					filterUnitTypeTV.setBackgroundResource(R.drawable.blue_button);
					populateFilterUnitListView();

					if (!filterUnitShowed)
						hideFilterUnitTypePopUp();

					if (!filterUnitPositioned) {
						int x = (int) filterUnitTypeTV.getX();
						// measure(0, 0) measures with an unspecified spec, which gives the natural
						// width even before layout. The popup is then centred on the button the
						// same way as the advanced menu.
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
				// Types of an unchecked zone are dropped from the selection before it is applied.
				// C and R are compared with each type's getZoneType.
				if (!commercialCheckBox.isChecked()) {
					removeSelectedUnitByType("C");
				}
				if (!residentialCheckBox.isChecked()) {
					removeSelectedUnitByType("R");
				}

				// An empty selection only raises an alert, and the previous highlighting stays.
				if (selectedUnitTypes.isEmpty()) {
					UIUtil.getAlertDialog(activity, "Alert", "Please select at least one unit type.").show();
				} else {
					changeCellBackgroundForFilterOption();
				}
			}
		});

		// The popup starts hidden, with the button colour set from the current selection.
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
				// Opens the block list at the button's bottom-left, corrected for the status bar
				// as for the advanced menu.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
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
				// Reloads the project from the server with a progress dialog.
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

		// Back and show-all swap the popup between its main content and the per-price-type list.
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
		// Submit and confirm-sale strip the commas from the editor text before sending.
		updatePriceEt.addTextChangedListener(new NumberTextWatcher(updatePriceEt));
		updateUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				// Opens the price editor with the submit button. The current visibilities are
				// saved first so cancel can restore them, and the flag keeps a second tap from
				// overwriting the saved values.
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

		// Closes the editor and the agency chooser and restores the visibilities saved when the
		// editor opened.
		updateCancelUpdatePriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				isUpdatePriceShow = false;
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
				// Loads the selected unit's floor plans in the background and opens the gallery.
				new PopulateFloorPlanBitmapTask(selectedUnitPO).execute();
			}
		});

		updateViewRemarksTV = (TextView) updateContainer.findViewById(R.id.textView_viewRemarks);
		updateViewRemarksTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				hideMarkSpecialIndPopup();
				// The helper is constructed for its effect on the screen; the instance is not
				// kept.
				new UpdateUnitRemarkHelper(elevationPlanView, activity, selectedUnitPO, projectPO);
			}
		});

		specialIndPopUpLayout = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_specialIndPopup);
		specialIndPopUpLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		updateMarkSpecialTypeTV = (TextView) updateContainer.findViewById(R.id.textView_markSpecialTypes);
		updateMarkSpecialTypeTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				showSpecialFilter = !showSpecialFilter;
				showSpecialTypePopup(v, false);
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
		// Records the action buttons' bottom margin before each draw. The listener stays
		// registered, so the value follows later layout changes. Returning true lets the draw go
		// ahead.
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
				// Sends only a price, with the current priceTypeId and a null status. An empty
				// editor sends an empty price string.
				String price = updatePriceEt.getText().toString().replace(",", "");
				updateUnitInformation(null, price, null,null);
			}
		});

		// A touch on the dimmed background closes the popup. The content container consumes its
		// own touches, so touches inside it never reach this listener.
		updateContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeUpdatePopUp();
				return true;
			}
		});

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
				// After confirmation, sends status S with the editor's price.
				// updateUnitInformation adds the chosen joint agency code when the status is a
				// sale.
				UIUtil.getAlertDialogBuilder(activity).setMessage(R.string.elevationPlan_confirmSoldPrompt)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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
				// Opens the same editor for a sale: confirm-sale replaces submit. The joint agency
				// chooser appears only when the project has joint agencies.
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
				// Registers interest for the current appointment's client; no status or price is
				// sent.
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
								// Reserved and available are each sent as a status alone, after a
								// confirmation dialog.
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
		// Each edit filters the client list by the trimmed text.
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
				emailClientAdapter.getFilter().filter(keyword.trim());
			}
		});

		priceSB = (SeekBar) elevationPlanView.findViewById(R.id.seekBar_price);
		seekBarRL = (LinearLayout) elevationPlanView.findViewById(R.id.relativeLayout_seekBar);
		showPriceSeekBarLayout(false);

		desiredPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_desiredPrice);
		lowestPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_lowestPrice);
		highestPriceTV = (TextView) elevationPlanView.findViewById(R.id.textView_highestPrice);

		priceSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The bar counts steps of 1000 above the lowest price. With a lowest price of
					// 800,000 and progress 250, the ceiling is 1,050,000. Only user drags change
					// it; programmatic progress updates are ignored here.
					desiredPrice = (progress * 1000L) + lowestPrice;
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

		// The seek bar panel consumes touches and drags so they do not pan the grid behind it. The
		// bar itself returns false, so its own handling still runs.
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

		priceSB.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		residentialCheckBox = (CheckBox) elevationPlanView.findViewById(R.id.checkbox_residential);
		// A change on either zone box relists the unit types of the checked zones.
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
				// Check-all sets every adapter state and adds or removes every listed type. Adding
				// first removes the entry with the same id, so a type is not held twice.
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
				// With the popup closed, a tap clears an active filter. With no filter, the popup
				// opens in filter mode with the saved choices ticked. With the popup open, the tap
				// only closes it.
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
				// Applies the converter picked in the list, repaints the cells in it, closes the
				// menu and updates the summary.
				updateCurrency(selectedCurrencyConverter);
				showHideAdvancedOptionMenu();
				advanceFilterCurrencyDesc = ADVANCE_FILTER_CURRENCY_PREFIX + " "+ selectedCurrencyConverter.getLabel();
				updateAdvanceFilterDescTextView();
			}
		});
		
		currencyConvertListView = (ListView) elevationPlanView.findViewById(R.id.listview_currency);	
		// Fills the currency list first; this also fills projectPO from the activity if it is
		// still null, which the base currency label below reads.
		populateCurrencyConverterListView();
		((TextView) elevationPlanView.findViewById(R.id.textView_baseCurrency)).setText(activity.getString(R.string.elevationPlan_baseCurrency, projectPO.getBaseCurrency()));

		changePriceTypeListView = (ListView) elevationPlanView.findViewById(R.id.listview_changePriceType);

		changeCurrencyTV = (TextView) elevationPlanView.findViewById(R.id.textView_changeCurrency);
		// Switches the menu to its currency page and leaves mass mode.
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
				// Closes the menu and mass mode, opens compare mode and clears every tick on the
				// grid.
				showAdvancedOptionMenu(false);
				showMassBlockUnblockView(false);
				showCompareFloorPlanView(true);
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
						// checked entry; selectedPriceTypePO may be a unit's own price entry
						// (populateDataTable), so a new one is set rather than that one changed.
						boolean[] checkBoxStateArray = changePriceTypeAdapter.getCheckBoxState();
						advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX;
						for (int i = 0; i < checkBoxStateArray.length; i++) {
							updatePriceType(checkBoxStateArray[i]);
							if (checkBoxStateArray[i]) {
								advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX + " "
										+ ProjectInformationMainActivity.priceTypes.get(i).getPriceType();
								ProjectInformationMainActivity.selectedPriceTypePO = new NewProjectElevationPlanUnitPricePO();
								ProjectInformationMainActivity.selectedPriceTypePO.setPriceTypeId(ProjectInformationMainActivity.priceTypes.get(i).getId());
								updateAdvanceFilterDescTextView();
							}
						}
						
						// Repaints the prices for the new price type setting.
						updateCurrency(selectedCurrencyConverter);
					}
				});

		// Initial summary halves. The posted runnable below computes them again once the project
		// is loaded.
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

		// Posted, so it runs after onCreateView returns and the cached project has been parsed;
		// the lists and the summary then use the loaded data.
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
		elevationPlanView.post(changePriceRunnable);
		
		// Also posted. After the first layout, the filters are reset and access control applied
		// again, and the first empty capture box is added.
		Runnable filterRunnable = new Runnable(){
			@Override
			public void run() {
				resetFilters();
				implementAccessControl();
				addCameraBox();
			}
		};
		elevationPlanView.post(filterRunnable);
		
		elevationPlanView.findViewById(R.id.imageView_infoContainer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHideLegendPanel();
			}
		});

		blockUnblockHeaderLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_blockUnblockHeader);
		blockUnblockHeaderLL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showCompareFloorPlanView(false);
				return true;
			}
		});

		updateMassUnitStatusesTV = (TextView) elevationPlanView.findViewById(R.id.textView_updateMassUnitStatuses);
		// Mass status changes are offered only with full access.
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
				// Blocks every ticked unit with status U, or makes them available with A, then
				// leaves mass mode.
				updateUnitAvailability("U");
				showMassBlockUnblockView(false);
			}
		});

		elevationPlanView.findViewById(R.id.textView_massUnBlock).setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				updateUnitAvailability("A");
				showMassBlockUnblockView(false);
			}
		});


		chooseJoinAgencyLV = (ListView) elevationPlanView.findViewById(R.id.listview_joinAgency);
		chooseJoinAgencyContainer = (RelativeLayout) elevationPlanView.findViewById(R.id.relativeLayout_chooseJoinAgency);

		// Opens the joint agency list above the button.
		updateViewPriceListJoinAgencyTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				showChooseJoinAgencyPopUp(v);
			}
		});

		psmOnOffSwitch = (Switch) elevationPlanView.findViewById(R.id.switch_psm);
		// Switches cell sizes between sqft and sqm and the rate between psf and psm, then toggles
		// the menu.
		psmOnOffSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateUnitInformationDisplay(isChecked, null);
				showHideAdvancedOptionMenu();
			}
		});

		compareFloorPlanHeaderLL = (LinearLayout) elevationPlanView.findViewById(R.id.linearlayout_compareFloorPlan);
		compareFloorPlanHeaderLL.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// Maps the compared names to unit type objects in selection order, taking the
				// first match per name, and passes them as an ArrayList extra. At least one name
				// must be selected.
				Intent intent = new Intent(activity, CompareFloorPlanActivity.class);
				List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO.getEpUnitTypes();
				List<NewProjectElevationPlanUnitTypePO> unitTypeList = new ArrayList<NewProjectElevationPlanUnitTypePO>();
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
				// Switches to the tapped block. The name is also stored on the activity, and the
				// grid is rebuilt for that block.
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
        		blkDropDownBox.setVisibility(View.GONE);
        	}
         });
		
		// Filters and access control run once now on the current state. loadProject then reads and
		// parses the cached project on this thread and starts a background sync.
		resetFilters();
		implementAccessControl();
		loadProject(true);
		populateChangePriceTypeListView();
		
		// Returning false leaves the touch to other handlers after the list is hidden.
		elevationPlanView.findViewById(R.id.npm_blocks_cancel).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				blkDropDownBox.setVisibility(View.GONE);
				return false;
			}
		});
		
		// A pending update flag on the activity triggers one online reload and is then cleared.
		if (ProjectInformationMainActivity.elevationPlanUpdated) {
			loadFromOnline(true);
			ProjectInformationMainActivity.elevationPlanUpdated = false;
		}

		return elevationPlanView;
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	/**
	 * Restores the screen from the copies kept on the activity: project, appointment and block,
	 * then the price list date, grid, legend, agencies and popup. activity.projectPOAct must be
	 * set.
	 */
	public void loadLastState(){
		projectPO = activity.projectPOAct;
		currentAppt = activity.currentApptAct;
		currentBlk = activity.currentBlkAct;
		
		epBlocks = projectPO.getEpBlocks();
		
		// Populate Price List Date
		List<NewProjectPhotoPO> priceList = projectPO.getPricelists();
		if (priceList!=null && !priceList.isEmpty()){
			NewProjectPhotoPO photoPO = priceList.get(0);
			priceListDateUpd = photoPO.getDateUpd();
			
			priceListDateUpdDate = DateUtil.convert(priceListDateUpd, "dd MMM yy HH:mm");
		}
		
		// Populate Default Block
		populateBlocksInformation(epBlocks, true);
		
		// Special Type Display
		populateSpecialTypeDisplay(projectPO.getSpecialInds());
		
		// Join Agency Popup
		populateJoinAgencyListView(projectPO.getJointAgencies());
		
		// Update Block
		blkDropDown.setText(currentBlk);
		
		// Price Type popup
		refreshPopUp();
	}

	/**
	 * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when it
	 * is absent, and the height is then 0.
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
	 * Repaints every cell's size, price and rate from values kept in the cells. The price view's
	 * tag holds the unit's price list and the size view's tag the raw sqft text. Prices are shown
	 * in the selected currency, and the seek bar range is recomputed from them.
	 */
	private void updateUnitInformationDisplay(boolean psm, CurrencyConverter cc){
		// The range is rebuilt from the prices converted in this pass.
		resetSeekBarPrice();
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			TextView psfTV = (TextView) v.findViewById(R.id.textView_psf);
			TextView sizeTV = (TextView) v.findViewById(R.id.textView_size);
			TextView priceTV = (TextView) v.findViewById(R.id.textView_price);
			// Cells without a psf view are left untouched.
			if (psfTV!=null){
				priceTV.setText("");
				sizeTV.setText("");
				psfTV.setText("");
				
				@SuppressWarnings("unchecked")
				List<NewProjectElevationPlanUnitPricePO> priceLst = (List<NewProjectElevationPlanUnitPricePO>) priceTV.getTag();
				
				String actualPrice=null;
				String priceDateUpd=null;
				// The last entry with the current priceTypeId supplies the price and its update
				// date.
				for (int i=0;i<priceLst.size();i++){
					if (priceLst.get(i).getPriceTypeId().equals(priceTypeId)){
						actualPrice = priceLst.get(i).getPrice();
						priceDateUpd = priceLst.get(i).getPriceUpdDte();
					}
				}
				
				Date priceUpdDate = null;
				if (priceDateUpd!=null){
					priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
				}
				
				// The unit is read from the cell's keyed tag. Besides sold units, a code other
				// than A, R, S or U leaves the visibility as it was.
				NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO) v.getTag(R.id.cellTagUnitPO);
				
				// Hide the price of sold units
				if (StringUtil.isNullOrEmpty(unitPO.getAvailability()) || "A".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.VISIBLE);
					psfTV.setVisibility(View.VISIBLE);
				}else if ("R".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.VISIBLE);
					psfTV.setVisibility(View.VISIBLE);
				}else if ("S".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.INVISIBLE);
					psfTV.setVisibility(View.INVISIBLE);
				}else if ("U".equals(unitPO.getAvailability())){
					priceTV.setVisibility(View.VISIBLE);
					psfTV.setVisibility(View.VISIBLE);
				}
				
				// A price list newer than this price blanks it, so it is neither shown nor counted
				// in the range.
				if (priceListDateUpdDate!=null && priceUpdDate!=null){
					if (priceListDateUpdDate.after(priceUpdDate)){
						actualPrice="";
						priceTV.setText("");
						psfTV.setText("");
					}
				}
				
				String actualSize = (String) sizeTV.getTag();
				
				// Size
				int psmSize = 0;
				// A size must be a positive integer string, otherwise size and rate stay blank.
				// With psm on, the sqft value is converted by NumberUtil.convertToSqM.
				if (!StringUtil.isNullOrEmpty(actualSize) && StringUtil.isInteger(actualSize) && Integer.parseInt(actualSize)>0){
					if (psm){
						psmSize = NumberUtil.convertToSqM(Integer.parseInt(actualSize));
						sizeTV.setText(psmSize + " sqm");
						
					}else{
						sizeTV.setText(actualSize + " sqft");
					}
				}
				
				// Price
				if (!StringUtil.isNullOrEmpty(actualPrice) && StringUtil.isInteger(actualPrice)){
					long convertedPrice = Integer.parseInt(actualPrice);
					
					if (selectedCurrencyConverter!=null){
						// Rounded. For example, 1,000,000 at a rate of 0.74 gives 740000.
						convertedPrice = Math.round(convertedPrice*selectedCurrencyConverter.getRates());
					}
					// The base figure is written first; the converted figure replaces it below.
					String priceStr = StringUtil.isNullOrEmpty(actualPrice)?"":NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), actualPrice);
					priceTV.setText(priceStr);
					
					// Price per square metre by integer division of the converted price: 1,000,000
					// over 100 sqm gives 10,000 psm.
					if (psm && psmSize > 0){
						long price = convertedPrice / psmSize;
						String text = NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(),
								  String.valueOf(price)) + " psm";
						
						psfTV.setText(text);
					}else if (!psm && !StringUtil.isNullOrEmpty(actualSize) && StringUtil.isInteger(actualSize) && Integer.parseInt(actualSize)>0){
						// Integer division truncates. For example, 1,250,500 over 1,000 sqft shows
						// 1,250 psf. This branch is reached only with a price and a positive size
						// present, and it divides by the raw sqft string.
						long i = convertedPrice / Integer.parseInt(actualSize);
						psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(convertedPrice / Integer.parseInt(actualSize))) + " psf");
					}
					
					if (selectedCurrencyConverter!=null){
						priceTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), 
								String.valueOf(convertedPrice)));
					}
					
					Log.e("convertedPrice", String.valueOf(convertedPrice));
					// Every priced cell shown, whatever its status, feeds the range in this pass.
					determineHighestLowestPrice(convertedPrice);
				}
			}
		}
		updateSeekBarValue();
	}

	/**
	 * Sends the ids of every cell with a visible tick, together with one status, to the server.
	 * The reply project replaces projectPO on the fragment and the activity, and the grid is
	 * rebuilt. The catch covers only building and starting the request.
	 */
	private void updateUnitAvailability(final String status){
		String url = "https://www.propertyapp.example/mobile/ipad/loadNewProject.mobile4";
		
		JSONArray jsonArray = new JSONArray();
		// Unit ids are sent as one JSON array string: the units whose tick shows.
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO) v.getTag(R.id.cellTagUnitPO);
			if (unitPO != null && v.findViewById(R.id.imageView_tick).getVisibility() == View.VISIBLE){
				jsonArray.put(unitPO.getId());
			}
		}
		
		Map<String,String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "updateUnitsAvailability");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("unitIds", jsonArray.toString());
		parametersMap.put("unitAvailability", status);
		
		try{
			SimpleRequestResponseTask updateStatusTask = new SimpleRequestResponseTask(activity, url, parametersMap, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
				@Override
				public void handleResponse(JSONObject json) throws Exception{
					JSONObject projectObj = (JSONObject) json.get("newProjectPO");

					projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
					activity.setProjectPO(projectPO);
					
					// Populate the UI
					populateBlocksInformation(projectPO.getEpBlocks(), true);
				} 
			});
			updateStatusTask.execute();
		}catch(Exception e){
			Log.e("Error updating unit status",String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Flips the joint agency list; it is positioned above the button only when opening.
	 */
	private void showChooseJoinAgencyPopUp(View v){
		chooseJoinAgencyShowed = !chooseJoinAgencyShowed;
		
		if (chooseJoinAgencyShowed){
			Point point = getPopupLocation(v, chooseJoinAgencyContainer);
			chooseJoinAgencyContainer.setX(point.x);
		    chooseJoinAgencyContainer.setY(point.y);
		}
		
		chooseJoinAgencyContainer.setVisibility(chooseJoinAgencyShowed?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * Enters or leaves mass block/unblock mode. Entering sets the status filter to A so available
	 * units stand out, and leaving clears it. The grid is repainted and every cell's tick area
	 * shown or hidden, while the ticks themselves keep their state.
	 */
	private void showMassBlockUnblockView(boolean show){
		markMultipleUnitView = show;
		
		if (show){
			UIUtil.expand(blockUnblockHeaderLL);
			selectedFilterStatus = "A";
		}else{
			UIUtil.collapse(blockUnblockHeaderLL);
			selectedFilterStatus = "";
		}
		changeCellBackgroundForFilterOption();
		
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			v.findViewById(R.id.relativeLayout_ticksContainer).setVisibility(show?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Enters or leaves compare mode. Opening starts an empty selection, closing hides every tick,
	 * and the selection label is reset either way.
	 */
	private void showCompareFloorPlanView(boolean show){
		showCompareFloorPlan = show;
		
		if (show){
			compareSelectedUnitTypeList = new ArrayList<String>();
			UIUtil.expand(compareFloorPlanHeaderLL);
		}else{
			UIUtil.collapse(compareFloorPlanHeaderLL);
		}
		
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			v.findViewById(R.id.relativeLayout_ticksContainer).setVisibility(show?View.VISIBLE:View.GONE);
			if (!show){
				ImageView tickIV = (ImageView) v.findViewById(R.id.imageView_tick);
				tickIV.setVisibility(View.GONE);
			}
		}
		
		((TextView)elevationPlanView.findViewById(R.id.textView_selectedCompareUnitType))
			.setText(activity.getString(R.string.elevationPlan_selectedUnitType));
	}

	// If check is true, ticks every unit of the given unit type; otherwise unticks them.
	private void markAllUnitsWithSameUnitType(String unitType, boolean check){
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO) v.getTag(R.id.cellTagUnitPO);
			
			if (unitPO!=null){
				if (unitPO.getUnitType().equals(unitType)){
					ImageView tickIV = (ImageView) v.findViewById(R.id.imageView_tick);
					tickIV.setVisibility(check?View.VISIBLE:View.GONE);
				}
			}
		}
	}

	/**
	 * Positions the special indicator popup above the button and fits it to one of two uses. For
	 * marking, Done sends the ticked symbols for the selected unit; for filtering, Done stores
	 * them as the filter and repaints. The Done listener is replaced on each call, so only the
	 * current use applies.
	 */
	private void showSpecialTypePopup(View v, boolean isFilter){
		Point point = getPopupLocation(v, specialIndPopUpLayout);
		
		TextView titleTV = (TextView) elevationPlanView.findViewById(R.id.textView_specialIndTitle);
		
		if (!isFilter){
			titleTV.setText(R.string.elevationPlan_markSpecialType);
			doneSpecialIndPopup.setOnTouchListener(new OnTouchEffectInterface(){
				@Override
				public void doAction(View v){
					handleDoneSpecialIndListener();
				}
			});
		}else{
			titleTV.setText(R.string.elevationPlan_filterSpecialTypeTitle);
			doneSpecialIndPopup.setOnTouchListener(new OnTouchEffectInterface(){
				@Override
				public void doAction(View v){
					// Get selected specialInd
					selectedSpecialIndList = new ArrayList<String>();
					for (CheckBox cb : specialIndCheckBoxList){
						if (cb.isChecked()){
							selectedSpecialIndList.add(cb.getTag().toString());
						}
					}
					
					hideFilterSpecialIndPopup();
					changeCellBackgroundForFilterOption();
				}
			});
		}
		
		showMarkSpecialInd(point);
	}

	/**
	 * Places a popup centred above view v. The view's screen x moves left by the side menu width
	 * while the menu shows, then the result is clamped into the popup's parent. A view at 900 px,
	 * 100 px wide, has its centre at 950 and gives x 800 for a 300 px popup, which a 1000 px
	 * parent clamps to 700. y is the view's top less the popup height and any status bar offset.
	 */
	private Point getPopupLocation(View v, View popUpLayout){
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		
		int locationX = location[0];
		if ((activity.isMenuShowing())){
			locationX = (int) (locationX-activity.getMenuWidthInDp());
		}
		int buttonWidth = v.getWidth();
		int buttonCenterX = buttonWidth/2 + locationX;
		int popupWidth = popUpLayout.getWidth();
	
	    int xAxis = buttonCenterX-popupWidth/2;
		
	    Point point = new Point();
		// Kept within the popup's parent, so a popup over a unit near an edge shows whole.
		point.x = Math.max(0, Math.min(xAxis, ((View) popUpLayout.getParent()).getWidth() - popupWidth));
		
		// Subtract the status bar height when the content view is offset by it
		int statusBar = 0;
		int contentViewTop = activity.getWindow().findViewById(android.R.id.content).getTop();
		if (contentViewTop>0){
			statusBar = getStatusBarHeight();
		}
		
		point.y =  location[1]-popUpLayout.getHeight()-statusBar;
		
		return point;
	}

	/**
	 * Writes, for example, Currency: X, Price Type: Y. A half never set shows as null.
	 */
	private void updateAdvanceFilterDescTextView(){
		advanceFilterDesc.setText(advanceFilterCurrencyDesc + ", " + advanceFilterPriceTypeDesc);
	}

	/**
	 * Shows or hides the price text of every cell. INVISIBLE keeps the cell's layout unchanged.
	 */
	private void updatePriceType(boolean show){
		for (View v : ProjectInformationMainActivity.cellLayoutList){
			TextView priceTV = (TextView) v.findViewById(R.id.textView_price);
			if (priceTV!= null){
				priceTV.setVisibility(show?View.VISIBLE:View.INVISIBLE);
			}
		}
	}

	private void updateCurrency(CurrencyConverter cc){
		updateUnitInformationDisplay(psmOnOffSwitch.isChecked(), cc);
	}

	/**
	 * Fills the shared price type list from the project only when it is still null and the shared
	 * selected entry has no price; selectedPriceTypePO must not be null. When several types are
	 * flagged as default, the last flagged one wins. The change-price-type list is rebuilt either
	 * way.
	 */
	private void populateChangePriceTypeListView(){
		if (ProjectInformationMainActivity.priceTypes==null && ProjectInformationMainActivity.selectedPriceTypePO.getPrice() == null){
			ProjectInformationMainActivity.priceTypes = projectPO.getPriceTypes();
			
			for (int i=0;i<ProjectInformationMainActivity.priceTypes.size();i++){
				
				// The first type supplies priceTypeId and the name. A type whose defaultDisplayInd
				// is "1" sets priceTypeId and overrides the name.
				if (i==0){
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceTypeId(ProjectInformationMainActivity.priceTypes.get(i).getId());
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceType(ProjectInformationMainActivity.priceTypes.get(i).getPriceType());
				}
				
				if (ProjectInformationMainActivity.priceTypes.get(i).getDefaultDisplayInd().equals("1")){
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceTypeId(ProjectInformationMainActivity.priceTypes.get(i).getId());
					ProjectInformationMainActivity.selectedPriceTypePO.setPriceType(ProjectInformationMainActivity.priceTypes.get(i).getPriceType());
				}			
			}
		}
		changePriceTypeAdapter = new ElevationPlanChangePriceTypeAdapter(
				activity, fragment, ProjectInformationMainActivity.priceTypes);
		
		changePriceTypeListView.setAdapter(changePriceTypeAdapter);
	}

	/**
	 * Replaces the shared price type list and the shown price type, and rebuilds the list adapter
	 * so its checkbox states start over.
	 */
	public void refreshChangePriceList(List<NewProjectPriceTypePO> priceTypeList, String priceTId){
		ProjectInformationMainActivity.priceTypes = priceTypeList;
		priceTypeId = priceTId;
		
		changePriceTypeAdapter = new ElevationPlanChangePriceTypeAdapter(
				activity, fragment, priceTypeList);
		
		changePriceTypeListView.setAdapter(changePriceTypeAdapter);
	}

	/**
	 * Lists the agency names. A tap picks the agency at the same position in projectPO's list,
	 * shows its name and keeps its code for a sale, so the project's list must still be in the
	 * same order. The list passed in must not be null.
	 */
	private void populateJoinAgencyListView(List<NameValuePO> jointAgencies ){
		String[] from = {"agencyName"};
		int[] to = {R.id.textView_agencyName};
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		
		for (NameValuePO nameValPO : jointAgencies){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("agencyName", nameValPO.getName());
			fillMaps.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(activity, fillMaps, R.layout.elevation_plan_choose_join_agency_row, from, to);
		
		chooseJoinAgencyLV.setAdapter(adapter);
		chooseJoinAgencyLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				List<NameValuePO> agencies = projectPO.getJointAgencies();
				NameValuePO agency = agencies.get(position);
				
				TextView selectedAgencyTV = (TextView) updateContainer.findViewById(R.id.textView_selectedJoinAgency);
				selectedAgencyTV.setVisibility(View.VISIBLE);
				selectedAgencyTV.setText(agency.getName());
				
				selectedJoinAgencyCode = agency.getValue();
				
				hideChooseJoinAgencyContainer();
			}
			
		});
	}

	/**
	 * Loads the converter list and selects the entry whose short name equals the project's base
	 * currency. The last match wins, and with no match the previous selection stays.
	 */
	private void populateCurrencyConverterListView() {
		currencyList = Constants.getCurrencyConverter();
		
		for(CurrencyConverter cc: currencyList) {
			projectPO = (projectPO==null)?activity.projectPOAct:projectPO;
			if(cc.getCurrencyShortName().equals(projectPO.getBaseCurrency())) {
				selectedCurrencyConverter = cc;
			}
		}
		
		// set adapter
		currencyConvertListView
				.setAdapter(new CurrencyConverterAdapter(activity, this, currencyList));
	}

	/**
	 * Selects a converter at once and asks the server for its rate from the base currency. When
	 * the reply comes, the rate is stored on the converter and shown as text. The cells change
	 * only when Done applies the currency.
	 */
	public void loadCurrencyRate(final CurrencyConverter cc) {
		selectedCurrencyConverter = cc;
		
		String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
		
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "getConversionRate");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		parametersMap.put("from", projectPO.getBaseCurrency());
		parametersMap.put("to", cc.getCurrencyShortName());
				
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "rate", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){

			@Override
			public void handleResponse(JSONObject json) throws Exception {				
				String rate = json.getString("rate");
				
				cc.setRates(Double.parseDouble(rate));
				
				// update UI
				((TextView)elevationPlanView.findViewById(R.id.textView_conversionRate)).setText(rate);
			}
			
		});
		
		task.execute();
	}

	/**
	 * Removes the selected types of one zone. The list is refilled in place rather than replaced,
	 * so every holder of the reference sees the change.
	 */
	private void removeSelectedUnitByType(String type) {
		List<NewProjectElevationPlanUnitTypePO> newSelectedUnitType = new ArrayList<NewProjectElevationPlanUnitTypePO>();
		
		for(NewProjectElevationPlanUnitTypePO selectedUnitType: selectedUnitTypes) {
			if(!type.equals(selectedUnitType.getZoneType())) {
				newSelectedUnitType.add(selectedUnitType);
			}
		}
		
		selectedUnitTypes.clear();
		selectedUnitTypes.addAll(newSelectedUnitType);
	}

	private void showPriceListMenuPopup(boolean show) {
		priceListPopupMenu.setVisibility(show?View.VISIBLE:View.GONE);
		capturePricePopupTV.setVisibility(show?View.VISIBLE:View.GONE);
	}

	/**
	 * Shows or hides the client picker. Showing closes the other popups and sets the bottom margin
	 * to the button height plus its margin, for example 60 + 20 = 80 px, so the picker sits above
	 * the email button. The client list is fetched again on each opening.
	 */
	private void showChooseClientPopup(boolean show) {
		hideMarkSpecialIndPopup();
		hideChooseJoinAgencyContainer();
		
		if(show) {
			chooseClientRelativeLayout.setVisibility(View.VISIBLE);
						
			// determine the height of email floor plan button and set client popup above the button
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)chooseClientRelativeLayout.getLayoutParams();
			updateEmailFloorPlanTV.measure(0, 0);						
			
			this.emailButtonHeight = updateEmailFloorPlanTV.getMeasuredHeight();
			
			params.setMargins(0, 0, params.rightMargin, emailButtonHeight+emailButtonMarginBottom);
			
			loadEmailClientListView();
		}else {
			chooseClientRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Anything short of full elevation plan access hides price editing, reserve, sell and remarks,
	 * and swaps the price list menu for the read-only view-price button. The project must have an
	 * access entry for the elevation plan.
	 */
	@Override
	protected void implementAccessControl(){
		KeyValue accessObj = projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
		
		if(!MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue())) {
			updateUpdatePriceTV.setVisibility(View.INVISIBLE);
			markReservedTV.setVisibility(View.INVISIBLE);
			markSoldTV.setVisibility(View.INVISIBLE);
			updateViewRemarksTV.setVisibility(View.INVISIBLE);
			priceListTV.setVisibility(View.GONE);
			
			viewPriceTV.setVisibility(View.VISIBLE);
		}else {
			priceListTV.setVisibility(View.VISIBLE);
			viewPriceTV.setVisibility(View.GONE);
		}
	}

	/**
	 * True only for full elevation plan access.
	 */
	private boolean hasAccess() {
		KeyValue accessObj = projectPO.getAccess(MarketingCircleNewProjectProfilePO.ACCESS_ELEVATION_PLAN);
		
		return MarketingCircleNewProjectProfilePO.ACCESS_FULL_ACCESS.equals(accessObj.getValue());
	}

	/**
	 * Fetches the project's clients and shows them. The adapter is made on the first load and
	 * refilled afterwards, so the search box keeps filtering the same adapter.
	 */
	private void loadEmailClientListView() {		
		final List<NewProjectClientPO> clients = new ArrayList<NewProjectClientPO>();	
		

		String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
		
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "loadClients");
		parametersMap.put("newProjectId", projectPO.getEncryptedId());
		parametersMap.put("username", UserPreference.getEmail(activity));
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, parametersMap, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray clientArray = json.getJSONArray("clients");
									
				for(int i=0; i<clientArray.length(); i++) {
					JSONObject clientObj = clientArray.getJSONObject(i);
					NewProjectClientPO clientPO = (NewProjectClientPO)activity.getJacksonObjMapper().readValue
							(clientObj.toString(), NewProjectClientPO.class);
					
					clients.add(clientPO);
				}
							
				if(emailClientAdapter==null) {
					emailClientAdapter = new ElevationPlanEmailClientAdapter(activity, clients, fragment);
					emailClientListView.setAdapter(emailClientAdapter);
				}else {
					emailClientAdapter.setClients(clients);
					emailClientListView.setAdapter(emailClientAdapter);
					emailClientAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		task.execute();	
	}

	/**
	 * Builds a subject such as Floor Plans for Block 2, Unit #05-03 of Project 'X'. The HTML body
	 * lists unit type, room type and size, then one link per floor plan of the unit's type, and
	 * goes to the mail helper.
	 */
	public void emailClientFloorPlan(NewProjectClientPO clientPO) {
		String subject = "Floor Plans for Block "+currentBlk+", Unit #"+selectedUnitPO.getFloor()+"-"
				+selectedUnitPO.getStack()+" of Project '"+projectPO.getProjectName()+"'";
		
		String content = "Unit Type: "+selectedUnitPO.getUnitType()+" ("+selectedUnitPO.getRoomType()
				+" - "+selectedUnitPO.getSize()+"sqft)<br/>";
		content += "<br/>";
		content += "Floorplans:<br/>";
		content += "<br/>";
		Log.e("HTML", content);
				
		List<NewProjectPhotoPO> floorPlans = getFloorPlansForUnit(selectedUnitPO);
		for(NewProjectPhotoPO photoPO: floorPlans) {
			String url = "<a href='"+photoPO.getUrl()+"'>"+photoPO.getUrl()+"</a>";
			content += url;
			content += "<br/>";			
		}
		
		EmailUtil.sendHTMLEmail(activity, clientPO.getEmail(), subject, content);
	}

	/**
	 * Parses a project reply into the screen. The project is mapped with Jackson and its price
	 * types become the shared list. The shown price type is the first one, or the first one
	 * flagged 1 if any. The appointment is optional: a failure is logged and the previous one
	 * kept. Then the grid, legend, agencies and currencies are rebuilt and an open popup is
	 * refreshed.
	 */
	private void loadJSONFromFile(JSONObject json, boolean showProgressbar) {
		try {
			// A reply without newProjectPO throws JSONException here, which skips everything
			// below.
			JSONObject projectObj = (JSONObject)json.get("newProjectPO");
			
			try {
				this.projectPO = (MarketingCircleNewProjectProfilePO)activity.getJacksonObjMapper().readValue
						(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
				
				ProjectInformationMainActivity.priceTypes = projectPO.getPriceTypes();
				
				this.dataLastLoadElevation = projectPO.getDateUpd();
				
				advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX;
				// With no price types, priceTypeId is null and the summary reads NO PRICE TYPE, so
				// no cell matches a price entry and none shows a price.
				if(ProjectInformationMainActivity.priceTypes.size()>0) {
					priceTypeId = ProjectInformationMainActivity.priceTypes.get(0).getId();
					advanceFilterPriceTypeDesc += " "+ProjectInformationMainActivity.priceTypes.get(0).getPriceType();
				}else {
					priceTypeId = null;
					advanceFilterPriceTypeDesc += " "+"NO PRICE TYPE";
				}				
				
				updateAdvanceFilterDescTextView();
				for(int i=0; i<ProjectInformationMainActivity.priceTypes.size(); i++) {
					if(ProjectInformationMainActivity.priceTypes.get(i).getDefaultDisplayInd().equals("1")) {
						priceTypeId = ProjectInformationMainActivity.priceTypes.get(i).getId();
						advanceFilterPriceTypeDesc = ADVANCE_FILTER_PRICE_TYPE_PREFIX+" "+ProjectInformationMainActivity.priceTypes.get(i).getPriceType();
						updateAdvanceFilterDescTextView();
						break;
					}
				}				
			
				// keep the activity's project in sync
				activity.projectPOAct = projectPO;
				
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
			//Load Appt
			try {
				JSONObject apptObj = (JSONObject)json.get("appt");
				this.currentAppt = (NewProjectAppointmentPO)activity.getJacksonObjMapper().readValue
						(apptObj.toString(), NewProjectAppointmentPO.class);	
				activity.currentApptAct = this.currentAppt;
				
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			
			// If the mapping above failed, the previous project is used from here on.
			this.epBlocks = projectPO.getEpBlocks();
			
			List<NewProjectPhotoPO> priceList = projectPO.getPricelists();
			if(!(priceList==null || priceList.isEmpty())) {
				NewProjectPhotoPO photoPO = priceList.get(0);
				priceListDateUpd = photoPO.getDateUpd();
				priceListDateUpdDate = DateUtil.convert(priceListDateUpd,"dd MMM yy HH:mm");
			}	
			
			// The grid itself is built later: the task posts the build back to the UI thread, so
			// it runs after this method returns, by which time populateCurrencyConverterListView
			// below has set the currency.
			populateBlocksInformation(this.epBlocks, showProgressbar);
		
			populateSpecialTypeDisplay(this.projectPO.getSpecialInds());
			
			populateJoinAgencyListView(this.projectPO.getJointAgencies());
			
			populateCurrencyConverterListView();
			
			refreshPopUp();
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Reads the project cached for ProjectInformationMainActivity.encryptedProjectId under the
	 * app's DCIM files directory and parses it without a progress dialog. Then the background sync
	 * starts. Invalid JSON leaves the screen unbuilt, but the sync still starts.
	 */
	private void loadProject(boolean showProgressbar) {
		try {
			//Load project
			JSONObject jsonFromFile = new JSONObject(JSONCache.readSingleProjFileFromDrive(getActivity().getApplicationContext(), getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), ProjectInformationMainActivity.encryptedProjectId,2));
			
			loadJSONFromFile(jsonFromFile, false);
			activity.hideProgressDialog();
			
		} catch (JSONException e1) {			
			e1.printStackTrace();
		}	
		updateElevationPlan();
	}

	/**
	 * Asks the server for the project, sending dateLastLoad, the app version and the app name. On
	 * reply, the unattended client count is updated, the project is parsed into the screen, and
	 * the whole reply is cached under the new dateUpd.
	 */
	public void loadFromOnline(final boolean showProgressbar) {
		String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
		try {
			final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			final  String version = pInfo.versionName;
			
			Map<String, String> parametersMap = new HashMap<String, String>();
			parametersMap.put("action", "loadNewProjectsById");
			parametersMap.put("newProjectId", projectPO.getEncryptedId());
			parametersMap.put("username", UserPreference.getEmail(activity));
			parametersMap.put("dateLastLoad", dataLastLoadElevation);
			
			parametersMap.put("version", version);
			parametersMap.put("appName", "New Projects");
			
			System.err.println("loadFromOnline : " + url + parametersMap.toString());
			
			SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, url, 
					parametersMap, "newProjectPO", showProgressbar, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
	
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					updateUnattendedClientNumber(json);
					loadJSONFromFile(json, showProgressbar);
					JSONCache.saveSingleProjFileToDrive(getActivity().getApplicationContext(), getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), json, ProjectInformationMainActivity.encryptedProjectId, projectPO.getDateUpd(),2);
				}
				
			});
			
			task.execute();
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
		
	}

	/**
	 * When syncing is on, fetches the project on a plain thread. The reply is cached under the
	 * date of the returned project, or the current project's date when none came back. While the
	 * fragment is still added, the reply is applied on the UI thread, and this is checked again
	 * there because the fragment can be removed before the posted code runs.
	 */
	public void updateElevationPlan(){
		if(ProjectInformationMainActivity.SYNC_STATUS){
			Thread updateElevationPlan = new Thread(new Runnable() {
				
				@Override
				public void run() {
					String url = "https://www.app-server.example/mobile/ipad/loadNewProject.mobile4";
					final Context context = getActivity().getApplicationContext();
					try {
						final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						final  String version = pInfo.versionName;
						
						Map<String, String> parametersMap = new HashMap<String, String>();
						parametersMap.put("action", "loadNewProjectsById");
						parametersMap.put("newProjectId", projectPO.getEncryptedId());
						parametersMap.put("username", UserPreference.getEmail(activity));
						parametersMap.put("dateLastLoad", dataLastLoadElevation);
						
						parametersMap.put("version", version);
						parametersMap.put("appName", "New Projects");
						try {
							final JSONObject json = JSONHTTPPoster.doPost(activity, url, parametersMap);
							if(context!=null){
								JSONObject newProjectObj = json.optJSONObject("newProjectPO");
								String dateUpd = newProjectObj != null ? activity.getJacksonObjMapper().readValue(newProjectObj.toString(), MarketingCircleNewProjectProfilePO.class).getDateUpd() : projectPO.getDateUpd();
								JSONCache.saveSingleProjFileToDrive(context, getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), json, ProjectInformationMainActivity.encryptedProjectId, dateUpd,2);
							}
							Log.i("updateSync", "Elevation/lastLoad" + dataLastLoadElevation);
						
							// The response is parsed into the screen only while the fragment is
							// still added. The cache is written either way.
							if(ElevationPlanFragment.this.isAdded()){
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(ElevationPlanFragment.this.isAdded()){
											loadJSONFromFile(json, true);
										}
									}
								});
							}
						} catch (ClientProtocolException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}	
					
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}	
					
				}
			});
			
			updateElevationPlan.start();
		}
	}

	/**
	 * Rebuilds the legend and the special indicator popup from the project's indicators, with one
	 * legend row and one checkbox row per indicator. Rows and boxes carry the symbol as tag, and
	 * the checkbox list starts again with the Star Buy box, tagged *.
	 */
	private void populateSpecialTypeDisplay(List<NewProjectSpecialIndPO> specialInds) {
		LinearLayout legendContainer = (LinearLayout)elevationPlanView.findViewById(R.id.linearlayout_legendContainer);
		if(legendContainer != null
				&& legendContainer.getChildCount()>0) {
			legendContainer.removeViews(1, legendContainer.getChildCount()-1);
			legendContainer.removeAllViews();
		}			
		
		LinearLayout specialTypePopupContainer = (LinearLayout)elevationPlanView.findViewById(R.id.linearlayout_specialType);
		if(specialTypePopupContainer.getChildCount()>0) {
			specialTypePopupContainer.removeAllViews();
		}
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		specialIndCheckBoxList = new ArrayList<CheckBox>();
		CheckBox starBuyCb = (CheckBox)elevationPlanView.findViewById(R.id.checkBox_starBuy);
		starBuyCb.setTag("*");
		specialIndCheckBoxList.add(starBuyCb);
		
		for(NewProjectSpecialIndPO specialInd: specialInds) {
			View legendView = inflater.inflate(R.layout.elevation_plan_legend_row, null);
			
			TextView specialIndSymbolTV = (TextView)legendView.findViewById(R.id.textView_specialIndSymbol);
			TextView specialIndNameTV = (TextView)legendView.findViewById(R.id.textView_specialIndName);
			
			specialIndSymbolTV.setText(specialInd.getSymbol());
			specialIndNameTV.setText(specialInd.getName());
			
			legendContainer.addView(legendView);
			
			// add special status popup row
			View specialIndRowView = inflater.inflate(R.layout.elevation_plan_special_ind_popup_row, null);
			
			TextView specialIndSymbolTV1 = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndSymbol);
			TextView specialIndNameTV1 = (TextView)specialIndRowView.findViewById(R.id.textView_specialIndName);
			
			specialIndSymbolTV1.setText(specialInd.getSymbol());
			specialIndNameTV1.setText(specialInd.getName());
			
			specialIndRowView.setTag(specialInd.getSymbol());
			
			CheckBox specialIndCB = (CheckBox)specialIndRowView.findViewById(R.id.checkBox_specialInd);
			specialIndCB.setTag(specialInd.getSymbol());
			
			specialIndCheckBoxList.add(specialIndCB);
			
			specialTypePopupContainer.addView(specialIndRowView);		
			
		}	
	}

    /**
     * In filter mode the boxes lose their listener, so any number may be ticked. In mark mode each
     * box counts the ticked boxes, Star Buy included, after it is ticked.
     */
    private void setSpecialIndCheckBoxListener(boolean forFilter)
    {
        for (final CheckBox cb : specialIndCheckBoxList) {
            if(forFilter)
            {
                cb.setOnCheckedChangeListener(null);
            }
            else
            {
                // Allow at most two special indicators to be checked at once
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 final boolean isChecked) {
                        if(isChecked)
                        {
                            int totalChecked = 0;
                            for(CheckBox cb : specialIndCheckBoxList)
                            {
                                if(cb.isChecked())
                                {
                                    totalChecked ++;
                                }
                            }

                            if(totalChecked > 2)
                            {
                                // This is the box the listener belongs to, the one just ticked;
                                // the loop variable of the same name is out of scope here.
                                cb.setChecked(false);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Prepares the popup for filtering: clears every box, removes the cap listener, then ticks the
     * boxes whose symbols are in the saved filter, matched against the row tags.
     */
    private void populateFilterSpecialIndDisplay() {
        resetSpecialIndCheckBox();
        setSpecialIndCheckBoxListener(true);


        // Checkbox ("Star Buy")
        CheckBox starBuyCB = (CheckBox) specialIndPopUpLayout.findViewById(R.id.checkBox_starBuy);

        LinearLayout specialTypePopupContainer = (LinearLayout) elevationPlanView
                .findViewById(R.id.linearlayout_specialType);
        if (selectedSpecialIndList == null || selectedSpecialIndList.isEmpty()) {
            starBuyCB.setChecked(false);
            for (int i = 0; i < specialTypePopupContainer.getChildCount(); i++) {
                View rowView = specialTypePopupContainer.getChildAt(i);
                CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkBox_specialInd);
                cb.setChecked(false);
            }
        } else if (!(selectedSpecialIndList == null || selectedSpecialIndList.isEmpty())) {
            for (String selectedSpecInd : selectedSpecialIndList) {
                if (selectedSpecInd.equals("*")) {
                    starBuyCB.setChecked(true);
                } else {
                    for (int i = 0; i < specialTypePopupContainer.getChildCount(); i++) {
                        View rowView = specialTypePopupContainer.getChildAt(i);
                        if (rowView.getTag().equals(selectedSpecInd)) {
                            CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkBox_specialInd);
                            cb.setChecked(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Unticks the Star Buy box and every row box.
     */
    private void resetSpecialIndCheckBox()
    {
        LinearLayout specialTypePopupContainer = (LinearLayout) elevationPlanView
                .findViewById(R.id.linearlayout_specialType);
        CheckBox starBuyCB = (CheckBox) specialIndPopUpLayout.findViewById(R.id.checkBox_starBuy);
        starBuyCB.setChecked(false);
        for (int i = 0; i < specialTypePopupContainer.getChildCount(); i++) {
            View rowView = specialTypePopupContainer.getChildAt(i);
            CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkBox_specialInd);
            cb.setChecked(false);
        }
    }

    /**
     * Prepares the popup for marking a unit: clears the boxes, installs the cap listener, then
     * ticks the unit's symbols. Because the cap is already active, a unit holding three or more
     * symbols shows only its first two ticked.
     */
    private void populateMarkSpecialIndDisplay(List<String> specialIndList) {
        resetSpecialIndCheckBox();
        setSpecialIndCheckBoxListener(false);

        LinearLayout specialTypePopupContainer = (LinearLayout) elevationPlanView
                .findViewById(R.id.linearlayout_specialType);
        CheckBox starBuyCB = (CheckBox) specialIndPopUpLayout.findViewById(R.id.checkBox_starBuy);

        if (specialIndList != null) {
            for (String specialInd : specialIndList) {
                if ("*".equals(specialInd)) {
                    starBuyCB.setChecked(true);
                } else {
                    for (int i = 0; i < specialTypePopupContainer.getChildCount(); i++) {
                        View rowView = specialTypePopupContainer.getChildAt(i);
                        if (rowView.getTag().equals(specialInd)) {
                            CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkBox_specialInd);
                            cb.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the unit types of the checked zones, residential before commercial, in the filter
     * popup. The first call builds the adapter with that flat list. Later calls group the types
     * under one header entry per project room type, matching room type descriptions without case,
     * and leave out types whose room type matches none. Then check-all is cleared, the boxes of
     * selected types are ticked by id, and the popup is marked for recentring.
     */
    private void populateFilterUnitListView() {
        List<NewProjectElevationPlanUnitTypePO> unitTypes = projectPO
                .getEpUnitTypes();
        List<NewProjectElevationPlanUnitTypePO> selectedZoneUnitTypes = new ArrayList<NewProjectElevationPlanUnitTypePO>();
        if (residentialCheckBox.isChecked()) {
            final String type = "R";
            getSelectedZoneType(unitTypes, selectedZoneUnitTypes, type);
        }
        if (commercialCheckBox.isChecked()) {
            final String type = "C";
            getSelectedZoneType(unitTypes, selectedZoneUnitTypes, type);
        }
        if (filterUnitTypeAdapter != null) {
            selectedZoneUnitTypesGrouped = new ArrayList<>();
            List<NewProjectElevationPlanUnitTypePO> tempUnitList = new ArrayList<>();
            for (int i = 0; i < projectPO.getRoomTypes().size(); i++)
            {
                String bedroomName = ((NewProjectBedroomsPO) projectPO.getRoomTypes().get(i)).getBedrooms();
                for (int j = 0; j < selectedZoneUnitTypes.size(); j++) {
                    String innerRoom = selectedZoneUnitTypes.get(j).getRoomTypeDesc();
                    if (innerRoom.equalsIgnoreCase(bedroomName)) {
                        tempUnitList.add(selectedZoneUnitTypes.get(j));
                    }
                }
                if (tempUnitList.size() > 0) {
                    NewProjectElevationPlanUnitTypePO headerPO = new NewProjectElevationPlanUnitTypePO("Header", "", "", null, "", bedroomName, "", null);
                    selectedZoneUnitTypesGrouped.add(headerPO);
                    selectedZoneUnitTypesGrouped.addAll(tempUnitList);
                    tempUnitList.clear();
                }
            }
            filterUnitTypeAdapter.setEpUnitTypes(selectedZoneUnitTypesGrouped);
        } else {
            filterUnitTypeAdapter = new ElevationPlanFilterUnitTypeAdapter(
                    activity, selectedZoneUnitTypes, this);
            filterUnitTypeListView.setAdapter(filterUnitTypeAdapter);
        }


        // If check-all was ticked, unticking it here fires its listener, which removes every
        // listed type from the selection before the boxes are ticked again below.
        filterCheckAllCheckBox.setChecked(false);
        int counter = 0;
        // Reupdate checked checkbox state
        boolean[] checkBoxState = filterUnitTypeAdapter.getCheckBoxState();
        // States are matched by position to the adapter's current list, so header entries take
        // slots as well.
        for (NewProjectElevationPlanUnitTypePO selectedZoneUnitType : filterUnitTypeAdapter.getEpUnitTypes()) {
            for (NewProjectElevationPlanUnitTypePO selectedUnitType : selectedUnitTypes) {
                if (selectedUnitType.getId().equals(
                        selectedZoneUnitType.getId())) {
                    checkBoxState[counter] = true;
                }
            }
            counter++;
        }

        filterUnitTypeAdapter.notifyDataSetChanged();
        filterUnitPositioned = false;
    }

    /**
     * Appends every unit type of the given zone code; each type's zone must not be null.
     */
    private void getSelectedZoneType(List<NewProjectElevationPlanUnitTypePO> unitTypes, List<NewProjectElevationPlanUnitTypePO> selectedZoneUnitTypes, String type) {
        for (NewProjectElevationPlanUnitTypePO unitType : unitTypes) {
            if (unitType.getZoneType().equals(type)) {
                selectedZoneUnitTypes.add(unitType);
            }
        }
    }

    /**
     * Sends one edit for the selected unit, and each non-null argument adds its fields. A status
     * goes as unitAvailability, and a sale also sends the chosen joint agency code. A price goes
     * with the current priceTypeId, a client id registers interest, and special symbols go as a
     * JSON array such as ["*","A"]. The reply project replaces projectPO, the open popup is
     * refreshed, a full reload follows, and the reply is cached on a thread.
     */
    private void updateUnitInformation(final String status, final String price, final String clientId, final List<String> specialInds) {

        String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";
        final String unitId = selectedUnitPO.getId();

        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "updateUnitInformation");
        parametersMap.put("newProjectId", projectPO.getEncryptedId());
        parametersMap.put("username", UserPreference.getEmail(activity));
        parametersMap.put("unitId", unitId);
        parametersMap.put("mobileAppName", "New Projects");

        if (status != null) {
            parametersMap.put("unitAvailability", status);
            if ("S".equals(status)) {
                parametersMap.put("soldAgency", selectedJoinAgencyCode);
            }
        }
        if (price != null) {
            parametersMap.put("price", price);
            parametersMap.put("priceTypeId", priceTypeId);
        }
        if (clientId != null) {
            parametersMap.put("clientId", clientId);
        }
        if (specialInds != null) {
            JSONArray jsonArray = new JSONArray();
            for (String specialInd : specialInds) {
                jsonArray.put(specialInd);
            }
            parametersMap.put("specialSymbols", jsonArray.toString());
        }
        System.out.println("updateUnitInformation url***" + url + parametersMap.toString());

        try {
            new SimpleRequestResponseTask(activity, url, parametersMap, "newProjectPO",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(final JSONObject json)
                                throws Exception {

                            JSONObject projectObj = (JSONObject) json.get("newProjectPO");
                            projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);

                            activity.setProjectPO(projectPO);
                            refreshPopUp();
                            loadFromOnline(true);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONCache.saveSingleProjFileToDrive(activity.getApplicationContext(), activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, projectPO.getEncryptedId(), projectPO.getDateUpd(), 2);
                                }
                            }).start();


                        }
                    }).execute();
        } catch (Exception e2) {
            Log.e("Error updating unit information", String.valueOf(e2.getMessage()));
        }
    }

    //Upload Price List Tab
    private void uploadPriceList() {
        // Gathers every capture box, row by row. The last box is the empty camera box, so fewer
        // than two boxes means no photos. Each photo is uploaded at once and its box turns into a
        // spinner. Three photos and the camera box give four boxes, three uploads and a total of
        // three.
        totalPhotoUploadCount = 0;
        numUploadedCount = 0;
        allPhotoJSONArray = new JSONArray();
        List<View> captureImageViewList = new ArrayList<View>();

        int rowCount = capturePriceListPhotoContainer.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout rowLayout = (LinearLayout) capturePriceListPhotoContainer.getChildAt(i);
            for (int j = 0; j < rowLayout.getChildCount(); j++) {
                View captureView = rowLayout.getChildAt(j);
                captureImageViewList.add(captureView);
            }
        }

        if (captureImageViewList.size() < 2) {
            UIUtil.getAlertDialog(activity, "Upload Error",
                    "No photo to upload").show();
        } else {
            activity.showProgressDialog("Uploading", "Uploading price list...");
            // Remove last item (camera box)
            captureImageViewList.remove(captureImageViewList.size() - 1);
            totalPhotoUploadCount = captureImageViewList.size();
            for (View view : captureImageViewList) {
                ImageView capturedIV = (ImageView) view.findViewById(R.id.imageView_camerabox);
                final BitmapDrawable drawable = (BitmapDrawable) capturedIV
                        .getDrawable();
                // The bitmap is read before the image is swapped for the loading animation, which
                // replaces the drawable.
                final Bitmap image = drawable.getBitmap();

                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_uploading);
                uploadPriceListImage(image, progressBar);

                capturedIV.setBackgroundColor(getResources()
                        .getColor(R.color.black));
                capturedIV.setImageResource(R.drawable.image_loading_small);
                capturedIV.setScaleType(ImageView.ScaleType.CENTER);
                AnimationDrawable loadingAnimation = (AnimationDrawable) capturedIV
                        .getDrawable();
                loadingAnimation.start();
                view.findViewById(R.id.relativeLayout_progress)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uploads one photo. The thread pool executor runs the uploads side by side rather than one
     * after another, and each reply's photo record goes to appendUploadResponseJSON.
     */
    private void uploadPriceListImage(Bitmap image, ProgressBar progressbar) {
        String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";

        new HTTPUploadImageTask(activity, url, populateUploadImageParameterMap(image),
                progressbar, "po", new HTTPUploadImageTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {

                JSONObject photoObj = (JSONObject) json.get("po");
                NewProjectPhotoPO photoPO = activity.getJacksonObjMapper().readValue(photoObj.toString(), NewProjectPhotoPO.class);
                appendUploadResponseJSON(photoPO);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Encodes the bitmap as JPEG at quality 80, then as Base64 with the default flags, which break
     * lines. A failed compress sends an empty photo.
     */
    public Map<String, String> populateUploadImageParameterMap(Bitmap bm) {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "uploadPricelistPhoto");
        parametersMap.put("newProjectId", projectPO.getEncryptedId());
        parametersMap.put("username", UserPreference.getEmail(activity));
        String encodedImage = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bm.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
            encodedImage = Base64
                    .encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        parametersMap.put("photo", encodedImage);
        return parametersMap;
    }

    /**
     * Records one uploaded photo and counts it; when the count reaches the total, the confirmation
     * is sent. Synchronized so that two replies cannot interleave their count and comparison. The
     * count rises only after the entry is stored.
     */
    private synchronized void appendUploadResponseJSON(NewProjectPhotoPO photoPO) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", photoPO.getId());
            obj.put("type", photoPO.getType());
            obj.put("subType", photoPO.getSubType());
            obj.put("thumbnailUrl", photoPO.getThumbnailUrl());
            obj.put("url", photoPO.getUrl());
            obj.put("caption", photoPO.getCaption());
            obj.put("temp", photoPO.getTemp());
            allPhotoJSONArray.put(obj);
            numUploadedCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (totalPhotoUploadCount == numUploadedCount) {
            uploadPriceListConfirmAction();
        }
    }

    /**
     * Collects the ticked symbols, * for Star Buy and the row tags for the rest, and sends them as
     * the unit's special symbols.
     */
    private void handleDoneSpecialIndListener() {
        List<String> specialInds = new ArrayList<String>();

        // Checkbox ("Star Buy")
        CheckBox starBuyCB = (CheckBox) specialIndPopUpLayout
                .findViewById(R.id.checkBox_starBuy);
        if (starBuyCB.isChecked()) {
            specialInds.add("*");
        }

        LinearLayout specialTypePopupContainer = (LinearLayout) elevationPlanView
                .findViewById(R.id.linearlayout_specialType);

        for (int i = 0; i < specialTypePopupContainer.getChildCount(); i++) {
            View rowView = specialTypePopupContainer.getChildAt(i);
            CheckBox cb = (CheckBox) rowView
                    .findViewById(R.id.checkBox_specialInd);
            if (cb.isChecked()) {
                specialInds.add(rowView.getTag().toString());
            }
        }
        updateUnitInformation(null, null, null, specialInds);
    }

    /**
     * Submits every uploaded photo record in one call. The reply project replaces projectPO, the
     * capture boxes are cleared, and the progress dialog opened by uploadPriceList is hidden.
     */
    private void uploadPriceListConfirmAction() {
        String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";
        try {

            new SimpleRequestResponseTask(activity, url,
                    populateUploadConfirmationParameterMap(), "newProjectPO", false,
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject json) throws Exception {
                            UIUtil.getAlertDialog(activity, "Upload Ok",
                                    "Price list uploaded successfully")
                                    .show();

                            JSONObject projectObj = (JSONObject) json.get("newProjectPO");
                            projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);
                            activity.setProjectPO(projectPO);

                            removeAllCapturedPhoto();
                            activity.hideProgressDialog();
                        }
                    }).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("upload error", String.valueOf(e.getMessage()));
            UIUtil.getAlertDialog(activity, "Upload Failed",
                    "Problem uploading price list. Please try again later.")
                    .show();
        }
    }

    public Map<String, String> populateUploadConfirmationParameterMap()
            throws JsonGenerationException, JsonMappingException, IOException {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "submitPricelistPhoto");
        parametersMap.put("newProjectId", projectPO.getEncryptedId());
        parametersMap.put("username", UserPreference.getEmail(activity));
        parametersMap.put("photos", allPhotoJSONArray.toString());
        return parametersMap;
    }

    /**
     * Opens the price list gallery, or tells the user there is none. isMainScreen hides the grid
     * behind the gallery.
     */
    private void viewPriceListAction(boolean isMainScreen) {
        List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();

        if (pricelists.size() > 0) {
            new PopulatePriceListBitmapTask(isMainScreen).execute();
        } else {
            UIUtil.getAlertDialog(activity, "Info", "No Price List Available")
                    .show();
        }
    }

    private void addCameraBox() {
        final View captureView = createCaptureView();
        addCaptureViewToLayout(captureView);
    }

    /**
     * Boxes fill rows of three. A new row starts when there is none or the last row is full, so
     * the seventh box opens the third row.
     */
    private void addCaptureViewToLayout(View captureView) {
        int rowCount = capturePriceListPhotoContainer.getChildCount();
        LinearLayout lastRowLayout = null;
        if (rowCount > 0)
            lastRowLayout = (LinearLayout) capturePriceListPhotoContainer
                    .getChildAt(rowCount - 1);

        // Start a new row when there is none yet or the last one holds three views
        if (rowCount == 0
                || (lastRowLayout != null && lastRowLayout.getChildCount() == 3)) {
            LinearLayout rowLayout = createCapturedPhotoRowLayout();
            capturePriceListPhotoContainer.addView(rowLayout);
            rowCount = capturePriceListPhotoContainer.getChildCount();
            lastRowLayout = (LinearLayout) capturePriceListPhotoContainer
                    .getChildAt(rowCount - 1);
        }
        lastRowLayout.addView(captureView);
    }

	private View createCaptureView() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View captureView = inflater.inflate(R.layout.elevation_plan_capture_price_box, null);

		RelativeLayout cameraBoxLayout = (RelativeLayout) captureView.findViewById(R.id.relativelayout_camerabox);

		float margin = getResources().getDimension(R.dimen.elevationPlan_captureBox_margin);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int) margin, 0, 0, 0);
		cameraBoxLayout.setLayoutParams(params);

		// Tapping an empty box remembers it as the target and opens a small chooser beside it that
		// offers the camera or the gallery.
		captureView.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {

				selectedCapturePriceView = v;

				String path = Environment.getExternalStorageDirectory().toString();
				File file = new File(path, "camera.jpg"); // the file the camera saves to

				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

				int[] coords = new int[2];
				captureView.getLocationOnScreen(coords);
				int captureViewX = coords[0], captureViewY = coords[1];

				int xAxis = 0, yAxis = 0;
				// Show the picker on the side of the box that has more room
				if (captureViewX > windowManager.getDefaultDisplay().getWidth() / 2) {
					selectionPictureView.findViewById(R.id.imageView_rightArrow).setVisibility(View.VISIBLE);
					selectionPictureView.findViewById(R.id.imageView_leftArrow).setVisibility(View.GONE);

					selectionPictureView.measure(0, 0);
					int specWidth = selectionPictureView.getMeasuredWidth();
					Log.e("popupWidth", specWidth + "");
					Log.e("captureViewX", captureViewX + "");
					// On the right half the chooser ends at the box's left edge: a box at 900 px
					// and a 250 px chooser place it at 650. Otherwise it starts at the box's right
					// edge.
					xAxis = captureViewX - specWidth;
				}
				else {
					selectionPictureView.findViewById(R.id.imageView_rightArrow).setVisibility(View.GONE);
					selectionPictureView.findViewById(R.id.imageView_leftArrow).setVisibility(View.VISIBLE);

					captureView.measure(0, 0);
					int specWidth = captureView.getMeasuredWidth();
					xAxis = captureViewX + specWidth;
				}
				yAxis = captureViewY;
				selectionPictureView.setVisibility(View.VISIBLE);
				selectionPictureView.setX(xAxis);
				selectionPictureView.setY(yAxis);

				TextView cameraTV = ((TextView) selectionPictureView.findViewById(R.id.textView_camera));
				// The chooser's listeners are replaced on each tap, so they carry this box's
				// intent. The camera uses request code 0 and the gallery 10, which
				// onActivityResult tells apart.
				cameraTV.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						selectionPictureView.setVisibility(View.GONE);
						startActivityForResult(intent, 0);
					}
				});

				TextView fromGalleryTV = ((TextView) selectionPictureView.findViewById(R.id.textView_fromGallery));
				fromGalleryTV.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						selectionPictureView.setVisibility(View.GONE);
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 10);
					}
				});

			}
		});

		// Pre-increment, so the first box is tagged 1.
		captureView.setTag(++counterTagId + "");

		return captureView;
	}

	/**
	 * Puts the returned photo into the box tapped last. A camera shot is read back from the fixed
	 * camera.jpg file at the storage root, and a gallery pick is resolved to a file path through
	 * the DATA column. Both are decoded scaled to the screen size.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();

		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				String path = Environment.getExternalStorageDirectory().toString();
				Bitmap bitmap = ImageUtil.decodeScaledBitmapFromSdCard(activity, path + "/camera.jpg", width, height);
				addBitmapToCameraBox(bitmap);
			}
		}
		else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			Bitmap bitmap = ImageUtil.decodeScaledBitmapFromSdCard(activity, filePath, width, height);
			addBitmapToCameraBox(bitmap);

		}
	}

	/**
	 * Turns the target box into a photo box: it shows the delete button, a white background and
	 * padding. Its tap listener is removed so it cannot be retaken, and a new empty camera box is
	 * added after it.
	 */
	private void addBitmapToCameraBox(Bitmap bitmap) {
		((RelativeLayout) selectedCapturePriceView.findViewById(R.id.relativeLayout_delete)).setVisibility(View.VISIBLE);
		final View selectedView = selectedCapturePriceView;
		((ImageView) selectedCapturePriceView.findViewById(R.id.imageView_delete)).setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				removeCapturedPhotoView(selectedView.getTag().toString());
			}
		});
		ImageView selectedCapturePriceIV = ((ImageView) selectedCapturePriceView.findViewById(R.id.imageView_camerabox));
		selectedCapturePriceIV.setBackgroundColor(getResources().getColor(R.color.white));

		float padding = getResources().getDimension(R.dimen.elevationPlan_captureImg_padding);
		selectedCapturePriceIV.setPadding((int) padding, (int) padding, (int) padding, (int) padding);

		selectedCapturePriceIV.setImageBitmap(bitmap);
		selectedCapturePriceView.setOnTouchListener(null);
		addCameraBox();
	}

	/**
	 * Empties every row and adds a fresh camera box. The emptied rows stay in place, and the box
	 * goes into the last one because that row is not full.
	 */
	private void removeAllCapturedPhoto() {
		int rowCount = capturePriceListPhotoContainer.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			LinearLayout rowLayout = (LinearLayout) capturePriceListPhotoContainer.getChildAt(i);
			rowLayout.removeAllViews();
		}
		addCameraBox();
	}

	/**
	 * Deletes the box with the given tag and lays out the rest again in order, so later boxes move
	 * up: removing box 2 from rows [1,2,3][4,camera] gives [1,3,4][camera]. Every row is emptied
	 * first, because a view still attached to a parent cannot be added to another.
	 */
	private void removeCapturedPhotoView(String tagId) {
		List<View> captureViewList = new ArrayList<View>();
		int rowCount = capturePriceListPhotoContainer.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			int removeIdx = -1;
			LinearLayout rowLayout = (LinearLayout) capturePriceListPhotoContainer.getChildAt(i);

			for (int j = 0; j < rowLayout.getChildCount(); j++) {
				View captureView = rowLayout.getChildAt(j);

				if (tagId.equals(captureView.getTag())) {
					removeIdx = j;
				}
				else {
					captureViewList.add(captureView);
				}
			}
			if (removeIdx != -1) rowLayout.removeViewAt(removeIdx);

			rowLayout.removeAllViews();
		}

		capturePriceListPhotoContainer.removeAllViews();

		// Lay the remaining boxes out again
		for (View capView : captureViewList) {
			addCaptureViewToLayout(capView);
		}
	}

	/**
	 * A horizontal row that fills the width, with the capture box margin on top.
	 */
	private LinearLayout createCapturedPhotoRowLayout() {
		LinearLayout rowLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		float margin = getResources().getDimension(R.dimen.elevationPlan_captureBox_margin);
		params.setMargins(0, (int) margin, 0, 0);
		rowLayout.setLayoutParams(params);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);

		return rowLayout;
	}

	/**
	 * Hides the gallery and the unit popup, then shows the capture page in place of the grid.
	 */
	public void showCapturePricePopup() {
		hideGalleryLayout();

		doShowCapturePricePopup();
	}

	private void doShowCapturePricePopup() {
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		capturePriceContainer.setVisibility(View.VISIBLE);

		TextView closeTV = (TextView) capturePriceContainer.findViewById(R.id.textView_captureClose);

		closeTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				closeCapturePricePopUp();
			}
		});

		TextView viewPriceTV = (TextView) capturePriceContainer.findViewById(R.id.textView_viewPriceList);
		viewPriceTV.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {
				viewPriceListAction(true);
			}
		});
	}

	/**
	 * Restores the grid and the capture button and hides the capture page.
	 */
	public void closeCapturePricePopUp() {
		UIUtil.hideKeyboard(activity);
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		capturePricePopupTV.setVisibility(View.VISIBLE);
		capturePriceContainer.setVisibility(View.GONE);
	}

	private void loadPriceListGallery() {
		galleryLayout.setProjDetFrag(elevationPlanView);
		galleryLayout.show(true);
		galleryLayout.showGallery();
	}

	/**
	 * Shows the gallery over the grid in its update-elevation mode.
	 */
	private void loadPhotoGallery() {
		galleryLayout.setProjDetFrag(elevationPlanView);
		galleryLayout.showGalleryOfUpdElevation(true);
		galleryLayout.showGalleryOfUpdElevation();
		
	}

	/**
	 * While the unit popup is open, finds the selected unit by id in the current project, gives it
	 * the name of the block it was found in, and reopens the popup with it. If the unit is no
	 * longer there, nothing changes.
	 */
	private void refreshPopUp() {
		if (popUpIsShowed) {
			String unitId = selectedUnitPO.getId();
			List<NewProjectElevationPlanBlockPO> epBlocks = projectPO.getEpBlocks();
			for (NewProjectElevationPlanBlockPO epBlock : epBlocks) {
				List<NewProjectElevationPlanUnitPO> units = epBlock.getUnits();
				for (NewProjectElevationPlanUnitPO unit : units) {
					if (unit.getId().equals(unitId)) {
						unit.setBlock(epBlock.getName());
						showUpdatePopup(unit);
						return;
					}
				}
			}
		}
	}

	/**
	 * Clears every filter. Checking both zones relists the unit types, the status buttons return
	 * to unpressed with tag 0, and the summary text is emptied.
	 */
	private void resetFilters() {
		hideFilterUnitTypePopUp();
		hideFilterSpecialIndPopup();

		selectedUnitTypes = new ArrayList<NewProjectElevationPlanUnitTypePO>();
		selectedSpecialIndList = new ArrayList<String>();
		residentialCheckBox.setChecked(true);
		commercialCheckBox.setChecked(true);
		populateFilterUnitListView();

		selectedFilterStatus = "";

		interestedTV.setBackgroundResource(R.drawable.button);
		interestedTV.setTag("0");

		soldTV.setBackgroundResource(R.drawable.button);
		soldTV.setTag("0");

		availableTV.setBackgroundResource(R.drawable.button);
		availableTV.setTag("0");

		selectedUnitTypeTV.setText("");

	}

	/**
	 * Rebuilds the block dropdown and starts the grid task for the current block, picking the
	 * first block when none is set. Other blocks only add list entries; if no block matches, the
	 * grid is left as it was.
	 */
	private void populateBlocksInformation(List<NewProjectElevationPlanBlockPO> epBlocks, boolean showProgressBar) {

		blocksList.clear();
		for (final NewProjectElevationPlanBlockPO blockPO : epBlocks) {

			if (StringUtil.isNullOrEmpty(currentBlk)) {
				currentBlk = blockPO.getName();
				blkDropDown.setText(currentBlk);
			}

			String name = blockPO.getName();

			blocksList.add(createSelectedUnitItem(name));

			if (blockPO.getName().equals(currentBlk)) {
				Log.i("populateElePlnTsk Call time", "one time call");
				new PopulateElevationPlanTask(blockPO, showProgressBar).execute();
			}

		}

		SimpleAdapter sAdapter = new SimpleAdapter(activity, blocksList, R.layout.npm_elevation_plan_block_filter_row, new String[] { "blockName" }, new int[] { R.id.textView_block });

		lstBlocks.setAdapter(sAdapter);

	}

	/**
	 * Builds one grid for all blocks. Levels are sorted across every unit, each block's stacks get
	 * a trailing padding column, and the x offset carries on from block to block so the blocks sit
	 * side by side. Then the grid is sized, the counts and labels set, the price range recomputed
	 * and the filters applied again.
	 */
	private void populateElevationPlanForAllBlocks(List<NewProjectElevationPlanBlockPO> blocks) {
		System.out.println("populateElevationPlanForAllBlocks");

		List<NewProjectElevationPlanUnitPO> allUnits = new ArrayList<NewProjectElevationPlanUnitPO>();
		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();
			allUnits.addAll(units);
		}
		blockTitleTV.setText("All Blocks" + ": " + allUnits.size() + " Units");

		String[] sortedLevel = getSortedLevel(allUnits);
		customSV.resetScaleSize();

		unitsContainer.removeAllViews();
		final AtomicInteger xOffSet = new AtomicInteger(0);
		AtomicInteger stackScrollXOffSet = new AtomicInteger(0);

		final AtomicInteger availableCount = new AtomicInteger(0);
		final AtomicInteger interestedCount = new AtomicInteger(0);
		final AtomicInteger soldCount = new AtomicInteger(0);
		resetSeekBarPrice();

		if (stackContainer != null) stackContainer.removeAllViews();
		for (NewProjectElevationPlanBlockPO blockPO : blocks) {
			List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();
			String[] sortedStack = getSortedStack(units, true);

			populateDataTable(units, sortedStack, sortedLevel, xOffSet, availableCount, interestedCount,
															soldCount, blockPO.getName());

			populateStackScrollView(sortedStack, stackScrollXOffSet, blockPO.getName());

		}

		resizeTableAfterDataPopulation(sortedLevel);
		updateStatusStatistic(availableCount, interestedCount, soldCount);

		populateLevelScrollView(sortedLevel);
		resetSeekBarPrice();

		detemineHighestLowestPriceFromFilteredStatus();
		updateSeekBarValue();

		changeCellBackgroundForFilterOption();
	}

	/**
	 * Shows the three counts and gives each status button its code plus the other two buttons to
	 * reset.
	 */
	private void updateStatusStatistic(final AtomicInteger availableCount, final AtomicInteger interestedCount, final AtomicInteger soldCount) {

		availableTV.setText(getString(R.string.elevationPlan_available, availableCount));
		interestedTV.setText(getString(R.string.elevationPlan_reserved, interestedCount));
		soldTV.setText(getString(R.string.elevationPlan_sold, soldCount));

		availableTV.setOnClickListener(new StatusButtonOnClickListener("A", new View[] { interestedTV, soldTV }));
		interestedTV.setOnClickListener(new StatusButtonOnClickListener("R", new View[] { availableTV, soldTV }));
		soldTV.setOnClickListener(new StatusButtonOnClickListener("S", new View[] { interestedTV, availableTV }));
	}

	/**
	 * Builds the grid for one block. Cells are created and at once repainted in the display
	 * currency. Sizing, counts, labels, price range and filter colours follow, each on a thread
	 * that only posts back to the UI thread, so they run after this method returns in no fixed
	 * order.
	 */
	private void populateElevationPlan(final NewProjectElevationPlanBlockPO blockPO) {

		List<NewProjectElevationPlanUnitPO> units = blockPO.getUnits();
		blockTitleTV.setText("Block " + blockPO.getName() + ": " + units.size() + " Units");
		System.out.println("populateElevationPlan by one block");
		final String[] sortedStack = getSortedStack(units, false);
		final String[] sortedLevel = getSortedLevel(units);
		customSV.resetScaleSize();

		unitsContainer.removeAllViews();
		final AtomicInteger dataXOffSet = new AtomicInteger(0);
		AtomicInteger stackScrollXOffSet = new AtomicInteger(0);

		final AtomicInteger availableCount = new AtomicInteger(0);
		final AtomicInteger interestedCount = new AtomicInteger(0);
		final AtomicInteger soldCount = new AtomicInteger(0);
		Log.i("noOfTime", "one time");
		resetSeekBarPrice();

		populateDataTable(units, sortedStack, sortedLevel, dataXOffSet, availableCount, interestedCount, soldCount,
															blockPO.getName());
		// Shows the cells in the selected currency (and area unit), as a currency change does.
		updateCurrency(selectedCurrencyConverter);

		new Thread(new Runnable() {

			@Override
			public void run() {

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						resizeTableAfterDataPopulation(sortedLevel);
						updateStatusStatistic(availableCount, interestedCount, soldCount);

					}
				});

			}
		}).start();

		if (stackContainer != null) stackContainer.removeAllViews();

		final AtomicInteger propSoldXOffset = stackScrollXOffSet;
		new Thread(new Runnable() {

			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						populateStackScrollView(sortedStack, propSoldXOffset, blockPO.getName());
					}
				});

			}
		}).start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						populateLevelScrollView(sortedLevel);
					}
				});

			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						detemineHighestLowestPriceFromFilteredStatus();
					}
				});

			}
		}).start();

		updateSeekBarValue();

		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						changeCellBackgroundForFilterOption();
					}
				});

			}
		}).start();
	}

	// Levels are ordered: other levels first, then basements, then numbered levels
	private String[] getSortedLevel(List<NewProjectElevationPlanUnitPO> units) {
		// Pure integers are numbered levels, "B" followed by an integer is a basement, and
		// anything else is another level. The sets drop duplicates. Numbered levels sort by value,
		// basements deepest first and other levels as text, so {"2", "10", "B1", "RF"} gives RF, B1, 2, 10.
		Set<String> levelNumberSet = new HashSet<String>();
		Set<String> levelBasementSet = new HashSet<String>();
		Set<String> levelOthersSet = new HashSet<String>();
		for (NewProjectElevationPlanUnitPO unitPO : units) {
			String floor = unitPO.getFloor();

			if (StringUtil.isInteger(floor)) {
				levelNumberSet.add(floor);
			}
			else if (floor.startsWith("B") && StringUtil.isInteger(floor.substring(1, floor.length()))) {
				levelBasementSet.add(floor);
			}
			else {
				levelOthersSet.add(floor);
			}
		}

		String[] sortedLevelNumberArray = sortLevel(levelNumberSet);
		String[] sortedBasementArray = ElevationPlanPopupView.sortBasement(levelBasementSet);
		String[] sortedOthersArray = sortLevel(levelOthersSet);

		// Levels are stored bottom first. populateDataTable and populateLevelScrollView draw from
		// the last entry down, so {RF, B1, 2, 10} shows 10 at the top and RF at the bottom.
		String[] allArrays = new String[sortedLevelNumberArray.length + sortedBasementArray.length + sortedOthersArray.length];
		System.arraycopy(sortedOthersArray, 0, allArrays, 0, sortedOthersArray.length);
		System.arraycopy(sortedBasementArray, 0, allArrays, sortedOthersArray.length, sortedBasementArray.length);
		System.arraycopy(sortedLevelNumberArray, 0, allArrays, sortedOthersArray.length + sortedBasementArray.length, sortedLevelNumberArray.length);

		return allArrays;
	}

	/**
	 * Numbered entries by value, ahead of the others in String order.
	 */
	private String[] sortLevel(Set<String> levelSet) {
		String[] sortedArray = new String[levelSet.size()];
		levelSet.toArray(sortedArray);
		ElevationPlanPopupView.sortNumericFirst(sortedArray);
		return sortedArray;
	}

    /**
     * Returns the distinct stacks, numbered ones by value, so "2" sorts before "10". Every unit needs a
     * non-null stack, because the sort compares the entries. With includeEmptySpace an extra ""
     * is appended last, and populateDataTable renders it as a transparent padding column.
     */
    private String[] getSortedStack(List<NewProjectElevationPlanUnitPO> units, boolean includeEmptySpace){
        Set<String> stackSet = new HashSet<String>();
        for(NewProjectElevationPlanUnitPO unitPO : units){
            stackSet.add(unitPO.getStack());
        }
        String[] sortedArray = new String[stackSet.size()];
        stackSet.toArray(sortedArray);
        ElevationPlanPopupView.sortNumericFirst(sortedArray);

        if(includeEmptySpace){
            sortedArray = Arrays.copyOf(sortedArray, sortedArray.length + 1);
            sortedArray[sortedArray.length - 1] = "";
        }
        return sortedArray;
    }

    /**
     * Adds one label per stack at a running x, each as wide as a measured column, and sets the
     * strip width to the total. In mass mode a label tap flips its own check-all flag and ticks or
     * unticks every eligible unit in that stack.
     */
    private void populateStackScrollView(String[] stackDataArray, AtomicInteger xoffset, String block){
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < stackDataArray.length; i++){

            final RelativeLayout itemView = (RelativeLayout)inflater.inflate(R.layout.elevation_plan_stack_label, null);
            final String stack = stackDataArray[i];
            itemView.setTag(String.valueOf(i));
            itemView.setTag(R.id.stackItemCheckAll, false);
            ((TextView)itemView.findViewById(R.id.stackLabel)).setText(stack);

            itemView.setOnTouchListener(new OnTouchEffectInterface() {
                @Override
                public void doAction(View v) {
                    if(markMultipleUnitView){
                        Boolean checkAll = (Boolean)itemView.getTag(R.id.stackItemCheckAll);
                        checkAll = !checkAll;

                        for(View cellView : ProjectInformationMainActivity.cellLayoutList){
                            NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO)cellView.getTag(R.id.cellTagUnitPO);
                            if(unitPO != null){
                                String cellStack = unitPO.getStack();
                                if(cellStack != null && cellStack.equals(stack)){
                                    if(isEligibleForMassBlockUnblockCheck(unitPO)){
                                       ImageView tickIV = (ImageView) cellView.findViewById(R.id.imageView_tick);
                                       tickIV.setVisibility(checkAll ? View.VISIBLE : View.GONE);
                                    }
                                }

                            }
                        }
                        itemView.setTag(R.id.stackItemCheckAll, checkAll);
                    }
                }
            });

            stackContainer.addView(itemView);
            itemView.setX(xoffset.intValue());
            itemView.setTag(String.valueOf(i));

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = stackWidth;
            xoffset.set(xoffset.intValue() + lp.width);
        }
        ViewGroup.LayoutParams lp = stackContainer.getLayoutParams();
        lp.width = xoffset.intValue();
    }

    /**
     * Adds one label per level, from the last entry to the first, each one cell high, so the top
     * label is the last level as in the grid. In mass mode a tap ticks or unticks every eligible
     * unit on that level.
     */
    public void populateLevelScrollView(String[] levelDataArray){
        if(levelContainer != null){
            levelContainer.removeAllViews();
        }

        int yoffset = 0;
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = levelDataArray.length - 1; i >= 0; i--){

            final RelativeLayout itemView = (RelativeLayout)inflater.inflate(R.layout.elevation_plan_level_label, null);
            final String level = levelDataArray[i];
            itemView.setTag(String.valueOf(i));
            itemView.setTag(R.id.levelItemCheckAll,  false);
            ((TextView)itemView.findViewById(R.id.levelTextLabel)).setText(level);
            itemView.setTag(String.valueOf(i));

            levelContainer.addView(itemView);
            itemView.setY(yoffset);
            itemView.setOnTouchListener(new OnTouchEffectInterface() {
                @Override
                public void doAction(View v) {
                    if(markMultipleUnitView){
                        Boolean checkAll = (Boolean)itemView.getTag(R.id.levelItemCheckAll);
                        checkAll = !checkAll;

                        for(View cellView : ProjectInformationMainActivity.cellLayoutList){
                            NewProjectElevationPlanUnitPO unitPO = (NewProjectElevationPlanUnitPO)cellView.getTag(R.id.cellTagUnitPO);
                            if(unitPO != null){
                                String cellLevel = unitPO.getFloor();
                                if(cellLevel != null && cellLevel.equals(level)){
                                    if(isEligibleForMassBlockUnblockCheck(unitPO)){
                                        ImageView tickIV = (ImageView) cellView.findViewById(R.id.imageView_tick);
                                        tickIV.setVisibility(checkAll ? View.VISIBLE : View.GONE);
                                    }
                                }

                            }
                        }
                        itemView.setTag(R.id.levelItemCheckAll,  checkAll);
                    }
                }
            });

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.height = levelHeight;
            yoffset+=lp.height;
        }
        ViewGroup.LayoutParams lp = levelContainer.getLayoutParams();
        lp.height = yoffset;
    }

    /**
     * Keeps the labels aligned with the grid: level labels follow the vertical scroll and stack
     * labels the horizontal one.
     */
    @Override
    public void scrollPositionChanged(int x, int y, CustomScrollView view) {
        levelContainer.scrollTo(0, y);
        stackContainer.scrollTo(x, 0);

        setToTopPosition();
    }

    /**
     * Sizes every column and the grid from the first cell's measured height times the level count:
     * 120 px cells on 8 levels give 960 px. The grid is as wide as the last column's width times
     * the column count plus two. The cell height and column width are kept for sizing the labels.
     */
    private void resizeTableAfterDataPopulation(String[] sortedLevel){
        LinearLayout columnView = null;
        if(ProjectInformationMainActivity.cellLayoutList != null && !ProjectInformationMainActivity.cellLayoutList.isEmpty()){
            View cellView = ProjectInformationMainActivity.cellLayoutList.get(0);
            for(int i = 0; i < unitsContainer.getChildCount(); i++){
                columnView = (LinearLayout)unitsContainer.getChildAt(i);
                ViewGroup.LayoutParams lp = columnView.getLayoutParams();
                lp.height = cellView.getMeasuredHeight() * sortedLevel.length;
            }

            ViewGroup.LayoutParams lp = unitsContainer.getLayoutParams();
            lp.height = cellView.getMeasuredHeight() * sortedLevel.length;
            lp.width = columnView.getMeasuredWidth() * (unitsContainer.getChildCount() + 2);

            levelHeight = cellView.getMeasuredHeight();
            stackWidth = columnView.getMeasuredWidth();
        }
    }

    /**
     * Adds one column per stack at a running x, and in it one cell per level from the top, the
     * last level, down. Each cell takes the first unit matching its stack and level, ignoring
     * case, and shows size, price, rate, unit type, interest count, status icon and special
     * symbols, while empty cells lose their info views. Every cell goes into cellLayoutList column
     * by column, and the counts and price range are updated.
     */
    private void populateDataTable(List<NewProjectElevationPlanUnitPO> units, String sortedStack[], String[] sortedLevel, AtomicInteger xOffSet, AtomicInteger availableCount, AtomicInteger interestedCount, AtomicInteger soldCount, final String block){

        selectedUnitIds = new ArrayList<String>();
        // The list is cleared first because every filter and mass action walks it; afterwards it
        // holds only the cells built by this call.
        ProjectInformationMainActivity.cellLayoutList.clear();
        for(int i = 0; i < sortedStack.length; i++ ){
            final String stack = sortedStack[i];
            LinearLayout columnView = new LinearLayout(getActivity());
            columnView.setOrientation(LinearLayout.VERTICAL);
            columnView.setTag("" + String.valueOf(i + 1));

            int yOffSet = 0;
            unitsContainer.addView(columnView);
            columnView.setX(xOffSet.intValue());

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(int k = sortedLevel.length - 1; k >= 0; k-- ){
                View cellView = (View)inflater.inflate(R.layout.elevation_plan_cell_view, unitsContainer, false);
                String level = sortedLevel[k];
                boolean found = false;
                TextView priceTV, sizeTV, psfTV, unitTypeTV, interestCountTV;
                priceTV = ((TextView)cellView.findViewById(R.id.textView_price));
                sizeTV = ((TextView)cellView.findViewById(R.id.textView_size));
                psfTV  = ((TextView)cellView.findViewById(R.id.textView_psf));
                unitTypeTV = ((TextView)cellView.findViewById(R.id.textView_unitType));
                interestCountTV = ((TextView)cellView.findViewById(R.id.textView_interestCount));
                ImageView statusIV = ((ImageView)cellView.findViewById(R.id.imageView_unitStatus));
                final LinearLayout unitInfoLayout = (LinearLayout)cellView.findViewById(R.id.linearLayout_unitInfo);

                ImageView starBuyIV = ((ImageView)cellView.findViewById(R.id.imageView_starBuy));
                RelativeLayout tickContainerLayout = (RelativeLayout)cellView.findViewById(R.id.relativeLayout_ticksContainer);

                for(NewProjectElevationPlanUnitPO unitPO : units){
                    final NewProjectElevationPlanUnitPO unitPOForTouch = unitPO;
                    // Every unit scanned gets the block name, so the popup can show it.
                    unitPOForTouch.setBlock(block);

                    if(stack.equalsIgnoreCase(unitPO.getStack()) && level.equalsIgnoreCase(unitPO.getFloor())){

                        List<String> specialIndList = unitPO.getSpecialSymbols();
                        String specialIndStr = "";
                        if(specialIndList != null){
                            for(String specialInd : specialIndList){
                                // Symbols are joined with a trailing comma, such as A,*, and the
                                // filter splits on commas; split drops the trailing empty piece.
                                specialIndStr += specialInd + ",";
                                if("*".equals(specialInd)){
                                    starBuyIV.setVisibility(View.VISIBLE);
                                    continue;
                                }

                                View specialIndView = (View)inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
                                TextView specialIndTV = (TextView)specialIndView.findViewById(R.id.textView_specialIndSymbol);
                                specialIndTV.setText(specialInd);
                                LinearLayout specialIndContainer = (LinearLayout) cellView.findViewById(R.id.linearlayout_specialIndContainer);
                                specialIndContainer.addView(specialIndView);
                            }
                        }
                        sizeTV.setText(unitPO.getSize() + " sqft");
                        sizeTV.setTag(unitPO.getSize());
                        List<NewProjectElevationPlanUnitPricePO> priceType = unitPO.getPrices();
                        String price = null;
                        String priceDateUpd = null;
                        // the last price entry matching the selected price type wins
                        for(int j = 0; j < priceType.size(); j++){
                            if(priceType.get(j).getPriceTypeId().equals(priceTypeId)){
                                price = priceType.get(j).getPrice();
                                ProjectInformationMainActivity.selectedPriceTypePO = priceType.get(j);
                                priceDateUpd = priceType.get(j).getPriceUpdDte();
                            }
                        }

                        Date priceUpdDate = null;
                        if(priceDateUpd != null){
                            priceUpdDate =  DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
                        }

                        String priceStr = "";
                        // Without a price list date the price shows as it is. With one, a price
                        // updated before the list is blanked.
                        if(priceListDateUpdDate == null){
                            if(StringUtil.isNullOrEmpty(price)){
                                priceStr = "";
                            }else{
                                priceStr = NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price);
                            }

                            priceTV.setText(priceStr);
                            priceTV.setTag(priceType);
                        }else{
                            if(priceUpdDate != null && priceListDateUpdDate.after(priceUpdDate)){
                                price = "";
                                priceTV.setText("");
                                psfTV.setText("");
                                priceTV.setTag(priceType);
                            }else{

                                if(StringUtil.isNullOrEmpty(price)){
                                    priceStr = "";
                                }else{
                                    priceStr = NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), price);
                                }

                                priceTV.setText(priceStr);
                                priceTV.setTag(priceType);
                            }
                        }

                        // Price and size must be plain integer strings, since both go through
                        // Integer.parseInt; a size of 0 shows no psf. Integer division truncates:
                        // price 1250000 and size 1001 give 1248 psf.
                        if(!StringUtil.isNullOrEmpty(price) && !StringUtil.isNullOrEmpty(unitPO.getSize()) && Integer.parseInt(unitPO.getSize()) > 0){
                            String size = unitPO.getSize();
                            int sizeInt = Integer.parseInt(size);
                            int priceInt = Integer.parseInt(price);
                            psfTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(selectedCurrencyConverter.getSuffix(), String.valueOf(priceInt / sizeInt)) + " psf");
                        }

                        unitTypeTV.setText(unitPO.getUnitType());
                        interestCountTV.setText("(" + unitPO.getNumInterested() + ")");
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
                        int imageRes = 0;
                        int textColorRes = R.color.white;

                        // Empty availability and "A" count as available. "R" counts as
                        // reserved and gets the interested icon. "S" counts as sold and hides
                        // price and psf. "U" is counted nowhere, is greyed and disabled, and
                        // leaves imageRes at 0. Any other code keeps the defaults and is counted
                        // nowhere.
                        if(StringUtil.isNullOrEmpty(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            imageRes = R.drawable.available;
                            textColorRes = R.color.white;
                            availableCount.set(availableCount.intValue() + 1);
                        }else if("A".equals(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            imageRes = R.drawable.available;
                            textColorRes = R.color.white;
                            availableCount.set(availableCount.intValue() + 1);
                        }else if("R".equals(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            interestCountTV.setVisibility(View.GONE);
                            imageRes = R.drawable.interested;
                            textColorRes = R.color.yellow;
                            interestedCount.set(interestedCount.intValue() + 1);
                        }else if("S".equals(unitPO.getAvailability())){
                            interestCountTV.setVisibility(View.GONE);
                            imageRes = R.drawable.sold;
                            textColorRes = R.color.sold_red;

                            priceTV.setVisibility(View.INVISIBLE);
                            psfTV.setVisibility(View.INVISIBLE);
                            soldCount.set(soldCount.intValue() + 1);
                        }else if("U".equals(unitPO.getAvailability())){
                            priceTV.setVisibility(View.VISIBLE);
                            interestCountTV.setVisibility(View.GONE);
                            unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.blackTransparent20));
                            textColorRes = R.color.gray;

                            unitInfoLayout.setEnabled(false);
                        }

                        // Only priced units coded exactly A or R feed the price range. Units with
                        // an empty code look available but are not counted here.
                        if(StringUtil.isNullOrEmpty(priceStr) || ("U".equals(unitPO.getAvailability()) || "S".equals(unitPO.getAvailability()))){
                        }else{
                            if("A".equals(unitPO.getAvailability()) || "R".equals(unitPO.getAvailability())){
                                int priceInt = Integer.parseInt(price);
                                determineHighestLowestPrice(priceInt);
                            }
                        }

                        statusIV.setImageResource(imageRes);
                        sizeTV.setTextColor(getResources().getColor(textColorRes));
                        unitTypeTV.setTextColor(getResources().getColor(textColorRes));
                        psfTV.setTextColor(getResources().getColor(textColorRes));
                        priceTV.setTextColor(getResources().getColor(textColorRes));

                        cellView.setTag(R.id.cellTagSpecialInd, specialIndStr);
                        cellView.setTag(R.id.cellTagUnitPO, unitPO);
                        // The plain tag read by the filters: availability, unit type and the price
                        // chosen above, which is blank when superseded.
                        cellView.setTag(unitPO.getAvailability() + UNIT_CELL_TAG_DIVIDER + unitPO.getUnitType() + UNIT_CELL_TAG_DIVIDER + price);

                        // Blocked units get no popup.
                        if(!"U".equals(unitPO.getAvailability())){
                            unitInfoLayout.setClickable(true);
                            unitInfoLayout.setOnTouchListener(new OnTouchEffectInterface() {
                                @Override
                                public void doAction(View v) {
                                    showUpdatePopup(unitPOForTouch);
                                }
                            });
                        }

                        final ImageView tickIV = (ImageView)cellView.findViewById(R.id.imageView_tick);
                        tickContainerLayout.setOnTouchListener(new OnTouchEffectInterface() {
                            @Override
                            public void doAction(View v) {
                                // A tick tap flips the tick. In compare mode it selects or drops
                                // the unit's whole type; otherwise it ticks this single unit if
                                // the unit is eligible.
                                int visible = tickIV.getVisibility();
                                visible = visible == View.VISIBLE ? View.GONE : View.VISIBLE;

                                if(showCompareFloorPlan){
                                    String selectedText = "Selected Unit Types: ";

                                    // A fifth type is refused: with four selected, adding is
                                    // blocked but removing still works.
                                    if(visible == View.VISIBLE && compareSelectedUnitTypeList.size() == 4){
                                        UIUtil.getAlertDialog(activity, "Compare Floor Plans", "You can only select up to 4 unit types!").show();
                                    } else {
                                        markAllUnitsWithSameUnitType(unitPO.getUnitType(), visible == View.VISIBLE);

                                        if(visible == View.GONE){
                                            for(String selectedUnitType : compareSelectedUnitTypeList){
                                                if(selectedUnitType.equals(unitPO.getUnitType())){
                                                    // The loop stops right after the removal, so it
                                                    // never continues over the changed list.
                                                    compareSelectedUnitTypeList.remove(selectedUnitType);
                                                    break;
                                                }
                                            }
                                        }else{
                                            compareSelectedUnitTypeList.add(unitPO.getUnitType());
                                        }

                                        if(!compareSelectedUnitTypeList.isEmpty()){
                                            for(String unitType : compareSelectedUnitTypeList){
                                                selectedText += unitType + ", ";
                                            }
                                            // Drops the final comma and space.
                                            selectedText = selectedText.substring(0, selectedText.length() - 2);
                                        }else{
                                            selectedText += "None";
                                        }

                                        ((TextView)elevationPlanView.findViewById(R.id.textView_selectedCompareUnitType)).setText(selectedText);
                                    }
                                }else{
                                    if(isEligibleForMassBlockUnblockCheck(unitPO)){
                                        if(visible == View.VISIBLE){
                                            selectedUnitIds.add(unitPO.getId());
                                        }
                                        tickIV.setVisibility(visible);
                                    }
                                }
                            }
                        });

                        found = true;
                        break;
                    }
                }

                if(!found){
                    unitInfoLayout.removeAllViews();
                    if("".equals(stack)){
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        cellView.setTag(UNIT_CELL_TAG_EMPTY_BLOCK);
                    }else{
                        unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                    }
                    cellView.setTag(R.id.unitInfoLayout, unitInfoLayout);
                }

                columnView.addView(cellView);
                ProjectInformationMainActivity.cellLayoutList.add(cellView);
                // Measuring after each cell keeps the column's size current. The final measure
                // gives its width, for example 150 px, which moves the next column's x by that
                // much.
                columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
                yOffSet+=columnView.getMeasuredHeight();
            }
            columnView.measure(unitsContainer.getWidth(), unitsContainer.getHeight());
            xOffSet.set(xOffSet.intValue() + columnView.getMeasuredWidth());
        }
    }

    /**
     * Available or unset units and blocked units may be ticked; reserved and sold units may not.
     */
    private boolean isEligibleForMassBlockUnblockCheck(NewProjectElevationPlanUnitPO unitPO){
        return StringUtil.isNullOrEmpty(unitPO.getAvailability()) || ("A".equals(unitPO.getAvailability()) || "U".equals(unitPO.getAvailability()));
    }

	/**
	 * Widens the range with one price, where a lowest price of -1 means the range is empty. With
	 * prices 900,000 then 750,000, the lowest goes to 900,000 then 750,000, and the highest stays
	 * 900,000.
	 */
	private void determineHighestLowestPrice(long price){
		if(lowestPrice == -1 || price<lowestPrice){
			lowestPrice = price;
		}
		if(price>highestPrice){
			highestPrice = price;
		}
	}

	/**
	 * Marks the range as empty.
	 */
	private void resetSeekBarPrice() {
		lowestPrice = -1;
		highestPrice = -1;
	}

	/**
	 * Shows or hides the seek bar panel. Showing sets the ceiling from the bar's current position.
	 */
	private void showPriceSeekBarLayout(boolean show) {
		seekBarRL.setVisibility(show ? View.VISIBLE : View.GONE);
		
		if (show) {
			desiredPrice = lowestPrice + priceSB.getProgress() * 1000L;
		}
		
		if (ProjectInformationMainActivity.cellLayoutList.size() == 0)
			changeCellBackgroundForFilterOption();
	}

	/**
	 * Hides the unit type popup; the button stays blue while a selection is active.
	 */
	private void hideFilterUnitTypePopUp() {
		filterUnitShowed = false;
		filterUnitTypePopupLinearLayout.setVisibility(View.INVISIBLE);
		if(selectedUnitTypes != null && selectedUnitTypes.size() > 0)
			filterUnitTypeTV.setBackgroundResource(R.drawable.blue_button);
		else
			filterUnitTypeTV.setBackgroundResource(R.drawable.button);
	}

	/**
	 * Pattern.quote makes the delimiter literal, so characters with regex meaning split as plain
	 * text.
	 */
	private String[] convertStringToStringArray(String line, String delimiter){
		return line.split(Pattern.quote(delimiter));
	}

	/**
	 * Colours every cell dark when it passes all four filters and light otherwise, then writes the
	 * summary line and closes the unit type popup. A filter that is off passes every cell. Padding
	 * cells turn transparent and are skipped. Other empty cells have no plain tag, so they fail
	 * the status test and stay light.
	 */
	private void changeCellBackgroundForFilterOption() {
		String filteredUnitTypeMsg = "Unit Type : ";
		String filteredSpecialTypeMsg = "Special Type : ";

		View cell;
		String type, cellTag, unitType, price, avail;
		boolean unitTypeFound = false, priceFound = false, statusTypeFound = false, specialIndFound = false;
		String tag = filterPriceTV.getTag() == null ? "" : filterPriceTV.getTag().toString();
		if (ProjectInformationMainActivity.cellLayoutList.size() > 0)
			for (int j = 0; j < ProjectInformationMainActivity.cellLayoutList.size(); j++) {
				cell = ProjectInformationMainActivity.cellLayoutList.get(j);
				LinearLayout unitInfoLayout = (LinearLayout) cell.findViewById(R.id.linearLayout_unitInfo);

				if (UNIT_CELL_TAG_EMPTY_BLOCK.equals(cell.getTag())) {
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					continue;
				}
				unitTypeFound = false;
				priceFound = false;
				statusTypeFound = false;
				specialIndFound = false;

				// special ind

				if (selectedSpecialIndList != null && !selectedSpecialIndList.isEmpty()) {
					// A cell passes when any of its symbols equals any selected symbol.
					String cellSpecialInd = (String) cell.getTag(R.id.cellTagSpecialInd);
					if (!StringUtil.isNullOrEmpty(cellSpecialInd)) {
						String cellSpecialIndArray[] = convertStringToStringArray(cellSpecialInd, ",");
						for (String selectedSpecInd : selectedSpecialIndList) {

							for (int i = 0; i < cellSpecialIndArray.length; i++) {
								if (selectedSpecInd.equals(cellSpecialIndArray[i]))
									specialIndFound = true;
							}

						}
					}
				}else
					specialIndFound = true;

				// unit type
				if (selectedUnitTypes != null && selectedUnitTypes.size() > 0) {
					// The cell's unit type is the text between the first and last divider,
					// compared with each selected name.
					for (NewProjectElevationPlanUnitTypePO selectedUnitTypePO : selectedUnitTypes) {
						type = selectedUnitTypePO.getName();
						if (cell.getTag() != null) {
							cellTag = cell.getTag().toString();
							unitType = cellTag.substring(cellTag.indexOf(UNIT_CELL_TAG_DIVIDER) + UNIT_CELL_TAG_DIVIDER.length(),
									cellTag.lastIndexOf(UNIT_CELL_TAG_DIVIDER));
							if (type.equals(unitType)) {
								unitTypeFound = true;
								break;
							}
						}
					}
				}else{
					unitTypeFound = true;
				}

				// status Filter
				if (cell.getTag() != null) {
					// Status passes when none is selected or the tag's availability equals it; a
					// null availability is the text null and matches no button.
					cellTag = cell.getTag().toString();
					avail = cellTag.substring(0, cellTag.indexOf(UNIT_CELL_TAG_DIVIDER));
					if (StringUtil.isNullOrEmpty(selectedFilterStatus) || selectedFilterStatus.equals(avail))
						statusTypeFound = true;  
					
				}
				
				// price Filter
				if (!"isFiltered".equals(tag)) {
					priceFound = true;
				} else {

					// With a ceiling above 0, a cell needs an integer price and must not be sold
					// or blocked, which is read from the tag's first letter. Its converted price
					// must not exceed the ceiling: 1,000,000 at 0.74 is 740,000, which passes a
					// ceiling of 800,000. Without a ceiling every cell passes.
					if (cell.getTag() != null && desiredPrice > 0) {

						cellTag = cell.getTag().toString();

						price = cellTag.substring(cellTag.lastIndexOf(UNIT_CELL_TAG_DIVIDER) + UNIT_CELL_TAG_DIVIDER.length(), cellTag.length());
						unitType = cellTag.substring(0, 1);
						if (StringUtil.isInteger(price) && !unitType.equals("S") && !unitType.equals("U")) {

							// In the selected currency, rounded, as the cells show it.
							long priceInt = Math.round(Integer.parseInt(price) * selectedCurrencyConverter.getRates());
							if (priceInt <= desiredPrice)
								priceFound = true;
						} else
							priceFound = false;
					} else
						priceFound = true;
				}

				if (unitTypeFound && statusTypeFound && priceFound && specialIndFound)
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bg));
				else
					unitInfoLayout.setBackgroundColor(getResources().getColor(R.color.ep_bgLight));
			}

		// For example, Unit Type : 3A, 3B once the trailing comma is cut. With special types too,
		// the line reads Highlighted Unit Type : 3A, 3B, Special Type : *.
		if (selectedUnitTypes != null && !selectedUnitTypes.isEmpty()) {
			for (NewProjectElevationPlanUnitTypePO selectedUnitTypePO : selectedUnitTypes) {
				type = selectedUnitTypePO.getName();
				filteredUnitTypeMsg += type + ", ";
			}
			if (selectedUnitTypes.size() > 0)
				filteredUnitTypeMsg = filteredUnitTypeMsg.trim().substring(0, filteredUnitTypeMsg.trim().length() - 1);

		}else
			filteredUnitTypeMsg = "";
		
		if (selectedSpecialIndList != null && !selectedSpecialIndList.isEmpty()) {
			for (String selectedSpecInd : selectedSpecialIndList) {
				filteredSpecialTypeMsg += selectedSpecInd + ", ";
			}
			if (selectedSpecialIndList.size() > 0)
				filteredSpecialTypeMsg = filteredSpecialTypeMsg.trim().substring(0, filteredSpecialTypeMsg.trim().length() - 1);
		}else
			filteredSpecialTypeMsg = "";
		
		
		String msg = "";
		
		if(!StringUtil.isNullOrEmpty(filteredUnitTypeMsg) || !StringUtil.isNullOrEmpty(filteredSpecialTypeMsg)){
			msg = "Highlighted ";
			if(!StringUtil.isNullOrEmpty(filteredUnitTypeMsg))
				msg = msg + filteredUnitTypeMsg + ", ";
			msg = msg + filteredSpecialTypeMsg;
		}
		
		selectedUnitTypeTV.setText(msg);
		// Every repaint also closes the unit type popup.
		hideFilterUnitTypePopUp();
	}

	public void showHideLegendPanel() {
		int nowVisibility = legendPanelLinearLayout.getVisibility();
		legendPanelLinearLayout.setVisibility(nowVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hides the gallery and the unit popup together.
	 */
	public void hideGalleryLayout() {
		galleryLayout.setVisibility(View.GONE);
		updateContainer.setVisibility(View.GONE);
	}

	/**
	 * Opens the popup for a unit with the editor and the client picker closed. The unit becomes
	 * selectedUnitPO for every popup action.
	 */
	public void showUpdatePopup(final NewProjectElevationPlanUnitPO unitPO) {
		isUpdatePriceShow= false;
		showChooseClient = false;
		showChooseClientPopup(false);
		hideGalleryLayout();

		selectedUnitPO = unitPO;
		doShowUpdatePopup(unitPO);
	}

	/**
	 * Fills the unit popup in place of the grid. It closes the advanced menu and the agency
	 * chooser, clears the chosen agency and shows the unit's symbols, with Star Buy on its own
	 * row. The price shows only when the current price type's entry is newer than the price list,
	 * or no list date exists. Otherwise a sold unit reads Sold and an unsold one offers the price
	 * list or reads No Available. The action buttons follow the status and the access level.
	 */
	private void doShowUpdatePopup(final NewProjectElevationPlanUnitPO unitPO) {
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		capturePriceContainer.setVisibility(View.GONE);
		updateContainer.setVisibility(View.VISIBLE);
		advancedOptionMenuShowed = false;
		advancedOptionLinearLayout.setVisibility(View.INVISIBLE);
		hideChooseJoinAgencyContainer();
		selectedJoinAgencyCode = "";
		updateContainer.findViewById(R.id.textView_selectedJoinAgency).setVisibility(View.GONE);
		popUpIsShowed = true;
		updateContainer.findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.GONE);
		((LinearLayout) updateContainer.findViewById(R.id.linearlayout_updateSpecialTypeContainer)).removeAllViews();

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<String> specialIndList = unitPO.getSpecialSymbols();

		if (specialIndList != null) {
			for (String specialInd : specialIndList) {
				if ("*".equals(specialInd)) {
					// starbuy
					updateContainer.findViewById(R.id.linearlayout_updateStarbuy).setVisibility(View.VISIBLE);
					continue;
				}
				View specialIndView = inflater.inflate(R.layout.elevation_plan_special_ind_legend_row, null);
				TextView specialIndTV = ((TextView) specialIndView.findViewById(R.id.textView_specialIndSymbol));
				// Symbols are drawn half as large again here: a 20 px box becomes 30 px.
				specialIndTV.getLayoutParams().height = (int) (specialIndTV.getLayoutParams().height * 1.5);
				specialIndTV.getLayoutParams().width = (int) (specialIndTV.getLayoutParams().width * 1.5);

				specialIndTV.setText(specialInd);

				((LinearLayout) updateContainer.findViewById(R.id.linearlayout_updateSpecialTypeContainer)).addView(specialIndView);
			}
		}
		populateMarkSpecialIndDisplay(specialIndList);
		
		
		updatePriceEt.setVisibility(View.GONE);
		updateUpdatePriceButtonRL.setVisibility(View.INVISIBLE); 
		updateStatusAvailabliltyImageView.setImageResource(NewProjectElevationPlanUnitPO.UNIT_ICON_MAP.get(unitPO.getAvailability()));
		updateStatusAvailabliltyTextView.setText(NewProjectElevationPlanUnitPO.UNIT_MAP.get(unitPO.getAvailability()));
		updateUnitTextView.setText("#" + unitPO.getFloor() + "-" + unitPO.getStack());// floor
		updateSizeTextView.setText(unitPO.getSize() + " sqft");// size
		String priceDateUpd = null;
		boolean showPrice;
		List<NewProjectElevationPlanUnitPricePO> lstPriceTypes = unitPO.getPrices();
		// Takes the update date of the entry for the shared selected price type; the last match
		// wins.
		for (int i = 0; i < lstPriceTypes.size(); i++) {
			String priceTypeId = lstPriceTypes.get(i).getPriceTypeId();
			if (priceTypeId.equals(ProjectInformationMainActivity.selectedPriceTypePO.getPriceTypeId())) {
				priceDateUpd = lstPriceTypes.get(i).getPriceUpdDte();// saved price date upd
			}
		}
		showPrice = false;
		// With no price list date, any dated entry shows its price. With one, the parsed entry
		// date must be after it.
		if (priceDateUpd != null) {
			Date priceUpdDate = DateUtil.convert(priceDateUpd, "dd-MM-yy HH:mm:ss");
			if ((priceUpdDate != null && this.priceListDateUpdDate == null) || (priceUpdDate != null && this.priceListDateUpdDate != null && priceUpdDate.after(this.priceListDateUpdDate)) || (priceUpdDate == null && this.priceListDateUpdDate == null)) {
				showPrice = true;
			}
		}

		if (showPrice) {
			updatePriceTV.setVisibility(View.VISIBLE);
			updateViewPriceListTV.setVisibility(View.GONE);
			btnShowAll.setVisibility(View.VISIBLE);
			showCurrencySign.setVisibility(View.VISIBLE);
			updateViewPriceListJoinAgencyTV.setVisibility(View.GONE);
			
			long convertedPrice = 0;
			List<NewProjectElevationPlanUnitPricePO> priceTypeLst = unitPO.getPrices();
			
			String price = null, appendTxt = null;

			if ("S".equals(unitPO.getAvailability())) {
				btnShowAll.setVisibility(View.GONE);
			} else {

				for (int i = 0; i < priceTypeLst.size(); i++) {
					if (priceTypeLst.get(i).getPriceTypeId().equals(this.priceTypeId)) {// selected price type display price of this price type
						price = priceTypeLst.get(i).getPrice();
						// Shown in the display currency and rounded: 1,500,000 at 0.74 gives
						// 1,110,000.
						convertedPrice = Math.round(Integer.parseInt(price) * selectedCurrencyConverter.getRates());
						appendTxt = "\t (" + priceTypeLst.get(i).getPriceType() + ")";
					}
				}
				
				btnShowAll.setVisibility(View.VISIBLE);
			}
			
			if(price != null ){
				showCurrencySign.setText(selectedCurrencyConverter.getSuffix());
				// Parsing normalises the figure and throws if it is not an int.
				int priceInt = Integer.parseInt(price);
				price = String.valueOf(priceInt);
			}
			
			ColorStateList txtColor = getResources().getColorStateList(R.color.default_font_color);
			
			if(StringUtil.isNullOrEmpty(price)){
				price = "Not Available";
			} else {
				price = NumberUtil.formatPriceCommaWithCurrencySymbol("", convertedPrice + "");
			}
			updatePriceTV.setText(price);
			updatePriceTV.setTextColor(txtColor);
			if (appendTxt != null) {
				updatePriceTV.append(appendTxt);
			}

			// The editor starts empty: price now holds display text ("Not Available" or the
			// formatted figure in the selected currency), which must not be sent back as a price.
			updatePriceEt.setText("");
			updateLastUpdateDteTV.setText(priceDateUpd == null ? ("") : priceDateUpd);
		} else {
			if ("S".equals(unitPO.getAvailability())) {
				ColorStateList txtColor = getResources().getColorStateList(R.color.red);
				updateViewPriceListTV.setVisibility(View.GONE);
				btnShowAll.setVisibility(View.GONE);
				showCurrencySign.setVisibility(View.GONE);
				String priceVal = "S".equals(unitPO.getAvailability())?"Sold":"No Available";
				updatePriceTV.setText(priceVal);
				updatePriceTV.setTextColor(txtColor);
				updatePriceTV.setVisibility(View.VISIBLE);

			} else {
				showCurrencySign.setVisibility(View.GONE);
				if (projectPO.getPricelists().size() > 0) {
					updateViewPriceListTV.setVisibility(View.VISIBLE);
					updatePriceTV.setVisibility(View.GONE);
				} else {
					updateViewPriceListTV.setVisibility(View.GONE);
					String s = "S".equals(unitPO.getAvailability())?"Sold":"No Available";
					updatePriceTV.setText(s);
					updatePriceTV.setVisibility(View.VISIBLE);
				}
				btnShowAll.setVisibility(View.GONE);
				updateViewPriceListJoinAgencyTV.setVisibility(View.INVISIBLE);
				updateLastUpdateDteTV.setText(priceListDateUpd);
				updatePriceEt.setText("");
			}
		}
		
		updateBlockTV.setText(unitPO.getBlock());
		updateUnitTypeTV.setText(unitPO.getUnitType() + " (" + unitPO.getRoomType() + ")");
		
		boolean isSold = "S".equals(unitPO.getAvailability());
		Log.i("isSold", isSold + " get from unit");
		// Interest can be registered only with an appointment and not for a sold unit; the spacer
		// fills the gap.
		if (currentAppt != null) {
			showInterestTV.setVisibility(isSold?View.GONE:View.VISIBLE);
			showInterestSpace.setVisibility(isSold?View.VISIBLE:View.GONE);
		}else{
			showInterestSpace.setVisibility(View.VISIBLE);
		}
		// Sold offers available and reserved, reserved offers available and sold, and available
		// offers reserved and sold. An unset code leaves the buttons as they were.
		if ("S".equals(unitPO.getAvailability())) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			float margin = getResources().getDimension(R.dimen.elevationPlan_makeAvail_margin);
			lp.rightMargin = (int) margin;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.GONE);
		} else if ("R".equals(unitPO.getAvailability())) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) makeAvailableTV.getLayoutParams();
			lp.rightMargin = 0;
			makeAvailableTV.setVisibility(View.VISIBLE);
			markReservedTV.setVisibility(View.GONE);
			markSoldTV.setVisibility(View.VISIBLE);
		} else if ("A".equals(unitPO.getAvailability())) {
			makeAvailableTV.setVisibility(View.GONE);
			markReservedTV.setVisibility(View.VISIBLE);
			markSoldTV.setVisibility(View.VISIBLE);
		}
		
		// Without full access the status, remarks and special type buttons disappear. Price
		// editing is hidden as well for sold units.
		markSoldTV.setVisibility(!hasAccess()? View.GONE:markSoldTV.getVisibility());
		markReservedTV.setVisibility(!hasAccess()? View.GONE:markReservedTV.getVisibility());
		makeAvailableTV.setVisibility(!hasAccess()? View.GONE:makeAvailableTV.getVisibility());
		updateViewRemarksTV.setVisibility(!hasAccess()? View.GONE:View.VISIBLE);
		updateMarkSpecialTypeTV.setVisibility(!hasAccess()? View.GONE:View.VISIBLE);
		updateUpdatePriceTV.setVisibility(isSold?View.INVISIBLE:(!hasAccess()? View.INVISIBLE:View.VISIBLE));
		
		Log.i("isSold", isSold + " at d end");
		populateShowAllContainer();
	}

	private void hideChooseJoinAgencyContainer(){
		chooseJoinAgencyShowed = false;
		chooseJoinAgencyContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Closing clears popUpIsShowed, so later reloads do not reopen the popup.
	 */
	public void closeUpdatePopUp() {
		popUpIsShowed = false;
		UIUtil.hideKeyboard(activity);
		elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		updateContainer.setVisibility(View.GONE);
		hideMarkSpecialIndPopup();
	}

    private void hideMarkSpecialIndPopup() {
        markSpecialPopupShowed = false;
        specialIndPopUpLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the special indicator popup, leaving the filter button blue while a filter is active.
     */
    private void hideFilterSpecialIndPopup() {
        if (selectedSpecialIndList != null && selectedSpecialIndList.size() > 0) {
            filterSpecialTypeTV.setBackgroundResource(R.drawable.blue_button);
        } else {
            filterSpecialTypeTV.setBackgroundResource(R.drawable.button);
        }
        markSpecialPopupShowed = false;
        specialIndPopUpLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Releases the large images and forgets the current block.
     */
    private void clearCache() {
        updateStatusAvailabliltyImageView.setImageDrawable(null);
        priceListBitmapsArray = null;

        currentBlk = "";
    }

    /**
     * Opens the site map editor when the project has a site map; otherwise it alerts.
     */
    private void viewSiteMapAction() {
        NewProjectPhotoPO sitemapPhotoPO = this.projectPO.getSiteMap();

        if (sitemapPhotoPO != null) {
            PopulateSiteMapBitmapTask task = new PopulateSiteMapBitmapTask();
            task.execute();
        } else {
            UIUtil.getAlertDialog(activity, "Info", "No Site Map Available").show();
        }
    }

    @Override
    public void showMainScreen(boolean show) {
        if (show) {
            elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns the first unit type whose name equals the unit's type, or null.
     */
    private NewProjectElevationPlanUnitTypePO getElevationPlanUnit(NewProjectElevationPlanUnitPO unitPO) {

        NewProjectElevationPlanUnitTypePO unitTypePO = null;
        List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO
                .getEpUnitTypes();
        unitTypePO = null;
        Iterator<NewProjectElevationPlanUnitTypePO> iterator = epUnitTypes
                .iterator();
        while (iterator.hasNext()) {
            unitTypePO = iterator.next();
            if (unitTypePO.getName().equals(unitPO.getUnitType())) {
                return unitTypePO;
            } else {
                unitTypePO = null;
            }
        }
        return unitTypePO;

    }

    /**
     * Returns the floor plans of the last unit type named like the unit's type, or null when none
     * matches.
     */
    private List<NewProjectPhotoPO> getFloorPlansForUnit(
            NewProjectElevationPlanUnitPO unitPO) {
        List<NewProjectElevationPlanUnitTypePO> epUnitTypes = projectPO
                .getEpUnitTypes();
        List<NewProjectPhotoPO> floorPlansPhotoList = null;
        for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
            if (unitTypePO.getName().equals(unitPO.getUnitType())) {
                floorPlansPhotoList = unitTypePO.getFloorPlans();
            }
        }
        return floorPlansPhotoList;
    }

    @Override
    public void refresh() {
        loadFromOnline(false);

    }

    public List<NewProjectElevationPlanUnitTypePO> getSelectedUnitTypes() {
        return selectedUnitTypes;
    }

    /**
     * Replaces the list object, so earlier holders of the old list keep it.
     */
    public void setSelectedUnitTypes(
            List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes) {
        this.selectedUnitTypes = selectedUnitTypes;
    }

    /**
     * Removes the first selected type with the same id, ignoring case. Nothing happens when the
     * list is null or has no match.
     */
    public void removeSelectedUnitTypes(
            NewProjectElevationPlanUnitTypePO selectedPO) {
        if (selectedUnitTypes != null) {
            NewProjectElevationPlanUnitTypePO unitTypePO = null;
            for (NewProjectElevationPlanUnitTypePO po : selectedUnitTypes) {
                if (po.getId().equalsIgnoreCase(selectedPO.getId())) {
                    unitTypePO = po;
                    break;
                }
            }
            if (unitTypePO != null) {
                selectedUnitTypes.remove(unitTypePO);
                unitTypePO = null;
            }
        }
    }

    /**
     * Removing first keeps a single entry per id and moves it to the end.
     */
    public void addToSelectedUnitTypes(NewProjectElevationPlanUnitTypePO po) {
        removeSelectedUnitTypes(po);
        selectedUnitTypes.add(po);
    }

    /**
     * Sets up the seek bar from the price range in steps of 1000. An empty range shows N.A and
     * disables the bar. Otherwise max is (high − low) / 1000, so 800,000 to 1,250,000 gives 450. A
     * ceiling from 0 to just below high keeps its place at (ceiling − low) / 1000, and the bar
     * clamps a negative result to 0. Any other ceiling, such as -1, moves to max and becomes the
     * highest price.
     */
    private void updateSeekBarValue() {
        if (lowestPrice == -1 && highestPrice == -1) {
            lowestPriceTV.setText("N.A");
            highestPriceTV.setText("N.A");
            desiredPriceTV.setText("N.A");
            priceSB.setEnabled(false);
        } else {
            Log.e("highestPrice", highestPrice + "");
            Log.e("lowestPrice", lowestPrice + "");
            Log.e("desiredPrice", desiredPrice + "");
            priceSB.setEnabled(true);
            int max = (int) ((highestPrice - lowestPrice) / 1000);
            priceSB.setMax(max);
            if (desiredPrice >= 0 && desiredPrice < highestPrice) {
                int progress = (int) ((desiredPrice - lowestPrice) / 1000);
                priceSB.setProgress(progress);
            } else {
                priceSB.setProgress(max);
                desiredPrice = highestPrice;
            }

            lowestPriceTV.setText(NumberUtil
                    .formatPriceCommaWithCurrencySymbol(
                            selectedCurrencyConverter.getSuffix(),
                            lowestPrice + ""));
            highestPriceTV.setText(NumberUtil
                    .formatPriceCommaWithCurrencySymbol(
                            selectedCurrencyConverter.getSuffix(),
                            highestPrice + ""));
            desiredPriceTV.setText(NumberUtil
                    .formatPriceCommaWithCurrencySymbol(
                            selectedCurrencyConverter.getSuffix(),
                            desiredPrice + ""));
        }
    }

    /**
     * Rebuilds the range from the cell tags. Cells matching the status filter, or every cell when
     * none is set, add their price in the display currency when it is an integer. Cells without a
     * tag are skipped, and with no status filter the sold and blocked prices count too.
     */
    private void detemineHighestLowestPriceFromFilteredStatus() {
        String selectedStatus = "";
        for (View cell : ProjectInformationMainActivity.cellLayoutList) {
            if (cell.getTag() == null) {
                continue;
            }
            String tag = cell.getTag().toString();
            selectedStatus = tag.substring(0,
                    tag.indexOf(UNIT_CELL_TAG_DIVIDER));
            if (selectedStatus.equals(selectedFilterStatus) || "".equals(selectedFilterStatus)) {
                String subString = tag.substring(
                        tag.lastIndexOf(UNIT_CELL_TAG_DIVIDER)
                                + UNIT_CELL_TAG_DIVIDER.length(), tag.length());
                if (StringUtil.isInteger(subString)) {
                    // In the selected currency, as the price filter compares.
                    long price = Math.round(Integer.parseInt(subString) * selectedCurrencyConverter.getRates());
                    determineHighestLowestPrice(price);
                }
            }
        }
    }

    /**
     * Pivots at 0 so scaling grows from the top-left corner and the labels stay aligned with the
     * grid.
     */
    public void setToTopPosition() {
        unitsContainer.setPivotX(0);
        unitsContainer.setPivotY(0);

        stackContainer.setPivotX(0);
        levelContainer.setPivotY(0);
    }

    @Override
    public void zoomToScale(float scale) {
        unitsContainer.setPivotX(0);
        unitsContainer.setPivotY(0);
        unitsContainer.setScaleX(scale);
        unitsContainer.setScaleY(scale);
        unitsContainer.setPivotX(0);
        unitsContainer.setPivotY(0);

        stackContainer.getLayoutParams().width = 5000;
        stackContainer.setPivotX(0);
        stackContainer.setScaleX(scale);
        stackContainer.setScaleY(scale);

        levelContainer.getLayoutParams().height = 1000;
        levelContainer.setPivotY(0);
        levelContainer.setScaleX(scale);
        levelContainer.setScaleY(scale);
    }

    /**
     * Sets a view's margins and size to its current position and size times the scale.
     */
    protected void onUpdateScale(float scale, View view) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        params.leftMargin = (int) (view.getX() * scale);
        params.topMargin = (int) (view.getY() * scale);
        params.width = (int) (view.getWidth() * scale);
        params.height = (int) (view.getHeight() * scale);
    }

    /**
     * Moves the special indicator popup to the point and flips its visibility.
     */
    private void showMarkSpecialInd(Point p) {
        specialIndPopUpLayout.setX(p.x);
        specialIndPopUpLayout.setY(p.y);
        showHideMarkSpecialIndPopup();
    }

    private void showHideMarkSpecialIndPopup() {
        markSpecialPopupShowed = !markSpecialPopupShowed;
        specialIndPopUpLayout.setVisibility(!markSpecialPopupShowed ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Moves the advanced menu to the point and flips it, starting on the main page with the
     * currency page hidden.
     */
    private void showAdvancedOptionMenu(Point p) {
        Log.e("Point X", p.x + "");
        Log.e("Point Y", p.y + "");
        advancedOptionLinearLayout.setX(p.x);
        advancedOptionLinearLayout.setY(p.y);
        showHideAdvancedOptionMenu();
    }

    /**
     * Shows or hides the advanced menu directly, returning it to the main page.
     */
    private void showAdvancedOptionMenu(boolean show) {
        advancedOptionMenuShowed = show;
        advancedOptionLinearLayout.setVisibility(advancedOptionMenuShowed ? View.VISIBLE : View.INVISIBLE);
        advancedOptionMenuSelectionLL.setVisibility(View.VISIBLE);
        changeCurrencyLL.setVisibility(View.GONE);
    }

    private void showHideAdvancedOptionMenu() {
        advancedOptionMenuShowed = !advancedOptionMenuShowed;
        advancedOptionLinearLayout.setVisibility(advancedOptionMenuShowed ? View.VISIBLE : View.INVISIBLE);
        advancedOptionMenuSelectionLL.setVisibility(View.VISIBLE);
        changeCurrencyLL.setVisibility(View.GONE);
    }

    private void resize(View view, float scaleFactor) {
        if (view == null) {
            return;
        }
        int refChildWidth = view.getWidth();
        int refChildHeight = view.getHeight();
        // resize text size
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            float textSize = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * scaleFactor));
        }

        // assume all view has marginLayoutParams
        view.getLayoutParams().width = Math.round(refChildWidth * scaleFactor);
        view.getLayoutParams().height = Math.round(refChildHeight * scaleFactor);
        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        vlp.rightMargin = Math.round(vlp.rightMargin * scaleFactor);
        vlp.bottomMargin = Math.round(vlp.bottomMargin * scaleFactor);
        vlp.leftMargin = Math.round(vlp.leftMargin * scaleFactor);
        vlp.topMargin = Math.round(vlp.topMargin * scaleFactor);
        view.setPadding(Math.round(view.getPaddingLeft() * scaleFactor), Math.round(view.getPaddingTop() * scaleFactor), Math.round(view.getPaddingRight() * scaleFactor), Math.round(view.getPaddingBottom() * scaleFactor));
        if(view instanceof ViewGroup){
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                resize(((ViewGroup)view).getChildAt(i), scaleFactor);
            }
        }
    }

    /**
     * Dropdown row data: the block name under the key blockName, which the SimpleAdapter binds to
     * the row text.
     */
    private Map<String, ?> createSelectedUnitItem(String block) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("blockName", block);
        return item;
    }

    /**
     * Moves the block list to the point and flips its visibility.
     */
    private void popUpBlkDropDown(int x, int y) {
        blkDropDownBox.setX(x);
        blkDropDownBox.setY(y);

        if (blkDropDownBox.getVisibility() == View.VISIBLE) {
            blkDropDownBox.setVisibility(View.GONE);
        } else {
            blkDropDownBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress dialog, restores the last state on the UI thread, then keeps the dialog up
     * for one more second.
     */
    private class LoadLastStateTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = UIUtil.getProgressDialog(getActivity());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadLastState();
                }
            });

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

        }

    }

    /**
     * Builds the all-blocks grid behind an optional progress dialog and clears isLoading when
     * done.
     */
    public class PopulateElevationPlanAllBlockTask extends
            AsyncTask<Void, Void, Void> {

        List<NewProjectElevationPlanBlockPO> epBlocks;
        boolean showProgressBar = false;

        public PopulateElevationPlanAllBlockTask(
                List<NewProjectElevationPlanBlockPO> epBlks,
                boolean showProgress) {
            this.epBlocks = epBlks;
            this.showProgressBar = showProgress;
        }

        @Override
        protected void onPreExecute() {
            if (showProgressBar) {
                ((ProjectInformationMainActivity) activity).showProgressDialog(
                        "Please wait...", "Loading...");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            populateElevationPlanForAllBlocks(epBlocks);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showProgressBar) {
                ((ProjectInformationMainActivity) activity)
                        .hideProgressDialog();
            }
            isLoading = false;
        }

    }

    /**
     * Builds one block's grid, or all blocks', behind an optional progress dialog, and cancels
     * itself when isLoading is already set. The build is posted to the UI thread, then the worker
     * sleeps three seconds with isLoading still set, so any gated task requested in that time is
     * cancelled. When ProjectInformationMainActivity.unitsContainer is set, that container is
     * reused instead of building a block.
     */
    public class PopulateElevationPlanTask extends AsyncTask<Void, Void, Void> {

        boolean showProgressBar = false;

        NewProjectElevationPlanBlockPO blockPO;

        List<NewProjectElevationPlanBlockPO> blocks;

        boolean forAllBlocks = false;

        public PopulateElevationPlanTask(NewProjectElevationPlanBlockPO blockPO,
                                         boolean showProgressBar) {
            this.blockPO = blockPO;
            this.showProgressBar = showProgressBar;
        }

        public PopulateElevationPlanTask(
                List<NewProjectElevationPlanBlockPO> blocks,
                boolean showProgressBar) {
            this.blocks = blocks;
            this.showProgressBar = showProgressBar;
            this.forAllBlocks = true;
        }

        @Override
        protected void onPreExecute() {
            if (!isLoading) {
                if (showProgressBar) {
                    ((ProjectInformationMainActivity) activity)
                            .showProgressDialog("Please wait...", "Loading...");
                }
                isLoading = true;
            } else {
                this.cancel(true);
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (forAllBlocks) {
                        populateElevationPlanForAllBlocks(blocks);
                    } else {
                        if(ProjectInformationMainActivity.unitsContainer == null) {
                            populateElevationPlan(blockPO);
                        }else{
                            if(ProjectInformationMainActivity.unitsContainer != null)
                                unitsContainer = ProjectInformationMainActivity.unitsContainer;
                        }
                    }
                }
            });

            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (showProgressBar) {
                ((ProjectInformationMainActivity) activity)
                        .hideProgressDialog();
            }

            isLoading = false;

        }

    }

    /**
     * Loads every floor plan of the unit's type: from the local cache when its file exists, else
     * from its URL when online, else by showing an alert and leaving the slot empty. The images go
     * to PhotoGalleryActivity.photos, and the gallery opens when the array is not empty.
     */
    private class PopulateFloorPlanBitmapTask extends AsyncTask<Void, Void, Void> {
        private Bitmap[] photos;
        private NewProjectElevationPlanUnitPO unitPO;


        public PopulateFloorPlanBitmapTask(NewProjectElevationPlanUnitPO unitPO) {
            this.unitPO = unitPO;
        }

        @Override
        protected void onPreExecute() {
            if (isLoading == false) {
                activity.showProgressDialog("Please wait...", "Loading...");
                isLoading = true;
            } else {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<NewProjectPhotoPO> floorPlansPhotoList = getFloorPlansForUnit(unitPO);
            getElevationPlanUnit(unitPO);

            if (floorPlansPhotoList != null) {


                int counter = 0;

                photos = new Bitmap[floorPlansPhotoList.size()];

                for (NewProjectPhotoPO photoPO : floorPlansPhotoList) {

                    String fname = photoPO.getId() + ".jpg";
                    // Cache path: the app's DCIM files directory, then projs, the project id, the
                    // photo type, and the photo id with .jpg.
                    File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/projs" + File.separator + projectPO.getEncryptedId() + File.separator + photoPO.getType());
                    File file = new File(path, fname);

                    if (file.exists()) {
                        String uri = "file://" + file;
                        photos[counter++] = imgLoader.loadImageSync(uri, options);
                    } else {
                        if (CheckInternetConnection.CONN_STATUS == true) {
                            path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/projs" + File.separator + projectPO.getEncryptedId() + File.separator + photoPO.getType());
                            fname = photoPO.getId() + ".jpg";

                            photos[counter++] = imgLoader.loadImageSync(photoPO.getUrl(), options);

                        } else {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("Missing Data...");
                                    builder.setMessage("Please open internet access to download some project data which are missing during downloading process...");
                                    builder.setPositiveButton("OK", null);
                                    AlertDialog dialog = builder.show();
                                    TextView messageText = (TextView) dialog
                                            .findViewById(android.R.id.message);
                                    messageText.setGravity(Gravity.CENTER);
                                    dialog.show();
                                }
                            });
                        }
                    }

                }

                PhotoGalleryActivity.photos = photos;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.hideProgressDialog();
            isLoading = false;
            if (photos != null && photos.length > 0) {
                String desc = "Unit Type: " + selectedUnitPO.getUnitType() + " (" + selectedUnitPO.getRoomType() + " - " + selectedUnitPO.getSize() + "sqft)";
                Intent intent = new Intent(activity, PhotoGalleryActivity.class);
                intent.putExtra("photoIdx", 0);
                intent.putExtra("description", desc);
                startActivity(intent);

                hideMarkSpecialIndPopup();
            } else {
                UIUtil.getAlertDialog(activity, "Info", "No Floor Plan Available").show();
            }
        }
    }

    /**
     * Loads every price list image, from the local cache first and from its URL otherwise, hands
     * them to the gallery layout and opens it.
     */
    private class PopulatePriceListBitmapTask extends AsyncTask<Void, Void, Void> {
        private boolean inMainScreen = false;

        public PopulatePriceListBitmapTask(boolean inMainScreen) {
            this.inMainScreen = inMainScreen;
        }

        @Override
        protected void onPreExecute() {
            if (isLoading == false) {
                activity.showProgressDialog("Please wait...", "Loading...");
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
            for (NewProjectPhotoPO pricePhotoPO : pricelists) {

                priceListBitmapsArray[counter] = JSONCache.getPriceListsFromFile(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), projectPO.getEncryptedId(), pricePhotoPO.getId());
                if (priceListBitmapsArray[counter] == null) {
                    priceListBitmapsArray[counter] = ImageUtil.getBitmapFromURL(activity, pricePhotoPO.getUrl());
                }

                counter++;
            }
            PhotoGalleryRelativeLayout.photos = priceListBitmapsArray;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.hideProgressDialog();
            isLoading = false;
            if (inMainScreen) {
                elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
            }
            galleryLayout.setInMainScreen(inMainScreen);
            loadPhotoGallery();

        }
    }

    /**
     * Shows a dialog, then opens the site map editor. The project id, price list date, currency,
     * appointment and price type go as extras, and the project goes in a static field.
     */
    private class PopulateSiteMapBitmapTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            activity.showProgressDialog("Please wait...", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Intent intent = new Intent(getActivity(), SiteMapEditorActivity.class);

            intent.putExtra("photoIdx", 0);
            intent.putExtra("projectId", projectPO.getEncryptedId());
            intent.putExtra("priceListDateUpdDate", priceListDateUpdDate);
            intent.putExtra("selectedCurrencyConverter", selectedCurrencyConverter);
            intent.putExtra("currentAppt", currentAppt);
            intent.putExtra("priceTypeId", priceTypeId);
            SiteMapEditorActivity.PROJECT_PO = projectPO;
            startActivity(intent);
            activity.hideProgressDialog();
        }

    }

    /**
     * Makes the three status buttons act as a single choice, with tag 0 meaning unpressed.
     * Pressing a button selects its status and turns it blue, and pressing it again clears the
     * status. The other two buttons are reset, and the price range, seek bar and colours are
     * recomputed for the new status.
     */
    private class StatusButtonOnClickListener implements View.OnClickListener {
        private String status;
        private View[] otherButtons;

        public StatusButtonOnClickListener(String status, View[] otherButtons) {
            this.status = status;
            this.otherButtons = otherButtons;

        }

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            boolean prevIsUnPressed = "0".equals(tv.getTag());
            tv.setBackgroundResource((prevIsUnPressed) ? R.drawable.blue_button : R.drawable.button);

            tv.setTag((prevIsUnPressed) ? "1" : "0");
            selectedFilterStatus = (prevIsUnPressed) ? status : "";
            // The range is emptied before recomputing, because determineHighestLowestPrice only
            // ever widens it.
            resetSeekBarPrice();
            // Determine highest and lowest price from the filtered status
            detemineHighestLowestPriceFromFilteredStatus();
            updateSeekBarValue();
            // Determine cell background color from the filtered status
            changeCellBackgroundForFilterOption();
            for (int i = 0; i < otherButtons.length; i++) {
                otherButtons[i].setBackgroundResource(R.drawable.button);
                otherButtons[i].setTag("0");
            }
        }
    }
}
