package sg.eldaza.lpi.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.adapter.ElevationPlanFilterUnitTypeAdapter;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectBedroomsPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.preference.UserPreference;
import sg.eldaza.lpi.tasks.HTTPUploadImageTask;
import sg.eldaza.lpi.tasks.SimpleRequestResponseTask;

/**
 * Shows a project's elevation plan. It covers filtering by zone and unit type, marking special
 * indicators, updating unit details, and capturing and uploading price list photos.
 */
public class ElevationPlanFragment extends BaseFragment implements CustomScrollView.CustomScrollViewDelegate {

    private LinearLayout capturePriceListPhotoContainer;

    private NewProjectElevationPlanUnitPO selectedUnitPO;
    private View elevationPlanView;
    private LinearLayout specialIndPopUpLayout;
    private List<CheckBox> specialIndCheckBoxList;
    private CheckBox residentialCheckBox;
    private CheckBox commercialCheckBox;
    private CheckBox filterCheckAllCheckBox;

    private List<NewProjectElevationPlanUnitTypePO> selectedUnitTypes;
    private List<NewProjectElevationPlanUnitTypePO> selectedZoneUnitTypesGrouped;
    private ElevationPlanFilterUnitTypeAdapter filterUnitTypeAdapter;

    private List<String> selectedSpecialIndList;
    private ListView filterUnitTypeListView;

    private String priceTypeId;
    private String selectedJoinAgencyCode;

    private int totalPhotoUploadCount = 0;
    private int numUploadedCount = 0;
    private JSONArray allPhotoJSONArray = new JSONArray();
    private boolean filterUnitPositioned = false;
    private ElevationPlanFragment fragment = this;

    /**
     * With forFilter, any number of indicators may be checked. Otherwise, each box gets a listener
     * that enforces the two-box limit.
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

                            // The count includes the box just checked, so a third check is undone.
                            // Unchecking calls the listener again with isChecked false, which does
                            // nothing.
                            if(totalChecked > 2)
                            {
                                // This refers to the box whose listener fired, not the loop
                                // variable above.
                                cb.setChecked(false);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Restores the filter's special indicator selection. "*" stands for Star Buy, and other values
     * are matched against each row's tag. An empty or null selection leaves everything unchecked.
     */
    private void populateFilterSpecialIndDisplay() {
        resetSpecialIndCheckBox();
        // Listeners are removed before selections are restored, so a filter can keep more than two
        // indicators checked.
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
     * Unchecks Star Buy and every special indicator row. Only the checked state changes, not the
     * listeners.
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
     * The two-box limit listener is installed before the unit's indicators are checked, so the
     * limit also applies while they are being restored.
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
     * Rebuilds the filter unit-type list from the checked zones, residential ("R") before
     * commercial ("C"). With neither zone checked, the list is empty.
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
        // The first call gives the new adapter the ungrouped zone list; later calls replace its
        // contents with the grouped list.
        if (filterUnitTypeAdapter != null) {
            selectedZoneUnitTypesGrouped = new ArrayList<>();
            List<NewProjectElevationPlanUnitTypePO> tempUnitList = new ArrayList<>();
            // Groups follow the order of projectPO.getRoomTypes(), with room names matched
            // case-insensitively. A unit type whose description matches no room type is left out,
            // and a header is added only for non-empty groups. For example, room types "1 Bedroom"
            // and "2 Bedroom" with units A (1 Bedroom), B (2 bedroom) and C (1 Bedroom) give:
            // header 1 Bedroom, A, C, header 2 Bedroom, B.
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
                    // A placeholder unit type marks the start of each room-type group inside the
                    // same list as the real unit types.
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


        filterCheckAllCheckBox.setChecked(false);
        int counter = 0;
        // Reupdate checked checkbox state
        boolean[] checkBoxState = filterUnitTypeAdapter.getCheckBoxState();
        for (NewProjectElevationPlanUnitTypePO selectedZoneUnitType : selectedZoneUnitTypes) {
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
     * Appends to selectedZoneUnitTypes without clearing it, so several zones can be collected into
     * one list.
     */
    private void getSelectedZoneType(List<NewProjectElevationPlanUnitTypePO> unitTypes, List<NewProjectElevationPlanUnitTypePO> selectedZoneUnitTypes, String type) {
        for (NewProjectElevationPlanUnitTypePO unitType : unitTypes) {
            if (unitType.getZoneType().equals(type)) {
                selectedZoneUnitTypes.add(unitType);
            }
        }
    }

    /**
     * Only non-null arguments are sent, so a call updates just those fields. A sold status ("S")
     * also sends the joint agency code, and a price is always sent together with priceTypeId.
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
        // An empty list still sends "[]", while null sends no specialSymbols at all.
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

                            // The server returns the whole updated project. It replaces projectPO,
                            // is handed to the activity, and is then shown again.
                            JSONObject projectObj = (JSONObject) json.get("newProjectPO");
                            projectPO = activity.getJacksonObjMapper().readValue(projectObj.toString(), MarketingCircleNewProjectProfilePO.class);

                            activity.setProjectPO(projectPO);
                            refreshPopUp();
                            loadFromOnline(true);

                            // Writing the cache file runs on its own thread to keep file output
                            // off the response callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONCache.saveSingleProjFileToDrive(activity.getApplicationContext(), activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, projectPO.getEncryptedId(), projectPO.getDateUpd(), 2);
                                }
                            }).start();


                        }
                    }).execute();
        } catch (Exception e2) {
            Log.e("Error updating unit information", e2.getMessage());
        }
    }

    //Upload Price List Tab
    private void uploadPriceList() {
        // The counters and collected photo entries are reset so each upload batch starts from
        // zero.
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

        // The container's last view is always the camera box, so fewer than two views means no
        // captured photo.
        if (captureImageViewList.size() < 2) {
            UIUtil.getAlertDialog(activity, "Upload Error",
                    "No photo to upload").show();
        } else {
            activity.showProgressDialog("Uploading", "Uploading price list...");
            // Remove last item (camera box)
            captureImageViewList.remove(captureImageViewList.size() - 1);
            // Set before any upload starts, so every response is compared against the full batch
            // size.
            totalPhotoUploadCount = captureImageViewList.size();
            for (View view : captureImageViewList) {
                ImageView capturedIV = (ImageView) view.findViewById(R.id.imageView_camerabox);
                final BitmapDrawable drawable = (BitmapDrawable) capturedIV
                        .getDrawable();
                final Bitmap image = drawable.getBitmap();

                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_uploading);
                // The bitmap is taken from the drawable before the view's image is replaced by the
                // loading animation below; after setImageResource the photo would no longer be
                // reachable.
                uploadPriceListImage(image, progressBar);

                capturedIV.setBackgroundColor(getResources()
                        .getColor(R.color.black));
                capturedIV.setImageResource(R.drawable.image_loading_small);
                capturedIV.setScaleType(ImageView.ScaleType.CENTER);
                // The cast relies on image_loading_small being an animation drawable.
                AnimationDrawable loadingAnimation = (AnimationDrawable) capturedIV
                        .getDrawable();
                loadingAnimation.start();
                view.findViewById(R.id.relativeLayout_progress)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    private void uploadPriceListImage(Bitmap image, ProgressBar progressbar) {
        String url = "https://www.listing-portal.example/mobile/ipad/loadNewProject.mobile4";

        // The thread pool executor runs all price list uploads in parallel; plain execute() would
        // queue them one after another on AsyncTask's serial executor.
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
     * The image is compressed to JPEG at quality 80 and Base64-encoded on the calling thread. If
     * compression fails, "photo" is sent as an empty string.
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
     * Upload responses can finish in any order, so appending and counting are synchronized.
     * numUploadedCount counts only entries actually added to allPhotoJSONArray.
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
        // The equality test fires the confirmation call exactly once, when the last entry of the
        // batch is added. If an entry fails to build, the count stays short and no confirmation is
        // sent.
        if (totalPhotoUploadCount == numUploadedCount) {
            uploadPriceListConfirmAction();
        }
    }

    /**
     * Star Buy is sent as "*" ahead of the row tags. With nothing checked, an empty list is sent.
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
     * Sends the photo entries collected from all uploads. On success, it refreshes projectPO,
     * clears the captured photos and closes the progress dialog opened by uploadPriceList.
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
            Log.e("upload error", e.getMessage());
            UIUtil.getAlertDialog(activity, "Upload Failed",
                    "Problem uploading price list. Please try again later.")
                    .show();
        }
    }


    /**
     * "photos" holds the entries built in appendUploadResponseJSON, in the order their uploads
     * finished.
     */
    public Map<String, String> populateUploadConfirmationParameterMap()
            throws JsonGenerationException, JsonMappingException, IOException {
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("action", "submitPricelistPhoto");
        parametersMap.put("newProjectId", projectPO.getEncryptedId());
        parametersMap.put("username", UserPreference.getEmail(activity));
        parametersMap.put("photos", allPhotoJSONArray.toString());
        return parametersMap;
    }


    private void viewPriceListAction(boolean isMainScreen) {
        List<NewProjectPhotoPO> pricelists = projectPO.getPricelists();

        // Requires getPricelists() to return a list; an empty list shows an info dialog instead.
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
     * Capture views are laid out three per row. For example, with seven views the rows hold 3, 3
     * and 1, and the eighth goes into the third row.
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

}
