/*
 * Static access point to the worlds configuration; getWorldConfig returns null.
 */
package com.velnerix.aswm.plugin.config;

public class ConfigManager {
    public static WorldsConfig getWorldConfig() {
        return null;
    }
}
