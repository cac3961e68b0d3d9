/*
 * A push record made of a key, a tag, extra text and an int type. equals compares all four fields
 * with null-aware checks. hashCode stays consistent with it even though it hashes fewer fields,
 * because records equal on all four also match on the three that are hashed.
 */
package com.vivo.pushcommon.model;

public class PushRecord {
    protected String extra;
    protected String key;
    protected String tag;
    protected int type;

    /**
     * Starts with an empty tag and type -1; extra stays null unless the three-argument constructor
     * sets it.
     */
    public PushRecord(String key) {
        super();
        this.key = key;
        this.tag = "";
        this.type = -1;
    }

    public PushRecord(String key, String extra, int type) {
        this(key);
        this.extra = extra;
        this.type = type;
    }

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

        PushRecord record = (PushRecord) other;
        if(this.key == null) {
            if(record.key != null) {
                return false;
            }
        }
        else if(!this.key.equals(record.key)) {
            return false;
        }

        if(this.tag == null) {
            if(record.tag != null) {
                return false;
            }
        }
        else if(!this.tag.equals(record.tag)) {
            return false;
        }

        if(this.extra == null) {
            if(record.extra != null) {
                return false;
            }
        }
        else if(!this.extra.equals(record.extra)) {
            return false;
        }

        if(this.type != record.type) {
            return false;
        }

        return true;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getKey() {
        return this.key;
    }

    public String getTag() {
        return this.tag;
    }

    public int getType() {
        return this.type;
    }

    // The extra field takes no part in the hash.
    public int hashCode() {
        int prime = 31;
        int result = (this.key == null ? 0 : this.key.hashCode()) + prime;
        // With key null, tag "" and type -1, result is 31, then (31*31 + 0)*31 - 1 = 29790; large
        // string hashes simply wrap around in int arithmetic.
        return (result * prime + (this.tag == null ? 0 : this.tag.hashCode())) * prime + this.type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }
}
