/*
 * Common supertype for the cuboid and polygonal selection types.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.selection;

public interface ISelection {
}
