package it.evtevik.models;

import java.util.ArrayList;

/**
 * Risposta con l'elenco delle categorie in "data".
 */
public class ResponseCategory extends Response
{
    private ArrayList<Categoria> data;

    public ArrayList<Categoria> getData()
    {
        return data;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && data != null;
    }
}
