/*
 * Empty vector type with no fields, produced by BukkitUtil.toVector.
 */
package com.sk89q.worldedit;

public class Vector {
}
