/*
 * Empty world type with no members, base class of LocalWorld.
 */
package com.sk89q.worldedit.world;

public class World {
}
