package it.evtevik.classes;

import android.util.Log;

import it.evtevik.library.CommonFunctions;
import it.evtevik.library.ResultListParser;

import java.io.File;
import java.util.ArrayList;

public class User {

    private String email;
    private ArrayList<ResultList> downloaded;
    private String plistPath;
    private String plistUrl;
    private static final String TAG = User.class.getSimpleName();
    /** Not final, so a setting can point it at another host. */
    public static String prefixPlistUrl = "http://files.example/utenti/";

    public void setEmail(String user){
        email = user;
        plistUrl = prefixPlistUrl + user + ".plist";
        plistPath = new File(CommonFunctions.getLionsDirectory(), user + ".plist").getAbsolutePath();
    }

    /**
     * A missing or unparsable file gives an empty list instead of null. getDownloaded returns null
     * only before the first call.
     */
    public void setDownloaded(){
        downloadPlist();
        try {
            downloaded = ResultListParser.retrieveUserDownload(CommonFunctions.getStringFromFile(new File(plistPath)));
        } catch (Exception e) {
            Log.d(TAG, "User setDownloaded" + "creating void user downloaded array");
            downloaded = new ArrayList<ResultList>();
        }
    }

    /**
     * Downloads plistUrl into plistPath, on the calling thread; on failure the old file, if any,
     * stays.
     */
    private void downloadPlist() {
        // A null result means the download succeeded; any other value is the error text, which is
        // logged.
        String error = new ResultList.DownloadTask().doInBackground(plistUrl, plistPath);
        if (error != null)
            Log.e(TAG, "User downloadPlist " + error);
    }

    public ArrayList<ResultList> getDownloaded() {
        return downloaded;
    }

    private boolean checkKeyValue(String key, String value) {
        if (key.equals(value)) return true;
        else return false;
    }

}
