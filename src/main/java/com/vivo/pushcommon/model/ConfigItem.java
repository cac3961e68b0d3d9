/*
 * A key/value pair whose identity is its key alone, so two items with the same key but different
 * values compare equal and collide in hash-based sets and maps.
 */
package com.vivo.pushcommon.model;

public class ConfigItem {
    private String key;
    private String value;

    public ConfigItem(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    // Equality and hash depend on the key only.
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(other == null) {
            return false;
        }

        if(this.getClass() != other.getClass()) {
            return false;
        }

        ConfigItem item = (ConfigItem) other;
        if(this.key == null) {
            return item.key == null;
        }

        return this.key.equals(item.key);
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns 31 plus the key's hash, or 31 for a null key; a key "a" (hash 97) gives 128, which
     * agrees with equals since neither looks at the value.
     */
    public int hashCode() {
        int prime = 31;
        return prime + (this.key == null ? 0 : this.key.hashCode());
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return "ConfigItem{mKey=\'" + this.key + '\'' + ", mValue=\'" + this.value + '\'' + '}';
    }
}
