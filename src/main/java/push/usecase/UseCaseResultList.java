/*
 * Carries a list of UseCaseResult through a JsonArrayCursor by writing each result as its own JSON
 * string. The cursor constructor reads that string list back and rebuilds each entry with
 * UseCaseResult.JSON_CREATOR.
 */
package push.usecase;

import app.json.JsonArrayCursor;
import app.json.JsonSerializable;

import com.vivo.usecase.UseCaseResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class UseCaseResultList implements JsonSerializable {
    public static final JsonSerializable.JsonCreator<UseCaseResultList> CREATOR = new JsonSerializable.JsonCreator<UseCaseResultList>() {
        @Override
        public UseCaseResultList create(JsonArrayCursor jsonArrayCursor) {
            return new UseCaseResultList(jsonArrayCursor);
        }
    };
    /**
     * Both constructors replace this initial list. The public one stores the caller's list itself
     * without copying, so later changes to it show here, and writeTo needs it to be non-null.
     */
    private ArrayList<UseCaseResult> results = new ArrayList<>();

    public UseCaseResultList(ArrayList<UseCaseResult> arrayList) {
        this.results = arrayList;
    }

    /**
     * Null entries are skipped, so a write-then-read round trip drops them.
     */
    private List<String> toJsonList() {
        ArrayList<String> arrayList = new ArrayList<>();
        Iterator<UseCaseResult> it = this.results.iterator();
        while (it.hasNext()) {
            UseCaseResult next = it.next();
            if (next != null) {
                arrayList.add(next.writeToJsonStr());
            }
        }
        return arrayList;
    }

    /**
     * Appends to this.results and returns that same list; a null input returns the current results
     * unchanged.
     */
    private ArrayList<UseCaseResult> parseJsonList(List<String> list) {
        if (list != null) {
            for (String str : list) {
                this.results.add(UseCaseResult.JSON_CREATOR.createFromJsonStr(str));
            }
        }
        return this.results;
    }

    @Override
    public void writeTo(JsonArrayCursor jsonArrayCursor) {
        jsonArrayCursor.writeList(toJsonList());
    }

    public ArrayList<UseCaseResult> getResults() {
        return this.results;
    }

    /**
     * results starts empty, so if readList throws, the object ends up with an empty list rather
     * than null.
     */
    protected UseCaseResultList(JsonArrayCursor jsonArrayCursor) {
        this.results = new ArrayList<>();
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            jsonArrayCursor.readList(arrayList);
            this.results = parseJsonList(arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
