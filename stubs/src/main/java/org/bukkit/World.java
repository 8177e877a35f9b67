/*
 * Stand-in for the Bukkit server API's world type, which no registry serves; 001_com only names it.
 */
package org.bukkit;

public interface World {
}
