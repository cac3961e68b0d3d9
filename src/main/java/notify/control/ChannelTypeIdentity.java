/*
 * Immutable value key made of package name, user id and channel type. equals and hashCode both
 * cover all three fields, so instances work as hash map or set keys. A null package name is
 * allowed on both sides.
 */
package notify.control;

import java.util.Objects;

public class ChannelTypeIdentity {

    private String packageName;
    private int userId;
    private int channelType;

    public ChannelTypeIdentity(String packageName, int userId, int channelType) {
        this.packageName = packageName;
        this.userId = userId;
        this.channelType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes exactly, rather than using instanceof, means a subclass instance never
        // equals a plain ChannelTypeIdentity.
        if (o == null || getClass() != o.getClass()) return false;
        ChannelTypeIdentity that = (ChannelTypeIdentity) o;
        return userId == that.userId &&
                channelType == that.channelType &&
                Objects.equals(packageName, that.packageName);
    }

    @Override
    public int hashCode() {
        // A null package contributes 0. For example, a null package with user 0 and type 2 hashes
        // to (0*31+0)*31+2 = 2.
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + userId;
        result = 31 * result + channelType;
        return result;
    }

    @Override
    public String toString() {
        return "LocalNotificationChannelTypeIdentity{" +
                "mPackageName='" + packageName + '\'' +
                ", mUserId=" + userId +
                ", mChannelType=" + channelType +
                '}';
    }
}
