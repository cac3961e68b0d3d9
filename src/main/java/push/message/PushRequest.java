package push.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A command's extras with the packages and user they travel between. Incoming: built from a start
 * intent or a bound call's Bundle; the caller names itself under "client_pkgname". Outgoing:
 * PushCommand.fillIntent wraps the intent's extras, and the target is the intent's package.
 */
public class PushRequest {

    private final Bundle bundle;
    private final String pkgName;
    private String targetPackage;
    private final int userId;

    public PushRequest(String pkgName, String targetPackage, Bundle bundle, int userId) {
        this.pkgName = pkgName;
        this.targetPackage = targetPackage;
        this.bundle = bundle == null ? new Bundle() : bundle;
        this.userId = userId;
    }

    public static PushRequest parse(Intent intent) {
        return parseWithUser(intent, Process.myUid() / 100000);
    }

    /**
     * Null for a null intent or one without extras.
     */
    public static PushRequest parseWithUser(Intent intent, int userId) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        return new PushRequest(extras.getString("client_pkgname"), intent.getPackage(), extras, userId);
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public int getUserId() {
        return userId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * The "security_avoid_pull" extra that CommandSender puts on an outgoing intent before the
     * command fills it; null on an intent sent without it.
     */
    public String getToken() {
        return bundle.getString("security_avoid_pull");
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public int getInt(String key, int defValue) {
        return bundle.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public long getLong(String key, long defValue) {
        return bundle.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return bundle.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return bundle.getStringArrayList(key);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
    }

    public byte[] getByteArray(String key) {
        return bundle.getByteArray(key);
    }

    public void putByteArray(String key, byte[] value) {
        bundle.putByteArray(key, value);
    }

    /**
     * A Parcelable (e.g. a Bitmap) or a Serializable (e.g. a proto message).
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key) {
        return (T) bundle.get(key);
    }

    public void putObject(String key, Object value) {
        if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else {
            bundle.putSerializable(key, (Serializable) value);
        }
    }
}
