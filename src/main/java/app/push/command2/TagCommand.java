/*
 * Tag command that adds a string list under the "tags" key to whatever BaseCommand reads and
 * writes; the main constructor takes its id from the add flag and hands the two strings and the
 * flag to the parent.
 */
package app.push.command2;

import java.util.ArrayList;

import push.message.PushRequest;

public class TagCommand extends BaseCommand {
    private ArrayList<String> tags;

    public TagCommand(boolean isAdd, String first, String second, ArrayList<String> tags, int flag) {
        // Adding uses command id 2006, anything else uses 2007.
        super(isAdd ? 2006 : 2007, first, second, flag);
        this.tags = tags;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        this.tags = request.getStringArrayList("tags");
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putStringArrayList("tags", this.tags);
    }

    @Override
    public String toString() {
        return "TagCommand";
    }

    /**
     * Builds an instance from a raw id with no tags; the list stays null until readFrom fills it.
     */
    public TagCommand(int commandId) {
        super(commandId);
    }
}
