/*
 * toPropertyMap returns null, so callers need to handle a missing property map.
 */
package com.velnerix.aswm.plugin.config;

import com.velnerix.aswm.api.world.properties.SlimePropertyMap;

public class WorldData {

    public SlimePropertyMap toPropertyMap() {
        return null;
    }
}
