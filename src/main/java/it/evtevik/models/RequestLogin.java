/*
 * Copies the login username and password out of a Bundle; a missing key leaves its field null.
 */
package it.evtevik.models;

import android.os.Bundle;

/**
 * Credenziali del login.
 */
public class RequestLogin
{
    private String username;
    private String password;

    public RequestLogin(Bundle payload)
    {
        username = payload.getString("username");
        password = payload.getString("password");
    }
}
