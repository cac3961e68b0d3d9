package app.util2;

import com.google.gson.Gson;

/**
 * Writes an object's fields as JSON, for the payloads handed to client apps.
 */
public class ObjectJsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
