package com.vivo.usecase;

import java.util.ArrayList;

/**
 * Runs use cases, either all of them, dev-only ones, or those matched by name. Synchronous forms
 * return the results; asynchronous forms deliver them to a UseCaseExecuteListener.
 */
public interface IUseCase {
    /**
     * 同步执行所有usecase
     * @return 所有执行结果的返回
     */
    public ArrayList<UseCaseResult> executeAllSync();
    
    /**
     * 同步执行所有dev：true的usecase
     */
    public ArrayList<UseCaseResult> executeAllDevSync();
    
    /**
     * 同步执行名字中包含name的usecase
     * @param name 用例名称的关键字
     * @return 所有执行结果的返回
     */
    public ArrayList<UseCaseResult> executeSync(String name);
    
    /**
     * 同步执行名字中包含name，并且dev：true的usecase
     */
    public ArrayList<UseCaseResult> executeDevSync(String name);
    
    /**
     * 异步执行所有usecase
     * @param listener 回调结果
     */
    public void executeASync(final UseCaseExecuteListener listener);
    
    /**
     * 异步执行所有dev：true的usecase
     */
    public void executeDevASync(final UseCaseExecuteListener listener);
    
    /** 
     * 异步执行名字中包含name的usecase
     * @param name 用例名称的关键字
     * @param listener 回调结果
     */
    public void executeASync(String name,final UseCaseExecuteListener listener);
    
    /**
     * 异步执行名字中包含name，并且dev：true的usecase
     * @param name 用例名称的关键字
     * @param listener 回调结果
     */
    public void executeDevASync(String name, final UseCaseExecuteListener listener);
}
