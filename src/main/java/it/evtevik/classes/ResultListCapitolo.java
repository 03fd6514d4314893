/*
 * Holds one chapter's audio-file tags as plain strings, filled either from a tag map or through
 * setters; each field stays null when its tag is absent.
 */
package it.evtevik.classes;

import java.util.Map;

/**
 * Un capitolo (file audio) di un libro scompattato, con i dati letti dai suoi tag.
 */
public class ResultListCapitolo {
    private String filename = null;
    private String titolo = null;
    private String autoreLibro = null;
    private String libro = null;
    private String trackNumber = null;
    private String cdTrackNumber = null;
    private String duration = null;

    /**
     * Leaves every field null for the setters to fill.
     */
    public ResultListCapitolo() {

    }

    /**
     * Dai tag di ResultList.getListCapitoli; un file senza titolo prende il nome del file.
     */
    public ResultListCapitolo(Map<String, String> tags) {
        filename = tags.get("filename");
        // A file without a "title" tag is titled by its file name: tags {"filename": "01.mp3"}
        // with no "title" give titolo "01.mp3", and if "filename" is missing too, titolo stays
        // null.
        titolo = tags.get("title") != null ? tags.get("title") : filename;
        autoreLibro = tags.get("albumArtist");
        libro = tags.get("album");
        trackNumber = tags.get("trackNumber");
        cdTrackNumber = tags.get("cdTrackNumber");
        // Track numbers and duration are kept as the tag strings, with no parsing.
        duration = tags.get("duration");
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setCdTrackNumber(String cdTrackNumber) {
        this.cdTrackNumber = cdTrackNumber;
    }

    public String getAutoreLibro() {
        return autoreLibro;
    }

    public String getLibro() {
        return libro;
    }

    public String getDuration() {
        return duration;
    }
}
