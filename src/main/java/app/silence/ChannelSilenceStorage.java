/*
 * Declares the persistence calls the silence manager uses. It covers a per-package-and-user
 * importance string, per-channel silence flags and importance change records, and clears for each,
 * keyed by package name, user id and channel id.
 */
package app.silence;

/**
 * @描述 渠道静默数据存储
 */
public interface ChannelSilenceStorage {

    void saveImportance(String pkg, int userId, String importance);

    void saveSilenceFlag(String pkg, int userId, String channelId);

    boolean isChannelSilenced(String pkg, int userId, String channelId);

    String getImportanceValue(String pkg, int userId);

    void saveChannelChange(int oldImportance, String pkg, int userId, String channelId, int newImportance, int changeType);

    SilenceRecord getChannelChangeRecord(String pkg, int userId, String channelId);

    void clearChannelChanges(String pkg, int userId);

    void clearImportance(String pkg, int userId);

    void clearSilenceFlag(String pkg, int userId, String channelId);

    void clearSilenceFlags(String pkg, int userId);
}
