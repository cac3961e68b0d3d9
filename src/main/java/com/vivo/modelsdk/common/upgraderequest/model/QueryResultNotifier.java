/*
 * Runnable posted to the main thread that delivers one query's result code and update list to its
 * listener.
 */
package com.vivo.modelsdk.common.upgraderequest.model;

import com.vivo.modelsdk.common.interfaces.OnQueryListener;

import java.util.ArrayList;
import java.util.List;

final class QueryResultNotifier implements Runnable {
    final QueryTaskManager manager;
    final List results;
    final OnQueryListener listener;
    final QueryResultCode code;

    QueryResultNotifier(QueryTaskManager manager, List results, OnQueryListener listener, QueryResultCode code) {
        this.manager = manager;
        this.results = results;
        this.listener = listener;
        this.code = code;
    }

    @Override
    public final void run() {
        List awrapper = results;
        // A null result list is replaced with an empty one, so the listener is never handed null.
        if (results == null) {
            awrapper = new ArrayList();
        }
        listener.onQueryResult(code, awrapper);
    }
}
