/*
 * Listener for flow status delivered as string-to-string maps, with separate callbacks for a full
 * snapshot and for increments.
 */
package com.vivo.push.restructure.flowstatus;

import com.vivo.vivoannotations.NoPorGuard;

import java.util.Map;

@NoPorGuard
public interface IPushFlowStatusListener {

    /**
     * 流量全量状态
     */
     void onFullAmountFlowStatus(Map<String, String> flowStatus);

    /**
     * 流量增量状态
     */
     void onIncrementFlowStatus(Map<String, String> flowStatus);
}
