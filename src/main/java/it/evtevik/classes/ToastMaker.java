/*
 * Builds a Toast from the text and duration but does not show it; callers must call show.
 */
package it.evtevik.classes;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {
    public static Toast Make(Context context, String text, int duration){
        return Toast.makeText(context,
                text,
                duration);
    }
}
