package com.selnebex.punchstaff.libraries.worldguardwrapper.region;

/**
 * A WorldGuard region, as the wrapper hands it out.
 */
public interface IWrappedRegion {
}
