/*
 * Holds one package's switch flags and privacy-agreement flag, and converts them to and from a
 * positional JSON array through JsonArrayCursor. The writer and the reading constructor use the
 * same order: package name, switchFlags, then privacyAgreeFlag. The defaults are switchFlags 0, so
 * no feature bit is set, and privacyAgreeFlag 1, which PushCheckClientAppImpl reads as agreed.
 */
package push.appcheck;

import org.json.JSONException;

import app.json.JsonArrayCursor;
import app.json.JsonConvertible;

import app.util2.Logger2;

public  class AppBusinessData implements JsonConvertible {
    private String packageName;
    
    private int switchFlags = 0;
    private int privacyAgreeFlag = 1;
    
    
    public static Factory<AppBusinessData> JSON_CREATOR = new Factory<AppBusinessData>() {
        
        @Override
        public AppBusinessData createFromJsonStr(String jsonStr)
        {
            try
            {
                // Any exception while parsing is reported with code 6012, and null is returned, so
                // callers must handle null.
                JsonArrayCursor cursor = new JsonArrayCursor(jsonStr);
                return new AppBusinessData(cursor);
            } catch (Exception e)
            {
                Logger2.reportError(6012, e.getMessage());
                return null;
            }
        }
    };
    
    public AppBusinessData(String pkg) {
        this.packageName = pkg;
    }
    
    
    public int getPrivacyAgreeFlag() {
        return privacyAgreeFlag;
    }

    public int getSwitchFlags() {
        return switchFlags;
    }
    
    public void setPrivacyAgreeFlag(int privacyAgreeFlag) {
        this.privacyAgreeFlag = privacyAgreeFlag;
    }

    public void setSwitchFlags(int switchFlags) {
        this.switchFlags = switchFlags;
    }



    @Override
    public String writeToJsonStr() {
        // The field order here must match the read order in the protected constructor, or the
        // values shift into the wrong fields.
        JsonArrayCursor cursor = new JsonArrayCursor();
        cursor.writeString(packageName);
        cursor.writeInt(switchFlags);
        cursor.writeInt(privacyAgreeFlag);
        return cursor.toJsonString();
    }
    
    
    protected AppBusinessData(JsonArrayCursor cursor) throws JSONException {
        // A null cursor leaves packageName null and both flags at their defaults.
        if (cursor != null)
        {
            packageName = cursor.readString();
            switchFlags = cursor.readInt();
            privacyAgreeFlag = cursor.readInt();
        }
    }
}
