package com.vivo.external.common;

import java.io.Serializable;
import java.util.Map;

/**
 * The event parameters that the system UI hands over in a Bundle under "params"; the class name
 * is the contract between the two processes.
 */
public class SerializableMap implements Serializable {

    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }
}
