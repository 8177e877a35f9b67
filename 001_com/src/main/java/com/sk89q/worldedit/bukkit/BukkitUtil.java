/*
 * Static converters from a Bukkit world to LocalWorld and from a Bukkit Location to Vector; both
 * return null, so results need null checks.
 */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.Vector;

import org.bukkit.Location;
import org.bukkit.World;

public class BukkitUtil {
    public static LocalWorld getLocalWorld(World world) {
        return null;
    }

    public static Vector toVector(Location loc1) {
        return null;
    }
}
