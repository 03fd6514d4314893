package it.evtevik.models;

/**
 * Risposta del login: il token da usare nelle chiamate autenticate.
 */
public class ResponseLogin extends Response
{
    private String token;

    public String getToken()
    {
        return token;
    }

    @Override
    public boolean isValid()
    {
        return super.isValid() && token != null;
    }
}
