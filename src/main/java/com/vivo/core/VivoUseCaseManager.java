/*
 * Singleton entry point to the use-case harness. init scans the app's own dex for class names
 * starting with com.vivo.annotation.UseCaseCollector, passes them to UseCaseManager, then builds a
 * UseCaseLoader from UseCaseManager's use-case list. Every execute method reads that loader, so
 * init must run first: before it, the single-name sync methods return null, the all-case sync
 * methods return an empty list, and the async methods do nothing and never call the listener.
 * Async variants run on the ConcurrentUtils pool and call the listener on a pool thread.
 */
package com.vivo.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.activity.EnterActivity;
import com.vivo.activity.ResultActivity;
import com.vivo.activity.UseCaseTypeActivity;
import com.vivo.usecase.IUseCase;
import com.vivo.usecase.UseCaseExecuteListener;
import com.vivo.usecase.UseCaseLoader;
import com.vivo.usecase.UseCaseResult;
import com.vivo.usecase.UseCaseType;
import com.vivo.vivoannotations.NoPorGuard;
import com.vivo.vivoannotations.UseCaseManager;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * APP的对外入口
 */
@NoPorGuard
public class VivoUseCaseManager implements IUseCase {
    private static final String TAG = "VivoUseCaseManager";
    /**
     * Holds the context exactly as given to init; only an Activity context lets
     * startReportResultActivity show anything.
     */
    private Context mContext;
    private UseCaseLoader mUseCaseLoader;
    /**
     * Set last in init, so if a step before it throws, the flag stays false and a later init call
     * retries the whole setup.
     */
    private volatile boolean mIsInit = false;

    /**
     * Intent extra key under which startUseCaseActivity passes the chosen type, 0 or 1 below.
     */
    public static final String USECASE_TYPE = "usecase_type";
    public static final int USECASE_TYPE_DEV = 0; //开发用例
    public static final int USECASE_TYPE_AUTO = 1; //自动化用例

    private VivoUseCaseManager() {
    }

    /**
     * Lazy holder: the instance is built the first time getInstance touches Holder, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static VivoUseCaseManager sVivoUseCaseManager = new VivoUseCaseManager();
    }

    public static VivoUseCaseManager getInstance() {
        return Holder.sVivoUseCaseManager;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * synchronized together with mIsInit makes repeat calls no-ops; a null context throws and
     * leaves the manager uninitialized.
     */
    public synchronized void init(Context context) {
        if (mIsInit) {
            return;
        }

        if (context != null) {
            // Must be assigned before the scan below, because getFileNameByPkgName reads mContext
            // rather than its argument.
            mContext = context;

            // Matching uses startsWith on a prefix, so both UseCaseCollector_PushUseCase and
            // UseCaseCollector_PushUseCase_MsgNode are picked up.
            List<String> classNames = getFileNameByPkgName(mContext, "com.vivo.annotation.UseCaseCollector");
            Log.i("VivoUseCaseManager", "classNames = " + classNames.toString());

            UseCaseManager.getInstance().init(classNames);
            UseCaseManager.getInstance().showAllUseCase();

            mUseCaseLoader = new UseCaseLoader();
            // Runs after UseCaseManager.init so the loader is built from the list that init
            // produced.
            mUseCaseLoader.load(UseCaseManager.getInstance().getUseCaseList());

            mIsInit = true;
        } else {
            throw new IllegalArgumentException("context should not be null");
        }
    }

    public UseCaseLoader getUseCaseLoader() {
        return mUseCaseLoader;
    }

    /**
     * Lists every class name in the app's dex that begins with packageName, in dex entry order. If
     * the dex cannot be opened, the IOException is printed and the list gathered so far, possibly
     * empty, is returned.
     */
    public List<String> getFileNameByPkgName(Context context, String packageName) {
        List<String> classNameList = new ArrayList<>();
        try {
            DexFile df = new DexFile(mContext.getPackageCodePath());
            for (Enumeration<String> iterator = df.entries(); iterator.hasMoreElements();) {
                String className = iterator.nextElement();
                if (className.startsWith(packageName)) {
                    classNameList.add(className);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classNameList;
    }

    /**
     * NEW_TASK is added because the stored context need not be an Activity, and Android needs that
     * flag to start an activity from a non-activity context.
     */
    public void startEnterActivity() {
        Intent intent = new Intent(mContext, EnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Null results or a missing init throw. If the stored context is not an Activity, nothing is
     * shown and no error is raised.
     */
    public void startReportResultActivity(ArrayList<UseCaseResult> results) {
        if (results == null) {
            throw new RuntimeException("result arrayList is null");
        }
        if (mContext == null) {
            throw new RuntimeException("context is null, please init first");
        }

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            // Posting to the UI thread lets this be called from a pool thread, such as inside an
            // async listener callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, ResultActivity.class);
                    intent.putParcelableArrayListExtra("results", results);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * type is passed through unchecked; the intended values are USECASE_TYPE_DEV or
     * USECASE_TYPE_AUTO.
     */
    public void startUseCaseActivity(int type) {
        if (mContext == null) {
            throw new RuntimeException("please init first before start UseCaseActivity");
        }
        Intent intent = new Intent(mContext, UseCaseTypeActivity.class);
        intent.putExtra(USECASE_TYPE, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * Runs every auto type in loader order and hands one combined list to the listener. For
     * example, two types returning 3 and 2 results give a list of 5, the first type's results
     * first.
     */
    @Override
    public void executeASync(final UseCaseExecuteListener listener) {
        final ArrayList<UseCaseResult> useCaseResults = new ArrayList<>();
        if (mUseCaseLoader != null) {
            // The type list is fetched on the caller thread; only the runs happen on the pool.
            final ArrayList<UseCaseType> types = mUseCaseLoader.getAutoUseCaseTypes();
            ConcurrentUtils.executeAsync(new Runnable() {
                @Override
                public void run() {
                    for (UseCaseType type : types) {
                        useCaseResults.addAll(type.doAllCase());
                    }
                    if (null != listener) {
                        listener.onComplete(useCaseResults);
                    }
                }
            });
        }
    }

    /**
     * Looks up one auto type by name; an unknown name means nothing runs and the listener is never
     * called.
     */
    @Override
    public void executeASync(final String useCaseName, final UseCaseExecuteListener listener) {
        if (mUseCaseLoader != null) {
            final UseCaseType type = mUseCaseLoader.getUseCaseType(useCaseName, USECASE_TYPE_AUTO);
            if (type != null) {
                ConcurrentUtils.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        // doAllCase sits inside the listener check, so a null listener means the
                        // cases are not run at all.
                        if (null != listener) {
                            listener.onComplete(type.doAllCase());
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as the named auto variant, but the lookup uses the dev type.
     */
    @Override
    public void executeDevASync(String useCaseName, final UseCaseExecuteListener listener) {
        if (mUseCaseLoader != null) {
            final UseCaseType type = mUseCaseLoader.getUseCaseType(useCaseName, USECASE_TYPE_DEV);
            if (type != null) {
                ConcurrentUtils.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onComplete(type.doAllCase());
                        }
                    }
                });
            }
        }
    }

    /**
     * Dev counterpart of the all-types async run, with results from each dev type merged in order.
     */
    @Override
    public void executeDevASync(final UseCaseExecuteListener listener) {
        final ArrayList<UseCaseResult> useCaseResults = new ArrayList<>();
        if (mUseCaseLoader != null) {
            final ArrayList<UseCaseType> types = mUseCaseLoader.getDevUseCaseTypes();
            ConcurrentUtils.executeAsync(new Runnable() {
                @Override
                public void run() {
                    for (UseCaseType type : types) {
                        useCaseResults.addAll(type.doAllCase());
                    }
                    if (null != listener) {
                        listener.onComplete(useCaseResults);
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and blocks until done. It returns null when there is no init or
     * the name is unknown, which is different from an empty result list.
     */
    @Override
    public ArrayList<UseCaseResult> executeDevSync(String useCaseName) {
        if (mUseCaseLoader != null) {
            UseCaseType useCaseType = mUseCaseLoader.getUseCaseType(useCaseName, USECASE_TYPE_DEV);
            if (useCaseType != null) {
                return useCaseType.doAllCase();
            }
        }
        return null;
    }

    /**
     * Auto counterpart of executeDevSync, with the same null cases.
     */
    @Override
    public ArrayList<UseCaseResult> executeSync(String useCaseName) {
        if (mUseCaseLoader != null) {
            UseCaseType useCaseType = mUseCaseLoader.getUseCaseType(useCaseName, USECASE_TYPE_AUTO);
            if (useCaseType != null) {
                return useCaseType.doAllCase();
            }
        }
        return null;
    }

    /**
     * Blocks the caller while every auto type runs; never returns null, only an empty list before
     * init.
     */
    @Override
    public ArrayList<UseCaseResult> executeAllSync() {
        final ArrayList<UseCaseResult> useCaseResults = new ArrayList<>();
        if (mUseCaseLoader != null) {
            final ArrayList<UseCaseType> types = mUseCaseLoader.getAutoUseCaseTypes();
            for (UseCaseType type : types) {
                useCaseResults.addAll(type.doAllCase());
            }
            return useCaseResults;
        }
        return useCaseResults;
    }

    /**
     * Dev counterpart of executeAllSync; it also returns an empty list, never null, before init.
     */
    @Override
    public ArrayList<UseCaseResult> executeAllDevSync() {
        final ArrayList<UseCaseResult> useCaseResults = new ArrayList<>();
        if (mUseCaseLoader != null) {
            final ArrayList<UseCaseType> types = mUseCaseLoader.getDevUseCaseTypes();
            for (UseCaseType type : types) {
                useCaseResults.addAll(type.doAllCase());
            }
            return useCaseResults;
        }
        return useCaseResults;
    }
}
