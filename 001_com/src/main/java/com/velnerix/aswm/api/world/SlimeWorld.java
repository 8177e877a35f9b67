/*
 * Read-only view of a world: its name, the loader that stores it, and its property map.
 */
package com.velnerix.aswm.api.world;

import com.velnerix.aswm.api.loaders.SlimeLoader;
import com.velnerix.aswm.api.world.properties.SlimePropertyMap;

public interface SlimeWorld {

    String getName();

    SlimeLoader getLoader();

    SlimePropertyMap getPropertyMap();

}
