package it.evtevik.models;

/**
 * Riga della lista dei filtri: id del valore e testo mostrato.
 */
public class FilterListElement
{
    private String id;
    private String valore;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getValore()
    {
        return valore;
    }

    public void setValore(String valore)
    {
        this.valore = valore;
    }
}
