package app.relay;

import android.content.Context;
import android.content.Intent;

/**
 * start as user调用的回调
 */
public interface CommonUserCallback {
    /**
     * 以指定用户身份启动
     */
    public void startCommonAsUser(Context context, Intent indent, int userId);

    /**
     * 获取我的UserId
     */
    public int getCommonMyUserId() ;
}
