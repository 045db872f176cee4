package sg.eldaza.lpi.fragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.OnTouchEffectInterface;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;

/**
 * Fragment showing an elevation plan for one block or for all blocks, with status and price
 * filters, and a panel for capturing price list photos from the camera or gallery.
 */
public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {
	private View elevationPlanView;
	private LinearLayout capturePriceListPhotoContainer;
	private ListView lstBlocks;
	private RelativeLayout stackContainer;
	private RelativeLayout unitsContainer;

	private NewProjectElevationPlanUnitPO selectedUnitPO;

	private RelativeLayout capturePriceContainer;
	private LinearLayout selectionPictureView;

	private CustomScrollView customSV;
	private TextView blkDropDown;
	private TextView capturePricePopupTV;

	private TextView blockTitleTV;

	final List<Map<String, ?>> blocksList = new LinkedList<Map<String, ?>>();
	private String currentBlk;
	private List<NewProjectElevationPlanBlockPO> epBlocks;

	private int counterTagId = 0;
	private View selectedCapturePriceView;

	private WindowManager windowManager;
	private PhotoGalleryRelativeLayout galleryLayout;

	private CheckBox commercialCheckBox;
	private CheckBox residentialCheckBox;
	private boolean popUpIsShowed = false;

	private TextView availableTV;
	private TextView interestedTV;
	private TextView soldTV;

	private String selectedFilterStatus = "";
	private TextView selectedUnitTypeTV;

	private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;

	private List<String> selectedSpecialIndList;

	private View createCaptureView() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View captureView = inflater.inflate(R.layout.elevation_plan_capture_price_box, null);

		RelativeLayout cameraBoxLayout = (RelativeLayout) captureView.findViewById(R.id.relativelayout_camerabox);

		float margin = getResources().getDimension(R.dimen.elevationPlan_captureBox_margin);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int) margin, 0, 0, 0);
		cameraBoxLayout.setLayoutParams(params);

		captureView.setOnTouchListener(new OnTouchEffectInterface() {

			@Override
			public void doAction(View v) {

				// Remembers which box was touched, so onActivityResult knows which box receives
				// the picture. Only the most recently touched box is kept.
				selectedCapturePriceView = v;

				String path = Environment.getExternalStorageDirectory().toString();
				// onActivityResult reads the camera result back from this same path, so the two
				// must match. Each capture overwrites the previous file.
				File file = new File(path, "camera.jpg"); // the file the camera saves to

				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

				int[] coords = new int[2];
				captureView.getLocationOnScreen(coords);
				int captureViewX = coords[0], captureViewY = coords[1];

				// Example: on a 1080 px wide screen, a box at x 700 lies in the right half, so a
				// 300 px picker goes to x 400 with the right arrow. A box at x 100 that is 200 px
				// wide puts the picker at x 300 with the left arrow. The picker's top is aligned
				// with the box's top.
				int xAxis = 0, yAxis = 0;
				// Show the picker on the side of the box that has more room
				if (captureViewX > windowManager.getDefaultDisplay().getWidth() / 2) {
					selectionPictureView.findViewById(R.id.imageView_rightArrow).setVisibility(View.VISIBLE);
					selectionPictureView.findViewById(R.id.imageView_leftArrow).setVisibility(View.GONE);

					selectionPictureView.measure(0, 0);
					int specWidth = selectionPictureView.getWidth();
					Log.e("popupWidth", specWidth + "");
					Log.e("captureViewX", captureViewX + "");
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
				// These listeners are replaced on every touch, so the camera option always uses
				// the intent built for the box touched last.
				cameraTV.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						selectionPictureView.setVisibility(View.GONE);
						// Request code 0 selects the camera branch in onActivityResult.
						startActivityForResult(intent, 0);
					}
				});

				TextView fromGalleryTV = ((TextView) selectionPictureView.findViewById(R.id.textView_fromGallery));
				fromGalleryTV.setOnTouchListener(new OnTouchEffectInterface() {

					@Override
					public void doAction(View v) {
						selectionPictureView.setVisibility(View.GONE);
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 10 selects the gallery branch in onActivityResult.
						startActivityForResult(i, 10);
					}
				});

			}
		});

		// Tags run "1", "2", ... and are unique within this fragment. removeCapturedPhotoView
		// finds a box by this tag.
		captureView.setTag(++counterTagId + "");

		return captureView;
	}

	/**
	 * Camera and gallery results are both decoded scaled to the screen size and put into the last
	 * touched box. Cancelled or other results leave the box unchanged.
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

			// The gallery returns a content URI. The file path is read from its MediaStore DATA
			// column so the image can be decoded from storage.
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
	 * Fills the touched box with the picture and shows its delete button. It then clears the box's
	 * touch listener so a filled box no longer opens the picker, and adds a new empty box.
	 */
	private void addBitmapToCameraBox(Bitmap bitmap) {
		((RelativeLayout) selectedCapturePriceView.findViewById(R.id.relativeLayout_delete)).setVisibility(View.VISIBLE);
		// Copied to a final local because the field changes on the next touch, and the delete
		// button must keep removing this box.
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
	 * Empties every row but keeps the row layouts, then adds one new empty box so capturing can
	 * start again.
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
	 * Removes the box whose tag equals tagId and reflows the rest. Survivors are collected in row
	 * order, then column order. Every row is emptied and dropped, and the survivors are laid out
	 * again from the first row, so no gap is left and their order is kept.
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

			// Every remaining box is detached here because a view that still has a parent cannot
			// be added to another layout. The survivors are laid out again below.
			rowLayout.removeAllViews();
		}

		capturePriceListPhotoContainer.removeAllViews();

		// Lay the remaining boxes out again
		for (View capView : captureViewList) {
			addCaptureViewToLayout(capView);
		}
	}

	/**
	 * A full-width horizontal row of capture boxes, with a top margin equal to the boxes' left
	 * margin.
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

	public void showCapturePricePopup() {
		hideGalleryLayout();

		doShowCapturePricePopup();
	}

	/**
	 * Swaps the plan content for the capture panel. The close and view price list listeners are
	 * set again on every call.
	 */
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
	 * Hides the keyboard and brings back the plan content and the capture button.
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

	private void loadPhotoGallery() {
		galleryLayout.setProjDetFrag(elevationPlanView);
		galleryLayout.showGalleryOfUpdElevation(true);
		galleryLayout.showGalleryOfUpdElevation();
		
	}

	/**
	 * Acts only while the update popup is shown. It finds the unit with the same id in the
	 * project's current blocks, sets its block name and shows the popup again for that object. It
	 * stops at the first match; if the id is no longer present, the popup is left as it is.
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
	 * The selection lists are replaced before populateFilterUnitListView so the list is built with
	 * nothing selected. Tag "0" with the plain button background is the reset state of each status
	 * button.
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
	 * If no block is current, the first block becomes current. Only blocks whose name equals
	 * currentBlk start a PopulateElevationPlanTask, so if currentBlk matches none, no plan is
	 * drawn. The adapter reads the "blockName" key from each row map.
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
	 * Levels come from the units of all blocks, so every block shares the same rows, while stacks
	 * are sorted per block. The offsets and counters are shared across the loop, so each block's
	 * columns follow the previous block's and the totals cover every block.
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

	private void updateStatusStatistic(final AtomicInteger availableCount, final AtomicInteger interestedCount, final AtomicInteger soldCount) {

		availableTV.setText(getString(R.string.elevationPlan_available, availableCount));
		interestedTV.setText(getString(R.string.elevationPlan_reserved, interestedCount));
		soldTV.setText(getString(R.string.elevationPlan_sold, soldCount));

		// Status codes are "A" for available, "R" for reserved and "S" for sold. Each button is
		// also given the other two status buttons.
		availableTV.setOnClickListener(new StatusButtonOnClickListener("A", new View[] { interestedTV, soldTV }));
		interestedTV.setOnClickListener(new StatusButtonOnClickListener("R", new View[] { availableTV, soldTV }));
		soldTV.setOnClickListener(new StatusButtonOnClickListener("S", new View[] { interestedTV, availableTV }));
	}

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

		// The steps below are handed to new threads that only post back to the UI thread. They run
		// after this method returns, and their relative order depends on thread scheduling, not on
		// the order written here.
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

		// Final alias so the posted runnable can use the offset.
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

		// This runs directly, not posted, unlike the price range step above.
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
		// anything else is another level. The sets drop duplicates. Each group sorts as text, so
		// {"2", "10", "B1", "RF"} gives RF, B1, 10, 2.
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
		String[] sortedBasementArray = sortLevel(levelBasementSet);
		String[] sortedOthersArray = sortLevel(levelOthersSet);

		String[] allArrays = new String[sortedLevelNumberArray.length + sortedBasementArray.length + sortedOthersArray.length];
		System.arraycopy(sortedOthersArray, 0, allArrays, 0, sortedOthersArray.length);
		System.arraycopy(sortedBasementArray, 0, allArrays, sortedOthersArray.length, sortedBasementArray.length);
		System.arraycopy(sortedLevelNumberArray, 0, allArrays, sortedOthersArray.length + sortedBasementArray.length, sortedLevelNumberArray.length);

		return allArrays;
	}

	/**
	 * Natural String order, not numeric.
	 */
	private String[] sortLevel(Set<String> levelSet) {
		String[] sortedArray = new String[levelSet.size()];
		levelSet.toArray(sortedArray);
		Arrays.sort(sortedArray);
		return sortedArray;
	}

}
