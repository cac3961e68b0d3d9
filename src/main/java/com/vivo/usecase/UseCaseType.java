/*
 * Groups the test methods of one annotated instance and runs them by reflection. Construction
 * scans the class's public methods, inherited ones included, and turns each VivoTest method with a
 * non-empty name into a UseCaseInfo. A dev-only type keeps only dev cases. It also remembers a
 * before-method and sorts the cases by id. doMethod runs the before-method and then the chosen
 * case on the same instance, times the run with the wall clock, and maps failures to ErrorCode
 * values. It returns a result every time, even on failure. doAllCase and doAllAutoCase each run
 * every case in list order.
 */
package com.vivo.usecase;

import android.text.TextUtils;
import android.util.Log;

import com.vivo.vivoannotations.UseCaseManager;
import com.vivo.vivoannotations.VivoTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 以同一模块为单位，类中所有用例的集合
 *
 */
public class UseCaseType {
    private final String TAG = "UseCaseType";
    private int mID;
    private String mName;
    private boolean mIsOnlyAddDev;
    private Object mVivoUseCaseInstance;
    private ArrayList<UseCaseInfo> mUseCaseList = new ArrayList<>();
    /**
     * If several public methods carry the before annotation, the last one getMethods returns wins.
     */
    private Method mBeforeMethod;
    public UseCaseType(int id,String name,Object instance,boolean isDev) {
        mID = id;
        mName = name;
        mVivoUseCaseInstance = instance;
        mIsOnlyAddDev = isDev;
        addMethods();
        sort();
    }
    
    private void addBeforeUseCaseMethod(Method method) {
        if (method != null
                && method.isAnnotationPresent(UseCaseManager.VivoBeforeTestClass)) {
            mBeforeMethod = method;
        }
    }
    
    private void addMethods() {
        if(mVivoUseCaseInstance != null) {
            Class<?> clazz = mVivoUseCaseInstance.getClass();
            if(clazz.isAnnotationPresent(UseCaseManager.VivoUseCaseClass)) {
                Method[] methods = clazz.getMethods();
                if(methods != null) {
                    for(Method method:methods) {
                        UseCaseInfo useCaseInfo = generateUseCaseMethod(method);
                        if(useCaseInfo != null) {
                            if (mIsOnlyAddDev) {
                                // 标记为mIsOnlyAddDev时只添加dev用例
                                if (useCaseInfo.ismIsDev()) {
                                    mUseCaseList.add(useCaseInfo);
                                }
                            } else {
                                // 否则添加全部用例
                                mUseCaseList.add(useCaseInfo);
                            }
                        }
                        // Checked for every method, test methods included, so one method can be
                        // both a case and the before-method.
                        addBeforeUseCaseMethod(method);
                    }
                }
               
            }
        }
         
    }
    
    private UseCaseInfo generateUseCaseMethod(Method method) {
        if(method != null && method.isAnnotationPresent(UseCaseManager.VivoTestClass)) {
            VivoTest vivoTest = (VivoTest) method.getAnnotation(UseCaseManager.VivoTestClass);
            // A test with an empty name is dropped; mName is passed as the description argument.
            if(!TextUtils.isEmpty(vivoTest.name())) {
                return new UseCaseInfo(vivoTest.id(), vivoTest.name(), mName, method, vivoTest.isDev());
            }
        }
        
        return null;
    }
    
    /**
     * 执行所有用例
     * @return 所有执行结果的返回
     */
    public ArrayList<UseCaseResult> doAllAutoCase() {
        ArrayList<UseCaseResult> useCaseResults = new ArrayList<>();
        // Indices 0..size-1 are always in range, so each result comes from an actual run attempt.
        for(int i=0;i<mUseCaseList.size();i++) {
            UseCaseResult result = doMethod(i);
            if(result != null) {
                useCaseResults.add(result);
            }
        }
        
        return useCaseResults;
    }
    
    /**
     * 执行所有用例
     * @return 所有执行结果的返回
     */
    public ArrayList<UseCaseResult> doAllCase() {
        ArrayList<UseCaseResult> useCaseResults = new ArrayList<>();
        for(int i=0;i<mUseCaseList.size();i++) {
            UseCaseResult result = doMethod(i);
            if(result != null) {
                useCaseResults.add(result);
            }
        }
        
        return useCaseResults;
    }
    
    /**
     * 根据用例在mUseCaseList中的位置执行
     * @param index 用例在mUseCaseList中的位置，来源useCaseType
     * @return 用例执行结果返回
     */
    public UseCaseResult doMethod(int index) {
        long timeStamp = System.currentTimeMillis();
        // -1 is kept only if no branch below sets a code.
        int code = -1;
        UseCaseInfo ucInfo = null;
        long cost = 0;
        long c_time = 0;
        String name = "";
        if(index >= 0 && index < mUseCaseList.size() && mVivoUseCaseInstance != null) {
            try {
                // The before-method runs again before every case, not once per type.
                if(mBeforeMethod != null) {
                    mBeforeMethod.invoke(mVivoUseCaseInstance);
                }
                ucInfo = mUseCaseList.get(index);
                if(ucInfo != null) {
                    name = ucInfo.getCaseName();
                    Log.i(TAG, "case execute: " + name);
                    code = ucInfo.execute(mVivoUseCaseInstance);
                } else {
                    // A null entry counts as success with code 0 and an empty name.
                    code = 0;
                }
                
                c_time = System.currentTimeMillis();
                cost = c_time - timeStamp;
                Log.i(TAG, "case " + name + " cost = " + cost);
            } catch (Exception e) {
                // UseCaseInfo.execute already catches its own invoke failures as -1, so what lands
                // here comes mainly from the before-method or from unchecked errors; cost stays 0.
                code = ErrorCode.DO_USE_CASE_METHOD_EXCEPTION;
            }
        } else {
            // The index is checked first, so doMethod(-1) on a type with a null instance gives
            // 5000, not 5001.
            if(index < 0 || index >= mUseCaseList.size()) {
                code = ErrorCode.INDEX_OUT_OF_RANGE;
            } else if(mVivoUseCaseInstance == null) {
                code = ErrorCode.USE_CASE_TYPE_IS_NULL;
            }
        }
        UseCaseResult result = null;
        // The case name stays "" when no case ran.
        result = new UseCaseResult(code,cost,timeStamp,mName,name);
        
        return result;
    }
    
    public int getID() {
        return mID;
    }
    
    public String getName() {
        return mName;
    }
    
    public ArrayList<UseCaseInfo> getUseCaseList() {
        return mUseCaseList;
    }
    
    public void sort() {
        // Stable sort by ascending id; equal ids keep the order in which getMethods returned them.
        Collections.sort(mUseCaseList, new Comparator<UseCaseInfo>() {
            @Override
            public int compare(UseCaseInfo u1, UseCaseInfo u2) {
                if (u1.getID() > u2.getID()) {
                    return 1;
                } else if (u1.getID() < u2.getID()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }
}
