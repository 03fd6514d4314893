package it.evtevik.models;

/**
 * Disabilità che l'utente sceglie in registrazione; toString è l'etichetta dello spinner.
 */
public class Disability
{
    private Integer id;
    private String name;

    public Integer getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
