/*
 * Holds a message id string and a system user id. equals and hashCode combine both fields, so two
 * instances with the same id text and user are equal and can serve as hash keys. isValid checks
 * only that the id is non-empty and the user is non-negative. isNumericMessageId also requires the
 * id to parse as a long other than 0 and -1.
 */
package ad.util;

import android.text.TextUtils;

import app.util2.NumberParser;
import app.util2.Logger2;

public class MessageIdentity {
    private String mMessageId;
    private int mUserId;

    public MessageIdentity(String messageId, int userId) {
        this.mMessageId = messageId;
        this.mUserId = userId;
    }

    public String getMessageId() {
        return this.mMessageId;
    }

    public int getUserId() {
        return this.mUserId;
    }

    /**
     * User id 0 is valid. Only a null or empty id, or a negative user, fails, and the failure is
     * logged with both values.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(this.mMessageId) || this.mUserId < 0) {
            Logger2.d("MessageIdentity", "MessageIdentity is illegal mMessageId: " + this.mMessageId + " mUserId: " + this.mUserId);
            return false;
        }
        return true;
    }

    public boolean isNumericMessageId() {
        if (this.mUserId < 0) {
            return false;
        }
        if (!TextUtils.isEmpty(this.mMessageId)) {
            try {
                long messageId = Long.parseLong(this.mMessageId);
                // Example: "42" gives true, while "0" and "-1" give false. "abc" makes parseLong
                // throw, which is logged below and also gives false.
                if (messageId != -1 && messageId != 0) {
                    return true;
                }
            } catch (Exception e) {
                Logger2.logException("MessageIdentity", e);
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageIdentity messageIdentity = (MessageIdentity) o;
        return (mMessageId != null ? mMessageId.equals(messageIdentity.mMessageId) : messageIdentity.mMessageId == null)
                && mUserId == messageIdentity.mUserId;
    }

    @Override
    public int hashCode() {
        // A null id contributes 0, so a null id with user 5 hashes to 31*0+5 = 5.
        int result = mMessageId != null ? mMessageId.hashCode() : 0;
        result = 31 * result + mUserId;
        return result;
    }

    @Override
    public String toString() {
        return "MessageIdentity{" +
                "mMessageId='" + mMessageId + '\'' +
                ", mUserId=" + mUserId +
                '}';
    }

    /**
     * The id is stored as decimal text, so new MessageIdentity(42L, u) equals new
     * MessageIdentity("42", u).
     */
    public MessageIdentity(long messageId, int userId) {
        this.mMessageId = String.valueOf(messageId);
        this.mUserId = userId;
    }

    public MessageIdentity(String messageId, String userId) {
        this.mMessageId = messageId;
        this.mUserId = NumberParser.parseInt(userId);
    }
}
