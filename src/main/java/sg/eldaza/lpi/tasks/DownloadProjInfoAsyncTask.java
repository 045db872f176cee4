/*
 * Downloads offline copies of projects, one entry of lstAgent at a time. For each project whose
 * stored status is -1, it posts a request and maps the JSON into a profile object. It then saves
 * the site map, gallery images, floor plans and PDF brochures to external storage, caches the JSON
 * and marks the project as downloaded. Progress lives in progressBarStatus and totalFileCount:
 * loadFromJSONDownloadAgency resets both for each project, and each saved file adds
 * 100/totalFileCount. The Stop button clears downloadFlag, which is checked between projects and
 * inside the PDF read loop. onPreExecute must run first, because it creates the dialog and the
 * preference object that doInBackground uses.
 */
package sg.eldaza.lpi.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.JSONCache;
import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.DownloadByAgent;
import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.lpi.domain.NewProjectBrochurePO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.lpi.domain.NewProjectPhotoPO;
import sg.eldaza.lpi.domain.TrackProjInfoPO;
import sg.eldaza.lpi.infra.JSONHTTPPoster;
import sg.eldaza.lpi.preference.ProjectInfoDownload;
import sg.eldaza.lpi.preference.StoredProjPreference;
import sg.eldaza.lpi.preference.UserPreference;

/**
 * Takes no input, publishes whole-number percentages and returns no result.
 */
public class DownloadProjInfoAsyncTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Names of subfolders under a project's folder: SITE_MAP holds the site map image and IMAGES
	 * holds the gallery.
	 */
	public static final String SITE_MAP = "elevation";
	public static final String IMAGES = "images";
	public static final String FLR_PLAN_PATH = "floorPlan";
	/**
	 * Type codes passed to downloadImages to choose the subfolder a file is saved in.
	 */
	public static final int PROJ_IMAGE = 0;
	public static final int SITE_MAP_IMAGE = 1;
	public static final int FLR_PLAN = 2;
	/**
	 * doInBackground calls this with false after its loop ends, including after Stop, and with
	 * true when an exception escapes. Either call runs on the background thread.
	 */
	public interface DownloadFinishedTaskInterface {
		public void downloadFinish(boolean error);

	}
	
	/**
	 * Shared singleton loader; the constructor initialises it before any download.
	 */
	ImageLoader imgLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Stays true until the user presses Stop in the progress dialog.
	 */
	private boolean downloadFlag = true;
	private List<String> allUrlCollection;
	private List<String> flrPlanUrlCollection;
	private Exception e;
	private ProjectInfoDownload projInfoPref;
	private boolean currentDownloading = false;
	/**
	 * Despite its name, holds the lstAgent index of the project being processed, which
	 * onProgressUpdate uses to label the message.
	 */
	private int numOfProjs = 0;
	private List<JSONObject> jsonLst = new ArrayList<JSONObject>();
	private List<DownloadByAgent> lstAgent;
	private JSONObject json;
	private Context ctx;
	ProgressDialog progressBar;
	private int progressBarStatus = 0;
	/**
	 * Counts the files expected for the current project and is the divisor for each progress step.
	 * Every download call follows a count of at least one, so the divisions never see zero.
	 */
	private int totalFileCount=1;

	/** jackson **/
	private ObjectMapper mapper;
	/**
	 * Status stored for a finished project; doInBackground fetches only projects whose status is
	 * still -1.
	 */
	private final int PROJ_INFO_DOWNLOAD = 1;

	private DownloadFinishedTaskInterface callback;
	
	/**
	 * lstAgent is kept as the caller's list, and the Stop button clears that same list. The image
	 * options cache images on disk and decode them as RGB_565, which uses two bytes per pixel
	 * instead of four.
	 */
	public DownloadProjInfoAsyncTask(Context ctx, List<DownloadByAgent> lstAgent, DownloadFinishedTaskInterface callback) {
		this.ctx = ctx;
		this.lstAgent = lstAgent;
		this.callback = callback;
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lpi_loading)
				.showImageForEmptyUri(R.drawable.lpi_default)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		imgLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		
		
	}

	@Override
	protected void onPreExecute() {
		progressBar = new ProgressDialog(ctx);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setTitle("Downloading Project Informations");
		progressBar.setMessage("Downloading File...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);

		// Clearing lstAgent and clearing downloadFlag both end the project loop at its next check,
		// and the PDF read loop stops at its next buffer. A download that has already started
		// still finishes its current file.
		progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, "Stop Downloading", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lstAgent.clear();
				downloadFlag = false;
				progressBar.dismiss();
			}
		});

		Drawable customDrawable = ctx.getResources().getDrawable(R.drawable.custom_progress_bar);
		progressBar.setProgressDrawable(customDrawable);
		progressBar.show();
		progressBarStatus = 0;
		// Must exist before doInBackground, which reads each project's status through it.
		projInfoPref = new ProjectInfoDownload(ctx);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Walks the agent entries in order. Entries already marked as downloaded are skipped
			// without any request.
			for (int i = 0; i < lstAgent.size(); i++) {
				if (downloadFlag == true) {

				} else {
					break;
				}
				Log.i("IndDownload", lstAgent.get(i).getValue());
				if (projInfoPref.getProjInfoDownloadStatus(lstAgent.get(i).getName()) == -1) {
					// The request parameters come from populateRequestParameterMap, using the
					// entry's name as the project id.
					json = JSONHTTPPoster.doPost(ctx, "https://www.listings-portal.example/mobile/ipad/loadNewProject.mobile4",
							populateRequestParameterMap(lstAgent.get(i).getName()));
					jsonLst.add(json);
					// index of the project currently downloading
					numOfProjs = i;
					loadFromJSONDownloadAgency(json);
				}
			}
			// Also reached after Stop, so a stopped run reports no error.
			callback.downloadFinish(false);
		} catch (Exception e) {
			// Any exception ends every remaining project: the dialog is dismissed and the task is
			// cancelled, so AsyncTask does not call onPostExecute, and the callback is told an
			// error occurred.
			this.e = e;
			progressBar.dismiss();
			this.cancel(true);
			callback.downloadFinish(true);
		}
		return null;
	}

	/**
	 * Runs on the UI thread. It skips the update once Stop is pressed, because lstAgent may then
	 * be empty and get(numOfProjs) would throw. Example: the third of five projects at 40% formats
	 * the string with 3, 5, 40 and that entry's value.
	 */
	protected void onProgressUpdate(Integer... values) {
		if (downloadFlag == true) {

			String progessStr = String.format(ctx.getResources().getString(R.string.cust_dialog_proj_download), numOfProjs + 1, lstAgent.size(), values[0], lstAgent.get(numOfProjs).getValue());
			// Pads the message to a width of 100 characters so it sits centred in the dialog.
			progessStr = StringUtil.center(progessStr, 100);
			progressBar.setMessage(progessStr);
			progressBar.setProgress(values[0]);

			super.onProgressUpdate(values);
		}
	};

	@Override
	protected void onPostExecute(Void result) {
		progressBar.dismiss();
		super.onPostExecute(result);
	}

	/*
	 * Method: Request Parameters
	 */
	public Map<String, String> populateRequestParameterMap(String projId) {

		// Stays null and is returned as null if the app's own package lookup fails.
		Map<String, String> map = null;
		try {
			PackageInfo verInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			String version = verInfo.versionName;

			map = new HashMap<String, String>();
			map.put("action", "loadNewProjectsById");

			map.put("newProjectId", projId);
			map.put("username", UserPreference.getEmail(ctx));
			map.put("version", version);
			map.put("appName", "New Projects");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Counts every file of the project before downloading any of them, so each file's share of the
	 * bar is known up front. Example: two unit types with three plans each (6), five photos, one
	 * brochure and a site map give 13 files, so each step adds 100/13 = 7.
	 */
	private void loadFromJSONDownloadAgency(JSONObject json) {
		allUrlCollection = new ArrayList<String>();

		// Plan
		flrPlanUrlCollection = new ArrayList<String>();

		progressBarStatus = 0;
		totalFileCount=0;
		JSONObject obj = null;
		try {

			obj = (JSONObject) json.get("newProjectPO");

			// Fields the profile class lacks are ignored, because getJacksonObjMapper turns off
			// FAIL_ON_UNKNOWN_PROPERTIES.
			MarketingCircleNewProjectProfilePO m = getJacksonObjMapper().readValue(obj.toString(), MarketingCircleNewProjectProfilePO.class);

			NewProjectPhotoPO sitemapPhotoPO = null;
			List<NewProjectPhotoPO> projectPhotos = null;
			List<NewProjectElevationPlanBlockPO> epBlocks = null;
			Map<String, String> flrPlanMap = new HashMap<String, String>();
			List<NewProjectElevationPlanUnitTypePO> epUnitTypes = null;
			List<NewProjectBrochurePO> lstBrochures;

			sitemapPhotoPO = m.getSiteMap();
			projectPhotos = m.getPhotos();
			epBlocks = m.getEpBlocks();
			epUnitTypes = m.getEpUnitTypes();
			lstBrochures = m.getBrochures();

			
			for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
				List<NewProjectPhotoPO> floorPlans = unitTypePO.getFloorPlans();
				for (NewProjectPhotoPO photoPO : floorPlans) {
					String url = photoPO.getUrl();
					flrPlanMap.put(photoPO.getId(), url);
					totalFileCount++;
				}
			}
			totalFileCount+=projectPhotos.size();
			totalFileCount+=lstBrochures.size();
			if (sitemapPhotoPO != null) {
				totalFileCount++;
			}

			// Runs the four steps in a fixed order: site map, gallery, floor plans, then
			// brochures.
			for (int i = 1; i < 5; i++) { // site map, gallery, floor plans, brochures
				switch (i) {

					case 1:
						if (sitemapPhotoPO != null) {
							downloadSiteMap(m, sitemapPhotoPO.getUrl(), SITE_MAP_IMAGE, 1);
						}
						break;
					case 2:
						if (projectPhotos != null) {
							this.downloadGallery(m);
						}
						break;
					case 3:
						if (flrPlanMap != null) {
							this.downloadFloorPlan(m, epBlocks);
						}
						break;
						
					case 4:
						if (lstBrochures != null) {
							this.downloadPDFs(lstBrochures);
						}
						break;
					default:
						break;
						
				}
			}

			// Integer division leaves a remainder (13 steps of 7 reach only 91), so 100 is
			// published explicitly at the end.
			publishProgress(100);
			
			// The same JSON is saved twice, with final argument 1 and then 2, keyed by the
			// project's encrypted id and update date.
			JSONCache.saveSingleProjFileToDrive(ctx.getApplicationContext(), ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, m.getEncryptedId(), m.getDateUpd(), 1);
			
			JSONCache.saveSingleProjFileToDrive(ctx.getApplicationContext(), ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM), json, m.getEncryptedId(), m.getDateUpd(), 2);

			// Reached only when no exception leaves this try block. A failed image or brochure is
			// caught inside its own step and still lets the project be marked, whereas a parse
			// error skips the marking.
			projInfoPref.setProjInfoDownloadStatus(m.getEncryptedId(), PROJ_INFO_DOWNLOAD);
			currentDownloading = false;
			
		} 
		
		catch (JSONException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the site map as image_0.jpg in the elevation folder and records a site map count of 1.
	 * An empty URL skips both the file and its progress step.
	 */
	private void downloadSiteMap(MarketingCircleNewProjectProfilePO m, String src, int image, int imgCount){
		if (StringUtil.isNullOrEmpty(src) == false) {

			try {
				String fname = "image_" + 0 + ".jpg";
				this.downloadImages(ctx, m.getEncryptedId(), src, SITE_MAP_IMAGE, imgCount, null, fname);
								
				//store site map number in trackPO class
				TrackProjInfoPO trackP = new StoredProjPreference(ctx).getTrackProj(m.getEncryptedId());
				// The track record is read through one StoredProjPreference instance, changed,
				// then written back through another.
				trackP.setEncryptedProjectId(m.getEncryptedId());
				trackP.setSite_map_count(1);
				
				StoredProjPreference stPref = new StoredProjPreference(ctx);
				stPref.updateTrackProj(m.getEncryptedId(), trackP);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Saves the photos as image_0.jpg to image_(n-1).jpg in list order. A photo that fails is
	 * logged and skipped, but img_count still records the full list size.
	 */
	private void downloadGallery(MarketingCircleNewProjectProfilePO m){
		List<NewProjectPhotoPO> projectPhotos = m.getPhotos();
		
		int imgCount = projectPhotos.size();
		
		for (int i = 0; i < imgCount; i++) {
			String src = projectPhotos.get(i).getUrl();
			String fname = "image_" + i + ".jpg";
			try {
				this.downloadImages(ctx, m.getEncryptedId(), src, PROJ_IMAGE, imgCount, null, fname);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		//store image count in trackPO class
		TrackProjInfoPO trackP = new StoredProjPreference(ctx).getTrackProj(m.getEncryptedId());
		trackP.setImg_count(imgCount);
		trackP.setEncryptedProjectId(m.getEncryptedId());
			
		StoredProjPreference stPref = new StoredProjPreference(ctx);
		stPref.updateTrackProj(m.getEncryptedId(), trackP);
	}
	
	
	/**
	 * Each plan is saved as "<id>.jpg" in a folder named after the plan's type.
	 */
	private void downloadFloorPlan(MarketingCircleNewProjectProfilePO m, List<NewProjectElevationPlanBlockPO> epBlocks)
	{
		List<NewProjectElevationPlanUnitTypePO> epUnitTypes = m.getEpUnitTypes();
		for (NewProjectElevationPlanUnitTypePO unitTypePO : epUnitTypes) {
			List<NewProjectPhotoPO> floorPlans = unitTypePO.getFloorPlans();
			List<String> flrPlanPaths = new ArrayList<String>();
			for (NewProjectPhotoPO photoPO : floorPlans) {
				try {
					String fname = photoPO.getId() + ".jpg";
					this.downloadImages(ctx, m.getEncryptedId(), photoPO.getUrl(), FLR_PLAN, 1, photoPO.getType(), fname);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		}
	}
	/**
	 * Downloads the brochures one after another on the calling background thread.
	 */
	private void downloadPDFs(List<NewProjectBrochurePO> lstBrochures)
	{
		for (int i = 0; i < lstBrochures.size(); i++) {
			this.downloadPDFFile(lstBrochures.get(i));
		}
	}
	
	/**
	 * The brochure's folder is recreated before writing. A failure here is logged, and that
	 * brochure adds no progress.
	 */
	private void downloadPDFFile(NewProjectBrochurePO brochure){
		//Download folder is named after the brochure id, dest_file_path is the brochure name
		File fileRoot = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "pdf"
				+File.separator + brochure.getId());
	
		String dest_file_path = brochure.getName();
		
		try {
			String src = brochure.getUrl();
			// Spaces are replaced because java.net.URL does not encode them.
			src = src.replaceAll(" ", "%20");
			
			URL url = new URL(src);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			c.setRequestProperty("Accept", "*/*");
			// Read timeout of one hour, 3,600,000 ms.
			c.setReadTimeout(3600000);
			c.connect();
			int responseCode = c.getResponseCode();
			// A status of 400 or more becomes an IOException, which the catch below logs, so that
			// brochure is skipped.
			if (responseCode >= 400) {
				c.disconnect();
				throw new IOException("HTTP " + responseCode);
			}

			int lengthOfFile = c.getContentLength();
			
			File file = new File(fileRoot,dest_file_path);
			if (fileRoot.exists()) {
				fileRoot.delete();
			}
			fileRoot.mkdirs();
			
			FileOutputStream fileOutput = new FileOutputStream(file);

			InputStream inputStream = null;
			try {

			if (c.getResponseCode() >= 400) {
		          inputStream = c.getErrorStream();
		        }
		        else
		        {
		          inputStream = c.getInputStream();
		        }

			// create a buffer...
			byte[] buffer = new byte[8192];
			int bufferLength = 0;

			// stop reading as soon as the download is cancelled
			while ((bufferLength = inputStream.read(buffer)) > 0 && downloadFlag == true) {
				fileOutput.write(buffer, 0, bufferLength);
			}
						
			if (downloadFlag == true) {
				// No publishProgress is called here, so the bar shows this step only with the next
				// image or with the final 100.
				progressBarStatus += (100 / totalFileCount);
			}
			
			} finally {
				// close the streams and connection when complete //
				if (inputStream != null) {
					inputStream.close();
				}
				fileOutput.close();
				c.disconnect();
			}

		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			// Any other exception is wrapped in IllegalStateException. loadFromJSONDownloadAgency
			// does not catch that type, so it reaches doInBackground's catch and ends the whole
			// run with an error.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Files are saved under DCIM/projs/<projId>/<subfolder>. Throws IOException when the image
	 * cannot be loaded; each caller catches it and moves on to the next file.
	 */
	private void downloadImages(Context ctx, String projId, String src, int type, int imgCount, String unitType, String fname) throws IOException {
		File fileDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM);
		File path = null;
		
		
	
		switch (type) {
			case PROJ_IMAGE:
				path = new File(fileDir + "/projs" + File.separator + projId + File.separator + IMAGES);
				break;
			case SITE_MAP_IMAGE:
				path = new File(fileDir + "/projs" + File.separator + projId + File.separator + SITE_MAP);
				break;
			case FLR_PLAN:
				path = new File(fileDir + "/projs" + File.separator + projId + File.separator + unitType);
				break;
			default:
		}
		File file = new File(path, fname);
		
		
		// encode spaces in the download URL
		src = src.replaceAll(" ", "%20");
		
		// Blocks until the image is loaded, using the options set in the constructor, including
		// the disk cache.
		Bitmap downloadImgBM = imgLoader.loadImageSync(src, options);
		if (downloadImgBM == null) {
			throw new IOException("Unable to load image: " + src);
		}
			
		if (file.exists()) {
			 path.delete();
		}

		path.mkdirs();
		JSONCache.saveSingleImageFile(ctx, downloadImgBM, path, fname);	
		// Frees the bitmap's pixel memory once the image has been saved.
		downloadImgBM.recycle();
			
		//!important to determine the progress bar 
		if (downloadFlag == true) {
			progressBarStatus += (100 / totalFileCount);
		}
		// Publishes after every image, so the bar moves file by file.
		this.publishProgress(progressBarStatus);

	}

	/**
	 * Creates the mapper on first use; the unknown-properties setting is reapplied on every call.
	 */
	public ObjectMapper getJacksonObjMapper() {
		if (mapper == null)
			mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}

}
