/*
 * Keeps local records of downloaded books and answers queries about them. saveDownloadedList
 * writes one JSON record per archive into the JSON directory, and canDownload and
 * getFilterFromDownloadedList read every such file back, either to count this month's and this
 * year's downloads or to build filtered ResultList entries. Bookmarks for a numeric id live in a
 * separate JSON array file: saveBookmark appends to it, deleteBookmark rewrites it without the
 * matching filename, and getBookmarks and getBookmark read it. Chapter lists come from the mp3 and
 * m4a files in the numbered unzipped folder, and checkUnzipFolder uses them to decide whether an
 * unzipped course is usable. DownloadTask streams a URL to a file on a worker thread, and
 * deleteLibro removes every file kept under one link.
 */
package it.evtevik.classes;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import it.evtevik.library.CommonFunctions;
import it.evtevik.library.ResultListParser;
import it.evtevik.library.UnzipUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * An instance carries one book's display fields as read from a download record. equals and
 * hashCode look only at titolo, autore and lingua, so two records that differ just in subcategory
 * or link compare equal.
 */
public class ResultList {
    private String titolo = null;
    private String descrizione = null;
    private String autore = null;

    private String categoria = null;
    private String sottocategoria = null;

    private String lingua = null;
    /**
     * Set from the record file's name without .json. The unzip check parses it as the numeric
     * course code, and deleteLibro uses it to name the zip, the unzipped folder, the bookmark file
     * and the record file.
     */
    private String link = null;

    private static final String TAG = "ResultList";

    public ResultList() {

    }

    /**
     * Overwrites name.json with a one-element array holding the record, where name is filename
     * with every ".zip" removed; for example, 12.zip gives 12.json. The array must have at least
     * seven entries in the order getPlistParams builds them. A shorter array throws
     * ArrayIndexOutOfBoundsException before any file is opened, and that exception is only logged.
     */
    public static void saveDownloadedList(String[] downloadedFromPlistLibro, String filename) {
        JSONArray records = new JSONArray();
        FileWriter fileWriter;
        String _filename = filename;
        _filename = _filename.replace(".zip", "");

        try {
            JSONObject record = new JSONObject();
            record.put("titolo", downloadedFromPlistLibro[0]);
            record.put("autore", downloadedFromPlistLibro[1]);
            record.put("sottocategoria", downloadedFromPlistLibro[2]);
            record.put("lingua", downloadedFromPlistLibro[3]);
            record.put("gratis", downloadedFromPlistLibro[4]);
            // Calendar.MONTH counts from 0, so one is added and the month is stored as unpadded
            // text; March gives "3". canDownload builds its strings the same way and compares them
            // exactly, so both places must keep this format.
            Calendar cal = Calendar.getInstance();
            String year = "" + cal.get(Calendar.YEAR);
            String month = "" + (cal.get(Calendar.MONTH) + 1);
            record.put("registered_user", downloadedFromPlistLibro[5]);
            record.put("email", downloadedFromPlistLibro[6]);
            record.put("month", month);
            record.put("year", year);
            records.add(record);

            File f = new File(CommonFunctions.getLionsDirectoryJson(), _filename + ".json");
            // The false flag truncates the file, so downloading the same archive again replaces
            // its record instead of adding a second one.
            fileWriter = new FileWriter(f, false);
            fileWriter.write(records.toJSONString());
            fileWriter.flush();
            fileWriter.close();

            Log.d(TAG,"saveDownloadedList JSON writed" + f);
            Log.d(TAG,"saveDownloadedList JSON data writed" + record.toString());

        } catch (IOException e) {
            Log.e(TAG,"ResultList IOException" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG,"ResultList Exception" + e.getMessage());
        }
    }

    /**
     * The library name selects the plist file; for example, "shop" maps to shop.plist in the plist
     * directory. ResultListParser does the matching of id_object.
     */
    public static boolean isAlreadyPurchased(String id_object, String library) {
        return ResultListParser.isContainsInPlist(id_object, ResultList.getPlistFile(library));
    }

    private static String getPlistFile(String library) {
        return new File(CommonFunctions.getLionsDirectoryPlist(), library + ".plist").getAbsolutePath();
    }

    /**
     * Users whose flag is anything other than 1 skip the file scan and are never limited. For
     * registered users, every .json record in the JSON directory is read. Its year and month
     * strings are compared with today's, and the month count grows only inside a year match. A
     * file that cannot be read, or a record without these keys, stops counting for the rest of
     * that file, but the scan goes on with the next file.
     */
    public static boolean canDownload(int registered_user, String email) {
        Calendar cal = Calendar.getInstance();
        String year = "" + cal.get(Calendar.YEAR);
        String month = "" + (cal.get(Calendar.MONTH) + 1);

        int downloades_month = 0;
        int downloades_year = 0;
        if (registered_user == 1) {
            JSONParser parser = new JSONParser();
            for (final File fileEntry : ResultList.getListFiles(CommonFunctions.getLionsDirectoryJson(), "json")) {

                org.json.JSONArray records = null;
                try {
                    String jsonString = CommonFunctions.getStringFromFile(fileEntry);
                    records = CommonFunctions.readJSONArray(jsonString);
                } catch (Exception e1) {
                    Log.e(TAG, "ResultList canDownload readJSONObject" + e1.getMessage());
                }

                try {
                    // If reading the file failed, records is null. The exception thrown here is
                    // caught below, so that file is skipped and the counting goes on.
                    for (int i = 0; i < records.length(); i++) {
                        org.json.JSONObject item = records.getJSONObject(i);

                        if (item.getString("year").equals(year)) {
                            if (item.getString("month").equals(month)) {
                                downloades_month++;
                            }
                            downloades_year++;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ResultList canDownload readJSONObject loop" + e.getMessage());
                }
            }

        }

        boolean canDownload = true;
        // Both limits must be reached together. For example, 12 this month and 80 this year blocks
        // the download, while 9 this month and 200 this year still allows it.
        if (registered_user == 1 && (downloades_month >= 10 && downloades_year >= 80)) canDownload = false;

        return canDownload;
    }

    /**
     * Each English key falls back to its Italian counterpart, and when neither is present that
     * slot is null.
     */
    public static String[] getPlistParams(Bundle b, String filename) {
        // The array order is the order saveDownloadedList reads. Index 4 is always "0". A missing
        // registered_user key gives "0", because getInt defaults to 0. The free catalog's bundle
        // names the same fields titolo, autore, materia and lingua.
        return new String[]{
                b.getString("title", b.getString("titolo")),
                b.getString("author", b.getString("autore")),
                b.getString("subcategory", b.getString("materia")),
                b.getString("language", b.getString("lingua")),
                "0",
                String.valueOf(b.getInt("registered_user")),
                filename,
        };
    }

    /**
     * A later match overwrites ret, so the length of the last matching entry wins; for example,
     * entries for a.mp3 with lengths 100 and then 250 give 250. The result is -1 when there is no
     * file, no match, or a failure such as a non-numeric length.
     */
    public static int getBookmark(int idplist, String filename) {
        int ret = -1;
        try {
            ArrayList<Map<String, String>> lista = ResultList.getBookmarks(idplist);
            if (lista != null) {
                for (Map<String, String> m : lista) {
                    if (m.get("filename").equals(filename)) {
                        ret = Integer.parseInt(m.get("length"));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ResultList getBookmark" + e.getMessage());
        }
        return ret;
    }

    /**
     * Returns null when the bookmark file does not exist, or when reading fails before the list is
     * created. A failure inside the loop returns the entries built up to that point. Only filename
     * and length are copied from each entry, so the stored position is not exposed here.
     */
    public static ArrayList<Map<String, String>> getBookmarks(int idplist) {
        ArrayList<Map<String, String>> bookmarks = null;
        File f = getBookmarksFile(idplist);
        try {
            if (f.exists()) {
                org.json.JSONArray entries = null;
                String jsonString = CommonFunctions.getStringFromFile(f);
                entries = CommonFunctions.readJSONArray(jsonString);

                bookmarks = new ArrayList<Map<String, String>>(entries.length());

                for (int i = 0; i < entries.length(); i++) {
                    org.json.JSONObject item = entries.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("filename", item.getString("filename"));
                    map.put("length", item.getString("length"));

                    bookmarks.add(map);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "ResultList getBookmarks" + e.getMessage());
        }
        return bookmarks;
    }

    /**
     * The file is named after the numeric id; id 7 gives 7.json in the bookmarks directory.
     * deleteLibro builds the same path from the link.
     */
    public static File getBookmarksFile(int idplist) {
        return new File(CommonFunctions.getLionsDirectoryBookmarks(), idplist + ".json");
    }

    /**
     * Rewrites the whole file as the existing entries followed by one new entry, with values[0],
     * values[1] and values[2] stored as filename, position and length. Old entries are never
     * replaced, so saving twice for one filename leaves two entries, and getBookmark then reports
     * the later one. A values array shorter than three throws before the write, which leaves the
     * file as it was.
     */
    public static void saveBookmark(String[] values, int idplist) {
        FileWriter fileWriter;
        File f = getBookmarksFile(idplist);
        org.json.JSONArray entries = new org.json.JSONArray();
        org.json.JSONArray saved = null;

        if (f.exists()) {
            try {
                String jsonString = CommonFunctions.getStringFromFile(f);
                saved = CommonFunctions.readJSONArray(jsonString);
            } catch (Exception e1) {
                Log.e(TAG, "ResultList deleteBookmark readJSONObject" + e1.getMessage());
            }
        }

        try {

            if (f.exists()) {
                // If the existing file could not be read, saved is null. The exception skips the
                // write, so the old file is left unchanged.
                for (int i = 0; i < saved.length(); i++) {
                    org.json.JSONObject entry = saved.getJSONObject(i);
                    entries.put(entry);
                }
            }

            org.json.JSONObject entry = new org.json.JSONObject();
            entry.put("filename", values[0]);
            entry.put("position", values[1]);
            entry.put("length", values[2]);


            entries.put(entry);

            fileWriter = new FileWriter(f.getAbsolutePath(), false);
            fileWriter.write(entries.toString());
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {
            Log.e(TAG, "ResultList IOException" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "ResultList Exception" + e.getMessage());
        }
    }

    /**
     * Only values[0] is used, as the filename to drop. The remaining entries are written back,
     * which can leave an empty array. An entry without a filename key throws, and the file is then
     * not rewritten.
     */
    public static void deleteBookmark(String[] values, int idplist) {
        FileWriter fileWriter;
        File f = getBookmarksFile(idplist);
        org.json.JSONArray saved = null;
        org.json.JSONArray entries = new org.json.JSONArray();

        try {
            String jsonString = CommonFunctions.getStringFromFile(f);
            saved = CommonFunctions.readJSONArray(jsonString);
        } catch (Exception e1) {
            Log.e(TAG, "ResultList deleteBookmark readJSONObject" + e1.getMessage());
        }

        try {
            // If the file is missing or unreadable, saved is null and the write is skipped, so no
            // empty file is created. Every entry whose filename equals values[0] is removed.
            for (int i = 0; i < saved.length(); i++) {
                org.json.JSONObject entry = saved.getJSONObject(i);

                if (!entry.getString("filename").equals(values[0])) {
                    entries.put(entry);
                }
            }

            fileWriter = new FileWriter(f.getAbsolutePath(), false);
            fileWriter.write(entries.toString());
            fileWriter.flush();
            fileWriter.close();

        } catch (IOException e) {
            Log.e(TAG, "ResultList IOException" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "ResultList Exception" + e.getMessage());
        }
    }

    /**
     * Reads every record file in the JSON directory and keeps the records whose campo value
     * contains filtro as a substring. A record is added only when checkUnzipped is true and its
     * link parses as an int whose course passes checkUnzipFolder. A read failure or a missing key
     * ends processing of that file only.
     */
    public static ArrayList<ResultList> getFilterFromDownloadedList(String campo, String filtro, boolean unique, boolean checkUnzipped) {
        // The archive screens call the subject "materia"; the records store it as "sottocategoria".
        if (campo.equals("materia"))
            campo = "sottocategoria";
        ArrayList<ResultList> listaArchivio = new ArrayList<ResultList>();

        ResultList resultlist;
        List<File> files = ResultList.getListFiles(CommonFunctions.getLionsDirectoryJson(), "json");
        ArrayList<String> key = new ArrayList<String>();

        // getListFiles returns the files sorted by name, so when duplicates are removed, the first
        // file in that order supplies the entry for each key.
        for (final File fileEntry : files) {

            Log.d(TAG, "getFilterFromDownloadedList" + fileEntry.toString());
            org.json.JSONArray records = null;

            try {
                String jsonString = CommonFunctions.getStringFromFile(fileEntry);
                records = CommonFunctions.readJSONArray(jsonString);

            } catch (Exception e1) {
                Log.e(TAG, "ResultList FilterFromDownloadedList readJSONObject" + e1.getMessage());
            }

            try {
                for (int i = 0; i < records.length(); i++) {

                    org.json.JSONObject objArchivio = records.getJSONObject(i);

                    Log.i(TAG, "obj archivio obj" + objArchivio.toString());

                    if (objArchivio.getString(campo).contains(filtro) || filtro.equals(null)) {

                        resultlist = new ResultList();

                        resultlist.setTitolo(objArchivio.getString("titolo"));
                        resultlist.setAutore(objArchivio.getString("autore"));
                        resultlist.setLingua(objArchivio.getString("lingua"));
                        resultlist.setSottocategoria(objArchivio.getString("sottocategoria"));
                        // The link is the record file's base name; 12.json gives "12", which is
                        // the course code parsed below.
                        resultlist.setLink(fileEntry.getName().replace(".json", ""));


                        boolean courseIsDecompressed;
                        if (checkUnzipped) {
                            try {
                                // A non-numeric link throws NumberFormatException here, and an
                                // exception from checkUnzipFolder lands in the same catch, which
                                // skips only this record.
                                int courseToCheck = Integer.parseInt(resultlist.getLink());
                                courseIsDecompressed = checkUnzipFolder(courseToCheck);
                                if (true == courseIsDecompressed) { //if the course has already been decompressed

                                    // when not unique, keep only one entry per distinct value of campo
                                    if (unique == false) {

                                        // key collects the values already taken. With campo
                                        // "autore", two books by one author give a single entry,
                                        // the one found first. A campo other than these four names
                                        // adds nothing in this branch.
                                        if (!key.contains(resultlist.getTitolo()) && campo.equals("titolo")) {
                                            listaArchivio.add(resultlist);
                                            key.add(resultlist.getTitolo());
                                        } else if (!key.contains(resultlist.getAutore()) && campo.equals("autore")) {
                                            listaArchivio.add(resultlist);
                                            key.add(resultlist.getAutore());
                                        } else if (!key.contains(resultlist.getSottocategoria()) && campo.equals("sottocategoria")) {
                                            listaArchivio.add(resultlist);
                                            key.add(resultlist.getSottocategoria());
                                        } else if (!key.contains(resultlist.getLingua()) && campo.equals("lingua")) {
                                            listaArchivio.add(resultlist);
                                            key.add(resultlist.getLingua());
                                        }
                                    } else {
                                        // In unique mode, every matching decompressed course is
                                        // added, including ones with a repeated title.
                                        listaArchivio.add(resultlist);
                                        key.add(resultlist.getTitolo());
                                    }


                                }
                            } catch (Exception e) {
                                Log.e(TAG, "ResultList.getFilterFromDownloadedList checkUnzipFolder" + e.getMessage());
                            }
                        }


                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "ResultList FilterFromDownloadedList contains" + e.getMessage());
            }
        }

        return listaArchivio;
    }

    /**
     * Returns false only when the unzipped folder exists but holds no audio chapters;
     * otherwise deletes the leftover zip (if the folder exists) and returns true.
     */
    public static boolean checkUnzipFolder(int codice) throws Exception {
        Log.d(TAG,"ResultList checkUnzipFoldercheck codice " + codice);
        // When the folder is missing, the method skips straight to true, so a course that is not
        // unzipped also passes.
        if(existsUnzippedFolderExistsFromCodice(codice)){
            // Reading metadata for every chapter means a corrupt audio file makes this method
            // throw instead of returning false.
            ArrayList<ResultListCapitolo> listaCapitoliMp3 = getListCapitoli(codice);
            if(listaCapitoliMp3.size()==0){
                Log.d(TAG,"ResultList checkUnzipFolderlistaCapitoliMp3 size = 0 ");

                return false;
            } else {
                List<File> l = ResultList.getListFiles(
                        new File(CommonFunctions.getLionsDirectoryUnzipped(), String.valueOf(codice)), "txt"
                );

                UnzipUtility unzipper = new UnzipUtility();
                // The zip is deleted only after the folder has yielded at least one chapter, so
                // the archive is kept when the folder holds no audio.
                unzipper.deleteZip(ResultList.getZipFileFromCodice(codice));
            }

        }

        return true;
    }

    /**
     * get list of file object in parent directory
     *
     * @param parentDirectory
     * @param extension
     * @return List<File>
     */
    public static List<File> getListFiles(File parentDirectory, String extension) {

        // Names starting with a dot are left out. The extension is tested against the lowercased
        // name, so it must be passed in lower case; "json" matches 12.JSON.
        return getListFiles(parentDirectory, (dir, name) -> !name.startsWith(".") && name.toLowerCase().endsWith(extension));
    }

    /**
     * get list of file object in parent directory
     *
     * @param parentDirectory
     * @param filenameFilter
     * @return List<File>
     */
    public static List<File> getListFiles(File parentDirectory, FilenameFilter filenameFilter) {
        Log.d(TAG,"obj parentDir" + parentDirectory.getPath());
        ArrayList<File> inFiles = new ArrayList<File>();
        // listFiles returns null when the directory is missing or cannot be listed, and that case
        // becomes an empty list.
        File[] files = parentDirectory.listFiles(filenameFilter);

        if (null == files) {
            return inFiles;
        }

        // Sorting File objects orders them by path, giving a stable name order. The returned list
        // is a fixed-size view of the array, while the empty case returns a growable ArrayList.
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /****
     * get chapter list without get information
     ***/
    public static ArrayList<ResultListCapitolo> getListCapitoliWithoutMarker(int id_library) throws Exception {
        // Selects the same files as getListCapitoli, but no MediaMetadataRetriever is opened. The
        // file name fills the filename, both track numbers and the title, and the order follows
        // the sorted names.
        List<File> listaFile = ResultList.getListFiles(
                new File(CommonFunctions.getLionsDirectoryUnzipped(), String.valueOf(id_library)), (dir, name) -> !name.startsWith(".") && (name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".m4a"))
        );

        ArrayList<ResultListCapitolo> lista = new ArrayList<ResultListCapitolo>();
        for (File file : listaFile) {
            ResultListCapitolo res = new ResultListCapitolo();
            res.setFilename(file.getName());
            res.setTrackNumber(file.getName());
            res.setTitolo(file.getName());
            res.setCdTrackNumber(file.getName());

            lista.add(res);
        }

        return lista;
    }

    /****
     *
     * get chapter list
     ****/
    public static ArrayList<ResultListCapitolo> getListCapitoli(int id_library) throws Exception {

        // Builds one ResultListCapitolo per audio file, in sorted file order, from a map of its
        // tags. A failure on any file aborts the whole list with a new Exception that carries only
        // the message.
        List<File> listaFile = ResultList.getListFiles(
                new File(CommonFunctions.getLionsDirectoryUnzipped(), String.valueOf(id_library)), (dir, name) -> !name.startsWith(".") && (name.toLowerCase().endsWith(".mp3") || name.toLowerCase().endsWith(".m4a"))
        );

        ArrayList<ResultListCapitolo> lista = new ArrayList<ResultListCapitolo>();
        for (File file : listaFile) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());

            Map<String, String> tags = new HashMap<String, String>();
            try {
                tags.put("filename", file.getName());
                tags.put("title", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));//name
                tags.put("albumArtist", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
                tags.put("album", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                // trackNumber and cdTrackNumber both read METADATA_KEY_CD_TRACK_NUMBER, so they
                // hold the same value.
                tags.put("trackNumber", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
                tags.put("cdTrackNumber", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));

                tags.put("discNumber", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
                // extractMetadata returns null for tags the file lacks, so map values may be null.
                // The duration is the length in milliseconds, as text.
                tags.put("duration", mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                try {
                    ResultListCapitolo c2 = new ResultListCapitolo(tags);

                    lista.add(c2);

                } catch (Exception e) {
                    Log.d(TAG, "ResultList.getListCapitoli - create capitolo" + e.getMessage());
                    throw new Exception(e.getMessage());
                }
            } catch (Exception e) {
                Log.d(TAG, "ResultList.getListCapitoli - get data from mp3" + e.getMessage());
                throw new Exception(e.getMessage());
            } finally {
                // Releases the native retriever for each file, including when an exception is
                // rethrown from the try.
                mmr.release();
            }
        }

        return lista;
    }

    /**
     * Removes the zip, the unzipped folder, the bookmark file and the record file named after the
     * link. The four deletions share one try and run in that order, so an exception from one skips
     * the ones after it.
     */
    public static void deleteLibro(ResultList rl) {

        Log.d(TAG, "ResultList deleteLibroinit delete libro");

        File zip = new File(CommonFunctions.getLionsDirectory(), rl.getLink() + ".zip");
        File unzip = new File(CommonFunctions.getLionsDirectoryUnzipped(), String.valueOf(rl.getLink()));
        File bookmark = new File(CommonFunctions.getLionsDirectoryBookmarks(), rl.getLink() + ".json");
        File json = new File(CommonFunctions.getLionsDirectoryJson(), rl.getLink() + ".json");

        try {
            CommonFunctions.deleteRecursive(zip);
            CommonFunctions.deleteRecursive(unzip);
            CommonFunctions.deleteRecursive(bookmark);
            CommonFunctions.deleteRecursive(json);
        } catch (Exception e) {
            Log.e(TAG, "CommonFunctions.deleteLibroerror deleting file paths");
        }
    }

    /**
     * Code 12 gives 12.zip in the base directory; getUnzippedPathFromCodice gives folder 12 under
     * the unzipped directory.
     */
    public static String getZipFileFromCodice(int codice) {
        return new File(CommonFunctions.getLionsDirectory(), codice + ".zip").getAbsolutePath();
    }

    public static String getUnzippedPathFromCodice(int codice) {
        return new File(CommonFunctions.getLionsDirectoryUnzipped(), String.valueOf(codice)).getAbsolutePath();
    }

    /**
     * True only for an existing directory; a plain file with that name gives false.
     */
    public static boolean existsUnzippedFolderExistsFromCodice(int codice) {
        File f = new File(CommonFunctions.getLionsDirectoryUnzipped(), String.valueOf(codice));
        if (f.exists() && f.isDirectory()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Expects execute(url, outputPath). The result string is null on success, an HTTP status line
     * for a reply other than 200, or the exception text. onPostExecute only logs that result, and
     * onProgressUpdate is not overridden.
     */
    static public class DownloadTask extends AsyncTask<String, Integer, String> {

        private String outputFile;
        private String inputUrl;

        public DownloadTask() {
        }

        /**
         * The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute()
         */
        @Override
        protected String doInBackground(String... sUrl) {
            // With fewer than two parameters this throws outside the try, so the error is not
            // turned into a result string.
            inputUrl = sUrl[0];
            outputFile = sUrl[1];

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(inputUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The output file is created or truncated only after a 200 reply, so an error
                // response leaves any existing file untouched.
                output = new FileOutputStream(outputFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // After a cancel, the partial file stays on disk. finally still closes
                        // both streams and disconnects, and AsyncTask calls onCancelled instead of
                        // onPostExecute.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Errors while closing are swallowed, so they never change the result that is
                // already being returned.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Reached only after the whole body has been read and written.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // a null result means the download completed without errors
            if (result == null) {
                Log.d(TAG, "CommonFunctions.DownloadTask" + "succeeded download of " + outputFile);
            } else {
                try {
                    throw new Exception("Download error: " + result);
                } catch (Exception e) {
                    Log.e(TAG, "CommonFunctions.DownloadTask" + e.getMessage());
                }
            }
        }

    }

    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getAutore() {
        return autore;
    }

    public void setAutore(String autore) {
        this.autore = autore;
    }

    public String getSottocategoria() {
        return sottocategoria;
    }

    public void setSottocategoria(String sottocategoria) {
        this.sottocategoria = sottocategoria;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object o) {
        // Compares titolo, autore and lingua with null-safe checks, so two null fields count as
        // equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResultList that = (ResultList) o;

        if (titolo != null ? !titolo.equals(that.titolo) : that.titolo != null) return false;
        if (autore != null ? !autore.equals(that.autore) : that.autore != null) return false;
        return lingua != null ? lingua.equals(that.lingua) : that.lingua == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields with the multiplier 31, and null fields contribute 0,
        // which keeps equal objects on equal hashes.
        int result = titolo != null ? titolo.hashCode() : 0;
        result = 31 * result + (autore != null ? autore.hashCode() : 0);
        result = 31 * result + (lingua != null ? lingua.hashCode() : 0);
        return result;
    }
}
