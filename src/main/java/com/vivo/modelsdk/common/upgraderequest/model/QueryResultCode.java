/*
 * Holds a numeric result code and a message for a query, along with named constants for the known
 * codes. Codes in the 1000s mean success and codes in the 2000s mean failure.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

public class QueryResultCode {
    public static final int QUERY_SUCCESS = 1000;         // 查询成功
    public static final int QUERY_SUCCESS_CACHE_HIT = 1001;         //  查询成功，但是命中缓存
    public static final int QUERY_FAILED_UNKNOWN_ERROR = 2001;         // 未知错误导致请求失败
    public static final int QUERY_FAILED_SDK_UNINITIALIZED = 2002;         // sdk未初始化导致请求失败
    public static final int QUERY_FAILED_STOP = 2003;         // 查询被停止
    public static final int QUERY_FAILED_EXIT_HIGHER_PRIORITY_QUERY = 2004;         // 已存在高优先级的相同id查询任务
    public static final int QUERY_FAILED_PARAMS_ERROR = 2005;         // 请求参数错误出错
    public static final int QUERY_FAILED_NETWORK_ERROR = 2006;         // 网络错误导致请求错误
    public static final int QUERY_FAILED_SERVER_ERROR = 2007;         // 服务端响应错误
    public static final int QUERY_FAILED_PARSE_ERROR = 2008;         // 解析响应体错误
    private int code;                       // 错误码
    private String msg;                     // 错误信息


    public QueryResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        // This uses integer division: 1000 and 1001 give 1, which is success, while 2003 gives 2,
        // which is failure. Any code from 1000 to 1999 counts as success.
        return code / 1000 == 1;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "QueryResultCode{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
