/*
 * Reports a version number for a player, who is passed as a plain Object.
 */
package com.viaversion.viaversion.api;

public interface ViaAPI {
    int getPlayerVersion(Object player);
}
