package it.evtevik.models;

import android.os.Bundle;

/**
 * Email dell'account di cui recuperare la password.
 */
public class RequestRecoverPassword
{
    private String email;

    public RequestRecoverPassword(Bundle payload)
    {
        email = payload.getString("email");
    }
}
