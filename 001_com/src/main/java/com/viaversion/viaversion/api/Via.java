/*
 * Static entry point to ViaAPI; getAPI returns null.
 */
package com.viaversion.viaversion.api;

public class Via {
    public static ViaAPI getAPI() {
        return null;
    }
}
