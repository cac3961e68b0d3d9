/*
 * Registers a class name from the dispatcher.monitor package, not the usecase package, with
 * UseCaseManager.
 */
package com.vivo.annotation;

import com.vivo.vivoannotations.UseCaseManager;

public final class UseCaseCollector_PushUseCase_MsgNode {
    public static void init() {
        UseCaseManager.getInstance().register("com.vivo.push.restructure.dispatcher.monitor.PushUseCase_MsgNode");
    }
}
