package app.router;

import java.util.List;

import profile.ProfileInfo;

/**
 * The profiles each app keeps with the push service, per package and user, and their removal when
 * the app's data is cleared.
 */
public interface PushRouter {

    int insertProfile(String packageName, int userId, ProfileInfo profileInfo);

    int updateProfile(String packageName, int userId, ProfileInfo profileInfo);

    int deleteProfile(String packageName, int userId);

    List<ProfileInfo> queryProfiles(String packageName, int userId);

    void clearServiceState(String packageName, int userId);
}
