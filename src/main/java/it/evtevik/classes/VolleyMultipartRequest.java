/*
 * Builds a multipart/form-data POST body by hand for Volley. getBody writes each non-null text
 * field from getParams, then each file from getByteData, then the closing boundary, all through
 * writePart. Every part uses the one boundary string that getBodyContentType also announces.
 * Subclasses supply the files by overriding getByteData, which gives none by default, and the
 * reply reaches the listener untouched, with only its cache headers parsed.
 */
package it.evtevik.classes;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Richiesta Volley multipart/form-data: i campi di getParams e i file di getByteData, inviati in
 * POST. Consegna la NetworkResponse così com'è.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed per request from its creation time in milliseconds, so the header from
     * getBodyContentType and every delimiter in getBody always match.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    /**
     * @param mimeType non usato: il tipo di ogni parte viene dal suo DataPart
     */
    public VolleyMultipartRequest(String url, String mimeType, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    /** I file da inviare, per nome della parte. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // With no override, the body carries only the text fields and the closing boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // Fields whose value is null are skipped rather than sent as empty parts.
            if (params != null)
                for (Map.Entry<String, String> param : params.entrySet())
                    if (param.getValue() != null)
                        writePart(body, "name=\"" + param.getKey() + "\"", null,
                                param.getValue().getBytes(StandardCharsets.UTF_8));

            Map<String, DataPart> data = getByteData();
            if (data != null)
                for (Map.Entry<String, DataPart> part : data.entrySet())
                    writePart(body, "name=\"" + part.getKey() + "\"; filename=\"" + part.getValue().fileName + "\"",
                            part.getValue().type, part.getValue().content);

            // The closing delimiter, the boundary followed by "--", ends the multipart body as the
            // format requires.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is rethrown as one
            // carrying the cause's message.
            throw new AuthFailureError("Multipart body not built: " + e.getMessage());
        }
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String disposition, String type, byte[] content) throws IOException {
        // For a field nome=Anna and boundary volley-1, this writes "--volley-1", then
        // "Content-Disposition: form-data; name="nome"", then an empty line, then "Anna" and a
        // CRLF, with each header line ending in CRLF.
        StringBuilder header = new StringBuilder("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; ").append(disposition).append("\r\n");
        if (type != null)
            header.append("Content-Type: ").append(type).append("\r\n");
        body.write(header.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        // content must not be null: writing a null array throws.
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The NetworkResponse itself is the result; only the cache entry is derived from its
            // headers, and any failure there becomes a ParseError.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** Un file da inviare: nome, contenuto e tipo MIME (null se sconosciuto). */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
