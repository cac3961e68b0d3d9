/*
 * Marker interface with no members to implement.
 */
package com.vivo.push.restructure.report;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public interface IReportEventID {
}
