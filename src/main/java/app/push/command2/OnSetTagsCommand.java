/*
 * Adds two string lists, the tag contents and their error messages, to the request id and status
 * that OnReceiveCommand moves through PushRequest.
 */
package app.push.command2;

import java.util.ArrayList;

import push.message.PushRequest;

public class OnSetTagsCommand extends OnReceiveCommand {

    private ArrayList<String> contents = null;
    private ArrayList<String> errorMsgs = null;

    public OnSetTagsCommand(boolean isAppTags) {
        // App tags get command id 1; any other tag set gets 2.
        super(isAppTags ? 1 : 2);
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        // Both lists start null and take whatever the request returns for these keys, after the
        // parent has read its own fields.
        this.contents = request.getStringArrayList("content");
        this.errorMsgs = request.getStringArrayList("error_msg");
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putStringArrayList("content", this.contents);
        request.putStringArrayList("error_msg", this.errorMsgs);
    }

    public void setContents(ArrayList<String> contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "OnSetTagsCommand";
    }

    public void setErrorMsgs(ArrayList<String> errorMsgs) {
        this.errorMsgs = errorMsgs;
    }
}
