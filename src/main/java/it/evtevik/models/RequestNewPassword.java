/*
 * Copies the new password and its confirmation from a Bundle, without comparing them; a missing
 * key gives null.
 */
package it.evtevik.models;

import android.os.Bundle;

/**
 * Nuova password e conferma.
 */
public class RequestNewPassword
{
    private String password;
    private String password_confirmation;

    public RequestNewPassword(Bundle payload)
    {
        password = payload.getString("password");
        password_confirmation = payload.getString("password_confirmation");
    }
}
