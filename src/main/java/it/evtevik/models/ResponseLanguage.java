package it.evtevik.models;

/**
 * Risposta con l'elenco delle lingue in "data".
 */
public class ResponseLanguage extends ResponseList<Lingua>
{
}
