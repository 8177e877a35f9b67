/*
 * Exposes a region's minimum and maximum corners as BlockVector3 values.
 */
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public interface Region {
    BlockVector3 getMaximumPoint();

    BlockVector3 getMinimumPoint();
}
