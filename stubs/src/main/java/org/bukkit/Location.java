/*
 * Stand-in for the Bukkit server API's location type, which no registry serves; 001_com only names it.
 */
package org.bukkit;

public class Location {
}
