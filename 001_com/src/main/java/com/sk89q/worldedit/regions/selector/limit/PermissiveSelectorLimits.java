/*
 * SelectorLimits subtype whose static getInstance accessor returns null.
 */
package com.sk89q.worldedit.regions.selector.limit;

public class PermissiveSelectorLimits extends SelectorLimits {
    public static PermissiveSelectorLimits getInstance() {
        return null;
    }
}
