/*
 * Receives pull-to-refresh events: pull start and end, offset changes with state flags, completion
 * and reset.
 */
package com.vivo.sybenix.nestedScroll.nestedrefresh;

public interface NestedRefreshListener {
    void onPullStart();

    void onPullEnd();

    void onRefreshComplete();

    void onOffsetChanged(int offset, boolean pulling, boolean refreshing, boolean released);

    void onReset();
}
