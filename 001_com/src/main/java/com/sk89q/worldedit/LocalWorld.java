/*
 * Subclass of World adding no members, returned by BukkitUtil.getLocalWorld.
 */
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public class LocalWorld extends World {
}
