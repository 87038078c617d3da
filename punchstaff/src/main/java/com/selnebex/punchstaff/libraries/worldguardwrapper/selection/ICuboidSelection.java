/*
 * A selection bounded by a minimum and maximum corner location.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.selection;

import org.bukkit.Location;

public interface ICuboidSelection extends ISelection {
    Location getMinimumPoint();

    Location getMaximumPoint();
}
