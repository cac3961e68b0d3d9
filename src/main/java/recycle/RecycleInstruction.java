/*
 * Carries the parameters of one message-recall instruction. These are the ids of the instruction
 * and of the target message, a notification id, package, user and app ids, effective, start, end
 * and creation times, a frequency, filter and revoke types, a keyword and a core SDK version
 * string. Callers fill it through setters. isRevokable and hasNotifyId derive their answers from
 * three of these fields, and toString prints all fifteen.
 */
package recycle;

/**
 * 撤回消息指令
 */
public class RecycleInstruction {

    /**
     * 指令消息id
     */
    private String instructionMsgId;
    /**
     * 撤回消息id
     */
    private long recycleMsgId;
    /**
     * 要撤回的通知id
     */
    private int notifyId = -1;
    /**
     * 包名
     */
    private String pkgName;

    /**
     * uid
     */
    private int userId;
    /**
     * appid
     */
    private String appId;
    /**
     * 条件生效时间
     */
    private long effectiveTime = 0;
    /**
     * 周期条数
     */
    private int recyclingFrequency = 0;
    /**
     * 过滤类型
     */
    private int filterType = -1;
    /**
     * 撤回类型
     */
    private int revokeType = -1;
    /**
     * 关键字
     */
    private String keyword;
    /**
     * 核心SDK版本
     */
    private String coreSdkVer;
    /**
     * 开始时间
     */
    private long startTime = 0;
    /**
     * 结束时间
     */
    private long endTime = 0;
    /**
     * 创建时间
     */
    private long createTime = 0;

    public void setPkgName(String packageName) {
        this.pkgName = packageName;
    }

    /**
     * 0 is the default, and while it stays 0 isRevokable is false.
     */
    public void setRecycleMsgId(long recycleMsgId) {
        this.recycleMsgId = recycleMsgId;
    }

    public void setRecyclingFrequency(int recyclingFrequency) {
        this.recyclingFrequency = recyclingFrequency;
    }

    /**
     * Only 0 or 1 can make isRevokable true; the default of -1 cannot.
     */
    public void setRevokeType(int revokeType) {
        this.revokeType = revokeType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * userId defaults to 0 when never set, unlike the -1 defaults of notifyId, filterType and
     * revokeType.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getCoreSdkVer() {
        return coreSdkVer;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public long getEndTime() {
        return endTime;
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

    public long getRecycleMsgId() {
        return recycleMsgId;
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

    /**
     * 是否可以撤回
     */
    public boolean isRevokable() {
        // Example: after setRecycleMsgId(5) and setRevokeType(1), with notifyId still -1, this
        // returns true. A later setNotifyId(3) makes it false, and so does revokeType 2 or
        // recycleMsgId 0.
        return notifyId == -1 && recycleMsgId != 0 && (
                (revokeType == 0 || revokeType == 1)
        );
    }

    /**
     * False until setNotifyId stores something other than -1; this is the negation of the first
     * condition in isRevokable.
     */
    public boolean hasNotifyId() {
        return notifyId != -1;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCoreSdkVer(String coreSdkVer) {
        this.coreSdkVer = coreSdkVer;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    /**
     * Passing -1 returns to the state that hasNotifyId reports as unset and that isRevokable
     * requires.
     */
    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix that the field names lack; string fields are quoted and print
        // as null when never set.
        return "RecycleInstruction{" +
                "mInstructionMsgId='" + instructionMsgId + '\'' +
                ", mRecycleMsgId=" + recycleMsgId +
                ", mNotifyId=" + notifyId +
                ", mPkgName='" + pkgName + '\'' +
                ", mUserId=" + userId +
                ", mAppId='" + appId + '\'' +
                ", mEffectiveTime=" + effectiveTime +
                ", mRecyclingFrequency=" + recyclingFrequency +
                ", mFilterType=" + filterType +
                ", mRevokeType=" + revokeType +
                ", mKeyword='" + keyword + '\'' +
                ", mCoreSdkVer='" + coreSdkVer + '\'' +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                ", mCreateTime=" + createTime +
                '}';
    }
}
