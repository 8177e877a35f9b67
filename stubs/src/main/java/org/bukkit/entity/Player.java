/*
 * Stand-in for the Bukkit server API's player type, which no registry serves; 001_com only names it.
 */
package org.bukkit.entity;

public interface Player {
}
