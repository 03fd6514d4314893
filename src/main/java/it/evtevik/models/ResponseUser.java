package it.evtevik.models;

/**
 * Risposta di registrazione e cambio password.
 */
public class ResponseUser extends Response
{
}
