package it.evtevik.classes;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;

import it.evtevik.models.Libro;
import it.evtevik.models.RequestLogin;
import it.evtevik.models.RequestNewPassword;
import it.evtevik.models.RequestRecoverPassword;
import it.evtevik.models.RequestSearch;
import it.evtevik.models.RequestSignup;
import it.evtevik.models.ResponseCategory;
import it.evtevik.models.ResponseDisability;
import it.evtevik.models.ResponseLanguage;
import it.evtevik.models.ResponseLogin;
import it.evtevik.models.ResponseSearch;
import it.evtevik.models.ResponseUser;

import java.util.ArrayList;

/**
 *  Classe Wrapper per le connessioni al server.
 *
 */
public class ConnectionWrappers
{
    /** Campi per il corretto utilizzo delle funzionalità server **/
    public static String URL = "https://app.reader-service.example/api/v1/";
    /**
     * Host root without the API path; URL holds the versioned API base under it.
     */
    public static final String BASE_URL = "https://app.reader-service.example/";

    /**
     * Each name is appended directly to URL, so URL must end with '/' and names must not start
     * with one; e.g. URL + "login" ends in "/api/v1/login". These and URL are not final, so
     * reassigning them changes every later call.
     */
    public static String LOGIN_FUNCTION = "login";
    public static String SIGNUP_FUNCTION = "user";
    public static String NEWPASSWORD_FUNCTION = "me/change_password";
    public static String RECOVER_PASSWORD_FUNCTION = "recover_password";
    public static String SEARCH_FUNCTION = "books";
    public static String CATEGORY_FUNCTION = "categories";
    public static String LANGUAGE_FUNCTION = "languages";
    public static String DISABILITIES_FUNCTION = "disabilities";

    /** Contesto definito. **/
    private Context context;

    /**
     * Costruttore.
     *
     * @param context il contesto dell'activity.
     */
    public ConnectionWrappers(Context context)
    {
        this.context = context;
    }

    /**
     * Wrapper dell'operazione di login.
     *
     * @param payload i dati da inviare al server
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseLogin> userLogin(Bundle payload)
    {
        // Every wrapper performs the request synchronously while constructing the
        // ConnectionManager, so it must be called off the main thread. Login sends no token, and
        // RequestLogin goes as a JSON body.
        return new ConnectionManager<ResponseLogin>(ResponseLogin.class, URL, LOGIN_FUNCTION, Request.Method.POST, null, new RequestLogin(payload), context);
    }

    /**
     * Wrapper dell'operazione di signup.
     *
     * @param payload i dati da inviare al server
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseUser> userSignup(Bundle payload)
    {
        // Signup is unauthenticated; RequestSignup is sent as a JSON body.
        return new ConnectionManager<ResponseUser>(ResponseUser.class, URL, SIGNUP_FUNCTION, Request.Method.POST, null, new RequestSignup(payload), context);
    }

    /**
     * Wrapper dell'operazione di modifica della password.
     *
     * @param payload i dati da inviare al server
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseUser> userChangePassword(Bundle payload, String authToken)
    {
        // PUT with the token; the RequestNewPassword fields go as a JSON body.
        return new ConnectionManager<ResponseUser>(ResponseUser.class, URL, NEWPASSWORD_FUNCTION, Request.Method.PUT, authToken, new RequestNewPassword(payload), context);
    }

    /**
     * Wrapper dell'operazione di recupero password.
     *
     * @param payload i dati da inviare al server
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<it.evtevik.models.Response> recoverPassword(Bundle payload)
    {
        // Parsed into the base Response type, so the isValid type check always passes and only the
        // response's own isValid decides.
        return new ConnectionManager<it.evtevik.models.Response>(it.evtevik.models.Response.class, URL, RECOVER_PASSWORD_FUNCTION, Request.Method.POST, null, new RequestRecoverPassword(payload), context);
    }

    /**
     * Con questa Function andremo a scaricare i vari libri in base ai filtri
     * scelti dall'utente.
     * @param payload I dati per filtrare la ricerca
     * @param authToken Il token di autenticazione
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseSearch> downloadSearch(Bundle payload, String authToken)
    {
        // GET: the non-null RequestSearch fields become the query string, in alphabetical
        // field-name order.
        return new ConnectionManager<ResponseSearch>(ResponseSearch.class, URL, SEARCH_FUNCTION, Request.Method.GET, authToken, new RequestSearch(payload), context);
    }

    /**
     *  Con questa Function verrà scaricato l'elenco delle categorie
     * @param authToken Il token di autenticazione
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseCategory> getCategories(String authToken)
    {
        // A null payload sends no query string.
        return new ConnectionManager<ResponseCategory>(ResponseCategory.class, URL, CATEGORY_FUNCTION, Request.Method.GET, authToken, null, context);
    }

    /**
     *  Con questa Function verrà scaricato l'elenco delle lingue
     * @param authToken Il token di autenticazione
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseLanguage> getLanguages(String authToken)
    {
        return new ConnectionManager<ResponseLanguage>(ResponseLanguage.class, URL, LANGUAGE_FUNCTION, Request.Method.GET, authToken, null, context);
    }

    /**
     *  Con questa Function verrà scaricato l'elenco delle disabilità
     * @return la classe per la comunicazione con il server (contiene la risposta del server)
     */
    public ConnectionManager<ResponseDisability> getDisabilities()
    {
        // No token, so this list is fetched without authentication.
        return new ConnectionManager<ResponseDisability>(ResponseDisability.class, URL, DISABILITIES_FUNCTION, Request.Method.GET, null, null, context);
    }

    /** Converte una lista di libri in una lista di ResultList **/
    public static ArrayList<ResultList> ArrayListToResultList(ArrayList<Libro> libri)
    {
        // A null list throws and an empty one gives an empty result. Order is kept, and only the
        // listed fields are copied.
        ArrayList<ResultList> ritorno = new ArrayList<>();

        // creiamo per ogni libro un oggetto di tipo ResultList per fare la visualizzazione su schermo
        for (Libro libro : libri)
        {
            ResultList risultato = new ResultList();

            risultato.setTitolo(libro.getTitle());
            risultato.setAutore(libro.getAuthor());
            risultato.setDescrizione(libro.getDescription());
            risultato.setCategoria(libro.getCategoria());
            risultato.setSottocategoria(libro.getSottocategoria());
            risultato.setLingua(libro.getLingua());
            risultato.setLink(libro.getLink());

            ritorno.add(risultato);
        }

        return ritorno;
    }
}
