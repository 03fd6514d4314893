package it.evtevik.models;

import java.util.ArrayList;

/**
 * Risposta con l'elenco delle disabilità in "data".
 */
public class ResponseDisability extends Response
{
    private ArrayList<Disability> data;

    public ArrayList<Disability> getData()
    {
        return data;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && data != null;
    }
}
