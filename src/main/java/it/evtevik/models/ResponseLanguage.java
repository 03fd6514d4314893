package it.evtevik.models;

import java.util.ArrayList;

/**
 * Risposta con l'elenco delle lingue in "data".
 */
public class ResponseLanguage extends Response
{
    private ArrayList<Lingua> data;

    public ArrayList<Lingua> getData()
    {
        return data;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && data != null;
    }
}
