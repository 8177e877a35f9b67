/*
 * Property holder that keeps no state: both constructors ignore their arguments and getProperties
 * returns null.
 */
package com.velnerix.aswm.api.world.properties;

import com.flowpowered.nbt.CompoundMap;

public class SlimePropertyMap {
    public SlimePropertyMap() {

    }

    public SlimePropertyMap(CompoundMap tag) {

    }

    public CompoundMap getProperties() {
        return null;
    }
}
