/*
 * getWorlds returns a raw, untyped Map and here yields null.
 */
package com.velnerix.aswm.plugin.config;

import java.util.Map;

public class WorldsConfig {
    public Map getWorlds() {
        return null;
    }
}
