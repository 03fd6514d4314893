package it.evtevik.models;

import java.util.ArrayList;

/**
 * Risposta con l'elenco dei libri trovati in "data".
 */
public class ResponseSearch extends Response
{
    private ArrayList<Libro> data;

    public ArrayList<Libro> getData()
    {
        return data;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && data != null;
    }
}
