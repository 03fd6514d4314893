/*
 * Copies the signup form values from a Bundle into fields, one per key; a missing string key
 * leaves its field null.
 */
package it.evtevik.models;

import android.os.Bundle;

/**
 * Dati della registrazione di un nuovo utente.
 */
public class RequestSignup
{
    private String name;
    private String last_name;
    private String email;
    private String username;
    private String password;
    private Integer disability_id;
    private String uicCode;
    private String phone;

    public RequestSignup(Bundle payload)
    {
        name = payload.getString("name");
        last_name = payload.getString("last_name");
        email = payload.getString("email");
        username = payload.getString("username");
        password = payload.getString("password");
        // Bundle.getInt gives 0 for a missing key, so containsKey keeps an unset disability as
        // null instead of id 0.
        disability_id = payload.containsKey("disability_id") ? payload.getInt("disability_id") : null;
        uicCode = payload.getString("uicCode");
        phone = payload.getString("phone");
    }
}
