/*
 * Reads and writes a cover bitmap as a file named after the last path segment of its URL.
 * getProjCoverPhoto decodes from fileDir itself, while saveProjCoverPhoto writes JPEG at quality
 * 90 into an "images" subdirectory of fileDir.
 */
package sg.eldaza.lpi.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadProjCoverImage {
	Context ctx;
	File path;
	public static final String IMAGES="images";
	public DownloadProjCoverImage(Context ctx) {
		this.ctx=ctx;
	}

	public Bitmap getProjCoverPhoto(File fileDir, String url) {
		
		Bitmap image;
		String find="/";
        int index = url.lastIndexOf(find);
        // The segment keeps its leading "/", e.g. ".../a/b.png" gives "/b.png"; a URL with no "/"
        // gives index -1, and substring then throws.
        String substring =url.substring(index);
		
        String path=fileDir + File.separator + substring;
		// decodeFile returns null when the file is missing or cannot be decoded.
		image = BitmapFactory.decodeFile(path);
		
        return image;
	}
	
	public void saveProjCoverPhoto(Bitmap projCoverPhoto, File fileDir, String url) {
		String find="/";
        int index = url.lastIndexOf(find);
        String fname =url.substring(index);
        
		path = new File(fileDir + File.separator + IMAGES);
		if(path.exists()){
			// File.delete removes only an empty directory, so existing files in "images" survive
			// this step.
			path.delete();
		}
		
		path.mkdirs();
        File file = new File(path,fname);
		if(file.exists()){
			file.delete();
		}

		// write the bitmap as JPEG
		try {
			FileOutputStream out = new FileOutputStream(file);   
			try {
				projCoverPhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				// The finally block closes the stream even if compress throws; the outer catch
				// only prints the exception.
				out.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
