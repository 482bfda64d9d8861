/*
 * Backs up and restores app state between internal and external storage: preference XML files, a
 * wallpaper image, a log file and the whole package data directory. Entry points first check
 * getStorageState, then build paths under the external root and copy with copyFileStatus or
 * copyRecursively. copyFileStatus returns a numeric code, and describeCopyResult turns it into a
 * string that callers match on "4" for success and "0" for a missing source. Outcomes are mostly
 * shown as Toasts rather than returned; restoreWallpaper and showConfirmDialog are the exceptions.
 * Restored wallpapers are rescaled to the screen by fitWallpaperToScreen, which falls back to
 * scaleWallpaperFallback when decoding runs out of memory.
 */
package com.lanvedor.plus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.gb.atnfas.GB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class BackupHelper {

    /**
     * Shared static flag that showConfirmDialog resets to false on every call before it builds its
     * dialog; all callers see this one value.
     */
    static boolean dialogConfirmed;

    public static String baseUrl = "http://updates.example";
    /**
     * Computed once when the class is initialised, so assigning a new value to the public baseUrl
     * later changes neither filesUrl nor mainPhpUrl, which is derived from it.
     */
    static String filesUrl = baseUrl + "/files/";

    static String fallbackBaseUrl = "http://203.0.113.10";
    /**
     * Built from fallbackBaseUrl in the same way, and likewise fixed at class initialisation.
     */
    static String fallbackFilesUrl = fallbackBaseUrl + "/files/";

    /**
     * These path fragments carry leading and trailing slashes, so joined forms such as plusDirPath
     * + restorePrefDirName contain a doubled slash. java.io.File collapses it, so the result is
     * the same path as one with a single slash.
     */
    static String plusDirPath = "/WhatsApp/PLUS/";
    static String downloadsDirName = "/downloads/";
    static String restorePrefDirName = "/restore_pref/";
    static String imagesDirName = "/IMAGES/";
    
    static String mainPhpName = "main.php";
    private static String mainPhpUrl = filesUrl + mainPhpName;

    /**
     * Maps the external storage state to a level: 2 when mounted writable, 1 when mounted
     * read-only and 0 for any other state. Callers test either > 1, which means writable only, or
     * > 0, which also accepts read-only storage.
     */
    static int getStorageState() {
		int state = 0;
	    String externalStorageState = Environment.getExternalStorageState();

        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            state = 2;
        } else if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
        	state = 1;
        }
    	    
	    return state;
    }	
	
    /**
     * Copies source over destination with FileChannel.transferFrom and returns the last step
     * reached. The codes are: -1 before anything, 0 when the source is missing (returned at once),
     * 1 after creating a missing destination with overwrite set, 2 after the transfer, 3 after
     * closing the source channel and 4 after closing the destination channel. An exception is
     * logged and the code reached so far is returned, so only 4 means the whole copy and close
     * sequence finished. Opening the FileOutputStream truncates an existing destination whatever
     * overwrite says.
     */
    private static int copyFileStatus(File source, File destination, boolean overwrite) {
        int status = -1;
    	
        try {
        	if(!source.exists()){
        		status = 0;
        		
        		return status;
        	} else {
        		if(!destination.exists()){
        			if(overwrite){
                	    status = 1;
                	}
        			
        			destination.createNewFile(); 
        		}
        	}
            
            FileInputStream fis = new FileInputStream(source);
            FileChannel src = fis.getChannel();
            
            FileOutputStream fos = new FileOutputStream(destination);
            FileChannel dst = fos.getChannel();
            if (dst != null && src != null) {
            	dst.transferFrom(src, 0, src.size());
            	status = 2;
            }
            if (src != null) {
                src.close();
                status = 3;
            } 
            if (dst != null) {
                dst.close();
                status = 4;
            }
            
            fis.close();
            fos.close();
            
            return status;
        } catch (Exception e) {
            System.err.println("Error saving preferences: " + e.getMessage());
            Log.e(e.getMessage(), e.toString());
        }
        
        return status;
    }
    
    /**
     * Turns a copyFileStatus code into the string that callers inspect: exactly "4" for success,
     * text starting with the digit for codes 0 to 3, and "-1" for anything else. Callers test
     * equalsIgnoreCase("4") or contains("4") for success and contains("0") for a missing source.
     * Only the code-0 text contains a 0 and only the code-4 text contains a 4, so every other code
     * falls into the generic error branches.
     */
    private static String describeCopyResult(int copyResult){
    	String describedResult = "-1";
    	
    	if(copyResult == 4) {
    		describedResult = "4";
    	} else if(copyResult == 3){
    		describedResult = "3: NULL SOURCE FILE";
    	} else if(copyResult == 2){
    		describedResult = "2: NULL SOURCE & DESTINATION FILES";
    	} else if(copyResult == 1){
    		describedResult = "1: DESTINATION FILE DOESN'T EXIST";
    	} else if(copyResult == 0){
    		describedResult = "0: SOURCE FILE DOESN'T EXIST";
    	}
    	
    	return describedResult;
    }


    /**
     * Empties the internal wallpaper.jpg and the external Backups/wallpaper.bkup by deleting each
     * one and recreating it as a zero-length file, but only when it already exists.
     * backupWallpaper skips any source of 1 byte or less, so these empty files are never backed
     * up.
     */
    static void deleteWallpaperFiles(Context ctx) {
    	
    	File sdDir;
    	
    	File filesDir = ctx.getFilesDir();
    	File fromFile = new File(filesDir.getAbsolutePath(), "wallpaper.jpg");
    	
        if(fromFile.exists()){
        	fromFile.delete();
            try {
				fromFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
    	sdDir = Environment.getExternalStorageDirectory();
        File extFile = new File(sdDir.getAbsolutePath() + "/WhatsApp/Backups");
        File extWallpaper = new File(extFile, "wallpaper.bkup");
        
        if(extWallpaper.exists()){
        	extWallpaper.delete();
            try {
				extWallpaper.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Uses the same delete-and-recreate truncation as deleteWallpaperFiles, for one named file in
     * the internal files directory; a missing file stays missing.
     */
    static void resetInternalFile(Context ctx, String fileName) {
    	
    	File dir = ctx.getFilesDir();
    	
    	File toFile = new File(dir.getAbsolutePath(), fileName);
    	
        if(toFile.exists()){
        	toFile.delete();
            try {
				toFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Writes one string into the private utils preferences file that getUtilsPref reads back;
     * commit() writes synchronously before returning.
     */
    public static void putUtilsPref(Context ctx, String key, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * Copies one preferences XML from the directory getSharedPrefsDir resolves to
     * saved_pref/<toFilename> under the external PLUS folder, then strips a fixed set of keys from
     * the copy. Needs writable storage (level 2); with read-only or no storage, only an error
     * toast is shown. The restore_pref folder is also created here, although nothing is copied
     * into it.
     */
    static void backupPrefs(Context ctx, String filename, String toFilename, boolean toast){
        File sdDir;
        int copyResult;
        String prefsDirPath = getSharedPrefsDir(ctx);
        
        File fromFile = new File(prefsDirPath, filename);
        
        boolean hasSDCard = getStorageState() > 1;

        if(hasSDCard){
        	sdDir = Environment.getExternalStorageDirectory();
        	
        	File extFile = new File(sdDir.getAbsolutePath() + "/WhatsApp/PLUS/saved_pref");
        	extFile.mkdirs();
        	File toFile = new File(extFile, toFilename);
        	
        	File restoreFolder = new File(sdDir.getAbsolutePath() + "/WhatsApp/PLUS/restore_pref");
        	restoreFolder.mkdirs();

        	copyResult = copyFileStatus(fromFile, toFile, true);
        	String describedStatus = describeCopyResult(copyResult);
        	
        	// Keys are stripped only after a complete copy. Each pattern keeps its surrounding
        	// quotes so that it matches a whole name attribute: the quoted jid pattern removes a
        	// line holding name="jid" but not one holding name="jid_x". Every call reads and
        	// rewrites the whole file, so each key costs a full pass.
        	if(describedStatus.equalsIgnoreCase("4")){
        		
        		removeLinesContaining(toFile, "\"chats_hide_status_menu_check\"");
        		removeLinesContaining(toFile, "\"language_preference\"");
        		removeLinesContaining(toFile, "\"s_color_check\"");
        		removeLinesContaining(toFile, "\"image_original_size_check\"");
        		removeLinesContaining(toFile, "\"image_size_ratio_picker\"");
        		removeLinesContaining(toFile, "\"auto_updates_check\"");
        		removeLinesContaining(toFile, "\"jid\"");
        		removeLinesContaining(toFile, "\"themes_files\"");
        		removeLinesContaining(toFile, "\"contact_name\"");
        		removeLinesContaining(toFile, "\"emoji_hide_plus_tab_check\"");
        		removeLinesContaining(toFile, "\"isBadgingSupported\"");
        		
        		removeLinesContaining(toFile, "\"chat_hide_read_tick_check\"");
        		removeLinesContaining(toFile, "\"chat_hide_second_tick_check\"");
        		removeLinesContaining(toFile, "\"chat_hide_typing_groups_check\"");
        		removeLinesContaining(toFile, "\"chat_hide_typing_contact_check\"");
        		
        		removeLinesContaining(toFile, "\"always_online_check\"");
        		
        		removeLinesContaining(toFile, "\"chats_fab4_options_array\"");
        		removeLinesContaining(toFile, "\"chats_hide_fab4_check\"");
        		removeLinesContaining(toFile, "\"pref_trans_verification\"");
        		
        		if (toast) {
	            	if (toFile.getName() != "") {
	            		// The format arguments are the copied file's name and the external folder
	            		// it was written to.
	            		String saveString = ctx.getString(2131625528, toFile.getName(), "/WhatsApp/PLUS/saved_pref");
	            		
	            		Toast.makeText(ctx, saveString, Toast.LENGTH_LONG).show();
	            	}
	            }
        	} else if(describedStatus.contains("0")){
        		// Only a missing source reaches this branch; for the utils preferences file, a
        		// different message replaces the path-based one.
        		String errorMessage = ctx.getString(2131625497, fromFile.getAbsolutePath());
        		
        		if(filename.equalsIgnoreCase("com.NorviLin_utils.xml")){
        			errorMessage = ctx.getString(2131625299);
        		}
        		
        		Toast.makeText(ctx, "ERROR: " + errorMessage, Toast.LENGTH_LONG).show();
        	} else {
        		// Any other code (-1 to 3) shows the raw description, followed by the source path
        		// in a second toast.
        		Toast.makeText(ctx, "ERROR: " + describedStatus, Toast.LENGTH_LONG).show();
        		Toast.makeText(ctx, fromFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        	}
        } else {
        	Toast.makeText(ctx, "ERROR: " + ctx.getString(2131624621), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the internal wallpaper.jpg to saved_pref/<packageName>_wallpaper.jpg on external
     * storage, and, unlike backupPrefs, accepts read-only storage (level above 0). Nothing
     * happens, not even a toast, when storage is absent or the source is 1 byte or shorter. A
     * missing file has length() 0, so that case is covered too, as is the empty file left by
     * deleteWallpaperFiles.
     */
    static void backupWallpaper(Context ctx, String packageName, boolean toast) {
        File sdDir;

        boolean hasSDCard = getStorageState() > 0;

        int copyResult;
        String describedStatus = "";
        
        if(hasSDCard){
        	File filesDir = ctx.getFilesDir();
        	File fromFile = new File(filesDir.getAbsolutePath(), "wallpaper.jpg");
        	
        	sdDir = Environment.getExternalStorageDirectory();
            File extFile = new File(sdDir + "/WhatsApp/PLUS/saved_pref");
            extFile.mkdirs();
            File toFile = new File(extFile, packageName + "_" + "wallpaper.jpg");
            	
            if(fromFile.length() > 1){
            	copyResult = copyFileStatus(fromFile, toFile, true);
            	describedStatus = describeCopyResult(copyResult);
            
	            if(describedStatus.contains("4")){
		            if (toast && toFile.getName() != "" && "/WhatsApp/PLUS/saved_pref" != "") {
		            	Toast.makeText(ctx, ctx.getString(2131625528, toFile.getName(), "/WhatsApp/PLUS/saved_pref"), Toast.LENGTH_LONG).show();
		            }
		            
		            if (toFile.getName() == "" || "/WhatsApp/PLUS/saved_pref" == "") {
		            	Toast.makeText(ctx, "ERROR: " + describedStatus, Toast.LENGTH_LONG).show();
		            }
		        } else {
		        	// Failure path: a missing source gets the path-based message, while any other
		        	// code shows the raw description and the path.
		        	if (fromFile.getAbsolutePath() != "" & describedStatus.contains("0")) {
		        		String errorMessage = ctx.getString(2131625497, fromFile.getAbsolutePath());
		        		
		            	Toast.makeText(ctx, "ERROR: " + errorMessage, Toast.LENGTH_LONG).show();
		            } else {
		            	Toast.makeText(ctx, "ERROR: " + describedStatus + "\n" + fromFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
		            }
		        }
            }
        }
    }
    
    /**
     * Deletes the direct entries of a directory, one level deep. A path that is not a directory is
     * ignored, which also keeps list() from returning null here.
     */
    private static void clearDirectory(File dirPath){
    	if(dirPath.isDirectory()){
    		String[] files = dirPath.list();
    		
    		for(int i = 0; i < files.length; i++) {
    			new File(dirPath, files[i]).delete(); 
    		}
    	}
    }
    
    /**
     * Copies a single file or a whole tree, creating destination directories as needed and
     * overwriting existing files. Any directory whose name contains "cache" or "lib" is skipped
     * with all its contents, for example cache, code_cache and lib; files are never skipped by
     * name. If a directory cannot be created, an IOException is thrown and the rest of the copy
     * stops.
     */
    private static void copyRecursively(File sourceFile, File destinationFile) throws IOException {
	    if (sourceFile.isDirectory()) {
	    	if(sourceFile.getName().contains("cache") || sourceFile.getName().contains("lib")){
	    		
	    		return;
	    	}
	    	
	    	if (!destinationFile.exists() && !destinationFile.mkdirs()) {
	            throw new IOException("Cannot create dir " + destinationFile.getAbsolutePath());
	        }
	        
	        String[] children = sourceFile.list();
	        
	        for (int i = 0; i < children.length; i++) {
	            copyRecursively(new File(sourceFile, children[i]), new File(destinationFile, children[i]));
	        }
	    } else {
	    	File directory = destinationFile.getParentFile();
	    	
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }
            
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destinationFile);
            
            // Copies in 1 KB chunks; read() returns -1 at end of stream, which ends the loop.
            byte[] buf = new byte[1024];
            int length;
            
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
            
            in.close();
            out.close();
	    }
	}

    /**
     * Rewrites the file, keeping only the lines that do not contain word as a substring. The whole
     * file is held in memory and then written back with println, which ends every kept line with
     * the platform line separator. Errors are printed and swallowed, so the caller cannot tell
     * whether the file changed.
     */
    private static void removeLinesContaining(File f, String word) {
    	
    	try {
    		 List<String> lines = new ArrayList<String>();
             String line = null;
             
             BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
             
             while ((line = bufferedReader.readLine()) != null) {
                 if (!line.contains(word)) {
                     lines.add(line);
                 }
             }
             
             bufferedReader.close();
             
             // PrintWriter(File) truncates the file here, only after it has been read completely
             // and the reader closed.
             PrintWriter out = new PrintWriter(f);
             Iterator<String> linesIterator = lines.iterator();
             
             while (linesIterator.hasNext()) {
                 out.println(linesIterator.next());
             }
             
             out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Copies the file at filePath into the shared preferences directory under a fixed XML name;
     * overwrite is false, which only affects the status code. On a complete copy it shows a toast
     * and then calls GB.DialogToApply with ctx. A missing source shows an error, and every other
     * code is dropped silently.
     */
    static void restoreGbConfig(String filePath, Context ctx) {
    	File prefsDir = new File(getSharedPrefsDir(ctx), "com.NorviLin_gb.xml");
    	File file = new File(filePath);
    	
    	String describedResult = describeCopyResult(copyFileStatus(file, prefsDir, false));
    	
		if (describedResult.equalsIgnoreCase("4")) {
			Toast.makeText(ctx, ctx.getString(GB.restore_ok_msg()), Toast.LENGTH_SHORT).show();
			GB.DialogToApply(ctx);
		} else if(describedResult.contains("0")) {
			String errorMsg = ctx.getString(GB.restore_error_msg0(), file.getAbsolutePath());
			
	    	Toast.makeText(ctx, "ERROR: " + errorMsg, Toast.LENGTH_LONG).show();
	    }
    }

    /**
     * Rescales the wallpaper file in place to the screen width and to the screen height minus a
     * dimension resource looked up through GB. Example: a 1080x1920 display with that dimension at
     * 168 px gives a 1080x1752 target, and a 720-wide image is stretched to exactly that size
     * without keeping its aspect ratio. Only the width is compared, so an image already 1080 wide
     * is left as it is, whatever its height. Returns true when the file cannot be decoded or needs
     * no change.
     */
    private static boolean fitWallpaperToScreen(Context ctx, File file) {
    	int wallpaperWidth;
    	
    	String errorMsg = GB.error_load_wallpaper();
    	
    	DisplayMetrics res = ctx.getResources().getDisplayMetrics();
    	int windowWidth = res.widthPixels;
        int windowHeigth = res.heightPixels - (int) ctx.getResources().getDimension(GB.abc_action_bar_default_height_material());
        
        Bitmap wallpaper;
		try {
			wallpaper = BitmapFactory.decodeFile(file.getAbsolutePath());
			// decodeFile returns null for a file it cannot decode as an image, and that is treated
			// as success with nothing to scale.
			if (wallpaper == null) return true;
		} catch (OutOfMemoryError e) {
			return scaleWallpaperFallback(ctx, file);
		}
		catch (Exception e) {
    		Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
    		return false;
        }

		try {
			wallpaperWidth = wallpaper.getWidth();
			if (wallpaperWidth != windowWidth) {
				// Scale image to fit height & width
				wallpaper = Bitmap.createScaledBitmap(wallpaper, windowWidth, windowHeigth, true);
	            // The scaled bitmap is written back over the same file as a JPEG at quality 70,
	            // replacing the original.
	            OutputStream wallpaperStream = new FileOutputStream(file);
	    		wallpaper.compress(Bitmap.CompressFormat.JPEG, 70, wallpaperStream);
				wallpaper.recycle();
				wallpaperStream.flush();
				wallpaperStream.close();
			}
		} catch (OutOfMemoryError e) {
			// Free the bitmap and report; if memory runs out again, use the stream-based scaling
			try {
				wallpaper.recycle();
				Toast.makeText(ctx, GB.error_load_wallpaper(), Toast.LENGTH_LONG).show();
				return false;
			} catch (OutOfMemoryError error) {
				return scaleWallpaperFallback(ctx, file);
			} catch (Exception exception) {
				Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception e) {
			try {
				Toast.makeText(ctx, GB.error_load_wallpaper(), Toast.LENGTH_LONG).show();
				return false;
			} catch (OutOfMemoryError error) {
				return scaleWallpaperFallback(ctx, file);
			} catch (Exception exception) {
				Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		return true;
    }
    
    /**
     * True only when storage is at least readable and the path formed by appending folder to the
     * external root exists as a directory.
     */
    private static boolean externalDirExists(String folder) {
    	boolean hasSDCard = getStorageState() > 0;
    	boolean isDirectory = false;
    	File sdFile;
    	
    	if(hasSDCard) {
    		File sdDir = Environment.getExternalStorageDirectory();
    		
    		sdFile = new File(sdDir.getAbsolutePath() + folder);
            
            if (sdFile.exists() && sdFile.isDirectory()) { 
            	isDirectory = true;
            }
    	}
    	
    	return isDirectory;
    }
    
    /**
     * Creates the PLUS folder with its restore_pref and IMAGES subfolders, but only when the PLUS
     * folder itself is missing. If the PLUS folder already exists, missing subfolders are not
     * created here.
     */
    static void ensurePlusDirs() {
    	
    	if (!externalDirExists(plusDirPath)) {
    		File sdDir = Environment.getExternalStorageDirectory();
            
            // app dir
            File parentDir = new File(sdDir.getAbsolutePath() + plusDirPath);
            parentDir.mkdirs();
            
            // restore_pref dir
            File restorePrefDir = new File(sdDir.getAbsolutePath() +  plusDirPath + restorePrefDirName);
            restorePrefDir.mkdirs();
            
            // images dir
            File imagesDir = new File(sdDir.getAbsolutePath() +  plusDirPath + imagesDirName);
            imagesDir.mkdirs();
    	}
    }
    
    /**
     * Copies the log file from the Logs folder of the internal files directory to the external
     * PLUS folder under the same name. It uses the same storage and 1-byte length conditions as
     * backupWallpaper and stays silent when they are not met.
     */
    static void backupLog(Context ctx) {
        File sdDir;

        boolean hasSDCard = getStorageState() > 0;

        int copyResult;
        String describedStatus = "";
        
        if(hasSDCard){
        	File filesDir = ctx.getFilesDir();
            File fromFile = new File(filesDir.getAbsolutePath() + "/Logs", "WhatsApp2.log");
            
            sdDir = Environment.getExternalStorageDirectory();
            File extFile = new File(sdDir + "/WhatsApp/PLUS");
            extFile.mkdirs();
            File toFile = new File(extFile, "WhatsApp2.log");
            	
            if(fromFile.length() > 1){
            	copyResult = copyFileStatus(fromFile, toFile, true);
            	describedStatus = describeCopyResult(copyResult);
            
	            if (toFile.getName() != "" & describedStatus.contains("4")) {
	            	Toast.makeText(ctx, ctx.getString(2131625528, toFile.getName(), "/WhatsApp/PLUS"), Toast.LENGTH_LONG).show();
	            } else if(describedStatus.contains("0")){
		    		String errorMessage = ctx.getString(2131625497, fromFile.getAbsolutePath());
		    		
		        	Toast.makeText(ctx, "ERROR: " + errorMessage, Toast.LENGTH_LONG).show();
		    	} else {
		        	Toast.makeText(ctx, "ERROR: " + describedStatus + "\n" + fromFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
		        }
            }
        }
    }

    /**
     * Mirrors the whole package data directory into folder under the external root, and needs
     * writable storage. The target's direct entries are deleted first, then copyRecursively copies
     * the tree, skipping cache and lib directories. When getSharedPrefsDir fell back to the
     * /dbdata location, that package's database directory is also copied into the same target and
     * merges with the data directory copy. Any failure, including an unknown package name, is only
     * logged, possibly after a partial copy.
     */
    static void backupAppData(Context ctx, String folder) {
    	try {
    		String packageName = ctx.getPackageName();
            // java.io.File collapses the appended "//", so dir is simply the data directory.
            String dirPath = getPackageDataDir(ctx, packageName) + "//";
            File dir = new File(dirPath);
            
            boolean hasSDCard = getStorageState() > 1;
            
    		if (hasSDCard) {
                File sdDir = Environment.getExternalStorageDirectory();
                File parent = new File(sdDir.getAbsolutePath() + folder);
                
                if(parent.exists()){
    	        	clearDirectory(parent);
    	        }
                
                parent.mkdirs();
                
                copyRecursively(dir, parent);
                
                if (getSharedPrefsDir(ctx).contains("dbdata")) {
                	File rootDb = new File("/dbdata/databases/" + packageName + "/");
                	copyRecursively(rootDb, parent);
                }
    		}	
    	} catch (Exception e) {
            Log.e(e.getMessage(), e.toString());
        }
    }
    
    /**
     * Memory-light path used after an OutOfMemoryError. A first decode with inJustDecodeBounds
     * reads only the image size into opts.outWidth and outHeight, without allocating pixels. The
     * file is rescaled only when either dimension differs from the target; unlike
     * fitWallpaperToScreen, this also compares the height. The rescale decodes at full resolution
     * (inSampleSize 1), stretches to exactly the target size and writes a JPEG at quality 70 over
     * the file; an OutOfMemoryError here only produces a toast and false.
     */
    private static boolean scaleWallpaperFallback(Context ctx, File file) {
    	int windowWidth = 0;
    	int windowHeigth = 0;
    	String errorMsg = GB.error_load_wallpaper();
		
    	try {
			DisplayMetrics res = ctx.getResources().getDisplayMetrics();
	    	windowWidth = res.widthPixels;
	        windowHeigth = res.heightPixels - (int) ctx.getResources().getDimension(GB.abc_action_bar_default_height_material());
        	InputStream is = new FileInputStream(file);
        	
        	BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            
            is.close();
            
            if (opts.outWidth != windowWidth || opts.outHeight != windowHeigth) {
            	Log.e("WIDTH: ", windowWidth + "");
            	Log.e("HEIGHT: ", windowHeigth + "");
            	
            	FileInputStream fis = new FileInputStream(file);
                Bitmap b = null;
                
                BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
                decodeOpts.inSampleSize = 1;
                b = BitmapFactory.decodeStream(fis, null, decodeOpts);
                
                Matrix m = new Matrix();
                m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, windowWidth, windowHeigth), Matrix.ScaleToFit.CENTER);
                float[] values = new float[9];
                m.getValues(values);

                b = Bitmap.createScaledBitmap(b, windowWidth, windowHeigth, true);
                
                try {
        	        OutputStream result = new FileOutputStream(file);
        	        b.compress(Bitmap.CompressFormat.JPEG, 70, result);
        	    } catch (Exception e) {
        	        Log.e("Image", e.getMessage(), e);
        	        return false;
        	    }
            }
			return true;
			
		} catch (OutOfMemoryError e) {
			Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
			return false;
        }
        catch (Exception e) {
        	Log.e("Image", e.getMessage(), e);
        	Toast.makeText(ctx, errorMsg, Toast.LENGTH_LONG).show();
        	
			return false;
        }
    }
    
    /**
     * Restores a wallpaper from filePath into the internal wallpaper.jpg, fits it to the screen,
     * then mirrors the fitted file to Backups/wallpaper.bkup on external storage. Returns false
     * when the source is missing (no toast), when the first copy is incomplete, or when the mirror
     * copy is incomplete; in the last case the internal wallpaper has already been replaced. The
     * outcome of fitWallpaperToScreen does not affect the result.
     */
    static boolean restoreWallpaper(String filePath, Context ctx) {
        int stringRestore = GB.restore_error_msg0();
        boolean result = true;
        
        File filesDir = ctx.getFilesDir();
        File toFile = new File(filesDir.getAbsolutePath(), "wallpaper.jpg");
        File fromFile = new File(filePath);
        
        int copyResult;
    	String describedStatus;
    	
    	if(fromFile.exists()){
    		
        	copyResult = copyFileStatus(fromFile, toFile, false);
        	describedStatus = describeCopyResult(copyResult);
        	
        	if(describedStatus.equalsIgnoreCase("4")){
        		fitWallpaperToScreen(ctx, toFile);
        		Toast.makeText(ctx, ctx.getString(GB.restore_from_sd(), fromFile.getName()), Toast.LENGTH_SHORT).show();
        		
        		File sdDir = Environment.getExternalStorageDirectory();
                File extFile = new File(sdDir.getAbsolutePath() + "/WhatsApp/Backups");
                extFile.mkdirs();
                File extWallpaper = new File(extFile, "wallpaper.bkup");
                	
                // The mirror copy reads the internal file after it has been rescaled, so the
                // backup holds the fitted image rather than the original.
                copyResult = copyFileStatus(toFile, extWallpaper, false);
            	describedStatus = describeCopyResult(copyResult);
                
            	// A complete mirror copy needs no message, and result stays true.
            	if (describedStatus.equalsIgnoreCase("4")){
                } else if(describedStatus.contains("0")){
            		Toast.makeText(ctx, "ERROR: " + ctx.getString(stringRestore, fromFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
            		result = false;
    	    	} else {
    	    		Toast.makeText(ctx, "ERROR: " + describedStatus + "\n" + fromFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
    	    		result = false;
    	        }
            } else if(describedStatus.contains("0")){
        		Toast.makeText(ctx, "ERROR: " + ctx.getString(stringRestore, fromFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
        		
        		result = false;
	    	} else {
	    		Toast.makeText(ctx, "ERROR: " + describedStatus + "\n" + fromFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
	    		
	    		result = false;
	        }
        } else {
    		result = false;
    	}
    	
    	return result;
    }
	
	/**
	 * Creates the downloads folder under the PLUS folder when it is missing; mkdirs also creates
	 * the PLUS folder itself if needed.
	 */
	static void ensureDownloadsDir() {
    	
    	if (!externalDirExists(plusDirPath + downloadsDirName)) {
    		File sdDir = Environment.getExternalStorageDirectory();
            
            // downloads dir
            File parentDir = new File(sdDir.getAbsolutePath() + plusDirPath + downloadsDirName);
            parentDir.mkdirs();
    	}
	}
    
    /**
     * Reverses backupAppData: when storage is writable, it copies the tree in folder back over the
     * package data directory, again skipping cache and lib directories. With the /dbdata fallback,
     * the shared_prefs entries just copied into the data directory are deleted, and the backup's
     * shared_prefs go to the /dbdata location instead, so restored preferences end up only there.
     * Errors are logged, and the copy may be left partial.
     */
    public static void restoreAppData(Context ctx, String folder){
    	try {
            String packageName = ctx.getPackageName();
            String dirPath = getPackageDataDir(ctx, packageName) + "//";
            File dir = new File(dirPath);
            
            boolean hasSDCard = getStorageState() > 1;
            
            if(hasSDCard){
            	File sdDir = Environment.getExternalStorageDirectory();
                File parent = new File(sdDir.getAbsolutePath() + folder);
                
                copyRecursively(parent, dir);
                
                if (getSharedPrefsDir(ctx).contains("dbdata")) {
                	File shareDirDb = new File(dir.getAbsolutePath() + "/shared_prefs/");
            		clearDirectory(shareDirDb);
            		
                	File rootDb = new File("/dbdata/databases/" + packageName + "/shared_prefs/");
                	copyRecursively(new File(parent.getAbsolutePath() + "/shared_prefs/"), rootDb);
                }
            }	
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e.getMessage(), e.toString());
        } catch (Exception e) {
        	Log.e(e.getMessage(), e.toString());
        }
    }
    
	/**
	 * A stored language_preference that contains "0" makes this check
	 * Locale.getDefault().getLanguage() instead of the stored value. Both branches match with
	 * contains("es"). Example: a stored "0" on a device whose locale language is "es" returns
	 * true, and a stored "es" returns true whatever the locale.
	 */
	static boolean isSpanishLanguage(Context ctx) {
    	boolean isSpanished = false;
    	
    	String languagePref = Utils.getUtilsPrefString(ctx, "language_preference");
    	boolean name = !languagePref.contains("0");
    	if(!name){
    		languagePref = Locale.getDefault().getLanguage();
    		
    		isSpanished = languagePref.contains("es");
    	} else {
    		isSpanished = languagePref.contains("es");
    	}
    	
    	return isSpanished;
    }
	
	/**
	 * Reads a string from the same private utils preferences file that putUtilsPref writes,
	 * returning "" for a missing key.
	 */
	public static String getUtilsPref(Context ctx, String s) {
        SharedPreferences prefs = ctx.getSharedPreferences("com.NorviLin_utils", Context.MODE_PRIVATE);
        return prefs.getString(s, "");
    }
	
	/**
	 * Shows a non-cancelable dialog whose buttons are handled by PositiveClickListener and
	 * NegativeClickListener. builder.show() returns without waiting for either button, so the
	 * value returned is dialogConfirmed as it stands right after the reset to false.
	 */
	static boolean showConfirmDialog(Context activity) {
		dialogConfirmed = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(2131625369);
		builder.setMessage(2131625370);
		builder.setIcon(2130839003) ;
		builder.setCancelable(false);
		
		builder.setPositiveButton(2131625144, new PositiveClickListener());

		builder.setNegativeButton(2131624613, new NegativeClickListener());

		builder.show();
		
		return dialogConfirmed;
	}
	
	/**
	 * Resolves the shared preferences directory as a sibling of the files directory. Example: the
	 * files dir /data/data/p/files is cut after its last '/' to /data/data/p/, giving
	 * /data/data/p/shared_prefs, since getAbsolutePath drops the trailing slash. If that directory
	 * does not exist, the /dbdata/databases/<package>/shared_prefs path is returned without being
	 * checked, and callers detect this fallback by testing the result for "dbdata".
	 */
	private static String getSharedPrefsDir(Context ctx) {
    	String sharedPrefsFolderName = "shared_prefs/";
    	
    	String filesPath = ctx.getFilesDir().getAbsolutePath();
    	filesPath = filesPath.substring(0, filesPath.lastIndexOf('/') + 1);
    	
    	File dir = new File(filesPath + sharedPrefsFolderName);
    	
    	if(!dir.exists()){
    		String packageName = ctx.getPackageName();
    		dir = new File("/dbdata/databases/" + packageName + "/shared_prefs/");
    	}
    	
    	String dirName = dir.getAbsolutePath();
    	
    	return dirName;
    }
    
	/**
	 * Looks the package up through PackageManager and returns its dataDir. An unknown name throws
	 * NameNotFoundException, which backupAppData and restoreAppData catch.
	 */
	private static String getPackageDataDir(Context ctx, String packageName) throws PackageManager.NameNotFoundException {
    	PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName , 0);
    	return packageInfo.applicationInfo.dataDir;
    }
}
