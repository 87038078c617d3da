/*
 * Two states a status flag can take: allow or deny.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.flag;

public enum WrappedState {
    ALLOW, DENY
}
