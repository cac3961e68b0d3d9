package removeuser;

/**
 * Answer of "/clearUser": the result code and, in data, the id of the user that was cleared.
 */
public class RemoveUserResult {
    private String code;
    private String clearUserId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClearUserId() {
        return clearUserId;
    }

    public void setData(String data) {
        this.clearUserId = data;
    }
}
