/*
 * Holds one book from a search result with read-only getters; the class never assigns its fields,
 * so each stays null unless it is set from outside the class.
 */
package it.evtevik.models;

/**
 * Libro restituito dalla ricerca; link porta all'archivio zip del libro.
 */
public class Libro
{
    private String title;
    private String author;
    private String description;
    private String categoria;
    private String sottocategoria;
    private String lingua;
    private String link;

    public String getTitle()
    {
        return title;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCategoria()
    {
        return categoria;
    }

    public String getSottocategoria()
    {
        return sottocategoria;
    }

    public String getLingua()
    {
        return lingua;
    }

    public String getLink()
    {
        return link;
    }
}
