/*
 * Uploads a Sendable's audio file and its form fields as one Volley multipart request, then
 * reports the outcome through an optional listener and a toast. The constructor only stores its
 * inputs, and execute builds the request, whose getParams and getByteData read from the wrapper
 * when Volley sends it. The response handler calls the listener first, then parses the body as
 * JSON with "result" and "error" keys. Only a 200 reply with result true and a blank error counts
 * as success. On success it opens MainActivity and finishes the caller, so the context must be an
 * Activity on that path.
 */
package it.evtevik.classes.donatori;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.Volley;

import it.evtevik.classes.VolleyMultipartRequest;
import it.evtevik.lions.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import evtevik.it.libroarlatolions.R;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Request {
    private static final String TAG = Request.class.getSimpleName();

    final private Context context;
    /**
     * Source of the form fields and the file path; read only when Volley builds the request body,
     * not when execute is called.
     */
    final private Sendable wrapper;
    final private String url;
    /**
     * May be null; both callbacks check it before use.
     */
    final private ResponseListener listener;

    public Request(Context context, Sendable wrapper, String url,
                   final ResponseListener listener) {
        this.context = context;
        this.wrapper = wrapper;
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        // One toast is made up front and reused by every branch below; each branch sets its text
        // before showing it.
        final Toast myToast = Toast.makeText(this.context, "", Toast.LENGTH_LONG);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(
                this.url,
                null,// MIME type
                response -> {
                    // The listener sees every non-error reply, including non-200 codes and before
                    // any parsing, so it cannot tell from this call whether the upload was
                    // accepted.
                    if (listener != null) {
                        listener.onResponse(response);
                    }
                    if (response != null) {
                        if (response.statusCode == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "doInviaRequest sent! (Code: " + response.statusCode + ")");
                            // Decodes the body bytes with the platform default charset.
                            String doInviaResult = new String(response.data);
                            Log.d(TAG, "doInviaResult: " + doInviaResult);

                            JSONParser parser = new JSONParser();
                            String errorString = null;
                            Boolean result = null;
                            // Only ParseException is caught. When the body is not valid JSON,
                            // result and errorString stay null and the null-values branch below
                            // shows the generic error.
                            try {
                                JSONObject jsonObject = (JSONObject) parser.parse(doInviaResult);
                                result = (jsonObject.get("result") != null)
                                        ? (Boolean) jsonObject.get("result")
                                        : null;
                                errorString = (jsonObject.get("error") != null)
                                        ? (String) jsonObject.get("error")
                                        : null;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Both keys must be present. For example, {"result":true,"error":""}
                            // succeeds, {"result":false,"error":"x"} shows "x" through error_desc,
                            // and {"result":true} with no "error" key falls to the null-values
                            // branch.
                            if (result != null && errorString != null) {
                                if (result && errorString.trim().isEmpty()) {
                                    Log.d(TAG, "doInviaReceived OK!");
                                    // Only Provino and Traccia set a message. Any other Sendable
                                    // shows the toast with its empty initial text.
                                    if (this.wrapper instanceof Provino) {
                                        myToast.setText("Provino inviato!");
                                    } else if (this.wrapper instanceof Traccia) {
                                        myToast.setText("Traccia inviata!");
                                    }
                                    myToast.show();

                                    Intent intent = new Intent();
                                    intent.setClass(this.context, MainActivity.class);
                                    // REORDER_TO_FRONT brings an existing MainActivity instance
                                    // forward instead of stacking a new one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    this.context.startActivity(intent);
                                    ((Activity) this.context).finish();
                                } else {
                                    // send failed
                                    Log.d(TAG, "doInviaReceived error as response: " + errorString);
                                    myToast.setText(this.context.getString(R.string.error_desc,
                                            errorString));
                                    myToast.show();
                                }
                            } else {
                                Log.d(TAG, "doInviaNull values, no return?");
                                myToast.setText(R.string.server_communication_error);
                                myToast.show();
                            }
                        } else {
                            // Any code other than 200 ends here, including other 2xx codes such as
                            // 201, and the code is formatted into the message.
                            Log.d(TAG, "doInviaError on sending request! Code: " + response.statusCode);
                            myToast.setText(
                                    this.context.getString(
                                            R.string.server_communication_error_desc,
                                            response.statusCode
                                    )
                            );
                            myToast.show();
                        }

                    } else {
                        Log.d(TAG, "doInviaNull result");

                        myToast.setText(
                                this.context.getString(R.string.server_communication_error)
                        );
                        myToast.show();
                    }
                },
                error -> {
                    // The localized message can be null, and that null is what the listener and
                    // the toast text receive.
                    String errorString = error.getLocalizedMessage();

                    if (listener != null) {
                        listener.onError(errorString);
                    }

                    Log.d(TAG, "doInviaReceived error as response: " + errorString);
                    myToast.setText(
                            this.context.getString(R.string.error_desc, errorString)
                    );
                    myToast.show();
                }
        ) {
            /*
             * Form parameters sent along with the audio file
             * */
            @Override
            protected Map<String, String> getParams() {
                // For a Traccia this is the type plus its seven fields.
                return wrapper.getParamsMap();
            }

            /*
             * The audio file, sent as the "audio_file" part
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                // The file is read fully into memory each time Volley asks for the body, and it is
                // sent under the part name "audio_file".
                Map<String, DataPart> params = new HashMap<>();
                File file = new File(wrapper.getFilePath());

                params.put("audio_file", new DataPart(
                        file.getName(),
                        getBytesFromFile(file),
                        getMimeType(wrapper.getFilePath())
                ));

                return params;
            }
        };

        // Each execute call creates a new request queue rather than sharing one.
        Volley.newRequestQueue(this.context).add(multipartRequest);
    }

    /**
     * Takes the extension from the path and looks up its MIME type, so "/x/a.mp3" gives "mp3" and
     * then "audio/mpeg". An unknown or missing extension yields null, which becomes the part's
     * type.
     */
    private String getMimeType(String url) {
        String type = null;

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * method for converting file to bytes
     *
     * @param file audio file
     */
    private byte[] getBytesFromFile(File file) {
        // The length is taken once and cast to int, and the array is sized from it. A missing file
        // has length 0, so the method returns an empty array.
        int size = (int) file.length();
        byte[] bytes = new byte[size];

        // If reading fails, the method still returns the full-size array, zero-filled where
        // nothing was read.
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            //read file into bytes[]
            buf.read(bytes, 0, bytes.length);
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return bytes;
    }

    /**
     * onResponse gets the raw reply for any non-error result. onError gets the message of a Volley
     * failure.
     */
    public interface ResponseListener {
        void onResponse(final NetworkResponse response);
        void onError(final String message);
    }
}
