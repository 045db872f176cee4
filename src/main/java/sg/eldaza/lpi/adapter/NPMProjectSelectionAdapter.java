/*
 * Backs a list of new-project profiles, binding each one to a row with a cover thumbnail, project
 * details and a download control. The constructor sets up Universal Image Loader options and sorts
 * projects by the download status stored in ProjectInfoDownload. getView reads that status again
 * for each row to show or hide the download area, and marks the row whose id is in
 * MainActivity.currentDownloadProjId. Download requests go out through the StartDownloadInterface
 * callback, and a tap on a row opens ProjectInformationMainActivity. splitProjects reorders the
 * shared project list so downloaded projects come first.
 */
package sg.eldaza.lpi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.activity.MainActivity;
import sg.eldaza.lpi.activity.ProjectInformationMainActivity;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.preference.ProjectInfoDownload;

/**
 * The NPM Project Selection listview adapter
 *
 *
 */
public class NPMProjectSelectionAdapter extends BaseAdapter {
    private Context context;
    private List<MarketingCircleNewProjectProfilePO> projects;
    private DisplayImageOptions options;
    /**
     * Status value that ProjectInfoDownload holds for a downloaded project; in the constructor,
     * getView and splitProjects every other value counts as not downloaded.
     */
    private final int PROJ_INFO_DOWNLOAD = 1;
    private ProjectInfoDownload projInfoPref;
    private StartDownloadInterface callBackDownload;
    /**
     * Scratch lists that the constructor and splitProjects clear and refill; splitProjects
     * rebuilds projects from them, downloaded first and then not downloaded.
     */
    private List<MarketingCircleNewProjectProfilePO> downloaded_projects = new ArrayList<MarketingCircleNewProjectProfilePO>();
    private List<MarketingCircleNewProjectProfilePO> not_downloaded_projects = new ArrayList<MarketingCircleNewProjectProfilePO>();

    // UILImageLoader
    private ImageLoader imgLoader = ImageLoader.getInstance();
    /**
     * Passed to every displayImage call in getView so an image fades in the first time it loads.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Create a npm project selection adapter
     *
     *
     * @param context
     * @param projects
     */
    public NPMProjectSelectionAdapter(Context context, List<MarketingCircleNewProjectProfilePO> projects, List<Thread> downloadThreads, StartDownloadInterface callback) {
        this.context = context;
        this.projects = projects;
        this.callBackDownload = callback;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.lpi_loading)
        .showImageForEmptyUri(R.drawable.lpi_default)
        .showImageOnFail(R.drawable.lpi_default)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20))
        .build();
        // Initialises the shared ImageLoader singleton with default settings before any getView
        // call uses it.
        imgLoader.init(ImageLoaderConfiguration.createDefault(context));
        projInfoPref = new ProjectInfoDownload(context);

        downloaded_projects.clear();
        not_downloaded_projects.clear();


        // Sorts each project into a scratch list by its stored download status; unlike
        // splitProjects, this does not reorder projects.
        for(int i=0; i<projects.size(); i++) {
            int status = projInfoPref.getProjInfoDownloadStatus(projects.get(i).getEncryptedId());
            if(status != PROJ_INFO_DOWNLOAD) {
                not_downloaded_projects.add(projects.get(i));
            }
            else {
                downloaded_projects.add(projects.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        final MarketingCircleNewProjectProfilePO projectPO = projects.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.npm_project_selection_row, parent, false);
            viewholder = new ViewHolder();
            viewholder.imageViewPhoto = (ImageView) convertView.findViewById(R.id.imageView_projectPhoto);
            viewholder.textViewProjectName = (TextView) convertView.findViewById(R.id.textView_projectTitle);
            viewholder.textViewTOP = (TextView) convertView.findViewById(R.id.textView_top);
            viewholder.textViewDeveloper = (TextView) convertView.findViewById(R.id.textView_developer);
            viewholder.textViewAgency = (TextView) convertView.findViewById(R.id.textView_agency);
            viewholder.textViewLocation = (TextView) convertView.findViewById(R.id.textView_location);
            viewholder.textViewTenure = (TextView) convertView.findViewById(R.id.textView_tenure_lst);
            viewholder.textViewDistrict = (TextView) convertView.findViewById(R.id.textView_district);
            viewholder.containerLL = (RelativeLayout) convertView.findViewById(R.id.linearlayout_container);
            viewholder.downloadContainerRL = (RelativeLayout) convertView.findViewById(R.id.rl_download_content);
            viewholder.downloadStr = (TextView) convertView.findViewById(R.id.lv_download_string);
            viewholder.downloadProgVal = (TextView) convertView.findViewById(R.id.lv_progress_value);
            viewholder.publishedTV = (TextView) convertView.findViewById(R.id.published);
            viewholder.progressBar = (ProgressBar) convertView.findViewById(R.id.lv_download_progressbar);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        viewholder.textViewProjectName.setText(projectPO.getProjectName());
        viewholder.textViewTOP.setText(projectPO.getTopDate());
        viewholder.textViewDeveloper.setText(projectPO.getDeveloper());
        viewholder.textViewAgency.setText(projectPO.getAgency());
        viewholder.textViewLocation.setText(projectPO.getAddress());
        // A null or empty tenure shows "-" so a recycled row never keeps the previous project's
        // tenure.
        if(projectPO.getTenureName() != null && !projectPO.getTenureName().equalsIgnoreCase("")) {
            viewholder.textViewTenure.setText(projectPO.getTenureName());
        }
        else {
            viewholder.textViewTenure.setText("-");
        }

        // The district block appears only for local projects, and a district that is null, empty
        // or "0" shows as "-".
        if(projectPO.getIsLocal()) {
            convertView.findViewById(R.id.layout_district).setVisibility(View.VISIBLE);
            if(projectPO.getDistrict() != null && !projectPO.getDistrict().equalsIgnoreCase("0") && !projectPO.getDistrict().equalsIgnoreCase("")) {
                viewholder.textViewDistrict.setText(projectPO.getDistrict());
            }
            else {
                viewholder.textViewDistrict.setText("-");
            }
        }
        else {
            convertView.findViewById(R.id.layout_district).setVisibility(View.GONE);
        }

        // The published label shows only when the post indicator is exactly "1"; calling equals on
        // the literal also copes with a null indicator.
        if("1".equals(projectPO.getPostInd())) {
            viewholder.publishedTV.setVisibility(View.VISIBLE);
        }
        else {
            viewholder.publishedTV.setVisibility(View.GONE);
        }

        viewholder.textViewAgency.getTag();

        try
        {
            if (projectPO.getThumbnailCoverPhotoUrl() != null)
            {
                // Spaces are encoded as %20 before parsing. A URL that still fails to parse ends
                // in the catch below, which shows the empty-URL placeholder.
                URI projectPhotoUri = new URI(projectPO.getThumbnailCoverPhotoUrl().replaceAll(" ", "%20"));

                // For a non-empty URL, the part after the last slash names a file under the app's
                // external DCIM/images folder. For example, a URL ending in /photos/tower.jpg
                // gives name "/tower.jpg", substring(1) drops the slash, and the file checked is
                // <DCIM>/images/tower.jpg.
                if (!StringUtil.isNullOrEmpty(projectPO.getThumbnailCoverPhotoUrl())) {
                    int pos = projectPO.getThumbnailCoverPhotoUrl().lastIndexOf("/");
                    String name = projectPO.getThumbnailCoverPhotoUrl().substring(pos);
                    // get the image name, to create the file path for that image
                    // check if there is an image in app folder.
                    // if there is image in the folder, then get the image from the folder
                    // if no image in the folder, then call Imageloader to get the image
                    File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "images" + File.separator + name.substring(1));
                    if(!f.exists()) {
                        imgLoader.displayImage(projectPO.getThumbnailCoverPhotoUrl(), viewholder.imageViewPhoto, options, animateFirstListener);
                    }
                    else {
                        String uri = "file://" + f;
                        imgLoader.displayImage(uri, viewholder.imageViewPhoto, options, animateFirstListener);
                    }
                }
                else {
                    imgLoader.displayImage(projectPO.getThumbnailCoverPhotoUrl(), viewholder.imageViewPhoto, options, animateFirstListener);
                }
            }
            else {
                // A null URL makes the loader show lpi_default, the drawable set by
                // showImageForEmptyUri.
                imgLoader.displayImage(null, viewholder.imageViewPhoto, options, animateFirstListener);
            }
        }
        catch (URISyntaxException e)
        {
            imgLoader.displayImage(null, viewholder.imageViewPhoto, options, animateFirstListener);
        }
        // Read again for each row rather than taken from the constructor's lists, so a download
        // that has finished since then hides the download area on the next bind.
        int status = projInfoPref.getProjInfoDownloadStatus(projectPO.getEncryptedId());
        if(status != PROJ_INFO_DOWNLOAD) {
            viewholder.downloadContainerRL.setVisibility(View.VISIBLE);
            // A tap starts a download only when this project is not already the one in
            // MainActivity.currentDownloadProjId. The id is recorded before the callback runs, so
            // a second tap on the same row does nothing; TextUtils.equals also treats two nulls as
            // equal.
            viewholder.downloadContainerRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.equals(MainActivity.currentDownloadProjId, projectPO.getEncryptedId())) {
                        MainActivity.currentDownloadProjId = projectPO.getEncryptedId();
                        // findViewById checks v itself first, so this yields the tapped download
                        // container, which is passed on to the callback.
                        RelativeLayout projectCard = (RelativeLayout)v.findViewById(R.id.rl_download_content);
                        callBackDownload.startDownloadThread(projectPO, projectCard);
                    }
                }
            });
            // While MainActivity.downloadThreads is non-empty, only the row matching
            // currentDownloadProjId shows the progress bar and value. Every other row shows the
            // download prompt and sets the value text to the download_project string.
            if(!MainActivity.downloadThreads.isEmpty()) {
                // A download is running.
                if(projectPO.getEncryptedId().equals(MainActivity.currentDownloadProjId)) {
                    // update status.
                    viewholder.progressBar.setVisibility(View.VISIBLE);
                    viewholder.downloadProgVal.setVisibility(View.VISIBLE);
                    viewholder.downloadStr.setVisibility(View.INVISIBLE);
                }
                else {
                    viewholder.progressBar.setVisibility(View.INVISIBLE);
                    viewholder.downloadStr.setVisibility(View.VISIBLE);
                    viewholder.downloadProgVal.setText(context.getResources().getString(R.string.download_project));
                }
            }
            else {
                viewholder.progressBar.setVisibility(View.INVISIBLE);
                viewholder.downloadStr.setVisibility(View.VISIBLE);
                viewholder.downloadProgVal.setText(context.getResources().getString(R.string.download_project));
            }
        }
        else {
            // Downloaded projects hide the download area entirely.
            viewholder.downloadContainerRL.setVisibility(View.GONE);
            downloaded_projects.add(projectPO);
        }

        // A final copy so the anonymous touch listener can reach this row's views.
        final ViewHolder holder = viewholder;
        // The row handles its own taps, and returning true consumes each event. Pressing
        // highlights the card with npm_cell_select. Lifting opens ProjectInformationMainActivity
        // with this project's encrypted id and FromCommunictaion set to false, then restores
        // npm_cell. A cancelled gesture only restores npm_cell.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits so only the action code is compared.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    holder.containerLL.setBackgroundResource(R.drawable.npm_cell_select);
                    break;
                case MotionEvent.ACTION_UP:
                    Intent intent = new Intent(context, ProjectInformationMainActivity.class);
                    intent.putExtra("encryptedProjectId", projectPO.getEncryptedId());
                    intent.putExtra("FromCommunictaion", false);
                    context.startActivity(intent);
                    holder.containerLL.setBackgroundResource(R.drawable.npm_cell);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    holder.containerLL.setBackgroundResource(R.drawable.npm_cell);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
        return convertView;
    }

    public List<MarketingCircleNewProjectProfilePO> getProjects() {
        return this.projects;
    }

    /**
     * Swaps the list without re-splitting or notifying; splitProjects or notifyDataSetChanged has
     * to follow before the list view shows the change.
     */
    public void setProjects(List<MarketingCircleNewProjectProfilePO> projects) {
        this.projects = projects;
    }

    /**
     * Reorders projects in place so downloaded projects come first, keeps the original order
     * within each group, then refreshes the list view. For example, [A downloaded, B, C
     * downloaded] becomes [A, C, B]. Because projects is the caller's list, the caller sees the
     * new order too.
     */
    public void splitProjects() {
        downloaded_projects.clear();
        not_downloaded_projects.clear();

        for(int i=0; i<projects.size(); i++) {
            int status = projInfoPref.getProjInfoDownloadStatus(projects.get(i).getEncryptedId());
            if(status != PROJ_INFO_DOWNLOAD) {
                not_downloaded_projects.add(projects.get(i));
            }
            else {
                downloaded_projects.add(projects.get(i));
            }
        }

        // Clearing first does not lose anything, because the scratch lists still hold every
        // project for the two addAll calls.
        projects.clear();
        projects.addAll(downloaded_projects);
        projects.addAll(not_downloaded_projects);
        this.notifyDataSetChanged();
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading, and later loads of
     * the same URI show without animation. displayedImages is static and synchronized, so one
     * record is shared by every adapter instance, and entries are only ever added.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped and its URI is not recorded, so a later successful load of
            // that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * View holder for a project row.
     */
    private static class ViewHolder {
        private ImageView imageViewPhoto;
        private TextView textViewProjectName;
        private TextView textViewTOP;
        private TextView textViewDeveloper;
        private TextView textViewAgency;
        private TextView textViewLocation;
        private TextView textViewTenure;
        private TextView textViewDistrict;
        private RelativeLayout containerLL;
        private RelativeLayout downloadContainerRL;
        private TextView downloadStr;
        private TextView downloadProgVal;
        private ProgressBar progressBar;
        private TextView publishedTV;
    }

    /**
     * Implemented by the screen that runs downloads; getView calls it with the project and the
     * tapped download container after recording that project as current.
     */
    public static interface StartDownloadInterface {
        void startDownloadThread(MarketingCircleNewProjectProfilePO project, RelativeLayout projectCard);
    }
}
