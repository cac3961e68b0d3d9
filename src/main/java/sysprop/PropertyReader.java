package sysprop;

import propstore.PropertyStore;

public class PropertyReader {
    public static String getProperty(String key) {
        // Every space character is removed from the result, unlike getPropertyWithDefault.
        return PropertyStore.getInstance().get(key, "unknown").replaceAll(" ", "");
    }

    public static String getPropertyWithDefault(String key, String defaultValue) {
        return PropertyStore.getInstance().get(key, defaultValue);
    }
}
