/*
 * Pairs a recording's file path with its type and builds a display label from them. The file name
 * without ".mp3" is parsed as a millisecond timestamp and formatted as a short date and time in
 * the default locale, followed by a newline and the type. The static form is also used by screens
 * that hold only the two strings.
 */
package it.evtevik.lions;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recording {

    private String fileName;
    private final String type;

    public Recording(String fileName, String type) {
        this.fileName = fileName;
        this.type = type;
    }

    public String getFilePath() {
        return fileName;
    }

    public void setFilePath(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public String computeRecordingName() {
        return computeRecordingName(fileName, type);
    }

    public static String computeRecordingName(String fileName, String type) {
        File f = new File(fileName);
        // For "/rec/12345.mp3" the name becomes "12345", which is parsed as 12345 ms. Any other
        // extension, or a non-numeric name, makes parseLong throw NumberFormatException.
        String name = f.getName().replace(".mp3", "");
        // il nome del file è un timestamp in millisecondi
        long timeStamp = Long.parseLong(name);
        // A new formatter is created on every call, using the SHORT style for both date and time
        // in the default locale.
        DateFormat formatter = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        Date date = new Date(timeStamp);
        return formatter.format(date) +
                "\n" + type;

    }
}
