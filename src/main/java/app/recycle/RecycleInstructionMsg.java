/*
 * Describes one recall instruction: which messages to revoke, identified by message id (type 1),
 * by notify id (type 4), or by keyword and core SDK version through createKeywordRevoke. It also
 * carries the owning package and user, an effective time, a frequency and the filterType bitmask.
 * Instances come from one of three static factories or from parseFromJson, which fills fields from
 * a JSON string and returns the same object. equals and hashCode use instructionMsgId when
 * present, and otherwise package, user, revoke type and the type's own identifying field, so two
 * instructions for the same target compare equal.
 */
package app.recycle;

import android.text.TextUtils;

import org.json.JSONObject;

import app.util2.AppLogger;

/**
 * 撤回消息指令
 */
public class RecycleInstructionMsg {

    private int revokeType;

    private String appId;

    private String appPkg;

    private long timestamp;

    // 消息id
    private long messageId;

    // 撤回指令消息的id
    private String instructionMsgId;

    private String keyword;

    private long startTime;

    private long endTime;

    private String coreSdkVer;

    private String pkgName;

    private int recyclingFrequency;

    private long effectiveTime;

    /**
     * -1 means unset; filterByMessageType treats both -1 and 0 as no filtering and any other value
     * as the bitmask.
     */
    private int filterType = -1;

    // -1 表示未设置 notifyId
    private int notifyId = -1;

    private int userId;


    /**
     * revokeType is taken from the caller, unlike the other factories, which fix it; notifyId
     * stays -1, so undoMessage goes through the message store.
     */
    public static RecycleInstructionMsg createKeywordRevoke(int revokeType, String keywords, String coreSdkVer, long startTime, long endTime, long effectiveTime, int recyclingfrequency, int filterType, String pkgName, int userId, String instructionMsgId){
        RecycleInstructionMsg recycleInstructionMsg = new RecycleInstructionMsg();
        recycleInstructionMsg.revokeType = revokeType;
        recycleInstructionMsg.keyword = keywords;
        recycleInstructionMsg.coreSdkVer = coreSdkVer;
        recycleInstructionMsg.startTime = startTime;
        recycleInstructionMsg.endTime = endTime;
        recycleInstructionMsg.effectiveTime = effectiveTime;
        recycleInstructionMsg.recyclingFrequency = recyclingfrequency;
        recycleInstructionMsg.filterType = filterType;
        recycleInstructionMsg.pkgName = pkgName;
        recycleInstructionMsg.userId = userId;
        recycleInstructionMsg.instructionMsgId = instructionMsgId;
        return recycleInstructionMsg;
    }

    /**
     * Fixes revokeType to 1, which equals compares by messageId and undoMessage routes to
     * queryAllMessages; notifyId stays -1.
     */
    public static RecycleInstructionMsg createMessageIdRevoke(long messageId, int filterType, long effectiveTime, int recyclingFrequency, String pkgName, int userId, String instructionMsgId){
        RecycleInstructionMsg recycleInstructionMsg = new RecycleInstructionMsg();
        recycleInstructionMsg.messageId = messageId;
        recycleInstructionMsg.filterType = filterType;
        recycleInstructionMsg.effectiveTime = effectiveTime;
        recycleInstructionMsg.recyclingFrequency = recyclingFrequency;
        recycleInstructionMsg.pkgName = pkgName;
        recycleInstructionMsg.userId = userId;
        recycleInstructionMsg.revokeType = 1;
        recycleInstructionMsg.instructionMsgId = instructionMsgId;
        return recycleInstructionMsg;
    }

    /**
     * Fixes revokeType to 4 and sets notifyId; any value other than -1 makes undoMessage revoke by
     * notify id without querying the store or filtering.
     */
    public static RecycleInstructionMsg createNotifyRevoke( long messageId, int notifyId, String pkgName, int userId, long effectiveTime, int recyclingFrequency, int filterType, String insMsgId){
        RecycleInstructionMsg recycleInstructionMsg = new RecycleInstructionMsg();
        recycleInstructionMsg.messageId = messageId;
        recycleInstructionMsg.notifyId = notifyId;
        recycleInstructionMsg.pkgName = pkgName;
        recycleInstructionMsg.userId = userId;
        recycleInstructionMsg.effectiveTime = effectiveTime;
        recycleInstructionMsg.recyclingFrequency = recyclingFrequency;
        recycleInstructionMsg.filterType = filterType;
        recycleInstructionMsg.revokeType = 4;
        recycleInstructionMsg.instructionMsgId = insMsgId;
        return recycleInstructionMsg;
    }

    public void setCoreSdkVer(String coreSdkVer) {
        this.coreSdkVer = coreSdkVer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setInstructionMsgId(String instructionMsgId) {
        this.instructionMsgId = instructionMsgId;
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setRecyclingFrequency(int recyclingFrequency) {
        this.recyclingFrequency = recyclingFrequency;
    }

    public void setRevokeType(int revokeType) {
        this.revokeType = revokeType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getCoreSdkVer() {
        return coreSdkVer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecycleInstructionMsg that = (RecycleInstructionMsg) o;

        /**
         * instructionMsgId 不为空
         */
        if(!TextUtils.isEmpty(this.instructionMsgId) && !TextUtils.isEmpty(that.instructionMsgId)){
            return TextUtils.equals(this.instructionMsgId,that.instructionMsgId);
        }

        /**
         * other field
         */
        if(!TextUtils.equals(this.pkgName,that.pkgName)){
            return false;
        }
        if (this.userId != that.userId) {
            return false;
        }
        if (this.revokeType != that.revokeType) return false;
        // Only the field that identifies the target for this type is compared; for example two
        // type-1 instructions for the same package, the same user and messageId 42 are equal
        // whatever their times or filterType.
        switch (this.revokeType){
            case 1:{
                return this.messageId == that.messageId;
            }
            case 2:{
                if(!TextUtils.equals(this.coreSdkVer, that.coreSdkVer)){
                    return false;
                }
                // A null keyword and an empty one count as the same here, so two type-2
                // instructions without a keyword match on coreSdkVer alone.
                if (TextUtils.isEmpty(this.keyword) && TextUtils.isEmpty(that.keyword)) {
                    return true;
                }
                return TextUtils.equals(this.keyword, that.keyword);
            }
            case 3:{
                // Type 3 ignores coreSdkVer, and here a null keyword does not equal an empty one.
                return TextUtils.equals(this.keyword, that.keyword);
            }
            case 4:{
                return this.notifyId == that.notifyId;
            }
            // Other types, including 0, have no identifying field, so two distinct instances
            // without both instructionMsgIds are never equal.
            default:{
                return false;
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int hashCode() {
        // Only this object's instructionMsgId is checked; when it is set, the hash is 17 plus its
        // string hash and every other field is ignored.
        if(!TextUtils.isEmpty(this.instructionMsgId)){
            return 17 + this.instructionMsgId.hashCode();
        }

        // Example: type 1, null pkgName, userId 0 and messageId 5 give 18, then 306, then 5202,
        // and finally 5202*17+5 = 88439; the int arithmetic wraps on overflow.
        int hash = 17 + revokeType;
        hash = hash * 17 + (pkgName == null ? 0 : pkgName.hashCode());
        hash = hash * 17 + userId;
        switch (this.revokeType){
            case 1:{
                // Folds the 64-bit messageId into an int by XORing its high and low halves, the
                // same scheme Long.hashCode uses.
                hash = hash * 17 + (int)(messageId ^ (messageId >>> 32));
                break;
            }
            case 2:{
                hash = hash * 17 + (coreSdkVer == null ? 0 : coreSdkVer.hashCode());
                // Empty and null keywords add nothing, matching equals, which treats them alike
                // for type 2.
                if (!TextUtils.isEmpty(keyword)) {
                    hash = hash * 17 + keyword.hashCode();
                }
                break;
            }
            case 3:{
                hash = hash * 17 + (keyword == null ? 0 : keyword.hashCode());
                break;
            }
            case 4:{
                hash = hash * 17 + notifyId;
                break;
            }
        }
        return hash;
    }

    public int getFilterType() {
        return filterType;
    }

    public String getInstructionMsgId() {
        return instructionMsgId;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getNotifyId() {
        return notifyId;
    }
    public String getPkgName() {
        return pkgName;
    }

    public long getMessageId() {
        return messageId;
    }


    public int getRecyclingFrequency() {
        return recyclingFrequency;
    }

    public int getRevokeType() {
        return revokeType;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isRevokeType2() {
        return this.revokeType == 2;
    }

    public boolean isRevokeType2Or3(){
        return this.revokeType == 3 || this.revokeType == 2;
    }
    /**
     * Omits timestamp, startTime, endTime and appPkg.
     */
    @Override
    public String toString() {
        return "RecycleInstructionMsg{" +
                "revokeType=" + revokeType +
                ", instructionMsgId='" + instructionMsgId + '\'' +
                ", recycleMessageID=" + messageId +
                ", notifyId=" + notifyId +
                ", pkgName='" + pkgName + '\'' +
                ", appId='" + appId + '\'' +
                ", userId=" + userId +
                ", keyword='" + keyword + '\'' +
                ", coreSdkVer='" + coreSdkVer + '\'' +
                ", effectiveTime=" + effectiveTime +
                ", recyclingfrequency=" + recyclingFrequency +
                ", filterType=" + filterType +
                '}';
    }

    public boolean isRevokeType3() {
        return revokeType == 3;
    }

    public boolean isRevokeType1(){
        return this.revokeType == 1;
    }

    public boolean isRevokeType4(){
        return this.revokeType == 4;
    }

    /**
     * undoMessage uses this to choose queryAllMessages over queryMatchingMessages.
     */
    public boolean isRevokeType0Or1() {
        return this.revokeType == 1 || this.revokeType == 0;
    }

    /**
     * Mutates this instance and returns it, or returns null for null or empty input. On malformed
     * JSON the exception is logged and this is still returned, keeping whatever fields were set
     * before the failure. pkgName, userId and instructionMsgId are not read from the JSON and keep
     * their prior values.
     */
    public RecycleInstructionMsg parseFromJson(String recycleMessage){
        if(TextUtils.isEmpty(recycleMessage)){
            return null;
        }
        try {
            // A string that is not a JSON object throws here, before any field is changed.
            JSONObject revokeAll = new JSONObject(recycleMessage);
            // optString, optLong and optInt return defaults for absent keys, so these unguarded
            // fields are overwritten with an empty string or zero when a key is missing.
            this.setCoreSdkVer(revokeAll.optString("coreSdkVer"));
            this.setEndTime(revokeAll.optLong("endTime"));
            this.setStartTime(revokeAll.optLong("startTime"));
            this.setKeyword(revokeAll.optString("keyword"));
            this.setRevokeType(revokeAll.optInt("revokeType"));
            this.setMessageId(revokeAll.optLong("messageID"));
            // Guarded with has, so an absent key leaves the current notifyId (default -1) rather
            // than forcing 0, which would send undoMessage down the notify-id path.
            if(revokeAll.has("notifyId")){
                this.setNotifyId(revokeAll.optInt("notifyId", -1));
            }
            this.setAppPkg(revokeAll.optString("appPkg"));
            if(revokeAll.has("effectiveTime")){
                // The JSON value is a duration added to the current time; for example 60000 parsed
                // at time T gives T+60000 ms. An absent key leaves the prior effectiveTime.
                this.setEffectiveTime(System.currentTimeMillis() + revokeAll.optLong("effectiveTime"));
            }
            // The key is all lower case, recyclingfrequency.
            this.setRecyclingFrequency(revokeAll.optInt("recyclingfrequency"));
            // Without the key, filterType keeps its current value, -1 by default, so no filtering
            // applies; a present but non-numeric value also falls back to -1.
            if(revokeAll.has("filterType")){
                int filterType = revokeAll.optInt("filterType", -1);
                this.setFilterType(filterType);
            }
        }catch (Exception exception){
            AppLogger.logFailure("RecycleInstructionMsg", "RecycleInstructionMsg psrsingObject error ", exception);
        }
        return this;
    }

    @Deprecated
    public void setAppPkg(String getAppPkg) {
        this.appPkg = getAppPkg;

    }
}
