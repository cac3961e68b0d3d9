/*
 * Member-less marker annotation placed on this package's use-case annotations.
 */
package com.vivo.vivoannotations;

public @interface NoPorGuard {

}
