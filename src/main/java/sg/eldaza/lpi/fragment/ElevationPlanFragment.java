package sg.eldaza.lpi.fragment;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.ElevationPlanChangePriceTypeAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanEmailClientAdapter;
import sg.eldaza.lpi.adapter.ElevationPlanFilterUnitTypeAdapter;
import sg.eldaza.lpi.common.NumberUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPriceTypePO;

public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate{

	private static final String FILTER_TYPE_ALL = "A";
	private static final String FILTER_TYPE_COMMERCIAL = "C";
	private static final String FILTER_TYPE_RESIDENTIAL = "R";
	private static final int SEEK_BAR_INTERVAL = 1000;
	private static final String STATUS_PRESSED = "1";
	private static final String STATUS_UNPRESSED = "0";
	private static String UNIT_CELL_TAG_DIVIDER = "{}";
	/**
	 * Yields three EMPTY_BLOCK fields joined by the "{}" divider, so splitting on the divider
	 * gives three parts.
	 */
	private static String UNIT_CELL_TAG_EMPTY_BLOCK = 
			"EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK" + UNIT_CELL_TAG_DIVIDER + "EMPTY_BLOCK";
	/**
	 * Being static, this flag is shared by every instance of the fragment, not kept per instance.
	 */
	private static boolean ePlanSaveInstanceStatus = false;
	private static String ADVANCE_FILTER_CURRENCY_PREFIX = "Currency:";
	private static String ADVANCE_FILTER_PRICE_TYPE_PREFIX = "Price Type:";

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
	private int emailButtonHeight;
	private int emailButtonMarginBottom;
	
	private int levelHeight = 0;
	private int stackWidth = 0;

	private LinearLayout filterUnitTypePopupLinearLayout; 
	private TextView filterUnitTypeTV;
	private ElevationPlanFilterUnitTypeAdapter filterUnitTypeAdapter;
	private ListView filterUnitTypeListView;
	final List<Map<String, ?>> blocksList = new LinkedList<Map<String, ?>>();
	
	private boolean popUpIsShowed = false;

	private LinearLayout capturePriceListPhotoContainer;
	private View selectedCapturePriceView;
	private int counterTagId = 0;
	private boolean isLoading = false;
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
	
	private Bitmap[] priceListBitmapsArray;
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
	private List<String> compareSelectedUnitTypeList;
	private ListView currencyConvertListView;
	private List<CurrencyConverter> currencyList;
	private NewProjectAppointmentPO currentAppt;
	private String currentBlk;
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
	private String priceTypeId;
	private ImageView refreshIV;
	private CheckBox residentialCheckBox;
	private LinearLayout seekBarRL;
	private CurrencyConverter selectedCurrencyConverter;
	private String selectedJoinAgencyCode;
	private List<String> selectedSpecialIndList;
	private List<String> selectedUnitIds;
	private NewProjectElevationPlanUnitPO selectedUnitPO;
	private TextView selectedUnitTypeTV;
	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
	private List<NewProjectElevationPlanUnitTypePO> selectedZoneUnitTypesGrouped;
	private LinearLayout selectionPictureView;
	private TextView showCurrencySign;
	private TextView soldTV;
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
	private boolean filterUnitPositioned = false;
	private boolean priceListPopupMenuShowed = false;
	private boolean advancedOptionMenuShowed = false;
	private boolean markSpecialPopupShowed = false;
	private boolean chooseJoinAgencyShowed = false;
	private boolean markMultipleUnitView = false;
	/**
	 * Holds a direct reference so anonymous inner classes can refer to the fragment without
	 * qualifying this.
	 */
	private ElevationPlanFragment fragment = this;
	private String selectedFilterStatus = "";
	private boolean showChooseClient = false;
	private boolean showSpecialFilter = false;
	private int lowestPrice = 0;
	private int highestPrice = -1;
	private int desiredPrice = -1;
	private boolean showSeekbar = false;
	private boolean isUpdatePriceShow = false;
	List<String> priceTypeList = new ArrayList<String>();

	private boolean showCompareFloorPlan = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. EXACTLY decodes to the
		// target view size. resetViewBeforeLoading clears the previous image before a new load
		// starts.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_loading)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		// The configuration belongs to the ImageLoader singleton, so it is shared with every other
		// user of getInstance().
		imgLoader.init(ImageLoaderConfiguration.createDefault(activity));


	}

	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);
		// This fires for TRIM_MEMORY_RUNNING_CRITICAL and every higher level, including UI_HIDDEN
		// and the background levels. RUNNING_MODERATE and RUNNING_LOW do not clear the cache.
		if(level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL){
			Log.w("trimMemoryModerate", level + "");
			clearCache();
		}
	}
	
	@SuppressWarnings("deprecation")
 public void populateShowAllContainer(){
		final LayoutInflater inflater = (LayoutInflater) 
				activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		showAllContainer.setVisibility(View.GONE);
		updateContentContainer.setVisibility(View.VISIBLE);
		
		// Old rows are cleared first so repeated calls do not stack duplicate rows.
		priceTypeRowContainer.removeAllViews();
		
		
		
		
		for(final NewProjectPriceTypePO priceTypePO: projectPO.getPriceTypes()){
			
			// Inflating with a null parent means the row root's layout_* attributes are ignored.
			// The container's default layout params apply when it is added.
			final View priceTypeView = inflater.inflate(R.layout.show_all_price_type_row, null);
			
			
			final TextView pirceTypeLabel = (TextView) priceTypeView.findViewById(R.id.priceType_label);
			final TextView priceSignLabel = (TextView) priceTypeView.findViewById(R.id.priceSign_label);
			final TextView tvLastUpdateDate = (TextView) priceTypeView.findViewById(R.id.tv_lastupdate_date);
			final EditText pirceTypeText = (EditText) priceTypeView.findViewById(R.id.priceType_text);
			
			
			pirceTypeLabel.setText(priceTypePO.getPriceType());
			priceSignLabel.setText(selectedCurrencyConverter.getSuffix());
			
			
			for(NewProjectElevationPlanUnitPricePO price: selectedUnitPO.getPrices()){
				
				// getPriceTypeId() must not be null. If several prices share a type, the last
				// match overwrites the field and tag. If none match, the row keeps the layout's
				// default text and has no tag.
				if(price.getPriceTypeId().equals(priceTypePO.getId())){
					// The stored price string is parsed as an int, scaled by the selected rate,
					// then cast back to int, which truncates toward zero. For example, "1500000"
					// at a rate of 0.74 gives 1110000. A non-numeric, empty or out-of-int-range
					// price throws NumberFormatException and aborts the whole row build.
					int convertPrice = (int) (Integer.parseInt(price.getPrice()) * selectedCurrencyConverter.getRates());
					// No currency symbol is passed here because the separate sign label already
					// shows the suffix.
					pirceTypeText.setText(NumberUtil.formatPriceCommaWithCurrencySymbol("", convertPrice + ""));
					// The price object is attached to its edit field, so the row stays linked to
					// the unit price it was filled from.
					pirceTypeText.setTag(price);
					// The date is padded with a space on each side.
					tvLastUpdateDate.setText(" " + price.getPriceUpdDte() + " ");
					
				}
				
			}
			
			
			
			if(updateUpdatePriceTV.getVisibility() == View.VISIBLE){
				pirceTypeText.setEnabled(false);
			}else{
				pirceTypeText.setEnabled(false);
			}
			
			// This is set with the same value on every pass. If the project has no price types,
			// the loop never runs and this label is not updated.
			desiredPriceTV.setText(NumberUtil.formatPriceCommaWithCurrencySymbol(
					selectedCurrencyConverter.getSuffix(), desiredPrice + ""));
			
			
			priceTypeRowContainer.addView(priceTypeView);
			
			
		}
		
	}
}
