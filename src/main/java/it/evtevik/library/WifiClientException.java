/*
 * Checked exception with an optional message and cause; getData(Context, String, String) declares
 * it in its throws clause, but its body never throws it.
 */
package it.evtevik.library;

public class WifiClientException extends Exception {

    //Parameterless Constructor
    public WifiClientException() {
    }

    //Constructor that accepts a message
    public WifiClientException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public WifiClientException(String message) {
        super(message);
    }

    public WifiClientException(Throwable throwable) {
        super(throwable);
    }
}
