/*
 * Identifies a book category by id: equals and hashCode use only the id, so categories with equal
 * ids are interchangeable in sets and lists.
 */
package it.evtevik.models;

/**
 * Categoria dei libri; due categorie sono uguali quando hanno lo stesso id.
 */
public class Categoria
{
    private String id;
    private String name;
    private String parent_id;

    public Categoria(String id)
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

    public String getParent_id()
    {
        return parent_id;
    }

    @Override
    public boolean equals(Object o)
    {
        // A category with a null id equals nothing, not even itself.
        return o instanceof Categoria && id != null && id.equals(((Categoria) o).id);
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }
}
