package it.evtevik.models;

/**
 * Risposta base del server: {"message": ..., "errors": ..., "exception": ...}.
 * Le sottoclassi aggiungono i dati della funzionalità chiamata.
 */
public class Response
{
    private String message;
    private String errors;
    private String exception;

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setErrors(String errors)
    {
        this.errors = errors;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }

    /** Vero quando la chiamata non è arrivata a buon fine (rete, parsing). */
    public boolean isException()
    {
        return exception != null;
    }

    /** Vero quando il server ha risposto con un errore. */
    public boolean isError()
    {
        return errors != null;
    }

    public boolean isValid()
    {
        return !isException() && !isError();
    }

    /** Messaggio, errore ed eccezione, quelli presenti, separati da uno spazio. */
    public String getAllErrors()
    {
        StringBuilder all = new StringBuilder();
        for (String part : new String[]{message, errors, exception})
            if (part != null)
                all.append(all.length() > 0 ? " " : "").append(part);

        return all.toString();
    }

    public String getError()
    {
        return errors;
    }
}
