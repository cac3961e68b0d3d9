package v3;

import java.util.List;

import profile.ProfileInfo;

/**
 * The app profile rows of app_status.db (app_profile_info_table), as DefaultDbOperator keeps them.
 */
public interface ProfileStore {
    int insertProfile(String packageName, int userId, ProfileInfo profileInfo);

    int deleteProfiles(String packageName, int userId);

    int deleteProfile(String packageName, int userId, ProfileInfo profileInfo);

    List<ProfileInfo> queryProfiles(String packageName, int userId);

    int reserved(String str, int i, String str2);
}
