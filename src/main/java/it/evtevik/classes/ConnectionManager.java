package it.evtevik.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import it.evtevik.library.HttpClientException;
import it.evtevik.models.Response;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

/**
 *  Classe per gestire le connessioni al server.
 *
 * @param <T> la tipologia di risposta.
 */
public class ConnectionManager<T extends Response>
{
    /**
     * Debug Tag.
     */
    public static final String DEBUG_TAG = "ConnectionManager";

    /**
     * Risposta del server.
     */
    private Response response;

    /**
     * Stream della risposta del server.
     */
    private InputStream responseStream = null;

    /**
     * Contesto definito.
     */
    private Context context;

    /**
     * Class the JSON body is parsed into; isValid and getTypedResponse check the stored response
     * against it, so a fallback plain Response never counts as valid.
     */
    private Class<T> responseType;

    /**
     * Costruttore.
     *
     * @param responseType la classe della risposta attesa.
     * @param baseUrl l'indirizzo di base di chiamata al server.
     * @param function la funzionalità da chiamare.
     * @param method il metodo da utilizzare.
     * @param token il token di autenticazione (può essere null).
     * @param payload il payload da mandare con la richiesta.
     * @param context il contesto dell'activity.
     */
    public ConnectionManager(Class<T> responseType, String baseUrl, String function, int method, String token, Object payload, Context context)
    {
        this.context = context;
        this.responseType = responseType;

        // Stays empty when payload is null or the method is not GET, POST or PUT. sendHttpRequest
        // trims it, so it must not be null.
        String stringPayload = "";
        if (payload != null)
            if (method == Request.Method.GET)
                stringPayload = CreateGETPayload(payload);
            else if (method == Request.Method.POST || method == Request.Method.PUT)
                stringPayload = CreatePOSTPayload(payload);

        // The whole request runs here, inside the constructor, and future.get blocks until it
        // ends. Volley delivers results on the main thread, so building this object on the main
        // thread would never return.
        doConnection(baseUrl, function, method, token, stringPayload);
    }

    /**
     * Connettiti al server e scarica i dati.
     *
     * @param baseUrl l'indirizzo di base di chiamata al server.
     * @param function la funzionalità da chiamare.
     * @param method il metodo da utilizzare.
     * @param payload il payload da inviare.
     */
    private void doConnection(String baseUrl, String function, int method, String token, String payload)
    {
        // Only the presence of a token is logged, never its value.
        Log.d(DEBUG_TAG, method + " " + baseUrl + function + ": " + payload + " (token: " + (token != null ? "***" : "null") + ")");

        try
        {
            /** Chiamiamo il connetti function **/
            String responseString = sendHttpRequest(baseUrl + function, method, token, payload);

            try
            {
                /** utilizziamo GSON **/
                Gson gson = new Gson();
                response = gson.fromJson(responseString, responseType);
                // An empty body gives null without throwing; it is handled like unreadable JSON.
                if (response == null)
                    throw new JsonSyntaxException("Empty response");
            }
            catch (JsonSyntaxException jse)
            {
                // fromJson threw, so response still holds its earlier value, which is null for a
                // new instance; the fallback is built only in that case.
                if (response == null)
                {
                    // come forma di backup proviamo a fare il settaggio degli errori dell'oggetto
                    response = new Response();
                    response.setMessage("Sorry, something went wrong.");
                    response.setErrors("Error getting data");
                    response.setException("JSONException: " + jse.toString());
                }

                Log.e(DEBUG_TAG, "Error getting data: " + jse.toString());
            }
            catch (ClassCastException cce)
            {
                if (response == null)
                {
                    // come forma di backup proviamo a fare il settaggio degli errori dell'oggetto
                    response = new Response();
                    response.setMessage("Sorry, something went wrong.");
                    response.setErrors("Response cast is not valid (wrong response class?)");
                    response.setException("ClassCastException: " + cce.toString());
                }

                Log.e(DEBUG_TAG, "Response cast is not valid (wrong response class?): " + cce.toString());
            }
        }
        catch (HttpClientException e)
        {
            // Reached when the request failed: an interrupted wait, or any Volley error such as a
            // timeout or a non-2xx status, which RequestFuture rethrows as ExecutionException.
            if (response == null)
            {
                // come forma di backup proviamo a fare il settaggio degli errori dell'oggetto
                response = new Response();
                response.setMessage("Sorry, something went wrong.");
                response.setErrors("Error get connect");
                response.setException("HttpClientException: " + e.getMessage());
            }

            Log.e(DEBUG_TAG, "Error get connect " + e.getMessage());
        }
        catch (Exception e)
        {
            // Catches anything else, such as runtime failures while building or queuing the
            // request.
            if (response == null)
            {
                // come forma di backup proviamo a fare il settaggio degli errori dell'oggetto
                response = new Response();
                response.setMessage("Sorry, something went wrong.");
                response.setErrors("Generic exception");
                response.setException("Exception: " + e.toString());
            }

            Log.e(DEBUG_TAG, e.toString());
        }
    }

    private String sendHttpRequest(String url, int method, final String token, String payload) throws HttpClientException
    {
        // For GET the payload becomes the query string, only when it is not blank, e.g.
        // books?page=2&q=a+b.
        if (method == Request.Method.GET && payload != null && payload.trim().length() > 0)
            url += "?" + payload;

        RequestFuture<String> future = RequestFuture.newFuture();
        // The same trimmed payload is also handed over as the body.
        JsonRequest request = new JsonRequest<String>(method, url, payload.trim(), future, future)
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // Sends the language code only, e.g. "it" for an it_IT locale.
                headers.put("Accept-Language", Locale.getDefault().getLanguage());
                if (token != null)
                    headers.put("Authorization", token);

                return headers;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    // Charset comes from the Content-Type header, UTF-8 when it names none.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return com.android.volley.Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return com.android.volley.Response.error(new ParseError(e));
                }
            }
        };

        // Each call builds and starts its own queue; none is shared between requests, and each is
        // stopped once its request ends so that its dispatcher threads exit.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);

        try {
            // Waits with no timeout of its own; a stalled connection ends only through Volley's
            // request timeout.
            return future.get(); // this will block
        } catch (InterruptedException e) {
            Log.e(DEBUG_TAG, "Connection error: " + e.toString());
            throw new HttpClientException(e);
        } catch (ExecutionException e) {
            Log.e(DEBUG_TAG, "Connection error: " + e.toString());
            throw new HttpClientException(e);
        } finally {
            queue.stop();
        }
    }

    /**
     * Controlla se c'è stata un'eccezione in fase di connessione al server.
     *
     * @return true se c'è stata un'eccezione. false altrimenti.
     */
    public boolean isException()
    {
        if (response.isException())
            return true;

        return false;
    }

    /**
     * Controlla se c'è errore.
     *
     * @return true se c'è un'errore. false altrimenti.
     */
    public boolean isError()
    {
        if (response.isError())
            return true;

        return false;
    }

    /**
     * Controlla se la risposta è valida.
     *
     * @return true se la risposta è valida. false altrimenti.
     */
    public boolean isValid()
    {
        // False for the fallback Response built on failures, since it is not an instance of the
        // expected subclass.
        return responseType.isInstance(response) && responseType.cast(response).isValid();
    }

    /**
     * Ritorna la risposta del server.
     *
     * @return la risposta del server.
     */
    public Response getResponse()
    {
        return response;
    }

    /**
     * Restituisce la risposta tipizzata.
     *
     * @return la risposta tipizzata se valida, null altrimenti.
     */
    public T getTypedResponse()
    {
        if (isValid())
            return responseType.cast(response);

        return null;
    }

    private static Collection<Field> GetAllFields(Class<?> type)
    {
        // Sorted by field name, then declaring class simple name, then full class name. Fields
        // with the same name in a subclass and a superclass both stay, and the GET parameter order
        // is alphabetical.
        Set<Field> result = new TreeSet<Field>((f1, f2) -> {
            int r = f1.getName().compareTo(f2.getName());

            if (r != 0)
                return r;
            else {
                r = f1.getDeclaringClass().getSimpleName().compareTo(f2.getDeclaringClass().getSimpleName());
                if (r != 0)
                    return r;
                else {
                    return f1.getDeclaringClass().getName().compareTo(f2.getDeclaringClass().getName());
                }
            }
        });
        // Walks from the runtime class up to, but not including, Object, collecting private and
        // inherited fields.
        while (type != Object.class) {
            List<Field> allFields = Arrays.asList(type.getDeclaredFields());
            Field serialVersionUIDField = null;
            try {
                serialVersionUIDField = type.getDeclaredField("serialVersionUID");
            } catch (NoSuchFieldException ex) {}
            result.addAll(allFields);
            // serialVersionUID is dropped here; CreateGETPayload skips the other static fields.
            if(serialVersionUIDField != null)
                result.remove(serialVersionUIDField);
            type = type.getSuperclass();
        }
        return result;
    }
    /**
     * Crea un payload per il metodo GET inserendo i dati presenti nei campi
     * della struttura passata.
     *
     * @param fields La entità che contiene i dati da inviare al server.
     * @return Il payload pronto per essere spedito sulla rete.
     */
    private static String CreateGETPayload(Object fields)
    {
        StringBuilder result = new StringBuilder();

        for (Field field : GetAllFields(fields.getClass())) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            field.setAccessible(true);
            String nameField = field.getName();
            // The SerializedName value, when present, replaces the field name, matching the key
            // Gson uses for POST bodies.
            if (field.isAnnotationPresent(SerializedName.class)) {
                nameField = field.getAnnotation(SerializedName.class).value();
            }
            Object valueField = null;
            try {
                // A field whose value cannot be read stays null and is skipped.
                valueField = field.get(fields);
            } catch (IllegalArgumentException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            }

            // Null fields are omitted. Fields page=2 and q="a b" give "page=2&q=a+b".
            if (valueField != null) {
                result.append(URLEncoder.encode(nameField));
                result.append('=');
                result.append(URLEncoder.encode(valueField.toString()));
                result.append('&');
            }
        }

        // cancella l'ultimo carattere '&'
        if (result.length() > 0)
            result.deleteCharAt(result.length() - 1);

        // Empty when every field is null or the object has no fields.
        return result.toString();
    }

    /**
     * Crea un payload JSON per il metodo POST inserendo i dati presenti nei campi
     * della struttura passata.
     *
     * @param fields La entità che contiene i dati da inviare al server.
     * @return Il payload pronto per essere spedito sulla rete.
     */
    private static String CreatePOSTPayload(Object fields)
    {
        Gson gson = new Gson();
        // Unlike the GET form, Gson leaves out static, transient and null fields.
        String json = gson.toJson(fields);
        return json;

    }

    /**
     * Controlla se la connessione Wi-Fi è attiva.
     *
     * @return true se la connessione è attiva. false altrimenti.
     */
    public static boolean CheckConnection(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only Wi-Fi is checked; a device on mobile data alone, or with no Wi-Fi, reports false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
