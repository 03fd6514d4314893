/*
 * Contract Request relies on: form fields, a type and the audio file path.
 */
package it.evtevik.classes.donatori;

import java.util.Map;

public interface Sendable {
    Map<String, String> getParamsMap();
    String getType();
    String getFilePath();
}
