package it.evtevik.models;

/**
 * Risposta con l'elenco dei libri trovati in "data".
 */
public class ResponseSearch extends ResponseList<Libro>
{
}
