package dispatch;

/**
 * ResultCallback - 分发结果回调
 *
 * 用于通知消息处理的最终结果，错误码 0 表示成功，
 * 非 0 为具体错误码。
 */
public interface ResultCallback {
    /**
     * 通知分发结果
     *
     * @param code 0 表示成功，其余为错误码
     */
    void onResult(int code);
}
