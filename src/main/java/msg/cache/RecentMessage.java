/*
 * Carries one cached push notification as a flat value object that serializes to and from a JSON
 * array string. Setters fill it from a stored message. writeToJsonStr() writes all nineteen fields
 * in a fixed order, with the key-value map nested as its own JSON string. The cursor constructor
 * reads them back in that order. CREATOR parses a string and returns null on any failure after
 * reporting an error.
 */
package msg.cache;

import java.util.HashMap;

import app.json.JsonArrayCursor;
import app.json.JsonConvertible;

import org.json.JSONException;

import app.util2.JsonUtil;
import app.util2.Logger2;

public class RecentMessage implements JsonConvertible {
    /**
     * Any exception during parsing becomes a null result after being reported with code 6012, so
     * callers must handle null.
     */
    public static JsonConvertible.Factory<RecentMessage> CREATOR = new JsonConvertible.Factory<RecentMessage>() {
        @Override
        public RecentMessage createFromJsonStr(String json) {
            try {
                JsonArrayCursor parcel = new JsonArrayCursor(json);
                return new RecentMessage(parcel);
            } catch (Exception e) {
                Logger2.reportError(6012, e.getMessage());
                return null;
            }
        }
    };
    /**
     * Starts empty, but setKeyValues and the cursor constructor replace it with whatever they are
     * given or the JSON util returns.
     */
    private HashMap<String, String> keyValues = new HashMap<>();
    private int targetType;
    private String targetContent;
    private String title;
    private String content;
    private int notifyType;
    private String purePicUrl;
    private String iconUrl;
    private String coverUrl;
    private String skipContent;
    private int skipType;
    private boolean showTime;
    private long messageId;
    private int macroReplace;
    /**
     * reservedText, reservedInt and reservedValue have no setters. A message built with the
     * no-argument constructor therefore writes their defaults, null or 0; only the cursor
     * constructor fills them.
     */
    private String reservedText;
    private int compatibleType;
    private int reservedInt;
    private String reservedValue;
    private long timeStamp;

    public RecentMessage() {}

    public void setCompatibleType(int compatibleType) {
        this.compatibleType = compatibleType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMacroReplace(int macroReplace) {
        this.macroReplace = macroReplace;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setKeyValues(HashMap<String, String> keyValues) {
        this.keyValues = keyValues;
    }

    public void setPurePicUrl(String purePicUrl) {
        this.purePicUrl = purePicUrl;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String writeToJsonStr() {
        JsonArrayCursor parcel = new JsonArrayCursor();
        parcel.writeInt(targetType);
        parcel.writeString(targetContent);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeInt(notifyType);
        parcel.writeString(purePicUrl);
        parcel.writeString(iconUrl);
        parcel.writeString(coverUrl);
        parcel.writeString(skipContent);
        parcel.writeInt(skipType);
        parcel.writeBoolean(showTime);
        parcel.writeLong(messageId);
        // The map is stored as a nested JSON string so it takes exactly one slot in the array.
        parcel.writeString(JsonUtil.mapToJson(keyValues));
        parcel.writeInt(macroReplace);
        parcel.writeString(reservedText);
        parcel.writeInt(compatibleType);
        parcel.writeInt(reservedInt);
        parcel.writeString(reservedValue);
        parcel.writeLong(timeStamp);
        return parcel.toJsonString();
    }

    // Fields are read in the same order writeToJsonStr() writes them.
    public RecentMessage(JsonArrayCursor parcel) throws JSONException {
        // A missing or mistyped slot throws JSONException, which CREATOR turns into a null result.
        targetType = parcel.readInt();
        targetContent = parcel.readString();
        title = parcel.readString();
        content = parcel.readString();
        notifyType = parcel.readInt();
        purePicUrl = parcel.readString();
        iconUrl = parcel.readString();
        coverUrl = parcel.readString();
        skipContent = parcel.readString();
        skipType = parcel.readInt();
        showTime = parcel.readBoolean();
        messageId = parcel.readLong();
        // Reads back the nested string written from keyValues and turns it into a map again.
        keyValues = JsonUtil.jsonToMap(parcel.readString());
        macroReplace = parcel.readInt();
        reservedText = parcel.readString();
        compatibleType = parcel.readInt();
        reservedInt = parcel.readInt();
        reservedValue = parcel.readString();
        timeStamp = parcel.readLong();
    }
}
