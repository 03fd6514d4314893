package it.evtevik.models;

import java.util.ArrayList;

/**
 * Risposta con un elenco in "data"; le sottoclassi ne fissano il tipo.
 */
public class ResponseList<T> extends Response
{
    private ArrayList<T> data;

    public ArrayList<T> getData()
    {
        return data;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && data != null;
    }
}
