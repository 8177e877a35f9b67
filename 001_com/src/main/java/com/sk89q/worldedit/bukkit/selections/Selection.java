/*
 * Exposes a selection's minimum and maximum corners as Bukkit Locations.
 */
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;

public interface Selection {
    Location getMaximumPoint();

    Location getMinimumPoint();
}
