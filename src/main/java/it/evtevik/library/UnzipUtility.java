/*
 * Extracts the file entries of a zip archive into a destination directory, creating it if needed,
 * and then deletes the archive. unzip walks the entries in order and builds each target path
 * either from the full entry name or, when recreateDir is false, from its last path segment only.
 * If any path resolves outside the destination, unzip stops with an IOException. extractFile
 * copies one entry's bytes from the shared ZipInputStream, which unzip advances between entries.
 */
package it.evtevik.library;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {
    private static final String TAG = UnzipUtility.class.getSimpleName();

    /**
     * Size of the buffer to read/write data
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified by
     * destDirectory (will be created if does not exists)
     *
     * @throws IOException
     */
    public void unzip(String zipFilePath, String destDirectory, boolean recreateDir) throws IOException {

        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }


        File zipFile = new File(zipFilePath);
        // Canonical root that isInsideDirectory compares each entry's target path against.
        File baseDir = new File(destDirectory + File.separator);

        if (zipFile.exists()) {
            Log.d(TAG, "file original" + zipFile + "  - size: " + zipFile.length());
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                String filePath = "";

                if (!recreateDir) {
                    String trimPath = entry.getName().trim();
                    String pos = "/";
                    // Flattening example: "a/b/c.txt" gives "c.txt", and a name with no slash is
                    // kept whole because lastIndexOf returns -1 and the substring starts at 0.
                    // Entries in different folders with the same file name overwrite each other.
                    String newPath = trimPath.substring(trimPath.lastIndexOf(pos) + 1);
                    filePath = destDirectory + File.separator + newPath;
                } else {
                    filePath = destDirectory + File.separator + entry.getName();
                }
                // Checked before anything is written for this entry; files from earlier entries
                // stay on disk when a later entry is rejected.
                if (!isInsideDirectory(baseDir, new File(filePath))) {
                    zipIn.close();
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                if (!entry.isDirectory()) {
                    // if the entry is a file, extracts it; a failure closes the archive too
                    try {
                        extractFile(zipIn, filePath);
                    } catch (IOException e) {
                        zipIn.close();
                        throw e;
                    }
                } else {
                    // When flattening, directory entries are skipped; their last segment is empty,
                    // so the path is the destination itself.
                    if (recreateDir) {
                        // if the entry is a directory, make the directory
                        File dir = new File(filePath);
                        dir.mkdirs();
                    }
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
            zipIn.close();

            // Reached only when every entry succeeded; after a thrown IOException the archive is
            // kept.
            zipFile.delete();
        } else {
            Log.d(TAG, "unzipfile " + zipFile + "  was just deleted");
        }

    }

    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        // The trailing separator stops a sibling with a longer name from passing, e.g. base
        // /data/out does not accept /data/outside/x.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    public void deleteZip(String zipPath) {
        File zip = new File(zipPath);
        if (zip.exists()) {
            zip.delete();
        }
    }

    /**
     * Extracts a zip entry (file entry)
     *
     * @throws IOException
     */
    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        // Overwrites any existing file, and the parent directory must already exist; under
        // recreateDir that relies on a matching directory entry coming earlier in the archive.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        byte[] bytesIn = new byte[BUFFER_SIZE];
        int read = 0;
        int totalRead = 0;

        try {
            // -1 marks the end of the current entry, not of the whole archive.
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
                totalRead += read;
            }
        } finally {
            bos.close();
        }

        Log.d(TAG, "file new" + filePath + " - size: " + totalRead);
    }

    void UnzipUtility() {
    }
}
