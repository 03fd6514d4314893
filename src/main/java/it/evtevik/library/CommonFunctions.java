/*
 * Static storage and file helpers built around one Context stored by setContext. Every directory
 * method goes through getFilesDir, which needs that context, so setContext must run first. The
 * helpers choose the internal or external files area and place lionsDirectory and its subfolders
 * under it, creating each folder on demand. They also copy, move and recursively delete files,
 * read streams and JSON, and count substrings.
 */
package it.evtevik.library;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonFunctions {
	
	private static final String TAG = CommonFunctions.class.getSimpleName();

	/**
	 * Null until setContext is called. Directory methods dereference it and fail with
	 * NullPointerException before then.
	 */
	private static Context instance;

    public static void setContext(Context context){
		instance = context;
	}

	public static Context getContext(){
		return instance;
	}

	public static boolean isExternalStorageWritable() {

		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	public static long getPathDirectorySize() {

		StatFs stat = new StatFs(getFilesDir().getPath());
		// Multiplies free blocks by block size to get free bytes on the volume. The cast to long
		// before multiplying keeps large volumes from overflowing int; for example, 1,000,000
		// blocks of 4096 bytes is 4,096,000,000.
		long bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		return bytesAvailable;
	}

	private static File getFilesDir() {

		File filesDir = getContext().getFilesDir();
		// External storage is used only when it is mounted and not emulated. In every other case
		// the internal files directory is kept.
		if (isExternalStorageWritable()) {
			Log.i(TAG, "lionsDirectory will be an ExternalStorageDirectory");
			if (Environment.isExternalStorageEmulated()) {
			/*
				la memoria esterna è emulata, quindi stocchiamo comunque
				i libri nella memoria interna
			*/
				filesDir = getContext().getFilesDir();
			} else {
				filesDir = getContext().getExternalFilesDir(Environment.DIRECTORY_AUDIOBOOKS);
			}
		}
		return filesDir;
	}

	public static File getLionsDirectory() {

		try {
			File folderDirectory = new File(getFilesDir(), "lionsDirectory");
			// The result of mkdirs is ignored. Null comes back only if an exception is thrown.
			if (!folderDirectory.exists()) {
				Log.i(TAG, "lionsDirectorylionsDirectory is being created");
				folderDirectory.mkdirs();
			}

			return folderDirectory;
		}catch(Exception e) {
			Log.e(TAG, "lionsDirectory creating" + e.getMessage());
			return null;
		}
	}

	public static File getLionsDirectory(String name) {

		try {
			// A subfolder of lionsDirectory, created if absent. It relies on the parameterless
			// overload, so it fails the same way when that returns null.
			File folderDirectory = new File(getLionsDirectory(), name);
			if (!folderDirectory.exists()) {
				folderDirectory.mkdirs();
			}
			Log.i(TAG, "getLionsDirectory " + name + " "+ folderDirectory.getAbsolutePath());

			return folderDirectory;
		} catch(Exception e){
			Log.e(TAG, "lionsDirectory "+name+"  creating" + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the <code>file</code>'s <code>json</code>
	 * @return  lionsDirectory/json
	 */
	public static File getLionsDirectoryJson(){

		return getLionsDirectory("json");
	}

	/**
	 * Returns the <code>file</code>'s <code>unzipped</code>
	 * @return lionsDirectory/unzipped
	 */
	public static File getLionsDirectoryUnzipped(){

		return getLionsDirectory("unzipped");
	}	

	/**
	 * Returns the <code>file</code>'s <code>bookmarks</code>
	 * @return lionsDirectory/bookmarks
	 */
	public static File getLionsDirectoryBookmarks(){

		return getLionsDirectory("bookmarks");
	}

	/**
	 * Returns the <code>file</code>'s <code>plist</code>
	 * @return lionsDirectory/plist
	 */
	public static File getLionsDirectoryPlist(){

		return getLionsDirectory("plist");
	}

	public static void deleteRecursive(File fileOrDirectory){

		Log.d(TAG, "deleteRecursive" + fileOrDirectory.getAbsolutePath());
		// Children are removed first because a directory must be empty before File.delete can
		// remove it.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}
	
	public static void deleteLionsDirectoriesRecursive(){

		// These getters create each folder if it is missing. Deleting the root first already
		// removes the three subfolders inside it, so the later calls find nothing left.
		File folderDirectory = getLionsDirectory();
		File unzippedDirectory = getLionsDirectoryUnzipped();
		File bookmarksDirectory = getLionsDirectoryBookmarks();
		File jsonDirectory = getLionsDirectoryJson();
		try{
			deleteRecursive(folderDirectory);
			Log.d(TAG, "deleteLionsDirectoriesRecursive" + folderDirectory.getAbsolutePath());
			deleteRecursive(unzippedDirectory);
			Log.d(TAG, "deleteLionsDirectoriesRecursive" + unzippedDirectory.getAbsolutePath());
			deleteRecursive(bookmarksDirectory);
			Log.d(TAG, "deleteLionsDirectoriesRecursive" + bookmarksDirectory.getAbsolutePath());
			deleteRecursive(jsonDirectory);
			Log.d(TAG, "deleteLionsDirectoriesRecursive" + jsonDirectory.getAbsolutePath());
		} catch (Exception e){
			Log.e(TAG, "deleteLionsDirectoriesRecursiveerror deleting LionsDirectories paths");
		}
	}

	public static JSONArray readJSONArray(String jsonString){

		JSONArray result = null;
		try{
			// Malformed JSON is logged together with its input, and the method returns null.
			result = new JSONArray(jsonString);
		} catch (JSONException e){
			Log.e("Common: Error read JSON", jsonString + " " + e.getMessage());
		}

		return result;
	}

	public static String convertStreamToString(InputStream is) throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line;
		// A "\n" is appended after every line, so "\r\n" endings become "\n" and the result always
		// ends with a newline: "a\nb" comes back as "a\nb\n". The stream is not closed here.
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}

		return sb.toString();
	}

	public static String getStringFromFile (File file) throws Exception {

		FileInputStream fileInputStream = new FileInputStream(file);
		try {
			return convertStreamToString(fileInputStream);
		} finally {
			//Make sure you close all streams.
			fileInputStream.close();
		}
	}
	
	public static int countMatches(String bigString, String smallString){
		
		// An empty needle returns 0. indexOf would match an empty string at every position, so the
		// loop would never end.
		if(bigString == null || smallString == null || smallString.isEmpty()){
			return 0;
		} else {
			int this_pos, last_pos = 0, counter = 0;
			while((this_pos = bigString.indexOf(smallString, last_pos)) != -1){
				// The search resumes after the end of each match, so matches never overlap: "aaaa"
				// with "aa" counts 2.
				last_pos = this_pos + smallString.length();
				++counter; 
			}
			return counter;
		}
	}

	/**
	 * Merges into dst. Existing folders are reused, and same-named files are overwritten because
	 * the output stream truncates them. Each source file is copied and then deleted, and each
	 * source directory is deleted after its contents have moved.
	 */
	public static void moveMergeDirectory(File src, File dst) throws IOException {

		if (src.isDirectory()) {
			// If directory is destination folder does not exist, create it
			if (!dst.exists()) {
				if (!dst.mkdirs()) {
					throw new IOException("Cannot create dir " + dst.getAbsolutePath());
				}
			}

			// Move all directory contents
			for (String file : src.list()) {
				moveMergeDirectory(new File(src, file), new File(dst, file));
			}
			// Delete the source directory
			src.delete();

		} else {
			// If file parent dir destination not exists, create it
			File parent = dst.getParentFile();
			if (parent != null) {
				if (!parent.exists()) {
					if (!parent.mkdirs()) {
						throw new IOException("Cannot create dir " + parent.getAbsolutePath());
					}
				}
			}

			// Copy the source file content in the destination file and delete it
			copyFile(src, dst);
			src.delete();
		}
	}

	public static void copyFile (File sourceFile, File destFile) throws IOException {

		FileChannel source = null;
		FileChannel destination = null;

		FileInputStream in = new FileInputStream(sourceFile);
		FileOutputStream out;
		try {
			out = new FileOutputStream(destFile);
		} catch (IOException e) {
			in.close();
			throw e;
		}

		source = in.getChannel();
		destination = out.getChannel();
		try {
			// Copies from offset 0 the whole length the source has at this moment, with one
			// transferTo call.
			source.transferTo(0, source.size(), destination);
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}
}
