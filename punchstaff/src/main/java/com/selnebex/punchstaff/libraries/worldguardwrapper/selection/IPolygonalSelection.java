/*
 * A selection given by a set of outline points and a vertical Y range.
 */
package com.selnebex.punchstaff.libraries.worldguardwrapper.selection;

import java.util.Set;

import org.bukkit.Location;

public interface IPolygonalSelection extends ISelection {
    Set<Location> getPoints();

    int getMinimumY();

    int getMaximumY();
}
