/*
 * Sets a selection's primary and secondary points within given SelectorLimits; each call reports
 * its outcome as a boolean.
 */
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.selector.limit.SelectorLimits;

public interface RegionSelector {
    boolean selectPrimary(BlockVector3 vector3, SelectorLimits instance);

    boolean selectSecondary(BlockVector3 vector3, SelectorLimits instance);
}
