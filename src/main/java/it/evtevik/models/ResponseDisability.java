package it.evtevik.models;

/**
 * Risposta con l'elenco delle disabilità in "data".
 */
public class ResponseDisability extends ResponseList<Disability>
{
}
