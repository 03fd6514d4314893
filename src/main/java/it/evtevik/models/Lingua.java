package it.evtevik.models;

/**
 * Lingua dei libri; due lingue sono uguali quando hanno lo stesso id.
 */
public class Lingua
{
    private String id;
    private String name;

    public Lingua(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Lingua && id != null && id.equals(((Lingua) o).id);
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }
}
