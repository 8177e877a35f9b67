/*
 * Hands out the LocalSession for a player; getSession returns null.
 */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;

import org.bukkit.entity.Player;

public class WorldEditPlugin {
    public LocalSession getSession(Player player) {
        return null;
    }
}
