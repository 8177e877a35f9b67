/*
 * Empty base type for the limits passed to RegionSelector.
 */
package com.sk89q.worldedit.regions.selector.limit;

public class SelectorLimits {
}
