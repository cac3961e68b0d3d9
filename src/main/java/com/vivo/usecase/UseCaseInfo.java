/*
 * Holds one reflectively found test method with its id, name and dev flag, plus the code from its
 * last run. mCode starts at -10000 to mean not run. execute sets it to -1, then to the method's
 * int return value if the reflective call succeeds, and reset restores the marker. Equality and
 * hashCode both use the id, name, dev flag and method.
 */
package com.vivo.usecase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 以用例为单位，保存全部注解信息和执行结果
 *
 */
public class UseCaseInfo {
    private int mID;
    private final String mCaseName;
    private final Method mMethod;
    private final boolean mIsDev;
    /**
     * -10000 is the not-run marker that hasExecuted checks and reset restores.
     */
    private int mCode = -10000;
    
    public UseCaseInfo(int id,String name, String description, Method method,
            boolean isDev) {
        mID = id;
        mCaseName = name;
        mMethod = method;
        mIsDev = isDev;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;
        UseCaseInfo info = (UseCaseInfo) obj;
        if(mID == info.mID && mIsDev == info.mIsDev && mCaseName.equals(info.mCaseName) &&
                mMethod.equals(info.mMethod)) {
            return true;
        }
        return false;
    }
    
    public int execute(Object instance) {
        // -1 stays if the method or instance is null, or if invoke throws an access or target
        // exception.
        mCode = -1;
        if(mMethod != null && instance != null) {
            try {
                mCode = (int)mMethod.invoke(instance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        
        return mCode;
    }
    
    public String getCaseName() {
        return mCaseName;
    }
    
    public int getCode() {
        return mCode;
    }
    
    public int getID() {
        return mID;
    }
    
    /**
     * 是否已经执行过
     */
    public boolean hasExecuted() {
        return (mCode != -10000);
    }
    
    @Override
    public int hashCode() {
        int result = 17;
        // Uses the same four fields as equals, so equal objects hash alike.
        result = 31 * result + mID;
        result = 31 * result + ((mCaseName == null) ? 0:mCaseName.hashCode());
        result = 31 * result + (mIsDev?1:0);
        result = 31 * result + ((mMethod == null)?0:mMethod.hashCode());
        
        return result;
    }
    
    public boolean ismIsDev() {
        return mIsDev;
    }
    
    /**
     * 重置标志位，下次测试结果为重新测试的结果
     */
    public void reset() {
        mCode = -10000;
    }
    
    public void setID(int id) {
        mID = id;
    }
}
