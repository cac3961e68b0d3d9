package app.push.command2;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;
import push.clientdata.ToClientDataSet;
import push.message.PushCommand;
import push.message.PushRequest;

/**
 * The reply to a content ("support_rf") request: the header under "cf_content" and the payload
 * under "content", each as the positional JSON that the request used.
 */
public class ResultWrapper<T extends JsonSerializable> extends PushCommand {

    private final ToClientDataSet header;
    private final T content;

    public ResultWrapper(ToClientDataSet header, T content) {
        super(2018);
        this.header = header;
        this.content = content;
    }

    @Override
    protected void readFrom(PushRequest request) {
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putBoolean("support_rf", true);
        request.putString("cf_content", toJson(header));
        request.putString("content", toJson(content));
    }

    private static String toJson(JsonSerializable value) {
        if (value == null) {
            return null;
        }
        JsonArrayCursor cursor = new JsonArrayCursor();
        value.writeTo(cursor);
        return cursor.toJsonString();
    }

    @Override
    public String toString() {
        return "ResultWrapper";
    }
}
