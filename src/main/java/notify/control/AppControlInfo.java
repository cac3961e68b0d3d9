/*
 * Holds one package's notification control record: a status code, operation and system duration
 * and count limits, a version, and a list of channel rules parsed from a JSON array string. The
 * constructor parses the channel string once into an in-memory list. Channel lookups by id or by
 * type walk that list. toJson works differently: it re-parses the raw string it kept, not the
 * parsed list.
 */
package notify.control;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.CollectionUtils;
import app.util2.Logger2;

public class AppControlInfo {

    /**
     * Holds only channels whose cid, type, imp and sid are all present and valid. It is filled
     * only by the constructor, so it is empty when the channel string is empty or its first
     * element fails to parse.
     */
    private final List<ChannelControlInfo> channels = new ArrayList<>();

    private String packageName;

    private int version;

    /**
     * Stays -1 unless the constructor sets it. isAllowed matches only 0 and isBlocked only 1, so
     * any other value, -1 included, is neither allowed nor blocked.
     */
    private int status = -1;

    private int opeDuration = -1;
    private int sysDuration = -1;
    private int opeNum = -1;
    private int sysNum = -1;

    private String channelArrayString;

    public AppControlInfo(String packageName, int status, String channelArrays,
            int opeDuration, int sysDuration, int opeNum, int sysNum, int version) {
        this.packageName = packageName;
        this.status = status;
        this.opeDuration = opeDuration;
        this.sysDuration = sysDuration;
        this.opeNum = opeNum;
        this.sysNum = sysNum;
        this.version = version;

        if (!TextUtils.isEmpty(channelArrays)) {
            try {
                // The raw string is stored before parsing, so it is kept even when parsing throws,
                // and toJson will still try to emit it.
                this.channelArrayString = channelArrays;
                JSONArray channelJsonArray = new JSONArray(channelArrays);
                for (int i = 0; i < channelJsonArray.length(); i++) {
                    JSONObject channelJson = channelJsonArray.getJSONObject(i);
                    ChannelControlInfo channel = parseChannel(channelJson);
                    if (channel != null) {
                        this.channels.add(channel);
                    }
                }
            } catch (Exception e) {
                // A bad element ends the loop: channels parsed before it stay in the list and
                // later ones are lost. Bad elements include a non-object entry or a non-numeric
                // type, imp or sid.
                Logger2.logException("AppControlInfo", "parse channelArray error", e);
            }
        }
    }

    /**
     * type, imp and sid are read as strings and parsed as ints, so a value such as "3" is
     * accepted. A non-numeric value throws to the constructor. A missing field, or an explicit -1,
     * gives null: {"cid":"a","type":"2","imp":"3"} has no sid and is dropped.
     */
    private static ChannelControlInfo parseChannel(final JSONObject channelJson)
            throws JSONException {
        final ChannelControlInfo channel;

        String id = null;
        int type = -1;
        int importance = -1;
        int serialization = -1;
        if (channelJson.has("cid")) {
            id = channelJson.getString("cid");
        }
        if (channelJson.has("type")) {
            type = Integer.parseInt(channelJson.getString("type"));
        }
        if (channelJson.has("imp")) {
            importance = Integer.parseInt(channelJson.getString("imp"));
        }
        if (channelJson.has("sid")) {
            serialization = Integer.parseInt(channelJson.getString("sid"));
        }
        if (!TextUtils.isEmpty(id) && type != -1 && importance != -1 && serialization != -1) {
            channel = new ChannelControlInfo(id, type, importance, serialization);
        } else {
            channel = null;
        }
        return channel;
    }

    /**
     * Returns the first channel whose id equals channelId, or null. Stored ids are never empty, so
     * a null or empty channelId never matches.
     */
    public ChannelControlInfo getChannel(final String channelId) {
        if (!CollectionUtils.isEmpty(channels)) {
            for (ChannelControlInfo channel : channels) {
                if (channel != null && TextUtils.equals(channel.getChannelId(), channelId)) {
                    return channel;
                }
            }
        }
        return null;
    }

    public String getChannelArrayString() {
        return channelArrayString;
    }

    /**
     * An unknown channel yields 0, which callers cannot tell apart from a channel whose type
     * really is 0.
     */
    public int getChannelType(final String channelId) {
        int channelType = 0;
        final ChannelControlInfo channel = getChannel(channelId);
        if (channel != null) {
            channelType = channel.getType();
        }
        return channelType;
    }

    public int getOpeDuration() {
        return opeDuration;
    }

    public int getOpeNum() {
        return opeNum;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Collects the channel ids, not package names, of every parsed channel with the given type, in
     * list order. It returns an empty list when none match.
     */
    public List<String> getPackageNamesByType(final int type) {
        final List<ChannelControlInfo> channels1 = channels;
        final List<String> iDs = new ArrayList<>();
        for (ChannelControlInfo channel : channels1) {
            if (channel != null) {
                if (channel.getType() == type) {
                    iDs.add(channel.getChannelId());
                }
            }
        }
        return iDs;
    }

    public int getStatus() {
        return status;
    }

    public int getSysDuration() {
        return sysDuration;
    }

    public int getSysNum() {
        return sysNum;
    }

    public int getVersion() {
        return version;
    }

    public boolean isAllowed() {
        return status == 0;
    }

    public boolean isBlocked() {
        return status == 1;
    }

    /**
     * Uses the short keys ap, ver, status, ope_dura, sys_dura, ope_num, sys_num. Because channels
     * is rebuilt from the raw string, it can include entries that parseChannel rejected. If that
     * re-parse throws, the earlier keys stay and "channels" is simply absent.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("ap", packageName);
            json.put("ver", version);
            json.put("status", status);
            json.put("ope_dura", opeDuration);
            json.put("sys_dura", sysDuration);
            json.put("ope_num", opeNum);
            json.put("sys_num", sysNum);
            if (!TextUtils.isEmpty(channelArrayString)) {
                json.put("channels", new JSONArray(channelArrayString));
            }
        } catch (Exception e) {
            Logger2.logException("AppControlInfo", "Convert AppControlInfo to JSONObject error", e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "AppControlInfo{" +
                "mPackageName='" + packageName + '\'' +
                ", mVersion=" + version +
                ", mStatus=" + status +
                ", mOpeDuration=" + opeDuration +
                ", mSysDuration=" + sysDuration +
                ", mOpeNum=" + opeNum +
                ", mSysNum=" + sysNum +
                ", mChannelArrayString='" + channelArrayString + '\'' +
                '}';
    }

}
