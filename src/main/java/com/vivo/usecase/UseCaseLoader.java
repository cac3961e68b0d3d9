/*
 * Creates use-case classes by name and files them into a dev list and an auto list of UseCaseType.
 * load builds each class with its no-arg constructor and skips any that fail. It reads the class's
 * VivoUseCase annotation and builds a UseCaseType, which collects the test methods, then files it
 * by the annotation's isDev flag. Both lists are then sorted by ascending id. Lookups by index or
 * by name pick the list by type: 0 for dev, 1 for auto. Repeated load calls append to the same
 * lists and re-sort them.
 */
package com.vivo.usecase;

import android.text.TextUtils;

import com.vivo.vivoannotations.UseCaseManager;
import com.vivo.vivoannotations.VivoUseCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 加载use case
 *
 */
public class UseCaseLoader {
    private ArrayList<UseCaseType> mDevUseCaseTypes = new ArrayList<>();
    private ArrayList<UseCaseType> mAutoUseCaseTypes = new ArrayList<>();

    private void addUseCaseType(Object instance,
            List<UseCaseType> autoUseCaseTypes,
            List<UseCaseType> devUseCaseTypes) {
        if (instance == null) {
            return;
        }
        Class<?> clazz = instance.getClass();
        if (clazz.isAnnotationPresent(UseCaseManager.VivoUseCaseClass)) {
            VivoUseCase vivoUseCase = (VivoUseCase) clazz.getAnnotation(UseCaseManager.VivoUseCaseClass);
            if (vivoUseCase != null) {
                int typeID = vivoUseCase.id();
                // An empty annotation name falls back to the class's simple name.
                String typeName = TextUtils.isEmpty(vivoUseCase.name()) ? clazz.getSimpleName() : vivoUseCase.name();
                UseCaseType useCaseListType = new UseCaseType(typeID, typeName,
                        instance, vivoUseCase.isDev());
                if (vivoUseCase.isDev()) {
                    devUseCaseTypes.add(useCaseListType);
                } else {
                    autoUseCaseTypes.add(useCaseListType);
                }

            }
        }
    }
    
    private Object newInstance(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Object instance = null;
        try {
            // Any exception here is printed and yields null, which load skips.
            instance = Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }
    
    private void sort(List<UseCaseType> list) {
        // Explicit branches order by ascending id; equal ids keep their insertion order, because
        // Collections.sort is stable.
        Collections.sort(list, new Comparator<UseCaseType>() {
            @Override
            public int compare(UseCaseType u1, UseCaseType u2) {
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
    
    public ArrayList<UseCaseType> getAutoUseCaseTypes() {
        // The live list is returned, so changes a caller makes show up in the loader.
        return mAutoUseCaseTypes;
    }

    public ArrayList<UseCaseType> getDevUseCaseTypes() {
        return mDevUseCaseTypes;
    }
    
    /**
     * 根据type\indx获取useCaseType
     * @param index useCaseType在list中的位置
     * @param type 0：devUseCaseTypes\1：autoUseCaseTypes
     */
    public UseCaseType getUseCaseType(int index, int type) {
        // Any type other than 0 or 1 leaves this list empty, so the lookup returns null; e.g.
        // getUseCaseType(0, 2) gives null.
        List<UseCaseType> useCaseTypes = new ArrayList<>();
        switch (type) {
        case 0:
            useCaseTypes = mDevUseCaseTypes;
            break;
        case 1:
            useCaseTypes = mAutoUseCaseTypes;
            break;
        default:
            break;
        }
        // An out-of-range index, including a negative one, returns null instead of throwing.
        if (index >= 0 && index < useCaseTypes.size()) {
            return useCaseTypes.get(index);
        }
        return null;

    }
    
    /**
     * 加载classname
     * @param classNameList 由其构造UseCaseClass
     */
    public void load(List<String> classNameList) {
        List<String> classNames = classNameList;
        for (String className : classNames) {
            Object instance = newInstance(className);
            if (instance == null) {
                continue;
            }
            addUseCaseType(instance, mAutoUseCaseTypes, mDevUseCaseTypes);
        }
        // Sorting after all the adds orders each list by id, whatever order the class names came
        // in.
        sort(mDevUseCaseTypes);
        sort(mAutoUseCaseTypes);
    }
    
    /**
     * 查找名字与name相同的UseCaseType
     * @param name UseCaseType name
     * @param type 0：devUseCaseTypes\1：autoUseCaseTypes
     */
    public UseCaseType getUseCaseType(String name,int type) {
        // A null or empty name returns null without searching.
        if(TextUtils.isEmpty(name)) return null;
        ArrayList<UseCaseType> list = new ArrayList<>();
        switch (type) {
        case 0:
            list = mDevUseCaseTypes;
            break;
        case 1:
            list = mAutoUseCaseTypes;
            break;
        default:
            break;
        }
        for(UseCaseType useCaseType:list) {
            // The first exact name match in list order (ascending id after load) is returned, and
            // null entries are skipped.
            if(useCaseType != null && name.equals(useCaseType.getName())) {
                return useCaseType;
            }
        }
        
        return null;
    }
    
}
