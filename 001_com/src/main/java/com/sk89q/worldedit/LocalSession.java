/*
 * Per-player session giving the region selector for a world, the current selection and the world
 * it was made in; every method returns null or false.
 */
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    public RegionSelector getRegionSelector(World world) {
        return null;
    }

    public Region getSelection(World selectionWorld) {
        return null;
    }

    public World getSelectionWorld() {
        return null;
    }

    /**
     * Returns false for any world, so code that checks this before calling getSelection will skip
     * the selection.
     */
    public boolean isSelectionDefined(World world) {
        return false;
    }
}
