package it.evtevik.models;

/**
 * Risposta con l'elenco delle categorie in "data".
 */
public class ResponseCategory extends ResponseList<Categoria>
{
}
