/*
 * Looks up the Nametag attached to a given Bukkit player.
 */
package com.landanor.plugin.api;

import com.landanor.plugin.api.data.Nametag;

import org.bukkit.entity.Player;

public interface INametagApi {
    Nametag getNametag(Player player);
}
