/*
 * Stores and loads a project app's downloaded data on external storage: JSON responses as text
 * files under a projs/<projectId> folder, and bitmaps as numbered JPEG files named image_0.jpg,
 * image_1.jpg and so on. Writers build paths from the context's DCIM external files directory,
 * while readers take a caller-supplied base directory, so the two meet only when callers pass that
 * directory. Image counts and the last saved project id live in static fields and are mirrored
 * into StoredProjPreference. A save or getImageCount must therefore set IMG_COUNT before the
 * count-driven loaders run.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import sg.eldaza.lpi.domain.TrackProjInfoPO;
import sg.eldaza.lpi.preference.StoredProjPreference;

public class JSONCache {
	
	/**
	 * Text file names for JSON data; the fileType codes 1 to 7 below select among them in the read
	 * and save methods.
	 */
	public static final String FILE_NAME = "projsInfo.txt";
	public static final String IND_FILE_NAME = "indProjInfo.txt";
	public static final String ELEVATION_CHART_FILE = "elevationChartInfo.txt";
	public static final String CORE_TEAM_FILE = "coreTeam.txt";
	public static final String CLIENT_MAN_FILE = "clientManagement.txt";
	public static final String AGENT_MAN_FILE = "agentManagement.txt";
	public static final String DUTY_ROSTER_FULL_FILE = "dutyRosterFull.txt";
	public static final String DUTY_ROSTER_DAY_FILE = "dutyRosterDay.txt";
	/**
	 * Type codes shared by two switches: as a JSON fileType, 1 to 7 pick the matching file name
	 * above; as an image type, 0, 1 and 2 pick the gallery, site map and floor plan folders.
	 */
	public static final int PROJ_IMAGE = 0;
	public static final int PROJ_DETAIL = 1;
	public static final int ELEVATION_CHART = 2;
	public static final int CORE_TEAM = 3;
	public static final int CLIENT_MAN = 4;
	public static final int AGENT_MAN = 5;
	public static final int DUTY_ROSTER_FULL = 6;
	public static final int DUTY_ROSTER_DAY = 7;
	/**
	 * Image type 3 stores into fileDir/images with no project folder; its value equals CORE_TEAM,
	 * but the two are read by different switches.
	 */
	public static final int ALL_PROJS_IMAGES = 3;
	public static final String IMAGES = "images";
	public static final String PRICELISTS = "priceList";	
	public static final String SITE_MAP = "elevation";
	public static final String SUB_PATH = "/projs";
	public static final String IND_SUB_PATH = "projs/";
	public static final String PDF_DIR = "projs/pdf";
	public static final String FLR_PLAN_PATH = "floorPlan";
	
	public static final int PRICE_LISTS = 4;
	public static final int FLR_PLAN = 2;
	/**
	 * Folder name for floor plan images; the floor plan save methods set it just before
	 * saveImageFile reads it for type 2.
	 */
	public static String unitType = null;
	/**
	 * Number of floor plan images GetImageFromFile loads for type 2; set by getFloorPlanFromFile.
	 */
	public static int floorPlanCount = 0;
	public static final int SITE_MAP_IMAGE = 1;
	/**
	 * Encrypted id of the project whose detail file was last saved or loaded from preferences;
	 * readSingleProjFileFromDrive reads only when it equals the requested id.
	 */
	public static String IND_PROJ_ID;
	
	/**
	 * Counts of gallery and site map images. saveImageFile updates them as it writes, and they are
	 * reloaded from preferences; GetImageFromFile and the Drawable loader size their arrays from
	 * them.
	 */
	public static int IMG_COUNT = 0;
	public static int SITE_MAP_COUNT = 0;

	/**
	 * Last loaded bitmaps, kept so clearCache can drop them; imgBitMap is the price list bitmap
	 * that clearCache recycles.
	 */
	private static Bitmap[] img;
	private static Drawable[] dImg;
	private static Bitmap imgBitMap;

	/**
	 * Shared read buffer: it holds each line while reading, then the whole concatenated text that
	 * the read methods return.
	 */
	public static String readStr = null;
	
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
	
	/**
	 * Returns null if the file is missing.
	 */
	public static String readFileFromDrive(File fileDir) {

		// Reset first so a missing file makes the method return null rather than text left over
		// from an earlier read.
		readStr = null;
		try {
			
			//Get the text file
			File file = new File(fileDir + File.separator + FILE_NAME);
			
			//Read text from file
			StringBuilder text = new StringBuilder("");
			
			BufferedReader br = new BufferedReader(new FileReader(file));
			
			try {
			    // Lines are joined without separators, which keeps JSON intact because line breaks
			    // between tokens are only whitespace.
			    while ((readStr = br.readLine()) != null) {
			    	text.append(readStr);
			    }
			    
			    readStr = String.valueOf(text);
			    
			    //Close the InputStream  bufferedReader
			    br.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
		

		Log.d("Output", "" + readStr);

		return readStr;
	}
	
	/**
	 * Writes the JSON text to projsInfo.txt under fileDir, returning true only when both the write
	 * and the close succeed.
	 */
	public static boolean saveFileToDrive(Context ctx, File fileDir, JSONObject jsonObj) {
		
		//Convert json to string format
		String jsonStr = String.valueOf(jsonObj);	
		String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
		Log.i("path",path);
		String fullPath = (new StringBuilder(String.valueOf(path))).append(SUB_PATH).toString();
		File file = new File(fullPath);
		Log.i("file", String.valueOf(file));
		// Recreates the DCIM projs folder before writing; File.delete removes a directory only
		// when it is empty, so a folder still holding project data survives the delete and mkdirs.
		if(file.exists()){	
			file.delete();				
		}
		file.mkdirs();
	
		
		
		boolean fileStatus = false;		
		Log.i("getFileDir", fileDir + File.separator + FILE_NAME);
		try {	
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(fileDir + File.separator + FILE_NAME)));
			try {
				bw.write(jsonStr);
			} finally {
				bw.close();
			}
			fileStatus = true;
			
		} catch (IOException e) {
			fileStatus = false;
			e.printStackTrace();
		}

		return fileStatus;
	}
	
	/**
	 * Returns the length in bytes of the entry named filename directly inside path, or 0 when no
	 * entry matches or path cannot be listed.
	 */
	public static float getFileSize(Context ctx, String path, String filename) {    
		File[] files = new File(path).listFiles();
		
		if (files != null) {
			for (File file : files)
			     if(file.getName().equals(filename)){
			    	 return file.length();	
			     }
		}
			
	    return 0.0f;
	}
	
	/**
	 * Reads fileDir/projs/<projId>/<name> for fileType 1 to 7 and returns its text with lines
	 * joined, or null when the file is missing or reading fails.
	 */
	public static String readCoreTeamFileFromDrive(Context ctx,File fileDir, String projId, int fileType) {

		try {
		
		//Add the file name		
		String file_Name = null;
		
		switch(fileType) {		
		case 1:
			file_Name = IND_FILE_NAME;
			break;
		case 2:
			file_Name = ELEVATION_CHART_FILE;
			break;
		case 3:
			file_Name = CORE_TEAM_FILE;					
			break;
		case 4:
			file_Name = CLIENT_MAN_FILE;
			break;
		case 5:
			file_Name = AGENT_MAN_FILE;
			break;
		case 6:
			file_Name = DUTY_ROSTER_FULL_FILE;
			break;
		case 7:
			file_Name = DUTY_ROSTER_DAY_FILE;
			break;
		}
		
		
		//Get the text file
		File file = new File(fileDir + File.separator + IND_SUB_PATH + projId + File.separator + file_Name);
		
		//Read text from file
		StringBuilder text = new StringBuilder("");
		
		BufferedReader br = new BufferedReader(new FileReader(file));
		
		Log.i("testPath", fileDir + File.separator + file_Name);
	
		
		try {
		    readStr = null;
		    while ((readStr = br.readLine()) != null) {
		    	text.append(readStr);
		    }
		    //Set the string that contains all the text with output data to String
		    readStr = String.valueOf(text.toString());
		    
		    //Close the InputStream  bufferedReader
		    br.close();
		    return readStr;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Same lookup as readCoreTeamFileFromDrive, but first loads the project's tracking record from
	 * preferences and caches its id and image counts in the static fields. It reads only when the
	 * stored encrypted id equals projId, and otherwise returns null.
	 */
	public static String readSingleProjFileFromDrive(Context ctx,File fileDir, String projId, int fileType) {

		try {
		
		//Add the file name
		String file_Name = null;
		
		
		
		switch(fileType) {		
		case 1:
			file_Name = IND_FILE_NAME;
			break;
		case 2:
			file_Name = ELEVATION_CHART_FILE;
			break;
		case 3:
			file_Name = CORE_TEAM_FILE;					
			break;
		case 4:
			file_Name = CLIENT_MAN_FILE;
			break;
		case 5:
			file_Name = AGENT_MAN_FILE;
			break;
		case 6:
			file_Name = DUTY_ROSTER_FULL_FILE;
			break;
		case 7:
			file_Name = DUTY_ROSTER_DAY_FILE;
			break;
		}
		
		
		
		
		StoredProjPreference stPref = new StoredProjPreference(ctx);
		IND_PROJ_ID = stPref.getTrackProj(projId).getEncryptedProjectId();
		IMG_COUNT = stPref.getTrackProj(projId).getImg_count();
		SITE_MAP_COUNT = stPref.getTrackProj(projId).getSite_map_count();
		
		Log.i("retrProjStPr/ImgCnt", IND_PROJ_ID + "/" + IMG_COUNT);
		
		
		// The stored id is set to projId by saveSingleProjFileToDrive, so this holds only after
		// that save has run for the project.
		if(IND_PROJ_ID != null && IND_PROJ_ID.equals(projId)){
			//Get the text file
			
			File file = new File(fileDir + File.separator + IND_SUB_PATH + projId + File.separator + file_Name);
			
			//Read text from file
			StringBuilder text = new StringBuilder("");
			
			BufferedReader br = new BufferedReader(new FileReader(file));
			
			Log.i("testPath", fileDir + File.separator + file_Name);
		
			
			try {
			    readStr = null;
			    while ((readStr = br.readLine()) != null) {
			    	text.append(readStr);
			    }
			    //Set the string that contains all the text with output data to String
			    readStr = String.valueOf(text.toString());
			    
			    //Close the InputStream  bufferedReader
			    br.close();
			    return readStr;
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Writes JSON for fileType 3 to 7 into DCIM/projs/<projId>, creating the folder and replacing
	 * any existing file; the path is built from the DCIM directory, not from fileDir.
	 */
	public static boolean saveCoreTeamFileToDrive(Context ctx, File fileDir, JSONObject jsonObj, String projId, int fileType) {
		
		//Add the file name
		String filename = null;
		
		switch(fileType) {

		case 3:
			filename = CORE_TEAM_FILE;					
			break;
		case 4:
			filename = CLIENT_MAN_FILE;
			break;
		case 5:
			filename = AGENT_MAN_FILE;
			break;
		case 6:
			filename = DUTY_ROSTER_FULL_FILE;
			break;
		case 7:
			filename = DUTY_ROSTER_DAY_FILE;
			break;
		}
		
		//Convert json to string format
		String jsonStr = String.valueOf(jsonObj);	
		String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
		
		String fullPath = (new StringBuilder(String.valueOf(path))).append(File.separator).append(IND_SUB_PATH).append(projId).toString();
		
		boolean fileStatus = false;
		File file = new File(fullPath);
		
		File stringFile;
		stringFile = new File(file + File.separator +  filename);
		
		if(!file.exists()){	
			
			file.mkdirs();
				
		}
			
		if(stringFile.exists()) {
			
			stringFile.delete();
		}	
		
		Log.i("file", String.valueOf(file));
		
		try {	
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(file + File.separator +  filename)));
			try {
				bw.write(jsonStr);
			} finally {
				bw.close();
			}
			fileStatus = true;
			
		} catch (IOException e) {
			fileStatus = false;
			e.printStackTrace();
		}

		return fileStatus;
	}
	
	/**
	 * Saves fileType 1 to 3 the same way, but first records projId and dateUpdated in the
	 * project's tracking preference; that date later feeds checkProjectUpdate, and the id lets
	 * readSingleProjFileFromDrive read the file.
	 */
	public static boolean saveSingleProjFileToDrive(Context ctx, File fileDir, JSONObject jsonObj, String projId, String dateUpdated, int fileType) {
		
		//Add the file name
		String filename = null;
		
		switch(fileType) {
		
			case 1:
				filename = IND_FILE_NAME;
				break;
			case 2:
				filename = ELEVATION_CHART_FILE;
				break;
			case 3:
				filename = CORE_TEAM_FILE;					
				break;
		}
		
		StoredProjPreference storedProj = new StoredProjPreference(ctx);
		TrackProjInfoPO tProj = storedProj.getTrackProj(projId);
		tProj.setEncryptedProjectId(projId);
		tProj.setDateUpd(dateUpdated);
		storedProj.updateTrackProj(projId, tProj);
		IND_PROJ_ID = tProj.getEncryptedProjectId();
		
		
		//Convert json to string format
		String jsonStr = String.valueOf(jsonObj);	
		String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
		
		String fullPath = (new StringBuilder(String.valueOf(path))).append(File.separator).append(IND_SUB_PATH).append(projId).toString();
		
		boolean fileStatus = false;
		File file = new File(fullPath);
		Log.i("file", String.valueOf(file));
		if(!file.exists()){	
			file.mkdirs();
		}
				
		try {	
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(new File(file + File.separator +  filename)));
			try {
				bw.write(jsonStr);
			} finally {
				bw.close();
			}
			fileStatus = true;
			
		} catch (IOException e) {
			fileStatus = false;
			e.printStackTrace();
		}

		return fileStatus;
	}
	
	/**
	 * Only makes sure the DCIM projs folder exists, creating it when missing; it deletes nothing.
	 */
	public static void deleteAllJSONFiles(Context ctx){
		String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
		String fullPath = (new StringBuilder(String.valueOf(path))).append(File.separator).append(IND_SUB_PATH).toString();
		File file = new File(fullPath);
		Log.i("file", String.valueOf(file));
		
		 if(file.exists()){
	            Log.i("exist", "Folder exists");
	            Log.i("exist", file.getParent());
	        }else{
	            Log.i("exist", "Folder doesn't exist");
	            if(file.mkdirs()){
	                Log.i("exist", "Folder is created");
	                Log.i("exist", file.getParent());
	            }
	        	
	        }	
	}
	
	/**
	 * Removes the DCIM projs/<projId> folder and everything in it; when the folder is absent, an
	 * empty one is created instead.
	 */
	public static void deleteSingleDownloadedFile(Context ctx, final String projId, final String projName){
		System.out.println("deleteSingleDownloadedFile reach *");
		String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
		String fullPath = (new StringBuilder(String.valueOf(path))).append(File.separator).append(IND_SUB_PATH).append(projId).toString();
		File file = new File(fullPath);
		Log.i("file", String.valueOf(file));
		
		 if(file.exists()){
	            Log.i("exist", "Folder exists");
	            
	            DeleteRecursive(file);
	           

	            
	        }else{
	            Log.i("exist", "Folder doesn't exist");
	            if(file.mkdirs()){
	                Log.i("exist", "Folder is created");
	                Log.i("exist", file.getParent());
	            }
	        	
	        }
	
	}
	
	/**
	 * Deletes the whole DCIM projs folder, the folder itself included, with every project's files.
	 */
	public static void deleteAllDownloadedFile(Context ctx){
	System.out.println("######Reach deleteAllDownloadedFile######");
	String path = ctx.getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
	String fullPath = (new StringBuilder(String.valueOf(path))).append(File.separator).append(IND_SUB_PATH).toString();
	System.out.println("FULL PATH"+fullPath);
	File file = new File(fullPath);
	
        
        DeleteRecursive(file);
     

		
	}
	
	/**
	 * Depth first: children go before their parent because File.delete fails on a non-empty
	 * directory.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()){
            	System.out.println("file name"+ child.getName());
            	
                DeleteRecursive(child);
            }
		}
		boolean deleted = fileOrDirectory.delete();
		System.out.println(deleted);
	}  
	
	/**
	 * Saves one bitmap as a quality-90 JPEG at dir/fname, creating dir first; errors are printed
	 * and not reported to the caller.
	 */
	public static void saveSingleImageFile(Context ctx, Bitmap bmArray, File dir,
			String fname) {
		
		if( dir.exists() ) {
			
			dir.delete();
		}
		
		dir.mkdirs();
		
		File file = new File(dir, fname);
		
		try {
			
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmArray.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} 
		catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes each bitmap as image_<index>.jpg into a folder chosen by fileType, then stores the
	 * resulting counts and IND_PROJ_ID in the project's tracking preference.
	 */
	public static void saveImageFile(Bitmap[] splashBMArray, File fileDir, Context ctx, int fileType, String projId) {

		//to create image files
		File extStorage = null;
		
		switch(fileType) {
		
			// Type 0 and any unknown type use projs/<projId>/images; type 2 uses the folder named
			// in unitType, so that field must be set beforehand.
			case 0:
			default:
					extStorage = new File(fileDir + SUB_PATH  + File.separator + projId + File.separator + IMAGES);	
					break;
			case 1:
					extStorage = new File(fileDir + SUB_PATH  + File.separator + projId + File.separator + SITE_MAP);	
					break;
			case 2: 
					extStorage = new File(fileDir + SUB_PATH  + File.separator + projId + File.separator + unitType);	
					break;
			case 3:
					extStorage = new File(fileDir + File.separator + IMAGES);	
					break;
		}
		
		if(extStorage.exists()) {
			
			extStorage.delete();
		}
		
		extStorage.mkdirs();
		
		for (int i = 0; i < splashBMArray.length; i++) {
			String fname = "image_" + i + ".jpg";
			File file = new File(extStorage, fname);
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					splashBMArray[i].compress(Bitmap.CompressFormat.JPEG, 90,
							out);
					Log.i("SaveImage", "Succefully save imag" + i);
					out.flush();
				} finally {
					out.close();
				}

			} catch (Exception e) {
				Log.e("SaveImage", "Error during save imag" + i + " des: "
						+ e.getMessage());
				e.printStackTrace();
			}
			
			
			
			// Counts follow the loop index, so after saving three gallery bitmaps IMG_COUNT is 3;
			// a write that throws still advances the count.
			switch(fileType) {
			
				case 0:
						IMG_COUNT = i + 1;
						break;
					
				case 1:
						SITE_MAP_COUNT = i + 1;
						break;
			}
		
		}		
		
		// Types 2 and 3 leave both counts unchanged, so the preference receives whatever values
		// the static fields already held.
		StoredProjPreference stPref = new StoredProjPreference(ctx);
		TrackProjInfoPO trackP = stPref.getTrackProj(projId);
		trackP.setImg_count(IMG_COUNT);
		trackP.setEncryptedProjectId(IND_PROJ_ID);
		trackP.setSite_map_count(SITE_MAP_COUNT);
		stPref.updateTrackProj(projId, trackP);
	}
	
	/**
	 * Saving a single bitmap as type 0 rewrites image_0.jpg and sets IMG_COUNT to 1.
	 */
	public static void saveSingleProjGalleryImage(Bitmap photo, File fileDir, Context ctx, String projId){
		
		//Set image file
		Bitmap[] photoBM = {photo};
		
		saveImageFile(photoBM, fileDir, ctx, 0, projId);
		
	}
	
	/**
	 * Takes the text after the last slash as the file name: for a/b/cover.jpg the index is 3,
	 * substring gives /cover.jpg, and the second substring drops the slash. The URL needs at least
	 * one slash.
	 */
	public static Bitmap getProjCoverImage(File fileDir, String projectCoverUrl) {
		
		String find = "/";
		
		int index = projectCoverUrl.lastIndexOf(find);
		
		String coverImgFileName = projectCoverUrl.substring(index);
		
		File completeFileDir = new File(fileDir + File.separator + IMAGES);
		
		Bitmap img = getSpecificImageFromFile(completeFileDir, coverImgFileName.substring(1));
		
		return img;
	}
	
	/**
	 * Stores the cover with type 3, into fileDir/images without a project folder.
	 */
	public static void saveProjCoverImage (Bitmap projImage, File fileDir, Context ctx) {
		
		//Set image file
		Bitmap[] floorPlanBM = {projImage};
		
		saveImageFile(floorPlanBM, fileDir, ctx, 3, null);
		
	}
	
	public static void SaveImage(Bitmap[] splashBMArray, File fileDir, Context ctx, String projId) {
		saveImageFile(splashBMArray, fileDir, ctx, 0, projId);
	}

	/**
	 * unitType is set before the save because saveImageFile reads it to name the type 2 folder.
	 */
	public static void saveSingleFloorPlanImage(Bitmap floorPlan, File fileDir, Context ctx, String projId, String unitT) {
		
		unitType = unitT;
		
		//Set image file
		Bitmap[] floorPlanBM = {floorPlan};
		
		saveImageFile(floorPlanBM, fileDir, ctx, 2, projId);
		
	}
	
	public static void saveFloorPlanImage(Bitmap[] splashBMArray, File fileDir, Context ctx, String projId, String unitT) {
		
		unitType = unitT;
		
		//Set image file
		saveImageFile(splashBMArray, fileDir, ctx, 2, projId);
		
	}
	
	/**
	 * Always returns true; failures inside saveImageFile are only logged.
	 */
	public static boolean saveElevationSiteMap(Bitmap splashBMArray, File fileDir, Context ctx, String projId) {
		
		//Set image file
		Bitmap[] siteMapFile = {splashBMArray};		
		
		saveImageFile(siteMapFile, fileDir, ctx, 1, projId);
		
		return true;
	}
	
	public static Bitmap getSpecificImageFromFile(File fileDir, String imgFileName) {
		
		String path = fileDir + File.separator + imgFileName;
		
		Bitmap img;
	
		img = BitmapFactory.decodeFile(path);
		
		// Bitmaps over 512 KiB are scaled to 840 by 840, ignoring their aspect ratio: a 1000 by
		// 1000 image at 4 bytes a pixel holds 4,000,000 bytes and is scaled.
		if(img != null && img.getByteCount() > 1024 * 512) {
			img = Bitmap.createScaledBitmap(img, 840, 840, true);
		}	
			
		return img;
		
	}
	
	/**
	 * Loads image_0.jpg through image_<count-1>.jpg, where count is IMG_COUNT for type 0, 1 for
	 * the site map and floorPlanCount for type 2; any other type gives an empty array. The result
	 * also replaces the static img array.
	 */
	public static Bitmap[] GetImageFromFile(File fileDir, int idFile) {
		
		int count = 0;
		
		switch(idFile) {
		
		case 0:
			
			count = IMG_COUNT;
			break;
			
		case 1:
			
			count = 1;
			break;
			
		case 2:
			
			count = floorPlanCount;
			break;
			
		}

		img = new Bitmap[count];

		for (int i = 0; i < count; i++) {

			String path = fileDir + File.separator + "image_" + i + ".jpg";

			img[i] = BitmapFactory.decodeFile(path);
			
			// Same 512 KiB threshold and 840 by 840 scaling as getSpecificImageFromFile; here
			// every numbered file up to the count must decode.
			if(img[i].getByteCount() > 1024 * 512) {
				img[i] = Bitmap.createScaledBitmap(img[i], 840, 840, true);
			}
		}
		return img;
	}
	
	public static Bitmap getPriceListsFromFile(File fileDir, String projectId, String file){
		
		Bitmap priceList;
		String filename;
		
		File path = new File(fileDir + SUB_PATH  + File.separator + projectId + File.separator + PRICELISTS);
		
		filename = file + ".jpg";
		
		priceList = getSpecificImageFromFile(path, filename);	
		
		imgBitMap = priceList;
				
		return imgBitMap;
	}
	
	public static Bitmap GetSiteMapFromFile(File fileDir, String projectId) {
		
		img = GetImageFromFile(new File(fileDir + SUB_PATH  + File.separator + projectId + File.separator + SITE_MAP), SITE_MAP_IMAGE);
		
		return img[0];
	}
	
	public static Bitmap getFloorPlanFromFile(File fileDir, String unitType, String file, String projectId, int count) {
		
		Bitmap floorPlanImg;
		floorPlanCount = 0;
		String floorPlanFile;
		File path = new File(fileDir + SUB_PATH + File.separator + projectId + File.separator + unitType);
		
		floorPlanCount = count;
		
		floorPlanFile = file + ".jpg";
		
		floorPlanImg = getSpecificImageFromFile(path, floorPlanFile);
		
		return floorPlanImg;
		
	}
	
	public static Bitmap[] GetBitMapFromFile(File fileDir, String projId) {
		
		return (GetImageFromFile(new File(fileDir + SUB_PATH  + File.separator + projId + File.separator + IMAGES), PROJ_IMAGE));
	}
	
	/**
	 * Builds Drawables for image_0 to image_<IMG_COUNT-1> in projs/<projId>/images. IMG_COUNT must
	 * already be loaded, for example by getImageCount, or the array is empty. It fills a new local
	 * array, not the static dImg field.
	 */
	public static Drawable[] GetImageFromFile(File fileDir, String projId) {

		Drawable[] dImg = new Drawable[IMG_COUNT];

		for (int i = 0; i < IMG_COUNT; i++) {

			Uri imgUri = Uri
					.parse(fileDir + SUB_PATH  + File.separator + projId + File.separator + IMAGES + File.separator + "image_" + i + ".jpg");
			String img = imgUri.getPath();

			dImg[i] = Drawable.createFromPath(img);

		}
		return dImg;
	}
	
	/**
	 * Reads the stored gallery count for projId and caches it in IMG_COUNT, which the count-driven
	 * loaders use.
	 */
	public static int getImageCount(Context ctx,String projId) {		
		
		StoredProjPreference stPref = new StoredProjPreference(ctx);
		
		TrackProjInfoPO trackP = stPref.getTrackProj(projId);
		
		IMG_COUNT = trackP.getImg_count();
		
		return trackP.getImg_count();
		
	}
	
	/**
	 * Logs the string in 4000-character chunks: for 9000 characters totalPart is 2, so it logs 0
	 * to 4000, then 4000 to 8000, and finally 8000 to 9000.
	 */
	public static void checkJSONFromStr(String jsonObj){
		
		int part = 4000;
		int i;
		int totalLength = jsonObj.length();
		int totalPart = totalLength/part;
		String itemStr = jsonObj;
		
		if(totalPart > 0){	

			for ( i = 0; i <= totalPart; i++){		
				if(i == 0){					
					Log.i("json value"+i,itemStr.substring(0, ((i+1) * part)));
				}else if(i > 0 && i < totalPart){
					Log.i("json value"+i,itemStr.substring((i * part), part * (i+1)));
				}			
			}
			
			Log.i("json value"+totalPart,itemStr.substring((totalPart * part), itemStr.length()));
		}else{
			Log.i("json value",itemStr);
		}
	}
	
	/**
	 * Returns 1 when no update date is stored. Otherwise it parses the stored date with the given
	 * pattern and returns compareDate's 1, 0 or -1 for currentDate later than, equal to or earlier
	 * than it.
	 */
	public static int checkProjectUpdate(Context ctx,String projId, Date currentDate) throws ParseException{
		int isUpdate;
		
		StoredProjPreference storedProj = new StoredProjPreference(ctx);
		
		TrackProjInfoPO trackP = storedProj.getTrackProj(projId);		
		
		if(trackP.getDateUpd() == null){
			isUpdate = 1;
		}else{	
			Date prefDate = DateUtil.convert(trackP.getDateUpd(), "yyyy-MM-dd HH:mm:ss");
			isUpdate = compareDate(currentDate,prefDate);
		}
		
		return isUpdate;
	}
	
	public static int compareDate(Date expDate, Date prefLastUpdate) throws ParseException{
		// The -2 start value is always replaced, since compareTo is positive, zero or negative.
		int compareDate = -2;		
		if(expDate.compareTo(prefLastUpdate) > 0){
			compareDate = 1;
		}else if(expDate.compareTo(prefLastUpdate) == 0){
			compareDate = 0;
		}else if(expDate.compareTo(prefLastUpdate) < 0){
			compareDate = -1;
		}
		
		return compareDate;
		
	}
	    
	/**
	 * Same chunked logging as checkJSONFromStr, applied to the JSON object's string form.
	 */
	public static void checkJSON(JSONObject jsonObj){
		int part = 4000;
		int i = 0;
		String jsonStr = String.valueOf(jsonObj);
		int totalLength = jsonStr.length();
		int totalPart = totalLength/part;
		String itemStr = jsonStr;
		
		if(totalPart > 0){	

			for ( i = 0; i <= totalPart; i++){		
				if(i == 0){					
					Log.i("json value"+i,itemStr.substring(0, ((i+1) * part)));
				}else if(i > 0 && i < totalPart){
					Log.i("json value"+i,itemStr.substring((i * part), part * (i+1)));
				}			
			}
			
			Log.i("json value"+totalPart,itemStr.substring((totalPart * part), itemStr.length()));
		}else{
			Log.i("json value",itemStr);
		}
	}
    
    public static boolean externalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }
    
    /**
     * Drops the cached image arrays and recycles the price list bitmap, so any caller still
     * holding that bitmap must not draw it.
     */
    public static void clearCache(){
    	
    	img = null;
    	
		dImg = null;
		
		if(imgBitMap != null && !imgBitMap.isRecycled()) {
			
			imgBitMap.recycle();
			imgBitMap = null;
		}
    }
    
    /**
     * Tries to get the file size at the url with a HEAD request.
     * @param downloadUrl
     * @return the content length, or -1 on an I/O error
     */
    public static int tryGetFileSize(URL downloadUrl) {
        HttpURLConnection conn = null;
        
        
        try {
            
            conn = (HttpURLConnection) downloadUrl.openConnection();
           // HEAD asks only for headers; getInputStream sends the request so Content-Length can be
           // read, and getContentLength gives -1 when that header is absent.
           conn.setRequestMethod("HEAD");
            conn.getInputStream();
            return conn.getContentLength();
            
            
        } catch (IOException e) {
              return -1;
        } finally {
              if (conn != null) {
                  // Disconnect runs on both the success path and the error path.
                  conn.disconnect();
              }
        }
    }
    
}
