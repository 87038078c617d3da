/*
 * Contract for a named flag whose default value may be absent.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.flag;

import java.util.Optional;

public interface IWrappedFlag<T> {
    String getName();

    Optional<T> getDefaultValue();
}
