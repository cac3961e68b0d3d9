package com.vivo.modelsdk.impl.json;

import com.google.gson.Gson;

/**
 * The JSON parser registered with the SDK.
 */
public final class JsonParserFactory {
    public static Gson create() {
        return new Gson();
    }
}
