/*
 * A flag whose values are ALLOW or DENY states.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.flag;

public interface IWrappedStatusFlag extends IWrappedFlag<WrappedState> {
}
