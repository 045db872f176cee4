package sg.eldaza.lpi.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.File;
import java.util.Date;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.PhotoGalleryActivity;
import sg.eldaza.lpi.activity.SiteMapEditorActivity;
import sg.eldaza.lpi.common.CheckInternetConnection;
import sg.eldaza.lpi.common.ImageUtil;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.UIUtil;
import sg.eldaza.lpi.component.CustomScrollView;
import sg.eldaza.lpi.component.PhotoGalleryRelativeLayout;
import sg.eldaza.lpi.domain.CurrencyConverter;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;

public class ElevationPlanFragment extends BaseFragment
    implements CustomScrollView.CustomScrollViewDelegate {

    ImageLoader imgLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    private View elevationPlanView;

    private NewProjectElevationPlanUnitPO selectedUnitPO;
    private PhotoGalleryRelativeLayout galleryLayout;

    private boolean isLoading = false;
    private String selectedFilterStatus = "";
    private Date priceListDateUpdDate;
    private CurrencyConverter selectedCurrencyConverter;

    private Bitmap[] priceListBitmapsArray;

    private NewProjectAppointmentPO currentAppt;
    private String priceTypeId;

    /**
     * Loads a unit's floor-plan images and opens them in PhotoGalleryActivity, preferring local
     * copies under DCIM/projs/<encryptedId>/<type>/<id>.jpg over the network.
     */
    private class PopulateFloorPlanBitmapTask extends AsyncTask<Void, Void, Void> {
        private Bitmap[] photos;
        private NewProjectElevationPlanUnitPO unitPO;


        public PopulateFloorPlanBitmapTask(NewProjectElevationPlanUnitPO unitPO) {
            this.unitPO = unitPO;
        }

        /**
         * isLoading lets only one loading task run at a time. A second task cancels itself here,
         * so its doInBackground and onPostExecute never run, and the running task clears the flag.
         */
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

                // One slot per listed photo, but counter only moves when an image is loaded. If
                // any photo is skipped, the unused slots stay null at the end of the array.
                photos = new Bitmap[floorPlansPhotoList.size()];

                for (NewProjectPhotoPO photoPO : floorPlansPhotoList) {

                    String fname = photoPO.getId() + ".jpg";
                    File path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/projs" + File.separator + projectPO.getEncryptedId() + File.separator + photoPO.getType());
                    File file = new File(path, fname);

                    if (file.exists()) {
                        String uri = "file://" + file;
                        photos[counter++] = imgLoader.loadImageSync(uri, options);
                    } else {
                        if (CheckInternetConnection.CONN_STATUS == true) {
                            path = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/projs" + File.separator + projectPO.getEncryptedId() + File.separator + photoPO.getType());
                            fname = photoPO.getId() + ".jpg";

                            // When online, the image is loaded from its URL for display only and
                            // is not written to the local folder.
                            photos[counter++] = imgLoader.loadImageSync(photoPO.getUrl(), options);

                        } else {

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
                    }

                }

                // The bitmaps are handed over through a static field rather than the intent, which
                // carries only the start index and description.
                PhotoGalleryActivity.photos = photos;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.hideProgressDialog();
            isLoading = false;
            // photos stays null when there is no floor-plan list, so both null and empty fall
            // through to the "No Floor Plan Available" message.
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
     * Loads every price-list image, from the file cache first and from its URL otherwise, then
     * shows them in the gallery layout.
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
            // counter advances even when both sources return null, so slot i always matches price
            // list i.
            priceListBitmapsArray = new Bitmap[pricelists.size()];

            int counter = 0;
            for (NewProjectPhotoPO pricePhotoPO : pricelists) {

                priceListBitmapsArray[counter] = JSONCache.getPriceListsFromFile(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), projectPO.getEncryptedId(), pricePhotoPO.getId());
                if (priceListBitmapsArray[counter] == null) {
                    priceListBitmapsArray[counter] = ImageUtil.getBitmapFromURL(activity, pricePhotoPO.getUrl());
                }

                counter++;
            }
            // The gallery layout reads the bitmaps from this static field.
            PhotoGalleryRelativeLayout.photos = priceListBitmapsArray;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            activity.hideProgressDialog();
            isLoading = false;
            // From the main screen the normal content is hidden so the gallery can take its place.
            if (inMainScreen) {
                elevationPlanView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
            }
            galleryLayout.setInMainScreen(inMainScreen);
            loadPhotoGallery();

        }
    }

    /**
     * Does no background work. It only shows the progress dialog while SiteMapEditorActivity is
     * started, and it does not use the isLoading guard.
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
            // The project is passed through a static field, not an intent extra, and is set before
            // startActivity.
            SiteMapEditorActivity.PROJECT_PO = projectPO;
            startActivity(intent);
            activity.hideProgressDialog();
        }

    }

    /**
     * Toggles a status filter. The tag "0" means not pressed, and "1" or any other value means
     * pressed. Pressing a button resets the other buttons, so at most one status filter is active.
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
            // A tag other than "0", including null, counts as pressed, so the click unpresses the
            // button and clears the filter.
            boolean prevIsUnPressed = "0".equals(tv.getTag());
            tv.setBackgroundResource((prevIsUnPressed) ? R.drawable.blue_button : R.drawable.button);

            tv.setTag((prevIsUnPressed) ? "1" : "0");
            // An empty status means no filter.
            selectedFilterStatus = (prevIsUnPressed) ? status : "";
            // The price range is reset before it is worked out again for the new filter, and the
            // seek bar is only updated after that.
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
