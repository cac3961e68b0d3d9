package com.vivo.usecase;

import com.vivo.vivoannotations.NoPorGuard;

import java.util.ArrayList;

/**
 * use case测试结果回调接口
 *
 */
@NoPorGuard
public interface UseCaseExecuteListener{
    /**
     * 测试结果回调
     */
    void onComplete(ArrayList<UseCaseResult> resultList);
}
