/*
 * Integer result codes for use-case runs: 0 means success, and the 5000-range values mean lookup
 * or execution failures.
 */
package com.vivo.usecase;

public interface ErrorCode {
    //成功，0
    public final static int SUCCESS =0;
    //用例列表索引超过范围，5000
    public final static int INDEX_OUT_OF_RANGE =5000;
    //用例类型实例为空，5001
    public final static int USE_CASE_TYPE_IS_NULL =5001;
    //用例执行方法异常，5002
    public final static int DO_USE_CASE_METHOD_EXCEPTION =5002;
    //用例类必须是autoCase，5003
    public final static int USE_CASE_IS_NOT_AUTO_CASE =5003;
    
}
