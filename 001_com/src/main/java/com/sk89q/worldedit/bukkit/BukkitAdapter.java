/*
 * Converts a Bukkit world to the World type in this package tree; the result is null.
 */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public class BukkitAdapter {
    public static World adapt(org.bukkit.World world) {
        return null;
    }
}
