package it.evtevik.models;

import android.os.Bundle;

/**
 * Criteri di ricerca dei libri; quelli non impostati restano null e non vengono inviati.
 */
public class RequestSearch
{
    private String title;
    private String author;
    private String description;
    private String category;
    private String language;

    public RequestSearch(Bundle payload)
    {
        title = payload.getString("title");
        author = payload.getString("author");
        description = payload.getString("description");
        category = payload.getString("category");
        language = payload.getString("language");
    }
}
