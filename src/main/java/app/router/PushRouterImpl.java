package app.router;

import java.util.List;

import app.database.DefaultDbOperator;
import profile.ProfileInfo;

/**
 * PushRouter over the app profile table. Results are the table's codes: 0, or 6015 to 6018.
 */
public class PushRouterImpl implements PushRouter {

    private final DefaultDbOperator db;

    public PushRouterImpl(DefaultDbOperator db) {
        this.db = db;
    }

    @Override
    public int insertProfile(String packageName, int userId, ProfileInfo profileInfo) {
        return db.insertProfile(packageName, userId, profileInfo);
    }

    /** Replaces the stored row of the profile's id. */
    @Override
    public int updateProfile(String packageName, int userId, ProfileInfo profileInfo) {
        int result = db.deleteProfile(packageName, userId, profileInfo);
        return result != 0 ? result : db.insertProfile(packageName, userId, profileInfo);
    }

    @Override
    public int deleteProfile(String packageName, int userId) {
        return db.deleteProfiles(packageName, userId);
    }

    @Override
    public List<ProfileInfo> queryProfiles(String packageName, int userId) {
        return db.queryProfiles(packageName, userId);
    }

    @Override
    public void clearServiceState(String packageName, int userId) {
        db.deleteProfiles(packageName, userId);
    }
}
