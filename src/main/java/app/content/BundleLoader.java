/*
 * Decodes a Bundle's "cf_content" JSON into a shared AppStatusItem and its "content" JSON into a
 * subclass-defined value, then apply() hands both to the subclass's bind.
 */
package app.content;

import android.os.Bundle;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;
import push.clientdata.AppStatusItem;

public abstract class BundleLoader<T extends JsonSerializable> {
    protected AppStatusItem config;
    protected T content;
    private int index;

    public BundleLoader(Bundle bundle, int i) {
        // A JSONException is only printed, so if decoding the config fails, index stays 0 and
        // content stays null.
        try {
            this.config = AppStatusItem.CREATOR.create(new JsonArrayCursor(bundle.getString("cf_content")));
            this.index = i;
            this.content = parse(new JsonArrayCursor(bundle.getString("content")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void bind(AppStatusItem appStatusItem, T t);

    protected abstract T parse(JsonArrayCursor jsonArrayCursor);

    public void apply() {
        bind(this.config, this.content);
    }

    public int getIndex() {
        return this.index;
    }
}
